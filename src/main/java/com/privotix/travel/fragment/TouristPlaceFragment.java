/*
 * Shows a list of tourist places loaded by a JSON POST that carries the city, category and type
 * from the application object plus the user id. A load starts when the view is created while
 * online, on a swipe refresh, and on an "update_tp_rm" broadcast. Each load shows a please-wait
 * progress indicator, which the response callback hides. A Success reply fills one reused adapter
 * and installs a new click listener. Any other Result is shown as text, and a reply that fails to
 * parse shows a network error and a toast.
 */
package com.privotix.travel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.adapter.TPListViewAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.listener.TPListViewListener;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristPlaceFragment extends Fragment {

    /**
     * Parsed list from the latest successful reply; the click listener indexes into this list.
     */
    private List<TouristPlaceModel> placeList;
    private ListView lvTouristPlace;
    private Context context;
    private TPListViewListener tpListener;
    private TPListViewAdapter tpAdapter;
    private SwipeRefreshLayout swipeLayout;
    private TextView tvEmptyTP;
    private ApplicationGlobal appGlobal;
    private UpdateTPRMReceiver receiver;

    /**
     * context is set again in onAttach, from the host, so the no-argument constructor that the
     * system re-creates the fragment with leaves no null context for onCreateView.
     */
    public TouristPlaceFragment(Context context) {
        this.context = context;
    }

    public TouristPlaceFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tourist_place,
                container, false);
        lvTouristPlace = (ListView) rootView
                .findViewById(R.id.lv_tourist_place);
        swipeLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.tp_swipeContainer);
        tvEmptyTP = (TextView) rootView.findViewById(R.id.tv_no_tp);
        // The cast fails unless the application class is ApplicationGlobal, which holds the
        // selected city, category and type.
        appGlobal = (ApplicationGlobal) context.getApplicationContext();
        lvTouristPlace.bringToFront();
        // When offline at creation, no request is sent and no progress indicator is shown; only
        // the error text appears.
        if (CommonMethods.isOnline(context)) {
            setTouristPlaceListView();
        } else {
            showNetworkError();
        }
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // When offline, the spinner is stopped here because no request is sent and
                        // no callback will follow.
                        if (CommonMethods.isOnline(context)) {
                            setTouristPlaceListView();
                        } else {
                            showNetworkError();
                            swipeLayout.setRefreshing(false);
                        }

                    }
                });

        return rootView;
    }



    @Override
    public void onResume() {
        // Registered once, until onDestroy.
        if (receiver == null) {
            receiver = new UpdateTPRMReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("update_tp_rm");
            context.registerReceiver(receiver, intentFilter);
        }
        super.onResume();
    }

    /**
     * Pairs with the single registration made in onResume, using the same stored context.
     */
    @Override
    public void onDestroy() {
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Unlike the road map loader, this always sends the request, even when the city id or category
     * id is empty, and lets the reply decide what is shown.
     */
    private void setTouristPlaceListView() {
        // Shown before the request is built; processFinish hides it after the try and catch, so
        // success, a non-Success Result and a parse failure all clear it.
        CommonMethods.showProcess(context.getString(R.string.alert_please_wait),
                false, context);
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        String categoryType;
        String cityId = appGlobal.getCityId();
        String categoryId = appGlobal.getCategoryId();
        categoryType = appGlobal.getCategoryType();
        String userId = CommonMethods.getUserId(context);
        // A null value given to put removes that key, so missing ids or type are left out of the
        // body rather than sent as null.
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("cityId", cityId);
            requestObj.put("categoryId", categoryId);
            requestObj.put("type", categoryType);
            requestObj.put("UserId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postDataParams.put(
                "raw-content", requestObj.toString());
        ServiceCallAsync tpServiceCall = new ServiceCallAsync(
                context, postDataParams, context.getString(R.string.url_tourist_place),
                "Post",
                new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        ServiceResponse serviceResponse = (ServiceResponse) output;
                        JSONObject jsonObject;
                        try {

                            // No data (no connection when sent) parses as an error, shown below.
                            jsonObject = new JSONObject(CommonMethods.trimToBlank(serviceResponse.getData()));
                            // A reply that lacks a Result key throws here and is shown as a
                            // network error; any other Result text goes to the else branch.
                            if (serviceResponse.getData() != null && jsonObject.getString("Result")
                                    .equals("Success")) {
                                placeList = CommonMethods.getTouristPlaceList(serviceResponse
                                        .getData());
                                // An empty Success list shows the empty-state view with whatever
                                // text it already held.
                                if (placeList.size() == 0) {
                                    tvEmptyTP.setVisibility(View.VISIBLE);
                                    tvEmptyTP.bringToFront();
                                    swipeLayout.setVisibility(View.GONE);
                                } else {
                                    tvEmptyTP.setVisibility(View.GONE);
                                    swipeLayout.setVisibility(View.VISIBLE);
                                    swipeLayout.bringToFront();
                                }
                                // One adapter serves the fragment for its whole lifetime; it is
                                // created on the first Success and reused afterwards.
                                if (tpAdapter == null) {
                                    tpAdapter = new TPListViewAdapter(
                                            context, placeList);
                                    lvTouristPlace.setAdapter(tpAdapter);
                                } else {
                                    // The adapter gets a second parse of the reply, while the
                                    // listener below gets placeList from the first parse.
                                    tpAdapter.setPlaceList(CommonMethods
                                            .getTouristPlaceList(serviceResponse
                                                    .getData()));
                                    lvTouristPlace.setAdapter(tpAdapter);
                                    tpAdapter.notifyDataSetChanged();
                                }

                                // A new listener is built on each reply so that item clicks map to
                                // the list just loaded.
                                tpListener = new TPListViewListener(
                                        context, placeList);
                                lvTouristPlace.setOnItemClickListener(tpListener);
                                appGlobal.setTpAdapter(tpAdapter);

                            } else {
                                tvEmptyTP.setVisibility(View.VISIBLE);
                                tvEmptyTP.bringToFront();
                                swipeLayout.setVisibility(View.GONE);
                                // The raw Result string from the server is shown as the message.
                                tvEmptyTP.setText(jsonObject.getString("Result"));

                            }
                            // Stops the spinner on both branches of the Result check; a
                            // JSONException jumps past this line.
                            swipeLayout.setRefreshing(false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showNetworkError();
                            Toast.makeText(context, context.getString(R.string.err_network),
                                    Toast.LENGTH_LONG).show();
                        }
                        // Runs after both the try and the catch; on the catch path
                        // showNetworkError has already called it once.
                        CommonMethods.hideProcess(context);
                    }
                });

        tpServiceCall.execute();
    }


    private class UpdateTPRMReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only one action is added to the filter, so this check passes for every broadcast
            // delivered through it.
            if (intent.getAction().equals("update_tp_rm")) {
                if (CommonMethods.isOnline(context)) {
                    setTouristPlaceListView();
                }
            }
        }
    }

    /**
     * Used both by the offline paths and by the parse-failure path in the callback.
     */
    private void showNetworkError() {
        tvEmptyTP.setVisibility(View.VISIBLE);
        tvEmptyTP.bringToFront();
        swipeLayout.setVisibility(View.GONE);
        tvEmptyTP.setText(context.getString(R.string.err_network));
        // Also hides the progress indicator that setTouristPlaceListView showed before sending the
        // request.
        CommonMethods.hideProcess(context);
    }
}
