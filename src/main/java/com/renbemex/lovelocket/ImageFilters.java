package com.renbemex.lovelocket;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Effects for the locket picture. Each returns a new bitmap of the source's size, computed pixel by
 * pixel; alpha is kept.
 */
public class ImageFilters {

	// Degrees of hue turned per level of applyHueFilter
	private static final float HUE_STEP = 30;

	private int[] pixelsOf(Bitmap src) {
		int[] pixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return pixels;
	}

	private Bitmap bitmapOf(Bitmap src, int[] pixels) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return out;
	}

	// Tints each pixel: every channel is scaled by that channel of color
	public Bitmap applyShadingFilter(Bitmap src, int color) {
		int[] pixels = pixelsOf(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = Color.argb(Color.alpha(p), Color.red(p) * Color.red(color) / 255,
					Color.green(p) * Color.green(color) / 255, Color.blue(p) * Color.blue(color) / 255);
		}
		return bitmapOf(src, pixels);
	}

	// Raises one channel (type 1 red, 2 green, 3 blue) by percent, at most to 255
	public Bitmap applyBoostEffect(Bitmap src, int type, int percent) {
		int[] pixels = pixelsOf(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
			if (type == 1) {
				r = Math.min(255, r * (100 + percent) / 100);
			} else if (type == 2) {
				g = Math.min(255, g * (100 + percent) / 100);
			} else if (type == 3) {
				b = Math.min(255, b * (100 + percent) / 100);
			}
			pixels[i] = Color.argb(Color.alpha(p), r, g, b);
		}
		return bitmapOf(src, pixels);
	}

	public Bitmap applyInvertEffect(Bitmap src) {
		int[] pixels = pixelsOf(src);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = pixels[i] ^ 0x00ffffff;
		}
		return bitmapOf(src, pixels);
	}

	// Each pixel becomes the grey of its own brightness
	public Bitmap applyGreyscaleEffect(Bitmap src) {
		int[] pixels = pixelsOf(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int grey = (int) (0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p));
			pixels[i] = Color.argb(Color.alpha(p), grey, grey, grey);
		}
		return bitmapOf(src, pixels);
	}

	// Turns each pixel's hue by level steps of HUE_STEP degrees
	public Bitmap applyHueFilter(Bitmap src, int level) {
		int[] pixels = pixelsOf(src);
		float[] hsv = new float[3];
		for (int i = 0; i < pixels.length; i++) {
			Color.colorToHSV(pixels[i], hsv);
			hsv[0] = (hsv[0] + level * HUE_STEP) % 360;
			pixels[i] = Color.HSVToColor(Color.alpha(pixels[i]), hsv);
		}
		return bitmapOf(src, pixels);
	}
}
