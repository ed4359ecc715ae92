/*
 * Edits one profile field at a time, chosen by the "tag" string extra: nick_name, name, signature,
 * married or have_car. ShowCorrespondingFeilds sets the title, makes that field's input visible
 * and fills it from the ApplicationGlobal held by the application context. Tapping back hides the
 * keyboard, then sendAndSaveUserInfo writes the visible field's value into ApplicationGlobal and
 * closes the screen; nothing goes over the network here. The car switch writes the car status to
 * ApplicationGlobal as soon as it is toggled, not on back.
 */
package com.privotix.travel.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.common.CommonMethods;

public class EditPersonalInfoActivity extends AbstractActivity{
	
	private Switch switchHaveCar;
	private EditText etNickName,etName,etSignature,etLicenseNum;
	private ImageView ivBackIcon;
	private TextView tvTitle;
	private RelativeLayout rlHavingCar;
	private RadioGroup rgMarritalStatus;
	private RadioButton radioMarried,radioInRelation,radioSingle;
	/**
	 * This is the application object cast to ApplicationGlobal, the shared store that every field
	 * is read from and written to.
	 */
	private ApplicationGlobal appGlobal;
	
	/**
	 * Set only by the radio group listener when the user changes the selection; it stays null
	 * otherwise, so going back without a change keeps the stored status.
	 */
	private String relationStatus = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_edit_personal_info);
		
		createView();
		initView();
	}

	private void createView(){
		ivBackIcon=(ImageView)findViewById(R.id.iv_edit_info_back_icon);
		etNickName=(EditText)findViewById(R.id.et_nick_name);
		etName=(EditText)findViewById(R.id.et_name);
		etSignature=(EditText)findViewById(R.id.et_signature);
		etLicenseNum=(EditText)findViewById(R.id.et_plate_num);
		rgMarritalStatus=(RadioGroup)findViewById(R.id.rg_married_status);
		rlHavingCar=(RelativeLayout)findViewById(R.id.rl_have_car);
		switchHaveCar=(Switch)findViewById(R.id.switch_have_car);
		radioMarried=(RadioButton)findViewById(R.id.radio_married);
		radioSingle=(RadioButton)findViewById(R.id.radio_single);
		radioInRelation=(RadioButton)findViewById(R.id.radio_in_relation);
		tvTitle=(TextView)findViewById(R.id.tv_edit_info_title);
	}
	
	private void initView(){
		appGlobal=(ApplicationGlobal)getApplicationContext();
		
		// The "tag" extra selects which branch of ShowCorrespondingFeilds runs; a tag matching
		// none of them sets no title and fills no field.
		String tag=getIntent().getExtras().getString("tag");
		ShowCorrespondingFeilds(tag);
		
		ivBackIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = EditPersonalInfoActivity.this.getCurrentFocus();
				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

				// The keyboard is hidden only when some view has focus and the input method is
				// accepting text.
				if (view != null && im.isAcceptingText()) {
					im.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				sendAndSaveUserInfo();
			}
		});
	}

	private void ShowCorrespondingFeilds(String tag){
		if(tag.equals("nick_name")){
			tvTitle.setText(getString(R.string.user_nick_name_title));
			etNickName.setVisibility(View.VISIBLE);
			etNickName.setText(appGlobal.getNickName());
		}else if(tag.equals("name")){
			tvTitle.setText(getString(R.string.user_name_title));
			etName.setVisibility(View.VISIBLE);
			etName.setText(appGlobal.getName());
		}else if(tag.equals("signature")){
			tvTitle.setText(getString(R.string.user_signature_title));
			etSignature.setVisibility(View.VISIBLE);
			etSignature.setText(appGlobal.getSignature());
		}else if(tag.equals("married")){
			tvTitle.setText(getString(R.string.user_married_title));
			rgMarritalStatus.setVisibility(View.VISIBLE);
			// The stored status is compared with the same string resources the listener saves, so
			// the matching radio is checked; null or any other text leaves none checked.
			if(appGlobal.getRelationStatus()!=null && appGlobal.getRelationStatus().equals(getString(R.string.user_married_status_title))){
				radioMarried.setChecked(true);
			}else if(appGlobal.getRelationStatus()!=null && appGlobal.getRelationStatus().equals(getString(R.string.user_single_status_title))){
				radioSingle.setChecked(true);
			}else if(appGlobal.getRelationStatus()!=null && appGlobal.getRelationStatus().equals(getString(R.string.user_in_relation_status_title))){
				radioInRelation.setChecked(true);
			}
			
			// The listener is attached after the initial setChecked, so pre-checking the stored
			// status does not set relationStatus.
			rgMarritalStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId==R.id.radio_married){
						relationStatus=getString(R.string.user_married_status_title);
					}else if(checkedId==R.id.radio_in_relation){
						relationStatus=getString(R.string.user_in_relation_status_title);
					}else{
						relationStatus=getString(R.string.user_single_status_title);
					}
				}
			});
		}else if(tag.equals("have_car")){
			tvTitle.setText(getString(R.string.user_car_title));
			rlHavingCar.setVisibility(View.VISIBLE);
			// A car status of "1" means the user has a car: the switch starts on and the plate
			// field shows the stored license number.
			if(appGlobal.getCarStatus()!=null && appGlobal.getCarStatus().equals("1")){
				switchHaveCar.setChecked(true);
				etLicenseNum.setVisibility(View.VISIBLE);
				etLicenseNum.setText(appGlobal.getLicenseNum());
			}
			// Attached after setChecked, so the initial switch state does not trigger it.
			switchHaveCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						etLicenseNum.setVisibility(View.VISIBLE);
						appGlobal.setCarStatus("1");
					}else{
						etLicenseNum.setVisibility(View.GONE);
						appGlobal.setCarStatus("0");
						// Turning the switch off clears the stored license number at once, before
						// back is pressed.
						appGlobal.setLicenseNum("");
					}
					
				}
			});
		}
	}
	
	private void sendAndSaveUserInfo(){ 
		// Only the first visible field that holds text is saved, in the order of this chain; an
		// empty field is skipped, so clearing the text keeps the old value.
		if(etNickName.getVisibility()==View.VISIBLE && !CommonMethods.isEmpty(etNickName.getText().toString())){
			appGlobal.setNickName(etNickName.getText().toString());
		}else if(etName.getVisibility()==View.VISIBLE && !CommonMethods.isEmpty(etName.getText().toString())){
			appGlobal.setName(etName.getText().toString());
		}else if(etSignature.getVisibility()==View.VISIBLE && !CommonMethods.isEmpty(etSignature.getText().toString())){
			appGlobal.setSignature(etSignature.getText().toString());
		}else if(rgMarritalStatus.getVisibility()==View.VISIBLE && relationStatus!=null){
			appGlobal.setRelationStatus(relationStatus);
		}else if(etLicenseNum.getVisibility()==View.VISIBLE && !CommonMethods.isEmpty(etLicenseNum.getText().toString())){
			appGlobal.setLicenseNum(etLicenseNum.getText().toString());
		}
		

		// Back always closes the screen, whether or not anything was saved.
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
