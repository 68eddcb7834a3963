/*
 * Launches the app from the package's launch intent, which must name MainActivity, and checks the
 * gallery screen. The screen has no title bar and shows the pager, which has Constant.count pages
 * of four thumbnails each. The page indicator moves with the page, and tapping a thumbnail opens
 * DetailActivity with the thumbnail's index as "pos". Thumbnails are found by their tag, which is
 * their index.
 */
package com.renbemex.lovelocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.app.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs the activity up to resumed and visible, and idle then runs its posted work.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void launcherOpensTheGalleryWithoutATitleBar() {
		MainActivity activity = start();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(activity.findViewById(R.id.view_pager).isShown());
	}

	// x of the filled dot that marks the current page
	private static int currentDot(View indicator) {
		// Averages the x of the white pixels on the middle row. For example, white at 10, 11 and
		// 12 gives 11. A row with no white pixel divides by zero and throws.
		Bitmap bitmap = DetailActivityTest.draw(indicator);
		int y = indicator.getHeight() / 2, sum = 0, count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			if (bitmap.getPixel(x, y) == Color.WHITE) {
				sum += x;
				count++;
			}
		}
		return sum / count;
	}

	@Test
	public void pagesShowFourThumbnailsEachAndTheIndicatorFollows() {
		MainActivity activity = start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		View indicator = activity.findViewById(R.id.indicator);
		// The pager's page count must equal Constant.count.
		assertEquals(Constant.count, pager.getAdapter().getCount());
		int firstPageDot = currentDot(indicator);

		// false jumps straight to page 2, so no scroll animation has to finish.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// With four thumbnails a page, page 2 holds indices 2*4 = 8 to 11.
		for (int i = 8; i < 12; i++) {
			ImageView thumbnail = (ImageView) pager.findViewWithTag(i);
			assertEquals(Constant.image[i], shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		}
		assertTrue(currentDot(indicator) > firstPageDot);
	}

	@Test
	public void tappingAThumbnailOpensItsLocket() {
		MainActivity activity = start();
		activity.findViewById(R.id.view_pager).findViewWithTag(3).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
		// -1 is the default, so a missing extra fails the check.
		assertEquals(3, started.getIntExtra("pos", -1));
	}
}
