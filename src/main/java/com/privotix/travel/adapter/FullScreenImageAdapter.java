/*
 * Backs a swipeable pager with one inflated image page per entry in the url list. The pager calls
 * instantiateItem as each page is needed; that call inflates the page, starts loading the image
 * into it and adds it to the container. When the pager lets a page go, destroyItem removes the
 * same view.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privotix.travel.R;
import com.privotix.travel.async.AsyncImageDownloader;

import java.util.ArrayList;

/**
 * One full-screen page per image url.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> imageUrls;

	public FullScreenImageAdapter(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// Reads the list size on every call, so the pager only sees entries added to or removed
		// from the shared list after the adapter is notified.
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so a view matches a key
		// only when they are the same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View page = inflater.inflate(R.layout.layout_image_viewer, container, false);
		ImageView ivImage = (ImageView) page.findViewById(R.id.iv_image);
		// A new download starts each time a page is instantiated, including when a page that was
		// destroyed is created again.
		new AsyncImageDownloader(context, imageUrls.get(position), ivImage, false).execute();
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view returned by instantiateItem, which is why it can be cast
		// to View and removed directly.
		container.removeView((View) object);
	}

}
