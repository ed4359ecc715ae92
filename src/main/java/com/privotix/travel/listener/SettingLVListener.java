/*
 * Dispatches taps on the settings list. Feedback opens its screen, clear cache and log out ask for
 * confirmation first, and the nearby radius option edits a stored distance in a small dialog. Each
 * row is identified by resolving its position through a fixed array of option string ids and
 * comparing the text, so the array order must match the adapter's rows. The clear cache dialog is
 * a static helper that takes any context.
 */
package com.privotix.travel.listener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.activity.FeedbackActivity;
import com.privotix.travel.activity.SettingActivity;
import com.privotix.travel.common.CommonDialog;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.DialogClickInterface;

public class SettingLVListener implements AdapterView.OnItemClickListener {

	private Context context;
	/**
	 * The index is the row position: 0 feedback, 1 clear cache, 2 version, 3 log out, 4 nearby
	 * radius; version has no branch, so tapping it does nothing.
	 */
	private int[] optionNameArray = { R.string.feedback, R.string.clear_cache,
			R.string.version, R.string.log_out, R.string.near_by_radius };

	public SettingLVListener(Context context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 3, for example, resolves to the log out text, fails the three comparisons
		// before it and reaches the last branch.
		if (context.getString(optionNameArray[position]).equals(
				context.getString(R.string.feedback))) {

			Intent i = new Intent(context, FeedbackActivity.class);

			context.startActivity(i);

		} else if (context.getString(optionNameArray[position]).equals(
				context.getString(R.string.clear_cache))) {

			showClearCacheDialog(context,context.getString(R.string.alert_clear_cache_confirmation));
		}
		
		else if (context.getString(optionNameArray[position]).equals(
				context.getString(R.string.near_by_radius))) {
			editDistance();
		}

		else if (context.getString(optionNameArray[position]).equals(
				context.getString(R.string.log_out))) {

			final CommonDialog dialog = new CommonDialog(
					context.getString(R.string.alert_logout_confirmation),
					context);

			dialog.showDialog(new DialogClickInterface() {

				@Override
				public void proceedClicked() {
					// Preferences are cleared before the base screen starts, and the settings
					// screen is finished; the context must be a SettingActivity for that cast.
					CommonMethods.clearPreffrence(context);
					Intent i=new Intent(context,BaseActivity.class);
					context.startActivity(i);
					((SettingActivity)context).finish();
				}
			});
		}

	}

	/**
	 * The field opens with the saved distance. OK saves the field text as typed, even when empty,
	 * then notifies the settings screen's adapter and closes the dialog.
	 */
	private void editDistance() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.alert_set_distance_dialog, null);

		TextView tvProceed = (TextView) v.findViewById(R.id.tv_alert_button_ok);
		final EditText etDistance = (EditText) v
				.findViewById(R.id.et_distance_range);

		// set distance previously inputed from preferences
		etDistance.setText(CommonMethods.getPreferences(
				context, context.getString(R.string.pref_near_by_distance)));

		builder.setView(v);
		final Dialog dialog = builder.create();
		// The dialog is shown before the listener is set, and only the custom OK button closes it
		// from inside the layout.
		dialog.show();

		tvProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonMethods.savePreferences(context, context.getString(R.string.pref_near_by_distance), etDistance.getText().toString());				
				((SettingActivity) context).settingLVAdapter.notifyDataSetChanged();

				dialog.dismiss();
			}
		});

	}

	/**
	 * Reuses the login alert layout for its message and two buttons: proceed deletes the cache,
	 * shows a success toast and dismisses, while cancel only dismisses.
	 */
	public static void showClearCacheDialog(final Context context,String messsage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.alert_login_dialog, null);

		TextView tvMessage = (TextView) v.findViewById(R.id.tv_alert_desc);
		TextView tvProceed = (TextView) v.findViewById(R.id.tv_alert_button_ok);
		TextView tvCancel = (TextView) v
				.findViewById(R.id.tv_alert_button_cancel);

		tvMessage.setText(messsage);

		builder.setView(v);
		final Dialog dialog = builder.create();
		dialog.show();

		tvProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonMethods.deleteCache(context);
				Toast.makeText(context, context.getString(R.string.toast_cache_clear_success), Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
