/*
 * Action bar for the tourist place and road map details screens, with back, share and bookmark
 * buttons and a title. The mode and the starting bookmark state come from the hosting activity's
 * exact class and from the model held in the application global. One listener handles all three
 * buttons. A bookmark tap flips the local flag and icon at once, then posts the new value to the
 * server. A Success reply copies the value into the global model, while an unparseable reply
 * restores the previous flag and icon.
 */
package com.privotix.travel.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.LoginActivity;
import com.privotix.travel.activity.RoadMapDetailsActivity;
import com.privotix.travel.activity.TPDetailsActivity;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonDialog;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.CommonSharingMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.common.DialogClickInterface;
import com.privotix.travel.http.client.ServiceResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TPRMDetailsPageActionBar extends RelativeLayout {

	/**
	 * At most one of these is set, by createLayout, from the host activity class; both stay false
	 * for any other host.
	 */
	private boolean isTouristPlace, isRoadMap;
	private ImageView backButton;
	private ImageView sharingButton;
	private ImageView ivBookMarkTP;
	private TextView tvTitle;
	private ActionBarClickListener onClickListener;
	private Context context;
	/**
	 * Bookmark state shown by the icon; it is set from the model value 1 at creation and flipped
	 * on each tap before the server answers.
	 */
	private boolean isBookmarked = false;
	private ApplicationGlobal appGlobal;

	public TPRMDetailsPageActionBar(Context context) {
		super(context);
		this.context = context;
		createLayout();

	}

	public TPRMDetailsPageActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		createLayout();

	}

	public TPRMDetailsPageActionBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		createLayout();
	}

	private void createLayout() {
		
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.tp_rm_action_bar, this);
		appGlobal = (ApplicationGlobal) context.getApplicationContext();

		onClickListener = new ActionBarClickListener();
		backButton = (ImageView) v.findViewById(R.id.iv_back_icon);
		sharingButton = (ImageView) v.findViewById(R.id.iv_share_icon);
		ivBookMarkTP = (ImageView) v.findViewById(R.id.iv_bookmark_icon);
		tvTitle = (TextView) v.findViewById(R.id.tv_details_page_title);

		backButton.setOnClickListener(onClickListener);
		sharingButton.setOnClickListener(onClickListener);
		ivBookMarkTP.setOnClickListener(onClickListener);

		// The global model must already hold the item being shown, since its flag decides the
		// starting icon: 1 shows the selected icon, any other value leaves the layout's default.
		if (context.getClass().equals(TPDetailsActivity.class)) {
			tvTitle.setText(context.getString(R.string.tp_detail_title));
			isTouristPlace = true;
			if (appGlobal.getTpModel().getIsBookmarked() == 1) {
				isBookmarked = true;
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.bookmark_show_icon_selected);
				ivBookMarkTP.setImageDrawable(drawable);
			}
		} else if (context.getClass().equals(RoadMapDetailsActivity.class)) {
			tvTitle.setText(context.getString(R.string.road_map_detail_title));
			isRoadMap = true;
			if(appGlobal.getRoadMapDetailsModel().getIsBookMarked()==1){
				isBookmarked=true;
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.bookmark_show_icon_selected);
				ivBookMarkTP.setImageDrawable(drawable);
			}
		}

	}

	private class ActionBarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// A logged-in user's tap toggles before the server answers: from bookmarked, the flag
			// becomes false, the plain icon shows and 0 is sent. A logged-out user gets the login
			// prompt and nothing changes.
			if (view.getId() == R.id.iv_bookmark_icon) {
				if (isUserLoggedIn()) {
					if (isBookmarked) {
						isBookmarked = false;
						Drawable drawable = context.getResources().getDrawable(
								R.drawable.bookmark_show_icon);
						ivBookMarkTP.setImageDrawable(drawable);
						sendBookMarkRequest(0);
					} else {
						isBookmarked = true;
						Drawable drawable = context.getResources().getDrawable(
								R.drawable.bookmark_show_icon_selected);
						ivBookMarkTP.setImageDrawable(drawable);
						sendBookMarkRequest(1);
					}									
				}				
				else {
					showLoginDialog();
				}
			}
			else if (view.getId() == R.id.iv_back_icon) {
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.left_in,
						R.anim.right_out);
			}
			else if (view.getId() == R.id.iv_share_icon) {
				String imageUrl;
				String descUrl;
				// Share data comes from the tourist place model only in tourist place mode; every
				// other case reads the road map model.
				if (isTouristPlace) {
					imageUrl = appGlobal.getTpModel()
							.getPlaceImageUrl();
					descUrl = appGlobal.getTpModel()
							.getPlaceDescUrl();
					CommonSharingMethods.openShareDialog(context, imageUrl,
							descUrl, appGlobal.getTpModel()
									.getPlaceDesc(), appGlobal
									.getTpModel().getPlaceName());
				} else {
					imageUrl = appGlobal.getRoadMapDetailsModel()
							.getRoadMapImage();
					descUrl = appGlobal.getRoadMapDetailsModel()
							.getRmDescUrl();
					CommonSharingMethods.openShareDialog(context, imageUrl,
							descUrl, appGlobal.getRoadMapDetailsModel()
									.getRoadMapDescription(), appGlobal
									.getRoadMapDetailsModel().getRoadMapName());
				}
			}
		}
	}

	/**
	 * The parameter is the new state to store, 1 for bookmarked and 0 for not; it shadows the
	 * field, so the callback reaches the field through the outer this.
	 */
	private void sendBookMarkRequest(final int isBookmarked) {

		int moduleId = 0;
		int moduleSectionId = 0;

		String userId = CommonMethods.getUserId(context);

		// The ids are read from the host activity's own model field through a cast to its class,
		// while a successful reply updates the application global model instead.
		if (isTouristPlace) {
			moduleSectionId = ((TPDetailsActivity) context).tpModel.getPlaceId();
			moduleId = Constants.TOURIST_PLACE_MODULE_ID;
		} else if (isRoadMap) {
			moduleSectionId = ((RoadMapDetailsActivity) context).rmModel
					.getRoadMapId();
			moduleId = Constants.ROAD_MAP_MODULE_ID;
		}

		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("UserId", userId);
			paramObject.put("ActivityId", moduleSectionId);
			paramObject.put("ActivityTypeId", moduleId);
			// UserId is put as the stored string and the other three as numbers, e.g. IsBooked 1
			// when adding a bookmark.
			paramObject.put("IsBooked", isBookmarked);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The whole JSON body travels as one string under the raw-content key, as in the tourist
		// place request.
		requestParams.put("raw-content", paramObject.toString());

		ServiceCallAsync bookmarkAsync = new ServiceCallAsync(context,
				requestParams, context.getString(R.string.url_bookmark), "post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {

						ServiceResponse serviceResponse = (ServiceResponse) output;

						JSONObject responseObject;
						try {
							// No data (sent offline) reads as an empty reply, which fails below like
							// a malformed one.
							responseObject = new JSONObject(CommonMethods.trimToBlank(serviceResponse
									.getData()));
							// Only a Success result updates the global model; a reply without a
							// Result key throws and takes the rollback path below.
							if(responseObject.getString("Result").equals("Success")){
								
								//if success set the bookmark value in the global model.
								if(isTouristPlace){
									appGlobal.getTpModel().setIsBookmarked(isBookmarked);
								}
								else if(isRoadMap){
									appGlobal.getRoadMapDetailsModel().setIsBookMarked(isBookmarked);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// The server kept nothing, so the flag and icon go back to what they were.
							TPRMDetailsPageActionBar.this.isBookmarked = isBookmarked == 0;
							ivBookMarkTP.setImageDrawable(context.getResources().getDrawable(
									isBookmarked == 0 ? R.drawable.bookmark_show_icon_selected : R.drawable.bookmark_show_icon));
						}

					}
				});

		bookmarkAsync.execute();
	}

	/**
	 * A user counts as logged in when the stored id is neither empty nor the string 0.
	 */
	private boolean isUserLoggedIn() {

		boolean isLoggedIn;

		String userId = CommonMethods.getUserId(context);

		if (CommonMethods.isEmpty(userId) || userId.equals("0")) {
			isLoggedIn = false;
		} else {
			isLoggedIn = true;
		}

		return isLoggedIn;
	}

	/**
	 * Proceed dismisses the dialog and opens the login screen; the bookmark tap is not replayed,
	 * so the user taps again after logging in.
	 */
	private void showLoginDialog() {
		final CommonDialog dialog = new CommonDialog("please login first",
				context);
		dialog.showDialog(new DialogClickInterface() {

			@Override
			public void proceedClicked() {
				dialog.dismissDialog();
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		});
	}
}
