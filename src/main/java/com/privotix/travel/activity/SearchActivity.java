/*
 * Runs a keyword search screen: pressing the keyboard's search action posts the typed text and the
 * user id to the search service. A successful reply is parsed into one grouped entry that holds
 * tourist places, road maps, shows and help posts for the list view. The raw reply is kept in a
 * static field so the grouped view can be rebuilt without another request. setMoreSearchResult
 * switches the same list view to a flat adapter over given lists under a title, and the back icon
 * it arms restores the grouped view from that kept reply. Cancel closes the screen with the
 * reverse slide animation.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.adapter.MoreSearchListAdapter;
import com.privotix.travel.adapter.SearchActivityLVAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.HelpModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.SearchActivityParentListModel;
import com.privotix.travel.model.ShowModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

	private ListView						lvSearchedItem;
	private SearchActivityLVAdapter			searchItemadapter;
	private EditText						etSearch;
	private TextView						tvCancel;
	private TextView						tvMoreSearchResultTitle;
	private ImageView						ivBackIcon;
	/**
	 * Raw body of the last reply whose Result was Success. It is static, so every instance shares
	 * it and it outlives this screen; the back icon rebuilds the grouped list from it instead of
	 * asking the server again.
	 */
	private static String					SEARCHED_JSON;
	/**
	 * parsed search result shown in the list view
	 */
	private List<SearchActivityParentListModel>	searchResultList;
	/**
	 * Text captured when the search action fires; the request itself rereads etSearch, which holds
	 * the same text at that moment.
	 */
	public String							searchedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// createView must run before initView, which attaches listeners to the views that
		// createView looks up.
		createView();
		initView();
		// Slide-in pair; the cancel button plays the mirrored pair when it closes the screen.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);

	}

	/**
	 * Initialize views here.
	 */
	private void createView() {
		lvSearchedItem = (ListView) findViewById(R.id.lv_search_result);
		etSearch = (EditText) findViewById(R.id.et_search);
		tvCancel = (TextView) findViewById(R.id.tv_search_cancel);
		tvMoreSearchResultTitle = (TextView) findViewById(R.id.tv_more_search_result_title);
		ivBackIcon = (ImageView) findViewById(R.id.iv_search_back_icon);
	}

	/**
	 * Initialize event listeners here.
	 */
	private void initView() {
		// Cancel is the way out in the grouped view; setMoreSearchResult hides it and shows the
		// back icon instead.
		tvCancel.setVisibility(View.VISIBLE);
		final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a request. Returning true consumes it,
				// and false leaves every other action to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchedText = v.getText().toString();
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					getSearchedResultFromServer();
					return true;
				}
				return false;
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonMethods.hideSoftKeyboard(SearchActivity.this);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
	}

	/**
	 * Get search result from server
	 */
	private void getSearchedResultFromServer() {

		// Request body: Key is the search text and UserId the stored user id. The JSON string goes
		// out as the single raw-content parameter of a POST to url_search, and a failing put is
		// only logged, so the body is sent with whatever was added.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Key", etSearch.getText().toString());
			jsonObject.put("UserId", CommonMethods.getUserId(SearchActivity.this));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("raw-content", jsonObject.toString());
		ServiceCallAsync asyncTask = new ServiceCallAsync(SearchActivity.this, params, getString(R.string.url_search), "post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {
						// Only a Result of Success replaces the list; any other value shows a
						// toast and keeps the current list, and a reply without Result or not
						// valid JSON is only logged.
						ServiceResponse response = (ServiceResponse) output;
						try {
							JSONObject jsonObject = new JSONObject(response.getData());
							String result = jsonObject.getString("Result");
							if (result.equals("Success")) {
								// Stored before parsing so the back icon in setMoreSearchResult
								// can rebuild this grouped view later.
								SEARCHED_JSON = response.getData();
								searchResultList = getSearchedResult(response.getData());
								searchItemadapter = new SearchActivityLVAdapter(SearchActivity.this, searchResultList);
								lvSearchedItem.setAdapter(searchItemadapter);
							}
							else {
								Toast.makeText(SearchActivity.this, "failed to load", Toast.LENGTH_LONG).show();
							}
						}
						catch (JSONException je) {
							je.printStackTrace();
						}
					}
				});
		asyncTask.execute();
	}

	/**
	 * parse JSON response and manage data to load.
	 * 
	 * @param result
	 *            -searched result.
	 * @return searchList-data to be load in list view.
	 */
	private List<SearchActivityParentListModel> getSearchedResult(String result) {
		List<SearchActivityParentListModel> searchList = new ArrayList<SearchActivityParentListModel>();
		try {
			// TouristPlaces, User, Show and Help must all be present. A missing key or type
			// mismatch jumps to the catch, and because the single parent model is added only at
			// the end, the method then returns an empty list rather than a partial one.
			JSONObject resultObject = new JSONObject(result);
			JSONArray tpArray = resultObject.getJSONArray("TouristPlaces");
			SearchActivityParentListModel searchModel = new SearchActivityParentListModel();
			List<TouristPlaceModel> tpList = new ArrayList<TouristPlaceModel>();
			List<RoadMapModel> rmList = new ArrayList<RoadMapModel>();
			for (int i = 0; i < tpArray.length(); i++) {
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
			JSONArray userArray = resultObject.getJSONArray("User");
			// Road maps are flattened: every road map of every user becomes its own entry that
			// repeats that user's fields. For example, two users with 3 and 1 road maps give 4
			// entries, and the first three share the first user's id and name.
			for (int i = 0; i < userArray.length(); i++) {
				JSONObject userObject = userArray.getJSONObject(i);
				JSONArray roadMapArray = userObject.getJSONArray("RoadMap");
				for (int j = 0; j < roadMapArray.length(); j++) {
					JSONObject rmObject = roadMapArray.getJSONObject(j);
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
			JSONArray showArray = resultObject.getJSONArray("Show");
			List<ShowModel> showList = new ArrayList<ShowModel>();
			for (int i = 0; i < showArray.length(); i++) {
				ShowModel showModel = new ShowModel();
				// A fresh image list for each show, filled in order from the Image field of each
				// PlaceImages entry.
				ArrayList<String> showImagesList = new ArrayList<String>();
				JSONObject showObject = showArray.getJSONObject(i);
				showModel.setUserName(showObject.getString("UserName"));
				showModel.setUserId(showObject.getString("UserId"));
				showModel.setUserImage(showObject.getString("UserImage"));
				showModel.setUserDescription(showObject.getString("ShowDescription"));
				showModel.setShowDescription(showObject.getString("ShowDescription"));
				showModel.setPostedTime(showObject.getString("PostedTime"));
				showModel.setShowPlace(showObject.getString("ShowPlace"));
				showModel.setIsLiked(showObject.getInt("isLiked"));
				showModel.setShowId(showObject.getInt("ShowId"));
				showModel.setIsBookMarked(showObject.getInt("IsBookMarked"));
				JSONArray showImagesArray = showObject.getJSONArray("PlaceImages");
				for (int k = 0; k < showImagesArray.length(); k++) {
					JSONObject showImageObject = showImagesArray.getJSONObject(k);
					showImagesList.add(showImageObject.getString("Image"));
				}
				showModel.setShowImagesList(showImagesList);
				showList.add(showModel);
			}

			JSONArray helpArray = resultObject.getJSONArray("Help");
			List<HelpModel> helpList = new ArrayList<HelpModel>();
			for (int i = 0; i < helpArray.length(); i++) {
				HelpModel helpModel = new HelpModel();
				JSONObject helpObject = helpArray.getJSONObject(i);
				helpModel.setUserName(helpObject.getString("UserName"));
				helpModel.setHelpDesc(helpObject.getString("HelpDescription"));
				helpModel.setHelpImage(helpObject.getString("UserImage"));
				helpModel.setHelpLocation(helpObject.getString("HelpPlace"));
				helpModel.setHelpTime(helpObject.getString("PostedTime"));
				// HelpId arrives as a string and is converted to an int here.
				helpModel.setHelpId(Integer.parseInt(helpObject.getString("HelpId")));
				helpModel.setUserId(helpObject.getString("UserId"));
				helpModel.setIsBookMarked(helpObject.getInt("IsBookMarked"));
				helpModel.setCommentCount(helpObject.getInt("HelpCommentCount"));
				helpList.add(helpModel);
			}
			searchModel.setTpList(tpList);
			searchModel.setRmList(rmList);
			searchModel.setShowList(showList);
			searchModel.setHelpList(helpList);
			// Exactly one parent model is added, so a successful parse yields a list of size one.
			searchList.add(searchModel);
		}
		catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		return searchList;
	}

	/**
	 * Shows the given result lists in the list view under the given title.
	 * 
	 * @param tpList
	 *            -tourist places
	 * @param rmList
	 *            -road maps
	 * @param showList
	 *            -shows
	 * @param helpList
	 *            -help posts
	 * @param parentTitle
	 *            -Title of the list
	 */
	public void setMoreSearchResult(List<TouristPlaceModel> tpList, List<RoadMapModel> rmList, List<ShowModel> showList,
			List<HelpModel> helpList, String parentTitle) {
		// Switches the same list view to a flat adapter over the four given lists, and swaps
		// Cancel for the back icon so only one way out is shown at a time.
		tvMoreSearchResultTitle.setVisibility(View.VISIBLE);
		tvMoreSearchResultTitle.setText(parentTitle);
		MoreSearchListAdapter adapter = new MoreSearchListAdapter(SearchActivity.this, tpList, rmList, showList, helpList);
		lvSearchedItem.setAdapter(adapter);
		ivBackIcon.setVisibility(View.VISIBLE);
		tvCancel.setVisibility(View.GONE);
		// Each call sets a new listener that replaces the previous one. The click reparses
		// SEARCHED_JSON rather than reusing searchResultList, then restores the grouped adapter
		// and the Cancel, back and title visibility that initView set up.
		ivBackIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchResultList = getSearchedResult(SEARCHED_JSON);
				searchItemadapter = new SearchActivityLVAdapter(SearchActivity.this, searchResultList);
				lvSearchedItem.setAdapter(searchItemadapter);
				ivBackIcon.setVisibility(View.GONE);
				tvCancel.setVisibility(View.VISIBLE);
				tvMoreSearchResultTitle.setVisibility(View.GONE);
			}
		});
	}
}
