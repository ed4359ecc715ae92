/*
 * Shows one advertisement passed in by the launching intent: a main image, a header background and
 * a description. The three values are read from intent extras keyed by string resources before the
 * views are built. The main image downloads asynchronously into its ImageView, while the header
 * background is fetched through CommonMethods and set only if a bitmap comes back. The back icon
 * closes the screen with the reverse slide.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.common.CommonMethods;

import java.net.URLDecoder;

/**
 * ADs main screen
 * 
 */
public class AdsActivity extends Activity {

	private TextView tvAdsDesc;
	private ImageView ivAdsImage, ivBackIcon;
	private FrameLayout frameHeader;
	private String adsBaseImageUrl, adsSubImageUrl, adsDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);

		// These extras must be read before initView, which uses all three fields.
		Bundle bundle = getIntent().getExtras();
		adsBaseImageUrl = bundle.getString(getString(R.string.ads_base_image_url));
		adsSubImageUrl = bundle.getString(getString(R.string.ads_sub_image_url));
		adsDesc = bundle.getString(getString(R.string.ads_desc));

		createView();
		initView();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private void createView() {
		frameHeader = (FrameLayout) findViewById(R.id.frame_ads_image);
		ivAdsImage = (ImageView) findViewById(R.id.iv_ads_desc);
		ivBackIcon = (ImageView) findViewById(R.id.iv_ads_back_icon);
		tvAdsDesc = (TextView) findViewById(R.id.tv_ads_desc);
	}

	private void initView() {

		AsyncImageDownloader baseImageLoader = new AsyncImageDownloader(this, adsBaseImageUrl, ivAdsImage, true);
		baseImageLoader.execute();

		Bitmap bitmap = CommonMethods.getBitmapImage(AdsActivity.this, adsSubImageUrl);
		if (bitmap != null) {
			BitmapDrawable backgroundImageDrawable = new BitmapDrawable(getResources(), bitmap);
			frameHeader.setBackground(backgroundImageDrawable);
		}
		// The description arrives URL-encoded; this one-argument decode uses the platform default
		// charset and turns '+' into spaces.
		tvAdsDesc.setText(URLDecoder.decode(adsDesc));
		ivBackIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
	}

}
