/*
 * Robolectric tests of search opened from home's search icon: searchFromHome starts the app, opens
 * the search screen, keeps it in search and runs a query through find. Results sit in one list of
 * four sections, each holding its own ListView of rows; sections renders every section as its
 * title, its row count and a plus when its more button shows, so one string checks the whole page.
 * Tests then tap rows, the more and back buttons, or run a query under a different server answer.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.HelpDetailsActivity;
import com.privotix.travel.activity.RoadMapDetailsActivity;
import com.privotix.travel.activity.SearchActivity;
import com.privotix.travel.activity.ShowDetailsActivity;
import com.privotix.travel.activity.TPDetailsActivity;
import com.privotix.travel.model.HelpModel;
import com.privotix.travel.model.ShowModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Search from home's search icon; a tall screen shows all four sections at once. */
@Config(qualifiers = "h1600dp")
public class SearchTest extends AppTest {

	private SearchActivity search;

	/** "the": 7 places, 3 road maps, 2 shows, 3 help posts in the seed. */
	private void searchFromHome(String key) {
		BaseActivity base = startApp();
		click(base, R.id.iv_search);
		search = next(base);
		find(key);
	}

	private void find(String key) {
		// type fills the field, then onEditorAction with IME_ACTION_SEARCH stands in for the
		// keyboard's search key, and idle runs before views are read.
		type(search, R.id.et_search, key);
		((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	private ListView list() {
		return search.findViewById(R.id.lv_search_result);
	}

	private View section(int i) {
		// Sections are read as laid-out children, and getChildAt only sees views that were laid
		// out.
		return list().getChildAt(i);
	}

	/** The rows that a section shows. */
	private ListView rows(int section) {
		return section(section).findViewById(R.id.lv_searched_activity);
	}

	/** The parts of a row's text coloured as the key. */
	private static String coloured(View row, int id) {
		// The cast needs styled text; each ForegroundColorSpan must use the key colour, and the
		// covered substrings join with commas, giving the empty string when nothing is coloured.
		Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
		List<String> parts = new ArrayList<>();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			assertEquals(0xFF007AFF, span.getForegroundColor());
			parts.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		}
		return String.join(",", parts);
	}

	private String sections() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list().getChildCount(); i++) {
			// The row count is the section's laid-out rows, so "Tourist places 3+" means three
			// rows with the more button visible, and "Help 3" means three rows and no button.
			s.append(text(section(i), R.id.tv_searched_activity_lv_title)).append(' ').append(rows(i).getChildCount())
					.append(section(i).findViewById(R.id.ll_more_search).isShown() ? "+ " : " ");
		}
		return s.toString().trim();
	}

	@Test
	public void searchListsFourSectionsOfUpToThreeWithTheKeyColouredAndMoreForLongerOnes() {
		searchFromHome("the");
		// only places (7) have more than three; road maps have exactly three
		assertEquals("Tourist places 3+ Road maps 3 Shows 2 Help 3", sections());
		assertEquals("Gardens and the Great Wall", text(rows(1).getChildAt(1), R.id.tv_searched_result_item_name));
		assertEquals("the", coloured(rows(1).getChildAt(1), R.id.tv_searched_result_item_name));
		assertEquals("Sunset over the palace moat", text(rows(2).getChildAt(1), R.id.tv_searched_result_item_description));
		assertEquals("the", coloured(rows(2).getChildAt(1), R.id.tv_searched_result_item_description));

		// More on the places section replaces the sections with all seven places under a title and
		// hides cancel; row index 6, the last, opens Canton Tower's details.
		click(section(0).findViewById(R.id.ll_more_search));
		assertEquals("tourist place", text(search.getWindow().getDecorView(), R.id.tv_more_search_result_title));
		assertEquals(7, list().getChildCount());
		assertEquals(View.GONE, search.findViewById(R.id.tv_search_cancel).getVisibility());
		click(list().getChildAt(6).findViewById(R.id.rl_search_items));
		assertEquals(TPDetailsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Canton Tower", ((ApplicationGlobal) context()).getTpModel().getPlaceName());

		// The back icon restores the four sections and cancel; cancel then finishes the screen.
		click(search, R.id.iv_search_back_icon);
		assertEquals("Tourist places 3+ Road maps 3 Shows 2 Help 3", sections());
		assertEquals(View.GONE, search.findViewById(R.id.tv_more_search_result_title).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_cancel).getVisibility());
		click(search, R.id.tv_search_cancel);
		assertTrue(search.isFinishing());
	}

	@Test
	public void aSectionBoundToARowReusedFromALongerOneHasNoMoreButton() {
		searchFromHome("the");
		// the list hands a row scrolled off, here the places' one, to the section scrolled in
		View help = list().getAdapter().getView(3, section(0), list());
		assertEquals(View.GONE, help.findViewById(R.id.ll_more_search).getVisibility());
	}

	@Test
	public void aHelpPostWithAPercentSignIsListedAsPosted() {
		// call posts a help item whose text contains a percent sign; a search for "50% off" must
		// find only it, with the text unchanged.
		call("post_help", "{\"UserId\":2,\"HelpDescription\":\"Bikes 50% off at Houhai\",\"PlaceLatitude\":39.94,"
				+ "\"PlaceLongitude\":116.38,\"HelpLocation\":\"Beijing Houhai\",\"PostedTime\":\"2024-05-06 10:00:00\"}");
		searchFromHome("50% off");
		assertEquals("Tourist places 0 Road maps 0 Shows 0 Help 1", sections());
		assertEquals("Bikes 50% off at Houhai", text(rows(3).getChildAt(0), R.id.tv_searched_result_item_description));
	}

	@Test
	public void aTapOnAResultOpensItsDetailsScreenWithItsItem() {
		searchFromHome("the");
		ApplicationGlobal app = (ApplicationGlobal) context();
		// Places and road maps hand their item over through the application object, while shows
		// and help put a serialized model into the intent under a string-resource key.
		click(rows(0).getChildAt(0).findViewById(R.id.rl_search_items));
		assertEquals(TPDetailsActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("Forbidden City", app.getTpModel().getPlaceName());
		click(rows(1).getChildAt(2).findViewById(R.id.rl_search_items));
		assertEquals(RoadMapDetailsActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("Around West Lake", app.getRoadMapDetailsModel().getRoadMapName());
		click(rows(2).getChildAt(0).findViewById(R.id.rl_search_items));
		Intent show = started();
		assertEquals(ShowDetailsActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(2, ((ShowModel) show.getSerializableExtra(context().getString(R.string.serialize_show_model))).getShowId());
		click(rows(3).getChildAt(1).findViewById(R.id.rl_search_items));
		Intent help = started();
		assertEquals(HelpDetailsActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(2, ((HelpModel) help.getSerializableExtra(context().getString(R.string.serialize_help_model))).getHelpId());
	}

	private Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started screen.
		return shadowOf(search).getNextStartedActivity();
	}

	@Test
	public void aFailedAnswerSaysFailedToLoadAndKeepsTheLastResult() throws Exception {
		searchFromHome("lake");
		// The search for "the" gets a Failed result; a toast reports it, and the counts stay those
		// of the earlier "lake" search, not the ones that "the" gives.
		answering("{\"Result\":\"Failed\"}", () -> find("the"));
		assertEquals("failed to load", ShadowToast.getTextOfLatestToast());
		assertEquals("Tourist places 3 Road maps 1 Shows 1 Help 1", sections());
	}
}
