/*
 * Robolectric tests of the more-filters screen and the filtered list that a sub category opens,
 * reached from home's more-filter icon. openFilters starts the app, keeps home in base and returns
 * the filters screen; categories and subCategories render the category list and sub-category grid
 * as strings, so one assertion checks the names and which category is marked. names reads place or
 * road-map names from a list's adapter, and backTo resumes a kept activity by reflection.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.MoreFilterActivity;
import com.privotix.travel.activity.TPRMFilteredActivity;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MoreFilterTest extends AppTest {

	/** The names that a place or road map list holds. */
	static List<String> names(Activity activity, int listId) {
		Adapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		List<String> names = new ArrayList<>();
		// A list with no adapter yields no names; an item that is not a TouristPlaceModel is cast
		// to RoadMapModel, so any other type throws ClassCastException.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.add(item instanceof TouristPlaceModel ? ((TouristPlaceModel) item).getPlaceName()
					: ((RoadMapModel) item).getRoadMapName());
		}
		return names;
	}

	/**
	 * Home activity from the last openFilters, kept so a test can resume it after closing the
	 * screens above it.
	 */
	private BaseActivity base;

	/** Pauses and resumes an activity, as when the screen above it closes. */
	static void backTo(Activity activity) {
		// Calls Activity's hidden performPause and performResume(boolean, String) by reflection,
		// so the pause and resume callbacks run without a controller.
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		idle();
	}

	private MoreFilterActivity openFilters() {
		base = startApp();
		click(base, R.id.iv_more_filter);
		return next(base);
	}

	/** Each category row as "name" or "[name]" when marked. */
	private static String categories(Activity filter) {
		ViewGroup list = filter.findViewById(R.id.lv_filter_category);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.tv_filter_category);
			// A row counts as marked when its ColorDrawable background has the marked colour, and
			// its text colour must then be the one paired with that state; any other background
			// type throws ClassCastException.
			boolean marked = ((ColorDrawable) list.getChildAt(i).getBackground()).getColor() == 0xFF1E88E5;
			assertEquals(marked ? 0xFFFFFFFF : 0xFF666666, name.getCurrentTextColor());
			s.append(marked ? "[" + name.getText() + "] " : name.getText() + " ");
		}
		// trim drops the trailing space; with no rows the result is the empty string.
		return s.toString().trim();
	}

	private static String subCategories(Activity filter) {
		ViewGroup grid = filter.findViewById(R.id.gv_filter_sub_category);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(text(grid.getChildAt(i), R.id.tv_sub_cat_name));
		}
		// Names are joined with ", ", so "Mountains, Lakes and gardens" is two sub categories:
		// Mountains, and Lakes and gardens.
		return String.join(", ", names);
	}

	private static View subCategory(Activity filter, int i) {
		return ((ViewGroup) filter.findViewById(R.id.gv_filter_sub_category)).getChildAt(i);
	}

	@Test
	public void moreFiltersShowCategoriesAndASubCategoryListsItsPlacesAndRoadMapsInTheCity() {
		MoreFilterActivity filter = openFilters();
		assertEquals("[Nature] Culture", categories(filter));
		assertEquals("Mountains, Lakes and gardens", subCategories(filter));
		// Nature is marked when the screen opens; clicking Culture's row moves the mark and fills
		// the grid with Culture's sub categories.
		click(((ViewGroup) filter.findViewById(R.id.lv_filter_category)).getChildAt(1).findViewById(R.id.tv_filter_category));
		assertEquals("Nature [Culture]", categories(filter));
		assertEquals("Museums, Temples", subCategories(filter));

		// Sub category 0 of Culture is Museums; clicking it opens the filtered screen titled with
		// that name.
		click(subCategory(filter, 0));
		TPRMFilteredActivity filtered = next(filter);
		assertEquals("Museums", text(filtered.getWindow().getDecorView(), R.id.tv_filtered_item_title));
		// sub category 21 of Beijing (type "others"), not the default category of that id
		assertEquals(List.of("Forbidden City", "National Museum"), names(filtered, R.id.lv_tourist_place));
		assertEquals(List.of("Classic Beijing in three days"), names(filtered, R.id.lv_road_map));

		ViewPager pager = filtered.findViewById(R.id.filtered_pager);
		TextView places = filtered.findViewById(R.id.tv_filtered_tp_tab), roadMaps = filtered.findViewById(R.id.tv_filtered_rm_tab);
		// The two tab titles page the pager between places (0) and road maps (1), the selected
		// title in one colour and the other in the second.
		click(roadMaps);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xFF1E88E5, roadMaps.getCurrentTextColor());
		assertEquals(0xFF828282, places.getCurrentTextColor());
		click(places);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0xFF1E88E5, places.getCurrentTextColor());
		assertEquals(0xFF828282, roadMaps.getCurrentTextColor());

		click(filtered, R.id.iv_filtered_back_icon);
		assertTrue(filtered.isFinishing());
		click(filter, R.id.iv_more_filter_back_icon);
		assertTrue(filter.isFinishing());
		// home, shown again, lists its first default category (Sights) again
		backTo(base);
		assertEquals(5, names(base, R.id.lv_tourist_place).size());
		assertEquals(List.of("Classic Beijing in three days", "Gardens and the Great Wall"), names(base, R.id.lv_road_map));
	}

	@Test
	public void filtersWithNoCategoryOpenEmpty() {
		// Empties the test server's category list by reflection before the filters screen is
		// opened.
		List<?> categories = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "data"), "categories");
		categories.clear();
		MoreFilterActivity filter = openFilters();
		assertEquals("", categories(filter));
		assertEquals("", subCategories(filter));
	}

	@Test
	public void aSubCategoryOpenedOfflineSaysNetworkError() {
		MoreFilterActivity filter = openFilters();
		offline();
		// Index 1 of the initially marked Nature is Lakes and gardens; offline it still opens the
		// filtered screen with that title, and the place placeholder shows err_network, visible.
		click(subCategory(filter, 1));
		TPRMFilteredActivity filtered = next(filter);
		assertEquals("Lakes and gardens", text(filtered.getWindow().getDecorView(), R.id.tv_filtered_item_title));
		assertEquals(context().getString(R.string.err_network), text(filtered.getWindow().getDecorView(), R.id.tv_no_tp));
		assertEquals(View.VISIBLE, filtered.findViewById(R.id.tv_no_tp).getVisibility());
	}
}
