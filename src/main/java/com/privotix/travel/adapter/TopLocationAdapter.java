/*
 * Builds a list of location groups; each row shows a title and either a city grid or a province
 * and city list. Rows at positions 0 to 2 use a grid backed by LocationGVAdapter, and later rows
 * use a nested list backed by ProvinceCityLVAdapter, with ProvinceCityLVListener handling its item
 * taps. The nested view's height is set on every bind from its item count and dimension resources.
 * Binding any row past position 3 also shows its title in a short centered toast.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.listener.ProvinceCityLVListener;
import com.privotix.travel.model.ChangeLocationModel;

import java.util.List;

public class TopLocationAdapter extends BaseAdapter {

    private Context context;

    private List<ChangeLocationModel> topLocationList;

    public TopLocationAdapter(Context context, List<ChangeLocationModel> topLocationList){
        this.context = context;
        this.topLocationList = topLocationList;
    }

    @Override
    public int getCount() {
        return topLocationList.size();
    }

    @Override
    public Object getItem(int position) {
        return topLocationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        topLocationViewHolder holder;

        if(convertView == null){
            holder = new topLocationViewHolder();
            convertView = inflater.inflate(R.layout.top_location_lv_child, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_top_location_title);
            holder.gvLocation = (GridView) convertView.findViewById(R.id.gv_top_location);
            holder.lvLocation = (ListView) convertView.findViewById(R.id.lv_top_location);
            convertView.setTag(holder);
        }else{
            holder = (topLocationViewHolder) convertView.getTag();
        }
        ChangeLocationModel model = (ChangeLocationModel) getItem(position);
        holder.tvTitle.setText(model.getListTitle());
        holder.tvTitle.setTag(model.getListTitle());
        // Every row holds both child views, so each bind sets both visibilities, which lets a
        // recycled row switch between the list and grid forms.
        if(position > 2){
            holder.tvTitle.setTextSize(11f);
            ProvinceCityLVAdapter provinceCityAdapter = new ProvinceCityLVAdapter(context, model.getProvinceCityList());
            holder.lvLocation.setVisibility(View.VISIBLE);
            holder.gvLocation.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.lvLocation.getLayoutParams();
            holder.lvLocation.setAdapter(provinceCityAdapter);

            holder.lvLocation.setOnItemClickListener(new ProvinceCityLVListener(context));
            // The height is one item-height dimension times the entry count, so the nested list is
            // tall enough for all its entries; for example, 4 entries give four item heights.
            params.height = (int)(context.getResources().getDimension(R.dimen.province_city_list_height) * model.getProvinceCityList().size());

        }else{
            holder.tvTitle.setTextSize(14f);
            LocationGVAdapter gvLocationAdapter = new LocationGVAdapter(context, model.getCityList());
            holder.gvLocation.setVisibility(View.VISIBLE);
            holder.lvLocation.setVisibility(View.GONE);
            holder.gvLocation.setAdapter(gvLocationAdapter);
            ViewGroup.LayoutParams params = holder.gvLocation.getLayoutParams();
            // Up to 3 cities get one small fixed height. Otherwise the height is a per-city
            // dimension times the count, using the large dimension when the count divided by 3
            // leaves 1: for example, 7 cities use the large value and 6 use the normal one.
            if(model.getCityList().size() <= 3){
                params.height = (int)context.getResources().getDimension(R.dimen.change_location_row_item_height_small);
            }else if(model.getCityList().size()%3 == 1){
                params.height = (int)(context.getResources().getDimension(R.dimen.change_location_row_item_height_large) * model.getCityList().size());
            }else{
                params.height = (int)(context.getResources().getDimension(R.dimen.change_location_row_item_height) * model.getCityList().size());
            }
        }

        // This runs on every bind of such a row, including when scrolling brings it back, and the
        // handler cancels the toast after 500 ms.
        if(position > 3){
            final Toast toast=Toast.makeText(context,model.getListTitle(),Toast.LENGTH_SHORT);
            toast.setDuration(5);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();

            Handler handler=new Handler();
            handler.postDelayed(new Runnable(){
                public void run() {
                    toast.cancel();
                }
            }, 500);
        }
        return convertView;
    }

    /**
     * Caches the title and both possible child views so a recycled row skips findViewById.
     */
    private class topLocationViewHolder {
        TextView tvTitle;
        GridView gvLocation;
        ListView lvLocation;
    }
}
