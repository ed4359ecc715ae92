/*
 * Provides static helpers used across the app, with no instance state apart from the one shared
 * progress dialog. Login state comes from the default shared preferences: getUserId returns "0"
 * when no id is saved, isLoggedIn tests for that value, and clearPreffrence removes the user's
 * keys to log out. The JSON parsers turn server answers into model lists. Tourist places and road
 * maps keep every item read before a parse error, while a failed comment parse returns an empty
 * list.
 */
package com.privotix.travel.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.privotix.travel.R;
import com.privotix.travel.activity.LoginActivity;
import com.privotix.travel.activity.UserPersonalInfoActivity;
import com.privotix.travel.model.CommentModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.SubCommentModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by every screen: preferences, the logged-in user, dialogs, the network, images
 * and the parsing of the server's common answers.
 */
public class CommonMethods {

	/**
	 * Shared by every caller, so showProcess and hideProcess act on whichever dialog was opened
	 * last, from any screen.
	 */
	private static ProgressDialog progressDialog;

	public static boolean isEmpty(String value) {
		// Text made only of whitespace counts as empty, so "   " returns true.
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmpty(Map<String, String> map) {
		return map == null || map.isEmpty();
	}

	public static String trimToBlank(String value) {
		return value == null ? "" : value.trim();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network at all, which is why the null
		// check comes before isConnected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void savePreferences(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before this method returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Returns null for a key that was never saved.
	 */
	public static String getPreferences(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	/**
	 * The saved user id, or "0" when no user is logged in.
	 */
	public static String getUserId(Context context) {
		String userId = getPreferences(context, context.getString(R.string.pref_user_id));
		// A blank saved id also maps to "0", so the logged-in checks only need to compare against
		// that single value.
		return isEmpty(userId) ? "0" : userId;
	}

	public static boolean isLoggedIn(Context context) {
		return !getUserId(context).equals("0");
	}

	/**
	 * A logged-in user whose nick name, full name and marital status are saved.
	 */
	public static boolean isUserInfoValid(Context context) {
		// The checks stop at the first failure, so a user who is not logged in never causes the
		// profile keys to be read.
		return isLoggedIn(context)
				&& !isEmpty(getPreferences(context, context.getString(R.string.pref_user_nick_name)))
				&& !isEmpty(getPreferences(context, context.getString(R.string.pref_user_name)))
				&& !isEmpty(getPreferences(context, context.getString(R.string.pref_user_marrital_status)));
	}

	public static void showLoginDialog(Context context) {
		showProceedDialog(context, context.getString(R.string.alert_please_login_first), LoginActivity.class);
	}

	public static void showCompleteInfoDialog(Context context) {
		showProceedDialog(context, context.getString(R.string.alert_complete_info), UserPersonalInfoActivity.class);
	}

	/**
	 * Only the proceed callback is handled here. It closes the dialog first and then opens the
	 * target screen, so the dialog is not left behind the new screen.
	 */
	private static void showProceedDialog(final Context context, String message, final Class<?> nextActivity) {
		final CommonDialog dialog = new CommonDialog(message, context);
		dialog.showDialog(new DialogClickInterface() {

			@Override
			public void proceedClicked() {
				dialog.dismissDialog();
				context.startActivity(new Intent(context, nextActivity));
			}
		});
	}

	/**
	 * One progress dialog at a time: a new one replaces the one showing.
	 */
	public static void showProcess(String message, boolean cancelable, Context context) {
		// Closes and forgets any dialog already showing, so the static field never points to an
		// earlier dialog that can no longer be reached.
		hideProcess(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	/**
	 * Safe to call when no dialog is showing.
	 */
	public static void hideProcess(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				// Any exception from dismiss is caught and printed, so hideProcess does not throw.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The field is cleared even when the dialog was already hidden, so the next isShowing
		// check never runs on an old dialog.
		progressDialog = null;
	}

	public static void hideSoftKeyboard(Activity activity) {
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String getCurrentTime() {
		// Returns the device's local time with a 24-hour clock (HH), in the form year-month-day
		// hour:minute:second.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Downloads and decodes the image, and keeps it in Constants.bitmapHashMap under its url.
	 * Returns null when it can't.
	 */
	public static Bitmap getBitmapImage(Context context, String imageUrl) {
		try {
			// Opening the url and decoding the stream block the calling thread until the whole
			// image has been read.
			InputStream stream = new URL(imageUrl).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			// A stream that cannot be decoded gives null and is not cached. The cache key is the
			// exact url string, so two spellings of the same address are stored separately.
			if (bitmap != null) {
				Constants.bitmapHashMap.put(imageUrl, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Turns the bitmap upright by its EXIF orientation.
	 */
	public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Only the three rotation values are handled. Every other EXIF value, including normal,
		// flipped and undefined, returns the same bitmap object unchanged.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			matrix.setRotate(90);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			matrix.setRotate(180);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			matrix.setRotate(270);
		} else {
			return bitmap;
		}
		// Creates a new bitmap. For 90 and 270 the width and height swap, so a 400x300 picture
		// comes back as 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The text with each occurrence of the searched key coloured.
	 */
	public static SpannableString getSearchedString(Context context, String text, String key) {
		// A null text becomes an empty, uncoloured string instead of failing.
		SpannableString spannable = new SpannableString(trimToBlank(text));
		if (isEmpty(key)) {
			return spannable;
		}
		String lowerText = spannable.toString().toLowerCase();
		String lowerKey = key.toLowerCase();
		int color = context.getResources().getColor(R.color.color_007aff);
		// Both strings are lower-cased, so the match ignores case. Searching again from start + 1
		// also finds overlapping matches: in "aaa", the key "aa" colours positions 0–2 and 1–3.
		for (int start = lowerText.indexOf(lowerKey); start >= 0; start = lowerText.indexOf(lowerKey, start + 1)) {
			// A new span object is needed for each match, because setting the same span object
			// again would move it instead of adding a second one.
			spannable.setSpan(new ForegroundColorSpan(color), start, start + key.length(), 0);
		}
		return spannable;
	}

	/**
	 * The "TouristPlaces" of an answer; empty when absent.
	 */
	public static List<TouristPlaceModel> getTouristPlaceList(String json) {
		List<TouristPlaceModel> tpList = new ArrayList<TouristPlaceModel>();
		try {
			// optJSONArray returns null when the key is absent, and the loop condition turns that
			// into an empty list. A missing field in one item throws, which ends the loop but
			// keeps the items already added.
			JSONArray tpArray = new JSONObject(json).optJSONArray("TouristPlaces");
			for (int i = 0; tpArray != null && i < tpArray.length(); i++) {
				JSONObject tpObject = tpArray.getJSONObject(i);
				TouristPlaceModel tpModel = new TouristPlaceModel();
				tpModel.setPlaceId(tpObject.getInt("PlaceId"));
				tpModel.setPlaceImageUrl(tpObject.getString("PlaceImage"));
				tpModel.setPlaceName(tpObject.getString("PlaceName"));
				tpModel.setPlaceDesc(tpObject.getString("PlaceDescription"));
				tpModel.setTpSubDetails(tpObject.getString("PlaceDetails"));
				tpModel.setIsBookmarked(tpObject.getInt("IsBookMarked"));
				tpModel.setPlaceDescUrl(tpObject.getString("PlaceLink"));
				tpList.add(tpModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tpList;
	}

	/**
	 * The road maps of every "User" of an answer, each with its owner's fields; empty when absent.
	 */
	public static List<RoadMapModel> getRoadMapList(String json) {
		List<RoadMapModel> rmList = new ArrayList<RoadMapModel>();
		try {
			// Each road map gets its own model with its owner's fields copied in. For example, two
			// users with three road maps and one road map give four items. A user with no
			// "RoadMap" array stops the parse at that point.
			JSONArray userArray = new JSONObject(json).optJSONArray("User");
			for (int i = 0; userArray != null && i < userArray.length(); i++) {
				JSONObject userObject = userArray.getJSONObject(i);
				JSONArray rmArray = userObject.getJSONArray("RoadMap");
				for (int j = 0; j < rmArray.length(); j++) {
					JSONObject rmObject = rmArray.getJSONObject(j);
					RoadMapModel rmModel = new RoadMapModel();
					rmModel.setUserId(userObject.getInt("UserId"));
					rmModel.setUserName(userObject.getString("UserName"));
					rmModel.setUserImage(userObject.getString("UserImage"));
					rmModel.setUserDescription(userObject.getString("UserDescription"));
					rmModel.setUserType(userObject.getString("UserType"));
					rmModel.setRoadMapId(rmObject.getInt("RoadMapId"));
					rmModel.setRoadMapName(rmObject.getString("RoadMapName"));
					rmModel.setRoadMapImage(rmObject.getString("RoadMapImage"));
					rmModel.setRoadMapDescription(rmObject.getString("RoadMapDescription"));
					rmModel.setRoadMapPeopleQuantity(rmObject.getInt("RoadMapPeople"));
					rmModel.setRoadMapFromdate(rmObject.getString("RoadMapstartDate"));
					rmModel.setRoadMapToDate(rmObject.getString("RoadMapEndDate"));
					rmModel.setRoadMapTravelBy(rmObject.getString("RoadMapTravelBy"));
					rmModel.setRmSubDescription(rmObject.getString("RoadMapPlaces"));
					rmModel.setFollowersCount(rmObject.getInt("RoadMapFollowers"));
					rmModel.setIsFollowing(rmObject.getInt("IsFollowing"));
					rmModel.setIsBookMarked(rmObject.getInt("IsBookMarked"));
					rmModel.setRmDescUrl(rmObject.getString("RoadMapLink"));
					rmList.add(rmModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rmList;
	}

	/**
	 * The "Comments" of an answer with their answers. A private comment is listed only for its
	 * writer and for ownerUserId, the owner of the commented item ("0" when it has none). An
	 * unreadable answer gives an empty list.
	 */
	public static List<CommentModel> prepareCommentList(Context context, String json, String ownerUserId) {
		List<CommentModel> commentList = new ArrayList<CommentModel>();
		String userId = getUserId(context);
		try {
			// A missing "Comments" array throws, and the catch below turns that into an empty
			// list.
			JSONArray commentArray = new JSONObject(json).getJSONArray("Comments");
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject commentObject = commentArray.getJSONObject(i);
				String isPrivate = commentObject.getString("IsPrivate");
				// The "0" test is needed because a logged-out user's id is "0": an item with no
				// owner also passes "0", and without this test a logged-out user would count as
				// the owner and see private comments.
				boolean isReader = !userId.equals("0")
						&& (userId.equals(commentObject.getString("BaseCommentUserId")) || userId.equals(ownerUserId));
				// Only the exact string "1" marks a comment private; any other value is shown to
				// everyone.
				if (isPrivate.equals("1") && !isReader) {
					continue;
				}
				CommentModel model = new CommentModel();
				model.setBaseCommentId(commentObject.getInt("BaseCommentId"));
				model.setBaseComment(commentObject.getString("BaseComment"));
				model.setUserName(commentObject.getString("BaseCommentUserName"));
				model.setUserImage(commentObject.getString("BaseCommentUserImage"));
				model.setTime(commentObject.getString("BaseCommentTime"));
				model.setPlace(commentObject.getString("BaseCommentPlace"));
				model.setIsPrivate(isPrivate);
				List<SubCommentModel> subCommentList = new ArrayList<SubCommentModel>();
				JSONArray subArray = commentObject.getJSONArray("SubComments");
				for (int j = 0; j < subArray.length(); j++) {
					JSONObject subObject = subArray.getJSONObject(j);
					SubCommentModel subModel = new SubCommentModel();
					subModel.setUserName(subObject.getString("SubCommentUserName"));
					subModel.setSubComment(subObject.getString("SubComment"));
					subCommentList.add(subModel);
				}
				model.setSubCommentList(subCommentList);
				commentList.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other parsers, a failure part-way through returns no comments at all, not
			// the ones read before the error.
			commentList.clear();
		}
		return commentList;
	}

	/**
	 * Logs the user out: the user's saved fields go, while the cached lists, the current city and
	 * the near-by distance stay.
	 */
	public static void clearPreffrence(Context context) {
		// Only these keys are removed. Any preference not listed here, such as the cached lists
		// and the current city, survives a logout.
		int[] userKeys = { R.string.pref_user_id, R.string.pref_user_name, R.string.pref_user_nick_name,
				R.string.pref_user_image, R.string.pref_user_gender, R.string.pref_user_signature,
				R.string.pref_user_marrital_status, R.string.pref_user_have_car, R.string.pref_user_license_num,
				R.string.pref_user_phone_num, R.string.pref_user_type };
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (int key : userKeys) {
			editor.remove(context.getString(key));
		}
		// All removals are written in one commit, so the user's keys are removed together.
		editor.commit();
	}

	/**
	 * Empties the app's cache folder and the bitmap cache.
	 */
	public static void deleteCache(Context context) {
		// listFiles returns null when the folder cannot be listed, and the loop then deletes
		// nothing.
		File[] files = context.getCacheDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteFile(files[i]);
		}
		// The in-memory bitmaps are cleared together with the files, so images are downloaded
		// again on next use.
		Constants.bitmapHashMap.clear();
	}

	private static void deleteFile(File file) {
		// Children are deleted before their parent, because a folder can only be deleted once it
		// is empty.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteFile(children[i]);
		}
		// The result of delete is not checked, so a file that cannot be removed is silently left
		// in place.
		file.delete();
	}

}
