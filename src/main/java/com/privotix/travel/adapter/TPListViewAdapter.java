/*
 * Binds tourist places to list rows showing a name, a description and a background image that is
 * downloaded asynchronously. The image and its dark overlay view get a height of half the screen
 * width, which is read once in the constructor. A null list produces no rows.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.List;

public class TPListViewAdapter extends BaseAdapter {

    private Context context;

    /**
     * Screen width in pixels, captured once at construction and used for every row's image height.
     */
    private int deviceWidth;

    private List<TouristPlaceModel> placeList;

    public void setPlaceList(List<TouristPlaceModel> placeList) {
        this.placeList = placeList;
    }

    private class TPViewHolder {
        ImageView tpBackground;
        TextView tpName;
        TextView tpDescription;
        View blackBg;
    }

    public TPListViewAdapter(Context context, List<TouristPlaceModel> placeList) {
        this.context = context;
        this.placeList = placeList;

        DisplayMetrics dMatrics = context.getResources().getDisplayMetrics();
        deviceWidth = dMatrics.widthPixels;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list asks getView for no items until setPlaceList
        // supplies one.
        return placeList!=null?placeList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return placeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TPViewHolder holder;

        if (convertView == null) {
            holder = new TPViewHolder();
            convertView = inflater.inflate(R.layout.tourist_place_lv_child, null);
            holder.tpBackground = (ImageView) convertView.findViewById(R.id.iv_tourist_place);
            holder.tpName = (TextView) convertView.findViewById(R.id.tv_tourist_place_name);
            holder.blackBg = convertView.findViewById(R.id.view_black_bg);
            holder.tpDescription = (TextView) convertView.findViewById(R.id.tv_tourist_place_desc);
            convertView.setTag(holder);
        } else {
            holder = (TPViewHolder) convertView.getTag();
        }

        TouristPlaceModel tpModel = (TouristPlaceModel)getItem(position);
        ViewGroup.LayoutParams imageParams = holder.tpBackground.getLayoutParams();
        ViewGroup.LayoutParams blackBgParams = holder.blackBg.getLayoutParams();

        // The height is half the screen width, so 1080 pixels wide gives 540; the overlay copies
        // it so that it covers the image exactly.
        imageParams.height = deviceWidth/2;
        blackBgParams.height = imageParams.height;

        holder.tpBackground.setTag(tpModel);
        holder.tpName.setText(tpModel.getPlaceName());
        holder.tpDescription.setText(tpModel.getPlaceDesc());

        // Each bind starts a new background download of the place image into this row.
        AsyncImageDownloader downloader = new AsyncImageDownloader(context, tpModel.getPlaceImageUrl(), holder.tpBackground, true);
        downloader.execute();

        return convertView;
    }
}
