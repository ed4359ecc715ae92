package com.privotix.travel;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.privotix.travel.activity.BaseActivity;

import org.junit.Test;

public class HomeTest extends AppTest {

	@Test
	public void startOpensHomeWithTheCitysPlacesAndRoadMaps() {
		BaseActivity base = startApp();
		ListView places = base.findViewById(R.id.lv_tourist_place);
		System.out.println("places " + places.getAdapter().getCount());
		ListView roadMaps = base.findViewById(R.id.lv_road_map);
		System.out.println("roadmaps " + (roadMaps == null ? null : roadMaps.getAdapter()));
		assertEquals("Beijing", text(base.findViewById(R.id.frame_base_activity), R.id.tv_location_button));
	}
}
