/*
 * Shows one of four lists for the signed-in user: helps, shows, messages or road maps. The module
 * id passed as an intent extra picks the list. initView reads that id and sets the title, then
 * calls the matching set*List loader. Each loader POSTs the user id as JSON through
 * ServiceCallAsync. Its callback parses the reply into a list field and attaches or refreshes that
 * module's adapter on the one ListView. Swipe-to-refresh and a broadcast receiver (registered in
 * onResume, unregistered in onDestroy) run the same loaders again.
 */
package com.privotix.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.adapter.HelpActivityLVAdapter;
import com.privotix.travel.adapter.MyMessageAdapter;
import com.privotix.travel.adapter.RMListViewAdapter;
import com.privotix.travel.adapter.ShowListViewAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.listener.RMListViewListener;
import com.privotix.travel.model.HelpModel;
import com.privotix.travel.model.MyMessageModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.ShowModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen class serves all four modules, and activityAction is the switch between them. The
 * branches in initView, the add-button click, the refresh listener and the receiver are therefore
 * written in parallel, and a new module has to be added to each of them.
 */
public class MyShowHelpActivity extends AbstractActivity {

	private ImageView ivBackIcon;
	private ImageView ivAddHelpShowBtn;
	private SwipeRefreshLayout swipeLayout;
	private TextView tvTitle;
	private TextView tvNoData;

	/**
	 * Module id read once in initView from Constants.MY_HELP_SHOW_ACTION. Nothing else in this
	 * class assigns it, so it decides the title, the loader, the add-button target, the refresh
	 * branch and which broadcasts act.
	 */
	private int activityAction;

	/**
	 * Single list view for every module. Each loader's callback attaches its own adapter here, so
	 * this view shows whichever adapter was set most recently.
	 */
	private ListView lvMyHelpShow;

	/**
	 * These stay null until the first "Success" reply for their module. The refresh listener reads
	 * them to decide whether an offline refresh should replace the screen with the network error.
	 */
	private List<HelpModel> helpList;
	private List<ShowModel> showList;
	private List<MyMessageModel> myMessageList;
	private List<RoadMapModel> rmList;

	/**
	 * Adapters are created lazily on the first successful load. Later loads reuse them by swapping
	 * in the new list.
	 */
	private HelpActivityLVAdapter helpAdapter;
	private ShowListViewAdapter showListAdapter;
	private MyMessageAdapter msgAdapter;
	private RMListViewAdapter rmAdapter;

	private UpdateHelpReceiver updateHelpReceiver;
	private boolean isWantsToUpdate = false;

	/**
	 * Maps a row position (the index in the parsed "Help" array) to its model. The same instance
	 * is handed to HelpActivityLVAdapter, so entries put during a later parse are visible through
	 * that adapter.
	 */
	public HashMap<Integer, HelpModel> helpBookMarkMap;
	private HashMap<Integer, ShowModel> showBookMarkMap;

	private RMListViewListener rmListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_my_show_help);

		createView();
		initView();
	}

	private void createView() {

		lvMyHelpShow = (ListView) findViewById(R.id.lv_my_help_show);
		ivAddHelpShowBtn = (ImageView) findViewById(R.id.iv_add_my_help_show);
		ivBackIcon = (ImageView) findViewById(R.id.iv_my_help_show_back);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.my_help_show_swipeContainer);
		tvTitle = (TextView) findViewById(R.id.tv_my_show_help_title);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
	}

	private void initView() {

		helpBookMarkMap = new HashMap<>();
		showBookMarkMap = new HashMap<>();
		// getInt returns 0 when the key is absent from the extras, and 0 then goes through the
		// same comparisons as any other id.
		activityAction = getIntent().getExtras().getInt(
				Constants.MY_HELP_SHOW_ACTION);
		lvMyHelpShow.bringToFront();

		// Used for swipe view refresh animation
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// In each branch the progress dialog is shown only when online, because only a loader's
		// callback calls hideProcess. Offline, no request is made and the error text is shown
		// instead.
		if (activityAction == Constants.HELP_MODULE_ID) {

			tvTitle.setText(getString(R.string.my_help));

			if (CommonMethods.isOnline(MyShowHelpActivity.this)) {
				CommonMethods.showProcess(
						getString(R.string.alert_please_wait), false,
						MyShowHelpActivity.this);
				setHelpList();
			} else {
				showNetworkError();
			}

		} else if (activityAction == Constants.SHOW_MODULE_ID) {

			tvTitle.setText(getString(R.string.my_show));

			if (CommonMethods.isOnline(MyShowHelpActivity.this)) {
				CommonMethods.showProcess(
						getString(R.string.alert_please_wait), false,
						MyShowHelpActivity.this);
				setShowList();
			} else {
				showNetworkError();
			}

		} else if (activityAction == Constants.MY_MESSAGE_MODULE_ID) {

			tvTitle.setText(getString(R.string.my_message));
			// Messages and road maps have no add action: the add-button listener only builds
			// intents for the help and show modules.
			ivAddHelpShowBtn.setVisibility(View.GONE);

			if (CommonMethods.isOnline(MyShowHelpActivity.this)) {

				CommonMethods.showProcess(
						getString(R.string.alert_please_wait), false,
						MyShowHelpActivity.this);
				setMyMessageList();

			} else {
				showNetworkError();
			}

		} else if (activityAction == Constants.ROAD_MAP_MODULE_ID) {

			tvTitle.setText(getString(R.string.road_map_detail_title));
			ivAddHelpShowBtn.setVisibility(View.GONE);

			if (CommonMethods.isOnline(MyShowHelpActivity.this)) {

				CommonMethods.showProcess(
						getString(R.string.alert_please_wait), false,
						MyShowHelpActivity.this);
				setRoadMapList();

			} else {
				showNetworkError();
			}
		}

		// Opens the add screen for helps or shows. For any other module the intent stays null, and
		// those modules hide the button.
		ivAddHelpShowBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (activityAction == Constants.HELP_MODULE_ID) {
					intent = new Intent(MyShowHelpActivity.this,
							AddHelpActivity.class);
				} else if (activityAction == Constants.SHOW_MODULE_ID) {
					intent = new Intent(MyShowHelpActivity.this,
							AddShowActivity.class);
				}
				startActivity(intent);			}
		});

		ivBackIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so that this activity closes with the left-in/right-out
				// slide animation.
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});

		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {

						// Online, the no-data text is hidden and the list reloads; the loader's
						// callback stops the spinner again later. Offline, the error appears only
						// when nothing was loaded, so data already shown stays on screen. For
						// example, offline with 3 helps listed, neither condition holds and only
						// the spinner stops.
						if (activityAction == Constants.HELP_MODULE_ID) {

							if (CommonMethods.isOnline(MyShowHelpActivity.this)) {
								tvNoData.setVisibility(View.GONE);
								setHelpList();

							} else if (helpList == null
									|| (!CommonMethods
											.isOnline(MyShowHelpActivity.this) && helpList
											.size() == 0)) {
								showNetworkError();
							}

							// Runs in every branch, including right after a request was started,
							// so the spinner does not wait for the reply here.
							swipeLayout.setRefreshing(false);

						} else if (activityAction == Constants.SHOW_MODULE_ID) {

							if (CommonMethods.isOnline(MyShowHelpActivity.this)) {
								tvNoData.setVisibility(View.GONE);
								setShowList();

							} else if (showList == null
									|| (!CommonMethods
											.isOnline(MyShowHelpActivity.this) && showList
											.size() == 0)) {
								showNetworkError();
							}

							swipeLayout.setRefreshing(false);

						} else if (activityAction == Constants.MY_MESSAGE_MODULE_ID) {

							ivAddHelpShowBtn.setVisibility(View.GONE);

							if (CommonMethods.isOnline(MyShowHelpActivity.this)) {
								tvNoData.setVisibility(View.GONE);
								setMyMessageList();

							} else if (myMessageList == null
									|| (!CommonMethods
											.isOnline(MyShowHelpActivity.this) && myMessageList
											.size() == 0)) {
								showNetworkError();
							}

							swipeLayout.setRefreshing(false);

						} else if (activityAction == Constants.ROAD_MAP_MODULE_ID) {

							ivAddHelpShowBtn.setVisibility(View.GONE);

							if (CommonMethods.isOnline(MyShowHelpActivity.this)) {
								tvNoData.setVisibility(View.GONE);
								setRoadMapList();

							} else if (rmList == null
									|| (!CommonMethods
											.isOnline(MyShowHelpActivity.this) && rmList
											.size() == 0)) {
								showNetworkError();
							}

							swipeLayout.setRefreshing(false);

						}

					}
				});
	}

	/**
	 * Reuses the no-data text view to show the connection error, and stops any running refresh
	 * animation.
	 */
	private void showNetworkError() {
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText(getString(R.string.err_internet_connection));
		swipeLayout.setRefreshing(false);
	}

	// Function to set My Helps List
	private void setHelpList() {
		// Request body is {"UserId": <id>}. It is sent as the "raw-content" parameter of a POST to
		// url_my_help, and ServiceCallAsync hands back a ServiceResponse to processFinish.
		JSONObject object = new JSONObject();

		try {
			String userId = CommonMethods.getUserId(MyShowHelpActivity.this);
			object.put("UserId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("raw-content", object.toString());

		ServiceCallAsync helpAsync = new ServiceCallAsync(
				MyShowHelpActivity.this, params,
				getString(R.string.url_my_help), "post", new AsyncResponse() {

					@Override
					public void processFinish(Object output) {

						ServiceResponse response = (ServiceResponse) output;
						String json = response.getData();

						try {

							JSONObject jsonObject = new JSONObject(json);

							String result = jsonObject.getString("Result");

							// Only the exact string "Success" updates the list. Any other Result
							// shows the no-data text and leaves helpList and the adapter as they
							// were.
							if (result.equals("Success")) {

								// getHelpList never returns null; on a parse error it returns the
								// items read before the failure. For example, if the third entry
								// lacks "HelpDescription", the first two are kept.
								helpList = getHelpList(json);

								if (helpList == null || helpList.size() == 0) {

									tvNoData.setVisibility(View.VISIBLE);

								} else {
									tvNoData.setVisibility(View.GONE);
								}

								// The first load builds the adapter with both the list and the
								// bookmark map. Later loads call setHelpList on it and notify, so
								// the ListView redraws from the new data.
								if (helpAdapter == null) {
									helpAdapter = new HelpActivityLVAdapter(
											MyShowHelpActivity.this, helpList,
											helpBookMarkMap);
									lvMyHelpShow.setAdapter(helpAdapter);

								} else {
									helpAdapter.setHelpList(helpList);
									// Attach the adapter again, because lvMyHelpShow is shared by
									// all four adapters.
									lvMyHelpShow.setAdapter(helpAdapter);
									helpAdapter.notifyDataSetChanged();
								}

							} else {
								tvNoData.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							tvNoData.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}

						// Reached after a success, a non-success Result or a JSONException, so the
						// dialog and spinner are cleared in each of those cases.
						CommonMethods.hideProcess(MyShowHelpActivity.this);
						swipeLayout.setRefreshing(false);
					}
				});
		helpAsync.execute();
	}

	// Function to parse the received helps JSON
	private List<HelpModel> getHelpList(String helpJson) {

		List<HelpModel> helpList = new ArrayList<HelpModel>();

		try {
			JSONObject jsonObject = new JSONObject(helpJson);
			// Expects the top-level key "Help" to hold an array. If it is missing, the catch below
			// returns an empty list and the screen shows the no-data text.
			JSONArray helpListArray = jsonObject.getJSONArray("Help");

			for (int i = 0; i < helpListArray.length(); i++) {
				JSONObject helpObject = helpListArray.getJSONObject(i);
				HelpModel helpModel = new HelpModel();

				helpModel.setUserName(helpObject.getString("UserName"));
				helpModel.setHelpDesc(helpObject
						.getString("HelpDescription"));
				helpModel.setHelpImage(helpObject.getString("UserImage"));
				helpModel.setHelpLocation(helpObject.getString("HelpPlace"));
				helpModel.setHelpTime(helpObject.getString("PostedTime"));
				// HelpId arrives as a string and is converted here. A non-numeric value throws
				// NumberFormatException, which the JSONException catch below does not handle.
				helpModel.setHelpId(Integer.parseInt(helpObject
						.getString("HelpId")));
				helpModel.setUserId(helpObject.getString("UserId"));
				helpModel.setIsBookMarked(helpObject.getInt("IsBookMarked"));
				helpModel.setCommentCount(helpObject.getInt("HelpCommentCount"));

				helpList.add(helpModel);
				
				// Keyed by array index, so position 0 maps to the first help. Keys from an
				// earlier, longer reply are overwritten only where the new reply has the same
				// index.
				helpBookMarkMap.put(i, helpModel);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return helpList;

	}

	// Function to set My Shows List
	private void setShowList() {

		// Same request shape as the help loader, POSTed to url_my_show. The callback differs only
		// in the parser, the adapter type and the bookmark map it passes.
		JSONObject object = new JSONObject();
		try {
			String userId = CommonMethods.getUserId(MyShowHelpActivity.this);
			object.put("UserId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("raw-content", object.toString());

		ServiceCallAsync showAsync = new ServiceCallAsync(
				MyShowHelpActivity.this, params,
				getString(R.string.url_my_show), "post", new AsyncResponse() {

					@Override
					public void processFinish(Object output) {

						ServiceResponse response = (ServiceResponse) output;
						String json = response.getData();

						try {

							JSONObject jsonObject = new JSONObject(json);
							String result = jsonObject.getString("Result");

							if (result.equals("Success")) {

								showList = getShowList(json);

								if (showList == null || showList.size() == 0) {

									tvNoData.setVisibility(View.VISIBLE);

								} else {
									tvNoData.setVisibility(View.GONE);
								}

								if (showListAdapter == null) {
									showListAdapter = new ShowListViewAdapter(
											MyShowHelpActivity.this, showList, showBookMarkMap);
									lvMyHelpShow.setAdapter(showListAdapter);

								} else {
									showListAdapter.setShowList(showList);
									lvMyHelpShow.setAdapter(showListAdapter);
									showListAdapter.notifyDataSetChanged();
								}
							} else {
								tvNoData.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							tvNoData.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}

						CommonMethods.hideProcess(MyShowHelpActivity.this);
						swipeLayout.setRefreshing(false);
					}
				});
		showAsync.execute();
	}

	// Function to parse the received shows JSON
	private List<ShowModel> getShowList(String json) {

		List<ShowModel> showList = new ArrayList<ShowModel>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			// Shows are read from the "Shows" array. Keys are case-sensitive, and the like flag is
			// read from "isLiked" with a lower-case i.
			JSONArray showArray = jsonObject.getJSONArray("Shows");

			for (int i = 0; i < showArray.length(); i++) {

				ShowModel model = new ShowModel();
				ArrayList<String> showImagesList = new ArrayList<String>();

				JSONObject showObject = showArray.getJSONObject(i);

				model.setUserName(showObject.getString("UserName"));
				model.setUserId(showObject.getString("UserId"));
				model.setUserImage(showObject.getString("UserImage"));
				model.setUserDescription(showObject.getString("ShowDescription"));
				model.setShowDescription(showObject
						.getString("ShowDescription"));
				model.setPostedTime(showObject.getString("PostedTime"));
				model.setShowPlace(showObject.getString("ShowPlace"));
				model.setIsLiked(showObject.getInt("isLiked"));
				model.setShowId(showObject.getInt("ShowId"));
				model.setIsBookMarked(showObject.getInt("IsBookMarked"));
				model.setCommentCount(showObject.getInt("ShowCommentCount"));
				model.setLikeCount(showObject.getInt("ShowLikes"));

				// Each element of "PlaceImages" is an object whose "Image" string is collected in
				// order. For example, [{"Image":"a"},{"Image":"b"}] gives ["a","b"]. A missing
				// array ends parsing at this show and drops the ones after it.
				JSONArray showImagesArray = showObject
						.getJSONArray("PlaceImages");

				for (int j = 0; j < showImagesArray.length(); j++) {
					showImagesList.add(showImagesArray.getJSONObject(j)
							.getString("Image"));
				}
				model.setShowImagesList(showImagesList);
				showList.add(model);
				
				// Filled like helpBookMarkMap: position to model, and the same map instance is
				// given to ShowListViewAdapter.
				showBookMarkMap.put(i, model);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return showList;

	}

	// Function to set My Message List
	private void setMyMessageList() {

		// Same request shape, POSTed to url_my_message. This module's adapter gets only the list
		// and no bookmark map.
		JSONObject object = new JSONObject();

		try {
			String userId = CommonMethods.getUserId(MyShowHelpActivity.this);
			object.put("UserId", userId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("raw-content", object.toString());

		ServiceCallAsync myMessageAsync = new ServiceCallAsync(
				MyShowHelpActivity.this, params,
				getString(R.string.url_my_message), "post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {

						ServiceResponse response = (ServiceResponse) output;
						String json = response.getData();

						try {

							JSONObject jsonObject = new JSONObject(json);
							String result = jsonObject.getString("Result");

							if (result.equals("Success")) {

								myMessageList = getMyMessageList(json);

								if (myMessageList == null
										|| myMessageList.size() == 0) {
									tvNoData.setVisibility(View.VISIBLE);

								} else {
									tvNoData.setVisibility(View.GONE);
								}

								if (msgAdapter == null) {
									msgAdapter = new MyMessageAdapter(
											MyShowHelpActivity.this,
											myMessageList);
									lvMyHelpShow.setAdapter(msgAdapter);

								} else {
									msgAdapter.setMsgList(myMessageList);
									lvMyHelpShow.setAdapter(msgAdapter);
									msgAdapter.notifyDataSetChanged();
								}

							} else {
								tvNoData.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							tvNoData.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}

						CommonMethods.hideProcess(MyShowHelpActivity.this);
						swipeLayout.setRefreshing(false);
					}
				});
		myMessageAsync.execute();
	}

	// Function to parse the received comments JSON
	private List<MyMessageModel> getMyMessageList(String data) {

		List<MyMessageModel> msgList = new ArrayList<MyMessageModel>();

		try {
			JSONObject jsonObject = new JSONObject(data);
			// Messages are read from "MyComments". Each field comes from a key with the "Base"
			// prefix, and a missing key stops parsing at that entry.
			JSONArray msgArray = jsonObject.getJSONArray("MyComments");

			for (int i = 0; i < msgArray.length(); i++) {

				JSONObject msgObject = msgArray.getJSONObject(i);

				MyMessageModel model = new MyMessageModel();

				model.setUserName(msgObject.getString("BaseCommentUserName"));
				model.setMessage(msgObject.getString("BaseComment"));
				model.setMessageId(msgObject.getString("BaseCommentId"));
				model.setMessageTime(msgObject.getString("BaseCommentTime"));
				model.setModuleSectionId(msgObject
						.getString("BaseModuleSectionId"));
				model.setMuduleId(msgObject.getString("BaseModuleId"));
				model.setUserImage(msgObject.getString("BaseCommentUserImage"));
				msgList.add(model);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msgList;
	}

	// Function to set My RoadMaps List
	private void setRoadMapList() {

		// Same request shape, POSTed to url_my_roadmap. Parsing is delegated to
		// CommonMethods.getRoadMapList, unlike the other three modules.
		JSONObject object = new JSONObject();
		try {
			String userId = CommonMethods
					.getUserId(MyShowHelpActivity.this);
			object.put("UserId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("raw-content", object.toString());

		ServiceCallAsync roadMapAsync = new ServiceCallAsync(
				MyShowHelpActivity.this, params,
				getString(R.string.url_my_roadmap), "post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {

						ServiceResponse response = (ServiceResponse) output;

						String json = response.getData();

						try {
							JSONObject jsonObject = new JSONObject(json);
							String result = jsonObject.getString("Result");

							if (result.equals("Success")) {

								rmList = CommonMethods.getRoadMapList(json);

								if (rmList == null || rmList.size() == 0) {
									tvNoData.setVisibility(View.VISIBLE);
								} else {
									tvNoData.setVisibility(View.GONE);
								}

								if (rmAdapter == null) {
									rmAdapter = new RMListViewAdapter(
											MyShowHelpActivity.this, rmList);
									lvMyHelpShow.setAdapter(rmAdapter);
								} else {
									rmAdapter.setRoadMapList(rmList);
									lvMyHelpShow.setAdapter(rmAdapter);
									rmAdapter.notifyDataSetChanged();
								}

								// A new item-click listener is built on each successful load. It
								// holds the list just parsed, so clicks refer to the current rows
								// and not to an earlier reply.
								rmListener = new RMListViewListener(MyShowHelpActivity.this, rmList);
								lvMyHelpShow.setOnItemClickListener(rmListener);

							} else {
								tvNoData.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							tvNoData.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}

						CommonMethods.hideProcess(MyShowHelpActivity.this);
						swipeLayout.setRefreshing(false);

					}
				});
		roadMapAsync.execute();
	}

	@Override
	public void onResume() {
		// Register only once; the receiver stays until onDestroy
		if (updateHelpReceiver == null) {
			updateHelpReceiver = new UpdateHelpReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Constants.UPDATE_HELP_ACTION);
			intentFilter.addAction(Constants.UPDATE_SHOW_ACTION);
			registerReceiver(updateHelpReceiver, intentFilter);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onResume, so the receiver no longer reloads data for a
		// destroyed activity.
		unregisterReceiver(updateHelpReceiver);
		super.onDestroy();
	}

	private class UpdateHelpReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isWantsToUpdate = true;
			// The broadcast action picks which list reloads, and only on the screen of that module.
			// Other actions and modules are ignored apart from setting isWantsToUpdate.
			if (intent.getAction().equals(Constants.UPDATE_HELP_ACTION) && activityAction == Constants.HELP_MODULE_ID) {
				// Unlike initView, no progress dialog is shown before this reload. The callback's
				// hideProcess and setRefreshing(false) still run.
				if (CommonMethods.isOnline(MyShowHelpActivity.this)) {
					setHelpList();
				} else {
					showNetworkError();
				}
			}else if (intent.getAction().equals(Constants.UPDATE_SHOW_ACTION) && activityAction == Constants.SHOW_MODULE_ID) {
				if (CommonMethods.isOnline(MyShowHelpActivity.this)) {
					setShowList();
				} else {
					showNetworkError();
				}
			}

		}
	}

}
