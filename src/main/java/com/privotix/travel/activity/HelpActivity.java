/*
 * Shows a refreshable list of help posts for the user's current latitude and longitude range, with
 * a button to add a new post. Each load goes through getHelpDataFromServer, which either re-parses
 * the last response kept in Constants.HELP_JSON or POSTs to the help URL. The response is turned
 * into HelpModel objects by getHelpList and handed to the list adapter. The isWantsToUpdate flag
 * picks between cache and network. onResume, the swipe gesture, the update broadcast and onDestroy
 * all lead into that same method.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.adapter.HelpActivityLVAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonDialog;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.common.DialogClickInterface;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.HelpModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends Fragment {

	private View helpLayout;
	private ImageView ivAddHelpButton;
	private ListView lvHelp;
	private List<HelpModel> helpList;
	private HelpActivityLVAdapter helpAdapter;
	private Context context;
	/**
	 * Keyed by position in the parsed list and shared with the adapter, so made once, as the
	 * adapter is, and not anew with each view.
	 */
	public HashMap<Integer, HelpModel> bookMarkMap = new HashMap<Integer, HelpModel>();
	/**
	 * When true, the next getHelpDataFromServer call skips Constants.HELP_JSON and goes to the
	 * network. Only a successful response sets it back to false.
	 */
	private boolean isWantsToUpdate = false;
	private ApplicationGlobal appGlobal;
	private SwipeRefreshLayout swipeLayout;
	private TextView tvNoHelp;
	private UpdateHelpReceiver updateHelpReceiver;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public HelpActivity(Context context) {
		this.context = context;
	}

	public HelpActivity() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The system re-creates this fragment through the no-argument constructor, so the context
		// comes from the host here.
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * Create main help layout view
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		helpLayout = inflater.inflate(R.layout.activity_help, container, false);
		createView();
		initView();
		return helpLayout;
	}

	/**
	 * create view instance
	 */
	private void createView() {
		ivAddHelpButton = (ImageView) helpLayout
				.findViewById(R.id.iv_add_help);
		lvHelp = (ListView) helpLayout.findViewById(R.id.lv_help);
		swipeLayout = (SwipeRefreshLayout) helpLayout
				.findViewById(R.id.help_swipeContainer);
		tvNoHelp = (TextView) helpLayout.findViewById(R.id.tv_no_help_found);
	}

	/**
	 * initialized different components
	 * 
	 * @return void
	 */
	private void initView() {
		// The application object supplies the coordinate range sent with each request. context
		// must already be set, by the constructor or by onAttach.
		appGlobal = (ApplicationGlobal) context.getApplicationContext();
		/*
		 * Notify swipe to the user
		 */
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		/*
		 * Go to AddHelpActivity
		 */
		ivAddHelpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Three outcomes. Valid user info opens AddHelpActivity. A missing user id or the
				// id "0" counts as not logged in and shows the login dialog. Any other id means
				// the user is logged in but the profile is incomplete.
				String userId = CommonMethods.getPreferences(context,
						context.getString(R.string.pref_user_id));
				if (CommonMethods.isUserInfoValid(context)) {
					Intent intent = new Intent(context, AddHelpActivity.class);
					startActivity(intent);
				} else if (CommonMethods.isEmpty(userId) || userId.equals("0")) {
					showLoginDialog();
				} else {
					CommonMethods.showCompleteInfoDialog(context);
				}
			}
		});

		/*
		 * handle swipe
		 */
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Set before the fetch so that the cached response is not reused.
						isWantsToUpdate = true;
						if (CommonMethods.isOnline(context)) {
							tvNoHelp.setVisibility(View.GONE);
							getHelpDataFromServer();
						} else if (helpList == null || (!CommonMethods.isOnline(context) && helpList.size() == 0)) {
							showNetworkError();
						}
						// The fetch runs asynchronously, so the spinner stops here at once. The
						// response callback stops it again.
						swipeLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * Populate help list from service
	 * 
	 */
	private void getHelpDataFromServer() {
		// The body holds the user id and the from and to latitude and longitude. It travels as one
		// "raw-content" string parameter. A JSONException drops the remaining fields, but the
		// request is still made.
		JSONObject jsonObject = new JSONObject();
		try {
			String userId = CommonMethods.getUserId(context);
			jsonObject.put("UserId", userId);
			jsonObject.put("LatitudeFrom", appGlobal.getLatitudeFrom());
			jsonObject.put("LatitudeTo", appGlobal.getLatitudeTo());
			jsonObject.put("LongitudeFrom", appGlobal.getLongitudeFrom());
			jsonObject.put("LongitudeTo", appGlobal.getLongitudeTo());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, String> parmList = new HashMap<String, String>();
		parmList.put("raw-content", jsonObject.toString());

		// The task is built on every call but only executed in the network branch below.
		ServiceCallAsync helpAsync = new ServiceCallAsync(context, parmList,
				context.getString(R.string.url_get_help), "post", new AsyncResponse() {
					@Override
					public void processFinish(Object output) {
						ServiceResponse serviceResponse = (ServiceResponse) output;
						JSONObject jsonResponse;
						try {
							// Only a "Result" of "Success" replaces the list. Any other value
							// shows the no-help text and keeps the old rows. Unparseable data
							// shows the network error.
							jsonResponse = new JSONObject(serviceResponse.getData());
							String result = jsonResponse.getString("Result");
							if (result.equals("Success"))
							{
								tvNoHelp.setVisibility(View.GONE);
								helpList = getHelpList(serviceResponse.getData());
								// Caches the raw response for later calls that are not forced to
								// update.
								Constants.HELP_JSON = serviceResponse.getData();
								isWantsToUpdate = false;
								if(helpAdapter == null){
									helpAdapter = new HelpActivityLVAdapter(context, helpList, bookMarkMap);
									lvHelp.setAdapter(helpAdapter);
								}else{
									helpAdapter.setHelpList(helpList);
									lvHelp.setAdapter(helpAdapter);
									helpAdapter.notifyDataSetChanged();
								}
							}else{
								tvNoHelp.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showNetworkError();
						}
						// Runs on every response outcome, so the progress dialog shown by onResume
						// is always hidden.
						swipeLayout.setRefreshing(false);
						CommonMethods.hideProcess(context);
					}
				});
		

		// With a cached response and no forced update, the cache is parsed again and no request is
		// made. An existing adapter only gets the new list, and a missing one is created.
		if (Constants.HELP_JSON != null && !isWantsToUpdate) {
			if(Constants.HELP_JSON != null && helpAdapter != null){
				helpList = getHelpList(Constants.HELP_JSON);
				helpAdapter.setHelpList(helpList);
				lvHelp.setAdapter(helpAdapter);
				CommonMethods.hideProcess(context);
			}else if(Constants.HELP_JSON != null && helpAdapter == null){
				helpList = getHelpList(Constants.HELP_JSON);
				helpAdapter = new HelpActivityLVAdapter(context, helpList, bookMarkMap);
				lvHelp.setAdapter(helpAdapter);
				CommonMethods.hideProcess(context);
			}
		} else {
			helpAsync.execute();
		}
	}

	/**
	 * populate list with help object
	 * 
	 * @param strHelpJson
	 * @return List<HelpModel>
	 */
	private List<HelpModel> getHelpList(String strHelpJson) {
		List<HelpModel> helpList = new ArrayList<HelpModel>();
		try {
			// A JSONException stops the loop, so the list returned holds only the entries read
			// before the failing one. A response without a "Help" array yields an empty list.
			JSONObject jsonObject = new JSONObject(strHelpJson);
			JSONArray helpJsonArray = jsonObject.getJSONArray("Help");
			for (int iCount = 0; iCount < helpJsonArray.length(); iCount++) {
				HelpModel helpModel = new HelpModel();
				JSONObject jsonHelpObject = helpJsonArray.getJSONObject(iCount);
				helpModel.setUserName(jsonHelpObject.getString("UserName"));
				helpModel
						.setHelpDesc(jsonHelpObject.getString("HelpDescription"));
				helpModel.setHelpImage(jsonHelpObject.getString("UserImage"));
				helpModel.setHelpLocation(jsonHelpObject.getString("HelpPlace"));
				helpModel.setHelpTime(jsonHelpObject.getString("PostedTime"));
				// HelpId arrives as a string and is parsed to an int. IsBookMarked and
				// HelpCommentCount are read directly as ints.
				helpModel.setHelpId(Integer.parseInt(jsonHelpObject.getString("HelpId")));
				helpModel.setUserId(jsonHelpObject.getString("UserId"));
				helpModel.setIsBookMarked(jsonHelpObject.getInt("IsBookMarked"));
				helpModel.setCommentCount(jsonHelpObject.getInt("HelpCommentCount"));
				helpList.add(helpModel);
				// Keys are array indices, so key i maps to the same model as row i of the returned
				// list. A reparse overwrites existing keys.
				bookMarkMap.put(iCount, helpModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return helpList;
	}

	/**
	 * show login dialog if user is not logged in into app
	 * 
	 * @return void
	 */
	private void showLoginDialog() {
		final CommonDialog dialog = new CommonDialog(
				"please login first", context);
		dialog.showDialog(new DialogClickInterface() {
			@Override
			public void proceedClicked() {
				// The dialog is dismissed before LoginActivity starts.
				dialog.dismissDialog();
				Intent loginIntent = new Intent(context, LoginActivity.class);
				context.startActivity(loginIntent);
			}
		});
	}

	/**
	 * Display help has no network error
	 * 
	 * @return void
	 */
	private void showNetworkError() {
		// tvNoHelp is reused for the network message by replacing its text.
		tvNoHelp.setVisibility(View.VISIBLE);
		tvNoHelp.setText(context.getString(R.string.err_network));
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onResume() {
		// When online, a progress dialog is shown, and the fetch's callback or its cache branch
		// hides it. When offline, a list with rows is rebuilt from the cached JSON. A null or
		// empty list shows the network error instead.
		if (CommonMethods.isOnline(context)) {
			tvNoHelp.setVisibility(View.GONE);
			CommonMethods.showProcess(
					getString(R.string.alert_please_wait), false, context);
			getHelpDataFromServer();
		}else if(helpList != null){
			if(CommonMethods.isOnline(context) || helpList.size() != 0){
				// Rebuilds from the cached response string, not from the current list object.
				helpList = getHelpList(Constants.HELP_JSON);
				helpAdapter.setHelpList(helpList);
				lvHelp.setAdapter(helpAdapter);
			}else{
				showNetworkError();
			}
		}else{
			showNetworkError();
		}
		// Lets other screens request a reload by broadcasting Constants.UPDATE_HELP_ACTION. Registered
		// once until onDestroy, so that it also hears the screens opened from here.
		if (updateHelpReceiver == null) {
			updateHelpReceiver = new UpdateHelpReceiver();
			IntentFilter filter = new IntentFilter(
					Constants.UPDATE_HELP_ACTION);
			context.registerReceiver(updateHelpReceiver, filter);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// A fragment that the system re-created is replaced before it ever resumed.
		if (updateHelpReceiver != null) {
			context.unregisterReceiver(updateHelpReceiver);
			updateHelpReceiver = null;
		}
		// Forces a network fetch on the way out, so that the cache is refreshed on success.
		isWantsToUpdate = true;
		if (CommonMethods.isOnline(context)) {
			tvNoHelp.setVisibility(View.GONE);
			getHelpDataFromServer();
		}
		super.onDestroy();
	}
	
	/**
	 * Class to handle broadcast intent
	 *
	 */
	private class UpdateHelpReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast always forces a network fetch. The online check uses the context the
			// receiver is given.
			isWantsToUpdate = true;
			if (CommonMethods.isOnline(context)) {
				tvNoHelp.setVisibility(View.GONE);
				getHelpDataFromServer();
			} else {
				showNetworkError();
			}
			
		}
	}
}
