/*
 * Shows one road map's details taken from the model held by ApplicationGlobal, lists its comments
 * fetched from the server, and lets the user follow or unfollow the road map through a slide-up
 * panel. onCreate fills the header from the model and starts the comment fetch. The fetch callback
 * rebuilds hmExpand and then redraws every comment row, and a broadcast carrying the road-map
 * comment action repeats that fetch. One RoadMapDetailsClickListener handles the comment button,
 * the follower label, comment rows and "more" rows, checking the stored user profile before
 * opening CommentActivity or the follow panel. The panel's views live in fields shared by
 * showFollowDialog, feildsAreValid and the follow callback, and dialogView tells onBackPressed
 * whether a panel is open.
 */
package com.privotix.travel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.CommentModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.SubCommentModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hmExpand, used throughout, maps each comment's position in rmCommentList to whether all of its
 * replies are drawn.
 */
public class RoadMapDetailsActivity extends AbstractActivity {

	private TextView tvComment, userName, userDetails, roadMapName, numPeople,
			travelBy, fromDate, toDate, tvFollowersCount;
	private ImageView userImage, followDialogUserImage, ivGender;
	private WebView rmDetailsWebView;
	/**
	 * Comments in the order the server returned them; a comment's index here is its key in
	 * hmExpand and the tag on its more row.
	 */
	private List<CommentModel> rmCommentList;
	private LinearLayout llMainCommentParent, llFollowDialogArea;
	private AlertDialog.Builder builder;
	private TextView tvConfirmYes, tvConfirmNo, tvUnFollow, tvNickName, tvName,
			tvRelation, tvUserType;
	private EditText etLicenseNum;
	private Dialog dilaog;
	/**
	 * FOLLOW and UN_FOLLOW are the IsFollow values sent to the server; showFollowDialog separately
	 * treats an isFollowing of 0 as not following.
	 */
	private static int FOLLOW = 1;
	private static int UN_FOLLOW = 0;
	/**
	 * Root of the follow panel currently shown, or null when none; onBackPressed and
	 * closeFollowDialog both test it.
	 */
	private View dialogView;
	private RoadMapDetailsClickListener itemClickListener;
	public RoadMapModel rmModel;
	/**
	 * Created and registered only in the first onResume; the null check there keeps later resumes
	 * from registering a second receiver.
	 */
	private CommentReceiver commReceiver;
	private ApplicationGlobal appGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.activity_rm_details_page);
		// createView must run before initView, which writes into the views it looks up.
		createView();
		initView();
	}

	private void createView() {
		userName = (TextView) findViewById(R.id.tv_rm_details_username);
		userDetails = (TextView) findViewById(R.id.tv_rm_details_userdetails);
		roadMapName = (TextView) findViewById(R.id.tv_roadmap_details_title);
		numPeople = (TextView) findViewById(R.id.tv_traveling_people);
		travelBy = (TextView) findViewById(R.id.tv_traveling_by);
		fromDate = (TextView) findViewById(R.id.tv_traveling_from_date);
		toDate = (TextView) findViewById(R.id.tv_traveling_to_date);
		tvFollowersCount = (TextView) findViewById(R.id.tv_rm_follower_count);
		userImage = (ImageView) findViewById(R.id.iv_rm_details_user_image);
		rmDetailsWebView = (WebView) findViewById(R.id.wv_rm_details);
		tvComment = (TextView) findViewById(R.id.tv_rm_comment);
		llFollowDialogArea = (LinearLayout) findViewById(R.id.ll_follower_dialog_area);
		llMainCommentParent = (LinearLayout) findViewById(R.id.ll_rm_main_comment_parent);
	}

	private void initView() {
		// Starts empty and is filled only when the comment fetch returns, before any comment row
		// is drawn.
		hmExpand = new HashMap<Integer, Boolean>();
		itemClickListener = new RoadMapDetailsClickListener();
		appGlobal = (ApplicationGlobal) getApplicationContext();
		rmModel = appGlobal.getRoadMapDetailsModel();
		userName.setText(rmModel.getUserName());
		userDetails.setText(rmModel.getUserDescription());
		roadMapName.setText(rmModel.getRoadMapName());
		// Appending an empty string turns the count into text, since setText with an int would be
		// read as a string resource id.
		numPeople.setText(rmModel.getRoadMapPeopleQuantity() + "");
		travelBy.setText(rmModel.getRoadMapTravelBy());
		fromDate.setText(rmModel.getRoadMapFromdate() + " 至 ");
		toDate.setText(rmModel.getRoadMapToDate());
		tvFollowersCount.setText("跟随(" + rmModel.getFollowersCount() + ")");
		AsyncImageDownloader downloader = new AsyncImageDownloader(this,
				rmModel.getUserImage(), userImage, false);
		downloader.execute();

		String html = rmModel.getRmSubDescription();
		// With a null base URL, relative links in the description have nothing to resolve against;
		// the text is loaded as UTF-8 HTML.
		rmDetailsWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
				null);
		rmDetailsWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The comment area stays empty until this request's callback runs.
		getRMCommentsFromServer();

		tvComment.setOnClickListener(itemClickListener);
		tvFollowersCount.setOnClickListener(itemClickListener);
	}

	/**
	 * Posts the module id and this road map's id as a raw JSON body, then replaces rmCommentList,
	 * recomputes hmExpand and redraws all comments. For road map 42 the body is
	 * {"ModuleId":<module id>,"ModuleSectionId":42}. Every call, including those from
	 * CommentReceiver, recomputes expansion, so a comment the user expanded collapses again if it
	 * still has more than four replies.
	 */
	private void getRMCommentsFromServer() {
		String paramJson = "{\"ModuleId\":" + Constants.ROAD_MAP_MODULE_ID
				+ ",\"ModuleSectionId\":" + rmModel.getRoadMapId() + "}";
		HashMap<String, String> serviceParams = new HashMap<String, String>();
		serviceParams.put("raw-content", paramJson);
		ServiceCallAsync rmCommentAsync = new ServiceCallAsync(this,
				serviceParams, getString(R.string.url_get_comment), "post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {
						ServiceResponse response = (ServiceResponse) output;
						rmCommentList = CommonMethods.prepareCommentList(
								RoadMapDetailsActivity.this, response.getData(),
								"0");
						// Must run before setRoadMapCommentLayout, which unboxes hmExpand.get(i)
						// for every position and needs an entry for each.
						prepareExpandHashMap();
						setRoadMapCommentLayout();
					}
				});
		rmCommentAsync.execute();
	}

	// Comments with more than four replies start collapsed
	private void prepareExpandHashMap() {
		// Entries are overwritten by position; for example 5 replies give false and 4 give true.
		// Keys left over from a longer earlier list are never read, since drawing loops only to
		// the current size.
		for (int i = 0; i < rmCommentList.size(); i++) {
			CommentModel model = rmCommentList.get(i);
			if (model.getSubCommentList().size() > 4) {
				hmExpand.put(i, false);
			} else {
				hmExpand.put(i, true);
			}
		}
	}

	/**
	 * Redraws every comment from scratch; clearing the parent first keeps repeated calls, from a
	 * fetch or a more-row click, from stacking duplicate rows. Each comment row and its reply
	 * container carry the comment id and privacy flag as tags, keyed by two view ids used only as
	 * keys.
	 */
	private void setRoadMapCommentLayout() {
		llMainCommentParent.removeAllViews();
		for (int i = 0; i < rmCommentList.size(); i++) {
			final CommentModel model = rmCommentList.get(i);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mainParent = inflater.inflate(
					R.layout.show_details_comment_lv_child, null);
			ImageView userImage = (ImageView) mainParent
					.findViewById(R.id.iv_show_comment_user_icon);
			TextView tvUsername = (TextView) mainParent
					.findViewById(R.id.tv_show_comment_username);
			TextView tvTime = (TextView) mainParent
					.findViewById(R.id.tv_show_comment_time);
			TextView tvPlace = (TextView) mainParent
					.findViewById(R.id.tv_show_comment_place);
			TextView tvMainComment = (TextView) mainParent
					.findViewById(R.id.tv_main_comment);
			RelativeLayout rlMainParent = (RelativeLayout) mainParent
					.findViewById(R.id.rl_comment);
			LinearLayout llSubCommentParent = (LinearLayout) mainParent
					.findViewById(R.id.ll_subcomment_parent);

			tvMainComment.setText(model.getBaseComment());
			tvUsername.setText(model.getUserName());
			tvTime.setText(model.getTime());
			tvPlace.setText(model.getPlace());
			AsyncImageDownloader downloader = new AsyncImageDownloader(this,
					model.getUserImage(), userImage, false);
			downloader.execute();

			final List<SubCommentModel> subCommentList = model
					.getSubCommentList();
			// Expanded comments show all replies in list order, numbered from 1.
			if (hmExpand.get(i)) {
				for (int j = 0; j < subCommentList.size(); j++) {
					SubCommentModel subModel = subCommentList.get(j);
					LayoutInflater subInflater = (LayoutInflater) this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View subParent = subInflater.inflate(
							R.layout.sub_comm_lv_child, null);
					TextView tvUserName = (TextView) subParent
							.findViewById(R.id.tv_sub_comm_username);
					TextView tvComment = (TextView) subParent
							.findViewById(R.id.tv_sub_comment);
					TextView tvFlowCount = (TextView) subParent
							.findViewById(R.id.tv_sub_comment_flow);
					tvUserName.setText(subModel.getUserName());
					tvComment.setText(subModel.getSubComment());
					tvFlowCount.setText((j + 1) + " 楼");
					llSubCommentParent.addView(subParent);
				}
			} else {
				// Collapsed: first two replies, a "more" row, then the last two replies
				for (int j = 0; j < 5; j++) {
					LayoutInflater subInflater = (LayoutInflater) this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View subParent = subInflater.inflate(
							R.layout.sub_comm_lv_child, null);
					TextView tvUserName = (TextView) subParent
							.findViewById(R.id.tv_sub_comm_username);
					TextView tvComment = (TextView) subParent
							.findViewById(R.id.tv_sub_comment);
					TextView tvFlowCount = (TextView) subParent
							.findViewById(R.id.tv_sub_comment_flow);
					TextView tvMoreComment = (TextView) subParent
							.findViewById(R.id.tv_more_comment);
					// This branch runs only for more than four replies, so indexes 0, 1, size-2
					// and size-1 are distinct and exist. With 7 replies the rows are replies 1 and
					// 2, the more row, then list indexes 5 and 6 labelled 6 and 7.
					if (j < 2) {
						SubCommentModel subModel = subCommentList.get(j);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						tvFlowCount.setText((j + 1) + " 楼");
					} else if (j == 2) {
						// The more row reuses the reply layout; its floor label is hidden and no
						// reply text is set on it.
						tvMoreComment.setVisibility(View.VISIBLE);
						tvFlowCount.setVisibility(View.GONE);
						// The comment's list position is stored as the tag. The more-row click
						// reads it back to mark that comment expanded, then rebuilds the whole
						// list.
						tvMoreComment.setTag(i);
						tvMoreComment.setOnClickListener(itemClickListener);
					} else if (j == 3) {
						SubCommentModel subModel = subCommentList
								.get(subCommentList.size() - 2);
						tvMoreComment.setVisibility(View.GONE);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						// Floor labels are 1-based, so list index size-2 is labelled size-1.
						tvFlowCount.setText((subCommentList.size() - 1) + " 楼");
					} else if (j == 4) {
						SubCommentModel subModel = subCommentList
								.get(subCommentList.size() - 1);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						tvFlowCount.setText((subCommentList.size()) + " 楼");
					}
					llSubCommentParent.addView(subParent);
				}
			}

			// The click listener reads both tags back to open CommentActivity as a reply to this
			// comment; the id is cast to Integer there.
			llSubCommentParent.setTag(R.id.tv_comment_title,
					model.getBaseCommentId());
			llSubCommentParent.setTag(R.id.tv_comment_privacy,
					model.getIsPrivate());
			rlMainParent
					.setTag(R.id.tv_comment_title, model.getBaseCommentId());
			rlMainParent
					.setTag(R.id.tv_comment_privacy, model.getIsPrivate());
			// Tapping the comment body or its reply block leads to the same reply screen; the more
			// row inside has its own listener.
			llSubCommentParent.setOnClickListener(itemClickListener);
			rlMainParent.setOnClickListener(itemClickListener);
			llMainCommentParent.addView(mainParent);
		}
	}

	/**
	 * Inflates a fresh panel into llFollowDialogArea on each call, brings the area to the front
	 * and fills it from saved profile preferences. Buttons depend on the model's isFollowing: 0
	 * offers confirm and cancel, any other value offers unfollow. Because the views go into
	 * fields, the newest panel's views are the ones feildsAreValid and the follow callback use.
	 */
	private void showFollowDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog_rm_follow, null);
		llFollowDialogArea.setVisibility(View.VISIBLE);
		llFollowDialogArea.addView(dialogView);
		llFollowDialogArea.bringToFront();

		tvConfirmYes = (TextView) dialogView
				.findViewById(R.id.tv_rm_follower_yes);
		tvConfirmNo = (TextView) dialogView.findViewById(R.id.tv_rm_follower_no);
		tvUnFollow = (TextView) dialogView.findViewById(R.id.tv_rm_un_follow);

		tvNickName = (TextView) dialogView
				.findViewById(R.id.rm_follow_nick_name_value);
		tvName = (TextView) dialogView.findViewById(R.id.rm_follow_name_value);
		tvRelation = (TextView) dialogView
				.findViewById(R.id.rm_follow_relation_value);
		tvUserType = (TextView) dialogView.findViewById(R.id.tv_rm_follow_user_type);
		ivGender = (ImageView) dialogView
				.findViewById(R.id.iv_rm_follow_user_gender);
		etLicenseNum = (EditText) dialogView
				.findViewById(R.id.et_rm_have_car_value);
		followDialogUserImage = (ImageView) dialogView
				.findViewById(R.id.iv_rm_follow_user_image);

		setDialogValues();

		if (rmModel.getIsFollowing() == 0) {
			tvConfirmYes.setVisibility(View.VISIBLE);
			tvConfirmNo.setVisibility(View.VISIBLE);
			tvUnFollow.setVisibility(View.GONE);
			tvConfirmYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Follow is sent only when the profile fields checked by feildsAreValid are
					// non-empty; otherwise the user is asked to complete their info.
					if (feildsAreValid()) {
						sendFollowUnFollowRequestToServer(FOLLOW);
					} else {
						CommonMethods.showCompleteInfoDialog(RoadMapDetailsActivity.this);
					}
				}
			});
			tvConfirmNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeFollowDialog();
				}
			});
		} else {
			tvConfirmYes.setVisibility(View.GONE);
			tvConfirmNo.setVisibility(View.GONE);
			tvUnFollow.setVisibility(View.VISIBLE);
			tvUnFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendFollowUnFollowRequestToServer(UN_FOLLOW);
				}
			});
		}
		// Slide-in animation; closeFollowDialog plays the matching slide-out.
		Animation slideUp = AnimationUtils.loadAnimation(this,
				R.anim.umeng_socialize_shareboard_animation_in);
		dialogView.startAnimation(slideUp);
	}
	
	@SuppressLint("NewApi")
	private void setDialogValues() {
		tvNickName.setText(CommonMethods.getPreferences(this,
				getString(R.string.pref_user_nick_name)));
		tvName.setText(CommonMethods.getPreferences(this,
				getString(R.string.pref_user_name)));
		tvRelation.setText(CommonMethods.getPreferences(this,
				getString(R.string.pref_user_marrital_status)));
		etLicenseNum.setText(CommonMethods.getPreferences(this,
				getString(R.string.pref_user_license_num)));
		tvUserType.setText(CommonMethods.getPreferences(this,
				getString(R.string.pref_user_type)));
		if (CommonMethods.getPreferences(this,
				getString(R.string.pref_user_gender)).equalsIgnoreCase("male")) {
			ivGender.setImageResource(R.drawable.male);
		} else {
			ivGender.setImageResource(R.drawable.female);
		}
		String imageUrl = CommonMethods.getPreferences(this,
				getString(R.string.pref_user_image));
		AsyncImageDownloader downloader = new AsyncImageDownloader(this,
				imageUrl, followDialogUserImage, false);
		downloader.execute();
	}
	
	@Override
	public void onBackPressed() {
		// A panel counts as open until closeFollowDialog's delayed task clears dialogView, so a
		// back press during the slide-out closes it again instead of leaving.
		if (dialogView != null && dialogView.getVisibility() == View.VISIBLE) {
			closeFollowDialog();
		} else {
			finish();
			// Called after finish so the exit uses the left-in, right-out slide instead of the
			// default transition.
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}
	

	/**
	 * Does nothing when dialogView is null, so it can be called whether or not a panel is open.
	 */
	public void closeFollowDialog() {
		if (dialogView != null) {
			Animation slideDown = AnimationUtils.loadAnimation(this,
					R.anim.umeng_socialize_shareboard_animation_out);
			dialogView.startAnimation(slideDown);

			// Remove the view once the slide-out animation has finished
			final Handler handler = new Handler();
			final View closingView = dialogView;
			// The 400 ms delay lets the slide-out play before the view is removed. Clearing
			// dialogView afterwards is what makes onBackPressed finish the activity on the next
			// press, unless a new dialog has opened meanwhile.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					llFollowDialogArea.removeView(closingView);
					if (dialogView == closingView) {
						dialogView = null;
					}
				}
			}, 400);
		}
	}

	/**
	 * Nickname, name, relation and the editable licence number must all be non-empty; user type
	 * and gender are shown but not checked. A licence typed into the panel counts even if the
	 * saved one differs.
	 */
	private boolean feildsAreValid() {
		if (!CommonMethods.isEmpty(tvNickName.getText().toString())
				&& !CommonMethods.isEmpty(tvName.getText().toString())
				&& !CommonMethods
						.isEmpty(tvRelation.getText().toString())
				&& !CommonMethods.isEmpty(etLicenseNum.getText().toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Posts UserId, RoadMapId and IsFollow as a JSON body. Only a reply whose Result is exactly
	 * Success changes anything: the panel closes, the follower label shows the server's
	 * RoadMapFollowers, and the model from appGlobal gets the new count and follow state. A null
	 * body changes nothing, and a missing key throws JSONException, which is printed and leaves
	 * the screen unchanged.
	 */
	private void sendFollowUnFollowRequestToServer(final int isFollow) {
		String userId = CommonMethods.getUserId(this);
		int roadMapId = rmModel.getRoadMapId();
		JSONObject object = new JSONObject();
		try {
			object.put("UserId", userId);
			object.put("RoadMapId", roadMapId);
			object.put("IsFollow", isFollow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("raw-content", object.toString());

		ServiceCallAsync followAsync = new ServiceCallAsync(this, params,
				getString(R.string.url_follow_road_map), "post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {
						ServiceResponse response = (ServiceResponse) output;
						try {
							if (response.getData() != null) {
								JSONObject object = new JSONObject(
										response.getData());
								if (object.getString("Result").equals(
										"Success")) {
									closeFollowDialog();
									tvFollowersCount.setText("跟随 ("
											+ object.getInt("RoadMapFollowers") + ")");
									// These set the buttons on the panel that is closing, matching
									// the new follow state.
									if (isFollow == FOLLOW) {
										tvConfirmYes.setVisibility(View.GONE);
										tvConfirmNo.setVisibility(View.GONE);
										tvUnFollow.setVisibility(View.VISIBLE);
									} else {
										tvConfirmYes.setVisibility(View.VISIBLE);
										tvConfirmNo.setVisibility(View.VISIBLE);
										tvUnFollow.setVisibility(View.GONE);
									}
									appGlobal.getRoadMapDetailsModel().setFollowersCount(object.getInt("RoadMapFollowers"));
									appGlobal.getRoadMapDetailsModel().setIsFollowing(isFollow);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		followAsync.execute();
	}

	/**
	 * Routes every click on this page by view id. Comment and reply actions need isUserInfoValid,
	 * and opening the follow panel also needs a saved licence number. When a check fails, a
	 * missing or "0" user id gets the login dialog and any other id gets the complete-info dialog.
	 */
	private class RoadMapDetailsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_rm_comment) {
				String userId = CommonMethods.getPreferences(
						RoadMapDetailsActivity.this,
						getString(R.string.pref_user_id));
				if (CommonMethods.isUserInfoValid(RoadMapDetailsActivity.this)) {
					Intent intent = new Intent(RoadMapDetailsActivity.this,
							CommentActivity.class);
					intent.putExtra(
							getString(R.string.comment_on_activity_action),
							Constants.ROADMAP_COMMENT_ACTION);
					// A top-level comment is sent with position -1, parent id 0 and privacy "0"
					// rather than values read from a row.
					intent.putExtra(getString(R.string.is_main_comment), true);
					intent.putExtra(getString(R.string.comment_position), -1);
					intent.putExtra(getString(R.string.module_section_id),
							 rmModel.getRoadMapId());
					intent.putExtra(getString(R.string.module_id),
							Constants.ROAD_MAP_MODULE_ID);
					intent.putExtra(getString(R.string.parent_comment_id), 0);
					intent.putExtra(getString(R.string.is_comment_private), "0");
					startActivity(intent);
				} else if (CommonMethods.isEmpty(userId) || userId.equals("0")) {
					CommonMethods.showLoginDialog(RoadMapDetailsActivity.this);
				} else {
					CommonMethods.showCompleteInfoDialog(RoadMapDetailsActivity.this);
				}
			} else if (v.getId() == R.id.tv_rm_follower_count) {
				String userId = CommonMethods.getPreferences(
						RoadMapDetailsActivity.this,
						getString(R.string.pref_user_id));
				String licenceNum = CommonMethods.getPreferences(
						RoadMapDetailsActivity.this,
						getString(R.string.pref_user_license_num));
				if (CommonMethods.isUserInfoValid(RoadMapDetailsActivity.this)  && !CommonMethods.isEmpty(licenceNum)) {
					showFollowDialog();
				} else if (CommonMethods.isEmpty(userId) || userId.equals("0")) {
					CommonMethods.showLoginDialog(RoadMapDetailsActivity.this);
				} else {
					CommonMethods.showCompleteInfoDialog(RoadMapDetailsActivity.this);
				}
			} else if (v.getId() == R.id.ll_subcomment_parent
					|| v.getId() == R.id.rl_comment) {
				String userId = CommonMethods.getPreferences(
						RoadMapDetailsActivity.this,
						getString(R.string.pref_user_id));
				if (CommonMethods.isUserInfoValid(RoadMapDetailsActivity.this)) {
					Intent intent = new Intent(RoadMapDetailsActivity.this,
							CommentActivity.class);
					intent.putExtra(
							getString(R.string.comment_on_activity_action),
							Constants.ROADMAP_COMMENT_ACTION);
					intent.putExtra(getString(R.string.is_main_comment), false);
					intent.putExtra(getString(R.string.module_section_id),
							 rmModel.getRoadMapId());
					intent.putExtra(getString(R.string.module_id),
							Constants.ROAD_MAP_MODULE_ID);
					// Reads back the tags set in setRoadMapCommentLayout, so only views carrying
					// both tags can be routed to this branch.
					intent.putExtra(getString(R.string.parent_comment_id),
							(Integer) v.getTag(R.id.tv_comment_title));
					intent.putExtra(getString(R.string.is_comment_private), v
							.getTag(R.id.tv_comment_privacy).toString());
					startActivity(intent);
				} else if (CommonMethods.isEmpty(userId) || userId.equals("0")) {
					CommonMethods.showLoginDialog(RoadMapDetailsActivity.this);
				} else {
					CommonMethods.showCompleteInfoDialog(RoadMapDetailsActivity.this);
				}
			} else if (v.getId() == R.id.tv_more_comment) {
				// The tag is the comment's list position; marking it expanded and redrawing shows
				// all its replies until the next fetch recomputes hmExpand.
				hmExpand.put((Integer) v.getTag(), true);
				setRoadMapCommentLayout();
			}
		}
	}

	/**
	 * Reduces a timestamp with date, hours, minutes and seconds to its date part. Parsing is
	 * strict, so an out-of-range field such as month 13 fails instead of rolling over, and any
	 * failed parse returns the all-zero placeholder.
	 */
	private String formatDate(String mDate) {
		/***** Date Formatting *******/
		DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		fromFormat.setLenient(false);
		DateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd");
		toFormat.setLenient(false);
		String formattedDate = "0000-00-00";
		try {
			System.out.println(mDate);
			Date date = fromFormat.parse(mDate);
			System.out.println(toFormat.format(date));
			formattedDate = toFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

	@Override
	protected void onResume() {
		if (commReceiver == null) {
			commReceiver = new CommentReceiver();
			IntentFilter intentFilter = new IntentFilter(
					Constants.ROADMAP_COMMENT_ACTION);
			// Any broadcast carrying the road-map comment action refetches the comments while this
			// receiver is registered.
			registerReceiver(commReceiver, intentFilter);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered only here, so the receiver stays registered while the activity is paused
		// and the list can refresh in the background.
		unregisterReceiver(commReceiver);
		super.onDestroy();
	}
	
	/**
	 * Ignores the intent's contents; every matching broadcast triggers a full refetch and redraw.
	 */
	private class CommentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getRMCommentsFromServer();
		}
	}
}
