/*
 * Base activity that sets the given layout and plays the right-in/left-out slide when created, and
 * shows long toasts.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.privotix.travel.R;

import java.util.HashMap;

public class AbstractActivity extends Activity {
	public HashMap<Integer, Boolean> hmExpand;
	
	Dialog sharingDialog;
	AlertDialog.Builder dialogBuilder;

	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		setContentView(layoutId);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	

	/**
	 * create toast with input string
	 */
	public void showToast(String message) {
		// Uses the activity itself as context, so the toast is tied to this screen.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

}
