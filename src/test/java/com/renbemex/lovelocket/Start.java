/*
 * Starts whichever activity the launch intent names, as the launcher would. After idling the main
 * looper, it renders that activity's decor view into a bitmap and writes it as a PNG to
 * target/screen.png, relative to the working directory.
 */
package com.renbemex.lovelocket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher does and writes its screen to
 * target/screen.png. Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is found by name, and asSubclass throws ClassCastException if it is not an
		// Activity.
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		View screen = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch)
				.setup().get().getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = DetailActivityTest.draw(screen);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// Quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}
}
