/*
 * Checks that ads depend on which package installed the app, on both MainActivity and
 * DetailActivity. With no installer, the ad view is GONE and nothing is logged under the "Ads"
 * tag. With the Play Store as installer, the banner loads and an interstitial shows, unless the
 * screen finishes first. Each open is followed by adLog, which reads and clears the log, so each
 * assertion sees only the messages of the last open.
 */
package com.renbemex.lovelocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Keeps the messages in logging order and then clears the whole log, so the next call starts
	 * from nothing.
	 */
	private static List<String> adLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			messages.add(item.msg);
		}
		ShadowLog.clear();
		return messages;
	}

	private static BaseActivity open(Class<? extends BaseActivity> screen, boolean finishing) {
		BaseActivity activity = Robolectric.buildActivity(screen).create().get();
		// finishing before the interstitial has loaded
		if (finishing)
			activity.finish();
		// Runs the work queued on the main looper, so whatever the activity posts while being
		// created has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void onlyTheStoreVersionLoadsAndShowsAds() {
		Context context = RuntimeEnvironment.getApplication();
		for (Class<? extends BaseActivity> screen : Arrays.asList(MainActivity.class, DetailActivity.class)) {
			context.getPackageManager().setInstallerPackageName(context.getPackageName(), null);
			assertEquals(View.GONE, open(screen, false).findViewById(R.id.adView).getVisibility());
			assertEquals(Arrays.asList(), adLog());

			context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
			assertEquals(View.VISIBLE, open(screen, false).findViewById(R.id.adView).getVisibility());
			// The banner load must be logged before the interstitial is shown.
			assertEquals(Arrays.asList("banner loadAd", "interstitial show"), adLog());
			open(screen, true);
			// A screen finished before its interstitial loads still loads the banner but shows no
			// interstitial.
			assertEquals(Arrays.asList("banner loadAd"), adLog());
		}
	}
}
