/*
 * Shows the settings list; the list view gets a row adapter and a separate item click listener,
 * both built with this activity, and the back icon closes the screen with the reverse slide
 * animation.
 */
package com.privotix.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.privotix.travel.R;
import com.privotix.travel.adapter.SettingLVAdapter;
import com.privotix.travel.listener.SettingLVListener;

public class SettingActivity extends AbstractActivity {
	private ListView			lvSetting;
	public SettingLVAdapter		settingLVAdapter;
	private SettingLVListener	settingListener;
	private ImageView			ivBackIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class takes the layout id, so there is no separate setContentView call here.
		super.onCreate(savedInstanceState, R.layout.activity_setting);
		createView();
		initView();
	}

	/**
	 * Initialize views here.
	 */
	private void createView() {
		lvSetting = (ListView) findViewById(R.id.lv_setting_items);
		ivBackIcon = (ImageView) findViewById(R.id.iv_setting_back_icon);
	}

	/**
	 * Initialize event listeners here.
	 */
	private void initView() {
		settingLVAdapter = new SettingLVAdapter(SettingActivity.this);
		// Row clicks are handled by this listener object, not by the adapter.
		settingListener = new SettingLVListener(SettingActivity.this);
		lvSetting.setAdapter(settingLVAdapter);
		lvSetting.setOnItemClickListener(settingListener);
		ivBackIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
	}
}
