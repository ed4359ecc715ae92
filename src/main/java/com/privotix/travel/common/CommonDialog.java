/*
 * Shows a custom alert with a message and OK and Cancel labels. showDialog builds and shows the
 * dialog, then wires the labels. OK calls proceedClicked on the supplied interface without closing
 * the dialog, while Cancel calls CommonMethods.hideProcess and dismisses it. The shown dialog is
 * kept in a field so dismissDialog can close it later.
 */
package com.privotix.travel.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privotix.travel.R;

public class CommonDialog {

	String message;

	Context context;
	Dialog dialog;

	public CommonDialog(String message, Context context) {
		this.message = message;
		this.context = context;

	}

	public void showDialog(final DialogClickInterface dialogClickInterface) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.alert_login_dialog, null);
		TextView ltv_alert_desc = (TextView) v
				.findViewById(R.id.tv_alert_desc);

		TextView tv_ok = (TextView) v.findViewById(R.id.tv_alert_button_ok);

		TextView tv_alert_button_cancel = (TextView) v
				.findViewById(R.id.tv_alert_button_cancel);
		// Prefixing "" turns a null message into the text "null" instead of passing null.
		ltv_alert_desc.setText("" + message);

		dialogBuilder.setView(v);

		dialog = dialogBuilder.create();

		dialog.show();

		// OK leaves the dialog open; closing it after proceeding is left to the interface or to a
		// later dismissDialog call.
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				dialogClickInterface.proceedClicked();
				
			}
		});

		tv_alert_button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CommonMethods.hideProcess(context);
				dialog.dismiss();

			}
		});
	}
	
	/**
	 * Does nothing if showDialog was never called or the dialog is already closed.
	 */
	public void  dismissDialog() {
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}			
	}

}
