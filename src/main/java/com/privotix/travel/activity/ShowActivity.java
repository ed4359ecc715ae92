/*
 * Lists shows fetched by posting the user id and the latitude and longitude bounds held in
 * ApplicationGlobal to the get-show service. The last successful reply is cached in
 * Constants.SHOW_JSON, and isWantsToUpdate decides whether a fetch call reparses that cache
 * (false) or goes to the server (true). Pull-to-refresh, the update broadcast and onDestroy set it
 * to true, and a successful reply sets it back to false. onResume fetches or reloads when online,
 * falls back to the loaded list when offline, and shows a network message when there is nothing to
 * show.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.adapter.ShowListViewAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonDialog;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.common.DialogClickInterface;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.ShowModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing shows. Every service, receiver and string lookup goes through the context
 * passed to the constructor, or the activity it is attached to.
 */
public class ShowActivity extends Fragment {
	private ListView				lvShow;
	private View					showLayout;
	private List<ShowModel>			showList;
	private ShowListViewAdapter		showListAdapter;
	/**
	 * Maps an index to a model, filled by getShowList: key i is the i-th show of the latest parse.
	 * Entries are overwritten by index and never cleared.
	 */
	private HashMap<Integer, ShowModel>	bookMarkMap;
	private ImageView				ivAddShow;
	private UpdateShowReceiver		updateShowReceiver;
	/**
	 * True means the next getShowDataFromServer call must go to the server instead of reparsing
	 * Constants.SHOW_JSON.
	 */
	public boolean					isWantsToUpdate		= false;
	private SwipeRefreshLayout		swipeLayout;
	int								firstHelpVisiblePosition;
	/**
	 * Saved in onPause and onDestroy, and restored with setSelection whenever the list is rebuilt
	 * from the cache.
	 */
	int								firstShowVisisblePosition;
	private ApplicationGlobal		appGlobal;
	private Context					context;
	private TextView				tvNoShow;

	/**
	 * Stores the given context for views, services and strings; onAttach overwrites it with the
	 * host activity.
	 */
	public ShowActivity(Context con) {
		context = con;
	}

	public ShowActivity() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The system re-creates this fragment through the no-argument constructor, so the context
		// comes from the host here.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showLayout = inflater.inflate(R.layout.activity_show, container, false);
		createView();
		initView();
		return showLayout;
	}

	private void createView() {
		lvShow = (ListView) showLayout.findViewById(R.id.lv_show);
		ivAddShow = (ImageView) showLayout.findViewById(R.id.iv_add_show);
		swipeLayout = (SwipeRefreshLayout) showLayout.findViewById(R.id.show_swipeContainer);
		tvNoShow = (TextView) showLayout.findViewById(R.id.tv_no_show_found);
	}

	private void initView() {
		bookMarkMap = new HashMap<Integer, ShowModel>();
		// Must be set before any fetch, because the request body reads its bounds from appGlobal.
		appGlobal = (ApplicationGlobal) context.getApplicationContext();
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		ivAddShow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There are three outcomes. Valid user info opens AddShowActivity, and an empty or
				// "0" user id shows the login dialog. Any other id reaches the complete-info
				// dialog.
				String userid = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_id));
				if (CommonMethods.isUserInfoValid(context)) {
					Intent intent = new Intent(context, AddShowActivity.class);
					startActivity(intent);
				}
				else if (CommonMethods.isEmpty(userid) || userid.equals("0")) {
					showLoginDialog();
				}
				else {
					CommonMethods.showCompleteInfoDialog(context);
				}
			}
		});
		swipeLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Forces a server call even when a cached reply exists.
				isWantsToUpdate = true;
				if (CommonMethods.isOnline(context)) {
					tvNoShow.setVisibility(View.GONE);
					getShowDataFromServer();
				}
				else if ((showList == null || (!CommonMethods.isOnline(context) && showList.size() == 0))) {
					showNetworkError();
				}
				// The spinner stops at once; an online fetch stops it again when its reply
				// arrives.
				swipeLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Get show data from server
	 */
	private void getShowDataFromServer() {

		JSONObject jsonObject = new JSONObject();
		try {
			// The body carries the user id and the bounding box from appGlobal; a failing put is
			// only logged.
			String strUserId = CommonMethods.getUserId(context);
			jsonObject.put("UserId", strUserId);
			jsonObject.put("LatitudeFrom", appGlobal.getLatitudeFrom());
			jsonObject.put("LatitudeTo", appGlobal.getLatitudeTo());
			jsonObject.put("LongitudeFrom", appGlobal.getLongitudeFrom());
			jsonObject.put("LongitudeTo", appGlobal.getLongitudeTo());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("raw-content", jsonObject.toString());
		ServiceCallAsync asyncTask = new ServiceCallAsync(context, params, context.getString(R.string.url_get_show), "post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {
						ServiceResponse response = (ServiceResponse) output;
						try {
							JSONObject jsonObject = new JSONObject(response.getData());
							String result = jsonObject.getString("Result");
							// On Success the reply becomes the new cache and isWantsToUpdate turns
							// false, so later calls reparse it until something marks it stale. The
							// adapter is created once and afterwards only receives the new list.
							if (result.equals("Success")) {
								tvNoShow.setVisibility(View.GONE);
								Constants.SHOW_JSON = response.getData();
								isWantsToUpdate = false;
								showList = getShowList(response.getData());
								if (showListAdapter == null) {
									showListAdapter = new ShowListViewAdapter(context, showList, bookMarkMap);
									lvShow.setAdapter(showListAdapter);
								}
								else {
									showListAdapter.setShowList(showList);
									lvShow.setAdapter(showListAdapter);
									showListAdapter.notifyDataSetChanged();
								}
							}
							else {
								// Any other Result shows the no-show text and leaves the current
								// list and cache as they are.
								tvNoShow.setVisibility(View.VISIBLE);
							}
						}
						catch (JSONException je) {
							je.printStackTrace();
							showNetworkError();
						}
						// Runs after success, other results and parse failures alike, so the
						// progress dialog from onResume and the refresh spinner end on any handled
						// reply.
						CommonMethods.hideProcess(context);
						swipeLayout.setRefreshing(false);
					}
				});
		// Cache path: when a reply is cached and no update is pending, the list is rebuilt locally
		// and the prepared task is never executed. The existing adapter is reused if there is one,
		// and the saved scroll row is restored either way; otherwise the task posts the request.
		if (Constants.SHOW_JSON != null && isWantsToUpdate == false) {
			if (Constants.SHOW_JSON != null && showListAdapter != null) {
				showList = getShowList(Constants.SHOW_JSON);
				showListAdapter.setShowList(showList);
				showListAdapter.setBookMarkMap(bookMarkMap);
				lvShow.setAdapter(showListAdapter);
				Log.e("first visible position resume", firstShowVisisblePosition + "");
				lvShow.setSelection(firstShowVisisblePosition);
				CommonMethods.hideProcess(context);
			}
			else if (Constants.SHOW_JSON != null && showListAdapter == null) {
				showList = getShowList(Constants.SHOW_JSON);
				showListAdapter = new ShowListViewAdapter(context, showList, bookMarkMap);
				lvShow.setAdapter(showListAdapter);
				Log.e("first visible position resume", firstShowVisisblePosition + "");
				lvShow.setSelection(firstShowVisisblePosition);
				CommonMethods.hideProcess(context);
			}
		}
		else {
			asyncTask.execute();
		}
	}

	/**
	 * Parse show json and manage data to load.
	 * 
	 * @param result
	 *            - show json
	 * @return - list of data to load in list view
	 */
	private List<ShowModel> getShowList(String result) {
		List<ShowModel> list = new ArrayList<ShowModel>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Reads the Shows array. A missing key stops parsing, and the shows read before it are
			// still returned.
			JSONArray showArray = jsonObject.getJSONArray("Shows");
			for (int i = 0; i < showArray.length(); i++) {
				ShowModel showModel = new ShowModel();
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
				showModel.setCommentCount(showObject.getInt("ShowCommentCount"));
				showModel.setLikeCount(showObject.getInt("ShowLikeCount"));
				JSONArray showImagesArray = showObject.getJSONArray("PlaceImages");
				for (int j = 0; j < showImagesArray.length(); j++) {
					JSONObject showImageObject = showImagesArray.getJSONObject(j);
					showImagesList.add(showImageObject.getString("Image"));
				}
				showModel.setShowImagesList(showImagesList);
				list.add(showModel);
				// The key is the show's index in this reply, matching its position in the returned
				// list.
				bookMarkMap.put(i, showModel);
			}
		}
		catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		return list;
	}

	/**
	 * Called when need to login
	 */
	private void showLoginDialog() {
		// Pressing proceed dismisses the dialog, then opens LoginActivity.
		final CommonDialog dialog = new CommonDialog("please login first", context);
		dialog.showDialog(new DialogClickInterface() {
			@Override
			public void proceedClicked() {
				dialog.dismissDialog();
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
	}

	private void showNetworkError() {
		// Reuses the no-show text view for the network message and stops the refresh spinner.
		tvNoShow.setVisibility(View.VISIBLE);
		tvNoShow.setText(context.getString(R.string.err_network));
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onResume() {
		// Online: the progress dialog shown here is hidden either by the reply handler or by the
		// cache path of getShowDataFromServer.
		if (CommonMethods.isOnline(context)) {
			tvNoShow.setVisibility(View.GONE);
			CommonMethods.showProcess(getString(R.string.alert_please_wait), false, context);
			getShowDataFromServer();
		}
		else if ((showList == null) || (!CommonMethods.isOnline(context) && showList.size() == 0)) {
			showNetworkError();
		}
		else {
			// Offline with shows already loaded: the list is rebuilt from the cache and scrolled
			// back to the saved row.
			showList = getShowList(Constants.SHOW_JSON);
			showListAdapter.setShowList(showList);
			showListAdapter.setBookMarkMap(bookMarkMap);
			lvShow.setAdapter(showListAdapter);
			lvShow.setSelection(firstShowVisisblePosition);
		}
		// onDestroy unregisters this same field, so the field must hold the registered instance. It
		// is registered once until then, so that it also hears the screens opened from here.
		if (updateShowReceiver == null) {
			updateShowReceiver = new UpdateShowReceiver();
			IntentFilter filter = new IntentFilter(Constants.UPDATE_SHOW_ACTION);
			context.registerReceiver(updateShowReceiver, filter);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.e("first visible position", lvShow.getFirstVisiblePosition() + "");
		// Remembered so the list can scroll back here when it is next rebuilt from the cache.
		firstShowVisisblePosition = lvShow.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.e("first visible position", lvShow.getFirstVisiblePosition() + "");
		firstShowVisisblePosition = lvShow.getFirstVisiblePosition();
		// A fragment that the system re-created is replaced before it ever resumed.
		if (updateShowReceiver != null) {
			context.unregisterReceiver(updateShowReceiver);
			updateShowReceiver = null;
		}
		// Marks the cache stale and, when online, starts a fetch whose successful reply replaces
		// Constants.SHOW_JSON.
		isWantsToUpdate = true;
		if (CommonMethods.isOnline(context)) {
			getShowDataFromServer();
		}
		tvNoShow.setVisibility(View.GONE);
		super.onDestroy();
	}

	/**
	 * Broadcast receiver that reloads the shows on the update show action.
	 */
	private class UpdateShowReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast forces a server call; when offline it shows the network message
			// instead of the loaded list.
			isWantsToUpdate = true;
			if (CommonMethods.isOnline(context)) {
				tvNoShow.setVisibility(View.GONE);
				getShowDataFromServer();
			}
			else {
				showNetworkError();
			}
		}
	}
}
