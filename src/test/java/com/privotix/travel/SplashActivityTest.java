package com.privotix.travel;

import static org.junit.Assert.assertTrue;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startsWithItsLayout() {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(activity.getApplication() instanceof ApplicationGlobal);
	}
}
