/*
 * Robolectric tests that drive the user tab's menu rows into their screens and check what each
 * lists for a given account and what taps open. call(), answering() and offline() change server
 * data, the server's answers and the network. Each test starts the app, logs in, taps the user tab
 * and opens a row by its label. Bookmarks, likes, pulls and settings are then checked against the
 * lists and stored preferences. Settings tests also check the radius preference and the nearby box
 * of the next app start.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privotix.travel.activity.AddHelpActivity;
import com.privotix.travel.activity.AddShowActivity;
import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.FeedbackActivity;
import com.privotix.travel.activity.HelpDetailsActivity;
import com.privotix.travel.activity.LoginActivity;
import com.privotix.travel.activity.MyFavorites;
import com.privotix.travel.activity.MyShowHelpActivity;
import com.privotix.travel.activity.RoadMapDetailsActivity;
import com.privotix.travel.activity.SettingActivity;
import com.privotix.travel.activity.ShowDetailsActivity;
import com.privotix.travel.activity.TPDetailsActivity;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The user tab's screens: my messages, shows, help posts and road maps, my favourites, settings and feedback. */
public class UserMenuTest extends AppTest {

	@Before
	public void forgetCachedLists() {
		// statics that outlive one test's app
		Constants.SHOW_JSON = null;
		Constants.HELP_JSON = null;
	}

	@Test
	public void myMessagesListWhatOthersWroteAndATapOpensTheItem() {
		// The messages screen has no add button. Its eight rows each show who wrote, what and
		// when, labelled by the kind of item they belong to.
		MyShowHelpActivity my = open(userTab("13800000001", "pass1"), R.string.my_message);
		assertEquals("My messages", text(my, R.id.tv_my_show_help_title));
		assertEquals(View.GONE, my.findViewById(R.id.iv_add_my_help_show).getVisibility());
		ListView list = my.findViewById(R.id.lv_my_help_show);
		assertEquals(8, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Zhao: Or take a taxi from Xizhimen. (2024-05-01 09:40:00)", text(first, R.id.tv_message_user_name)
				+ ": " + text(first, R.id.tv_message_desc) + " (" + text(first, R.id.tv_message_time) + ")");
		assertEquals("[help, help, show, road map, tourist place, tourist place, tourist place, tourist place]",
				texts(list, R.id.tv_message_module).toString());
		// Rows 0, 2, 3 and 4 are of different kinds, and each opens its own details screen.
		assertEquals("Which subway line goes to the Summer Palace?",
				text(tap(my, list, 0, HelpDetailsActivity.class), R.id.tv_help_details_desc));
		assertEquals("Sunset over the palace moat", text(tap(my, list, 2, ShowDetailsActivity.class), R.id.tv_show_details_desc));
		assertEquals("Classic Beijing in three days",
				text(tap(my, list, 3, RoadMapDetailsActivity.class), R.id.tv_roadmap_details_title));
		assertEquals("Forbidden City", text(tap(my, list, 4, TPDetailsActivity.class), R.id.tv_details_page_title));
	}

	@Test
	public void aMessageWhoseItemComesBackEmptyOpensNothing() throws IOException {
		MyShowHelpActivity my = open(userTab("13800000001", "pass1"), R.string.my_message);
		ListView list = my.findViewById(R.id.lv_my_help_show);
		// While the server returns only empty lists, tapping a place, a road map, a show and a
		// help row each fetches nothing usable, so no screen starts.
		answering("{\"Result\":\"Success\",\"TouristPlaces\":[],\"User\":[],\"Show\":[],\"Help\":[]}", () -> {
			for (int position : new int[] { 4, 3, 2, 0 }) {
				click(row(list, position));
				assertNull(shadowOf(my).getNextStartedActivity());
			}
		});
	}

	@Test
	public void aMessageTappedOfflineSaysSoAndOpensNothing() {
		MyShowHelpActivity my = open(userTab("13800000001", "pass1"), R.string.my_message);
		ListView list = my.findViewById(R.id.lv_my_help_show);
		// Offline, a tap on a message only shows a toast and opens nothing.
		offline();
		click(row(list, 0));
		assertEquals(context().getString(R.string.err_internet_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(my).getNextStartedActivity());
	}

	@Test
	public void myHelpAddsAPostAndMyShowsFollowABookmarkAndAPull() throws IOException {
		BaseActivity base = userTab("13800000001", "pass1");
		MyShowHelpActivity help = open(base, R.string.my_help);
		assertEquals("My help", text(help, R.id.tv_my_show_help_title));
		ListView list = help.findViewById(R.id.lv_my_help_show);
		assertEquals(List.of("Best time to see the lotus on West Lake?", "Which subway line goes to the Summer Palace?"),
				texts(list, R.id.tv_help_desc));
		// After the new help post, the list has three entries with the new one first, without a
		// pull. The list is refreshed when the add screen finishes.
		click(help, R.id.iv_add_my_help_show);
		AddHelpActivity add = next(help);
		type(add, R.id.et_add_help, "Where to rent a bike near Houhai?");
		click(add, R.id.tv_post_help);
		assertTrue(add.isFinishing());
		assertEquals("Where to rent a bike near Houhai?", texts(list, R.id.tv_help_desc).get(0));
		assertEquals(3, list.getAdapter().getCount());

		MyShowHelpActivity shows = open(base, R.string.my_show);
		assertEquals("My shows", text(shows, R.id.tv_my_show_help_title));
		list = shows.findViewById(R.id.lv_my_help_show);
		// These are the first account's own shows; row 1 starts out not bookmarked.
		assertEquals(List.of("Boats on West Lake", "Sunset over the palace moat"), texts(list, R.id.tv_show_desc));
		click(shows, R.id.iv_add_my_help_show);
		// On the shows screen the add button starts AddShowActivity; it is checked but not opened.
		assertEquals(AddShowActivity.class.getName(), shadowOf(shows).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.drawable.bookmark_show_icon, icon(row(list, 1), R.id.iv_show_bookmark));
		click(row(list, 1).findViewById(R.id.rl_list_item));
		ShowDetailsActivity details = next(shows);
		click(details, R.id.iv_show_details_bookmark);
		// the details broadcast the change and the list fetches itself again
		assertEquals(R.drawable.bookmark_show_icon_selected, icon(row(list, 1), R.id.iv_show_bookmark));

		assertEquals("1", text(row(list, 1), R.id.tv_show_like_count));
		// A like by the third account on show 1 goes straight to the server, so the count goes
		// from 1 to 2 only if the pull fetches again.
		call("show_like", "{\"UserId\":3,\"ShowId\":1,\"IsLiked\":1}");
		pull(shows);
		assertEquals("2", text(row(list, 1), R.id.tv_show_like_count));
	}

	@Test
	public void noPostsShowTheEmptyTextAndOfflineTheNetworkError() {
		BaseActivity base = userTab("13800000003", "pass3");
		MyShowHelpActivity help = open(base, R.string.my_help);
		// The third account has no help posts, so the empty text shows and the adapter has no
		// rows.
		assertEquals(View.VISIBLE, help.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals("Nothing here yet", text(help, R.id.tv_no_data));
		assertEquals(0, ((ListView) help.findViewById(R.id.lv_my_help_show)).getAdapter().getCount());

		offline();
		MyShowHelpActivity shows = open(base, R.string.my_show);
		assertEquals(View.VISIBLE, shows.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(context().getString(R.string.err_internet_connection), text(shows, R.id.tv_no_data));
		// Offline, the shows screen reuses the empty-text view for the network error and never
		// sets an adapter.
		assertNull(((ListView) shows.findViewById(R.id.lv_my_help_show)).getAdapter());
	}

	@Test
	public void seniorUserListsTheRoadMapsHeOwnsAndATapOpensOne() {
		// The second account sees a road map row in its menu, and the screen lists four road maps
		// with no add button.
		MyShowHelpActivity my = open(userTab("13800000002", "pass2"), R.string.my_road_map);
		assertEquals("Road map", text(my, R.id.tv_my_show_help_title));
		assertEquals(View.GONE, my.findViewById(R.id.iv_add_my_help_show).getVisibility());
		ListView list = my.findViewById(R.id.lv_my_help_show);
		assertEquals(List.of("Classic Beijing in three days", "Gardens and the Great Wall", "Beijing food tour",
				"Around West Lake"), texts(list, R.id.tv_road_map_name));
		// performItemClick at position 3 stands in for a tap on the list row.
		list.performItemClick(row(list, 3), 3, 0);
		RoadMapDetailsActivity details = next(my);
		assertEquals("Around West Lake", text(details, R.id.tv_roadmap_details_title));
		assertEquals("Wang Guide", text(details, R.id.tv_rm_details_username));
	}

	@Test
	public void favouritesShowPlacesFirstAndThePopupSwitchesTheKind() {
		MyFavorites fav = open(userTab("13800000001", "pass1"), R.string.my_favorites);
		// Favourites open on tourist places. The title popup switches to road maps, shows and
		// help, then back to places.
		assertEquals("Tourist places", text(fav, R.id.tv_my_favorites_title));
		ListView list = fav.findViewById(R.id.lv_my_favorites);
		assertEquals(List.of("Forbidden City", "Summer Palace"), texts(list, R.id.tv_tourist_place_name));
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("Summer Palace", text(next(fav), R.id.tv_details_page_title));

		pick(fav, R.id.tv_my_fav_rm);
		assertEquals("Road maps", text(fav, R.id.tv_my_favorites_title));
		assertEquals(List.of("Classic Beijing in three days", "Gardens and the Great Wall"), texts(list, R.id.tv_road_map_name));
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("Gardens and the Great Wall", text(next(fav), R.id.tv_roadmap_details_title));
		pick(fav, R.id.tv_my_fav_show);
		assertEquals("Show", text(fav, R.id.tv_my_favorites_title));
		assertEquals(List.of("Morning tai chi in the Temple of Heaven park", "Hutong lunch"), texts(list, R.id.tv_show_desc));
		pick(fav, R.id.tv_my_fav_help);
		assertEquals("Help", text(fav, R.id.tv_my_favorites_title));
		assertEquals(List.of("Two seats free in my car to the Great Wall on Saturday",
				"Anyone know a bike rental open before eight?"), texts(list, R.id.tv_help_desc));
		pick(fav, R.id.tv_my_fav_tp);
		assertEquals(List.of("Forbidden City", "Summer Palace"), texts(list, R.id.tv_tourist_place_name));
		// The empty text stays hidden while the chosen kind has entries.
		assertEquals(View.GONE, fav.findViewById(R.id.tv_no_data).getVisibility());
	}

	@Test
	public void favouritesWithoutBookmarksShowTheEmptyTextAndOfflineTheNetworkError() {
		BaseActivity base = userTab("13800000002", "pass2");
		MyFavorites fav = open(base, R.string.my_favorites);
		// The second account has no bookmarks, so the empty text shows for places and for shows,
		// and the list itself is hidden.
		assertEquals(View.VISIBLE, fav.findViewById(R.id.tv_no_data).getVisibility());
		pick(fav, R.id.tv_my_fav_show);
		assertEquals(View.VISIBLE, fav.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(View.GONE, fav.findViewById(R.id.lv_my_favorites).getVisibility());
		offline();
		// The favourites are opened again offline to check the empty-text view then carries the
		// network error.
		fav = open(base, R.string.my_favorites);
		assertEquals(context().getString(R.string.err_internet_connection), text(fav, R.id.tv_no_data));
	}

	@Test
	public void myMessagesStayWhenAHelpPostOpenedFromThemIsBookmarked() {
		MyShowHelpActivity my = open(userTab("13800000001", "pass1"), R.string.my_message);
		ListView list = my.findViewById(R.id.lv_my_help_show);
		// Bookmarking a help post opened from the messages must leave the messages list as it was:
		// eight rows, same first text.
		click(tap(my, list, 0, HelpDetailsActivity.class), R.id.iv_help_details_bookmark);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Or take a taxi from Xizhimen.", text(row(list, 0), R.id.tv_message_desc));
	}

	@Test
	public void aTapBesideAFavouriteShowsOwnButtonsOpensNoPlace() {
		MyFavorites fav = open(userTab("13800000001", "pass1"), R.string.my_favorites);
		pick(fav, R.id.tv_my_fav_show);
		ListView list = fav.findViewById(R.id.lv_my_favorites);
		// the row's top margin is none of its buttons, so the list itself takes the tap
		list.performItemClick(row(list, 0), 0, 0);
		assertNull(shadowOf(fav).getNextStartedActivity());
	}

	@Test
	public void feedbackWantsTextAndIsStoredByTheServer() {
		SettingActivity settings = open(userTab("13800000001", "pass1"), R.string.setting);
		// Setting row 0 opens the feedback screen.
		FeedbackActivity feedback = setting(settings, 0);
		// Text of only spaces is refused with a toast and the screen stays open.
		type(feedback, R.id.et_feedback, "  ");
		click(feedback, R.id.tv_post_feedback);
		assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.et_feedback, "More maps of Hangzhou please");
		click(feedback, R.id.tv_post_feedback);
		assertEquals("Posted successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// The server keeps feedback in its data object. Reading it by reflection shows the entry
		// was stored with the sender's user id, 1 for the first account.
		Object data = ReflectionHelpers.getField(server, "data");
		assertEquals(List.of("user 1: More maps of Hangzhou please"), ReflectionHelpers.getField(data, "feedback"));
	}

	@Test
	public void clearCacheAsksFirstThenEmptiesTheCacheAndShowsTheVersion() throws IOException {
		SettingActivity settings = open(userTab("13800000001", "pass1"), R.string.setting);
		ListView list = settings.findViewById(R.id.lv_setting_items);
		View version = row(list, 2);
		// Row 2 carries the version text and hides the forward arrow; other rows, such as row 1,
		// hide the version text.
		assertEquals("Version 1.0 1", text(version, R.id.tv_personal_info_feild) + " " + text(version, R.id.tv_version));
		assertEquals(View.GONE, version.findViewById(R.id.iv_forward_arrow).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_version).getVisibility());

		// The cache is seeded with a file on disk and a bitmap in memory, so clearing can be
		// checked on both.
		File cached = new File(context().getCacheDir(), "photo.jpg");
		assertTrue(cached.createNewFile());
		Constants.bitmapHashMap.put("http://localhost:18080/images/x.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("Clear the cache?", dialogText());
		// Cancel leaves the file in place; only OK deletes it and empties bitmapHashMap.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_cancel));
		assertTrue(cached.exists());
		list.performItemClick(row(list, 1), 1, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_ok));
		assertFalse(cached.exists());
		assertTrue(Constants.bitmapHashMap.isEmpty());
		assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyRadiusIsSavedAndTheNextStartUsesItForTheBox() {
		SettingActivity settings = open(userTab("13800000001", "pass1"), R.string.setting);
		ListView list = settings.findViewById(R.id.lv_setting_items);
		// getChildAt reads the row on screen, not a fresh one from the adapter, so the saved
		// radius must reach the displayed view.
		assertEquals("20 公里", text(list.getChildAt(4), R.id.tv_version));
		list.performItemClick(row(list, 4), 4, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The radius dialog opens showing the stored 20; typing 1 and pressing OK saves "1" and
		// closes it.
		assertEquals("20", text(dialog.getWindow().getDecorView(), R.id.et_distance_range));
		type(dialog, R.id.et_distance_range, "1");
		click(dialog.findViewById(R.id.tv_alert_button_ok));
		assertFalse(dialog.isShowing());
		assertEquals("1", CommonMethods.getPreferences(context(), context().getString(R.string.pref_near_by_distance)));
		assertEquals("1 公里", text(list.getChildAt(4), R.id.tv_version)); // the row on screen

		BaseActivity base = startApp();
		ApplicationGlobal app = (ApplicationGlobal) context();
		// One kilometre on a sphere of radius 6371 km is 1/6371 radians, about 0.009 degrees, so
		// the box spans 39.9 plus and minus that.
		assertEquals(39.9 + Math.toDegrees(1 / 6371.0), app.getLatitudeTo(), 1e-6);
		assertEquals(39.9 - Math.toDegrees(1 / 6371.0), app.getLatitudeFrom(), 1e-6);
		click(base, R.id.ll_show_tab);
		// no show lies within a kilometre of the fix (with 20 km all four of Beijing do)
		assertEquals(View.VISIBLE, base.findViewById(R.id.tv_no_show_found).getVisibility());
	}

	@Test
	public void logOutClearsTheUserAndTheUserTabAsksToLogInAgain() {
		SettingActivity settings = open(userTab("13800000001", "pass1"), R.string.setting);
		ListView list = settings.findViewById(R.id.lv_setting_items);
		// Row 3 is log out, confirmed through a dialog.
		list.performItemClick(row(list, 3), 3, 0);
		assertEquals("Log out now?", dialogText());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_ok));
		assertTrue(settings.isFinishing());
		assertFalse(CommonMethods.isLoggedIn(context()));
		assertNull(CommonMethods.getPreferences(context(), context().getString(R.string.pref_user_nick_name)));
		// Logging out clears the user's details but keeps the nearby radius.
		assertEquals("20", CommonMethods.getPreferences(context(), context().getString(R.string.pref_near_by_distance)));
		// A home screen is started after log out, listing five tourist places, and its user tab
		// sends the user to the login screen.
		BaseActivity base = next(settings);
		assertEquals(5, ((ListView) base.findViewById(R.id.lv_tourist_place)).getAdapter().getCount());
		click(base, R.id.ll_user_tab);
		assertEquals(LoginActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userTabSurvivesARotation() {
		startApp();
		login("13800000001", "pass1");
		ActivityController<BaseActivity> base = ownBase();
		click(base.get(), R.id.ll_user_tab);
		// After recreate() the user tab is tapped again on the new activity; the nickname must
		// still match the stored preference.
		base.recreate();
		idle();
		click(base.get(), R.id.ll_user_tab);
		assertEquals(pref(R.string.pref_user_nick_name), text(base.get(), R.id.tv_user_nickname));
	}

	// ---- helpers

	private static BaseActivity userTab(String phone, String password) {
		// Starts the app first, then logs in, then taps the user tab; the returned activity has
		// the user menu showing.
		BaseActivity base = startApp();
		login(phone, password);
		click(base, R.id.ll_user_tab);
		return base;
	}

	/** Taps the user tab's row with that label and returns the screen it opens. */
	private static <T extends Activity> T open(BaseActivity base, int label) {
		// The row is found by its label rather than by position, so the helper does not depend on
		// row order.
		ListView menu = base.findViewById(R.id.lv_user_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (text(menu.getAdapter().getView(i, null, menu), R.id.tv_option_name).equals(context().getString(label))) {
				// No view is passed; the tap is handled by position. If no row matches, the
				// AssertionError names the label.
				menu.performItemClick(null, i, 0);
				return next(base);
			}
		}
		throw new AssertionError("no row " + context().getString(label));
	}

	/**
	 * Taps a settings row by position and returns the screen it starts.
	 */
	private static <T extends Activity> T setting(SettingActivity settings, int position) {
		ListView list = settings.findViewById(R.id.lv_setting_items);
		list.performItemClick(row(list, position), position, 0);
		return next(settings);
	}

	/** Taps a message row, which fetches its item, and returns the details screen it opens. */
	private static Activity tap(Activity my, ListView list, int position, Class<?> screen) {
		// The tap first fetches the item, and the screen opened must be of the expected class.
		click(row(list, position));
		Activity details = next(my);
		assertEquals(screen, details.getClass());
		return details;
	}

	private static View row(ListView list, int position) {
		// Unlike the row helper in ShowTest, the row here is bound but neither measured nor laid
		// out.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private static int icon(View root, int id) {
		// The resource id the drawable came from tells which bookmark icon is shown.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the favourites' title popup and picks a kind. */
	private static void pick(MyFavorites fav, int kind) {
		click(fav, R.id.tv_my_favorites_title);
		// The popup is the application's latest one. It must be showing before a kind is picked
		// and closed afterwards.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(kind));
		assertFalse(popup.isShowing());
	}

	private static void pull(MyShowHelpActivity my) {
		SwipeRefreshLayout swipe = my.findViewById(R.id.my_help_show_swipeContainer);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		idle();
	}
}
