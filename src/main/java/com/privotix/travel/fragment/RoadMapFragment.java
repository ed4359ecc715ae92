/*
 * Shows a list of road map entries fetched from a web service for the city and category stored in
 * the application object. A load starts when the view is created, on a swipe refresh, and on an
 * "update_tp_rm" broadcast. Each load posts a JSON request. When the reply's Result is Success,
 * the reply is parsed into RoadMapModel items, which are bound to one reused adapter and a new
 * click listener. Any other Result, or a reply that fails to parse, replaces the list with a text
 * view showing the server's Result or a network error.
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
import com.privotix.travel.adapter.RMListViewAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.listener.RMListViewListener;
import com.privotix.travel.model.RoadMapModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadMapFragment extends Fragment {
    /**
     * Latest parsed list, replaced on every successful reply and handed to both the adapter and a
     * new click listener.
     */
    private List<RoadMapModel> roadMapList;
    private ListView lvRoadMap;
    private Context context;
    private SwipeRefreshLayout swipeLayout;
    private RMListViewListener rmListener;
    private RMListViewAdapter rmAdapter;
    private TextView tvEmptyRM;
    private UpdateTPRMReceiver receiver;
    private ApplicationGlobal appGlobal;

    /**
     * context is set again in onAttach, from the host, so the no-argument constructor that the
     * system re-creates the fragment with leaves no null context for onCreateView.
     */
    public RoadMapFragment(Context context) {
        this.context = context;
    }

    public RoadMapFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_road_map, container,
                false);
        lvRoadMap = (ListView) rootView.findViewById(R.id.lv_road_map);
        swipeLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.rm_swipeContainer);
        tvEmptyRM = (TextView) rootView.findViewById(R.id.tv_no_rm);
        // The application object supplies the city id, category id and category type that
        // setRoadMapList sends; the cast fails if the application is not an ApplicationGlobal.
        appGlobal = (ApplicationGlobal) context.getApplicationContext();
        lvRoadMap.bringToFront();
        // When offline at creation no request is made, and the error text takes the list's place.
        if (CommonMethods.isOnline(context)) {
            setRoadMapList();
        } else {
            showNetworkError();
        }

        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner must be stopped here, because no request is sent and
                // so no callback will stop it.
                if (CommonMethods.isOnline(context)) {
                    setRoadMapList();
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
        // TouristPlaceFragment listens for the same "update_tp_rm" action, so one broadcast
        // reloads both lists. Registered once, until onDestroy.
        if (receiver == null) {
            receiver = new UpdateTPRMReceiver();
            IntentFilter filter = new IntentFilter(
                    "update_tp_rm");
            context.registerReceiver(receiver, filter);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver created in the first onResume.
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Builds a JSON body with cityId, categoryId, type and UserId and sends it as the single
     * "raw-content" POST parameter. org.json's put removes a key whose value is null, so a null
     * type or user id is left out of the body.
     */
    private void setRoadMapList() {
        HashMap<String, String> postDataParams = new HashMap<String, String>();
        String categoryType;
        String cityId = appGlobal.getCityId();
        String categoryId = appGlobal.getCategoryId();
        categoryType = appGlobal.getCategoryType();
        String userId = CommonMethods.getUserId(context);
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
                        try {

                            // No data (no connection when sent) parses as an error, shown below.
                            JSONObject jsonObject = new JSONObject(CommonMethods.trimToBlank(serviceResponse.getData()));
                            // A JSON reply with no Result key throws here and takes the
                            // network-error path; any other Result value goes to the else branch.
                            if (serviceResponse.getData() != null && jsonObject.getString("Result")
                                    .equals("Success")) {
                                roadMapList = CommonMethods.getRoadMapList(serviceResponse
                                        .getData());
                                // A successful but empty list still shows the empty-state view,
                                // which keeps whatever text it held before.
                                if (roadMapList.size() == 0) {
                                    tvEmptyRM.setVisibility(View.VISIBLE);
                                    tvEmptyRM.bringToFront();
                                    swipeLayout.setVisibility(View.GONE);
                                } else {
                                    tvEmptyRM.setVisibility(View.GONE);
                                    swipeLayout.setVisibility(View.VISIBLE);
                                    swipeLayout.bringToFront();
                                }
                                // The first adapter is kept for the fragment's lifetime; later
                                // replies push the new list into it and set it on the list view
                                // again.
                                if (rmAdapter == null) {
                                    rmAdapter = new RMListViewAdapter(
                                            context, roadMapList);
                                    lvRoadMap.setAdapter(rmAdapter);
                                } else {
                                    rmAdapter.setRoadMapList(roadMapList);
                                    lvRoadMap.setAdapter(rmAdapter);
                                    rmAdapter.notifyDataSetChanged();
                                }

                                // A new listener is built on each reply, so clicks refer to the
                                // current list rather than an earlier one.
                                rmListener = new RMListViewListener(
                                        context, roadMapList);
                                lvRoadMap.setOnItemClickListener(rmListener);
                                appGlobal.setRmAdapter(rmAdapter);
                            } else {
                                tvEmptyRM.setVisibility(View.VISIBLE);
                                tvEmptyRM.bringToFront();
                                swipeLayout.setVisibility(View.GONE);
                                // The server's Result value itself becomes the message shown.
                                tvEmptyRM.setText(jsonObject.getString("Result"));
                            }
                            // Reached on both the Success and the non-Success branch; a
                            // JSONException skips this line, so the spinner keeps its current
                            // state.
                            swipeLayout.setRefreshing(false);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The failure is reported both by the inline error text and by a long
                            // toast.
                            showNetworkError();
                            Toast.makeText(context, context.getString(R.string.err_network),
                                    Toast.LENGTH_LONG).show();
                        }


                    }
                });

        // With an empty city id or category id, the request is built but not sent, so
        // processFinish does not run and the view is left as it was.
        if (!CommonMethods.isEmpty(cityId)
                && !CommonMethods.isEmpty(categoryId)) {
            tpServiceCall.execute();
        }
    }


    /**
     * The filter holds only the "update_tp_rm" action, so every broadcast that arrives here
     * triggers a reload; broadcasts received while offline are ignored.
     */
    private class UpdateTPRMReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (CommonMethods.isOnline(context)) {
                setRoadMapList();
            }

        }
    }

    /**
     * Hides the swipe container, which also hides the list inside it, and shows the error text;
     * the refresh spinner is left to the caller.
     */
    private void showNetworkError(){
        tvEmptyRM.setVisibility(View.VISIBLE);
        tvEmptyRM.bringToFront();
        swipeLayout.setVisibility(View.GONE);
        tvEmptyRM.setText(context.getString(R.string.err_network));
    }

}
