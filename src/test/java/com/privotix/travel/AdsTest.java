/*
 * Checks that the home screen's ads icon opens AdsActivity with the last of the server's ads. The
 * test reads the ad's text and two picture addresses from the started intent, then builds the
 * screen. It checks that the plus-encoded text is shown decoded and that both views show, as their
 * backgrounds, the very bitmaps the app cached under those addresses. The back icon closes the
 * screen.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.privotix.travel.activity.AdsActivity;
import com.privotix.travel.activity.BaseActivity;
import com.privotix.travel.common.Constants;

import org.junit.Test;

public class AdsTest extends AppTest {

	/** The picture that a view shows as its background. */
	private static Bitmap picture(View view) {
		// Only a view whose background is a BitmapDrawable works here; any other background fails
		// with a ClassCastException.
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	/** The picture loaded from the address that the intent holds under that key. */
	private static Bitmap loaded(Intent intent, int key) {
		String url = intent.getStringExtra(context().getString(key));
		// The test fails here if the address was never loaded into the shared cache.
		assertNotNull(Constants.bitmapHashMap.get(url));
		return Constants.bitmapHashMap.get(url);
	}

	@Test
	public void theAdsIconOpensTheAdsPicturesAndItsDecodedText() {
		BaseActivity base = startApp();
		click(base, R.id.iv_ads);
		Intent intent = shadowOf(base).peekNextStartedActivity();
		// the last of the two ads, its text sent as the server encodes it
		assertEquals("Great+Wall+day+trips+every+morning", intent.getStringExtra(context().getString(R.string.ads_desc)));
		AdsActivity ads = next(base);
		assertEquals("Great Wall day trips every morning", text(ads.getWindow().getDecorView(), R.id.tv_ads_desc));
		// Both addresses end in the second ad's file names.
		assertTrue(intent.getStringExtra(context().getString(R.string.ads_base_image_url)).endsWith("/ad2.png"));
		assertTrue(intent.getStringExtra(context().getString(R.string.ads_sub_image_url)).endsWith("/ad2_detail.png"));
		assertSame(loaded(intent, R.string.ads_base_image_url), picture(ads.findViewById(R.id.iv_ads_desc)));
		assertSame(loaded(intent, R.string.ads_sub_image_url), picture(ads.findViewById(R.id.frame_ads_image)));
		click(ads, R.id.iv_ads_back_icon);
		assertTrue(ads.isFinishing());
	}
}
