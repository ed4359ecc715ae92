/*
 * Loads an image for an ImageView off the UI thread. It looks first in the shared
 * Constants.bitmapHashMap keyed by URL and otherwise calls CommonMethods.getBitmapImage. On
 * completion it sets the image as the view's background or as its bitmap, depending on isSetInBg.
 */
package com.privotix.travel.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;

public class AsyncImageDownloader extends AsyncTask<Void, Void, Bitmap>{
	String imageUrl = "";
	ImageView imageView;
	Context context;
	/**
	 * True sets the image as the view background, false as the view's bitmap.
	 */
	boolean isSetInBg = false;
	public AsyncImageDownloader(Context context, String imageUrl, ImageView view, boolean isSetInBg){
		this.context = context;
		this.imageUrl = imageUrl;
		this.imageView = view;
		this.isSetInBg = isSetInBg;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap image=null;
		// Any exception while loading is printed and leaves the result null.
		try {
			image=Constants.bitmapHashMap.get(imageUrl);
			if (image== null) {
				image= (CommonMethods.getBitmapImage(context , imageUrl));
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return image;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The displayed bitmap is read again from the cache under imageUrl rather than taken from
		// result; result only decides whether anything is set.
		Bitmap bitmap=Constants.bitmapHashMap.get(imageUrl);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(
				context.getResources(), bitmap);
		if(result!=null){
			if(isSetInBg)
				imageView.setBackgroundDrawable(bitmapDrawable);
			else
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
		}

		super.onPostExecute(result);

	}
}
