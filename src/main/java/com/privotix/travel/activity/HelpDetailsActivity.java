/*
 * Shows one help post handed in through the launching Intent as a serialized HelpModel, fetches
 * its comments from the server and builds their rows, with sub comments, by hand into a parent
 * layout. Results come back through ServiceCallAsync callbacks. The comment callback rebuilds
 * commentList, resets the per-comment expand flags in hmExpand and redraws. The bookmark callback
 * confirms a toggle already shown on the icon, or rolls it back. One HelpDetailsClickListener
 * serves the header buttons and every inflated row, telling them apart by view id and reading
 * comment id, privacy flag or comment index from view tags.
 */
package com.privotix.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.CommonSharingMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.CommentModel;
import com.privotix.travel.model.HelpModel;
import com.privotix.travel.model.SubCommentModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpDetailsActivity extends AbstractActivity {

	private TextView userName;
	private TextView helpDesc;
	private TextView helpTime;
	private TextView helpPlace;
	private TextView helpCommentCount;
	private LinearLayout llComment;
	private LinearLayout llShare;
	private ImageView ivBookMarkIcon;
	private ImageView ivBackIcon;
	private ImageView ivUser;
	private ImageView ivRefresh;
	private TextView tvNetworkError;

	/**
	 * Post being shown, read from the Intent in initView; its bookmark flag is kept in step with
	 * the icon by the click listener and the bookmark callback.
	 */
	private HelpModel helpModel;

	// sub comment layout
	private LinearLayout llMainCommentParent;

	/**
	 * Single listener shared by the header buttons and every inflated comment row; it is created
	 * in initView before any view is bound to it.
	 */
	private HelpDetailsClickListener clickListener;

	/**
	 * Null until the first onResume, so it also serves as the guard that keeps the receiver
	 * registered only once over the activity's life.
	 */
	private CommentReceiver commReceiver;
	
	/**
	 * Set only by the comment service callback; hmExpand keys and the drawn rows are indexed by
	 * positions in this list, so all three must be rebuilt together whenever it changes.
	 */
	private List<CommentModel> commentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The super call takes the layout id, so the views exist before createView looks them up.
		super.onCreate(savedInstanceState, R.layout.activity_help_details);
		createView();
		// createView must run first, since initView writes to the views it finds.
		initView();
	}

	/**
	 * create view and initialize views first time
	 */
	private void createView() {
		userName = (TextView) findViewById(R.id.tv_help_details_user_name);
		helpDesc = (TextView) findViewById(R.id.tv_help_details_desc);
		helpTime = (TextView) findViewById(R.id.tv_help_details_time);
		helpPlace = (TextView) findViewById(R.id.tv_help_details_location);
		helpCommentCount = (TextView) findViewById(R.id.tv_help_details_comment_count);
		llComment = (LinearLayout) findViewById(R.id.ll__help_details_button_comment);
		llShare = (LinearLayout) findViewById(R.id.ll__help_details_button_share);
		ivBookMarkIcon = (ImageView) findViewById(R.id.iv_help_details_bookmark);
		ivBackIcon = (ImageView) findViewById(R.id.iv_help_details_back_icon);
		ivUser = (ImageView) findViewById(R.id.iv_help_details_user);
		ivRefresh = (ImageView) findViewById(R.id.iv_help_details_refresh_icon);

		// sub comment layout
		llMainCommentParent = (LinearLayout) findViewById(R.id.ll_help_main_comment_parent);
		// Takes the place of the comment list when there is no network.
		tvNetworkError = (TextView) findViewById(R.id.tv_no_help_comment);
	}

	/*
	 * initialize views and objects with values etc
	 */
	private void initView() {
		// Maps a comment's list position to whether all its sub comments are drawn; it must exist
		// before the first comment response arrives.
		hmExpand = new HashMap<Integer, Boolean>();
		clickListener = new HelpDetailsClickListener();

		// Expects the launching Intent to carry a HelpModel under this key, since every line below
		// reads from it.
		helpModel = (HelpModel) getIntent().getSerializableExtra(getString(R.string.serialize_help_model));

		userName.setText(helpModel.getUserName());
		helpDesc.setText(helpModel.getHelpDesc());
		helpTime.setText(helpModel.getHelpTime());
		helpPlace.setText(helpModel.getHelpLocation());
		// Shows the count from the passed model until the server response replaces it.
		helpCommentCount.setText("" + helpModel.getCommentCount());

		llComment.setOnClickListener(clickListener);
		llShare.setOnClickListener(clickListener);
		ivBookMarkIcon.setOnClickListener(clickListener);
		ivBackIcon.setOnClickListener(clickListener);
		ivRefresh.setOnClickListener(clickListener);

		AsyncImageDownloader imageDownloader = new AsyncImageDownloader(this, helpModel.getHelpImage(), ivUser, false);
		imageDownloader.execute();

		// get help comments from server
		if(CommonMethods.isOnline(HelpDetailsActivity.this)) {
			// Offline, no request is made and the error text is shown instead; the refresh icon
			// can retry later.
			getHelpCommentsFromServer();
		} else {
			tvNetworkError.setVisibility(View.VISIBLE);
			tvNetworkError.setText(getString(R.string.err_internet_connection));
		}

		// user selected bookmark icon or not
		if (helpModel.getIsBookMarked() == 1) {
			// Only the value 1 counts as bookmarked; any other value shows the plain icon.
			Drawable drawable = getResources().getDrawable(R.drawable.bookmark_show_icon_selected);
			ivBookMarkIcon.setImageDrawable(drawable);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.bookmark_show_icon);
			ivBookMarkIcon.setImageDrawable(drawable);
		}
	}
	
	/**
	 * get help comments from server
	 */
	private void getHelpCommentsFromServer() {
		// The JSON body is joined by hand and sent whole under the raw-content key, the same key
		// sendBookMarkRequest uses.
		String paramJson = "{\"ModuleId\":" + Constants.HELP_MODULE_ID + ",\"ModuleSectionId\":" + helpModel.getHelpId() + "}";
		HashMap<String, String> serviceParams = new HashMap<String, String>();
		serviceParams.put("raw-content", paramJson);
		ServiceCallAsync helpCommentAsync = new ServiceCallAsync(this, serviceParams,
				getString(R.string.url_get_comment), "post", new AsyncResponse() {
			@Override
			public void processFinish(Object output) {
				ServiceResponse response = (ServiceResponse) output;
				// The list is rebuilt, then the expand map, then the layout; setHelpCommentLayout
				// reads hmExpand for each index, so the map must be filled before it runs.
				commentList = CommonMethods.prepareCommentList(HelpDetailsActivity.this, 
							response.getData(), helpModel.getUserId());
				// The header count becomes the number of top-level comments parsed, not counting
				// sub comments.
				helpCommentCount.setText("" + commentList.size());
			    prepareExpandHashMap();
				setHelpCommentLayout();
			}
		});
		helpCommentAsync.execute();
	}
	
	/**
	 * prepare hashmap telling which comments show all their sub comments
	 */
	private void prepareExpandHashMap() {
		// Every index is reset, so comments expanded earlier collapse again after each fetch.
		for(int i = 0; i < commentList.size(); i++) {
			CommentModel model = commentList.get(i);
			// More than four sub comments start collapsed: 5 collapses, 4 shows all four. This
			// also guarantees the collapsed view has at least two items at each end to pick from.
			if(model.getSubCommentList().size() > 4) {
				hmExpand.put(i, false);
			} else {
				hmExpand.put(i, true);
			}
		}
	}
	
	/**
	 * create help comment layout
	 */
	private void setHelpCommentLayout() {
		// Clears earlier rows so a redraw after a fetch or an expand click does not append
		// duplicates.
		llMainCommentParent.removeAllViews();
		for(int i = 0; i < commentList.size(); i++) {
			CommentModel model = commentList.get(i);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mainParent = inflater.inflate(R.layout.show_details_comment_lv_child, null);
			
			ImageView userImage = (ImageView) mainParent.findViewById(R.id.iv_show_comment_user_icon);
			TextView tvUsername = (TextView) mainParent.findViewById(R.id.tv_show_comment_username);
			TextView tvTime = (TextView) mainParent.findViewById(R.id.tv_show_comment_time);
			TextView tvPlace = (TextView) mainParent.findViewById(R.id.tv_show_comment_place);
			TextView tvMainComment = (TextView) mainParent.findViewById(R.id.tv_main_comment);
			RelativeLayout rlMainParent = (RelativeLayout) mainParent.findViewById(R.id.rl_comment);
			LinearLayout llSubCommentParent = (LinearLayout) mainParent.findViewById(R.id.ll_subcomment_parent);
			
			tvMainComment.setText(model.getBaseComment());
			tvUsername.setText(model.getUserName());
			tvTime.setText(model.getTime());
			tvPlace.setText(model.getPlace());
			
			// Each row starts its own image download into its own ImageView.
			AsyncImageDownloader imageDownloader = new AsyncImageDownloader(this, model.getUserImage(), userImage, false);
			imageDownloader.execute();
			
			List<SubCommentModel> subCommentList = model.getSubCommentList();
			// Expanded, or four or fewer sub comments: one row per sub comment, labelled with its
			// 1-based position.
			if(hmExpand.get(i)) {
				for(int j = 0; j < subCommentList.size(); j++) {
					SubCommentModel subModel = subCommentList.get(j);
					LayoutInflater subInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View subParent = subInflater.inflate(R.layout.sub_comm_lv_child, null);
					
					TextView tvUserName = (TextView) subParent.findViewById(R.id.tv_sub_comm_username);
					TextView tvComment = (TextView) subParent.findViewById(R.id.tv_sub_comment);
					TextView tvFlowCount = (TextView) subParent.findViewById(R.id.tv_sub_comment_flow);
					
					tvUserName.setText(subModel.getUserName());
					tvComment.setText(subModel.getSubComment());
					tvFlowCount.setText((j + 1) + " 楼");
					
					llSubCommentParent.addView(subParent);
				}
			} else {
				// collapsed: first two, a "more" row, then the last two
				for(int j = 0; j < 5; j++) {
					LayoutInflater subInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View subParent = subInflater.inflate(R.layout.sub_comm_lv_child, null);
					
					TextView tvUserName = (TextView) subParent.findViewById(R.id.tv_sub_comm_username);
					TextView tvComment = (TextView) subParent.findViewById(R.id.tv_sub_comment);
					TextView tvFlowCount = (TextView) subParent.findViewById(R.id.tv_sub_comment_flow);
					TextView tvMoreComment = (TextView) subParent.findViewById(R.id.tv_more_comment);
					
					// Five rows are drawn for a collapsed comment. With 7 sub comments they show
					// positions 1, 2, the more row, 6 and 7; labels keep the true positions so the
					// gap shows.
					if(j < 2) {
						SubCommentModel subModel = subCommentList.get(j);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						tvFlowCount.setText((j + 1) + " 楼");
					} else if(j == 2) {
						tvMoreComment.setVisibility(View.VISIBLE);
						tvFlowCount.setVisibility(View.GONE);
						// The tag holds the comment's list position so the click handler can set
						// that entry in hmExpand.
						tvMoreComment.setTag(i);
						tvMoreComment.setOnClickListener(clickListener);
					} else if(j == 3) {
						// Indexes size - 2 and size - 1 are the last two items, labelled with
						// their 1-based positions size - 1 and size.
						SubCommentModel subModel = subCommentList.get(subCommentList.size() - 2);
						tvMoreComment.setVisibility(View.GONE);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						tvFlowCount.setText((subCommentList.size() - 1) + " 楼");
					} else if(j == 4) {
						SubCommentModel subModel = subCommentList.get(subCommentList.size() - 1);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						tvFlowCount.setText((subCommentList.size()) + " 楼");
					}
					
					llSubCommentParent.addView(subParent);
				}
			}
			// The base comment id and privacy flag are stored on both the comment row and its sub
			// comment block under these two tag keys; the click handler reads them back to open a
			// reply to this comment.
			llSubCommentParent.setTag(R.id.tv_comment_title, model.getBaseCommentId());
			llSubCommentParent.setTag(R.id.tv_comment_privacy, model.getIsPrivate());
			
			rlMainParent.setTag(R.id.tv_comment_title, model.getBaseCommentId());
			rlMainParent.setTag(R.id.tv_comment_privacy, model.getIsPrivate());
			
			llSubCommentParent.setOnClickListener(clickListener);
			rlMainParent.setOnClickListener(clickListener);
			llMainCommentParent.addView(mainParent);
		}
	}
	/**
	 * called when help icon is bookmark
	 * @param isBookMarked isBookMarked
	 */
	private void sendBookMarkRequest(final int isBookMarked) {
		String userId = CommonMethods.getUserId(HelpDetailsActivity.this);
		int moduleSectionId = helpModel.getHelpId();
		int moduleId = Constants.HELP_MODULE_ID;

		// userId,moduleId,helpActivityType,isBookMarked
		JSONObject object = new JSONObject();
		try {
			object.put("UserId", userId);
			// ActivityId carries the help id and ActivityTypeId the module id.
			object.put("ActivityId", moduleSectionId);
			object.put("ActivityTypeId", moduleId);
			object.put("IsBooked", isBookMarked);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> serviceParams = new HashMap<String, String>();
		serviceParams.put("raw-content", object.toString());
		ServiceCallAsync bookmarkAsync = new ServiceCallAsync(HelpDetailsActivity.this, serviceParams,
				getString(R.string.url_bookmark), "post", new AsyncResponse() {
			@Override
			public void processFinish(Object output) {
				// get response
				ServiceResponse response = (ServiceResponse) output;
				try {
					// The response data is parsed as a JSON object with a Result string; only the
					// exact text Success counts.
					JSONObject jsonObject = new JSONObject(response.getData());
					String res = jsonObject.getString("Result");
					// show select bookmarked icon
					if (res.equals("Success")) {
						// The flag was already set by the click; it is set again here, and the
						// broadcast tells receivers of the update action that the bookmark
						// changed.
						helpModel.setIsBookMarked(isBookMarked);
						Intent i = new Intent(Constants.UPDATE_HELP_ACTION);
						sendBroadcast(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The server kept nothing, so the model and icon go back to what they were.
					helpModel.setIsBookMarked(1 - isBookMarked);
					// 1 - isBookMarked flips between 0 and 1: a failed request to bookmark (1)
					// leaves the flag at 0 and shows the plain icon.
					ivBookMarkIcon.setImageDrawable(getResources().getDrawable(
							isBookMarked == 1 ? R.drawable.bookmark_show_icon : R.drawable.bookmark_show_icon_selected));
				}
			}
		});
		bookmarkAsync.execute();
	}

	private class CommentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast triggers a full refetch, which resets expand states and redraws all
			// comments.
			getHelpCommentsFromServer();
		}
	}

	@Override
	protected void onResume() {
		// register once; the receiver stays active while another screen is on top
		if (commReceiver == null) {
			commReceiver = new CommentReceiver();
			IntentFilter intentFilter = new IntentFilter(Constants.HELP_COMMENT_ACTION);
			registerReceiver(commReceiver, intentFilter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onResume so the receiver does not outlive the activity.
		unregisterReceiver(commReceiver);
		super.onDestroy();
	}

	/**
	 * Used as onclick listener class of this activity
	 * 
	 */
	private class HelpDetailsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A top-level comment: parent id 0, position -1 and a public flag mark a new main
			// comment on this help post.
			if (v.getId() == R.id.ll__help_details_button_comment) {
				String userId = CommonMethods.getPreferences(HelpDetailsActivity.this, 
						getString(R.string.pref_user_id));
				// Users with complete info go to the comment screen. A stored id that is neither
				// empty nor "0" means the user is logged in but has incomplete info, so they are
				// asked to finish it. Anyone else is asked to log in.
				if(CommonMethods.isUserInfoValid(HelpDetailsActivity.this)) {
					Intent intent = new Intent(HelpDetailsActivity.this, CommentActivity.class);
					intent.putExtra(getString(R.string.comment_on_activity_action), Constants.HELP_COMMENT_ACTION);
					intent.putExtra(getString(R.string.is_main_comment), true);
					intent.putExtra(getString(R.string.comment_position), -1);
					intent.putExtra(getString(R.string.module_section_id), helpModel.getHelpId());
					intent.putExtra(getString(R.string.module_id), Constants.HELP_MODULE_ID);
					intent.putExtra(getString(R.string.parent_comment_id), 0);
					intent.putExtra(getString(R.string.is_comment_private), "0");
					startActivity(intent);
				} else if(!(CommonMethods.isEmpty(userId)) && !(userId.equals("0"))) {
					CommonMethods.showCompleteInfoDialog(HelpDetailsActivity.this);
				} else {
					CommonMethods.showLoginDialog(HelpDetailsActivity.this);
				}
			} else if (v.getId() == R.id.ll__help_details_button_share) {
				CommonSharingMethods.openShareDialog(HelpDetailsActivity.this, helpModel.getHelpImage(), 
						getString(R.string.url_app_store), helpModel.getHelpDesc(), getString(R.string.tv_help_tab));
			} else if (v.getId() == R.id.iv_help_details_bookmark) {
				// Bookmarking needs both a login and a network; offline users get a toast, and
				// online users who are logged out get the login dialog.
				if (!CommonMethods.isLoggedIn(HelpDetailsActivity.this) || !CommonMethods.isOnline(HelpDetailsActivity.this)) {
					if(CommonMethods.isOnline(HelpDetailsActivity.this)) {
						CommonMethods.showLoginDialog(HelpDetailsActivity.this);
					} else {
						Toast.makeText(HelpDetailsActivity.this, getString(R.string.err_internet_connection), Toast.LENGTH_LONG).show();
					}
				} else {
					// The icon and model flip at once, before the request; the callback either
					// keeps the change or rolls it back on a parse failure.
					if (helpModel.getIsBookMarked() == 1) {
						Drawable drawable = getResources().getDrawable(R.drawable.bookmark_show_icon);
						ivBookMarkIcon.setImageDrawable(drawable);
						helpModel.setIsBookMarked(0);
						sendBookMarkRequest(0);
					} else {
						Drawable drawable = getResources().getDrawable(R.drawable.bookmark_show_icon_selected);
						ivBookMarkIcon.setImageDrawable(drawable);
						helpModel.setIsBookMarked(1);
						sendBookMarkRequest(1);
					}
				}				
			} else if (v.getId() == R.id.iv_help_details_back_icon) {
				finish();
				// Called right after finish so the back navigation uses these animations.
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			} else if (v.getId() == R.id.iv_help_details_refresh_icon) {
				if(CommonMethods.isOnline(HelpDetailsActivity.this)) {
					// Hides any earlier error before refetching.
					tvNetworkError.setVisibility(View.GONE);
					getHelpCommentsFromServer();
				} else {
					tvNetworkError.setVisibility(View.VISIBLE);
					tvNetworkError.setText(getString(R.string.err_internet_connection));
				}
			} else if(v.getId() == R.id.ll_subcomment_parent || v.getId() == R.id.rl_comment){
				String userId = CommonMethods.getPreferences(HelpDetailsActivity.this, 
						getString(R.string.pref_user_id));
				if(CommonMethods.isUserInfoValid(HelpDetailsActivity.this)) {
					Intent intent = new Intent(HelpDetailsActivity.this, CommentActivity.class);
					intent.putExtra(getString(R.string.comment_on_activity_action), Constants.HELP_COMMENT_ACTION);
					intent.putExtra(getString(R.string.is_main_comment), false);
					intent.putExtra(getString(R.string.module_section_id), helpModel.getHelpId());
					intent.putExtra(getString(R.string.module_id), Constants.HELP_MODULE_ID);
					// Reads the tags set in setHelpCommentLayout, so this branch relies on rows
					// drawn there; the id is the base comment being replied to.
					intent.putExtra(getString(R.string.parent_comment_id), (Integer)v.getTag(R.id.tv_comment_title));
					intent.putExtra(getString(R.string.is_comment_private), v.getTag(R.id.tv_comment_privacy).toString());
					startActivity(intent);
				} else if(!(CommonMethods.isEmpty(userId)) && !(userId.equals("0"))) {
					CommonMethods.showCompleteInfoDialog(HelpDetailsActivity.this);
				} else {
					CommonMethods.showLoginDialog(HelpDetailsActivity.this);
				}
			} else if(v.getId() == R.id.tv_more_comment) {
				// Expands only the clicked comment and redraws every row; other expand states are
				// kept until the next fetch.
				hmExpand.put((Integer)v.getTag(), true);
				setHelpCommentLayout();
			}
		}
	}
}
