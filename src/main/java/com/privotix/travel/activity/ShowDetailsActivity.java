/*
 * Shows one show's details passed in the launching intent, loads and renders its comment thread
 * from the server, and lets the user like, bookmark, share or comment on it. initView fills the
 * header views from the ShowModel and starts the comment fetch. The fetch callback replaces
 * commentList, resets the per-comment expand flags in hmExpand and rebuilds the comment views.
 * Like and bookmark taps flip the ShowModel flag and icon at once, then post the new state and
 * broadcast UPDATE_SHOW_ACTION when the server answers Success. A receiver for
 * SHOW_COMMENT_ACTION, registered in onResume and unregistered in onDestroy, refetches the
 * comments.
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
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.adapter.ShowImagesGVAdapter;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.CommonSharingMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.CommentModel;
import com.privotix.travel.model.ShowModel;
import com.privotix.travel.model.SubCommentModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetailsActivity extends AbstractActivity{

	private TextView userName, showDesc,showTime,showPlace,commentCount,likeCount,tvNetworkError;
	private GridView gvShowImages;
	private ImageView ivBack ,ivBookMark,ivLike,userImage,ivRefresh;
	/**
	 * The show being displayed; the click handler changes its like flag, bookmark flag and like
	 * count in place.
	 */
	private ShowModel showModel;
	private ShowDetailsClickListener clickListener;
	private LinearLayout llComment,llShare,llLike,llMainCommentParent;
	/**
	 * Replaced as a whole by each comment fetch; positions in this list are the keys of hmExpand
	 * and the tags on the "more" rows.
	 */
	private List<CommentModel> commentList;
	/**
	 * Null until the first onResume; it is never reset, so the null check there registers it at
	 * most once.
	 */
	private CommentReceiver commReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_show_details);
		createView();
		initView();
	}

	private void createView() {
		userName = (TextView)findViewById(R.id.tv_show_details_user_name);
		showDesc = (TextView)findViewById(R.id.tv_show_details_desc);
		showTime = (TextView)findViewById(R.id.tv_show_details_time);
		showPlace = (TextView)findViewById(R.id.tv_show_details_location);
		commentCount = (TextView)findViewById(R.id.tv_show_details_comment_count);
		likeCount = (TextView)findViewById(R.id.tv_show_details_like_count);
		gvShowImages = (GridView)findViewById(R.id.grid_show_details_images);
		ivBack = (ImageView)findViewById(R.id.iv_show_details_back_icon);
		ivBookMark = (ImageView)findViewById(R.id.iv_show_details_bookmark);
		ivLike = (ImageView)findViewById(R.id.iv_show_details_like);
		userImage = (ImageView)findViewById(R.id.iv_show_details_user);
		ivRefresh = (ImageView)findViewById(R.id.iv_show_details_refresh_icon);
		llComment = (LinearLayout)findViewById(R.id.ll__show_details_button_comment);
		llShare = (LinearLayout)findViewById(R.id.ll__show_details_button_share);
		llLike = (LinearLayout)findViewById(R.id.ll__show_details_button_like);
		llMainCommentParent = (LinearLayout)findViewById(R.id.ll_show_main_comment_parent);
		tvNetworkError = (TextView)findViewById(R.id.tv_no_show_comment);
	}
	
	private void initView() {
		hmExpand = new HashMap<Integer, Boolean>();
		clickListener = new ShowDetailsClickListener();
		// Precondition: the launching intent carries a ShowModel under this extra key, since every
		// later step reads from showModel.
		showModel = (ShowModel)getIntent().getSerializableExtra(getResources().getString(R.string.serialize_show_model));
		ShowImagesGVAdapter showImageAdapter = new ShowImagesGVAdapter(this, showModel.getShowImagesList());
		userName.setText(showModel.getUserName());
		showDesc.setText(showModel.getShowDescription());
		showTime.setText(showModel.getPostedTime());
		showPlace.setText(showModel.getShowPlace());
		// Concatenating with an empty string turns the count into text; passing a bare int to
		// setText would be taken as a string resource id.
		commentCount.setText(""+showModel.getCommentCount());
		likeCount.setText(""+showModel.getLikeCount());
		gvShowImages.setAdapter(showImageAdapter);
		ivBack.setOnClickListener(clickListener);
		llComment.setOnClickListener(clickListener);
		llShare.setOnClickListener(clickListener);
		llLike.setOnClickListener(clickListener);
		ivBookMark.setOnClickListener(clickListener);
		ivRefresh.setOnClickListener(clickListener);
		AsyncImageDownloader downloader = new AsyncImageDownloader(this,showModel.getUserImage(),userImage,false);
		downloader.execute();

		// Only a flag value of 1 switches to the selected drawable; any other value leaves the
		// icon as inflated.
		if(showModel.getIsBookMarked() == 1){
			Drawable drawable = getResources().getDrawable(R.drawable.bookmark_show_icon_selected);
			ivBookMark.setImageDrawable(drawable);
		}
		
		if(showModel.getIsLiked() == 1){
			Drawable drawable = getResources().getDrawable(R.drawable.like_icon_selected);
			ivLike.setImageDrawable(drawable);
		}
		
		// When offline no request is made and the error label is shown instead; the refresh icon
		// repeats this same check.
		if(CommonMethods.isOnline(this))
			getShowCommentsFromServer();
		else{
			tvNetworkError.setVisibility(View.VISIBLE);
			tvNetworkError.setText(getString(R.string.err_internet_connection));
		}
		ViewGroup.LayoutParams gridImgparams = gvShowImages.getLayoutParams();
		int imageListCount = showModel.getShowImagesList().size();

		// Two or four images use two columns, giving a 2x1 or 2x2 block; every other count uses
		// three, e.g. 5 images fill three columns over two rows.
		if(imageListCount == 4 || imageListCount == 2)
			gvShowImages.setNumColumns(2);
		else
			gvShowImages.setNumColumns(3);

		// The height comes from a row-count string resource parsed as an int: up to 3 images use
		// show_row_1, 4 to 6 use show_row_2, more use show_row_3, so 4 images take show_row_2. An
		// empty list gets a fixed 100. The grid's own params object is changed in place.
		if(imageListCount != 0)
		{
			if(imageListCount <= 3)
				gridImgparams.height = Integer.parseInt(getResources().getString(R.string.show_row_1));
			else if(imageListCount > 3 && imageListCount <= 6 )
				gridImgparams.height = Integer.parseInt(getResources().getString(R.string.show_row_2));
			else
				gridImgparams.height = Integer.parseInt(getResources().getString(R.string.show_row_3));
		}
		else
			gridImgparams.height = 100;
	}

	/**
	 * Posts the show's module and section ids as a raw JSON body to the comment URL. The callback
	 * then builds the list, sets the expand flags, renders and updates the count, in that order.
	 * Called at startup, on refresh and from the receiver.
	 */
	private void getShowCommentsFromServer(){
		// Built by concatenation, so a show id of 12 yields
		// {"ModuleId":<SHOW_MODULE_ID>,"ModuleSectionId":12}.
		String paramJson = "{\"ModuleId\":"+Constants.SHOW_MODULE_ID+",\"ModuleSectionId\":"+showModel.getShowId()+"}";
		HashMap<String, String> serviceParams = new HashMap<String, String>();
		serviceParams.put("raw-content", paramJson);

		ServiceCallAsync showCommentAsync = new ServiceCallAsync(this, serviceParams, getString(R.string.url_get_comment), "post",
				new AsyncResponse() {
			@Override
			public void processFinish(Object output) {
				ServiceResponse response = (ServiceResponse)output;
				// The show owner's user id is passed along with the raw response data when the
				// list is built.
				commentList = CommonMethods.prepareCommentList(ShowDetailsActivity.this,response.getData(),showModel.getUserId());
				// Must run before setShowCommentLayout, which reads hmExpand.get(i) for every
				// index and unboxes the result.
				prepareExpandHashMap();
				setShowCommentLayout();
				// The label now shows the number of top-level comments returned, not the comment
				// count carried in the model.
				commentCount.setText(""+ commentList.size());
			}
		});
		showCommentAsync.execute();
	}

	/**
	 * Rewrites the flag for every position on each fetch, so a comment expanded earlier collapses
	 * again after a refresh if it has more than four replies.
	 */
	private void prepareExpandHashMap() {
		for(int i = 0; i < commentList.size(); i++){
			CommentModel model = commentList.get(i);
			// More than four replies start collapsed, four or fewer are shown in full: 4 replies
			// give true, 5 give false.
			if(model.getSubCommentList().size() > 4)
				hmExpand.put(i, false);
			else
				hmExpand.put(i, true);
		}
	}

	/**
	 * Rebuilds every comment card from commentList and hmExpand; runs after each fetch and
	 * whenever a "more" row is tapped.
	 */
	private void setShowCommentLayout(){
		// Clearing first keeps a re-render from adding a second copy of every card.
		llMainCommentParent.removeAllViews();
		for(int i = 0; i < commentList.size(); i++){
			CommentModel model = commentList.get(i);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View mainParent = inflater.inflate(R.layout.show_details_comment_lv_child, null);
			ImageView userImage = (ImageView)mainParent.findViewById(R.id.iv_show_comment_user_icon);
			TextView tvUsername = (TextView)mainParent.findViewById(R.id.tv_show_comment_username);
			TextView tvTime = (TextView)mainParent.findViewById(R.id.tv_show_comment_time);
			TextView tvPlace = (TextView)mainParent.findViewById(R.id.tv_show_comment_place);
			TextView tvMainComment = (TextView)mainParent.findViewById(R.id.tv_main_comment);
			RelativeLayout rlMainParent = (RelativeLayout)mainParent.findViewById(R.id.rl_comment);
			LinearLayout llSubCommentParent = (LinearLayout)mainParent.findViewById(R.id.ll_subcomment_parent);

			tvMainComment.setText(model.getBaseComment());
			tvUsername.setText(model.getUserName());
			tvTime.setText(model.getTime());
			tvPlace.setText(model.getPlace());
			// Each card starts its own avatar download into that card's ImageView.
			AsyncImageDownloader downloader = new AsyncImageDownloader(this,model.getUserImage(),userImage,false);
			downloader.execute();
			List<SubCommentModel> subCommentList = model.getSubCommentList();

			// Expanded: one row per reply, each labelled with its 1-based position.
			if(hmExpand.get(i)){
				for(int j = 0; j < subCommentList.size(); j++){
					SubCommentModel subModel = subCommentList.get(j);
					LayoutInflater subInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View subParent = subInflater.inflate(R.layout.sub_comm_lv_child, null);
					TextView tvUserName = (TextView)subParent.findViewById(R.id.tv_sub_comm_username);
					TextView tvComment = (TextView)subParent.findViewById(R.id.tv_sub_comment);
					TextView tvFlowCount = (TextView)subParent.findViewById(R.id.tv_sub_comment_flow);
					tvUserName.setText(subModel.getUserName());
					tvComment.setText(subModel.getSubComment());
					tvFlowCount.setText((j+1)+" 楼");
					llSubCommentParent.addView(subParent);
				}
			}
			else{
				// Collapsed, which happens only with more than four replies: five rows from the
				// same layout, namely the first two replies, a "more" row, then the second-to-last
				// and last replies with their real positions. With 7 replies the rows read 1, 2,
				// more, 6, 7.
				for(int j = 0; j < 5; j++){

					LayoutInflater subInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View subParent = subInflater.inflate(R.layout.sub_comm_lv_child, null);
					TextView tvUserName = (TextView)subParent.findViewById(R.id.tv_sub_comm_username);
					TextView tvComment = (TextView)subParent.findViewById(R.id.tv_sub_comment);
					TextView tvFlowCount = (TextView)subParent.findViewById(R.id.tv_sub_comment_flow);
					TextView tvMoreComment = (TextView)subParent.findViewById(R.id.tv_more_comment);

					if(j < 2){
						SubCommentModel subModel = subCommentList.get(j);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						tvFlowCount.setText((j+1)+" 楼");	
					}
					else if(j == 2){
						// The "more" row hides its position label and carries the comment's list
						// position as its tag, which the listener uses to flip that comment's
						// hmExpand entry.
						tvMoreComment.setVisibility(View.VISIBLE);
						tvFlowCount.setVisibility(View.GONE);
						tvMoreComment.setTag(i);
						tvMoreComment.setOnClickListener(clickListener);
					}
					else if(j == 3){
						SubCommentModel subModel = subCommentList.get(subCommentList.size()-2);
						tvMoreComment.setVisibility(View.GONE);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						tvFlowCount.setText((subCommentList.size() - 1)+" 楼");
					}
					else if(j == 4){
						SubCommentModel subModel = subCommentList.get(subCommentList.size()-1);
						tvUserName.setText(subModel.getUserName());
						tvComment.setText(subModel.getSubComment());
						tvFlowCount.setText(subCommentList.size()+" 楼");
					}
					llSubCommentParent.addView(subParent);
				}
			}
			// The reply block and the main comment body both carry the base comment id and the
			// privacy flag under these two view-id keys; the listener reads them back to open a
			// reply to that comment.
			llSubCommentParent.setTag(R.id.tv_comment_title, model.getBaseCommentId());
			llSubCommentParent.setTag(R.id.tv_comment_privacy,model.getIsPrivate());
			rlMainParent.setTag(R.id.tv_comment_title, model.getBaseCommentId());
			rlMainParent.setTag(R.id.tv_comment_privacy,model.getIsPrivate());
			llSubCommentParent.setOnClickListener(clickListener);
			rlMainParent.setOnClickListener(clickListener);
			llMainCommentParent.addView(mainParent);
		}
	}


	/**
	 * Sends the bookmark state chosen by the click handler, 1 to set and 0 to clear. The model and
	 * icon are already updated when this runs.
	 */
	private void sendBookMarkRequest(final int isBookmarked) {
		final String userId = CommonMethods.getUserId(this);
		final int moduleSectionId = showModel.getShowId();
		int moduleId = Constants.SHOW_MODULE_ID;

		JSONObject object = new JSONObject();
		try {
			object.put("UserId", userId);
			object.put("ActivityId", moduleSectionId);
			object.put("ActivityTypeId", moduleId);
			object.put("IsBooked", isBookmarked);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> serviceParams = new HashMap<String, String>();
		serviceParams.put("raw-content",object.toString());
		ServiceCallAsync bookmarkAsync = new ServiceCallAsync(this,serviceParams,getString(R.string.url_bookmark),"post",
				new AsyncResponse() {
			@Override
			public void processFinish(Object output) {
				ServiceResponse response = (ServiceResponse)output;
				try {
					JSONObject object = new JSONObject(response.getData());
					// Only a Result of "Success" broadcasts UPDATE_SHOW_ACTION; any other result
					// or a JSON error leaves the model and icon as the click handler set them.
					if(object.getString("Result").equals("Success")){
						Intent i = new Intent(Constants.UPDATE_SHOW_ACTION);
						sendBroadcast(i);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		bookmarkAsync.execute();
	}


	/**
	 * Same request pattern as sendBookMarkRequest, but keyed by ShowId with an IsLiked flag and
	 * posted to the like URL.
	 */
	private void sendLikeRequest(final int isLiked) {
		final String userId = CommonMethods.getUserId(this);
		final int showId = showModel.getShowId();

		JSONObject object = new JSONObject();
		try {
			object.put("UserId", userId);
			object.put("ShowId", showId);
			object.put("IsLiked", isLiked);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> serviceParams = new HashMap<String, String>();
		serviceParams.put("raw-content",object.toString());
		ServiceCallAsync likeAsync = new ServiceCallAsync(this,serviceParams,getString(R.string.url_show_like),"post",
				new AsyncResponse() {
			@Override
			public void processFinish(Object output) {
				ServiceResponse response = (ServiceResponse)output;
				try {
					JSONObject object = new JSONObject(response.getData());
					
					if(object.getString("Result").equals("Success")){
						Intent i = new Intent(Constants.UPDATE_SHOW_ACTION);
						sendBroadcast(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		likeAsync.execute();
	}

	/**
	 * Dispatches on the tapped view's id. One instance serves the header buttons and every comment
	 * view inflated in setShowCommentLayout.
	 */
	private class ShowDetailsClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.iv_show_details_back_icon){
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			else if(v.getId() == R.id.ll__show_details_button_comment){
				// The stored user id is consulted only when isUserInfoValid fails. It then chooses
				// the login prompt for an empty id or "0", and the complete-info prompt otherwise.
				String userId = CommonMethods.getPreferences(ShowDetailsActivity.this,
						getString(R.string.pref_user_id));
				if(CommonMethods.isUserInfoValid(ShowDetailsActivity.this)){
					// Position -1 and parent comment id 0 mark a new top-level comment on this
					// show; privacy is sent as the string "0".
					Intent intent = new Intent(ShowDetailsActivity.this, CommentActivity.class);
					intent.putExtra(getString(R.string.comment_on_activity_action), Constants.SHOW_COMMENT_ACTION);
					intent.putExtra(getString(R.string.is_main_comment), true);
					intent.putExtra(getString(R.string.comment_position), -1);
					intent.putExtra(getString(R.string.module_section_id),showModel.getShowId());
					intent.putExtra(getString(R.string.module_id),Constants.SHOW_MODULE_ID);
					intent.putExtra(getString(R.string.parent_comment_id), 0);
					intent.putExtra(getString(R.string.is_comment_private), "0");
					startActivity(intent);
				}
				else if(CommonMethods.isEmpty(userId) || userId.equals("0")){
					//ask to login
					CommonMethods.showLoginDialog(ShowDetailsActivity.this);
				}
				else{
					//ask user to complete information
					CommonMethods.showCompleteInfoDialog(ShowDetailsActivity.this);
				}
			}
			else if(v.getId() == R.id.ll__show_details_button_share){
				CommonSharingMethods.openShareDialog(ShowDetailsActivity.this, showModel.getUserImage(), getString(R.string.url_app_store), showModel.getShowDescription(), "show");
			}
			else if(v.getId() == R.id.iv_show_details_bookmark){
				// Needs both login and connectivity. Offline shows a toast, and online but logged
				// out shows the login dialog. The flag and icon flip before the request, so the
				// request carries the new state.
				if(CommonMethods.isLoggedIn(ShowDetailsActivity.this) && CommonMethods.isOnline(ShowDetailsActivity.this)){
					
					if(showModel.getIsBookMarked() == 1){
						showModel.setIsBookMarked(0);
						Drawable drawable = getResources().getDrawable(R.drawable.bookmark_show_icon);
						ivBookMark.setImageDrawable(drawable);
						sendBookMarkRequest(0);
					}
					else{
						showModel.setIsBookMarked(1);
						Drawable drawable = getResources().getDrawable(R.drawable.bookmark_show_icon_selected);
						ivBookMark.setImageDrawable(drawable);
						sendBookMarkRequest(1);
					}
					
				}
				else if(!CommonMethods.isOnline(ShowDetailsActivity.this)){
					Toast.makeText(ShowDetailsActivity.this, getString(R.string.err_internet_connection),Toast.LENGTH_LONG).show();
				}
				else{
					CommonMethods.showLoginDialog(ShowDetailsActivity.this);
				}
			}
			else if(v.getId() == R.id.ll__show_details_button_like){
				if(CommonMethods.isLoggedIn(ShowDetailsActivity.this) && CommonMethods.isOnline(ShowDetailsActivity.this)){
					
					if(showModel.getIsLiked() == 1){
						showModel.setIsLiked(0);
						// The count moves by one with the flag without waiting for the server: 10
						// becomes 9 on unlike and 11 on like.
						showModel.setLikeCount(showModel.getLikeCount() - 1);
						likeCount.setText(""+showModel.getLikeCount());
						Drawable drawable = getResources().getDrawable(R.drawable.like_icon_ideal);
						ivLike.setImageDrawable(drawable);
						sendLikeRequest(0);
					}
					else{
						showModel.setIsLiked(1);
						showModel.setLikeCount(showModel.getLikeCount() + 1);
						likeCount.setText(""+showModel.getLikeCount());
						Drawable drawable = getResources().getDrawable(R.drawable.like_icon_selected);
						ivLike.setImageDrawable(drawable);
						sendLikeRequest(1);
					}
				}
				else if(!CommonMethods.isOnline(ShowDetailsActivity.this)){
					Toast.makeText(ShowDetailsActivity.this, getString(R.string.err_internet_connection),Toast.LENGTH_LONG).show();
				}
				else{
					CommonMethods.showLoginDialog(ShowDetailsActivity.this);
				}
			}
			else if(v.getId() == R.id.iv_show_details_refresh_icon){
				if(CommonMethods.isOnline(ShowDetailsActivity.this))
					getShowCommentsFromServer();
				else{
					tvNetworkError.setVisibility(View.VISIBLE);
					tvNetworkError.setText(getString(R.string.err_internet_connection));
				}
			}
			else if(v.getId() == R.id.ll_subcomment_parent || v.getId() == R.id.rl_comment){
				// A reply to an existing comment. Both the reply block and the main comment body
				// route here, supplying the parent id and privacy flag from the tags set in
				// setShowCommentLayout.
				String userId = CommonMethods.getPreferences(ShowDetailsActivity.this,
						getString(R.string.pref_user_id));
				if(CommonMethods.isUserInfoValid(ShowDetailsActivity.this)){
					Intent intent = new Intent(ShowDetailsActivity.this, CommentActivity.class);
					intent.putExtra(getString(R.string.comment_on_activity_action), Constants.SHOW_COMMENT_ACTION);
					intent.putExtra(getString(R.string.is_main_comment), false);
					intent.putExtra(getString(R.string.module_section_id),showModel.getShowId());
					intent.putExtra(getString(R.string.module_id),Constants.SHOW_MODULE_ID);
					// The base comment id comes back from the tag as an Integer; privacy is passed
					// on as the string form of its tag.
					intent.putExtra(getString(R.string.parent_comment_id),(Integer)v.getTag(R.id.tv_comment_title));
					intent.putExtra(getString(R.string.is_comment_private),v.getTag(R.id.tv_comment_privacy).toString());
					startActivity(intent);
				}
				else if(CommonMethods.isEmpty(userId) || userId.equals("0")){
					//ask to login
					CommonMethods.showLoginDialog(ShowDetailsActivity.this);
				}
				else{
					//ask user to complete information
					CommonMethods.showCompleteInfoDialog(ShowDetailsActivity.this);
				}
			}
			else if(v.getId() == R.id.tv_more_comment){
				// The tag is the comment's position in commentList; setting it to true and
				// re-rendering shows every reply of that comment.
				hmExpand.put((Integer)v.getTag(), true);
				setShowCommentLayout();
			}
		}
	}

	@Override
	protected void onResume() {
		// register once; onDestroy unregisters this single receiver
		if(commReceiver == null){
			commReceiver = new CommentReceiver();
			IntentFilter intentFilter = new IntentFilter(Constants.SHOW_COMMENT_ACTION);
			registerReceiver(commReceiver, intentFilter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the single registration made in onResume.
		unregisterReceiver(commReceiver);
		super.onDestroy();
	}

	/**
	 * Each SHOW_COMMENT_ACTION broadcast received while registered triggers a fresh comment fetch
	 * and a full re-render.
	 */
	private class CommentReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			getShowCommentsFromServer();
		}
	}
}
