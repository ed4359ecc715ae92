package com.privotix.travel.activity;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. A successful login stores the returned user fields in preferences and in
 * ApplicationGlobal, then closes the screen.
 */
public class LoginActivity extends AbstractActivity
{
	private TextView tvRegister;
	private ImageView ivCloseLogin;
	private Button btnLogin;
	private EditText etPhoneNum, etPassword;
	private LoginItemsClickListener clickListener;
	private View screen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_login);
		createView(); // Initialize View reference
		initView();   // Initialize View values
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	private void createView()
	{
		tvRegister = (TextView)findViewById(R.id.tv_register_button);
		ivCloseLogin = (ImageView)findViewById(R.id.iv_cancel_login);
		btnLogin = (Button)findViewById(R.id.btn_login_next);
		etPhoneNum = (EditText)findViewById(R.id.et_phone_num);
		etPassword = (EditText)findViewById(R.id.et_password);
		screen = findViewById(R.id.login_view_black_bg);
	}
	
	private void initView()
	{
		// Common Item click 
		clickListener = new LoginItemsClickListener();
		tvRegister.setOnClickListener(clickListener);
		ivCloseLogin.setOnClickListener(clickListener);
		btnLogin.setOnClickListener(clickListener);
		screen.setOnClickListener(clickListener);
		
	}
	
	// Items click listener class.
	private class LoginItemsClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			if(v.getId() == R.id.tv_register_button) // Register Button
			{
				Intent registerIntent = new Intent(LoginActivity.this, PhoneRegisterActivity.class);
				startActivity(registerIntent);
			}
			else if(v.getId() == R.id.iv_cancel_login) // Need to close the activity
			{
				CommonMethods.hideSoftKeyboard(LoginActivity.this);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			else if(v.getId() == R.id.btn_login_next) // Login button click
			{
				// The wait dialog is shown only after local validation passes. The login callback
				// hides it again.
				if(isFeildsValid()) // check for phone number and password validation
				{
					CommonMethods.showProcess(getString(R.string.alert_please_wait), false, LoginActivity.this);
					doLogin();
				}
			}
			else if(v.getId() == R.id.login_view_black_bg) // Black Background click
			{
				CommonMethods.hideSoftKeyboard(LoginActivity.this);
			}
		}
	}
	
	// Checking for input Phone/Password validation 
	private boolean isFeildsValid()
	{
		boolean isValid = false;
		
		String phoneNum = etPhoneNum.getText().toString();
		String pass = etPassword.getText().toString();
		
		// Phone number validation 
		if(CommonMethods.isEmpty(phoneNum) || phoneNum.length() < 11)
		{
			showToast(getString(R.string.toast_invalid_phone_num)); // Phone number validation alert
		}
		else // valid phone number
		{
			if(CommonMethods.isEmpty(pass)) // password validation
			{
				showToast(getString(R.string.toast_invalid_password)); // Invalid password show toast
			}
			else // Valid password..allow user to login 
			{
				isValid = true;
			}
		}
		
		return isValid;
	}
	
	// Do actual login to server
	private void doLogin()
	{
		// The fields are read again here rather than reused from isFeildsValid, so the request
		// carries whatever the fields hold at this moment.
		String phoneNum = etPhoneNum.getText().toString();
		String pass = etPassword.getText().toString();
			
		HashMap<String, String> params = new HashMap<String, String>();
		// The phone text and the password are escaped and quoted by JSONObject.quote, so both are
		// sent as typed, as JSON strings.
		String loginJson = "{\"Phone\":"+JSONObject.quote(phoneNum)+",\"Password\":"+JSONObject.quote(pass)+"}";
		params.put("raw-content", loginJson);
		
		ServiceCallAsync loginService = new ServiceCallAsync(LoginActivity.this, params, getString(R.string.url_login), "Post", new AsyncResponse() 
		{
			@Override
			public void processFinish(Object output) 
			{
				ServiceResponse response = (ServiceResponse)output;
				try 
				{
					JSONObject responseObject = new JSONObject(CommonMethods.trimToBlank(response.getData()));
					String errorMessage = responseObject.getString("Result");
					int error = responseObject.getInt("Code");
					// Code 0 means failure, and Result then holds the message to show. Any other
					// code counts as success.
					if(error == 0)
					{
						showToast(errorMessage);
					}
					else if(saveUserCredentials(responseObject))
					{
						// The screen closes only when saveUserCredentials saved the user; otherwise
						// it has shown a message and the user stays here.
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
					
				} 
				catch (JSONException e) 
				{					
					// A malformed response is logged and a message shown, and the steps below still
					// run.
					e.printStackTrace();
					showToast(getString(R.string.err_network));
				}
				
				// This runs after success, after failure and after a JSONException, so the wait
				// dialog is closed on each of those paths.
				CommonMethods.hideProcess(LoginActivity.this);
				CommonMethods.hideSoftKeyboard(LoginActivity.this);
			}
		});
		loginService.execute();
	}
	
	// This method saves the user credentials into shared preference, and returns whether it did.
	private boolean saveUserCredentials(JSONObject responseObject)
	{
		try 
		{
			ApplicationGlobal appGlobal = (ApplicationGlobal)getApplicationContext();
			JSONArray userArray = responseObject.getJSONArray("UserData");
			// Only the first UserData entry is used. An empty array throws JSONException, which is
			// caught below, so no field is saved.
			JSONObject userObject = userArray.getJSONObject(0);
			String userId = userObject.getString("UserId");
			// The icon value is trimmed but not checked for "null" like the fields below.
			String userIcon = userObject.getString("UserIcon").trim();
			String name = userObject.getString("FullName");
			String nickName = userObject.getString("NickName");
			String gender = userObject.getString("Gender");
			String signature = userObject.getString("Signature");
			String relationStatus = userObject.getString("MaritalStatus");
			String carStatus = userObject.getString("CarStatus");
			String licenseNum = userObject.getString("LicensePlateNumber");
			String userType = userObject.getString("UserType");
			
			// The literal text "null" and empty values are replaced: the user id falls back to
			// "0", the other checked fields to "". Gender, car status, user type and icon are
			// stored as received.
			if(userId.equals("null") || CommonMethods.isEmpty(userId))
			{
				userId = "0";
			}
			if(name.equals("null") || CommonMethods.isEmpty(name))
			{
				name = "";
			}
			if(nickName.equals("null") || CommonMethods.isEmpty(nickName))
			{
				nickName = "";
			}
			if(signature.equals("null") || CommonMethods.isEmpty(signature))
			{
				signature = "";
			}
			if(relationStatus.equals("null") || CommonMethods.isEmpty(relationStatus))
			{
				relationStatus = "";
			}
			if(licenseNum.equals("null") || CommonMethods.isEmpty(licenseNum))
			{
				licenseNum = "";
			}
			
			// Saving user credentials
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_id), userId); // User Id
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_image), userIcon); // User image
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_name), name); // User Name
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_nick_name), nickName); // User Nick Name
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_gender), gender); // User gender
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_signature), signature); // User signature
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_marrital_status), relationStatus); // User marrital status
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_have_car), carStatus); // User have car or not
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_license_num), licenseNum); // User license number
			CommonMethods.savePreferences(LoginActivity.this, getString(R.string.pref_user_type), userType); // User type
			
			// Saving into application data
			appGlobal.setNickName(nickName);
			appGlobal.setName(name);
			appGlobal.setSignature(signature);
			appGlobal.setRelationStatus(relationStatus);
			appGlobal.setLicenseNum(licenseNum);
			appGlobal.setCarStatus(carStatus);
			return true;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			showToast(getString(R.string.err_network));
			return false;
		}
	}

	@Override
	protected void onResume() {
		
		// This is checked on every resume, including the return from the registration screen. The
		// screen closes whenever CommonMethods reports a login.
		if(CommonMethods.isLoggedIn(LoginActivity.this))
		{
			finish();
		}
		super.onResume();
	}
}
