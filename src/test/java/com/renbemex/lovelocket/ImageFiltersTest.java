/*
 * Checks each ImageFilters effect on one-row bitmaps, comparing each pixel with assertColor's
 * tolerance of 2 per channel.
 */
package com.renbemex.lovelocket;

import static com.renbemex.lovelocket.DetailActivityTest.assertColor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

	private final ImageFilters filters = new ImageFilters();

	private static Bitmap row(int... colors) {
		Bitmap bitmap = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
		return bitmap;
	}

	private static void assertRow(Bitmap bitmap, int... expected) {
		assertEquals(expected.length, bitmap.getWidth());
		for (int x = 0; x < expected.length; x++) {
			assertColor(expected[x], bitmap.getPixel(x, 0));
		}
	}

	@Test
	public void eachFilterFollowsItsRuleAndKeepsAlpha() {
		// The second pixel has alpha 128, to show that alpha is kept.
		Bitmap source = row(Color.rgb(250, 20, 40), Color.argb(128, 200, 100, 0));
		assertRow(filters.applyShadingFilter(source, Color.rgb(255, 128, 0)),
				Color.rgb(250, 10, 0), Color.argb(128, 200, 50, 0));
		assertRow(filters.applyBoostEffect(source, 2, 50),
				Color.rgb(250, 30, 40), Color.argb(128, 200, 150, 0));
		assertRow(filters.applyInvertEffect(source),
				Color.rgb(5, 235, 215), Color.argb(128, 55, 155, 255));
		// 0.299*250 + 0.587*20 + 0.114*40 = 91.05, cut to 91.
		assertRow(filters.applyGreyscaleEffect(source),
				Color.rgb(91, 91, 91), Color.argb(128, 118, 118, 118));
		// The first pixel's hue is about 355°. Adding 30 wraps past 360 to about 25°, which gives
		// rgb(250, 115, 20).
		assertRow(filters.applyHueFilter(source, 1),
				Color.rgb(250, 115, 20), Color.argb(128, 200, 200, 0));
	}

	@Test
	public void boostRaisesItsOwnChannelUpTo255() {
		// 250 * 140 / 100 = 350, capped at 255. In the next line, blue 100 * 167 / 100 = 167,
		// under the cap.
		assertRow(filters.applyBoostEffect(row(Color.rgb(250, 200, 100)), 1, 40), Color.rgb(255, 200, 100));
		assertRow(filters.applyBoostEffect(row(Color.rgb(250, 200, 100)), 3, 67), Color.rgb(250, 200, 167));
	}
}
