/*
 * Screen for viewing and editing a user profile, using ApplicationGlobal as the shared store for
 * values while they are edited. On creation, stored preferences are copied into ApplicationGlobal,
 * and a five-entry array built from them feeds the list adapter. The image area starts a gallery
 * pick followed by a 96x96 crop, and the result is kept in ApplicationGlobal as Base64 JPEG data.
 * Save posts every staged value as JSON to the edit endpoint. Only a "Success" reply copies the
 * values back to preferences and closes the screen. Cancel closes the screen without touching
 * preferences.
 */
package com.privotix.travel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.adapter.UserPersonalInfoAdapter;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.listener.UserPersonalInfoListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPersonalInfoActivity extends AbstractActivity {

	private ListView lvPersonalInfo;
	private TextView tvCancelChanges;
	private TextView tvSaveChanges;
	private RelativeLayout rlImageSection;
	private ImageView ivUserImage;
	private UserPersonalInfoListener listener;
	private UserPersonalInfoAdapter personalInfoAdapter;
	private ItemClickListener clickListener;
	/**
	 * Positions match the array from prepareUserInfoArray, so the last tag, "have_car",
	 * shares its index with the license number.
	 */
	private String[] itemTags = {"nick_name","name","signature","married","have_car"};
	private String[] userInfoArray;
	/**
	 * Application object holding the staged profile values. Cancel does not reset them, but the
	 * next onCreate reloads them from preferences.
	 */
	private ApplicationGlobal appGlobal;
	/**
	 * Request codes that let onActivityResult tell a gallery pick (1) from a crop result (2).
	 */
	private static int SELECT_IMAGE = 1;
	private static int REQUEST_CROP_ICON = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState,R.layout.activity_personal_info);
		// Must come first, because initView and the image download in setPreffValuesInContext use
		// the views found here.
		createView();
		initView();

	}

	private void createView() {
		lvPersonalInfo = (ListView) findViewById(R.id.lv_user_personal_info);
		tvCancelChanges = (TextView) findViewById(R.id.tv_user_info_cancel);
		tvSaveChanges = (TextView) findViewById(R.id.tv_user_info_save);
		rlImageSection = (RelativeLayout) findViewById(R.id.rl_user_image_section);
		ivUserImage = (ImageView) findViewById(R.id.personal_info_user_image);

	}

	private void initView() {
		
		appGlobal = (ApplicationGlobal) getApplicationContext();
		clickListener = new ItemClickListener();
		// Must run before prepareUserInfoArray, which reads the values loaded here.
		setPreffValuesInContext();
		userInfoArray = prepareUserInfoArray();
		
		personalInfoAdapter = new UserPersonalInfoAdapter(this,userInfoArray);
		// The listener gets itemTags, whose positions line up with userInfoArray.
		listener = new UserPersonalInfoListener(this,itemTags);
		
		lvPersonalInfo.setAdapter(personalInfoAdapter);
		lvPersonalInfo.setOnItemClickListener(listener);
		tvCancelChanges.setOnClickListener(clickListener);
		tvSaveChanges.setOnClickListener(clickListener);
		rlImageSection.setOnClickListener(clickListener);
		ivUserImage.setOnClickListener(clickListener);
	}

	/**
	 * Overwrites the staged values with stored ones, so unsaved edits from an earlier visit are
	 * discarded.
	 */
	private void setPreffValuesInContext() {
		
		appGlobal.setNickName(CommonMethods.getPreferences(this, getString(R.string.pref_user_nick_name)));
		appGlobal.setName(CommonMethods.getPreferences(this, getString(R.string.pref_user_name)));
		appGlobal.setSignature(CommonMethods.getPreferences(this, getString(R.string.pref_user_signature)));
		appGlobal.setRelationStatus(CommonMethods.getPreferences(this, getString(R.string.pref_user_marrital_status)));
		appGlobal.setLicenseNum(CommonMethods.getPreferences(this, getString(R.string.pref_user_license_num)));
		appGlobal.setCarStatus(CommonMethods.getPreferences(this, getString(R.string.pref_user_have_car)));
		
		// When no image is stored, the staged image is left as it was, so the download below may
		// use a value from an earlier instance.
		if(CommonMethods.getPreferences(this, getString(R.string.pref_user_image))!=null){
			appGlobal.setUserImage(CommonMethods.getPreferences(this, getString(R.string.pref_user_image)).trim());
		}
		
		String userImage = appGlobal.getUserImage();
		
		if(userImage!=null){
			AsyncImageDownloader downloader = new AsyncImageDownloader(this,userImage,ivUserImage,false);
		    downloader.execute();	
					
		}
	}
	
	/**
	 * Gender and car status are not part of this array. Only these five strings reach the adapter,
	 * in itemTags order.
	 */
	private String[] prepareUserInfoArray(){
		
		String nickName = appGlobal.getNickName();
		String name = appGlobal.getName();
		String signature = appGlobal.getSignature();
		String relation = appGlobal.getRelationStatus();
		String licenseNum = appGlobal.getLicenseNum();
		
		String[] infoArray = {nickName,name,signature,relation,licenseNum};
		return infoArray;
	}
	
	/**
	 * Runs only after the server reports success, and after UserIcon has been replaced with the
	 * server's value. Preferences therefore hold what the server returned, not the Base64 crop
	 * data.
	 */
	private void saveEditedInfo(){
		
		String userIcon = appGlobal.getUserImage();
		String name = appGlobal.getName();
		String nickName = appGlobal.getNickName();
		String signature = appGlobal.getSignature();
		String relationStatus = appGlobal.getRelationStatus();
		String carStatus = appGlobal.getCarStatus();
		String licenseNum = appGlobal.getLicenseNum();
		
		CommonMethods.savePreferences(this, getString(R.string.pref_user_image), userIcon);
		CommonMethods.savePreferences(this, getString(R.string.pref_user_name), name);
		CommonMethods.savePreferences(this, getString(R.string.pref_user_nick_name), nickName);
		CommonMethods.savePreferences(this, getString(R.string.pref_user_signature), signature);
		CommonMethods.savePreferences(this, getString(R.string.pref_user_marrital_status), relationStatus);
		CommonMethods.savePreferences(this, getString(R.string.pref_user_have_car), carStatus);
		CommonMethods.savePreferences(this, getString(R.string.pref_user_license_num), licenseNum);
		
	}
	
	private void sendEditedInfo(String userIcon, String name, String nickName,
			String signature, String relationStatus, String carStatus, String licenseNum){
		
		String trimmedIcon = CommonMethods.trimToBlank(userIcon);
		String userId = CommonMethods.getPreferences(this, getString(R.string.pref_user_id));
		String gender = CommonMethods.getPreferences(this, getString(R.string.pref_user_gender));
		
		// Empty values are replaced with defaults before sending: "" for the license number and
		// "0" for the car status.
		if(CommonMethods.isEmpty(licenseNum)){
			licenseNum = "";
		}
		if(CommonMethods.isEmpty(carStatus)){
			carStatus = "0";
		}
		
		// If a put throws, the exception is printed, the remaining keys are skipped, and the
		// partial object is still sent.
		JSONObject object = new JSONObject();
		try{
			object.put("UserId", userId);
			object.put("UserIcon", trimmedIcon);
			object.put("FullName", name);
			object.put("NickName", nickName);
			object.put("Gender", gender);
			object.put("Signature", signature);
			object.put("MaritalStatus", relationStatus);
			object.put("CarStatus", carStatus);
			object.put("LicensePlateNumber", licenseNum);
			
			// 0 when the trimmed staged icon matches the trimmed saved one (a missing one counts as
			// ""). After a crop the staged value is Base64 image data, so it differs and 1 is sent.
			if(trimmedIcon.equals(CommonMethods.trimToBlank(CommonMethods.getPreferences(this, getString(R.string.pref_user_image))))){
				object.put("IsImageNew", 0);
			}else{
				object.put("IsImageNew", 1);
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		// The whole JSON document travels as the single "raw-content" parameter.
		params.put("raw-content", object.toString());

		ServiceCallAsync editServiceCall = new ServiceCallAsync(
				this,//Context
				params,//Parameters
				getString(R.string.url_edit_user_info),//Service End point
				"post",//Service Verb
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {

						ServiceResponse response = (ServiceResponse) output;
						JSONObject object;
						try {
							// A blank or unparsable reply, or one without "Result", ends in the
							// catch block with the failure toast.
							object = new JSONObject(CommonMethods.trimToBlank(response.getData()));
							String resultMessage = object.getString("Result");
							
							// The comparison is exact and case-sensitive. Any other result shows
							// the failure toast and keeps the screen open with the staged values
							// intact.
							if(resultMessage.equals("Success")){
								// If "UserIcon" is missing, getString throws, nothing is saved,
								// and the failure toast appears.
								appGlobal.setUserImage(object.getString("UserIcon"));
								saveEditedInfo();
								
								finish();
								overridePendingTransition(R.anim.left_in,R.anim.right_out);
								Toast.makeText(UserPersonalInfoActivity.this, getString(R.string.toast_saved_successfully), Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(UserPersonalInfoActivity.this, getString(R.string.toast_updation_failed), Toast.LENGTH_LONG).show();
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UserPersonalInfoActivity.this, getString(R.string.toast_updation_failed), Toast.LENGTH_LONG).show();
						}
						
						// Hides the progress dialog that the save click shows, on both the success
						// and the failure paths.
						CommonMethods.hideProcess(UserPersonalInfoActivity.this);
					}

				});
		editServiceCall.execute();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or empty pick leaves the staged image unchanged.
		if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK && data != null) {

			Uri selectedImageUri = data.getData();
			// Asks for a square (1:1) crop scaled to 96x96. Because "return-data" is true, the
			// bitmap comes back in the result extras under "data".
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setData(selectedImageUri);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 96);
			intent.putExtra("outputY", 96);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent,REQUEST_CROP_ICON);

		} else if (requestCode == REQUEST_CROP_ICON && resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();

			if (bundle != null) {
				// The bitmap is compressed to JPEG at quality 100, shown at once, and
				// Base64-encoded with DEFAULT flags, which insert line breaks.
				Bitmap photo = bundle.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				ivUserImage.setImageBitmap(photo);

				String encodedImage = Base64.encodeToString(
						stream.toByteArray(), Base64.DEFAULT);
				// Only staged here. It is sent on save and differs from the stored icon, so
				// IsImageNew becomes 1.
				appGlobal.setUserImage(encodedImage);

			}
		}

	}
	
	@Override
	protected void onResume() {
		// Rebuilds the array from appGlobal, so values changed there while another activity was in
		// front show in the list.
		userInfoArray = prepareUserInfoArray();
		personalInfoAdapter.setFeildsValue(userInfoArray);
		personalInfoAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private class ItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			if(v.getId()==R.id.tv_user_info_cancel){
				finish();
				overridePendingTransition(R.anim.left_in,R.anim.right_out);
			} else if(v.getId()==R.id.tv_user_info_save){
				// Shown before the request starts and hidden in processFinish.
				CommonMethods.showProcess(getString(R.string.alert_please_wait), false, UserPersonalInfoActivity.this);
				sendEditedInfo(appGlobal.getUserImage(), appGlobal.getName(), appGlobal.getNickName(),
						appGlobal.getSignature(), appGlobal.getRelationStatus(), appGlobal.getCarStatus(),
						appGlobal.getLicenseNum());
			} else if(v.getId()==R.id.rl_user_image_section){
				
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, SELECT_IMAGE);
			}else if(v.getId()==R.id.personal_info_user_image){
				Intent i = new Intent(UserPersonalInfoActivity.this,ImageViewer.class);
				ArrayList<String> imageList = new ArrayList<String>();
				// After a crop this is Base64 image data rather than the stored image value, and
				// it is passed to ImageViewer as is.
				imageList.add(appGlobal.getUserImage());
				i.putStringArrayListExtra("image_url",imageList);
			    startActivity(i);
			}
			
		}
		
	}
}
