/*
 * Lets the user write a comment or reply, posts it to the server and then broadcasts that the
 * calling screens should update. The launching intent supplies the broadcast action, the module
 * and section ids, the parent comment id and whether the base comment is private, and initView
 * uses these to decide how the privacy checkbox behaves. Tapping post checks connectivity, and
 * sendCommentOnServer builds a JSON body and sends it through ServiceCallAsync. Its callback
 * broadcasts the updates and closes the screen on success.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.http.client.ServiceResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {

	private TextView tvCancel, tvPostComment, tvAddress;
	private EditText etComment;
	private ImageView ivPrivacyChecked;
	private String activityAction;
	private boolean isMainComment;
	private CommentListener listener;
	/**
	 * "1" when the comment being answered is private, in which case the new comment is forced
	 * private.
	 */
	private String isBaseCommPrivate;

	private int moduleId;
	private int moduleSectionId;
	private int parentCommentId;
	/**
	 * Either 1 or 0, kept in step with whether the check mark is visible, and sent as IsPrivate.
	 */
	private int isPrivate = 0;

	private RelativeLayout rlPrivacyCheckBox;
	private ApplicationGlobal appGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		createView();
		initView();

		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private void createView() {

		tvCancel = (TextView) findViewById(R.id.tv_cancel_comment);
		tvAddress = (TextView) findViewById(R.id.tv_location);
		tvPostComment = (TextView) findViewById(R.id.tv_post_comment);
		etComment = (EditText) findViewById(R.id.et_comment);

		ivPrivacyChecked = (ImageView) findViewById(R.id.iv_checked_comm);
		rlPrivacyCheckBox = (RelativeLayout) findViewById(R.id.rl_comment_privacy);

	}

	private void initView() {

		appGlobal = (ApplicationGlobal) getApplicationContext();

		Bundle bundle = getIntent().getExtras();
		// Each extra is read under a key taken from string resources, so callers must put them
		// under the same resource strings.
		activityAction = bundle.getString(getString(R.string.comment_on_activity_action));
		isMainComment = bundle.getBoolean(getString(R.string.is_main_comment));
		moduleId = bundle.getInt(getString(R.string.module_id));
		moduleSectionId = bundle.getInt(getString(R.string.module_section_id));
		parentCommentId = bundle.getInt(getString(R.string.parent_comment_id));
		isBaseCommPrivate = bundle.getString(getString(R.string.is_comment_private));

		tvAddress.setText(appGlobal.getCurrentAddress());

		listener = new CommentListener();
		tvCancel.setOnClickListener(listener);
		tvPostComment.setOnClickListener(listener);

		// Comments under these two actions never show the privacy option and keep isPrivate at 0.
		if (activityAction.equals(Constants.TP_COMMENT_ACTION) || activityAction.equals(Constants.ROADMAP_COMMENT_ACTION)) {

			rlPrivacyCheckBox.setVisibility(View.GONE);

		} else {

			// The checkbox is shown already checked but gets no click listener, so the user cannot
			// switch this comment to public.
			if (isBaseCommPrivate.equals("1")) {
				rlPrivacyCheckBox.setVisibility(View.VISIBLE);
				ivPrivacyChecked.setVisibility(View.VISIBLE);
				ivPrivacyChecked.bringToFront();
				isPrivate = 1;
			} else {
				rlPrivacyCheckBox.setVisibility(View.VISIBLE);
				// Only in this branch is the checkbox clickable; each click toggles the mark and
				// isPrivate together.
				rlPrivacyCheckBox.setOnClickListener(listener);
			}
		}

	}

	private class CommentListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.tv_cancel_comment) {
				// The keyboard is hidden before finishing so it does not stay open over the
				// previous screen.
				CommonMethods.hideSoftKeyboard(CommentActivity.this);
				CommentActivity.this.finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}

			else if (v.getId() == R.id.tv_post_comment) {
				if (CommonMethods.isOnline(CommentActivity.this))
					sendCommentOnServer();
				else
					Toast.makeText(CommentActivity.this,
							getString(R.string.err_internet_connection), Toast.LENGTH_LONG)
							.show();
			}

			else if (v.getId() == R.id.rl_comment_privacy) {
				// The check mark's visibility drives the toggle, and isPrivate follows it.
				if (ivPrivacyChecked.getVisibility() == View.VISIBLE) {
					ivPrivacyChecked.setVisibility(View.GONE);
					isPrivate = 0;
				} else {
					ivPrivacyChecked.setVisibility(View.VISIBLE);
					ivPrivacyChecked.bringToFront();
					isPrivate = 1;
				}
			}

		}

	}

	private void sendCommentOnServer() {

		// An empty comment is not sent; a toast asks for text instead.
		if (!CommonMethods.isEmpty(etComment.getText().toString())) {

			CommonMethods.showProcess(getString(R.string.alert_please_wait),
					false, this);
			String userId = CommonMethods.getPreferences(this,
					getString(R.string.pref_user_id));
			String city = CommonMethods.getPreferences(this,
					getString(R.string.preff_current_location));
			DBTravel dbTravel = new DBTravel(this);
			// The server receives a city id looked up from the city name saved as the current
			// location.
			String locationId = dbTravel.fetchCityId(city);

			String postedTime = CommonMethods.getCurrentTime();
			String comment = etComment.getText().toString();

			JSONObject object = new JSONObject();

			// If a put fails, the trace is printed and the object is sent with the fields set
			// before the failure.
			try {
				object.put("ModuleId", moduleId);
				object.put("ModuleSectionId", moduleSectionId);
				object.put("UserId", userId);
				object.put("CommentCityId", locationId);
				object.put("CommentPlace", appGlobal.getCurrentAddress());
				object.put("CommentTime", postedTime);
				object.put("ParentCommentId", parentCommentId);
				object.put("CommentText", comment);
				object.put("IsPrivate", isPrivate);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			HashMap<String, String> params = new HashMap<String, String>();
			// The whole JSON body travels as one "raw-content" parameter of a POST to
			// url_post_comment.
			params.put("raw-content", object.toString());
			ServiceCallAsync commentAsync = new ServiceCallAsync(this, params,
					getString(R.string.url_post_comment), "post",
					new AsyncResponse() {

						@Override
						public void processFinish(Object output) {

							ServiceResponse response = (ServiceResponse) output;

							try {
								JSONObject json = new JSONObject(response
										.getData());
								// Only a Result of exactly "Success" counts. Any other result, or
								// data that fails to parse, shows the network error and leaves the
								// screen open.
								if (json.getString("Result").equals("Success")) {
									
									String actionToUpdateModule = getUpdateModuleAction(moduleId);
									Intent intentUpdateModule = new Intent(actionToUpdateModule);
									Intent actionInSectionFrag = new Intent(activityAction);
									
									// One broadcast carries the module action (help or show) and
									// the other carries the action the caller passed in.
									sendBroadcast(intentUpdateModule);
									sendBroadcast(actionInSectionFrag);
									
									CommentActivity.this.finish();
									overridePendingTransition(
											R.anim.left_in, R.anim.right_out);
								} else {
									Toast.makeText(CommentActivity.this,
											getString(R.string.err_network),
											Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e) {
								Toast.makeText(CommentActivity.this,
										getString(R.string.err_network),
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}

							// Runs after both the success and error branches, so the progress
							// dialog shown before the call is dismissed once a response arrives.
							CommonMethods.hideSoftKeyboard(CommentActivity.this);
							CommonMethods.hideProcess(CommentActivity.this);

						}
					});
			commentAsync.execute();
		} else {

			Toast.makeText(CommentActivity.this,
					getString(R.string.toast_enter_description), Toast.LENGTH_LONG)
					.show();
		}

	}
	
	/**
	 * The help module id maps to the help update action, and every other id maps to the show
	 * update action.
	 */
	private String getUpdateModuleAction(int moduleId) {
		String actionToUpdate;
		if(moduleId == Constants.HELP_MODULE_ID)
			actionToUpdate = Constants.UPDATE_HELP_ACTION;
		else
			actionToUpdate = Constants.UPDATE_SHOW_ACTION;
		
		return actionToUpdate;
	}

}
