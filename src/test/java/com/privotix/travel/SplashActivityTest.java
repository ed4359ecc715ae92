/*
 * Checks SplashActivity before and after a location fix. On start it has its layout, shows a
 * progress dialog and starts no other screen while it waits. Once a simulated network fix arrives,
 * the nearby box kept by ApplicationGlobal is centred on that fix, with spans of about 0.25
 * degrees of latitude and 0.43 of longitude.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

	@Test
	public void startsWithItsLayoutAndWaitsForAFix() {
		// setup() takes the activity through create, start and resume, so the dialog and location
		// request are already in place.
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(activity.getApplication() instanceof ApplicationGlobal);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void nearbyBoxIsCentredOnAFixHeadingSouthWest() {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setBearing(225);
		Bundle extras = new Bundle();
		// The provider's extras carry a city name alongside the coordinates.
		extras.putString("city", "Beijing\u5e02");
		fix.setExtras(extras);
		// The fix is handed to the location listeners. idle() runs whatever the splash screen
		// posts in reply before the box is read.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		ApplicationGlobal app = (ApplicationGlobal) activity.getApplication();
		// 20 km to the south-west: 0.13 degrees south and 0.17 west, mirrored, plus the 0.05 pad
		assertEquals(39.9, (app.getLatitudeFrom() + app.getLatitudeTo()) / 2, 1e-9);
		assertEquals(0.25, app.getLatitudeTo() - app.getLatitudeFrom(), 0.01);
		// Centres are compared within 1e-9, spans within 0.01. The box's position is checked
		// exactly, its size only roughly.
		assertEquals(116.4, (app.getLongitudeFrom() + app.getLongitudeTo()) / 2, 1e-9);
		assertEquals(0.43, app.getLongitudeTo() - app.getLongitudeFrom(), 0.01);
	}
}
