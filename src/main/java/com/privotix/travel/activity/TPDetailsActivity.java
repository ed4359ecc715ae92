/*
 * Shows one item's HTML details, taken from the tpModel on ApplicationGlobal, plus a comment
 * thread that is fetched from the server and drawn by hand into a LinearLayout. onCreate binds the
 * views, then initView loads the HTML and starts the comment fetch. The response builds
 * tpCommentList, fills hmExpand with one flag per comment and renders the thread. One click
 * listener handles the new-comment button, taps on a comment (reply) and "more" rows (expand). A
 * receiver registered in onResume refetches the list when Constants.TP_COMMENT_ACTION is
 * broadcast.
 */
package com.privotix.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.CommentModel;
import com.privotix.travel.model.SubCommentModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.HashMap;
import java.util.List;

public class TPDetailsActivity extends AbstractActivity{
    
    private WebView tpDetailsWebView;
    /**
     * Read from ApplicationGlobal in initView, so an earlier screen must have set it; its place id
     * keys both the comment fetch and any new comment.
     */
    public TouristPlaceModel tpModel;
    /**
     * Null until the first response arrives and replaced wholesale on every refetch; the integer
     * keys of hmExpand are positions in this list.
     */
    private List<CommentModel> tpCommentList;
    private TPDetailsClickListener clickListener;
    private TextView tvCommentButton, title;
    private LinearLayout llMainCommentParent;
    private static boolean isReceivedAgain = false;
    private ApplicationGlobal appGlobal;
    /**
     * Non-null once onResume has registered it; the null check there stops a second registration
     * on later resumes.
     */
    private CommentReceiver commentRec;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_tpdetails);
        
        createView();
        initView();
    }
    

    private void createView() {
         tpDetailsWebView = (WebView) findViewById(R.id.webview_tp_details);
         tvCommentButton = (TextView) findViewById(R.id.tv_tp_comment_button);
         title = (TextView) findViewById(R.id.tv_details_page_title);
         llMainCommentParent = (LinearLayout) findViewById(R.id.ll_tp_main_comment_parent);
    }    
    
    
    private void initView() {
        // Created before the fetch starts, so it exists when the response callback fills it.
        hmExpand = new HashMap<Integer, Boolean>();
        appGlobal=(ApplicationGlobal) getApplicationContext();
        clickListener = new TPDetailsClickListener();
        tpModel = appGlobal.getTpModel();
        title.setText(tpModel.getPlaceName());
        
        String html = tpModel.getTpSubDetails();
        
        tpDetailsWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        tpDetailsWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        
        // Comments load asynchronously, and the comment area stays empty until processFinish
        // renders them.
        getTPCommentListFromServer();
        
        tvCommentButton.setOnClickListener(clickListener);
    }
    
    /*
     * get comment list from server
     */
    private void getTPCommentListFromServer () {
        // The body is built by string concatenation with both ids unquoted. For example, place id
        // 42 gives {"ModuleId":M,"ModuleSectionId":42}, where M is the module constant. The whole
        // string is passed as the single raw-content parameter.
        String paramJson = "{"
                + "\"ModuleId\":" + Constants.TOURIST_PLACE_MODULE_ID + ","
                + "\"ModuleSectionId\":" + tpModel.getPlaceId()
                + "}";
        HashMap<String, String> serviceParams = new HashMap<String, String>();
        serviceParams.put("raw-content", paramJson);
        ServiceCallAsync tpCommentAsync = new ServiceCallAsync(TPDetailsActivity.this, serviceParams, 
                getString(R.string.url_get_comment), "post", new AsyncResponse() {
                    
                    @Override
                    public void processFinish(Object output) {
                        ServiceResponse response = (ServiceResponse) output;
                        
                        // Parsing is left to CommonMethods.prepareCommentList. The expand flags
                        // must be rebuilt before rendering, because the layout reads one flag per
                        // comment index.
                        tpCommentList = CommonMethods.prepareCommentList(TPDetailsActivity.this, response.getData(), "0");
                        prepareExpandHashMap();
                        setTouristPlaceCommentLayout();
                        
                    }
                });
        tpCommentAsync.execute();
    }
    
    
    /**
     * Marks comments with more than four sub-comments as collapsed (false) and the rest as
     * expanded (true): 5 replies give false, 4 give true. Because this runs on every fetch, a
     * comment opened with "more" collapses again after a refetch.
     */
    private void prepareExpandHashMap() {
        for (int i=0; i < tpCommentList.size(); i++) {
            
            CommentModel model = tpCommentList.get(i);
            if (model.getSubCommentList().size() > 4) {
                hmExpand.put(i, false);
            }else {
                hmExpand.put(i, true);
            }
            
        }
    }
    
 
    
    /**
     * Rebuilds the whole thread from tpCommentList and hmExpand, so it is called again after each
     * fetch and after each expand click.
     */
    @SuppressWarnings("deprecation")
    private void setTouristPlaceCommentLayout() {
        
        // Clearing first stops a rebuild from appending a second copy of every comment.
        llMainCommentParent.removeAllViews();
        
        for (int i=0; i < tpCommentList.size(); i++) {
            CommentModel model = tpCommentList.get(i);
            
            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View mainParent = inflater.inflate(R.layout.show_details_comment_lv_child, null);
            
            ImageView userImage = (ImageView) mainParent.findViewById(R.id.iv_show_comment_user_icon);
            TextView tvUsername = (TextView) mainParent.findViewById(R.id.tv_show_comment_username);
            TextView tvTime = (TextView) mainParent.findViewById(R.id.tv_show_comment_time);
            TextView tvPlace = (TextView) mainParent.findViewById(R.id.tv_show_comment_place);
            TextView tvMainComment = (TextView) mainParent.findViewById(R.id.tv_main_comment);
            RelativeLayout rlMainParent = (RelativeLayout) mainParent.findViewById(R.id.rl_comment);
            
            LinearLayout llSubCommentParent = (LinearLayout) mainParent.findViewById(R.id.ll_subcomment_parent);
            
            tvMainComment.setText(model.getBaseComment());
            tvUsername.setText(model.getUserName());
            tvTime.setText(model.getTime());
            tvPlace.setText(model.getPlace());
            
            // Each avatar loads asynchronously, and loads again on every rebuild, including expand
            // clicks.
            AsyncImageDownloader downloader = new AsyncImageDownloader(TPDetailsActivity.this, model.getUserImage(), userImage, false);
            downloader.execute();
            
            List<SubCommentModel> subCommentList = model.getSubCommentList();
            
            // hmExpand must hold a key for every index here; prepareExpandHashMap fills it before
            // the first render.
            if (hmExpand.get(i).booleanValue()) {
                
                for (int j=0; j< subCommentList.size(); j++) {
                    
                    SubCommentModel subModel = subCommentList.get(j);
                    LayoutInflater subInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View subParent = subInflater.inflate(R.layout.sub_comm_lv_child, null);
                    
                    TextView tvUserName = (TextView) subParent.findViewById(R.id.tv_sub_comm_username);
                    TextView tvComment = (TextView) subParent.findViewById(R.id.tv_sub_comment);
                    TextView tvFlowCount = (TextView) subParent.findViewById(R.id.tv_sub_comment_flow);
                    
                    tvUserName.setText(subModel.getUserName());
                    tvComment.setText(subModel.getSubComment());
                    
                    tvFlowCount.setText(String.valueOf(j+1) + " \u697c");
                    
                    llSubCommentParent.addView(subParent);
                }
                
            }else {
                
                // collapsed: first two, a "more" row, then the last two
                for (int j=0; j< 5; j++) {
                    
                    LayoutInflater subInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View subParent = subInflater.inflate(R.layout.sub_comm_lv_child, null);
                    
                    TextView tvUserName = (TextView) subParent.findViewById(R.id.tv_sub_comm_username);
                    TextView tvComment = (TextView) subParent.findViewById(R.id.tv_sub_comment);
                    TextView tvFlowCount = (TextView) subParent.findViewById(R.id.tv_sub_comment_flow);
                    TextView tvMoreComment = (TextView) subParent.findViewById(R.id.tv_more_comment);
                    
                    // Collapsed comments always have more than four replies, so indices 0, 1,
                    // size-2 and size-1 are distinct. With 7 replies the rows show floors 1 and 2,
                    // then the more row, then floors 6 and 7.
                    if (j < 2) {
                        
                        SubCommentModel subModel = subCommentList.get(j);
                        tvUserName.setText(subModel.getUserName());
                        tvComment.setText(subModel.getSubComment());
                        tvFlowCount.setText(String.valueOf(j+1) + " \u697c");
                        
                    }else if (j == 2) {
                        
                        // The middle row hides its floor label and shows the more text; its
                        // username and comment fields are left as inflated.
                        tvMoreComment.setVisibility(View.VISIBLE);
                        tvFlowCount.setVisibility(View.GONE);
                        
                        // The tag carries this comment's index, so the listener knows which
                        // hmExpand entry to flip.
                        tvMoreComment.setTag(i);
                        
                        tvMoreComment.setOnClickListener(clickListener);
                        
                    }else if (j == 3) {
                        
                        SubCommentModel subModel = subCommentList.get(subCommentList.size() - 2);
                        tvMoreComment.setVisibility(View.GONE);
                        tvUserName.setText(subModel.getUserName());
                        tvComment.setText(subModel.getSubComment());
                        // Tail floor numbers come from the list size, so with 7 replies they read
                        // 6 and 7, matching the replies' real positions.
                        tvFlowCount.setText(String.valueOf(subCommentList.size() - 1) + " \u697c");
                        
                    }else if (j == 4) {
                        
                        SubCommentModel subModel = subCommentList.get(subCommentList.size() - 1);
                        tvUserName.setText(subModel.getUserName());
                        tvComment.setText(subModel.getSubComment());
                        tvFlowCount.setText(String.valueOf(subCommentList.size()) + " \u697c");
                        
                    }
                    
                    llSubCommentParent.addView(subParent);
                }
                
            }
            
            // These two view ids serve only as tag keys carrying the comment id and the privacy
            // flag, which the click listener reads back when opening a reply.
            llSubCommentParent.setTag(R.id.tv_comment_title, model.getBaseCommentId());
            llSubCommentParent.setTag(R.id.tv_comment_privacy, model.getIsPrivate());
            
            rlMainParent.setTag(R.id.tv_comment_title, model.getBaseCommentId());
            rlMainParent.setTag(R.id.tv_comment_privacy, model.getIsPrivate());
            
            // Tapping either the header block or the reply block opens a reply to this comment.
            llSubCommentParent.setOnClickListener(clickListener);
            rlMainParent.setOnClickListener(clickListener);
            
            llMainCommentParent.addView(mainParent);
            
        }
    }

    
    
    private class TPDetailsClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            
            // New top-level comment, opened with parent id 0 and privacy "0". A user with valid
            // info goes straight to CommentActivity. One whose stored id is neither empty nor "0"
            // is asked to complete the profile, and anyone else gets the login dialog.
            if (v.getId() == R.id.tv_tp_comment_button) {
                
                String userId = CommonMethods.getPreferences(TPDetailsActivity.this, getString(R.string.pref_user_id));
                
                if (CommonMethods.isUserInfoValid(TPDetailsActivity.this)) {
                    
                    isReceivedAgain = false;
                    
                    Intent intent = new Intent(TPDetailsActivity.this,
                            CommentActivity.class);
                    // The action passed is the same Constants.TP_COMMENT_ACTION that this
                    // activity's receiver filters on.
                    intent.putExtra(getString(R.string.comment_on_activity_action), Constants.TP_COMMENT_ACTION);
                    intent.putExtra(getString(R.string.is_main_comment), true);
                    intent.putExtra(getString(R.string.module_section_id), tpModel.getPlaceId());
                    intent.putExtra(getString(R.string.module_id), Constants.TOURIST_PLACE_MODULE_ID);
                    intent.putExtra(getString(R.string.parent_comment_id), 0);
                    intent.putExtra(getString(R.string.is_comment_private), "0");
                    startActivity(intent);
                    
                }else if (!CommonMethods.isEmpty(userId) && !userId.equals("0")) {
                    //ask to complete profile.
                    CommonMethods.showCompleteInfoDialog(TPDetailsActivity.this);
                    
                }else {
                    CommonMethods.showLoginDialog(TPDetailsActivity.this);
                }
                
            } else if (v.getId() == R.id.ll_subcomment_parent || v.getId() == R.id.rl_comment) {
                
                // Reply path with the same three-way login check as above; the parent id and
                // privacy come from the tags set in setTouristPlaceCommentLayout.
                String userId = CommonMethods.getPreferences(TPDetailsActivity.this, getString(R.string.pref_user_id));
                
                if (CommonMethods.isUserInfoValid(TPDetailsActivity.this)) {
                    
                    isReceivedAgain = false;
                    
                    Intent intent = new Intent(TPDetailsActivity.this,
                            CommentActivity.class);
                    intent.putExtra(getString(R.string.comment_on_activity_action), Constants.TP_COMMENT_ACTION);
                    intent.putExtra(getString(R.string.is_main_comment), false);
                    intent.putExtra(getString(R.string.module_section_id), tpModel.getPlaceId());
                    intent.putExtra(getString(R.string.module_id), Constants.TOURIST_PLACE_MODULE_ID);
                    intent.putExtra(getString(R.string.parent_comment_id), (Integer) v.getTag(R.id.tv_comment_title));
                    // toString needs the privacy tag to be non-null; it is set on both tappable
                    // views for every comment.
                    intent.putExtra(getString(R.string.is_comment_private), v.getTag(R.id.tv_comment_privacy).toString());
                    startActivity(intent);
                    
                }else if (!CommonMethods.isEmpty(userId) && !userId.equals("0")) {
                    //ask to complete profile.
                    CommonMethods.showCompleteInfoDialog(TPDetailsActivity.this);
                    
                }else {
                    CommonMethods.showLoginDialog(TPDetailsActivity.this);
                }
                
            }else if (v.getId() == R.id.tv_more_comment) {
                
                // Flips only this comment's flag and redraws everything; the flag lasts until the
                // next fetch rebuilds the map.
                hmExpand.put((Integer) v.getTag(), true);
                setTouristPlaceCommentLayout();
            }
            
        }
        
    }
    

    @Override
    protected void onResume() {
        // Registered once and left registered while paused, so a broadcast sent while
        // CommentActivity is on top still reaches this activity and triggers a refetch.
        if (commentRec == null) {
            commentRec = new CommentReceiver();
            IntentFilter intentFilter = new IntentFilter(Constants.TP_COMMENT_ACTION);
            registerReceiver(commentRec, intentFilter);
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onResume; commentRec is not reset here.
        unregisterReceiver(commentRec);
        super.onDestroy();
    }
    
    private class CommentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches the full list instead of inserting the new comment, which also resets
            // every expand flag through prepareExpandHashMap.
            getTPCommentListFromServer();
        }
        
    }
    
    
}
