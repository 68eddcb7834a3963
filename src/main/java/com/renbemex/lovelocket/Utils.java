package com.renbemex.lovelocket;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

public class Utils {

	/**
	 * True when the Play Store installed the app. Only that version shows ads.
	 */
	public static boolean isStoreVersion(Context context) {
		return "com.android.vending".equals(context.getPackageManager()
				.getInstallerPackageName(context.getPackageName()));
	}

	/**
	 * The folder that saved and shared lockets go to: one named after the app in the external
	 * Pictures folder, made when it is missing.
	 */
	public static File getBasePath(Context context) {
		File dir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getString(R.string.app_name));
		dir.mkdirs();
		return dir;
	}

	// Asks the media scanner to add the file, so that it shows in the gallery
	public static void refreshGallery(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
