/*
 * Collects the one-time code sent to the stored phone number, a password and a gender choice, and
 * posts them to the confirm service. A 30-second countdown starts with the screen, and when it
 * ends the resend button appears so the user can ask the send service for a new code. All taps go
 * through one shared listener that dispatches on view id. A confirm reply with a nonzero Code
 * stores the user's id, icon, type and gender in preferences and opens the personal info screen. A
 * Code of 0 or a reply that fails to parse keeps the user here with a message.
 */
package com.privotix.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ConfirmOTPAndPassActivity extends AbstractActivity {
	private TextView tvCounter,tvCounterText,phoneNumNotice;
	private ImageView ivClose,ivMale,ivFemale;
	private Button btnResendOTP,btnConfirm;
	private View screen;
	/**
	 * A single listener instance serves every clickable view, so each new clickable view also
	 * needs a branch in ItemClickListener.onClick.
	 */
	private ItemClickListener clickListener;
	
	private EditText etOtp,etPassword;
	/**
	 * These are the unselected icons, loaded once in initView and restored by resetMaleFemaleIcons
	 * before the tapped icon gets its selected drawable.
	 */
	private Drawable maleResource,femaleResource;
	/**
	 * Sent as Gender in the confirm request and saved on success; it stays "female" unless the
	 * male icon is tapped, and each icon tap overwrites it.
	 */
	private String gender="female";
	private CountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_confirm_otp);
		
		// Views must be looked up first, because initView attaches listeners to them and starts
		// the timer whose callbacks write to them.
		createView();
		initView();
	}

	private void createView(){
		tvCounter=(TextView)findViewById(R.id.tv_resend_otp_counter);
		btnResendOTP=(Button)findViewById(R.id.btn_resend_otp);
		btnConfirm=(Button)findViewById(R.id.btn_confirm_next);
		tvCounterText=(TextView)findViewById(R.id.tv_resend_otp);
		phoneNumNotice=(TextView)findViewById(R.id.tv_confirmation_notice_num);
		ivClose=(ImageView)findViewById(R.id.iv_cancel_ph_confirm);
		ivMale=(ImageView)findViewById(R.id.iv_male_icon);
		ivFemale=(ImageView)findViewById(R.id.iv_female_icon);
		etOtp=(EditText)findViewById(R.id.et_otp);
		etPassword=(EditText)findViewById(R.id.et_confirm_password);
		screen=findViewById(R.id.ph_confirm_view_black_bg);
	}
	
	private void initView(){
		maleResource=getResources().getDrawable(R.drawable.male);
		femaleResource=getResources().getDrawable(R.drawable.female);
		clickListener=new ItemClickListener();
		
		ivClose.setOnClickListener(clickListener);
		btnConfirm.setOnClickListener(clickListener);
		ivMale.setOnClickListener(clickListener);
		ivFemale.setOnClickListener(clickListener);
		screen.setOnClickListener(clickListener);
		// The resend button stays hidden until the countdown ends; its listener is attached now.
		if(btnResendOTP!=null)
		btnResendOTP.setOnClickListener(clickListener);
		// The notice shows the phone number stored in preferences, the same value both requests
		// send.
		phoneNumNotice.setText(CommonMethods.getPreferences(this, getString(R.string.pref_user_phone_num)));
		startOTPCountDown();
	}
	
	private void startOTPCountDown(){
		// Runs 30000 ms in 1000 ms ticks and shows whole seconds left, so 29500 ms shows "29".
		// When it finishes, the resend button appears and the counter and its label are hidden.
		// onDestroy cancels it.
		countDownTimer=new CountDownTimer(30000, 1000) {
			public void onTick(long millisUntilFinished) {
				tvCounter.setText(""+(millisUntilFinished/1000));
			}
			public void onFinish() {
				btnResendOTP.setVisibility(View.VISIBLE);
				tvCounter.setVisibility(View.GONE);
				tvCounterText.setVisibility(View.GONE);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from writing to views after the screen is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}
	
	private void resetMaleFemaleIcons(){
		ivMale.setImageDrawable(maleResource);
		ivFemale.setImageDrawable(femaleResource);
	}
	
	/**
	 * Checks the OTP before the password and shows a toast only for the first empty field, so the
	 * result is true only when both fields hold text.
	 */
	private boolean isValidFeilds(){
		boolean valid=false;
		
		if(CommonMethods.isEmpty(etOtp.getText().toString())){
			showToast("Enter valid OTP");
		}else if(CommonMethods.isEmpty(etPassword.getText().toString())){
			showToast("Enter valid password");
		}else{
			valid=true;
		}
		
		return valid;
	}
	
	private void sendConfirmationRequest(){
		String phoneNum=CommonMethods.getPreferences(this, getString(R.string.pref_user_phone_num));
		String password=etPassword.getText().toString();
		String otp=etOtp.getText().toString();
		
		// Phone, Password and Otp go through JSONObject.quote so they are sent as typed, as JSON
		// strings. Gender is only ever "male" or "female".
		String paramsJson = "{\"Phone\":"+JSONObject.quote(phoneNum)+",\"Password\":"+JSONObject.quote(password)+",\"Otp\":"+JSONObject.quote(otp)+",\"Gender\":\""+gender+"\"}";
		
		HashMap<String, String> params=new HashMap<String, String>();
		// The whole JSON body travels as a string under the single "raw-content" key.
		params.put("raw-content", paramsJson);
		
		ServiceCallAsync confirmServiceCall=new ServiceCallAsync(this, params, getString(R.string.url_confirm_otp_and_pass), "post", new AsyncResponse() {
			
			@Override
			public void processFinish(Object output) {
				ServiceResponse response=(ServiceResponse) output;
				
				try {
					JSONObject responseObject=new JSONObject(CommonMethods.trimToBlank(response.getData()));
					int code=responseObject.getInt("Code");
					// Code 0 means the OTP did not match; any other code counts as success. Each
					// getString throws JSONException if its key is missing. Preferences saved
					// before the missing key stay written, no screen change happens and a message
					// is shown.
					if(code==0){
						showToast("OTP doesn't matched");
					}else{
						CommonMethods.savePreferences(ConfirmOTPAndPassActivity.this, getString(R.string.pref_user_gender), gender);
						CommonMethods.savePreferences(ConfirmOTPAndPassActivity.this, getString(R.string.pref_user_id), responseObject.getString("UserId"));
						CommonMethods.savePreferences(ConfirmOTPAndPassActivity.this, getString(R.string.pref_user_image), responseObject.getString("UserIcon"));
						CommonMethods.savePreferences(ConfirmOTPAndPassActivity.this, getString(R.string.pref_user_type), responseObject.getString("UserType"));
						// The license number is stored as empty for the newly confirmed user.
						CommonMethods.savePreferences(ConfirmOTPAndPassActivity.this, getString(R.string.pref_user_license_num), "");
						
						Intent i=new Intent(ConfirmOTPAndPassActivity.this, UserPersonalInfoActivity.class);
						startActivity(i);
						// Finishing removes this screen, so going back from the personal info
						// screen does not return here.
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.err_network));
				}
			}
		});
		
		confirmServiceCall.execute();
	}
	
	/**
	 * Asks the send service for a new OTP to the stored number; the countdown is not restarted, so
	 * the resend button stays visible for further taps.
	 */
	private void sendRegistrationRequestAgain(){
		HashMap<String, String> params=new HashMap<String, String>();
		String phoneNum=CommonMethods.getPreferences(this, getString(R.string.pref_user_phone_num));
		// The key here is lowercase "phone", unlike "Phone" in the confirm request, and the number
		// is quoted as a JSON string.
		String content = "{\"phone\":" + JSONObject.quote(phoneNum)+ "}";
		params.put("raw-content", content);
		ServiceCallAsync sendOTPService = new ServiceCallAsync(
				ConfirmOTPAndPassActivity.this, params,
				getString(R.string.url_send_otp), "Post",
				new AsyncResponse() {

					@Override
					public void processFinish(Object output) {
						ServiceResponse response = (ServiceResponse) output;
						JSONObject json = null;
						try {
							json = new JSONObject(CommonMethods.trimToBlank(response.getData()));
							int code = json.getInt("Code");
							// Code 0 asks the user to retry, as does a response that fails to
							// parse.
							if (code == 0) {
								showToast("Try Again");
							}else{
								showToast("Message sent successfully");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(getString(R.string.err_network));
						}
					}
				});
		sendOTPService.execute();
	}
	
	/**
	 * The confirm branch sends only when isValidFeilds passes, so a request with an empty OTP or
	 * password is never built.
	 */
	private class ItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.iv_cancel_ph_confirm){
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}else if(v.getId()==R.id.btn_confirm_next){
				if(isValidFeilds()){
					sendConfirmationRequest();
				}
			}else if(v.getId()==R.id.iv_male_icon){
				gender="male";
				resetMaleFemaleIcons();
				// Both icons are reset first so only the tapped one shows as selected; for
				// example, tapping male after female brings back the plain female icon.
				ivMale.setImageDrawable(getResources().getDrawable(R.drawable.male_selected));
			}else if(v.getId()==R.id.iv_female_icon){
				gender="female";
				resetMaleFemaleIcons();
				ivFemale.setImageDrawable(getResources().getDrawable(R.drawable.female_selected));
			}else if(v.getId()==R.id.btn_resend_otp){
				sendRegistrationRequestAgain();
			}
			else if(v.getId()==R.id.ph_confirm_view_black_bg){
				// Tapping the dark background only hides the soft keyboard.
				CommonMethods.hideSoftKeyboard(ConfirmOTPAndPassActivity.this);
			}
		}
		
	}
}
