/*
 * Shows a dialog with three share icons that all use one click listener. The clicked icon's id
 * chooses the target app's package, and the listener sends a plain-text share intent to that
 * package. The dialog closes after every tap, whether or not the target app was found.
 */
package com.privotix.travel.common;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.privotix.travel.R;

/**
 * The share dialog: each icon hands the item's title, text and link to that platform's app.
 */
public class CommonSharingMethods {

	/**
	 * These package names limit the share to one app each; they must match the installed app's
	 * package exactly.
	 */
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static void openShareDialog(final Context context, String imageUrl, final String link,
			final String text, final String title) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_sharing);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// QQ is the default, so any view other than the WeChat and Weibo icons shares to
				// QQ.
				String appPackage = QQ_PACKAGE;
				if (v.getId() == R.id.iv_wechat_share) {
					appPackage = WECHAT_PACKAGE;
				} else if (v.getId() == R.id.iv_weibo_share) {
					appPackage = WEIBO_PACKAGE;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Setting the package makes Android skip the app chooser. When that app is not
				// installed, startActivity throws ActivityNotFoundException, which the catch below
				// turns into a toast.
				intent.setPackage(appPackage);
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				// The body is three lines: the title, then the text, then the link. For example,
				// title "Lake", text "Walk" and link L give "Lake\nWalk\nL".
				intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + link);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "App is not installed", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		};
		// The same listener is attached to all three icons and tells them apart by view id.
		dialog.findViewById(R.id.iv_qq_share).setOnClickListener(listener);
		dialog.findViewById(R.id.iv_wechat_share).setOnClickListener(listener);
		dialog.findViewById(R.id.iv_weibo_share).setOnClickListener(listener);
		dialog.show();
	}

}
