/*
 * Drives the city-change screen from the home screen's location menu and checks that a city picked
 * there becomes the app's current city. A pick from the hot grid, a province list or a search must
 * finish the screen, reload home's place and road-map lists and add the city to the recent list.
 * rows flattens every section into one "title: names" string, so a single comparison checks the
 * whole layout. The base field keeps the home activity that open starts, so reopen and the later
 * home assertions reach the same screen; open must run before reopen.
 */
package com.privotix.travel;

import static com.privotix.travel.MoreFilterTest.backTo;
import static com.privotix.travel.MoreFilterTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.ChangeLocationActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ChangeLocationTest extends AppTest {

	/**
	 * Set only by open, and read after the change screen finishes to check that home reloaded for
	 * the new city.
	 */
	private BaseActivity base;

	/** Opens the city menu on home and its "change city". */
	private ChangeLocationActivity open() {
		base = startApp();
		return reopen();
	}

	/**
	 * Two taps, the location button and then the change entry, start the change screen; next(base)
	 * returns it, so base must already be set.
	 */
	private ChangeLocationActivity reopen() {
		click(base, R.id.tv_location_button);
		click(base, R.id.rl_change_location);
		return next(base);
	}

	private static ListView cities(ChangeLocationActivity screen) {
		return screen.findViewById(R.id.lv_top_location);
	}

	/** The rows shown, each as "title: city, city". */
	private static String rows(ChangeLocationActivity screen) {
		ListView list = cities(screen);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ViewGroup grid = row.findViewById(R.id.gv_top_location);
			// A section shows its cities in a grid or in a nested list, and whichever grid is
			// visible picks the container; grid cells wrap the name in a tv_location_name child,
			// while nested-list children are read as the text views themselves.
			ViewGroup cities = grid.isShown() ? grid : (ViewGroup) row.findViewById(R.id.lv_top_location);
			List<String> names = new ArrayList<>();
			for (int j = 0; j < cities.getChildCount(); j++) {
				names.add(((TextView) (grid.isShown() ? cities.getChildAt(j).findViewById(R.id.tv_location_name)
						: cities.getChildAt(j))).getText().toString());
			}
			rows.add(text(row, R.id.tv_top_location_title) + ": " + String.join(", ", names));
		}
		// Sections are joined with " | ", so splitting on that separator puts the recent-cities
		// section at index 1, as the first test relies on.
		return String.join(" | ", rows);
	}

	private static void search(ChangeLocationActivity screen, String city) {
		type(screen, R.id.et_search_location, city);
		((TextView) screen.findViewById(R.id.et_search_location)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void changeCityListsTheCitiesAndAPickedCityBecomesCurrentRecentAndReloadsHome() {
		ChangeLocationActivity screen = open();
		assertEquals("Change city-Beijing", text(screen.getWindow().getDecorView(), R.id.tv_change_loc_page_title));
		assertEquals("Current city: Beijing | Recent cities:  | Hot cities: Beijing, Shanghai, Hangzhou"
				+ " | Beijing: Beijing | Guangdong: Guangzhou, Shenzhen | Shanghai: Shanghai | Sichuan: Chengdu"
				+ " | Zhejiang: Hangzhou", rows(screen));

		// Child 2 is the hot-cities section, and its third cell is Hangzhou, going by the expected
		// rows string above.
		ViewGroup hot = cities(screen).getChildAt(2).findViewById(R.id.gv_top_location);
		click(hot.getChildAt(2).findViewById(R.id.tv_location_name));
		assertTrue(screen.isFinishing());
		assertEquals("Hangzhou", ((ApplicationGlobal) context()).getCurrLocation());
		assertEquals(List.of("West Lake", "Lingyin Temple"), names(base, R.id.lv_tourist_place));
		assertEquals(List.of("Around West Lake"), names(base, R.id.lv_road_map));
		backTo(base);
		assertEquals("Hangzhou", text(base.getWindow().getDecorView(), R.id.tv_location_button));
		assertEquals(List.of("West Lake", "Lingyin Temple"), names(base, R.id.lv_tourist_place));

		screen = reopen();
		// Child 4 is the Guangdong section, whose first entry is Guangzhou.
		ListView guangdong = cities(screen).getChildAt(4).findViewById(R.id.lv_top_location);
		guangdong.performItemClick(guangdong.getChildAt(0), 0, 0);
		idle();
		assertTrue(screen.isFinishing());
		assertEquals("Guangzhou", ((ApplicationGlobal) context()).getCurrLocation());
		assertEquals(List.of("Canton Tower"), names(base, R.id.lv_tourist_place));
		backTo(base);
		// Recent cities keep the order they were picked in: Hangzhou first, then Guangzhou.
		assertEquals("Recent cities: Hangzhou, Guangzhou", rows(reopen()).split(" \\| ")[1]);
	}

	@Test
	public void aSearchedCityIsTheOnlyRowAndAnUnknownOneIsNotFound() {
		ChangeLocationActivity screen = open();
		ListView list = cities(screen);
		// an empty field is not searched
		search(screen, "");
		assertFalse(ShadowToast.showedToast("No City found"));
		search(screen, "paris");
		assertEquals("No City found", ShadowToast.getTextOfLatestToast());
		// A failed search leaves all 8 rows: current, recent, hot and the five provinces.
		assertEquals(8, list.getAdapter().getCount());

		search(screen, "shenzhen");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Shenzhen", list.getAdapter().getItem(0));
		// Emptying the field brings back all 8 rows without pressing search again.
		type(screen, R.id.et_search_location, "");
		assertEquals(8, list.getAdapter().getCount());

		search(screen, "shenzhen");
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertTrue(screen.isFinishing());
		assertEquals("3", ((ApplicationGlobal) context()).getCityId());
		assertEquals(List.of("Lianhuashan Park"), names(base, R.id.lv_tourist_place));
	}

	@Test
	public void aLetterOfTheIndexJumpsToTheFirstProvinceWithThatInitial() {
		ChangeLocationActivity screen = open();
		ListView letters = screen.findViewById(R.id.lv_alphabets);
		for (String letter : new String[] { "S", "A" }) {
			// Adapter positions follow the alphabet, so "S" is 'S' - 'A' = 18 and "A" is 0; each
			// tap toasts its letter.
			int i = letter.charAt(0) - 'A';
			letters.performItemClick(letters.getAdapter().getView(i, null, letters), i, 0);
			assertTrue(ShadowToast.showedToast(letter));
			idle();
		}
		assertTrue(ShadowToast.showedToast("Province not found"));
		// Shanghai, not Sichuan; "A" left it there
		assertEquals(5, cities(screen).getSelectedItemPosition());
	}
}
