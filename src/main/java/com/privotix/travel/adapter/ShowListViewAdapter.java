/*
 * Binds shows to list rows that display the user, description, time, place, counts, an image grid,
 * and like, bookmark, share and comment controls. getView fills each recycled row from showList
 * but reads like and bookmark state from bookMarkMap, keyed by the same row position, so both
 * collections must line up by index. Each row has one ShowLVClickListener that handles all of its
 * controls, telling them apart by view id and reading the position or model stored in the view's
 * tag. Like and bookmark taps update bookMarkMap and the row's icons at once, then post the new
 * state through sendLikeRequest or sendBookMarkRequest.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.activity.CommentActivity;
import com.privotix.travel.activity.ShowDetailsActivity;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.CommonSharingMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.ShowModel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowListViewAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources, check login and network status, start activities and
     * create the network tasks.
     */
    private Context context;

    private List<ShowModel> showList;

    /**
     * Per-row like and bookmark state, keyed by list position; getView reads it and the click
     * handler changes it, so its entries are the state this adapter shows and sends.
     */
    private HashMap<Integer,ShowModel> bookMarkMap;

    /**
     * Rows pick up a replaced map only the next time getView binds them.
     */
    public void setBookMarkMap(HashMap<Integer, ShowModel> bookMarkMap) {
        this.bookMarkMap = bookMarkMap;
    }

    public void setShowList(List<ShowModel> showList) {
        this.showList = showList;
    }


    /**
     * Caches a row's child views so a recycled row skips findViewById; it also holds the row's
     * single click listener, which is created once per inflated row and reused on every later
     * bind.
     */
    private class ShowViewHolder {
        TextView userName;
        TextView showDesc;
        TextView showTime;
        TextView showPlace;
        TextView commentCount;
        TextView likeCount;
        GridView gvShowImages;
        LinearLayout llComment;
        LinearLayout llShare;
        LinearLayout llLike;
        ImageView userImage;
        RelativeLayout showListItems;
        View topSaparater;
        ImageView ivBookmark;
        ImageView ivLike;

        ShowLVClickListener clickListener;
    }


    public ShowListViewAdapter(Context context, List<ShowModel> showList, HashMap<Integer, ShowModel> bookMarkMap) {
        this.context = context;
        this.showList = showList;
        this.bookMarkMap = bookMarkMap;
    }

    @Override
    public int getCount() {
        // showList must be non-null, and bookMarkMap needs an entry for every position below this
        // count, because getView and the click handler dereference bookMarkMap.get(position)
        // directly.
        return showList.size();
    }

    @Override
    public Object getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids carry no identity here.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ShowViewHolder holder;

        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its holder stored as the tag; otherwise the holder is read back from that tag.
        if (convertView == null) {
            holder = new ShowViewHolder();
            convertView = inflater.inflate(R.layout.show_lv_child, null);
            holder.showListItems = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_show_user_name);
            holder.showDesc = (TextView) convertView.findViewById(R.id.tv_show_desc);
            holder.showTime = (TextView) convertView.findViewById(R.id.tv_show_time);
            holder.showPlace = (TextView) convertView.findViewById(R.id.tv_show_location);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_show_comment_count);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_show_like_count);
            holder.gvShowImages = (GridView) convertView.findViewById(R.id.grid_show_images);
            holder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_button_comment);
            holder.llShare = (LinearLayout) convertView.findViewById(R.id.ll_button_share);
            holder.llLike = (LinearLayout) convertView.findViewById(R.id.ll_button_like);
            holder.userImage = (ImageView) convertView.findViewById(R.id.iv_show_user);
            holder.topSaparater = convertView.findViewById(R.id.show_lv_top_saparater);
            holder.ivBookmark = (ImageView) convertView.findViewById(R.id.iv_show_bookmark);
            holder.ivLike = (ImageView) convertView.findViewById(R.id.iv_show_lv_like);
            holder.clickListener = new ShowLVClickListener();
            convertView.setTag(holder);
        } else {
            holder = (ShowViewHolder) convertView.getTag();
        }

        ShowModel model = (ShowModel) getItem(position);
        // Tags are reset on every bind because a recycled row moves between positions: the
        // bookmark icon, row body and like button carry the position used to index bookMarkMap,
        // while comment and share carry the model itself.
        holder.ivBookmark.setTag(position);
        holder.showListItems.setTag(position);
        holder.llComment.setTag(model);
        holder.llShare.setTag(model);
        holder.llLike.setTag(position);

        ShowImagesGVAdapter showImageAdapter = new ShowImagesGVAdapter(context, model.getShowImagesList());

        holder.userName.setText(model.getUserName());
        holder.showDesc.setText(model.getShowDescription());
        holder.showTime.setText(model.getPostedTime());
        holder.showPlace.setText(model.getShowPlace());
        holder.commentCount.setText(model.getCommentCount()+"");
        holder.likeCount.setText(model.getLikeCount()+"");
        holder.gvShowImages.setAdapter(showImageAdapter);
        // Starts an asynchronous download of the user avatar into this row's image view each time
        // the row is bound.
        AsyncImageDownloader downloader = new AsyncImageDownloader(context, model.getUserImage(),holder.userImage,false);
        downloader.execute();

        Drawable d;
        // Icons follow bookMarkMap rather than the showList model, since the click handlers write
        // their changes there; 1 means set, and any other value is drawn as unset.
        if(bookMarkMap.get(position).getIsBookMarked() == 1){
            d = context.getResources().getDrawable(R.drawable.bookmark_show_icon_selected);
            holder.ivBookmark.setImageDrawable(d);
        }else{
            d = context.getResources().getDrawable(R.drawable.bookmark_show_icon);
            holder.ivBookmark.setImageDrawable(d);
        }

        if(bookMarkMap.get(position).getIsLiked() == 1){
            d = context.getResources().getDrawable(R.drawable.like_icon_selected);
            holder.ivLike.setImageDrawable(d);
        }else{
            d = context.getResources().getDrawable(R.drawable.like_icon_ideal);
            holder.ivLike.setImageDrawable(d);
        }

        // Only the first row hides its top separator, so no line appears above the list.
        if(position == 0){
            holder.topSaparater.setVisibility(View.GONE);
        }else{
            holder.topSaparater.setVisibility(View.VISIBLE);
        }

        // All five controls share one listener; onClick picks the action from the clicked view's
        // id.
        holder.showListItems.setOnClickListener(holder.clickListener);
        holder.llShare.setOnClickListener(holder.clickListener);
        holder.llComment.setOnClickListener(holder.clickListener);
        holder.ivBookmark.setOnClickListener(holder.clickListener);
        holder.llLike.setOnClickListener(holder.clickListener);

        // Both references point to the same params object, edited in place; the cast requires the
        // grid's parent to supply margin layout params.
        ViewGroup.LayoutParams params = holder.gvShowImages.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.gvShowImages.getLayoutParams();
        int imageListCount = model.getShowImagesList().size();
        // Two or four images use two columns, giving one row of two or a 2x2 block, with a right
        // margin taken from a string resource. Any other count uses three columns and no right
        // margin. Both keep a 10-pixel top margin.
        if(imageListCount == 4 || imageListCount == 2){
            holder.gvShowImages.setNumColumns(2);
            marginParams.setMargins(0, 10, Integer.parseInt(context.getResources().getString(R.string.show_gridview_margin_right)), 0);
        }else{
            holder.gvShowImages.setNumColumns(3);
            marginParams.setMargins(0, 10, 0, 0);
        }

        // Height steps with the number of three-wide rows: 0 images gets a fixed 100 pixels, 1 to
        // 3 gets show_row_1, 4 to 6 gets show_row_2 and more than 6 gets show_row_3. For example,
        // 5 images picks show_row_2, and so do 4 images even though they use two columns. These
        // string resources must hold plain integers, or parseInt throws.
        if(imageListCount == 0){
            params.height = 100;
        }else if(imageListCount <= 3){
            params.height = Integer.parseInt(context.getResources().getString(R.string.show_row_1));
        }else if(imageListCount > 3 && imageListCount <=6){
            params.height = Integer.parseInt(context.getResources().getString(R.string.show_row_2));
        }else{
            params.height = Integer.parseInt(context.getResources().getString(R.string.show_row_3));
        }

        return convertView;
    }

    /**
     * Posts a JSON body, under the raw-content key, naming the user, the show id taken from
     * bookMarkMap, the show module type and IsBooked (1 to add, 0 to remove). The caller has
     * already updated the icon and the map before this request goes out.
     */
    private void sendBookMarkRequest(int position,int isBookmarked){

        String userId = CommonMethods.getUserId(context);
        int showId = bookMarkMap.get(position).getShowId();
        int moduleId = Constants.SHOW_MODULE_ID;
        JSONObject object = new JSONObject();
        try {
            object.put("UserId",userId);
            object.put("ActivityId",showId);
            object.put("ActivityTypeId",moduleId);
            object.put("IsBooked",isBookmarked);
        } catch (JSONException e) {
            // A JSONException here is only printed, and whatever was put so far is still sent.
            e.printStackTrace();
        }
        HashMap<String, String> serviceParams = new HashMap<String, String>();
        serviceParams.put("raw-content", object.toString());
        // The endpoint comes from a string resource and the method is post; processFinish receives
        // the result as a ServiceResponse whose data is parsed as JSON with a Result field.
        ServiceCallAsync bookmarkAsync = new ServiceCallAsync(context, serviceParams, context.getString(R.string.url_bookmark), "post", new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ServiceResponse resp = (ServiceResponse)output;
                try {
                    JSONObject json = new JSONObject(resp.getData());
                    if(json.getString("Result").equals("Success")){

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        bookmarkAsync.execute();
    }

    /**
     * Uses the same flow as the bookmark request, but the body names the show as ShowId, carries
     * IsLiked (1 to like, 0 to unlike), has no activity type and goes to the like endpoint.
     */
    private void sendLikeRequest(Integer position,int isLiked){

        String userId = CommonMethods.getUserId(context);
        int showId = bookMarkMap.get(position).getShowId();
        JSONObject object = new JSONObject();
        try {
            object.put("UserId",userId);
            object.put("ShowId",showId);
            object.put("IsLiked",isLiked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> serviceParams = new HashMap<String, String>();
        serviceParams.put("raw-content", object.toString());
        ServiceCallAsync likeAsync = new ServiceCallAsync(context, serviceParams, context.getString(R.string.url_show_like), "post", new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ServiceResponse resp = (ServiceResponse)output;
                try {
                    JSONObject json = new JSONObject(resp.getData());
                    if(json.getString("Result").equals("Success")){

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        likeAsync.execute();
    }

    /**
     * Bookmark and like toggles need the user to be logged in and online. When offline, the
     * connection toast is shown whatever the login state; an online user who is not logged in gets
     * the login dialog instead.
     */
    private class ShowLVClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch(v.getId()){
                // The position tag picks the map entry, and the icon, the map and the request all
                // flip together: tapping a bookmarked show (1) shows the plain icon, stores 0 and
                // posts 0.
                case R.id.iv_show_bookmark:
                    if(CommonMethods.isLoggedIn(context) && CommonMethods.isOnline(context)){
                        Drawable d;
                        if(bookMarkMap.get((Integer)v.getTag()).getIsBookMarked() == 1){
                            d = context.getResources().getDrawable(R.drawable.bookmark_show_icon);
                            ((ImageView)v).setImageDrawable(d);
                            bookMarkMap.get((Integer)v.getTag()).setIsBookMarked(0);
                            sendBookMarkRequest((Integer)v.getTag(),0);
                        }else{
                            d = context.getResources().getDrawable(R.drawable.bookmark_show_icon_selected);
                            ((ImageView)v).setImageDrawable(d);
                            bookMarkMap.get((Integer)v.getTag()).setIsBookMarked(1);
                            sendBookMarkRequest((Integer)v.getTag(),1);
                        }
                    }else if(!CommonMethods.isOnline(context)){
                        Toast.makeText(context, context.getString(R.string.err_internet_connection), Toast.LENGTH_LONG).show();
                    }else{
                        CommonMethods.showLoginDialog(context);
                    }
                    break;
                // v is the like container; the casts rely on its child 0 being the icon ImageView
                // and child 1 the count TextView. Unliking at a count of 5 stores and shows 4 and
                // posts 0, and liking adds one and posts 1.
                case R.id.ll_button_like:
                    if(CommonMethods.isLoggedIn(context) && CommonMethods.isOnline(context)){
                        Drawable d;
                        if(bookMarkMap.get((Integer)v.getTag()).getIsLiked() == 1){
                            d = context.getResources().getDrawable(R.drawable.like_icon_ideal);
                            ((ImageView) ((ViewGroup)v).getChildAt(0)).setImageDrawable(d);
                            bookMarkMap.get((Integer)v.getTag()).setIsLiked(0);
                            bookMarkMap.get((Integer)v.getTag()).setLikeCount(bookMarkMap.get((Integer)v.getTag()).getLikeCount()-1);
                            ((TextView)((ViewGroup)v).getChildAt(1)).setText(bookMarkMap.get((Integer)v.getTag()).getLikeCount()+"");
                            sendLikeRequest((Integer)v.getTag(), 0);
                        }else{
                            d = context.getResources().getDrawable(R.drawable.like_icon_selected);
                            ((ImageView) ((ViewGroup)v).getChildAt(0)).setImageDrawable(d);
                            bookMarkMap.get((Integer)v.getTag()).setIsLiked(1);
                            bookMarkMap.get((Integer)v.getTag()).setLikeCount(bookMarkMap.get((Integer)v.getTag()).getLikeCount()+1);
                            ((TextView)((ViewGroup)v).getChildAt(1)).setText(bookMarkMap.get((Integer)v.getTag()).getLikeCount()+"");
                            sendLikeRequest((Integer)v.getTag(), 1);
                        }
                    }else if(!CommonMethods.isOnline(context)){
                        Toast.makeText(context, context.getString(R.string.err_internet_connection), Toast.LENGTH_LONG).show();
                    }else{
                        CommonMethods.showLoginDialog(context);
                    }
                    break;
                case R.id.rl_list_item:
                    // Tapping the row body opens the details screen for that position's show.
                    Intent intent = new Intent(context, ShowDetailsActivity.class);
                    // Passes the map entry rather than the showList item, so the details screen
                    // gets the latest like and bookmark state.
                    intent.putExtra(context.getResources().getString(R.string.serialize_show_model),bookMarkMap.get((Integer)v.getTag()));
                    context.startActivity(intent);
                    break;
                case R.id.ll_button_share:
                    // Share reads the model tag and passes its user image, the app store link from
                    // resources and its description, labelled as a show.
                    CommonSharingMethods.openShareDialog(context, ((ShowModel) v.getTag()).getUserImage(), context.getString(R.string.url_app_store), ((ShowModel) v.getTag()).getShowDescription(), "show");
                    break;
                case R.id.ll_button_comment:
                    String userId = CommonMethods.getPreferences(context, context.getString(R.string.pref_user_id));
                    // With valid user info, this opens the comment screen for a new top-level
                    // comment on this show: position -1, parent id 0 and a private flag of "0".
                    // Otherwise, an empty user id or "0" counts as logged out and gets the login
                    // dialog, and any other id gets the complete-info dialog.
                    if(CommonMethods.isUserInfoValid(context)) {
                        Intent newIntent = new Intent(context, CommentActivity.class);
                        newIntent.putExtra(context.getString(R.string.comment_on_activity_action), Constants.SHOW_COMMENT_ACTION);
                        newIntent.putExtra(context.getString(R.string.is_main_comment), true);
                        newIntent.putExtra(context.getString(R.string.comment_position), -1);
                        newIntent.putExtra(context.getString(R.string.module_section_id), ((ShowModel)v.getTag()).getShowId());
                        newIntent.putExtra(context.getString(R.string.module_id), Constants.SHOW_MODULE_ID);
                        newIntent.putExtra(context.getString(R.string.parent_comment_id), 0);
                        newIntent.putExtra(context.getString(R.string.is_comment_private), "0");
                        context.startActivity(newIntent);
                    }else{
                        if(CommonMethods.isEmpty(userId) || (!CommonMethods.isEmpty(userId) && userId.equals("0"))){
                            CommonMethods.showLoginDialog(context);
                        }else{
                            CommonMethods.showCompleteInfoDialog(context);
                        }
                    }
                    break;
            }

        }
    }
}
