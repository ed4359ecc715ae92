/*
 * Covers the help tab of BaseActivity, HelpDetailsActivity and AddHelpActivity against the test
 * server: the nearby list, bookmarks from a row and from the details, comments and answers,
 * sharing, posting a request, and the login, profile and block gates. call changes server state
 * directly to stand for other users' actions, and the screens only see those changes after a pull,
 * a refresh tap or a broadcast. Constants.HELP_JSON is a static list cache shared across tests, so
 * it is cleared before each one. The helpers at the bottom open the tab or a details screen, read
 * bookmark icons, drive the dialogs, fake a pull-down drag and start the app at another location.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.activity.AddHelpActivity;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.CommentActivity;
import com.privotix.travel.activity.HelpDetailsActivity;
import com.privotix.travel.activity.LoginActivity;
import com.privotix.travel.activity.SplashActivity;
import com.privotix.travel.activity.UserPersonalInfoActivity;
import com.privotix.travel.common.Constants;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The help tab: nearby help posts, bookmarks, the details with comments, posting a request. */
@Config(qualifiers = "w360dp-h1400dp")
public class HelpTest extends AppTest {

	/**
	 * Text of the oldest nearby post, which is row 2 of the list and the post whose details most
	 * tests open.
	 */
	private static final String SUBWAY = "Which subway line goes to the Summer Palace?";

	/**
	 * Without this, a list cached by an earlier test would be shown instead of the server's
	 * current posts.
	 */
	@Before
	public void forgetCachedList() {
		// the list's cache is a static that outlives one test's app
		Constants.HELP_JSON = null;
	}

	@Test
	public void helpTabListsNearbyPostsNewestFirstAndPullFetchesNewOnes() throws IOException {
		BaseActivity base = startApp();
		ListView list = openHelpTab(base);
		// Three posts lie near the app's default location and are listed newest first by posted
		// time.
		assertEquals(3, list.getChildCount());
		View newest = list.getChildAt(0);
		assertEquals("Anyone know a bike rental open before eight?", text(newest, R.id.tv_help_desc));
		assertEquals("Wang Guide", text(newest, R.id.tv_help_user_name));
		assertEquals("2024-05-05 07:45:00", text(newest, R.id.tv_help_time));
		assertEquals("Beijing Xicheng Houhai", text(newest, R.id.tv_help_location));
		assertEquals("0", text(newest, R.id.tv_help_comment_count));
		assertEquals("Two seats free in my car to the Great Wall on Saturday", text(list.getChildAt(1), R.id.tv_help_desc));
		assertEquals(SUBWAY, text(list.getChildAt(2), R.id.tv_help_desc));
		assertEquals("2", text(list.getChildAt(2), R.id.tv_help_comment_count));
		// The row's share area opens the share dialog, and the chosen platform gets an ACTION_SEND
		// carrying the post text.
		click(list.getChildAt(2).findViewById(R.id.ll_help_share));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qq_share));
		Intent share = shadowOf(base).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(SUBWAY));

		// Posted straight to the server, so the list does not change until the pull below fetches
		// again.
		call("post_help", "{\"UserId\":2,\"HelpDescription\":\"Lost an umbrella at Jingshan\",\"PlaceLatitude\":39.92,"
				+ "\"PlaceLongitude\":116.39,\"HelpLocation\":\"Beijing Jingshan\",\"PostedTime\":\"2024-05-06 10:00:00\"}");
		pull(base.findViewById(R.id.help_swipeContainer));
		// The pulled list puts the new post first and keeps the empty-list text hidden.
		assertEquals(4, list.getChildCount());
		assertEquals("Lost an umbrella at Jingshan", text(list.getChildAt(0), R.id.tv_help_desc));
		assertEquals(View.GONE, base.findViewById(R.id.tv_no_help_found).getVisibility());
	}

	@Test
	public void aPostWithAPercentSignIsSharedFromTheShareTextAndTheShareButton() {
		call("post_help", "{\"UserId\":2,\"HelpDescription\":\"Bikes 50% off at Houhai\",\"PlaceLatitude\":39.94,"
				+ "\"PlaceLongitude\":116.38,\"HelpLocation\":\"Beijing Houhai\",\"PostedTime\":\"2024-05-06 10:00:00\"}");
		BaseActivity base = startApp();
		View row = openHelpTab(base).getChildAt(0);
		// Both the share text and the share area must open the dialog, and the % in the post must
		// reach EXTRA_TEXT unchanged.
		for (int id : new int[] { R.id.tv_help_share, R.id.ll_help_share }) {
			click(row.findViewById(id));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qq_share));
			assertTrue(shadowOf(base).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Bikes 50% off at Houhai"));
		}
	}

	@Test
	public void noPostsInTheBoxShowTheEmptyTextAndOfflineTheNetworkError() {
		// A location far from every fixture post, so the list comes back empty.
		BaseActivity base = startAppAt(31.23, 121.47, "Shanghai\u5e02");
		ListView list = openHelpTab(base);
		TextView none = base.findViewById(R.id.tv_no_help_found);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("No help posts nearby", none.getText().toString());
		assertEquals(0, list.getChildCount());

		offline();
		// An offline pull keeps the empty view visible but swaps its text for the network error.
		pull(base.findViewById(R.id.help_swipeContainer));
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(context().getString(R.string.err_network), none.getText().toString());
	}

	@Test
	public void bookmarkFromARowIsKeptByTheServer() throws IOException {
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		ListView list = openHelpTab(base);
		// This user starts with rows 0 and 1 bookmarked and row 2 not.
		assertTrue(marked(list.getChildAt(0)));
		assertTrue(marked(list.getChildAt(1)));
		assertFalse(marked(list.getChildAt(2)));

		click(list.getChildAt(0).findViewById(R.id.iv_help_bookmark));
		click(list.getChildAt(2).findViewById(R.id.iv_help_bookmark));
		assertFalse(marked(list.getChildAt(0)));
		assertTrue(marked(list.getChildAt(2)));
		// The server's favourites list is checked by substring, confirming that both taps reached
		// it.
		String favourites = call("my_favorite", "{\"UserId\":1}");
		assertTrue(favourites.contains(SUBWAY));
		assertFalse(favourites.contains("bike rental"));

		// After a reload from the server the flipped marks are still in place.
		pull(base.findViewById(R.id.help_swipeContainer));
		assertFalse(marked(list.getChildAt(0)));
		assertTrue(marked(list.getChildAt(2)));
	}

	@Test
	public void bookmarkFromTheDetailsIsKeptAndMarksTheRow() throws IOException {
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		ListView list = openHelpTab(base);
		HelpDetailsActivity details = openDetails(base, list, 2);
		ImageView star = details.findViewById(R.id.iv_help_details_bookmark);
		assertFalse(marked(star));
		click(star);
		assertTrue(marked(star));
		assertTrue(call("my_favorite", "{\"UserId\":1}").contains(SUBWAY));
		// the list hears of it and reloads from the server
		assertTrue(marked(list.getChildAt(2)));
		click(star);
		assertFalse(marked(star));
		assertFalse(call("my_favorite", "{\"UserId\":1}").contains(SUBWAY));
		assertFalse(marked(list.getChildAt(2)));
	}

	@Test
	public void bookmarkLoggedOutAsksToLogInAndOfflineWarns() {
		BaseActivity base = startApp();
		ListView list = openHelpTab(base);
		click(list.getChildAt(0).findViewById(R.id.iv_help_bookmark));
		// A logged-out tap shows the login alert, its OK opens LoginActivity, and the row stays
		// unmarked.
		assertEquals(context().getString(R.string.alert_please_login_first), dialogText());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_ok));
		assertEquals(LoginActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
		assertFalse(marked(list.getChildAt(0)));

		HelpDetailsActivity details = openDetails(base, list, 0);
		click(details, R.id.iv_help_details_bookmark);
		assertEquals(context().getString(R.string.alert_please_login_first), dialogText());

		// Offline, the details star only toasts the connection error and stays unmarked; refresh
		// puts the same error in the comment area.
		offline();
		click(details, R.id.iv_help_details_bookmark);
		assertEquals(context().getString(R.string.err_internet_connection), ShadowToast.getTextOfLatestToast());
		assertFalse(marked(details.findViewById(R.id.iv_help_details_bookmark)));
		click(details, R.id.iv_help_details_refresh_icon);
		assertEquals(context().getString(R.string.err_internet_connection), text(details.getWindow().getDecorView(), R.id.tv_no_help_comment));
	}

	@Test
	public void detailsShowThePostWithItsCommentsAndAnAnswerWrittenThere() {
		login("13800000002", "pass2");
		BaseActivity base = startApp();
		HelpDetailsActivity details = openDetails(base, openHelpTab(base), 2);
		View root = details.getWindow().getDecorView();
		assertEquals(SUBWAY, text(root, R.id.tv_help_details_desc));
		assertEquals("Lily", text(root, R.id.tv_help_details_user_name));
		assertEquals("2024-05-01 09:00:00", text(root, R.id.tv_help_details_time));
		assertEquals("Beijing Xicheng Xidan North Street", text(root, R.id.tv_help_details_location));
		ViewGroup comments = details.findViewById(R.id.ll_help_main_comment_parent);
		// This user sees both comments on the subway post, including the private one.
		assertEquals(2, comments.getChildCount());
		assertEquals("Or take a taxi from Xizhimen.", text(comments.getChildAt(1), R.id.tv_main_comment));
		assertEquals("Zhao", text(comments.getChildAt(1), R.id.tv_show_comment_username));

		click(comments.getChildAt(1).findViewById(R.id.rl_comment));
		CommentActivity answer = next(details);
		type(answer, R.id.et_comment, "Taxis are slow at rush hour.");
		click(answer, R.id.tv_post_comment);
		// The answer goes under the second comment with floor 1, and the post's comment count
		// stays at 2, so answers are not counted.
		assertTrue(answer.isFinishing());
		ViewGroup answers = comments.getChildAt(1).findViewById(R.id.ll_subcomment_parent);
		assertEquals(1, answers.getChildCount());
		assertEquals("Wang Guide", text(answers.getChildAt(0), R.id.tv_sub_comm_username));
		assertEquals("Taxis are slow at rush hour.", text(answers.getChildAt(0), R.id.tv_sub_comment));
		assertEquals("1 \u697c", text(answers.getChildAt(0), R.id.tv_sub_comment_flow));
		assertEquals("2", text(root, R.id.tv_help_details_comment_count));
	}

	@Test
	public void privateCommentShowsOnlyToItsWriterAndThePostsOwner() {
		BaseActivity base = startApp();
		ListView list = openHelpTab(base);
		// Each call opens a new details screen, so every login is read fresh: logged out and user
		// 3 see 1 comment, users 1 and 2 see 2.
		assertEquals(1, commentsSeen(base, list));
		login("13800000003", "pass3");
		assertEquals(1, commentsSeen(base, list));
		login("13800000001", "pass1");
		assertEquals(2, commentsSeen(base, list));
		login("13800000002", "pass2");
		assertEquals(2, commentsSeen(base, list));
	}

	@Test
	public void commentShareAndRefreshButtonsOfTheDetails() throws IOException {
		BaseActivity base = startApp();
		ListView list = openHelpTab(base);
		HelpDetailsActivity details = openDetails(base, list, 2);
		click(details, R.id.ll__help_details_button_comment);
		// While logged out, the comment button only shows the login alert.
		assertEquals(context().getString(R.string.alert_please_login_first), dialogText());

		login("13800000001", "pass1");
		click(details, R.id.ll__help_details_button_comment);
		CommentActivity comment = next(details);
		type(comment, R.id.et_comment, "Thanks, Line 4 it is.");
		click(comment, R.id.tv_post_comment);
		ViewGroup comments = details.findViewById(R.id.ll_help_main_comment_parent);
		assertEquals(3, comments.getChildCount());
		assertEquals("Thanks, Line 4 it is.", text(comments.getChildAt(2), R.id.tv_main_comment));
		assertEquals("3", text(details.getWindow().getDecorView(), R.id.tv_help_details_comment_count));
		// Posting also updates the comment count on the list row, not just in the details.
		assertEquals("3", text(list.getChildAt(2), R.id.tv_help_comment_count));

		call("post_comment", "{\"UserId\":2,\"ModuleId\":4,\"ModuleSectionId\":1,\"ParentCommentId\":0,\"CommentText\":\"Happy to help\"}");
		// A comment another user posts directly stays hidden until the refresh icon reloads the
		// details.
		assertEquals(3, comments.getChildCount());
		click(details, R.id.iv_help_details_refresh_icon);
		assertEquals(4, comments.getChildCount());

		click(details, R.id.ll__help_details_button_share);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_wechat_share));
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(SUBWAY));
	}

	@Test
	public void manyAnswersShowTheFirstAndLastTwoUntilMoreIsTapped() throws IOException {
		for (int i = 1; i <= 6; i++) {
			call("post_comment", "{\"UserId\":2,\"ModuleId\":4,\"ModuleSectionId\":1,\"ParentCommentId\":14,\"CommentText\":\"Answer " + i + "\"}");
		}
		BaseActivity base = startApp();
		HelpDetailsActivity details = openDetails(base, openHelpTab(base), 2);
		ViewGroup comments = details.findViewById(R.id.ll_help_main_comment_parent);
		ViewGroup answers = comments.getChildAt(0).findViewById(R.id.ll_subcomment_parent);
		// Trace: six answers show as 1, 2, "more", 5, 6, which is 5 children, and the floors
		// follow each answer's position, so the last two are 5 and 6.
		assertEquals(5, answers.getChildCount());
		assertEquals("Answer 2", text(answers.getChildAt(1), R.id.tv_sub_comment));
		assertEquals(View.VISIBLE, answers.getChildAt(2).findViewById(R.id.tv_more_comment).getVisibility());
		assertEquals("Answer 5", text(answers.getChildAt(3), R.id.tv_sub_comment));
		assertEquals("5 \u697c", text(answers.getChildAt(3), R.id.tv_sub_comment_flow));
		assertEquals("6 \u697c", text(answers.getChildAt(4), R.id.tv_sub_comment_flow));

		click(answers.getChildAt(2).findViewById(R.id.tv_more_comment));
		answers = comments.getChildAt(0).findViewById(R.id.ll_subcomment_parent);
		// After "more", all six answers show and answer 3 sits at child 2 with floor 3.
		assertEquals(6, answers.getChildCount());
		assertEquals("Answer 3", text(answers.getChildAt(2), R.id.tv_sub_comment));
		assertEquals("3 \u697c", text(answers.getChildAt(2), R.id.tv_sub_comment_flow));
	}

	@Test
	public void postingAHelpRequestPutsItFirstAndAnEmptyOneIsRefused() {
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		ListView list = openHelpTab(base);
		click(base, R.id.iv_add_help);
		AddHelpActivity add = next(base);
		// The location label comes from the app's default location; posting with no text toasts
		// and keeps the screen open.
		assertEquals("Beijing\u5e02 Chang'an Avenue Dongcheng", text(add.getWindow().getDecorView(), R.id.tv_add_help_location));
		click(add, R.id.tv_post_help);
		assertEquals(context().getString(R.string.toast_enter_description), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		type(add, R.id.et_add_help, "Where can I buy a SIM card?");
		click(add, R.id.tv_post_help);
		assertTrue(add.isFinishing());
		// The posted request becomes row 0 with the poster's name and the same location label.
		assertEquals(4, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("Where can I buy a SIM card?", text(first, R.id.tv_help_desc));
		assertEquals("Lily", text(first, R.id.tv_help_user_name));
		assertEquals("Beijing\u5e02 Chang'an Avenue Dongcheng", text(first, R.id.tv_help_location));
	}

	@Test
	public void aPostWhoseNetworkDropsBeforeItIsSentAsksToRetry() {
		login("13800000001", "pass1");
		startApp();
		// Built directly rather than from the tab, so the post runs while the network drops and
		// must show the retry dialog without finishing.
		AddHelpActivity add = Robolectric.buildActivity(AddHelpActivity.class).setup().get();
		type(add, R.id.et_add_help, "Where can I buy a SIM card?");
		asTheNetworkDrops(() -> click(add, R.id.tv_post_help));
		assertEquals(context().getString(R.string.err_network_posting), dialogText());
		assertFalse(add.isFinishing());
	}

	@Test
	public void afterATabSwitchPostingAndBookmarkingStillReachTheList() {
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		openHelpTab(base);
		// Switching to home and back to help gives a new list, which must still receive the
		// bookmark and post updates.
		click(base, R.id.ll_home_tab);
		ListView list = openHelpTab(base);
		HelpDetailsActivity details = openDetails(base, list, 2);
		click(details, R.id.iv_help_details_bookmark);
		assertTrue(marked(list.getChildAt(2)));
		click(base, R.id.iv_add_help);
		AddHelpActivity add = next(base);
		type(add, R.id.et_add_help, "Where can I buy a SIM card?");
		click(add, R.id.tv_post_help);
		assertEquals(4, list.getChildCount());
	}

	@Test
	public void addHelpAsksLoggedOutUsersToLogInStopsBlockedOnesAndCancelAsksFirst() throws IOException {
		BaseActivity base = startApp();
		ListView list = openHelpTab(base);
		click(base, R.id.iv_add_help);
		// this dialog's text is the fragment's own literal
		assertEquals("please login first", dialogText());
		assertEquals(LoginActivity.class.getName(), nextStarted(base));

		// The server treats user 3 as blocked: the post is refused with an alert, OK finishes the
		// composer, and the list keeps its 3 rows.
		login("13800000003", "pass3");
		click(base, R.id.iv_add_help);
		AddHelpActivity add = next(base);
		type(add, R.id.et_add_help, "Blocked users cannot ask");
		click(add, R.id.tv_post_help);
		assertEquals(context().getString(R.string.err_user_is_blocked), dialogText());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_ok));
		assertTrue(add.isFinishing());
		assertEquals(3, list.getChildCount());

		click(base, R.id.iv_add_help);
		add = next(base);
		// Cancel asks first; the dialog's cancel keeps the composer open and its OK finishes it.
		click(add, R.id.tv_cancel_help);
		assertEquals(context().getString(R.string.alert_cancel_show_help), dialogText());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_cancel));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
		click(add, R.id.tv_cancel_help);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_ok));
		assertTrue(add.isFinishing());

		// a profile left without a nick name must be completed first
		call("edit_user_info", "{\"UserId\":3,\"NickName\":\"\"}");
		// Logging in again reloads the profile, so the emptied nick name takes effect.
		login("13800000003", "pass3");
		click(base, R.id.iv_add_help);
		assertEquals(context().getString(R.string.alert_complete_info), dialogText());
		assertEquals(UserPersonalInfoActivity.class.getName(), nextStarted(base));
	}

	@Test
	public void helpTabSurvivesARotationAndListsAgain() {
		startApp();
		ActivityController<BaseActivity> base = ownBase();
		openHelpTab(base.get());
		// recreate rebuilds the activity as on rotation; after reopening, the tab must list all 3
		// posts again.
		base.recreate();
		idle();
		assertEquals(3, openHelpTab(base.get()).getAdapter().getCount());
	}

	@Test
	public void helpTabResumedAgainListensOnceAndNotAfterItCloses() {
		startApp();
		ActivityController<BaseActivity> base = ownBase();
		openHelpTab(base.get());
		// A pause and resume must still leave exactly one receiver; leaving the tab removes it and
		// opening the tab again adds one back.
		base.pause().resume();
		assertEquals(1, receivers(Constants.UPDATE_HELP_ACTION));
		click(base.get(), R.id.ll_home_tab);
		assertEquals(0, receivers(Constants.UPDATE_HELP_ACTION));
		openHelpTab(base.get());
		assertEquals(1, receivers(Constants.UPDATE_HELP_ACTION));
	}

	// ---- helpers

	private static ListView openHelpTab(BaseActivity base) {
		click(base, R.id.ll_help_tab);
		// Gives the tab 100 ms of looper time to load its list before it is read.
		idle(100);
		return base.findViewById(R.id.lv_help);
	}

	private static HelpDetailsActivity openDetails(BaseActivity base, ListView list, int row) {
		click(list.getChildAt(row));
		return next(base);
	}

	/** How many comments the details of the subway post show to whoever is logged in. */
	private static int commentsSeen(BaseActivity base, ListView list) {
		HelpDetailsActivity details = openDetails(base, list, 2);
		return ((ViewGroup) details.findViewById(R.id.ll_help_main_comment_parent)).getChildCount();
	}

	private static boolean marked(View rowOrStar) {
		// Takes either the star view itself or a row holding iv_help_bookmark, and reports whether
		// it shows the selected drawable.
		ImageView star = rowOrStar instanceof ImageView ? (ImageView) rowOrStar : rowOrStar.findViewById(R.id.iv_help_bookmark);
		return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.bookmark_show_icon_selected;
	}

	private static String nextStarted(Activity activity) {
		// Presses OK on the latest dialog, then returns the class of the activity that press
		// started.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_ok));
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** A finger dragging the list down from its top. */
	private static void pull(View swipe) {
		// Trace: a down at y 10, twenty moves 30 px apart reaching y 610, and an up 700 ms after
		// the down, a 600-pixel downward drag at x 100.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		idle(100);
	}

	/** startApp with the fix elsewhere. */
	private static BaseActivity startAppAt(double latitude, double longitude, String city) {
		// The splash must be set up and idled before the location arrives, and next(splash)
		// returns the screen it then opens.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", city);
		fix.setExtras(extras);
		// The simulated reading carries the city name in its extras, alongside the coordinates and
		// the current clock time.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		return next(splash);
	}
}
