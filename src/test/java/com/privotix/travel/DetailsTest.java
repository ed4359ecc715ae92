/*
 * Exercises the place and road-map details screens opened from home's lists. Covers comments and
 * answers read back as text, posting through CommentActivity, bookmark and follow toggles that the
 * test server keeps, share intents, and the login and profile gates. open taps a home row and
 * returns the started screen; comment, comments and answers read the comment container whose id
 * depends on the details class. post types into a CommentActivity that an earlier click on the
 * details must already have started. alertText and proceed work on the latest alert dialog.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.CommentActivity;
import com.privotix.travel.activity.LoginActivity;
import com.privotix.travel.activity.RoadMapDetailsActivity;
import com.privotix.travel.activity.TPDetailsActivity;
import com.privotix.travel.activity.UserPersonalInfoActivity;
import com.privotix.travel.common.CommonMethods;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Place and road map details, comments and answers, bookmarks, following and sharing. */
public class DetailsTest extends AppTest {

	/** Taps a row of a home list and returns the details screen it opens. */
	private static <T extends Activity> T open(BaseActivity base, int list, int position) {
		// The row view comes fresh from the adapter, so the tap works even for rows not laid out
		// on screen.
		ListView lv = base.findViewById(list);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
		return next(base);
	}

	private static ViewGroup comment(Activity details, int index) {
		// Place details use their own container id; any other details activity is read from the
		// road-map container.
		ViewGroup parent = details.findViewById(details instanceof TPDetailsActivity ? R.id.ll_tp_main_comment_parent
				: R.id.ll_rm_main_comment_parent);
		return (ViewGroup) parent.getChildAt(index);
	}

	private static int comments(Activity details) {
		// Counts through the first comment's parent, so it needs at least one comment; a screen
		// with none has to be counted directly, as the posting test does.
		return ((ViewGroup) comment(details, 0).getParent()).getChildCount();
	}

	/** The answers of a comment row as "floor user: text" lines, the "more" row as "more". */
	private static String answers(ViewGroup comment) {
		ViewGroup subs = comment.findViewById(R.id.ll_subcomment_parent);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < subs.getChildCount(); i++) {
			View row = subs.getChildAt(i);
			// The "more" row is the one whose tv_more_comment is visible; every other row becomes
			// its floor, user name and text.
			s.append(row.findViewById(R.id.tv_more_comment).getVisibility() == View.VISIBLE ? "more"
					: text(row, R.id.tv_sub_comment_flow) + " " + text(row, R.id.tv_sub_comm_username) + ": "
							+ text(row, R.id.tv_sub_comment)).append('\n');
		}
		return s.toString();
	}

	/** Writes text in the CommentActivity that details opened and posts it. */
	private static CommentActivity post(Activity details, String text) {
		// next(details) picks up the CommentActivity that a comment or answer tap just started.
		CommentActivity comment = next(details);
		type(comment, R.id.et_comment, text);
		click(comment, R.id.tv_post_comment);
		return comment;
	}

	private static int bookmarkIcon(Activity details) {
		// The shadow records which drawable resource the icon was inflated from, which tells the
		// plain and selected bookmark icons apart.
		return shadowOf(((ImageView) details.findViewById(R.id.iv_bookmark_icon)).getDrawable()).getCreatedFromResId();
	}

	private static String alertText() {
		return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_alert_desc);
	}

	/** Presses the proceed button of the latest alert and returns the screen it opens. */
	private static String proceed(Activity from) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing proceed must dismiss the alert before the started activity's class name is
		// read.
		click(alert.findViewById(R.id.tv_alert_button_ok));
		assertFalse(alert.isShowing());
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void placeDetailsShowTheHtmlAndCommentsWithLongAnswerListsCollapsed() {
		TPDetailsActivity details = open(startApp(), R.id.lv_tourist_place, 0);
		assertEquals("Forbidden City", text(details.getWindow().getDecorView(), R.id.tv_details_page_title));
		WebView web = details.findViewById(R.id.webview_tp_details);
		// The details HTML is passed to loadDataWithBaseURL, so the check looks for a phrase
		// inside the loaded data.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("imperial palace"));
		assertEquals(2, comments(details));
		ViewGroup first = comment(details, 0);
		assertEquals("Go early, the queue gets long by ten.", text(first, R.id.tv_main_comment));
		assertEquals("Lily", text(first, R.id.tv_show_comment_username));
		// Five answers show as the first two, a "more" row and the last two; the third stays
		// hidden until "more" is tapped.
		assertEquals("1 楼 Wang Guide: Book the tickets online the day before.\n2 楼 Zhao: Monday it is closed.\nmore\n"
				+ "4 楼 Wang Guide: Leave by the north gate for Jingshan Park.\n5 楼 Zhao: The clock museum inside is worth it.\n",
				answers(first));
		assertEquals("", answers(comment(details, 1)));
		ViewGroup subs = first.findViewById(R.id.ll_subcomment_parent);
		// Child 2 of the answers is the "more" row; tapping it expands the list in place and
		// removes that row.
		click(subs.getChildAt(2).findViewById(R.id.tv_more_comment));
		assertTrue(answers(comment(details, 0)).contains("3 楼 Lily: Thanks, both good tips.\n4 楼"));
		assertFalse(answers(comment(details, 0)).contains("more"));
		click(details, R.id.iv_back_icon);
		assertTrue(details.isFinishing());
	}

	@Test
	public void roadMapDetailsShowOwnerTripPlacesFollowersAndComments() {
		RoadMapDetailsActivity details = open(startApp(), R.id.lv_road_map, 0);
		View root = details.getWindow().getDecorView();
		assertEquals("Road map", text(root, R.id.tv_details_page_title));
		assertEquals("Wang Guide", text(root, R.id.tv_rm_details_username));
		assertEquals("Senior guide, ten years on the road", text(root, R.id.tv_rm_details_userdetails));
		assertEquals("Classic Beijing in three days", text(root, R.id.tv_roadmap_details_title));
		assertEquals("4", text(root, R.id.tv_traveling_people));
		assertEquals("Car", text(root, R.id.tv_traveling_by));
		assertEquals("2024-05-01 至 2024-05-03", text(root, R.id.tv_traveling_from_date) + text(root, R.id.tv_traveling_to_date));
		assertEquals("跟随(1)", text(root, R.id.tv_rm_follower_count));
		WebView web = details.findViewById(R.id.wv_rm_details);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Jingshan Park"));
		assertEquals(1, comments(details));
		assertEquals("Did this route last spring, great pace.", text(comment(details, 0), R.id.tv_main_comment));
		assertEquals("1 楼 Wang Guide: Thanks! Try it in autumn too.\n", answers(comment(details, 0)));
	}

	@Test
	public void commentsAndAnswersArePostedAndTheDetailsReload() {
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		TPDetailsActivity place = open(base, R.id.lv_tourist_place, 1);
		// Counted directly because the place has no comments yet, where comments() would find no
		// first child.
		assertEquals(0, ((ViewGroup) place.findViewById(R.id.ll_tp_main_comment_parent)).getChildCount());
		click(place, R.id.tv_tp_comment_button);
		// Whitespace-only text is refused with a toast, the composer stays open, and a place
		// comment shows no privacy option.
		CommentActivity empty = post(place, "  ");
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		assertEquals(View.GONE, empty.findViewById(R.id.rl_comment_privacy).getVisibility());
		click(empty, R.id.tv_cancel_comment);

		click(place, R.id.tv_tp_comment_button);
		// A successful post finishes the composer, and the reloaded details show the new comment
		// under the logged-in user's name.
		assertTrue(post(place, "Lovely in the snow.").isFinishing());
		assertEquals("Lovely in the snow.", text(comment(place, 0), R.id.tv_main_comment));
		assertEquals("Lily", text(comment(place, 0), R.id.tv_show_comment_username));
		// Tapping a comment's rl_comment opens a composer for an answer; the answer lands under
		// that comment with floor 1, and the comment count stays at 1.
		click(comment(place, 0).findViewById(R.id.rl_comment));
		post(place, "Go in January.");
		assertEquals(1, comments(place));
		assertEquals("1 楼 Lily: Go in January.\n", answers(comment(place, 0)));

		RoadMapDetailsActivity roadMap = open(base, R.id.lv_road_map, 0);
		click(roadMap, R.id.tv_rm_comment);
		post(roadMap, "Three days is just right.");
		// The road map already had one comment, so the new one is appended as the second.
		assertEquals(2, comments(roadMap));
		assertEquals("Three days is just right.", text(comment(roadMap, 1), R.id.tv_main_comment));
	}

	@Test
	public void aRefusedCommentKeepsTheScreenOpenWithItsText() {
		// The server refuses this account's posts; the composer shows a network-error toast, stays
		// open and keeps the typed text.
		login("13800000003", "pass3");
		TPDetailsActivity place = open(startApp(), R.id.lv_tourist_place, 1);
		click(place, R.id.tv_tp_comment_button);
		CommentActivity comment = post(place, "Hello");
		assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		assertEquals("Hello", text(comment.getWindow().getDecorView(), R.id.et_comment));
	}

	@Test
	public void bookmarksFlipAndTheServerKeepsThem() {
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		TPDetailsActivity place = open(base, R.id.lv_tourist_place, 1);
		// For this user the place starts unbookmarked and the road map bookmarked; each tap flips
		// its icon.
		assertEquals(R.drawable.bookmark_show_icon, bookmarkIcon(place));
		click(place, R.id.iv_bookmark_icon);
		assertEquals(R.drawable.bookmark_show_icon_selected, bookmarkIcon(place));
		RoadMapDetailsActivity roadMap = open(base, R.id.lv_road_map, 0);
		assertEquals(R.drawable.bookmark_show_icon_selected, bookmarkIcon(roadMap));
		click(roadMap, R.id.iv_bookmark_icon);
		assertEquals(R.drawable.bookmark_show_icon, bookmarkIcon(roadMap));

		// A fresh app start reloads both items from the server, and the flipped states have been
		// kept.
		base = startApp();
		assertEquals(R.drawable.bookmark_show_icon_selected, bookmarkIcon(open(base, R.id.lv_tourist_place, 1)));
		assertEquals(R.drawable.bookmark_show_icon, bookmarkIcon(open(base, R.id.lv_road_map, 0)));
	}

	@Test
	public void aBookmarkTappedOfflineIsNotKept() {
		login("13800000001", "pass1");
		TPDetailsActivity place = open(startApp(), R.id.lv_tourist_place, 1);
		// The network goes off after the screen has loaded, so the tap cannot reach the server and
		// the model's flag stays 0.
		offline();
		click(place, R.id.iv_bookmark_icon);
		assertEquals(0, ((ApplicationGlobal) context()).getTpModel().getIsBookmarked());
	}

	@Test
	public void followingShowsTheServersCountAndCanBeUndone() {
		// This account has a licence number, so the follow dialog opens with the owner's nick name
		// and car number; unfollow is hidden while not following.
		login("13800000002", "pass2");
		RoadMapDetailsActivity details = open(startApp(), R.id.lv_road_map, 0);
		click(details, R.id.tv_rm_follower_count);
		ViewGroup area = details.findViewById(R.id.ll_follower_dialog_area);
		assertEquals(View.VISIBLE, area.getVisibility());
		View dialog = area.getChildAt(0);
		assertEquals("Wang Guide", text(dialog, R.id.rm_follow_nick_name_value));
		assertEquals("A12345", text(dialog, R.id.et_rm_have_car_value));
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_rm_un_follow).getVisibility());
		click(dialog.findViewById(R.id.tv_rm_follower_yes));
		// After following, the label shows the count the server returns.
		assertEquals("跟随 (2)", text(details.getWindow().getDecorView(), R.id.tv_rm_follower_count));
		// Lets 400 ms of looper time pass so the dialog is removed from the area.
		idle(400);
		assertEquals(0, area.getChildCount());

		click(details, R.id.tv_rm_follower_count);
		dialog = area.getChildAt(0);
		// Reopened while following, the dialog hides "yes" and offers only unfollow, which brings
		// the count back to 1.
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_rm_follower_yes).getVisibility());
		click(dialog.findViewById(R.id.tv_rm_un_follow));
		assertEquals("跟随 (1)", text(details.getWindow().getDecorView(), R.id.tv_rm_follower_count));
	}

	@Test
	public void shareHandsNameTextAndLinkToThePlatformsApp() {
		BaseActivity base = startApp();
		TPDetailsActivity place = open(base, R.id.lv_tourist_place, 0);
		click(place, R.id.iv_share_icon);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Picking a platform dismisses the share dialog and starts ACTION_SEND to that app's
		// package, with name, description and link on separate lines.
		click(dialog.findViewById(R.id.iv_wechat_share));
		assertFalse(dialog.isShowing());
		Intent share = shadowOf(place).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.tencent.mm", share.getPackage());
		assertEquals("Forbidden City\nThe imperial palace of the Ming and Qing dynasties.\nhttp://localhost:18080/place/1",
				share.getStringExtra(Intent.EXTRA_TEXT));

		RoadMapDetailsActivity roadMap = open(base, R.id.lv_road_map, 0);
		click(roadMap, R.id.iv_share_icon);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_weibo_share));
		share = shadowOf(roadMap).getNextStartedActivity();
		assertEquals("com.sina.weibo", share.getPackage());
		assertEquals("Classic Beijing in three days\nPalaces, temples and the old town.\nhttp://localhost:18080/roadmap/1",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void loggedOutUsersAreAskedToLogIn() {
		BaseActivity base = startApp();
		TPDetailsActivity place = open(base, R.id.lv_tourist_place, 0);
		click(place, R.id.tv_tp_comment_button);
		// Comment, answer, bookmark and follow are all gated for logged-out users; the bookmark
		// gate uses its own lower-case text and leaves the icon unchanged.
		assertEquals("Please log in first", alertText());
		assertEquals(LoginActivity.class.getName(), proceed(place));
		click(comment(place, 0).findViewById(R.id.rl_comment));
		assertEquals("Please log in first", alertText());
		click(place, R.id.iv_bookmark_icon);
		assertEquals(R.drawable.bookmark_show_icon, bookmarkIcon(place));
		assertEquals("please login first", alertText());
		assertEquals(LoginActivity.class.getName(), proceed(place));

		RoadMapDetailsActivity roadMap = open(base, R.id.lv_road_map, 0);
		click(roadMap, R.id.tv_rm_follower_count);
		assertEquals("Please log in first", alertText());
		// The follow gate shows its alert without adding the follower dialog.
		assertEquals(0, ((ViewGroup) roadMap.findViewById(R.id.ll_follower_dialog_area)).getChildCount());
	}

	@Test
	public void incompleteProfilesAreAskedToCompleteThem() {
		// a complete profile without a licence number may comment but not follow
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		RoadMapDetailsActivity roadMap = open(base, R.id.lv_road_map, 0);
		click(roadMap, R.id.tv_rm_follower_count);
		assertEquals("Please complete your profile first", alertText());
		assertEquals(UserPersonalInfoActivity.class.getName(), proceed(roadMap));
		assertEquals(0, ((ViewGroup) roadMap.findViewById(R.id.ll_follower_dialog_area)).getChildCount());

		// a new account has no nick name, name or marital status yet
		CommonMethods.clearPreffrence(context());
		// Clearing the preferences logs out, so the new account can be registered and logged in
		// from a clean state.
		register("13900000009", "pass9");
		login("13900000009", "pass9");
		TPDetailsActivity place = open(base, R.id.lv_tourist_place, 0);
		click(place, R.id.tv_tp_comment_button);
		assertEquals("Please complete your profile first", alertText());
		// Without proceed pressed, the profile gate starts no activity.
		assertNull(shadowOf(place).getNextStartedActivity());
	}
}
