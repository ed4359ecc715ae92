/*
 * Hosts a two-page ViewPager, filled by HomeViewPagerAdapter, under a title taken from the
 * starting Intent's "category_name" extra. Clicking the tp and rm tab labels switches pages, and
 * each page change recolors the labels. The back icon finishes the activity with the reverse of
 * the entry animation.
 */
package com.privotix.travel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.travel.R;
import com.privotix.travel.adapter.HomeViewPagerAdapter;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.List;

public class TPRMFilteredActivity extends FragmentActivity {
    
    private TextView rmtab, tpTab;
    private ImageView ivBackButton;
    private TextView tvTitle;
    private String filteredJson = null;

    private HomeViewPagerAdapter homePagerAdapter;
    private ViewPager filteredViewPager;
    private List<RoadMapModel> roadMapList;
    private List<TouristPlaceModel> placeList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_tprm_filtered);
        
        createView();
        
        initView();
        
        // Entry slides in from the right; the back handler plays left_in and right_out to reverse
        // it.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
    
    private void createView() {
        
        filteredViewPager = (ViewPager)findViewById(R.id.filtered_pager);
         tpTab = (TextView) findViewById(R.id.tv_filtered_tp_tab);
         rmtab = (TextView) findViewById(R.id.tv_filtered_rm_tab);
         tvTitle = (TextView) findViewById(R.id.tv_filtered_item_title);
         ivBackButton = (ImageView) findViewById(R.id.iv_filtered_back_icon);
        
    }
    
    private void initView() {
        
        FilteredActivityListener tabsListener = new FilteredActivityListener();
        
        tpTab.setOnClickListener(tabsListener);
        rmtab.setOnClickListener(tabsListener);
        ivBackButton.setOnClickListener(tabsListener);
        
        // The starting Intent must carry extras; without them getExtras() returns null and this
        // line throws.
        tvTitle.setText(getIntent().getExtras().getString("category_name"));
        
        homePagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(),this);
        
        // Page 0 belongs to the tp tab and page 1 to the rm tab. The click handler and the page
        // listener both rely on that order.
        filteredViewPager.setAdapter(homePagerAdapter);
        
        filteredViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int index) {
                
                // Runs both for swipes and for the setCurrentItem calls made by the tab labels, so
                // the coloring lives in one place. Any index other than 1 highlights the tp tab.
                // It is not called for the initial page, so the starting colors come from the
                // layout.
                if (index == 1) {
                    
                    rmtab.setTextColor(getResources().getColor(R.color.tv_tab_selected));
                    tpTab.setTextColor(getResources().getColor(R.color.tv_tab_idle));
                    
                }else {

                    rmtab.setTextColor(getResources().getColor(R.color.tv_tab_idle));
                    tpTab.setTextColor(getResources().getColor(R.color.tv_tab_selected));
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
    }
    
    
    
    private class FilteredActivityListener implements View.OnClickListener   {

        @Override
        public void onClick(View v) {
            
            if (v.getId() == R.id.tv_filtered_rm_tab) {
                
                filteredViewPager.setCurrentItem(1);
                
            }else if (v.getId() == R.id.tv_filtered_tp_tab) {

                filteredViewPager.setCurrentItem(0);
                
            }else if (v.getId() == R.id.iv_filtered_back_icon) {
                // The transition is overridden right after finish() so that it applies to this
                // closing activity.
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out) ;
            }
            
        }
        
    }
}
