/*
 * Shows search results as four fixed rows in order: tourist places, road maps, shows and help.
 * Each row is a titled nested ListView fed by a SearchActivityResultLVAdapter that gets only that
 * section's list. Every row reads from the first result model, and each nested list's height comes
 * from its item count. Above three items the height is capped and a "more" button appears, which
 * passes the section's full list and label to the hosting SearchActivity, so the context must be
 * that activity.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.activity.SearchActivity;
import com.privotix.travel.model.HelpModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.SearchActivityParentListModel;
import com.privotix.travel.model.ShowModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.List;

public class SearchActivityLVAdapter extends BaseAdapter{
	private List<SearchActivityParentListModel> resultList;
	private Context context;
	/**
	 * The four section lists are reassigned from the model on every bind. The click listener reads
	 * these fields when tapped, and since every row binds the same model, they hold that model's
	 * lists.
	 */
	private List<TouristPlaceModel> tpList;
	private List<RoadMapModel> rmList;
	private List<ShowModel> showList;
	private List<HelpModel> helpList;
	
	public SearchActivityLVAdapter(Context context,List<SearchActivityParentListModel> resultList){
		this.context=context;
		this.resultList=resultList;
	}
	
	// One row per section: tourist places, road maps, shows, help
	@Override
	public int getCount() {
		return 4;
	}

	// All sections are read from the single result model
	@Override
	public Object getItem(int position) {
		// getCount stays at 4 even with no results, so getView needs at least one result model. A
		// null here makes the getTpList call throw.
		return (resultList==null || resultList.size()==0) ? null:resultList.get(0);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflateView=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SearchViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new SearchViewHolder();
			convertView=inflateView.inflate(R.layout.searched_activity_lv_child, null);
			viewHolder.tvTitle=(TextView)convertView.findViewById(R.id.tv_searched_activity_lv_title);
			viewHolder.lvItem=(ListView)convertView.findViewById(R.id.lv_searched_activity);
			viewHolder.llMoreButton=(LinearLayout)convertView.findViewById(R.id.ll_more_search);
			viewHolder.topsaparater=convertView.findViewById(R.id.search_top_saparater);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(SearchViewHolder)convertView.getTag();
		}
		SearchActivityParentListModel model=(SearchActivityParentListModel)getItem(position);
		tpList=model.getTpList();
		rmList=model.getRmList();
		showList=model.getShowList();
		helpList=model.getHelpList();
		// This params object is changed in place by the section branches below.
		ViewGroup.LayoutParams lParams=viewHolder.lvItem.getLayoutParams();
		// A reused row may have shown another section, so each bind starts with the separator
		// shown and the "more" button hidden, and the branches below change them as needed.
		viewHolder.topsaparater.setVisibility(View.VISIBLE);
		viewHolder.llMoreButton.setVisibility(View.GONE);
		if(position==0){
			// The first section sits at the top, so it has no separator above it.
			viewHolder.topsaparater.setVisibility(View.GONE);
			viewHolder.tvTitle.setText(context.getString(R.string.tp_search_title));
			SearchActivityResultLVAdapter adapter=new SearchActivityResultLVAdapter(context, tpList, null, null, null);
			viewHolder.lvItem.setAdapter(adapter);
			// Height is item count times one result row height, truncated to int. For example,
			// with a 60 px row dimension, 2 items give 120 px.
			lParams.height=(int)(model.getTpList().size()*(context.getResources().getDimension(R.dimen.search_result_list_height_3)));
			
			// With more than three items the computed height is replaced by a fixed height, and
			// the button is tagged with the section key the click listener reads. For example, 5
			// places show the button tagged "tp", while exactly 3 keep 3 row heights and no
			// button.
			if(model.getTpList().size()>3){
				lParams.height=(int)context.getResources().getDimension(R.dimen.search_result_list_height);
				viewHolder.llMoreButton.setVisibility(View.VISIBLE);
				viewHolder.llMoreButton.setTag("tp");
			}
		}
		
		if(position==1){
			viewHolder.tvTitle.setText(context.getString(R.string.rm_search_title));
			SearchActivityResultLVAdapter adapter=new SearchActivityResultLVAdapter(context, null, rmList, null, null);
			viewHolder.lvItem.setAdapter(adapter);
			lParams.height=(int)(model.getRmList().size()*(context.getResources().getDimension(R.dimen.search_result_list_height_3)));
			
			if(model.getRmList().size()>3){
				lParams.height=(int)context.getResources().getDimension(R.dimen.search_result_list_height);
				viewHolder.llMoreButton.setVisibility(View.VISIBLE);
				viewHolder.llMoreButton.setTag("rm");
			}
		}
		
		if(position==2){
			viewHolder.tvTitle.setText(context.getString(R.string.show_search_title));
			SearchActivityResultLVAdapter adapter=new SearchActivityResultLVAdapter(context, null, null, showList, null);
			viewHolder.lvItem.setAdapter(adapter);
			lParams.height=(int)(model.getShowList().size()*(context.getResources().getDimension(R.dimen.search_result_list_height_3)));
			
			if(model.getShowList().size()>3){
				lParams.height=(int)context.getResources().getDimension(R.dimen.search_result_list_height);
				viewHolder.llMoreButton.setVisibility(View.VISIBLE);
				viewHolder.llMoreButton.setTag("show");
			}
		}
		
		
		if(position==3){
			viewHolder.tvTitle.setText(context.getString(R.string.help_search_title));
			SearchActivityResultLVAdapter adapter=new SearchActivityResultLVAdapter(context, null, null, null, helpList);
			viewHolder.lvItem.setAdapter(adapter);
			lParams.height=(int)(model.getHelpList().size()*(context.getResources().getDimension(R.dimen.search_result_list_height_3)));
			
			if(model.getHelpList().size()>3){
				lParams.height=(int)context.getResources().getDimension(R.dimen.search_result_list_height);
				viewHolder.llMoreButton.setVisibility(View.VISIBLE);
				viewHolder.llMoreButton.setTag("help");
			}
		}
		// The button's tag picks the section to expand. Any tag other than "tp", "rm" or "show"
		// falls to the help branch. The button is only clickable while visible, and it is visible
		// only on rows where a tag was just set.
		viewHolder.llMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getTag().toString().equals("tp"))
					((SearchActivity)context).setMoreSearchResult(tpList,null, null, null,"tourist place");
				else if(v.getTag().toString().equals("rm"))
					((SearchActivity)context).setMoreSearchResult(null,rmList, null, null,"road map");
				else if(v.getTag().toString().equals("show"))
					((SearchActivity)context).setMoreSearchResult(null,null, showList, null,"show");
				else
					((SearchActivity)context).setMoreSearchResult(null,null, null, helpList,"help");
			}
			
		});
		return convertView;
	}
	
	/**
	 * Holds the title, nested list, "more" button and top separator of a section row, kept as the
	 * row view's tag.
	 */
	private class SearchViewHolder{
		TextView tvTitle;
		ListView lvItem;
		LinearLayout llMoreButton;
		View topsaparater;
	}

}
