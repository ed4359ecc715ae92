/*
 * Binds road map entries to rows with a name, a description and a background image, then starts an
 * async download of that image into the row. The image and a dark overlay view are sized from the
 * screen width, which is read once in the constructor.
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
import com.privotix.travel.model.RoadMapModel;

import java.util.List;

public class RMListViewAdapter extends BaseAdapter {
	private Context context;
	private List<RoadMapModel> roadMapList;
	/**
	 * Width in pixels, set only in the constructor, so a later change in screen width is not
	 * picked up.
	 */
	private int deviceWidth;

	public void setRoadMapList(List<RoadMapModel> roadMapList) {
		this.roadMapList = roadMapList;
	}

	public RMListViewAdapter(Context context, List<RoadMapModel> roadMapList) {
		this.context = context;
		this.roadMapList = roadMapList;
		DisplayMetrics dMatrics = context.getResources()
				.getDisplayMetrics();
		deviceWidth = dMatrics.widthPixels;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be built before data arrives and filled
		// through setRoadMapList. getItem is only reached for positions below this count.
		return (roadMapList != null) ? roadMapList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return roadMapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater rmInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RoadMapViewHolder rmViewHolder = null;
		if (convertView == null) {
			rmViewHolder = new RoadMapViewHolder();
			convertView = rmInflater
					.inflate(R.layout.road_map_lv_child, null);

			rmViewHolder.rmBackground = (ImageView) convertView
					.findViewById(R.id.iv_road_map);
			rmViewHolder.rmName = (TextView) convertView
					.findViewById(R.id.tv_road_map_name);
			rmViewHolder.rmDescription = (TextView) convertView
					.findViewById(R.id.tv_rm_desc);
			rmViewHolder.blackBg = convertView
					.findViewById(R.id.view_black_bg_rm);
			convertView.setTag(rmViewHolder);
		} else {
			rmViewHolder = (RoadMapViewHolder) convertView.getTag();
		}
		RoadMapModel rmModel = (RoadMapModel) getItem(position);
		rmViewHolder.rmName.setText(rmModel.getRoadMapName());
		rmViewHolder
				.rmDescription.setText(rmModel.getRoadMapDescription());
		// Image and overlay are half as high as the screen is wide
		ViewGroup.LayoutParams lParams = rmViewHolder.rmBackground
				.getLayoutParams();
		ViewGroup.LayoutParams blackBgParams = rmViewHolder.blackBg
				.getLayoutParams();
		// Both heights are written into the existing params objects. For example, a 1080 px wide
		// screen gives both views a height of 540 px.
		lParams.height = deviceWidth / 2;
		blackBgParams.height = lParams.height;
		AsyncImageDownloader asyncExecutor = new AsyncImageDownloader(context,
				rmModel.getRoadMapImage(), rmViewHolder.rmBackground, true);
		asyncExecutor.execute();
		return convertView;
	}

	private class RoadMapViewHolder {
		ImageView rmBackground;
		TextView rmName;
		TextView rmDescription;
		View blackBg;
	}

}
