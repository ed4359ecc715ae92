/*
 * Lists search results of one kind (tourist places, road maps, shows or help posts) and opens the
 * matching detail screen on tap. Of the four lists passed to the constructor, the first non-null
 * one in that order drives getCount, getItem and the binding in getView. getView writes a type key
 * and the model into tags on the row layout, and the click listener reads them back to pick the
 * activity. The context must be a SearchActivity, whose searchedText is highlighted in each row.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.HelpDetailsActivity;
import com.privotix.travel.activity.RoadMapDetailsActivity;
import com.privotix.travel.activity.SearchActivity;
import com.privotix.travel.activity.ShowDetailsActivity;
import com.privotix.travel.activity.TPDetailsActivity;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.model.HelpModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.ShowModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.net.URLDecoder;
import java.util.List;

public class MoreSearchListAdapter extends BaseAdapter {
	private Context context;
	private List<TouristPlaceModel> placeList;
	private List<RoadMapModel> rmList;
	private List<ShowModel> showList;
	/**
	 * A non-null list takes precedence even when empty: with placeList empty and rmList holding
	 * items, getCount returns 0.
	 */
	private List<HelpModel> helpList;

	public MoreSearchListAdapter(Context context, List<TouristPlaceModel> placeList, List<RoadMapModel> rmList,
			List<ShowModel> showList, List<HelpModel> helpList) {
		this.context = context;
		this.placeList = placeList;
		this.rmList = rmList;
		this.showList = showList;
		this.helpList = helpList;

	}

	@Override
	public int getCount() {
		// Checks placeList, rmList, showList and helpList in turn; if all four are null there are
		// 0 rows.
		return (placeList != null) ? placeList.size() : (rmList != null) ? rmList.size() : (showList != null) ? showList
				.size() : (helpList != null) ? helpList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Uses the same precedence as getCount and returns null only when all four lists are null.
		return (placeList != null) ? placeList.get(position) : (rmList != null) ? rmList.get(position)
				: (showList != null) ? showList.get(position) : (helpList != null) ? helpList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreSearchResultViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A row is inflated only when no recycled view is offered; the holder stored in its tag
		// keeps the four view lookups for reuse.
		if (convertView == null) {
			holder = new MoreSearchResultViewHolder();

			convertView = inflater.inflate(R.layout.searched_activity_result_lv_child, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_searched_result_item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_searched_result_item_description);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_searched_result_item_icon);
			holder.rlSearchedItems = (RelativeLayout) convertView.findViewById(R.id.rl_search_items);

			convertView.setTag(holder);

		} else {
			holder = (MoreSearchResultViewHolder) convertView.getTag();

		}

		// The if-else chain below binds the first non-null model, in the same order that getItem
		// uses.
		TouristPlaceModel tpModel = null;
		RoadMapModel rmModel = null;
		ShowModel showModel = null;
		HelpModel helpModel = null;

		if (placeList != null) {
			tpModel = (TouristPlaceModel) getItem(position);
		}

		if (rmList != null) {
			rmModel = (RoadMapModel) getItem(position);
		}

		if (showList != null) {
			showModel = (ShowModel) getItem(position);
		}

		if (helpList != null) {
			helpModel = (HelpModel) getItem(position);
		}

		if (tpModel != null) {

			// The name goes through getSearchedString with the activity's current search text; the
			// cast throws ClassCastException if the adapter was built with any other context.
			holder.name.setText(CommonMethods.getSearchedString(context, tpModel.getPlaceName(),
					((SearchActivity) context).searchedText));
			holder.desc.setText(tpModel.getPlaceDesc());

			// Both tags go on the row layout rather than the holder because the click listener
			// receives only the clicked view.
			holder.rlSearchedItems.setTag(R.string.tp_key, "tp");
			holder.rlSearchedItems.setTag(R.string.tp_key_list, tpModel);

			// A download is started on every bind, including when a recycled row is bound again.
			AsyncImageDownloader task = new AsyncImageDownloader(context, tpModel.getPlaceImageUrl(), holder.icon, false);
			task.execute();

		} else if (rmModel != null) {
			holder.name.setText(CommonMethods.getSearchedString(context, rmModel.getRoadMapName(),
					((SearchActivity) context).searchedText));
			holder.desc.setText(rmModel.getRoadMapDescription());

			holder.rlSearchedItems.setTag(R.string.tp_key, "rm");
			holder.rlSearchedItems.setTag(R.string.tp_key_list, rmModel);

			AsyncImageDownloader task = new AsyncImageDownloader(context, rmModel.getRoadMapImage(), holder.icon, false);
			task.execute();

		} else if (showModel != null) {
			// Show and help names are URL-decoded, descriptions shown as posted, and for these the
			// highlight goes on the description rather than the name.
			holder.name.setText(URLDecoder.decode(showModel.getUserName()));
			holder.desc.setText(CommonMethods.getSearchedString(context,
					showModel.getShowDescription(), ((SearchActivity) context).searchedText));

			holder.rlSearchedItems.setTag(R.string.tp_key, "show");
			holder.rlSearchedItems.setTag(R.string.tp_key_list, showModel);

			AsyncImageDownloader task = new AsyncImageDownloader(context, showModel.getUserImage(), holder.icon, false);
			task.execute();

		} else if (helpModel != null) {

			holder.name.setText(URLDecoder.decode(helpModel.getUserName()));
			holder.desc.setText(CommonMethods.getSearchedString(context, helpModel.getHelpDesc(),
					((SearchActivity) context).searchedText));

			holder.rlSearchedItems.setTag(R.string.tp_key, "help");
			holder.rlSearchedItems.setTag(R.string.tp_key_list, helpModel);

			AsyncImageDownloader task = new AsyncImageDownloader(context, helpModel.getHelpImage(), holder.icon, false);
			task.execute();

		}

		// A new listener is set per bind; it reads the key and the model from the view's tags when
		// clicked, so it follows the row's latest binding.
		holder.rlSearchedItems.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "tp", "rm", "show" or "help"
				String key = (String) v.getTag(R.string.tp_key);

				ApplicationGlobal appGlobal = (ApplicationGlobal) context.getApplicationContext();
				if (key.equals("tp")) {

					// Places and road maps are stored in the application object for the detail
					// activity to read, while shows and help posts travel as intent extras.
					appGlobal.setTpModel((TouristPlaceModel) v.getTag(R.string.tp_key_list));
					Intent intent = new Intent(context, TPDetailsActivity.class);
					context.startActivity(intent);
				} else if (key.equals("rm")) {
					appGlobal.setRoadMapDetailsModel((RoadMapModel) v.getTag(R.string.tp_key_list));
					Intent intent = new Intent(context, RoadMapDetailsActivity.class);

					context.startActivity(intent);
				} else if (key.equals("show")) {
					Intent intent = new Intent(context, ShowDetailsActivity.class);
					intent.putExtra(context.getResources().getString(R.string.serialize_show_model),
							(ShowModel) v.getTag(R.string.tp_key_list));
					context.startActivity(intent);
				} else {
					Intent i = new Intent(context, HelpDetailsActivity.class);
					i.putExtra(context.getResources().getString(R.string.serialize_help_model),
							(HelpModel) v.getTag(R.string.tp_key_list));
					context.startActivity(i);
				}

			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById; rlSearchedItems also carries
	 * the click tags.
	 */
	private class MoreSearchResultViewHolder {
		TextView name;
		TextView desc;
		ImageView icon;
		RelativeLayout rlSearchedItems;

	}
}
