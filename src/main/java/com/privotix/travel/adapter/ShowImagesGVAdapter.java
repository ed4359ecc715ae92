/*
 * Fills a grid with one image cell per URL in the given list and opens a full-screen viewer when a
 * cell is tapped. getView reuses cell views through a holder and starts an async download of the
 * cell's URL into its image view. It also sets a click listener that passes the whole URL list and
 * the tapped position to ImageViewer.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privotix.travel.R;
import com.privotix.travel.activity.ImageViewer;
import com.privotix.travel.async.AsyncImageDownloader;

import java.util.ArrayList;

public class ShowImagesGVAdapter extends BaseAdapter {
	private ArrayList<String> imagesList;
	private Context context;

	public ShowImagesGVAdapter(Context context, ArrayList<String> imagesList) {
		this.context = context;
		this.imagesList = imagesList;
	}

	@Override
	public int getCount() {
		// The list must be non-null, and its size is the number of cells.
		return imagesList.size();
	}

	@Override
	public Object getItem(int position) {
		return imagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ShowImageViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ShowImageViewHolder();
			convertView = inflater.inflate(R.layout.show_image_gv_child, null);
			viewHolder.showImage = (ImageView) convertView
					.findViewById(R.id.iv_show);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ShowImageViewHolder) convertView.getTag();
		}

		// The image view is tagged with its URL before each download starts, so a recycled cell
		// carries the URL of the item it now shows.
		viewHolder.showImage.setTag((String) getItem(position));
		AsyncImageDownloader imageDownloader = new AsyncImageDownloader(
				this.context, (String) getItem(position),
				viewHolder.showImage, false);
		imageDownloader.execute();
		viewHolder.showImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The viewer gets the full list under image_url and the tapped index under
				// position, so it can open on this image. The position parameter is final so the
				// listener can capture it.
				Intent i = new Intent(context, ImageViewer.class);
				i.putStringArrayListExtra("image_url", imagesList);
				i.putExtra("position", position);
				context.startActivity(i);

			}
		});

		return convertView;
	}

	private class ShowImageViewHolder {

		ImageView showImage;
	}

}
