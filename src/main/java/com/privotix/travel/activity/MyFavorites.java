/*
 * Shows the signed-in user's bookmarked items in one list view, with four kinds to switch between:
 * tourist places, road maps, shows and help posts. On creation it checks connectivity and, if
 * online, posts the user id to the favourites endpoint. The asynchronous callback parses the whole
 * response into four lists and two position-keyed maps, then fills the list with tourist places.
 * Tapping the title opens a popup whose four entries swap the list's adapter and item-click
 * listener to the matching data, or show the no-data text when that data is empty or was never
 * loaded.
 */
package com.privotix.travel.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.adapter.HelpActivityLVAdapter;
import com.privotix.travel.adapter.RMListViewAdapter;
import com.privotix.travel.adapter.ShowListViewAdapter;
import com.privotix.travel.adapter.TPListViewAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.listener.RMListViewListener;
import com.privotix.travel.listener.TPListViewListener;
import com.privotix.travel.model.HelpModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.ShowModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is use to show different type post which user has set bookmarked
 * a tourism place
 * a road map
 * a show
 * a help
 */
public class MyFavorites extends AbstractActivity {
    // views
    private ListView lvMyFavorites;
    /**
     * The four popup entries are looked up again from a freshly inflated popup view each time
     * showPopup runs, so these fields always point at the newest popup's rows.
     */
    private TextView tvTP, tvShow, tvRM, tvHelp, tvNoData, tvTitle;
    /**
     * Back arrow in the action bar; its click finishes the activity with a slide animation.
     */
    private ImageView ivBack;
    /**
     * Holds only the most recently opened popup; it stays null until the title has been tapped
     * once.
     */
    private PopupWindow popup;

    // Adapter and listener for each list view
    private TPListViewAdapter tpAdapter;
    /**
     * The place and road map listeners get the same list object as their adapters, so a tapped
     * position indexes the same item; the show and help lists have no item listener.
     */
    private TPListViewListener tpListener;
    private RMListViewAdapter rmAdapter;
    private RMListViewListener rmListener;
    private ShowListViewAdapter showListAdapter;
    private HelpActivityLVAdapter helpAdapter;

    // Click listener
    private MyFavoritesClickListener clickListener;

    // list and hashmap for each data
    private List<TouristPlaceModel> placeList;
    /**
     * All four lists stay null when the device was offline at start, because only
     * getMyFavoriteDataFromServer creates them; the click handlers check for null for that reason.
     */
    private List<RoadMapModel> rmList;
    private List<ShowModel> showList;
    private List<HelpModel> helpList;
    /**
     * Both maps key each model by its index in showList or helpList, and are handed to the
     * adapters together with the list.
     */
    private HashMap<Integer, ShowModel> showBookMarkMap;
    private HashMap<Integer, HelpModel> helpBookMarkMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups in initView read from the layout passed here, so they run after this
        // call.
        super.onCreate(savedInstanceState, R.layout.activity_my_favorites);
        // initializing all view
        initView();
        // calling a method to provide listener and load first screen that is user TouristPlace
        createView();
    }

    /**
     * initializing all view
     */
    private void initView() {
        lvMyFavorites = (ListView) findViewById(R.id.lv_my_favorites);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        tvTitle = (TextView) findViewById(R.id.tv_my_favorites_title);
        ivBack = (ImageView) findViewById(R.id.iv_my_favorites_back);
    }

    /**
     * This method set the click listener for different views
     * and checks the internet connection. If online then fetch data from server
     * otherwise show a no internet connection message.
     */
    private void createView() {
        // One listener instance serves the title, the back arrow and every popup entry, and it
        // must exist before showPopup attaches it to the popup rows.
        clickListener = new MyFavoritesClickListener();
        // Set Listener
        tvTitle.setOnClickListener(clickListener);
        ivBack.setOnClickListener(clickListener);

        // initializing hash map to store bookmarked map
        helpBookMarkMap = new HashMap<Integer, HelpModel>();
        // The maps are created here, before any request, because prepareLists writes into them
        // from the network callback.
        showBookMarkMap = new HashMap<Integer, ShowModel>();

        // check internet connection
        if (CommonMethods.isOnline(MyFavorites.this)) {
            // get data
            getMyFavoriteDataFromServer();
        } else {
            // show no internet connection
            showNetworkError();
        }

    }

    /**
     * This method show user message of no internet connection
     */
    private void showNetworkError() {
        // Makes the no-data text visible and replaces it with the connection error; the list is
        // left untouched and the four lists stay null.
        tvNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(getString(R.string.err_internet_connection));
    }


    /**
     * This method create request parameter of bookmarked data of current logged in user and send
     * request to server
     */
    private void getMyFavoriteDataFromServer() {
        //initializing all list
        placeList = new ArrayList<TouristPlaceModel>();
        // Fresh lists are made before the request starts; they stay empty until processFinish
        // runs, so a popup choice made while waiting shows the no-data text.
        rmList = new ArrayList<RoadMapModel>();
        showList = new ArrayList<ShowModel>();
        helpList = new ArrayList<HelpModel>();

        // The request body is a JSON object with a single UserId field.
        JSONObject json = new JSONObject();
        try {
            //put current logged in user Id
            json.put("UserId", CommonMethods.getUserId(MyFavorites.this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // put raw json object
        HashMap<String, String> postParams = new HashMap<String, String>();
        // The whole JSON text is sent as the value of one "raw-content" parameter.
        postParams.put("raw-content", json.toString());
        //call async class to send data to server
        ServiceCallAsync scFav = new ServiceCallAsync(MyFavorites.this, postParams, getString(R.string.url_my_favorite), "post", new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ServiceResponse serviceResponse = (ServiceResponse) output;
                try {
                    // The response text is parsed here only to read Result and is parsed again in
                    // prepareLists; a missing Result key throws JSONException, which lands in the
                    // catch below and shows the failure toast.
                    JSONObject serviceObj = new JSONObject(serviceResponse.getData());
                    String result = serviceObj.getString("Result");
                    // The match is exact and case-sensitive; any other Result value gives the
                    // failure toast and leaves all lists empty.
                    if (result.equals("Success")) {
                        // Prepare all list with posted data
                        prepareLists(serviceResponse.getData());
                        // After a successful load only the tourist place list is put on screen;
                        // the other three wait for a popup choice.
                        if (placeList.size() != 0) {
                            tvTitle.setText(getString(R.string.tv_tourist_tab));
                            tvNoData.setVisibility(View.GONE);
                            //set adapter and listener for Tourist Place list view
                            tpAdapter = new TPListViewAdapter(MyFavorites.this, placeList);
                            lvMyFavorites.setAdapter(tpAdapter);
                            tpListener = new TPListViewListener(MyFavorites.this, placeList);
                            lvMyFavorites.setOnItemClickListener(tpListener);
                        } else {
                            // if no data ,show message to user
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(MyFavorites.this, "failed to load", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MyFavorites.this, "failed to load", Toast.LENGTH_LONG).show();
                }
            }
        });
        scFav.execute();
    }

    /**
     * This method parse the response string and create lists and store data
     *
     * @param dataString the JSON response from the server
     */
    private void prepareLists(String dataString) {

        try {
            // The four top-level arrays are read in a fixed order, TouristPlaces, User, Show, then
            // Help, each with getJSONArray, which throws when the key is missing.
            JSONObject postJsonObject = new JSONObject(dataString);

            // For example, if "User" were absent, placeList would keep every parsed place while
            // rmList, showList and helpList stayed empty, because the single catch at the end
            // abandons all later sections.
            JSONArray touristPlacesArray = postJsonObject.getJSONArray("TouristPlaces");
            for (int i = 0; i < touristPlacesArray.length(); i++) {
                JSONObject placeObject = touristPlacesArray.getJSONObject(i);
                TouristPlaceModel place = new TouristPlaceModel();
                place.setPlaceId(placeObject.getInt("PlaceId"));
                place.setPlaceImageUrl(placeObject.getString("PlaceImage"));
                place.setPlaceName(placeObject.getString("PlaceName"));
                place.setPlaceDesc(placeObject.getString("PlaceDescription"));
                place.setTpSubDetails(placeObject.getString("PlaceDetails"));
                // IsBookMarked is read as an int, not a boolean.
                place.setIsBookmarked(placeObject.getInt("IsBookMarked"));
                place.setPlaceDescUrl(placeObject.getString("PlaceLink"));
                placeList.add(place);
            }
            // Road maps arrive grouped under their owner: each User object carries its own RoadMap
            // array, and the owner's fields are copied onto every road map in it. Two users with
            // three and one road maps give four RoadMapModel entries.
            JSONArray userRepArray = postJsonObject.getJSONArray("User");
            for (int i = 0; i < userRepArray.length(); i++) {
                JSONObject userObject = userRepArray.getJSONObject(i);
                JSONArray roadmapsArray = userObject.getJSONArray("RoadMap");
                for (int j = 0; j < roadmapsArray.length(); j++) {
                    JSONObject roadmapObject = roadmapsArray.getJSONObject(j);
                    RoadMapModel roadMap = new RoadMapModel();
                    roadMap.setUserId(userObject.getInt("UserId"));
                    roadMap.setUserName(userObject.getString("UserName"));
                    roadMap.setUserImage(userObject.getString("UserImage"));
                    roadMap.setUserDescription(userObject.getString("UserDescription"));
                    roadMap.setUserType(userObject.getString("UserType"));
                    roadMap.setRoadMapId(roadmapObject.getInt("RoadMapId"));
                    roadMap.setRoadMapName(roadmapObject.getString("RoadMapName"));
                    roadMap.setRoadMapImage(roadmapObject.getString("RoadMapImage"));
                    roadMap.setRoadMapDescription(roadmapObject.getString("RoadMapDescription"));
                    roadMap.setRoadMapPeopleQuantity(roadmapObject.getInt("RoadMapPeople"));
                    roadMap.setRoadMapFromdate(roadmapObject.getString("RoadMapstartDate"));
                    roadMap.setRoadMapToDate(roadmapObject.getString("RoadMapEndDate"));
                    roadMap.setRoadMapTravelBy(roadmapObject.getString("RoadMapTravelBy"));
                    roadMap.setRmSubDescription(roadmapObject.getString("RoadMapPlaces"));
                    roadMap.setFollowersCount(roadmapObject.getInt("RoadMapFollowers"));
                    roadMap.setIsFollowing(roadmapObject.getInt("IsFollowing"));
                    roadMap.setIsBookMarked(roadmapObject.getInt("IsBookMarked"));
                    roadMap.setRmDescUrl(roadmapObject.getString("RoadMapLink"));

                    rmList.add(roadMap);
                }
            }

            JSONArray showArray = postJsonObject.getJSONArray("Show");
            for (int count = 0; count < showArray.length(); count++) {
                ShowModel model = new ShowModel();
                ArrayList<String> images = new ArrayList<String>();
                JSONObject jObj = showArray.getJSONObject(count);
                model.setUserName(jObj.getString("UserName"));
                // For shows the user id is kept as a string, while road maps read it with getInt.
                model.setUserId(jObj.getString("UserId"));
                model.setUserImage(jObj.getString("UserImage"));
                model.setUserDescription(jObj.getString("ShowDescription"));
                model.setShowDescription(jObj.getString("ShowDescription"));
                model.setPostedTime(jObj.getString("PostedTime"));
                model.setShowPlace(jObj.getString("ShowPlace"));
                model.setIsLiked(jObj.getInt("isLiked"));
                model.setShowId(jObj.getInt("ShowId"));
                model.setIsBookMarked(jObj.getInt("IsBookMarked"));

                // Each PlaceImages element is an object with one Image URL; the URLs are collected
                // in array order into this show's own list.
                JSONArray imageArray = jObj.getJSONArray("PlaceImages");
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject imageObject = imageArray.getJSONObject(i);
                    String imageUrl = imageObject.getString("Image");
                    images.add(imageUrl);

                }
                model.setShowImagesList(images);
                showList.add(model);
                // The key is the same index the model has in showList, so position n in the list
                // and key n in the map refer to one show.
                showBookMarkMap.put(count, model);
            }
            JSONArray helpArray = postJsonObject.getJSONArray("Help");
            for (int count = 0; count < helpArray.length(); count++) {
                HelpModel model = new HelpModel();
                JSONObject jObj = helpArray.getJSONObject(count);

                model.setUserName(jObj.getString("UserName"));
                model.setHelpDesc(jObj.getString("HelpDescription"));
                model.setHelpImage(jObj.getString("UserImage"));
                model.setHelpLocation(jObj.getString("HelpPlace"));
                model.setHelpTime(jObj.getString("PostedTime"));
                // HelpId is read as a string and then parsed, so it must hold a decimal integer; a
                // NumberFormatException is not a JSONException and is not handled by the catch
                // below.
                model.setHelpId(Integer.parseInt(jObj.getString("HelpId")));
                model.setUserId(jObj.getString("UserId"));
                model.setIsBookMarked(jObj.getInt("IsBookMarked"));
                model.setCommentCount(jObj.getInt("HelpCommentCount"));
                helpList.add(model);
                // As with shows, the key matches the model's index in helpList.
                helpBookMarkMap.put(count, model);
            }


        } catch (JSONException e) {
            // A parse error is only logged; lists keep the entries added before it and
            // processFinish goes on to show whatever placeList holds.
            e.printStackTrace();
        }

    }

    /**
     * This method show the popup menu to switch between favorite types
     */

    private void showPopup() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_my_favorites_action_bar);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated with no parent, so its views belong only to this popup
        // window.
        View popupView = inflater.inflate(R.layout.my_favorite_popup_menu, null);
        tvTP = (TextView) popupView.findViewById(R.id.tv_my_fav_tp);
        tvRM = (TextView) popupView.findViewById(R.id.tv_my_fav_rm);
        tvShow = (TextView) popupView.findViewById(R.id.tv_my_fav_show);
        tvHelp = (TextView) popupView.findViewById(R.id.tv_my_fav_help);
        tvTP.setOnClickListener(clickListener);
        tvRM.setOnClickListener(clickListener);
        tvShow.setOnClickListener(clickListener);
        tvHelp.setOnClickListener(clickListener);
        // A new PopupWindow is built on every title tap, replacing the field's earlier value.
        popup = new PopupWindow(MyFavorites.this);
        popup.setContentView(popupView);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as Back, and PopupWindow needs a non-null
        // background to dismiss itself on an outside touch.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        // The y offset is parsed from a string resource, so that resource must hold a plain
        // decimal integer or Integer.parseInt throws NumberFormatException.
        popup.showAtLocation(popupView, Gravity.NO_GRAVITY, 50, Integer.parseInt(getString(R.string.my_fav_drop_down_y)));
    }

    /**
     * This method dismiss the popup
     */
    private void dismissPopUp() {
        {
            // The null check covers taps on the back arrow or any path where the title was never
            // tapped, since popup is created only in showPopup.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    // click listener to handle all click event
    private class MyFavoritesClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Dispatch is by view id; the title and back arrow come from the activity layout,
            // while the four favourite types come from the popup layout.
            if (view.getId() == R.id.tv_my_favorites_title) {
                // open popup
                showPopup();
            } else if (view.getId() == R.id.tv_my_fav_tp) {
                // show tourist place
                tvTitle.setText(getString(R.string.tv_tourist_tab));
                // The null test covers the offline start, where the lists were never created; an
                // empty list covers both a finished load with no places and a request still in
                // flight.
                if (placeList != null && placeList.size() != 0) {
                    tvNoData.setVisibility(View.GONE);
                    lvMyFavorites.setVisibility(View.VISIBLE);
                    tpAdapter = new TPListViewAdapter(MyFavorites.this, placeList);
                    lvMyFavorites.setAdapter(tpAdapter);
                    tpListener = new TPListViewListener(MyFavorites.this, placeList);
                    lvMyFavorites.setOnItemClickListener(tpListener);
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    // The list view is hidden here, so the success path of a later choice must
                    // make it visible again, which each branch does.
                    lvMyFavorites.setVisibility(View.GONE);
                }
                dismissPopUp();
            } else if (view.getId() == R.id.tv_my_fav_rm) {
                // show road map
                tvTitle.setText(getString(R.string.tv_road_map_tab));
                // Same pattern as places: a fresh adapter and a fresh item listener sharing
                // rmList, so tap positions match the rows shown.
                if (rmList != null && rmList.size() != 0) {
                    tvNoData.setVisibility(View.GONE);
                    lvMyFavorites.setVisibility(View.VISIBLE);
                    rmAdapter = new RMListViewAdapter(MyFavorites.this, rmList);
                    lvMyFavorites.setAdapter(rmAdapter);
                    rmListener = new RMListViewListener(MyFavorites.this, rmList);
                    lvMyFavorites.setOnItemClickListener(rmListener);
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    lvMyFavorites.setVisibility(View.GONE);
                }
                dismissPopUp();
            } else if (view.getId() == R.id.tv_my_fav_show) {
                // show show
                tvTitle.setText("Show");
                // Unlike places and road maps, the show and help adapters also receive the
                // position-keyed bookmark map.
                if (showList != null && showList.size() != 0) {
                    tvNoData.setVisibility(View.GONE);
                    lvMyFavorites.setVisibility(View.VISIBLE);
                    showListAdapter = new ShowListViewAdapter(MyFavorites.this, showList, showBookMarkMap);
                    lvMyFavorites.setAdapter(showListAdapter);
                    // these rows handle their own taps; a place or road map listener left from
                    // before would read them as its own items
                    lvMyFavorites.setOnItemClickListener(null);
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    lvMyFavorites.setVisibility(View.GONE);
                }
                dismissPopUp();
            } else if (view.getId() == R.id.tv_my_fav_help) {
                // show help
                tvTitle.setText(getString(R.string.tv_help_tab));
                // A help choice reuses the same single list view, replacing whatever adapter the
                // previous choice set.
                if (helpList != null && helpList.size() != 0) {
                    tvNoData.setVisibility(View.GONE);
                    lvMyFavorites.setVisibility(View.VISIBLE);
                    helpAdapter = new HelpActivityLVAdapter(MyFavorites.this, helpList, helpBookMarkMap);
                    lvMyFavorites.setAdapter(helpAdapter);
                    // Cleared for the same reason as in the show branch.
                    lvMyFavorites.setOnItemClickListener(null);
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    lvMyFavorites.setVisibility(View.GONE);
                }
                // Each popup choice closes the popup whether or not its list had data.
                dismissPopUp();
            } else if (view.getId() == R.id.iv_my_favorites_back) {
                // finish ends the activity and overridePendingTransition, called right after it,
                // swaps the default exit animation for the left-in and right-out pair.
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }
}
