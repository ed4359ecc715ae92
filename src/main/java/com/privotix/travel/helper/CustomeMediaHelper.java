/*
 * Runs as a screen that loads every picture path from the media store, shows each as a thumbnail
 * with a checkbox, and returns the ticked paths when the select button is pressed. The grid
 * adapter and one shared click listener both work on the same two lists: all paths and ticked
 * paths. The views must be found before initView runs, since initView attaches the adapter and
 * listener to them.
 */
package com.privotix.travel.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.privotix.travel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture picker: lists the device's pictures, lets the user tick any number of them and returns
 * their paths joined by "|" in the extra "data" (RESULT_CANCELED when none is ticked).
 */
public class CustomeMediaHelper extends Activity {

	private GridView grdImages;
	private Button btnSelect;
	/**
	 * Filled once in initView, in the order the cursor returns rows; the query passes no sort
	 * order.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Kept in the order the user ticks the pictures, which is also the order of the joined result.
	 */
	private List<String> selectedPaths = new ArrayList<String>();
	private MediaClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_gallery);
		// initView uses grdImages and btnSelect, so it has to run after createView has found them.
		createView();
		initView();
	}

	private void createView() {
		grdImages = (GridView) findViewById(R.id.grdImages);
		btnSelect = (Button) findViewById(R.id.btnSelect);
	}

	private void initView() {
		listener = new MediaClickListener();
		// Only the file path column is requested, which is why each row is read with getString(0).
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			imagePaths.add(cursor.getString(0));
		}
		if (cursor != null) {
			cursor.close();
		}
		grdImages.setAdapter(new ImageAdapter());
		btnSelect.setOnClickListener(listener);
	}

	private class MediaClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSelect) {
				if (selectedPaths.isEmpty()) {
					setResult(RESULT_CANCELED);
				} else {
					Intent data = new Intent();
					// For example, ticking /a.jpg and then /b.jpg returns "/a.jpg|/b.jpg".
					data.putExtra("data", TextUtils.join("|", selectedPaths));
					setResult(RESULT_OK, data);
				}
				finish();
			} else if (v.getId() == R.id.chkImage) {
				// The path comes from the tag set in getView, so it always matches the picture the
				// checkbox currently shows.
				String path = (String) v.getTag();
				if (((CheckBox) v).isChecked()) {
					selectedPaths.add(path);
				} else {
					selectedPaths.remove(path);
				}
			}
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused while scrolling, so everything below is set again on each call,
			// even for an old view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.custom_gallery_item, parent, false);
			}
			String path = imagePaths.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at one eighth of the width and height; a 4000x3000 photo becomes 500x375,
			// which keeps the thumbnails small in memory.
			options.inSampleSize = 8;
			((ImageView) convertView.findViewById(R.id.imgThumb)).setImageBitmap(BitmapFactory.decodeFile(path, options));
			CheckBox chkImage = (CheckBox) convertView.findViewById(R.id.chkImage);
			chkImage.setTag(path);
			// The checked state comes from selectedPaths, not from the reused view, so a recycled
			// cell does not show another picture's tick.
			chkImage.setChecked(selectedPaths.contains(path));
			chkImage.setOnClickListener(listener);
			return convertView;
		}
	}

}
