/*
 * Lets the user type feedback and post it, together with their user id, to the feedback service as
 * a JSON body. Cancel hides the keyboard and closes the screen. Post hides the keyboard, rejects
 * empty text with a toast and otherwise sends the request. The screen closes only when the reply
 * has Result "Success" and Code 1; any other reply or a parse failure shows a failure toast and
 * keeps the text for another try.
 */
package com.privotix.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.http.client.ServiceResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AbstractActivity {

	private TextView tvCancelFeedback,tvPostFeedback;
	private EditText etFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_feedback);
		
		tvCancelFeedback=(TextView)findViewById(R.id.tv_cancel_feedback);
		tvPostFeedback=(TextView)findViewById(R.id.tv_post_feedback);
		etFeedback=(EditText)findViewById(R.id.et_feedback);
		
		tvCancelFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonMethods.hideSoftKeyboard(FeedbackActivity.this);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		
		tvPostFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonMethods.hideSoftKeyboard(FeedbackActivity.this);
				if(!CommonMethods.isEmpty(etFeedback.getText().toString())){
					// JSONObject.put escapes the text, so quotes or newlines typed by the user go
					// out as valid JSON.
					JSONObject object=new JSONObject();
					try {
						object.put("UserId", CommonMethods.getUserId(FeedbackActivity.this));
						object.put("FeedText", etFeedback.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HashMap<String, String> serviceParams = new HashMap<String, String>();
					serviceParams.put("raw-content", object.toString());
					ServiceCallAsync sendFeedback=new ServiceCallAsync(FeedbackActivity.this, serviceParams, getString(R.string.url_feedback), "post", new AsyncResponse() {
						
						@Override
						public void processFinish(Object output) {
							ServiceResponse response = (ServiceResponse) output;
							try {
								// A missing Result or Code key throws JSONException, which lands
								// in the catch and shows the same failure toast.
								JSONObject object=new JSONObject(response.getData());
								
								if(object.getString("Result").equals("Success") && object.getInt("Code")==1){
									finish();
									overridePendingTransition(R.anim.left_in, R.anim.right_out);
									showToast(getString(R.string.toast_post_successfully));
								}else{
									showToast(getString(R.string.toast_updation_failed));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(getString(R.string.toast_updation_failed));
							}
						}
					});
					sendFeedback.execute();
				}else{
					showToast(getString(R.string.toast_empty_feedback));
				}
				
			}
		});
	}

}
