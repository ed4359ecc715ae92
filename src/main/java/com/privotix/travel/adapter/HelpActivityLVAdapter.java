/*
 * Fills a list of help posts and handles the actions on each row: opening details, commenting,
 * sharing and bookmarking. Row data comes from helpList, while bookmark state lives in
 * bookMarkMap, keyed by row position, which the caller passes in and which must hold an entry for
 * every position shown. Each getView rebinds the texts, starts an icon download and installs new
 * listeners that capture that row's model. A bookmark tap flips the flag in bookMarkMap and the
 * icon at once, then sendBookMarkRequest posts the new state through ServiceCallAsync.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.activity.CommentActivity;
import com.privotix.travel.activity.HelpDetailsActivity;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.CommonSharingMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.HelpModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivityLVAdapter extends BaseAdapter {

	private Context context;
	private List<HelpModel> helpList;
	/**
	 * Shared with the caller: bookmark taps change the HelpModel objects stored here in place.
	 */
	public HashMap<Integer, HelpModel> bookMarkMap;

	/**
	 * Replaces the rows without touching bookMarkMap, so the map must still cover every position
	 * of the new list.
	 */
	public void setHelpList(List<HelpModel> helpList) {
		this.helpList = helpList;
	}

	public HelpActivityLVAdapter(Context context, List<HelpModel> helpList, HashMap<Integer, HelpModel> bookMarkMap) {
		this.context = context;
		this.helpList = helpList;
		this.bookMarkMap = bookMarkMap;
	}

	@Override
	public int getCount() {
		return helpList.size();
	}

	@Override
	public Object getItem(int position) {
		return helpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		HelpViewHolder holder;
		if (convertView == null) {

			holder = new HelpViewHolder();
			convertView = inflater
					.inflate(R.layout.help_activity_lv_child, null);

			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.iv_help_user_icon);
			holder.username = (TextView) convertView
					.findViewById(R.id.tv_help_user_name);
			holder.helpDesc = (TextView) convertView
					.findViewById(R.id.tv_help_desc);
			holder.helpTime = (TextView) convertView
					.findViewById(R.id.tv_help_time);
			holder.helpLocation = (TextView) convertView
					.findViewById(R.id.tv_help_location);
			holder.shareHelp = (TextView) convertView
					.findViewById(R.id.tv_help_share);
			holder.llComment = (LinearLayout) convertView
					.findViewById(R.id.ll_help_comment);
			holder.llShare = (LinearLayout) convertView
					.findViewById(R.id.ll_help_share);
			holder.ivBookmark = (ImageView) convertView
					.findViewById(R.id.iv_help_bookmark);
			holder.helpCommentCount = (TextView) convertView
					.findViewById(R.id.tv_help_comment_count);

			convertView.setTag(holder);
		} else {
			holder = (HelpViewHolder) convertView.getTag();
		}

		final HelpModel model = (HelpModel) getItem(position);

		// The anonymous listeners can only capture effectively final locals, so the holder is
		// copied to a final variable.
		final HelpViewHolder finalHolder = holder;
		
		// The position rides in the tag so the bookmark listener reads the row index from the
		// clicked view.
		holder.ivBookmark.setTag(position);
		
		holder.username.setText(model.getUserName());
		holder.helpDesc.setText(model.getHelpDesc());
		holder.helpTime.setText(model.getHelpTime());
		holder.helpLocation.setText(model.getHelpLocation());
		// Concatenation turns the count into a String, so setText receives text rather than an
		// int, which it would treat as a string resource id.
		holder.helpCommentCount.setText(model.getCommentCount() + "");

		AsyncImageDownloader imgDownloader = new AsyncImageDownloader(context, model.getHelpImage(), holder.userIcon, false);
		imgDownloader.execute();
		
		// A missing map entry for this position makes get return null and this line throw. A flag
		// of 1 picks the selected icon; any other value shows the plain one.
		if(bookMarkMap.get(position).getIsBookMarked() == 1) {
			Drawable resource = context.getResources().getDrawable(R.drawable.bookmark_show_icon_selected);
			holder.ivBookmark.setImageDrawable(resource);
		} else {
			Drawable resource = context.getResources().getDrawable(R.drawable.bookmark_show_icon);
			holder.ivBookmark.setImageDrawable(resource);
		}

		holder.shareHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 
				// This share action passes no image, unlike the one on llShare.
				CommonSharingMethods.openShareDialog(context, null, context.getString(R.string.url_app_store), model.getHelpDesc(), context.getString(R.string.tv_help_tab));

			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(context, HelpDetailsActivity.class);
				// The whole model is handed to HelpDetailsActivity as an extra under a key read
				// from string resources; putExtra accepts it only as a Serializable or Parcelable.
				i.putExtra(context.getResources().getString(R.string.serialize_help_model), model);
				context.startActivity(i);

			}
		});

		holder.llComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userId = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_id));
				// A valid user profile opens the comment screen; otherwise a stored id that is
				// neither empty nor "0" shows the dialog asking to complete the info, and anything
				// else shows the login dialog.
				if (CommonMethods.isUserInfoValid(context)) {
					// open comment screen
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra(context.getString(R.string.comment_on_activity_action), Constants.HELP_COMMENT_ACTION);
					// These extras mark a main comment with position -1 and parent comment id 0;
					// the private flag goes as the String "0", not a number.
					intent.putExtra(context.getString(R.string.is_main_comment), true);
					intent.putExtra(context.getString(R.string.comment_position), -1);
					intent.putExtra(context.getString(R.string.module_section_id), model.getHelpId());
					intent.putExtra(context.getString(R.string.module_id), Constants.HELP_MODULE_ID);
					intent.putExtra(context.getString(R.string.parent_comment_id), 0);
					intent.putExtra(context.getString(R.string.is_comment_private), "0");
					context.startActivity(intent);
				} else if (!CommonMethods.isEmpty(userId) && !userId.equals("0")) {
					CommonMethods.showCompleteInfoDialog(context);
				} else {
					CommonMethods.showLoginDialog(context);
				}
			}
		});

		holder.llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The description is plain text, as the row shows it, so it is shared as it is.
				try {
					CommonSharingMethods.openShareDialog(context, model.getHelpImage(), context.getString(R.string.url_app_store), model.getHelpDesc(), context.getString(R.string.tv_help_tab));
				} catch (Exception ex) {
					// Any failure while opening the share dialog is only logged, and the tap does
					// nothing more.
					ex.printStackTrace();
				}
			}
		});

		holder.ivBookmark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bookmark toggles only when both checks pass; otherwise being offline is
				// reported first, so a user who is logged out and offline sees only the connection
				// message.
				if (CommonMethods.isLoggedIn(context)
						&& CommonMethods.isOnline(context)) {
					// The icon and the map change before the request is sent, and nothing here
					// reverts them whatever the server answers.
					if(bookMarkMap.get((Integer) v.getTag()).getIsBookMarked() == 1) {
							Drawable resource = context.getResources().getDrawable(R.drawable.bookmark_show_icon);
							finalHolder.ivBookmark.setImageDrawable(resource);
							bookMarkMap.get((Integer) v.getTag()).setIsBookMarked(0);
							sendBookMarkRequest((Integer) v.getTag(), 0);
					} else {	
							Drawable resource = context.getResources().getDrawable(R.drawable.bookmark_show_icon_selected);
							finalHolder.ivBookmark.setImageDrawable(resource);
							bookMarkMap.get((Integer) v.getTag()).setIsBookMarked(1);
							sendBookMarkRequest((Integer) v.getTag(), 1);
						}
				} else if (!CommonMethods.isOnline(context)){
					Toast.makeText(context, context.getString(R.string.err_internet_connection), Toast.LENGTH_LONG).show();
				} else {
					CommonMethods.showLoginDialog(context);
				}

			}
		});

		return convertView;
	}

	private class HelpViewHolder {
		ImageView userIcon;
		TextView username, helpDesc, helpTime, helpLocation, shareHelp, helpCommentCount;
		LinearLayout llComment, llShare;
		ImageView ivBookmark;
	}
	
	/**
	 * Reads the help id from bookMarkMap at the given position, so the entry must exist;
	 * isBookMarked is sent as IsBooked, 1 or 0 as set by the caller.
	 */
	private void sendBookMarkRequest(int position, int isBookMarked) {
		String userId = CommonMethods.getUserId(context);

		int helpId = bookMarkMap.get(position).getHelpId();
		int moduleId = Constants.HELP_MODULE_ID;

		JSONObject object = new JSONObject();
		// A JSONException from put is only logged, and the request still goes out with whatever
		// fields were added.
		try {

			object.put("UserId", userId);
			object.put("ActivityId", helpId);
			object.put("ActivityTypeId", moduleId);
			object.put("IsBooked", isBookMarked);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, String> serviceParams = new HashMap<String, String>();
		// The JSON body is passed as a single raw-content entry for a POST to the bookmark URL.
		serviceParams.put("raw-content", object.toString());

		final ServiceCallAsync bookmarkAsync = new ServiceCallAsync(context, serviceParams, context.getString(R.string.url_bookmark), "post", new AsyncResponse() {

			@Override
			public void processFinish(Object output) {
				ServiceResponse response = (ServiceResponse) output;
				try {
					// A body that is not JSON or lacks Result raises JSONException, which is
					// logged and ignored; nothing here alters the UI.
					JSONObject obj = new JSONObject(response.getData());
					if (obj.getString("Result").equals("Success")) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		bookmarkAsync.execute();
	}

}
