/*
 * Shows up to three search hits in a list, taking rows from whichever of four result lists
 * (tourist places, road maps, shows or help posts) the caller passes in non-null. getCount and
 * getItem pick the source list in that fixed order. getView fills a recycled row from the model,
 * highlights the search text with CommonMethods.getSearchedString and starts an async icon
 * download. Each bind stores a type key and the model as tags on the row's clickable layout, and
 * the row's click listener reads those tags back to open the matching details screen. The context
 * must be a SearchActivity, because its searchedText field is read while binding.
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

public class SearchActivityResultLVAdapter extends BaseAdapter{
	private Context context;
	
	private List<TouristPlaceModel> placeList;
	private List<RoadMapModel> rmList;
	private List<ShowModel> showList;
	private List<HelpModel> helpList;
	
	/**
	 * Any of the lists may be null. getCount and getItem skip null lists, and getView binds only
	 * from non-null ones.
	 */
	public SearchActivityResultLVAdapter(Context context,List<TouristPlaceModel> placeList, List<RoadMapModel> rmList, List<ShowModel> showlist,List<HelpModel> helpList ){
		this.context=context;
		this.placeList=placeList;
		this.rmList=rmList;
		this.showList=showlist;
		this.helpList=helpList;
	}
	@Override
	public int getCount() {
		int len = 0 ;
		if (placeList != null) {
			len = placeList.size() >= 3 ? 3 : placeList.size();
		} else if (rmList != null) {
			len = rmList.size() >= 3 ? 3 : rmList.size();
		} else if (showList != null) {
			len = showList.size() >= 3 ? 3 : showList.size();
		} else if (helpList != null) {
			len = helpList.size() >= 3 ? 3 : helpList.size();
		}
		
		return len;
	}
	@Override
	public Object getItem(int position) {
		return placeList != null && placeList.size() != 0 ? placeList.get(position) : rmList != null && rmList.size() != 0 ? rmList.get(position) : showList != null && showList.size() != 0 ? showList.get(position) 
				: helpList != null && helpList.size() != 0 ? helpList.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SearchedActivityResultViewHolder viewHolder;
		// A recycled row already carries its holder in its tag, so findViewById runs only when a
		// row is first inflated.
		if(convertView == null){
			
			viewHolder = new SearchedActivityResultViewHolder();
			convertView = inflater.inflate(
					R.layout.searched_activity_result_lv_child, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_searched_result_item_name); 
			viewHolder.desc = (TextView)convertView.findViewById(R.id.tv_searched_result_item_description);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_searched_result_item_icon);
			viewHolder.rlSearchedItems = (RelativeLayout)convertView.findViewById(R.id.rl_search_items);
			
			convertView.setTag(viewHolder);
		} else {
			
			viewHolder = (SearchedActivityResultViewHolder)convertView.getTag();
		}
		// Each non-null list is bound by its own if block, and the row's text comes from the model
		// that getItem returns for this position.
		if(placeList != null){
			TouristPlaceModel tpModel = (TouristPlaceModel) getItem(position);
			viewHolder.name.setText(CommonMethods.getSearchedString(context,
					tpModel.getPlaceName(), ((SearchActivity) context).searchedText));
			viewHolder.desc.setText(tpModel.getPlaceDesc());
			// setTag with a key needs a resource id, so string resource ids serve as the keys. The
			// type string and model stored here are what the click listener reads.
			viewHolder.rlSearchedItems.setTag(R.string.tp_key, "tp");
			viewHolder.rlSearchedItems.setTag(R.string.tp_key_list,tpModel);
			// A new downloader is started on every bind, recycled rows included, and it loads the
			// place image into the row's icon.
			AsyncImageDownloader imageDowndloader = new AsyncImageDownloader(context, tpModel
					.getPlaceImageUrl(), viewHolder.icon, false);
			imageDowndloader.execute();
			
		}
		if (rmList != null) {
			RoadMapModel rmModel = (RoadMapModel) getItem(position);
			viewHolder.name.setText(CommonMethods.getSearchedString(context,
					rmModel.getRoadMapName(), ((SearchActivity) context).searchedText));
			viewHolder.desc.setText(rmModel.getRoadMapDescription());
			viewHolder.rlSearchedItems.setTag(R.string.tp_key, "rm");
			viewHolder.rlSearchedItems.setTag(R.string.tp_key_list,rmModel);
			AsyncImageDownloader imageDowndloader = new AsyncImageDownloader(context, rmModel
					.getRoadMapImage(), viewHolder.icon, false);
			imageDowndloader.execute();
		}
		if (showList != null) {
			ShowModel showModel = (ShowModel) getItem(position);
			// Show and help rows URL-decode the user name, show the description as posted and
			// highlight the search text in it. Place and road-map rows highlight the name and
			// show the raw description.
			viewHolder.name.setText(URLDecoder.decode(showModel
					.getUserName()));
			viewHolder.desc.setText(CommonMethods.getSearchedString(context,
					showModel.getShowDescription(),
					((SearchActivity) context).searchedText));
			viewHolder.rlSearchedItems.setTag(R.string.tp_key, "show");
			viewHolder.rlSearchedItems.setTag(R.string.tp_key_list,showModel);
			AsyncImageDownloader imageDowndloader = new AsyncImageDownloader(context, showModel
					.getUserImage(), viewHolder.icon, false);
			imageDowndloader.execute();

		}

		if (helpList != null) {
			HelpModel helpModel = (HelpModel) getItem(position);
			viewHolder.name.setText(URLDecoder.decode(helpModel
					.getUserName()));
			viewHolder.desc.setText(CommonMethods.getSearchedString(context,
					helpModel.getHelpDesc(),
					((SearchActivity) context).searchedText));
			viewHolder.rlSearchedItems.setTag(R.string.tp_key, "help");
			viewHolder.rlSearchedItems.setTag(R.string.tp_key_list,helpModel);
			AsyncImageDownloader imageDowndloader = new AsyncImageDownloader(
					context, helpModel.getHelpImage(), viewHolder.icon, false);
			imageDowndloader.execute();

		}
		// A fresh listener is set on each bind. Because it reads the tags instead of capturing the
		// model, a recycled row always opens the item it currently shows.
		viewHolder.rlSearchedItems.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String key = (String) v.getTag(R.string.tp_key);
				// Place and road-map models are handed over through the application object, so
				// their details screens read them from ApplicationGlobal rather than from the
				// intent.
				ApplicationGlobal appGlobal = (ApplicationGlobal) context.getApplicationContext(); 
				if(key.equals("tp")){
					appGlobal.setTpModel((TouristPlaceModel)v.getTag(R.string.tp_key_list));
					//Starting intent and calling TP details intent.
					Intent intent = new Intent(context,TPDetailsActivity.class);
					context.startActivity(intent);
				}else if(key.equals("rm")){
					appGlobal.setRoadMapDetailsModel((RoadMapModel)v.getTag(R.string.tp_key_list));
					//Starting intent and calling RoadMapDetailsActivity intent.
					Intent intent = new Intent(context,RoadMapDetailsActivity.class);
					context.startActivity(intent);
				}else if(key.equals("show")){
					// Show and help models travel as intent extras, under keys taken from string
					// resources.
					Intent intent = new Intent(context,ShowDetailsActivity.class);
					intent.putExtra(context.getResources().getString(R.string.serialize_show_model),(ShowModel)v.getTag(R.string.tp_key_list));
					context.startActivity(intent);
				}else {
					
					Intent i = new Intent(context,HelpDetailsActivity.class);
					i.putExtra(context.getResources().getString(R.string.serialize_help_model),
							(HelpModel)v.getTag(R.string.tp_key_list));
					context.startActivity(i);
				}
				
			}
		});
		return convertView;
	}
	/**
	 * Caches the row's views and is stored in the row's tag when the row is inflated.
	 */
	private  class SearchedActivityResultViewHolder{
		TextView name;
		TextView desc;
		ImageView icon;
		RelativeLayout rlSearchedItems;
		
	}

}
