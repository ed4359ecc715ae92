/*
 * Robolectric tests of the show feature: the show tab's nearby list, likes and bookmarks, the
 * details screen with comments and folded answers, the picture viewer, and posting a show with
 * pictures from a stubbed MediaStore. Helpers inherited from AppTest start the app, log in and
 * tap. call() changes server data without going through the app, so a later pull or refresh shows
 * whether the app fetches again. The local helpers build bound rows, read icons and texts, and
 * feed pictures through the picker and back into the add screen.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privotix.travel.activity.AddShowActivity;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.CommentActivity;
import com.privotix.travel.activity.ImageViewer;
import com.privotix.travel.activity.ShowDetailsActivity;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.helper.CustomeMediaHelper;
import com.privotix.travel.model.ShowModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShowTest extends AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void forgetCachedShows() {
		Constants.SHOW_JSON = null;
	}

	@Test
	public void showTabListsNearbyShowsNewestFirstAndPullFetchesAgain() throws IOException {
		BaseActivity base = startApp();
		ListView list = showTab(base);
		assertEquals(4, list.getAdapter().getCount());
		View rowing = row(list, 0);
		assertEquals("Rowing on Beihai with my group", text(rowing, R.id.tv_show_desc));
		assertEquals("Wang Guide", text(rowing, R.id.tv_show_user_name));
		assertEquals("2024-05-04 17:30:00", text(rowing, R.id.tv_show_time));
		assertEquals("Beijing Xicheng Beihai Park", text(rowing, R.id.tv_show_location));
		assertEquals("1", text(rowing, R.id.tv_show_like_count));
		// Four pictures in two columns make two grid rows of 260 each, so 520. The next row's
		// three pictures fit one row of three columns, so 260.
		assertGrid(rowing.findViewById(R.id.grid_show_images), 4, 2, 520);
		assertGrid(row(list, 1).findViewById(R.id.grid_show_images), 3, 3, 260);
		View sunset = row(list, 3);
		assertEquals("Sunset over the palace moat", text(sunset, R.id.tv_show_desc));
		assertEquals("1", text(sunset, R.id.tv_show_comment_count));
		assertEquals("0", text(row(list, 1), R.id.tv_show_like_count));
		// This like is written straight to the server as another user. The count moves from 0 to 1
		// only if the pull really fetches the list again.
		call("show_like", "{\"UserId\":2,\"ShowId\":3,\"IsLiked\":1}");
		pull(base);
		assertEquals("1", text(row(list, 1), R.id.tv_show_like_count));
	}

	@Test
	public void showTabTellsWhenNoShowIsNearAndWhenOffline() {
		// A radius of 1 shrinks the nearby box around the fix until no show falls inside it, so
		// the empty text appears.
		CommonMethods.savePreferences(context(), context().getString(R.string.pref_near_by_distance), "1");
		BaseActivity base = startApp();
		showTab(base);
		View none = base.findViewById(R.id.tv_no_show_found);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("No show found nearby", text(base.getWindow().getDecorView(), R.id.tv_no_show_found));
		// Once offline, the same empty-text view is reused to carry the network error after a
		// pull.
		offline();
		pull(base);
		assertEquals(context().getString(R.string.err_network), text(base.getWindow().getDecorView(), R.id.tv_no_show_found));
	}

	@Test
	public void likeAndBookmarkFromARowAndFromTheDetailsAreKept() {
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		ListView list = showTab(base);
		View hutong = row(list, 1);
		// Row 1's like and bookmark are tapped; the pull that follows checks the server kept both,
		// not only the row's icons.
		click(hutong.findViewById(R.id.ll_button_like));
		click(hutong.findViewById(R.id.iv_show_bookmark));
		assertRow(hutong, R.drawable.like_icon_selected, "1", R.drawable.bookmark_show_icon);
		pull(base);
		assertRow(row(list, 1), R.drawable.like_icon_selected, "1", R.drawable.bookmark_show_icon);

		ShowDetailsActivity details = details(base, list, 0);
		View page = details.getWindow().getDecorView();
		assertEquals(R.drawable.like_icon_selected, icon(page, R.id.iv_show_details_like));
		click(details, R.id.ll__show_details_button_like);
		click(details, R.id.iv_show_details_bookmark);
		// Row 0 was already liked by this account, so a tap in the details turns the like off and
		// the count drops from 1 to 0. The pull then shows the list picked up that change.
		assertEquals(R.drawable.like_icon_ideal, icon(page, R.id.iv_show_details_like));
		assertEquals("0", text(page, R.id.tv_show_details_like_count));
		assertEquals(R.drawable.bookmark_show_icon_selected, icon(page, R.id.iv_show_details_bookmark));
		pull(base);
		assertRow(row(list, 0), R.drawable.like_icon_ideal, "0", R.drawable.bookmark_show_icon_selected);
	}

	@Test
	public void likingAsksALoggedOutUserToLogInAndOfflineOnlyWarns() {
		BaseActivity base = startApp();
		ListView list = showTab(base);
		View rowing = row(list, 0);
		// Logged out, a like only raises the login dialog and the count stays at 1.
		click(rowing.findViewById(R.id.ll_button_like));
		assertEquals(context().getString(R.string.alert_please_login_first), dialogText());
		assertEquals("1", text(rowing, R.id.tv_show_like_count));
		login("13800000001", "pass1");
		ShowDetailsActivity details = details(base, list, 0);
		offline();
		// Offline, the details screen only shows a toast and leaves the count unchanged.
		click(details, R.id.ll__show_details_button_like);
		assertEquals(context().getString(R.string.err_internet_connection), ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(details.getWindow().getDecorView(), R.id.tv_show_details_like_count));
	}

	@Test
	public void detailsShowTheShowWithItsPicturesAndCommentsAndRefresh() throws IOException {
		BaseActivity base = startApp();
		ShowDetailsActivity details = details(base, showTab(base), 3);
		View page = details.getWindow().getDecorView();
		assertEquals("Sunset over the palace moat", text(page, R.id.tv_show_details_desc));
		assertEquals("Lily", text(page, R.id.tv_show_details_user_name));
		assertEquals("Beijing Dongcheng Jingshan Front Street", text(page, R.id.tv_show_details_location));
		// Two pictures in two columns fit one row, so the grid is 260 high.
		assertGrid(details.findViewById(R.id.grid_show_details_images), 2, 2, 260);
		LinearLayout comments = details.findViewById(R.id.ll_show_main_comment_parent);
		assertEquals(List.of("Beautiful light!"), comments(details));
		View first = comments.getChildAt(0);
		assertEquals("Wang Guide", text(first, R.id.tv_show_comment_username));
		assertEquals("Thank you, it lasted five minutes.", text(first, R.id.tv_sub_comment));
		assertEquals("1 楼", text(first, R.id.tv_sub_comment_flow));
		// A top-level comment (ParentCommentId 0) is added behind the screen's back, so it only
		// appears if the refresh icon fetches the comments again.
		call("post_comment", "{\"ModuleId\":3,\"ModuleSectionId\":1,\"UserId\":2,\"ParentCommentId\":0,"
				+ "\"CommentText\":\"Golden hour\",\"IsPrivate\":0}");
		click(details, R.id.iv_show_details_refresh_icon);
		assertEquals(List.of("Beautiful light!", "Golden hour"), comments(details));
		assertEquals("2", text(page, R.id.tv_show_details_comment_count));
	}

	@Test
	public void moreThanFourAnswersFoldUntilMoreIsTapped() throws IOException {
		// Answers 2 to 6 go under comment 10, which already has one answer, making six.
		for (int i = 2; i <= 6; i++) {
			call("post_comment", "{\"ModuleId\":3,\"ModuleSectionId\":1,\"UserId\":2,\"ParentCommentId\":10,"
					+ "\"CommentText\":\"Answer " + i + "\",\"IsPrivate\":0}");
		}
		BaseActivity base = startApp();
		ShowDetailsActivity details = details(base, showTab(base), 3);
		LinearLayout answers = details.findViewById(R.id.ll_subcomment_parent);
		// With more than four answers, only the first two and the last two keep their floor
		// labels. The empty entry is the single row standing in for answers 3 and 4, and it
		// carries the more link.
		assertEquals(List.of("1 楼", "2 楼", "", "5 楼", "6 楼"), floors(answers));
		assertEquals("Answer 6", text(answers.getChildAt(4), R.id.tv_sub_comment));
		click(answers.getChildAt(2).findViewById(R.id.tv_more_comment));
		// The answer list is looked up again after the tap, which makes the check independent of
		// whether the same parent view is still used.
		answers = details.findViewById(R.id.ll_subcomment_parent);
		assertEquals(List.of("1 楼", "2 楼", "3 楼", "4 楼", "5 楼", "6 楼"), floors(answers));
	}

	@Test
	public void privateCommentShowsOnlyToItsWriterAndTheShowsOwner() {
		// The comment is written by the second account. The show's owner is the first account (the
		// one the posting test shows as its author), and the third account is neither.
		login("13800000002", "pass2");
		BaseActivity base = startApp();
		ListView list = showTab(base);
		ShowDetailsActivity details = details(base, list, 3);
		click(details, R.id.ll__show_details_button_comment);
		CommentActivity comment = next(details);
		// The privacy switch is visible to a logged-in writer; tapping it once marks the comment
		// private.
		assertEquals(View.VISIBLE, comment.findViewById(R.id.rl_comment_privacy).getVisibility());
		click(comment, R.id.rl_comment_privacy);
		type(comment, R.id.et_comment, "Only for you");
		click(comment, R.id.tv_post_comment);
		assertEquals(List.of("Beautiful light!", "Only for you"), comments(details));
		login("13800000001", "pass1");
		assertEquals(List.of("Beautiful light!", "Only for you"), comments(details(base, list, 3)));
		login("13800000003", "pass3");
		assertEquals(List.of("Beautiful light!"), comments(details(base, list, 3)));
	}

	@Test
	public void tappingAPictureOpensTheViewerOnItAndSwipingShowsTheOthers() {
		BaseActivity base = startApp();
		GridView grid = row(showTab(base), 0).findViewById(R.id.grid_show_images);
		// Tapping picture 2 of row 0 should open the viewer on that same index among all four
		// pictures.
		click(grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_show));
		ImageViewer viewer = next(base);
		List<String> urls = viewer.getIntent().getStringArrayListExtra("image_url");
		ViewPager pager = viewer.findViewById(R.id.image_pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertTrue(shows(pager, urls.get(2)));
		assertFalse(shows(pager, urls.get(0)));
		pager.setCurrentItem(0);
		// Swiping to page 0 loads its picture, so the looper is run on for a while before
		// checking.
		idle(1000);
		assertTrue(shows(pager, urls.get(0)));
	}

	@Test
	public void postingAShowSendsItsShrunkAndTurnedPicturesAndListsItFirst() throws IOException {
		// pictures(3) provides one large turned picture and two small ones; picking two takes the
		// turned one and one small one.
		pictures(3);
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		ListView list = showTab(base);
		click(base, R.id.iv_add_show);
		AddShowActivity add = next(base);
		pick(add, 2);
		GridView chosen = add.findViewById(R.id.gv_add_show_images);
		assertEquals(2, chosen.getAdapter().getCount());
		Bitmap turned = bitmap(chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.iv_show));
		// The 1600x800 picture with EXIF rotation becomes 800x1600 upright and is then shrunk to
		// 500x1000, keeping its 1:2 shape.
		assertEquals(500, turned.getWidth());
		assertEquals(1000, turned.getHeight());
		type(add, R.id.et_add_show, "Kites over Tiananmen");
		String place = text(add.getWindow().getDecorView(), R.id.tv_add_show_location);
		click(add, R.id.tv_post_show);
		assertTrue(add.isFinishing());
		// Five rows: the four existing shows plus the new one, which is listed first.
		assertEquals(5, list.getAdapter().getCount());
		View kites = row(list, 0);
		assertEquals("Kites over Tiananmen", text(kites, R.id.tv_show_desc));
		assertEquals("Lily", text(kites, R.id.tv_show_user_name));
		assertEquals(place, text(kites, R.id.tv_show_location));
		List<String> served = ((ShowModel) list.getAdapter().getItem(0)).getShowImagesList();
		assertEquals(2, served.size());
		// The pictures served back keep those sizes: the turned one stays 500x1000, and the
		// 30-pixel one is not scaled up.
		assertEquals(1000, Constants.bitmapHashMap.get(served.get(0)).getHeight());
		assertEquals(500, Constants.bitmapHashMap.get(served.get(0)).getWidth());
		assertEquals(30, Constants.bitmapHashMap.get(served.get(1)).getWidth());
	}

	@Test
	public void addShowWantsAPictureTextAtMostNinePicturesAndAsksBeforeCancel() throws IOException {
		pictures(10);
		login("13800000001", "pass1");
		BaseActivity base = startApp();
		showTab(base);
		click(base, R.id.iv_add_show);
		AddShowActivity add = next(base);
		type(add, R.id.et_add_show, "No pictures yet");
		click(add, R.id.tv_post_show);
		assertEquals(context().getString(R.string.toast_select_one_image), ShadowToast.getTextOfLatestToast());
		pick(add, 10);
		// Picking ten pictures when nine are allowed is refused as a whole, so none are added
		// rather than the first nine.
		assertEquals("You can only select 9 images 9 left", ShadowToast.getTextOfLatestToast());
		GridView chosen = add.findViewById(R.id.gv_add_show_images);
		assertEquals(0, chosen.getAdapter().getCount());
		pick(add, 1);
		assertEquals(1, chosen.getAdapter().getCount());
		// A single space counts as no description.
		type(add, R.id.et_add_show, " ");
		click(add, R.id.tv_post_show);
		assertEquals(context().getString(R.string.toast_enter_description), ShadowToast.getTextOfLatestToast());
		click(add, R.id.tv_cancel_show);
		assertEquals(context().getString(R.string.alert_cancel_show_help), dialogText());
		// Cancel only asks first; the screen closes only after OK.
		assertFalse(add.isFinishing());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_ok));
		assertTrue(add.isFinishing());
	}

	@Test
	public void aBlockedUserIsToldSoAndNothingIsPosted() throws IOException {
		pictures(1);
		// The third account is blocked. After its dialog is dismissed the screen closes, and the
		// pull shows the list still at four shows.
		login("13800000003", "pass3");
		BaseActivity base = startApp();
		ListView list = showTab(base);
		click(base, R.id.iv_add_show);
		AddShowActivity add = next(base);
		pick(add, 1);
		type(add, R.id.et_add_show, "Spam");
		click(add, R.id.tv_post_show);
		assertEquals(context().getString(R.string.err_user_is_blocked), dialogText());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_button_ok));
		assertTrue(add.isFinishing());
		pull(base);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aPostWhoseNetworkDropsBeforeItIsSentAsksToRetry() throws IOException {
		pictures(1);
		AddShowActivity add = addScreen();
		pick(add, 1);
		type(add, R.id.et_add_show, "Kites over Tiananmen");
		// The click runs while the network goes down, so the post fails before anything is sent. A
		// dialog offers a retry and the screen stays open for it.
		asTheNetworkDrops(() -> click(add, R.id.tv_post_show));
		assertEquals(context().getString(R.string.err_network_posting), dialogText());
		assertFalse(add.isFinishing());
	}

	@Test
	public void aPickedFileThatIsNoPictureIsLeftOut() throws IOException {
		// as on a device, a file that is no picture decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		pictures(1);
		// The second MediaStore entry is a text file named like a JPEG. Picking both entries must
		// leave only the real picture.
		File broken = folder.newFile("broken.jpg");
		Files.writeString(broken.toPath(), "not a picture");
		MediaProvider.paths.add(broken.getPath());
		AddShowActivity add = addScreen();
		pick(add, 2);
		assertEquals(1, ((GridView) add.findViewById(R.id.gv_add_show_images)).getAdapter().getCount());
	}

	@Test
	public void addingAShowNeedsALoginAndACompleteProfile() throws IOException {
		BaseActivity base = startApp();
		showTab(base);
		click(base, R.id.iv_add_show);
		// Logged out, the add button shows a login prompt. A freshly registered account has an
		// incomplete profile, so it gets a different dialog and no screen is started.
		assertEquals("please login first", dialogText());
		register("13900000009", "pass9");
		login("13900000009", "pass9");
		click(base, R.id.iv_add_show);
		assertEquals(context().getString(R.string.alert_complete_info), dialogText());
		assertEquals(null, shadowOf(base).getNextStartedActivity());
	}

	@Test
	public void showTabSurvivesARotationAndListsAgain() {
		startApp();
		ActivityController<BaseActivity> base = ownBase();
		showTab(base.get());
		// recreate() runs a configuration change such as a rotation. The show tab must be tapped
		// again on the new activity and must list all four shows.
		base.recreate();
		idle();
		assertEquals(4, showTab(base.get()).getAdapter().getCount());
	}

	@Test
	public void showTabResumedAgainListensOnceAndNotAfterItCloses() {
		startApp();
		ActivityController<BaseActivity> base = ownBase();
		showTab(base.get());
		// Pausing and resuming must not register the update receiver twice. Leaving for the home
		// tab must unregister it, and coming back registers it again.
		base.pause().resume();
		assertEquals(1, receivers(Constants.UPDATE_SHOW_ACTION));
		click(base.get(), R.id.ll_home_tab);
		assertEquals(0, receivers(Constants.UPDATE_SHOW_ACTION));
		showTab(base.get());
		assertEquals(1, receivers(Constants.UPDATE_SHOW_ACTION));
	}

	// ---- helpers

	/** The add screen of a user logged in, in Beijing. */
	private static AddShowActivity addScreen() {
		// The add screen is built directly instead of from the show tab, after the app has started
		// with a logged-in user.
		login("13800000001", "pass1");
		startApp();
		return Robolectric.buildActivity(AddShowActivity.class).setup().get();
	}

	private static ListView showTab(BaseActivity base) {
		// The list is looked up after the tab tap, so it is the instance shown for that tab.
		click(base, R.id.ll_show_tab);
		return base.findViewById(R.id.lv_show);
	}

	/** The row at position, bound and laid out as the list shows it. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build and bind a fresh row. Measuring it at a fixed
		// 480-pixel width and laying it out runs size-dependent code as it would on screen.
		View row = list.getAdapter().getView(position, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	private static ShowDetailsActivity details(BaseActivity base, ListView list, int position) {
		click(row(list, position).findViewById(R.id.rl_list_item));
		return next(base);
	}

	/** Pulls the list down, as a swipe does. */
	private static void pull(BaseActivity base) {
		SwipeRefreshLayout swipe = base.findViewById(R.id.show_swipeContainer);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		idle();
	}

	private static void assertGrid(GridView grid, int pictures, int columns, int height) {
		assertEquals(pictures, grid.getAdapter().getCount());
		assertEquals(columns, grid.getNumColumns());
		assertEquals(height, grid.getLayoutParams().height);
	}

	private static void assertRow(View row, int like, String likes, int bookmark) {
		assertEquals(like, icon(row, R.id.iv_show_lv_like));
		assertEquals(likes, text(row, R.id.tv_show_like_count));
		assertEquals(bookmark, icon(row, R.id.iv_show_bookmark));
	}

	private static int icon(View root, int id) {
		// The resource id the drawable was created from tells which icon, selected or not, the
		// view shows.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static List<String> comments(ShowDetailsActivity details) {
		ViewGroup parent = details.findViewById(R.id.ll_show_main_comment_parent);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			texts.add(text(parent.getChildAt(i), R.id.tv_main_comment));
		}
		return texts;
	}

	private static List<String> floors(ViewGroup answers) {
		List<String> floors = new ArrayList<>();
		for (int i = 0; i < answers.getChildCount(); i++) {
			View floor = answers.getChildAt(i).findViewById(R.id.tv_sub_comment_flow);
			floors.add(floor.getVisibility() == View.VISIBLE ? text(answers.getChildAt(i), R.id.tv_sub_comment_flow) : "");
		}
		return floors;
	}

	/** Whether a page of the pager shows the picture loaded from url. */
	private static boolean shows(ViewPager pager, String url) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = pager.getChildAt(i).findViewById(R.id.iv_image);
			// Identity with the cached bitmap proves the page shows the very picture loaded for
			// that url, not just one of the same size.
			if (image.getDrawable() instanceof BitmapDrawable d && d.getBitmap() == Constants.bitmapHashMap.get(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts n pictures in the device's MediaStore: a 1600x800 JPEG taken turned (EXIF orientation
	 * 6) first, then 30x20 ones.
	 */
	private void pictures(int n) throws IOException {
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File file = folder.newFile("pic" + i + ".jpg");
			// Only the first file is large; the rest stay tiny, so a size in an assertion tells
			// which picture it came from.
			ImageIO.write(new BufferedImage(i == 0 ? 1600 : 30, i == 0 ? 800 : 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
			paths.add(file.getPath());
		}
		ExifInterface exif = new ExifInterface(paths.get(0));
		// ORIENTATION_ROTATE_90 is written into the first file's EXIF, so it must be turned when
		// loaded.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		MediaProvider.paths = paths;
		// The provider is registered under MediaStore's authority, so the picker's image queries
		// reach MediaProvider.paths.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Opens the picker from the add screen, ticks the first n pictures and hands them back. */
	private static void pick(AddShowActivity add, int n) {
		click(add, R.id.iv_add_show_image);
		// The request is only peeked, not taken, so it is still at hand when the picker's result
		// is delivered to the add screen.
		Intent request = shadowOf(add).peekNextStartedActivity();
		CustomeMediaHelper picker = next(add);
		GridView grid = picker.findViewById(R.id.grdImages);
		for (int i = 0; i < n; i++) {
			click(grid.getAdapter().getView(i, null, grid).findViewById(R.id.chkImage));
		}
		click(picker, R.id.btnSelect);
		// The picker's result code and intent are handed to the add screen by hand, as the system
		// would hand them back.
		shadowOf(add).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** The device's pictures, as MediaStore lists them. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The static list is shared with the test; pictures() and
		 * aPickedFileThatIsNoPictureIsLeftOut fill it before the picker opens.
		 */
		static List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The query ignores projection, selection and order and returns a single DATA column,
			// one row per path in list order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			paths.forEach(path -> cursor.addRow(new Object[] { path }));
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
