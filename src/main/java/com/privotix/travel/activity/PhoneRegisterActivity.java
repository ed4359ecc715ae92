/*
 * Lets the user enter a phone number and request a one-time code for it. After onCreate looks up
 * the views, one shared listener handles the close icon, the register button and the background.
 * Register checks the length, saves the number to preferences and posts it as JSON to the send-OTP
 * URL. The reply either shows the server's message or opens the code confirmation screen and
 * closes this one.
 */
package com.privotix.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.privotix.travel.R;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterActivity extends AbstractActivity {

    private ImageView ivClosePHRegister;
    private EditText  etPhoneNum;
    private Button    btnRegisterPhone;
    private RegPhoneClickListener clickListener;
    private View      screen;

    /**
     * createView must run before initView, because initView attaches the listener to the views
     * that createView looks up; in the other order they would still be null.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_phone_register);
        createView();
        initView();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void createView() {
        ivClosePHRegister = (ImageView) findViewById(R.id.iv_cancel_ph_reg);
        etPhoneNum = (EditText) findViewById(R.id.et_reg_phone_num);
        btnRegisterPhone = (Button) findViewById(R.id.btn_reg_phone);
        screen = findViewById(R.id.ph_reg_view_black_bg);

    }

    private void initView() {
        clickListener = new RegPhoneClickListener();
        ivClosePHRegister.setOnClickListener(clickListener);
        btnRegisterPhone.setOnClickListener(clickListener);
        screen.setOnClickListener(clickListener);
    }

    /**
     * Only the character count is checked, so any input of 11 or more characters passes, while a
     * 10-character entry shows a toast and sends nothing.
     */
    private boolean isFeildValid(){
        if(etPhoneNum.getText().toString().length()<11){
            showToast("enter valid phone number");
            return false;
        } else {
            return true;
        }
    }

    private void sendRegistrationRequest(){
        HashMap<String,String> params = new HashMap<>();
        String phoneNum = etPhoneNum.getText().toString();
        // The number is saved before the request is sent, so it stays stored even if the call or
        // its parsing fails.
        CommonMethods.savePreferences(this, getString(R.string.pref_user_phone_num), phoneNum);//save phone number
        // The number is quoted as a JSON string, so a leading zero or other characters reach the
        // server as typed, e.g. {"Phone":"01234567890"}.
        String rawParams = "{\"Phone\":"+JSONObject.quote(phoneNum)+"}";
        // The whole JSON body travels as one entry under this key rather than as separate form
        // fields.
        params.put("raw-content", rawParams);

        ServiceCallAsync sendOTPService = new ServiceCallAsync(this, params, getString(R.string.url_send_otp), "Post", new AsyncResponse() {
            @Override public void processFinish(Object output) {
                ServiceResponse response = (ServiceResponse) output;
                try {
                    JSONObject responseObject = new JSONObject(CommonMethods.trimToBlank(response.getData()));
                    // A Code of 0 keeps the user here with the server's Response text, and any
                    // other code moves on; a reply without Code throws and falls to the catch
                    // below.
                    if(responseObject.getInt("Code")==0){
                        showToast(responseObject.getString("Response"));
                    } else {
                        Intent intent = new Intent(PhoneRegisterActivity.this, ConfirmOTPAndPassActivity.class);
                        startActivity(intent);
                        // Finishing here means Back from the confirmation screen skips this one,
                        // and the animation reverses the one used on entry.
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                } catch (JSONException e) {
                    // A malformed reply keeps the user on this screen with a message.
                    e.printStackTrace();
                    showToast(getString(R.string.err_network));
                }
            }
        });
        sendOTPService.execute();
    }

    /**
     * Dispatches on view id, so each of the three views registered in initView gets its own
     * branch.
     */
    private class RegPhoneClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            if(v.getId()==R.id.iv_cancel_ph_reg){
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else if(v.getId()==R.id.btn_reg_phone){
                if(isFeildValid()){
                    sendRegistrationRequest();
                }
            } else if(v.getId()==R.id.ph_reg_view_black_bg){
                CommonMethods.hideSoftKeyboard(PhoneRegisterActivity.this);
            }
        }
    }
}
