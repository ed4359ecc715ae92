/*
 * Lets the user post a text help request tagged with their current place. The screen shows the
 * current address from the shared ApplicationGlobal and wires Cancel and Post to one click
 * listener. Post goes through a connectivity check, then sendHelpDataToServer, which validates the
 * description, builds a JSON body from preferences, the local city table and the global location,
 * and sends it with ServiceCallAsync. The async reply closes the screen and broadcasts
 * UPDATE_HELP_ACTION on success, explains a block, or offers a retry that re-runs the whole send.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonDialog;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.common.DialogClickInterface;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.http.client.ServiceResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHelpActivity extends Activity {
	private TextView tvCancel, tvPost, tvLocation;
	private EditText etHelpDesc;
	private AddHelpClickListener clickListener;
	private ApplicationGlobal appGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_help);
		createView();
		initView();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private void createView() {
		tvCancel = (TextView) findViewById(R.id.tv_cancel_help);
		tvPost = (TextView) findViewById(R.id.tv_post_help);
		tvLocation = (TextView) findViewById(R.id.tv_add_help_location);
		etHelpDesc = (EditText) findViewById(R.id.et_add_help);
	}

	/**
	 * Must run after createView, because it writes to and attaches listeners on the views that
	 * createView looked up.
	 */
	private void initView() {
		clickListener = new AddHelpClickListener();
		appGlobal = (ApplicationGlobal) getApplicationContext();
		tvLocation.setText(appGlobal.getCurrentAddress());
		tvCancel.setOnClickListener(clickListener);
		tvPost.setOnClickListener(clickListener);
	}

	/**
	 * Handles both buttons by view id; a click on any other view does nothing.
	 */
	private class AddHelpClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_cancel_help) {
				CommonMethods.hideSoftKeyboard(AddHelpActivity.this);
				// Cancelling is confirmed first; only proceedClicked closes the screen, with the
				// reverse slide of the one played on open.
				CommonDialog dialog = new CommonDialog(getString(R.string.alert_cancel_show_help), AddHelpActivity.this);
				dialog.showDialog(new DialogClickInterface() {

					@Override
					public void proceedClicked() {
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				});
			} else if (v.getId() == R.id.tv_post_help) {
				// Only the connectivity check happens here; input validation waits until
				// sendHelpDataToServer, so an offline user gets the network toast even with an
				// empty description.
				if (CommonMethods.isOnline(AddHelpActivity.this)) {
					sendHelpDataToServer();
				} else {
					Toast.makeText(AddHelpActivity.this, getString(R.string.err_internet_connection), Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * method to perform request on server
	 */
	private void sendHelpDataToServer() {
		// An empty description stops the send before the progress dialog appears, so there is
		// nothing to hide on this path.
		if (CommonMethods.isEmpty(etHelpDesc.getText().toString())) {
			Toast.makeText(AddHelpActivity.this, getString(R.string.toast_enter_description), Toast.LENGTH_LONG).show();
		} else {
			CommonMethods.showProcess(getString(R.string.alert_posting_show_help), false, this);
			String userId = CommonMethods.getPreferences(this, getString(R.string.pref_user_id));
			String locationName = appGlobal.getCurrLocation();
			// The city id comes from the local database by the current location name, not from the
			// server.
			String cityId = new DBTravel(this).fetchCityId(locationName);
			double latitude = appGlobal.getLatitude();
			double longitude = appGlobal.getLongitude();

			JSONObject jsonobject = new JSONObject();

			try {
				jsonobject.put("UserId", userId);
				jsonobject.put("HelpCityId", cityId);
				jsonobject.put("HelpDescription", etHelpDesc.getText().toString());
				jsonobject.put("PlaceLatitude", latitude);
				jsonobject.put("PlaceLongitude", longitude);
				jsonobject.put("HelpLocation", appGlobal.getCurrentAddress());
				jsonobject.put("PostedTime", CommonMethods.getCurrentTime());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap<String, String> postData = new HashMap<String, String>();
			// The whole JSON body travels as one string under the raw-content key, not as separate
			// form fields.
			postData.put("raw-content", jsonobject.toString());

			// The reply arrives in processFinish as a ServiceResponse; every branch below ends by
			// hiding the keyboard and the progress dialog shown before the call.
			ServiceCallAsync postHelpasync = new ServiceCallAsync(this, postData, getString(R.string.url_post_help), "post", new AsyncResponse() {

				@Override
				public void processFinish(Object output) {
					ServiceResponse result = (ServiceResponse) output;
					try {
						// No data (the network dropped before the request went out) reads as an empty
						// reply, which fails below like a malformed one and offers a retry.
						JSONObject response = new JSONObject(CommonMethods.trimToBlank(result.getData()));
						// Matching is exact and case-sensitive, so a reply such as "success" falls
						// through to the retry dialog.
						if (response.getString("Result").equals("Success")) {
							CommonMethods.hideSoftKeyboard(AddHelpActivity.this);
							Intent i = new Intent(Constants.UPDATE_HELP_ACTION);
							sendBroadcast(i);
							finish();
							overridePendingTransition(R.anim.left_in, R.anim.right_out);
						} else {
							// A blocked user is only told so; proceeding closes the screen without
							// retrying.
							if (response.getString("Result").equals("blocked")) {
								CommonDialog dialog = new CommonDialog(getString(R.string.err_user_is_blocked), AddHelpActivity.this);
								dialog.showDialog(new DialogClickInterface() {

									@Override
									public void proceedClicked() {
										finish();
									}
								});
							} else {
								CommonDialog dialog = new CommonDialog(getString(R.string.err_network_posting), AddHelpActivity.this);
								dialog.showDialog(new DialogClickInterface() {

									@Override
									public void proceedClicked() {
										// The retry rebuilds the payload from the current text
										// field and location, so edits made meanwhile are posted.
										sendHelpDataToServer();

									}
								});
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not JSON, or has no Result, failed as well: the same retry.
						new CommonDialog(getString(R.string.err_network_posting), AddHelpActivity.this).showDialog(new DialogClickInterface() {
							@Override
							public void proceedClicked() {
								sendHelpDataToServer();
							}
						});
					}
					CommonMethods.hideSoftKeyboard(AddHelpActivity.this);
					CommonMethods.hideProcess(AddHelpActivity.this);
				}
			});
			postHelpasync.execute();
		}

	}

}
