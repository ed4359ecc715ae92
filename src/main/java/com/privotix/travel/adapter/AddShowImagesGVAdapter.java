/*
 * Backs a grid with a list of Base64 strings and turns each string into a bitmap when its cell is
 * drawn. The owner supplies or replaces the list through setEncodedImageList. Each cell keeps its
 * ImageView in a holder stored in the view's tag, so recycled cells skip the lookup, but the bytes
 * are decoded again on every getView call with no caching.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privotix.travel.R;

import java.util.List;

/**
 * Shows a grid of images decoded from Base64 strings. The list may be null until
 * setEncodedImageList is called.
 */
public class AddShowImagesGVAdapter extends BaseAdapter{

	private Context context;
	private List<String> encodedImageList;
	
	public void setEncodedImageList(List<String> encodedImageList) {
		this.encodedImageList = encodedImageList;
	}
	
	public AddShowImagesGVAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid asks for no cells, and getItem and getView,
		// which read the list unchecked, are not reached before a list is set.
		return (encodedImageList != null ? encodedImageList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return encodedImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AddShowImagesViewHolder holder;
		if (convertView == null) {
			holder = new AddShowImagesViewHolder();
			convertView = inflater.inflate(R.layout.show_image_gv_child, null);
			holder.showImages = (ImageView) convertView.findViewById(R.id.iv_show);
			convertView.setTag(holder);
		} else {
			holder = (AddShowImagesViewHolder) convertView.getTag();
		}
		// items are Base64-encoded image data
		byte[] decodedString = Base64.decode(getItem(position).toString(), Base64.DEFAULT);
	    // decodeByteArray returns null when the bytes are not an image, which leaves the cell
	    // blank instead of throwing.
	    Bitmap userBitmapImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	    holder.showImages.setImageBitmap(userBitmapImage);
		return convertView;
	}
	
	private class AddShowImagesViewHolder {
		ImageView showImages;
	}
}
