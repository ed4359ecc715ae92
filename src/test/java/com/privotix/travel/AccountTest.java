/*
 * Drives the account screens end to end through Robolectric against the local test server set up
 * in AppTest: logging in, registering with an SMS code, the user tab, editing the profile and
 * replacing its photo. During each test System.out is copied into a buffer, so the codes the
 * server prints for each SMS can be read back in the order sent and typed in. Screens are reached
 * by clicking and then building whichever activity was started last, through next or open. Results
 * are checked in toasts, views, saved preferences and the user record that the server's own login
 * reply returns.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.ConfirmOTPAndPassActivity;
import com.privotix.travel.activity.EditPersonalInfoActivity;
import com.privotix.travel.activity.ImageViewer;
import com.privotix.travel.activity.LoginActivity;
import com.privotix.travel.activity.MyFavorites;
import com.privotix.travel.activity.MyShowHelpActivity;
import com.privotix.travel.activity.PhoneRegisterActivity;
import com.privotix.travel.activity.SettingActivity;
import com.privotix.travel.activity.UserPersonalInfoActivity;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log in, registration with an SMS code, the user tab, editing the profile and its photo. */
public class AccountTest extends AppTest {

	/**
	 * Not one of the seeded numbers, so registering it succeeds; the tests expect the new account
	 * to get user id 4.
	 */
	private static final String NEW_PHONE = "13900000009";
	/**
	 * Receives a copy of everything printed during one test; JUnit makes a new instance per test,
	 * so it starts empty each time.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream out;

	@Before
	public void captureOut() {
		// The real stream is kept so output still reaches the console and restoreOut can put it
		// back.
		out = System.out;
		// Each byte goes both to the buffer and to the real stream; autoflush makes each println
		// reach the buffer at once.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				log.write(b);
				out.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				log.write(b, off, len);
				out.write(b, off, len);
			}
		}, true));
	}

	@After
	public void restoreOut() {
		// Without this the next test's tee would wrap this one, and its output would also land in
		// this test's stale buffer.
		System.setOut(out);
	}

	@Test
	public void logInFromTheUserTab() throws Exception {
		BaseActivity base = startApp();
		click(base, R.id.ll_user_tab);
		LoginActivity login = next(base);
		// Ten digits is refused as an invalid number with its own toast, even though a password is
		// filled in.
		type(login, R.id.et_phone_num, "1380000000");
		type(login, R.id.et_password, "pass1");
		click(login, R.id.btn_login_next);
		assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone_num, "13800000001");
		// With a valid eleven-digit number, an empty password gets a separate message.
		type(login, R.id.et_password, "");
		click(login, R.id.btn_login_next);
		assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
		// Well-formed but wrong credentials: the server refuses, the screen stays open and the app
		// does not count the user as logged in.
		type(login, R.id.et_password, "pass2");
		click(login, R.id.btn_login_next);
		assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(CommonMethods.isLoggedIn(login));

		// The right password finishes the login screen and saves the id, name and picture address
		// taken from the server's reply.
		type(login, R.id.et_password, "pass1");
		click(login, R.id.btn_login_next);
		assertTrue(login.isFinishing());
		assertEquals("1", pref(R.string.pref_user_id));
		assertEquals("Li Li", pref(R.string.pref_user_name));
		assertEquals("http://localhost:18080/images/user1.png", pref(R.string.pref_user_image));
		// Reopening the user tab now shows the profile, whose nickname differs from the saved full
		// name.
		click(base, R.id.ll_user_tab);
		assertEquals("Lily", text(base, R.id.tv_user_nickname));
	}

	@Test
	public void logInOfflineSaysSoAndStays() {
		// With no active network the login shows the network-error toast and the screen stays
		// open.
		offline();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone_num, "13800000001");
		type(login, R.id.et_password, "pass1");
		click(login, R.id.btn_login_next);
		assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		// Reaching this screen already sent one SMS code to the new number.
		ConfirmOTPAndPassActivity confirm = confirmScreen();
		assertEquals(NEW_PHONE, text(confirm, R.id.tv_confirmation_notice_num));
		// A password alone, with the code field empty, is refused first.
		type(confirm, R.id.et_confirm_password, "secret");
		click(confirm, R.id.btn_confirm_next);
		assertEquals("Enter valid OTP", ShadowToast.getTextOfLatestToast());
		// A code that was not sent is refused and nothing is saved; male is chosen here so the
		// later checks can find it in both the preferences and the server record.
		type(confirm, R.id.et_otp, "12345");
		click(confirm, R.id.iv_male_icon);
		click(confirm, R.id.btn_confirm_next);
		assertEquals("OTP doesn't matched", ShadowToast.getTextOfLatestToast());
		assertNull(pref(R.string.pref_user_id));

		// The single code sent so far is accepted: the screen finishes and the new user's id,
		// gender and type are saved.
		type(confirm, R.id.et_otp, codes().get(0));
		click(confirm, R.id.btn_confirm_next);
		assertTrue(confirm.isFinishing());
		assertEquals("4", pref(R.string.pref_user_id));
		assertEquals("male", pref(R.string.pref_user_gender));
		assertEquals("normal", pref(R.string.pref_user_type));
		// After registering, the app goes straight on to the personal-info screen.
		assertTrue(next(confirm) instanceof UserPersonalInfoActivity);
		// Logging in on the server with the new password shows the account exists there with the
		// chosen gender.
		JSONObject user = serverLogin(NEW_PHONE, "secret");
		assertEquals("male", user.getString("Gender"));
	}

	@Test
	public void registerANumberTypedWithSpaces() {
		// The spaced number reaches the server as typed, since its SMS line is found by matching
		// that exact spaced text; registration still completes with id 4.
		ConfirmOTPAndPassActivity confirm = confirmScreen("139 0000 0009");
		type(confirm, R.id.et_otp, codes("139 0000 0009").get(0));
		type(confirm, R.id.et_confirm_password, "secret");
		click(confirm, R.id.btn_confirm_next);
		assertTrue(confirm.isFinishing());
		assertEquals("4", pref(R.string.pref_user_id));
	}

	@Test
	public void phoneScreenRefusesAShortOrTakenNumber() {
		BaseActivity base = startApp();
		click(base, R.id.ll_user_tab);
		LoginActivity login = next(base);
		click(login, R.id.tv_register_button);
		PhoneRegisterActivity phone = next(login);
		// Ten digits is refused before any SMS is sent.
		type(phone, R.id.et_reg_phone_num, "1390000000");
		click(phone, R.id.btn_reg_phone);
		assertEquals("enter valid phone number", ShadowToast.getTextOfLatestToast());
		// This number belongs to a seeded account, so the server refuses it and the phone screen
		// stays open.
		type(phone, R.id.et_reg_phone_num, "13800000002");
		click(phone, R.id.btn_reg_phone);
		assertEquals("This phone number is already registered", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isFinishing());
		assertTrue(codes().isEmpty());
	}

	@Test
	public void countdownRunsThirtySecondsAndResendSendsANewCode() {
		ConfirmOTPAndPassActivity confirm = confirmScreen();
		// whole seconds left: 30, or 29 once a millisecond has passed before the first tick
		int left = Integer.parseInt(text(confirm, R.id.tv_resend_otp_counter));
		assertTrue(left == 30 || left == 29);
		// The resend button stays hidden while the countdown runs.
		assertEquals(View.GONE, confirm.findViewById(R.id.btn_resend_otp).getVisibility());
		// Ten seconds on the main looper's clock lower the counter by exactly ten, for example 30
		// to 20, so it ticks once a second.
		idle(10000);
		assertEquals(String.valueOf(left - 10), text(confirm, R.id.tv_resend_otp_counter));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_resend_otp_counter).getVisibility());
		// Thirty seconds in total have now passed, so the countdown is over: the counter and its
		// label hide and the resend button shows.
		idle(20000);
		assertEquals(View.GONE, confirm.findViewById(R.id.tv_resend_otp_counter).getVisibility());
		assertEquals(View.GONE, confirm.findViewById(R.id.tv_resend_otp).getVisibility());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.btn_resend_otp).getVisibility());

		// Resending logs a second code for the same number.
		click(confirm, R.id.btn_resend_otp);
		assertEquals("Message sent successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(2, codes().size());
		// The newer code, at index 1, completes registration.
		type(confirm, R.id.et_otp, codes().get(1));
		type(confirm, R.id.et_confirm_password, "secret");
		click(confirm, R.id.btn_confirm_next);
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void userTabShowsTheProfileAndItsOptionsForPlainAndSeniorUsers() {
		// A normal user is checked first, then a senior one.
		BaseActivity base = userTab("13800000001", "pass1");
		assertEquals("Old streets and good food", text(base, R.id.tv_user_signature));
		assertEquals("Single", text(base, R.id.tv_user_marital_status));
		assertEquals("normal", text(base, R.id.tv_user_type));
		// The ImageView keeps the id of the drawable set on it in its mResource field; reading
		// that field by reflection shows which gender icon is used.
		assertEquals(R.drawable.female, (int) ReflectionHelpers.getField(base.findViewById(R.id.iv_user_gender), "mResource"));
		// No vehicle icon for this user.
		assertEquals(View.GONE, base.findViewById(R.id.iv_user_vehical).getVisibility());
		ImageView photo = base.findViewById(R.id.iv_user_image);
		// assertSame checks that the view shows the very Bitmap object cached under the user's
		// picture address.
		assertSame(Constants.bitmapHashMap.get("http://localhost:18080/images/user1.png"),
				((BitmapDrawable) photo.getDrawable()).getBitmap());
		// A normal user has five rows; the three that open MyShowHelpActivity are told apart by
		// their module extra, here 5, 3 and 4.
		assertOptions(base, "My messages 5, My shows 3, My help 4, My favourites MyFavorites, Settings SettingActivity");
		click(base, R.id.iv_user_image);
		assertEquals(UserPersonalInfoActivity.class.getName(),
				shadowOf(base).getNextStartedActivity().getComponent().getClassName());

		// Clearing the default preferences drops the first user's saved values before the second
		// login.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
		base = userTab("13800000002", "pass2");
		assertEquals("Wang Guide", text(base, R.id.tv_user_nickname));
		assertEquals("senior", text(base, R.id.tv_user_type));
		assertEquals(R.drawable.male, (int) ReflectionHelpers.getField(base.findViewById(R.id.iv_user_gender), "mResource"));
		// This user's vehicle icon is visible.
		assertEquals(View.VISIBLE, base.findViewById(R.id.iv_user_vehical).getVisibility());
		// A senior user gets one extra row, road maps with module 2, after messages.
		assertOptions(base, "My messages 5, My road maps 2, My shows 3, My help 4, My favourites MyFavorites, "
				+ "Settings SettingActivity");
	}

	@Test
	public void editedProfileIsSavedOnSave() throws Exception {
		BaseActivity base = userTab("13800000001", "pass1");
		click(base, R.id.iv_user_image);
		// open returns the controller rather than the activity, so the test can pause and resume
		// the list after each edit.
		ActivityController<UserPersonalInfoActivity> info = open(base);
		// Rows are nickname, full name, signature, marital status and plate number; the empty
		// plate leaves a trailing comma and space.
		assertEquals("Lily, Li Li, Old streets and good food, Single, ", rows(info.get()));
		edit(info, 0, R.id.et_nick_name, "Lulu");
		// An emptied full name is not taken: after resuming, the list still shows the old name and
		// the server keeps it.
		edit(info, 1, R.id.et_name, "");
		EditPersonalInfoActivity married = item(info, 3);
		// The marital screen starts on the current status, single.
		assertTrue(((RadioButton) married.findViewById(R.id.radio_single)).isChecked());
		click(married, R.id.radio_married);
		click(married, R.id.iv_edit_info_back_icon);
		EditPersonalInfoActivity car = item(info, 4);
		// The plate field stays hidden until the car switch is turned on.
		assertEquals(View.GONE, car.findViewById(R.id.et_plate_num).getVisibility());
		click(car, R.id.switch_have_car);
		type(car, R.id.et_plate_num, "B7788");
		click(car, R.id.iv_edit_info_back_icon);
		// The list shows values from the edit screens only after a pause and resume, as when
		// returning to it.
		info.pause().resume();
		assertEquals("Lulu, Li Li, Old streets and good food, Married, B7788", rows(info.get()));

		// Save sends every edit to the server, stores the nickname and the car flag 1 in
		// preferences, and closes the screen.
		click(info.get(), R.id.tv_user_info_save);
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(info.get().isFinishing());
		assertEquals("Lulu", pref(R.string.pref_user_nick_name));
		assertEquals("1", pref(R.string.pref_user_have_car));
		JSONObject user = serverLogin("13800000001", "pass1");
		assertEquals("Lulu Li Li Married 1 B7788", user.getString("NickName") + " " + user.getString("FullName") + " "
				+ user.getString("MaritalStatus") + " " + user.getString("CarStatus") + " "
				+ user.getString("LicensePlateNumber"));
		// back on the user tab: BaseActivity's resume resumes its fragment
		base.getFragmentManager().findFragmentByTag("user_fragment").onResume();
		assertEquals("Lulu", text(base, R.id.tv_user_nickname));
		assertEquals(View.VISIBLE, base.findViewById(R.id.iv_user_vehical).getVisibility());
	}

	@Test
	public void cancelDropsTheEdits() throws Exception {
		BaseActivity base = userTab("13800000001", "pass1");
		click(base, R.id.iv_user_image);
		ActivityController<UserPersonalInfoActivity> info = open(base);
		// The signature edit shows in the list before cancelling.
		edit(info, 2, R.id.et_signature, "Mountains");
		assertEquals("Lily, Li Li, Mountains, Single, ", rows(info.get()));
		// Cancel finishes without saving, so the edit is kept neither in preferences nor on
		// reopening nor on the server.
		click(info.get(), R.id.tv_user_info_cancel);
		assertTrue(info.get().isFinishing());
		assertEquals("Old streets and good food", pref(R.string.pref_user_signature));
		click(base, R.id.iv_user_image);
		// The type witness is needed because the chained get() gives open no target type, so T
		// would otherwise be inferred as Activity.
		assertEquals("Lily, Li Li, Old streets and good food, Single, ", rows(AccountTest.<UserPersonalInfoActivity>open(base).get()));
		assertEquals("Old streets and good food", serverLogin("13800000001", "pass1").getString("Signature"));
	}

	@Test
	public void newPhotoIsUploadedAndItsUrlStored() throws Exception {
		BaseActivity base = userTab("13800000001", "pass1");
		click(base, R.id.iv_user_image);
		UserPersonalInfoActivity info = next(base);
		// Tapping the photo section starts a pick for a result; it is answered by hand below.
		IntentForResult pick = pick(info);
		// A cancelled pick must not lead on to a crop.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertSame(pick, shadowOf(info).peekNextStartedActivityForResult()); // no crop after a cancelled pick

		// A real 200 by 150 JPEG on disk, so the crop input can be decoded and the upload told
		// apart from it by width.
		File file = new File(context().getCacheDir(), "photo.jpg");
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream stream = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		pick = pick(info);
		// A successful pick starts the system crop action on the picked file's address.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(file), crop.intent.getData());
		// The test plays the crop itself: it decodes the file, scales it to 96 by 96 and returns
		// it in the data extra.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file.getPath()), 96, 96, true);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView photo = info.findViewById(R.id.personal_info_user_image);
		// The screen shows the cropped bitmap right away, before saving.
		assertSame(cropped, ((BitmapDrawable) photo.getDrawable()).getBitmap());

		// Saving uploads the photo: the new address has the up_ form and the server's record holds
		// the same address.
		click(info, R.id.tv_user_info_save);
		assertTrue(info.isFinishing());
		String url = pref(R.string.pref_user_image);
		assertTrue(url, url.matches("http://localhost:18080/images/up_\\d+\\.jpg"));
		assertEquals(url, serverLogin("13800000001", "pass1").getString("UserIcon"));
		// Downloading the stored file shows it is 96 wide, so the cropped bitmap was uploaded, not
		// the 200-wide original.
		byte[] stored = new URL(url).openStream().readAllBytes();
		assertEquals(96, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

		click(base, R.id.iv_user_image);
		info = next(base);
		// Tapping the saved photo opens the image viewer with a list holding just that address.
		click(info, R.id.personal_info_user_image);
		Intent viewer = shadowOf(info).getNextStartedActivity();
		assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(List.of(url), viewer.getStringArrayListExtra("image_url"));
	}

	@Test
	public void profileIsSavedWithoutASavedPhoto() throws Exception {
		BaseActivity base = userTab("13800000001", "pass1");
		// no saved photo, as a confirm reply without UserIcon leaves the user
		PreferenceManager.getDefaultSharedPreferences(context()).edit().remove(context().getString(R.string.pref_user_image)).commit();
		click(base, R.id.iv_user_image);
		UserPersonalInfoActivity info = next(base);
		// With no new photo, saving finishes and the preference again holds the address the server
		// has stored.
		click(info, R.id.tv_user_info_save);
		assertTrue(info.isFinishing());
		assertEquals("http://localhost:18080/images/user1.png", pref(R.string.pref_user_image));

		PreferenceManager.getDefaultSharedPreferences(context()).edit().remove(context().getString(R.string.pref_user_image)).commit();
		click(base, R.id.iv_user_image);
		info = next(base);
		// The picked address need not exist: the crop is answered with a blank 96 by 96 bitmap,
		// and that bitmap is uploaded.
		shadowOf(info).receiveResult(pick(info).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///photo.jpg")));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		click(info, R.id.tv_user_info_save);
		assertTrue(info.isFinishing());
		assertTrue(pref(R.string.pref_user_image).matches("http://localhost:18080/images/up_\\d+\\.jpg"));
	}

	// ---- helpers

	private ConfirmOTPAndPassActivity confirmScreen() {
		return confirmScreen(NEW_PHONE);
	}

	/** The confirm screen after the new phone was sent from the register screen. */
	private ConfirmOTPAndPassActivity confirmScreen(String number) {
		BaseActivity base = startApp();
		click(base, R.id.ll_user_tab);
		LoginActivity login = next(base);
		click(login, R.id.tv_register_button);
		PhoneRegisterActivity phone = next(login);
		type(phone, R.id.et_reg_phone_num, number);
		click(phone, R.id.btn_reg_phone);
		// A valid new number finishes the phone screen and starts the confirm screen.
		assertTrue(phone.isFinishing());
		// Exactly one SMS so far; the resend test counts on this when it expects two.
		assertEquals(1, codes(number).size());
		return next(phone);
	}

	private List<String> codes() {
		return codes(NEW_PHONE);
	}

	/** The codes that the server's SMS stand-in sent to the number, in order. */
	private List<String> codes(String number) {
		// Pattern.quote keeps the number literal, so spaced input matches as written; the whole
		// buffer is scanned on each call, so the first code sent is always at index 0.
		Matcher m = Pattern.compile("SMS to " + Pattern.quote(number) + ": (\\d+)").matcher(log.toString());
		List<String> codes = new ArrayList<>();
		while (m.find()) {
			codes.add(m.group(1));
		}
		return codes;
	}

	/**
	 * Starts the app, logs in on a separate login screen, then taps the home screen's user tab so
	 * it shows that user.
	 */
	private static BaseActivity userTab(String phone, String password) {
		BaseActivity base = startApp();
		login(phone, password);
		click(base, R.id.ll_user_tab);
		return base;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Checks each row's label and the screen it opens (its class, or MyShowHelpActivity's module id). */
	private static void assertOptions(BaseActivity base, String expected) {
		ListView list = base.findViewById(R.id.lv_user_menu);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Clicking row i starts its screen, and getNextStartedActivity takes that intent off
			// the queue, so each row reads its own.
			list.performItemClick(null, i, 0);
			Intent intent = shadowOf(base).getNextStartedActivity();
			// Keeps only the simple class name by stripping everything up to the last dot.
			String screen = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
			// Each entry is the label followed by the module extra (-1 if absent) for
			// MyShowHelpActivity, else by the class name, for example My help 4.
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.tv_option_name) + " "
					+ (screen.equals(MyShowHelpActivity.class.getSimpleName())
							? intent.getIntExtra(Constants.MY_HELP_SHOW_ACTION, -1) : screen));
		}
		assertEquals(expected, String.join(", ", rows));
	}

	private static String rows(UserPersonalInfoActivity info) {
		ListView list = info.findViewById(R.id.lv_user_personal_info);
		List<String> values = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each value comes from a fresh view built by the adapter, so it reflects the
			// adapter's current data, not just the rows on screen.
			values.add(text(list.getAdapter().getView(i, null, list), R.id.tv_personal_info_feild_value));
		}
		return String.join(", ", values);
	}

	/**
	 * Clicks one row of the personal-info list and builds the edit screen it started; the caller
	 * fills it in and closes it.
	 */
	private static EditPersonalInfoActivity item(ActivityController<UserPersonalInfoActivity> info, int row) {
		((ListView) info.get().findViewById(R.id.lv_user_personal_info)).performItemClick(null, row, 0);
		return next(info.get());
	}

	/** Opens a row's edit screen, types the text and goes back, and returns to the list. */
	private static void edit(ActivityController<UserPersonalInfoActivity> info, int row, int field, String value) {
		EditPersonalInfoActivity edit = item(info, row);
		// A wrong row would fail here instead of typing into a field that screen does not show.
		assertEquals(View.VISIBLE, edit.findViewById(field).getVisibility());
		type(edit, field, value);
		click(edit, R.id.iv_edit_info_back_icon);
		// The back icon closes the edit screen, and its value reaches the list on the next resume.
		assertTrue(edit.isFinishing());
		info.pause().resume();
	}

	private static IntentForResult pick(UserPersonalInfoActivity info) {
		click(info, R.id.rl_user_image_section);
		// Peek, not get: the pick stays queued, so a later peek that still returns it shows no
		// newer activity was started.
		IntentForResult pick = shadowOf(info).peekNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		return pick;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<T> controller = Robolectric.buildActivity(
				(Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		idle();
		return controller;
	}

	/** The user as the server now holds it, through its login request. */
	private static JSONObject serverLogin(String phone, String password) throws Exception {
		// The request body is built by concatenation, so phone and password must not contain
		// quotes; the user is the first entry of UserData.
		return new JSONObject(call("login", "{\"Phone\":\"" + phone + "\",\"Password\":\"" + password + "\"}"))
				.getJSONArray("UserData").getJSONObject(0);
	}
}
