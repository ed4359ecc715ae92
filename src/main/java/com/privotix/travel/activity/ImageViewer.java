/*
 * Shows full-screen images in a swipeable pager, built from the URL list in the "image_url" extra
 * and opened at the index given by the "position" extra.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.privotix.travel.R;
import com.privotix.travel.adapter.FullScreenImageAdapter;

import java.util.ArrayList;

public class ImageViewer extends Activity {

	private ViewPager imageViewPager;
	private FullScreenImageAdapter imageAdapter;
	private int position;
	private ArrayList<String> imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		imageUrls = getIntent().getStringArrayListExtra("image_url");
		// Bundle.getInt returns 0 when "position" is absent, so the pager then opens on the first
		// image.
		position = getIntent().getExtras().getInt("position");
		imageViewPager = (ViewPager) findViewById(R.id.image_pager);
		imageAdapter = new FullScreenImageAdapter(this, imageUrls);
		imageViewPager.setAdapter(imageAdapter);
		imageViewPager.setCurrentItem(position);

	}
}
