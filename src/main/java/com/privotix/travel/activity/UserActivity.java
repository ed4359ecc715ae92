/*
 * Fragment that shows a user profile summary stored in preferences and opens
 * UserPersonalInfoActivity when the profile image is tapped. onCreateView inflates the layout,
 * createView looks up the child views, and initview attaches the option list adapter and listener
 * before filling the fields through setUserInfo. setUserInfo runs again on every resume, so values
 * saved while another screen was in front appear when the user comes back.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.adapter.UserOptionLVAdapter;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.listener.UserOptionLVListener;

public class UserActivity extends Fragment {

	private ListView lvUserMenu;
	private ImageView ivUserImage;
	private ImageView ivGender;
	private ImageView ivHaveCar;
	private TextView tvUseNickName;
	private TextView tvSignature;
	private TextView tvRelationStatus;
	private TextView tvUserType;
	private View userLayout;
	private ItemClickListener clickListener;
	private UserOptionLVAdapter optionAdapter;
	private UserOptionLVListener optionListener;
	/**
	 * Set by the constructor or by onAttach, and used for preference reads, the list adapter and
	 * listener, the image download and starting the profile activity.
	 */
	private Context context;

	public UserActivity(Context context) {
		this.context = context;
	}

	public UserActivity() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The system re-creates this fragment through the no-argument constructor, so the context
		// comes from the host here.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false keeps the view out of the container, because the fragment framework adds
		// the returned view itself.
		userLayout = inflater.inflate(R.layout.activity_user, container, false);
		// Must run before initview, which uses the views found here.
		createView();
		initview();
		return userLayout;
	}

	private void createView() {
		
		lvUserMenu = (ListView) userLayout.findViewById(R.id.lv_user_menu);
		ivUserImage = (ImageView) userLayout.findViewById(R.id.iv_user_image);
		tvUseNickName = (TextView) userLayout.findViewById(R.id.tv_user_nickname);
		tvSignature = (TextView) userLayout.findViewById(R.id.tv_user_signature);
		tvRelationStatus = (TextView) userLayout.findViewById(R.id.tv_user_marital_status);
		ivGender = (ImageView) userLayout.findViewById(R.id.iv_user_gender);
		ivHaveCar = (ImageView) userLayout.findViewById(R.id.iv_user_vehical);
		tvUserType = (TextView) userLayout.findViewById(R.id.tv_user_type);
	}

	private void initview() {
		clickListener = new ItemClickListener();
		optionAdapter = new UserOptionLVAdapter(context);
		optionListener = new UserOptionLVListener(context);
		lvUserMenu.setAdapter(optionAdapter);
		lvUserMenu.setOnItemClickListener(optionListener);
		ivUserImage.setOnClickListener(clickListener);
		setUserInfo();
	}

	/**
	 * Reads seven preference values and pushes them into the views. On first display it runs once
	 * from initview and again from onResume.
	 */
	private void setUserInfo() {
		
		String nickName = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_nick_name));
		String signature = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_signature));
		String relationStatus = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_marrital_status));
		String gender = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_gender));
		String haveCar = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_have_car));
		String userImage = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_image));
		String userType = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_type));
		
		// Only the image value is trimmed, because it is passed to the downloader rather than
		// shown as text.
		if(userImage!=null){
			userImage = userImage.trim();
		}
		
		tvUseNickName.setText(nickName);
		tvSignature.setText(signature);
		tvRelationStatus.setText(relationStatus);
		tvUserType.setText(userType);
		
		// Calling equalsIgnoreCase on the literal tolerates a null gender. Any value other than
		// "male", including null, shows the female icon.
		if("male".equalsIgnoreCase(gender)){
			ivGender.setImageResource(R.drawable.male);
		}else{
			ivGender.setImageResource(R.drawable.female);
		}
		
		// Only the exact value "1", ignoring case, shows the car icon. Null or anything else uses
		// GONE, so the icon takes no space.
		if(haveCar!=null && haveCar.equalsIgnoreCase("1")){
			ivHaveCar.setVisibility(View.VISIBLE);
		}else{
			ivHaveCar.setVisibility(View.GONE);
		}
		
		// A download starts only when an image value exists. An exception while creating or
		// starting it is printed, and the view keeps whatever image it had.
		if(userImage!=null){
			try {
				AsyncImageDownloader downloader = new AsyncImageDownloader(context,userImage,ivUserImage,false);
			    downloader.execute();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	@Override
	public void onResume() {

		setUserInfo();
		super.onResume();
	}
	
	private class ItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			// The id check is needed because this listener is only attached to ivUserImage.
			if(v.getId()==R.id.iv_user_image){
				Intent i = new Intent(context, UserPersonalInfoActivity.class);
				context.startActivity(i);
			}
			
		}
		
	}
}
