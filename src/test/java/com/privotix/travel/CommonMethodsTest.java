/*
 * Checks CommonMethods and DBTravel directly against the app context. Covers image download into
 * the static bitmap cache, comment JSON filtered for privacy against the saved user id, the
 * profile-completeness check, and the city table with its recent-city history. save writes a
 * preference under the name held in a string resource, so each test sets login state the same way
 * the app reads it.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.model.CommentModel;
import com.privotix.travel.model.LocationModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommonMethodsTest extends AppTest {

	/**
	 * key is a string resource id, resolved to the preference name before saving.
	 */
	private static void save(int key, String value) {
		CommonMethods.savePreferences(context(), context().getString(key), value);
	}

	@Test
	public void getBitmapImageDownloadsIntoTheCache() {
		String url = "http://localhost:18080/images/place1.png";
		Bitmap bitmap = CommonMethods.getBitmapImage(context(), url);
		assertNotNull(bitmap);
		// The downloaded bitmap is the same instance stored in Constants.bitmapHashMap under its
		// URL; an image the server lacks gives null.
		assertSame(bitmap, Constants.bitmapHashMap.get(url));
		assertNull(CommonMethods.getBitmapImage(context(), "http://localhost:18080/images/none.jpg"));
	}

	@Test
	public void privateCommentsShowOnlyToTheirWriterAndTheItemsOwner() {
		String json = "{\"Result\":\"Success\",\"Comments\":["
				+ "{\"BaseCommentId\":1,\"BaseComment\":\"open\",\"BaseCommentUserId\":5,\"BaseCommentUserName\":\"A\","
				+ "\"BaseCommentUserImage\":\"\",\"BaseCommentTime\":\"\",\"BaseCommentPlace\":\"\",\"IsPrivate\":0,"
				+ "\"SubComments\":[{\"SubCommentId\":3,\"SubComment\":\"answer\",\"SubCommentUserName\":\"B\"}]},"
				+ "{\"BaseCommentId\":2,\"BaseComment\":\"secret\",\"BaseCommentUserId\":5,\"BaseCommentUserName\":\"A\","
				+ "\"BaseCommentUserImage\":\"\",\"BaseCommentTime\":\"\",\"BaseCommentPlace\":\"\",\"IsPrivate\":1,\"SubComments\":[]}]}";
		// reader (empty: logged out), owner of the item, comments listed
		String[][] cases = { { "", "7", "1" }, { "", "0", "1" }, { "5", "7", "2" }, { "7", "7", "2" }, { "9", "7", "1" } };
		// The public comment (writer 5) always shows; the private one also shows when the reader
		// is its writer "5" or the item's owner "7". So readers "5" and "7" get 2, while a
		// stranger "9" or a logged-out reader gets 1. The public comment comes first, so
		// list.get(0) always carries the "answer" sub-comment.
		for (String[] c : cases) {
			save(R.string.pref_user_id, c[0]);
			List<CommentModel> list = CommonMethods.prepareCommentList(context(), json, c[1]);
			assertEquals(Arrays.toString(c), Integer.parseInt(c[2]), list.size());
			assertEquals("answer", list.get(0).getSubCommentList().get(0).getSubComment());
		}
		// A body that is not JSON gives an empty list, not an exception.
		assertTrue(CommonMethods.prepareCommentList(context(), "Could not connect", "0").isEmpty());
	}

	@Test
	public void userInfoIsValidOnlyWhenLoggedInWithNamesAndMaritalStatus() {
		save(R.string.pref_user_nick_name, "Lily");
		save(R.string.pref_user_name, "Li Li");
		save(R.string.pref_user_marrital_status, "Single");
		// Nick name, name and marital status alone are not enough; without a saved user id the
		// info is invalid.
		assertFalse(CommonMethods.isUserInfoValid(context()));
		save(R.string.pref_user_id, "1");
		assertTrue(CommonMethods.isUserInfoValid(context()));
		save(R.string.pref_user_marrital_status, "");
		assertFalse(CommonMethods.isUserInfoValid(context()));
	}

	@Test
	public void recentCitiesKeepSixAndCitiesAreFoundByName() {
		Context context = context();
		DBTravel db = new DBTravel(context);
		List<LocationModel> cities = new ArrayList<LocationModel>();
		String[][] rows = { { "Guangdong", "Guangzhou", "2" }, { "Guangdong", "Shenzhen", "3" }, { "Beijing", "Beijing", "1" } };
		for (String[] row : rows) {
			LocationModel model = new LocationModel();
			model.setProvince(row[0]);
			model.setCity(row[1]);
			model.setCityId(row[2]);
			cities.add(model);
		}
		db.insertLocationdata(cities);
		assertEquals("3", db.fetchCityId("Shenzhen"));
		assertNull(db.fetchCityId("Paris"));
		// The drop-down lookup returns every city of Shenzhen's province, Guangdong, in insertion
		// order.
		assertEquals(Arrays.asList("Guangzhou", "Shenzhen"), db.fetchDropDownCityData("Shenzhen"));
		for (String city : new String[] { "A", "B", "C", "D", "E", "F", "B", "G" }) {
			db.insertRecentCity(city);
		}
		// Trace: A to F fill six slots, the repeated B is not added again, and G pushes out the
		// oldest, A, leaving B, C, D, E, F, G.
		assertEquals(Arrays.asList("B", "C", "D", "E", "F", "G"), db.fetchRecentCity());
	}
}
