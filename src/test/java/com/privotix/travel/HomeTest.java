/*
 * Robolectric tests of the app's start, splash and home screen, driving real activities through
 * AppTest's helpers and checking views, preferences, the application object and the database. Most
 * tests get a BaseActivity from startApp, then click tabs, filters and menu rows, and call idle
 * before reading views. Three helpers carry the shared checks: rows builds each adapter row to
 * read one text, highlightedTabs reports the footer tabs with the selected background, and
 * assertShown pairs the frame's fragment with its single highlighted tab.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.HelpActivity;
import com.privotix.travel.activity.HomeActivity;
import com.privotix.travel.activity.LoginActivity;
import com.privotix.travel.activity.ShowActivity;
import com.privotix.travel.activity.SplashActivity;
import com.privotix.travel.activity.UserActivity;
import com.privotix.travel.common.Constants;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

	/**
	 * Beijing's home place names for the first default category; tests that expect a list to stay
	 * or to come back compare against this.
	 */
	private static final List<String> BEIJING_SIGHTS = List.of("Forbidden City", "Temple of Heaven",
			"Summer Palace", "National Museum", "Great Wall at Badaling");
	/**
	 * Footer tabs in the order highlightedTabs checks them, and so the order in which it returns
	 * them.
	 */
	private static final int[] TABS = { R.id.ll_home_tab, R.id.ll_show_tab, R.id.ll_help_tab, R.id.ll_user_tab };

	@Test
	public void firstAndLaterStartShowTheCitysPlacesAndRoadMaps() {
		// First start: the city table is still empty when the splash looks the city up.
		assertTrue(new DBTravel(context()).fetchAllCityData().isEmpty());
		BaseActivity base = startApp();
		assertTrue(pref(R.string.preff_filter_json).contains("Defaultcategory"));
		assertTrue(pref(R.string.preff_ads_json).contains("adsData"));
		assertEquals("Beijing", pref(R.string.preff_current_location));
		assertEquals("Beijing", text(base.getWindow().getDecorView(), R.id.tv_location_button));
		assertEquals(List.of(R.id.ll_home_tab), highlightedTabs(base));
		// rows reads the adapter rather than the laid-out children, so all five names count
		// however many fit on screen.
		assertEquals(BEIJING_SIGHTS, rows(base, R.id.lv_tourist_place, R.id.tv_tourist_place_name));
		click(base, R.id.tv_road_map_tab);
		// The road-map tab moves the home pager to its second page and swaps the colours of the
		// two tab titles.
		assertEquals(1, ((ViewPager) base.findViewById(R.id.home_pager)).getCurrentItem());
		assertEquals(base.getColor(R.color.tv_tab_selected), ((TextView) base.findViewById(R.id.tv_road_map_tab)).getCurrentTextColor());
		assertEquals(base.getColor(R.color.tv_tab_idle), ((TextView) base.findViewById(R.id.tv_tourist_place_tab)).getCurrentTextColor());
		assertEquals(List.of("Classic Beijing in three days", "Gardens and the Great Wall"),
				rows(base, R.id.lv_road_map, R.id.tv_road_map_name));
		// the default filters with their pictures, and the (last) ad's picture
		AdapterView<?> filters = base.findViewById(R.id.gv_filter);
		assertEquals(List.of("Sights", "Food", "Shopping", "Hotels"), rows(filters, R.id.tv_filter_name));
		for (int i = 0; i < filters.getChildCount(); i++) {
			assertNotNull(((ImageView) filters.getChildAt(i).findViewById(R.id.iv_filter)).getDrawable());
		}
		BitmapDrawable ad = (BitmapDrawable) base.findViewById(R.id.iv_ads).getBackground();
		// assertSame needs the very bitmap held in Constants.bitmapHashMap under the ad key, not
		// an equal copy.
		assertSame(Constants.bitmapHashMap.get("http://localhost:18080/images/ad2.png"), ad.getBitmap());
		// the 20 km box around the fix that the show and help tabs ask for
		ApplicationGlobal global = (ApplicationGlobal) context();
		// The box spans 0.36 degrees of latitude around 39.90 and 0.10 degrees of longitude around
		// 116.40, each bound matched within 0.001.
		assertEquals(39.72, global.getLatitudeFrom(), 0.001);
		assertEquals(40.08, global.getLatitudeTo(), 0.001);
		assertEquals(116.35, global.getLongitudeFrom(), 0.001);
		assertEquals(116.45, global.getLongitudeTo(), 0.001);

		// A later start, in another city: the splash finds its id in the stored table.
		BaseActivity later = startApp("Hangzhou\u5e02");
		assertEquals(List.of("West Lake", "Lingyin Temple"), rows(later, R.id.lv_tourist_place, R.id.tv_tourist_place_name));
		assertEquals(List.of("Around West Lake"), rows(later, R.id.lv_road_map, R.id.tv_road_map_name));
	}

	@Test
	public void splashWaitsForAFixWithACity() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// The fix has a provider and a time but keeps Location's default 0.0 coordinates, so it
		// names no city; the splash must neither start the next screen nor finish.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void splashOfflineShowsItsErrorAndCloses() {
		offline();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(context().getString(R.string.err_internet_connection), shadowOf(dialog).getTitle());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing() && dialog.isShowing());
		// Dismissing the dialog closes the splash: it is then finishing, the alert is gone and no
		// next activity was started.
		dialog.dismiss();
		idle();
		assertTrue(splash.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void defaultCategoryReloadsBothLists() {
		BaseActivity base = startApp();
		AdapterView<?> filters = base.findViewById(R.id.gv_filter);
		// Position 1 is Food in the order checked on first start; the click reloads both the place
		// and road-map lists for it.
		filters.performItemClick(filters.getChildAt(1), 1, 0);
		idle();
		assertEquals(List.of("Quanjude Roast Duck", "Donglaishun Hotpot"),
				rows(base, R.id.lv_tourist_place, R.id.tv_tourist_place_name));
		assertEquals(List.of("Beijing food tour"), rows(base, R.id.lv_road_map, R.id.tv_road_map_name));
	}

	@Test
	public void defaultCategoryOfflineKeepsTheLists() {
		BaseActivity base = startApp();
		offline();
		AdapterView<?> filters = base.findViewById(R.id.gv_filter);
		filters.performItemClick(filters.getChildAt(1), 1, 0);
		idle();
		// Offline, both lists keep the Sights results: five places and Beijing's two road maps.
		assertEquals(BEIJING_SIGHTS, rows(base, R.id.lv_tourist_place, R.id.tv_tourist_place_name));
		assertEquals(2, ((ListView) base.findViewById(R.id.lv_road_map)).getAdapter().getCount());
	}

	@Test
	public void cityMenuPicksACityOfTheProvince() {
		// A first start, in a province of two cities.
		BaseActivity base = startApp("Guangzhou\u5e02");
		assertEquals(List.of("Canton Tower"), rows(base, R.id.lv_tourist_place, R.id.tv_tourist_place_name));
		// The opened city menu is this area's only child; closing removes it rather than hiding
		// it.
		LinearLayout menuArea = base.findViewById(R.id.ll_location_menu);
		click(base, R.id.tv_location_button);
		idle(100);
		// The menu view is kept and read again after its removal, to check that its current-city
		// label follows the pick.
		View menu = menuArea.getChildAt(0);
		assertTrue(menu.isShown());
		assertEquals(R.drawable.arrow_up, resId(((ImageView) base.findViewById(R.id.iv_drop_down)).getDrawable()));
		assertEquals("Guangzhou", text(menu, R.id.tv_current_location_value));
		// Looked up once; after the menu reopens, its second row is clicked through this same
		// reference.
		AdapterView<?> cities = menu.findViewById(R.id.gv_all_cities);
		assertEquals(List.of("Guangzhou", "Shenzhen"), rows(cities, R.id.tv_location_name));
		// tapping again closes it
		click(base, R.id.rl_location_btn);
		// Closing gets a longer idle (600) than opening (100) before the area is checked.
		idle(600);
		assertEquals(0, menuArea.getChildCount());
		assertEquals(R.drawable.drop_down_icon, resId(((ImageView) base.findViewById(R.id.iv_drop_down)).getDrawable()));

		click(base, R.id.rl_location_btn);
		idle(100);
		click(cities.getChildAt(1).findViewById(R.id.tv_location_name));
		idle(600);
		assertEquals(0, menuArea.getChildCount());
		assertEquals("Shenzhen", text(base.getWindow().getDecorView(), R.id.tv_location_button));
		assertEquals("Shenzhen", text(menu, R.id.tv_current_location_value));
		// Picking Shenzhen sets the application's city id and reloads both lists: one place, no
		// road maps.
		assertEquals("3", ((ApplicationGlobal) context()).getCityId());
		assertEquals(List.of("Lianhuashan Park"), rows(base, R.id.lv_tourist_place, R.id.tv_tourist_place_name));
		assertEquals(List.of(), rows(base, R.id.lv_road_map, R.id.tv_road_map_name));
		// Only the picked city is stored as recent, not the city the app started in.
		assertEquals(List.of("Shenzhen"), new DBTravel(context()).fetchRecentCity());
		// a row opens the item that it shows
		ListView places = base.findViewById(R.id.lv_tourist_place);
		// Tapping row 0 stores that row's place model, with its name and description URL, in the
		// application object.
		places.performItemClick(places.getChildAt(0), 0, 0);
		TouristPlaceModel place = ((ApplicationGlobal) context()).getTpModel();
		assertEquals("Lianhuashan Park", place.getPlaceName());
		assertEquals("http://localhost:18080/place/12", place.getPlaceDescUrl());
	}

	@Test
	public void footerTabsSwitchTheFragmentAndHighlightTheTab() {
		BaseActivity base = startApp();
		assertShown(base, R.id.ll_home_tab, HomeActivity.class);
		// logged out, the user tab opens the login screen and leaves no tab highlighted
		click(base, R.id.ll_user_tab);
		assertEquals(LoginActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of(), highlightedTabs(base));
		// back from it, the shown fragment's tab is highlighted again
		new Instrumentation().callActivityOnResume(base);
		assertShown(base, R.id.ll_home_tab, HomeActivity.class);

		click(base, R.id.ll_show_tab);
		assertShown(base, R.id.ll_show_tab, ShowActivity.class);
		click(base, R.id.ll_help_tab);
		assertShown(base, R.id.ll_help_tab, HelpActivity.class);
		login("13800000001", "pass1");
		click(base, R.id.ll_user_tab);
		assertShown(base, R.id.ll_user_tab, UserActivity.class);
		click(base, R.id.ll_home_tab);
		assertShown(base, R.id.ll_home_tab, HomeActivity.class);
		assertEquals(BEIJING_SIGHTS, rows(base, R.id.lv_tourist_place, R.id.tv_tourist_place_name));
	}

	@Test
	public void homeTabSurvivesARotation() {
		startApp();
		ActivityController<BaseActivity> base = ownBase();
		click(base.get(), R.id.tv_road_map_tab);
		// recreate rebuilds the activity as a configuration change would; the home fragment, its
		// tab and the Beijing label must come back.
		base.recreate();
		idle();
		assertShown(base.get(), R.id.ll_home_tab, HomeActivity.class);
		assertEquals("Beijing", text(base.get().getWindow().getDecorView(), R.id.tv_location_button));
	}

	@Test
	public void backOnHomeEachListStillReloadsOncePerCategory() {
		startApp();
		int before = receivers("update_tp_rm");
		ActivityController<BaseActivity> base = ownBase();
		base.pause().resume();
		idle();
		// receivers counts registrations for update_tp_rm; one pause and resume must add exactly
		// two, one for each list.
		assertEquals(before + 2, receivers("update_tp_rm"));
	}

	@Test
	public void aConnectionLostAsTheListsAskShowsTheNetworkError() {
		BaseActivity base = startApp();
		AdapterView<?> filters = base.findViewById(R.id.gv_filter);
		// the connection drops while each request goes out, after the lists found it online
		asTheNetworkDrops(() -> filters.performItemClick(filters.getChildAt(1), 1, 0));
		View home = base.getWindow().getDecorView();
		// Both list placeholders read err_network and no dialog is showing, so the drop is
		// reported inside the lists.
		assertEquals(base.getString(R.string.err_network), text(home, R.id.tv_no_tp));
		assertEquals(base.getString(R.string.err_network), text(home, R.id.tv_no_rm));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void homeOfflineInACityWithNoStoredListKeepsRunning() {
		BaseActivity base = startApp("Lhasa\u5e02");
		// Offline, leaving home for the show tab and returning must still rebuild the home
		// fragment, its tab and the Lhasa label.
		offline();
		click(base, R.id.ll_show_tab);
		click(base, R.id.ll_home_tab);
		assertShown(base, R.id.ll_home_tab, HomeActivity.class);
		assertEquals("Lhasa", text(base.getWindow().getDecorView(), R.id.tv_location_button));
	}

	/**
	 * The frame's fragment must be an instance of fragment, and tab must be the only highlighted
	 * tab.
	 */
	private static void assertShown(BaseActivity base, int tab, Class<?> fragment) {
		assertTrue(fragment.isInstance(base.getFragmentManager().findFragmentById(R.id.frame_base_activity)));
		assertEquals(List.of(tab), highlightedTabs(base));
	}

	/**
	 * Robolectric's drawable shadow gives the resource id the drawable was created from, for
	 * comparison with R ids.
	 */
	private static int resId(android.graphics.drawable.Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Tabs, in TABS order, whose background came from selected_footer_bg; the list is empty when
	 * none is highlighted.
	 */
	private static List<Integer> highlightedTabs(BaseActivity base) {
		List<Integer> tabs = new ArrayList<>();
		for (int tab : TABS) {
			if (resId(base.findViewById(tab).getBackground()) == R.drawable.selected_footer_bg) {
				tabs.add(tab);
			}
		}
		return tabs;
	}

	/** The texts that the rows of the activity's list show in the view textId. */
	private static List<String> rows(BaseActivity base, int listId, int textId) {
		return rows((AdapterView<?>) base.findViewById(listId), textId);
	}

	/**
	 * Builds every row with getView and a null convert view, so each is a fresh view of the
	 * adapter's data, then idles before returning.
	 */
	private static List<String> rows(AdapterView<?> list, int textId) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(text(adapter.getView(i, null, list), textId));
		}
		idle();
		return texts;
	}
}
