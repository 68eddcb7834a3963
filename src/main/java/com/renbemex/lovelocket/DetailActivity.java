/*
 * Lets the user build a locket picture: the background chosen by the "pos" extra is shown in
 * img_user, and each of two slots takes a gallery image that is cropped square on an in-screen
 * CropImageView and handed to photoSorter at the position of that slot's add button. A slot's add
 * button is hidden once the slot is filled, and the wallpaper, save and effect actions only run
 * when both buttons are hidden. Effects capture rl_content through its drawing cache into
 * bm_original, filter it on a worker thread and show the result in img_user as bm_gallery_camera.
 * Once isEffectSet is true, later effects start again from that same capture and removing an image
 * is refused. Saving writes a randomly named JPEG, while sharing always writes temp.jpg and then
 * sends the path that saveBitmap left in filePath.
 */
package com.renbemex.lovelocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.util.Constant;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class DetailActivity extends BaseActivity implements View.OnClickListener {

	ImageView img_user;
	ImageView img_add1, img_add2;
	/**
	 * Receives each cropped image through addImages at a screen point, and gives one up through
	 * removeImage when the remove button is pressed.
	 */
	private PhotoSortrView photoSorter;
	/**
	 * Request codes that onActivityResult matches to choose how it handles a returned result.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int SELECT_FILE = 1;
	private static final int CROP_PIC = 2;

	/**
	 * Every effect sets this to true on its worker thread and nothing resets it, so after the
	 * first effect the remove button is refused and takeCurrentBitmap reuses bm_original.
	 */
	boolean isEffectSet;// IF true then apply effect on bitmap if false then
	// take from main layout
	int current_pattern;

	// CROP functionality
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	CropImageView cropImageView;
	boolean isImage1;// If crop clicked from image 1 then TRUE other wise FALSE

	ImageFilters imgFilter;// DEclaring a filter obj

	/**
	 * Kept after a gallery pick so that the CROP_PIC branch can resolve the file behind it with
	 * getPath and delete that file.
	 */
	Uri selectedImageUri;
	/**
	 * Index into Constant.image_device for the locket background; onCreate also uses it to pick
	 * which set of margin dimens positions the add buttons. It stays 0 when the intent carries no
	 * extras.
	 */
	int pos;

	/**
	 * Created once in onCreate and reused; effect threads show and dismiss it only through
	 * runOnUiThread.
	 */
	ProgressDialog progress;

	// Bitmap that is currently displayed on main layout, its original
	// screenshot of main viewgroup
	Bitmap bm_gallery_camera = null, bm_original = null;

	int[] angle = { 0, 90, 180, 270, 360 };
	int angleCounter = 0;

	// For apply border to this all value
	ArrayList<Point> list = new ArrayList<Point>();
	/**
	 * Target colour for setAddImages, compared as text with "#" plus Integer.toHexString of each
	 * pixel, so it has to keep all eight hex digits to ever match.
	 */
	String color = "#ffE4FB20";
	boolean done = false;
	/**
	 * Position of the last pixel setAddImages matched; a nonzero finalY makes the next search
	 * start just past it.
	 */
	int finalX = 0, finalY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because the framework
		// refuses window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);

		progress = new ProgressDialog(this);
		progress.setMessage("Please wait...");

		img_user = (ImageView) findViewById(R.id.img_user);
		img_add1 = (ImageView) findViewById(R.id.img_add1);
		img_add2 = (ImageView) findViewById(R.id.img_add2);

		// get the selected background
		Bundle b = getIntent().getExtras();
		// Without extras, pos and current_pattern keep their field default of 0, so the first
		// background is shown.
		if (b != null) {
			pos = b.getInt("pos");
			current_pattern = b.getInt("current_pattern");
		}

		// A pos outside the bounds of Constant.image_device throws here, before any listener is
		// attached.
		img_user.setImageResource(Constant.image_device[pos]);

		loadAd();

		findViewById(R.id.img_share).setOnClickListener(this);
		findViewById(R.id.img_remove_selection).setOnClickListener(this);
		findViewById(R.id.img_done).setOnClickListener(this);
		findViewById(R.id.img_wallpaper).setOnClickListener(this);
		findViewById(R.id.img_effect).setOnClickListener(this);
		findViewById(R.id.img_save).setOnClickListener(this);

		// Set on click listener on add image
		ImageView image_add1 = (ImageView) findViewById(R.id.img_add1);
		ImageView image_add2 = (ImageView) findViewById(R.id.img_add2);
		image_add1.setOnClickListener(this);
		image_add2.setOnClickListener(this);

		// CROP functionality start
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		// Equal ratio values make the crop box square; for example, 10:10 gives 1:1.
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
				DEFAULT_ASPECT_RATIO_VALUES);

		// All button on crop screen
		findViewById(R.id.Button_crop).setOnClickListener(this);
		findViewById(R.id.Button_cancel).setOnClickListener(this);

		// EFFECT button
		findViewById(R.id.img_effect_1).setOnClickListener(this);
		findViewById(R.id.img_effect_2).setOnClickListener(this);
		findViewById(R.id.img_effect_3).setOnClickListener(this);
		findViewById(R.id.img_effect_4).setOnClickListener(this);
		findViewById(R.id.img_effect_5).setOnClickListener(this);
		findViewById(R.id.img_effect_6).setOnClickListener(this);
		findViewById(R.id.img_effect_7).setOnClickListener(this);
		findViewById(R.id.img_effect_8).setOnClickListener(this);
		findViewById(R.id.img_effect_9).setOnClickListener(this);

		// EFFECT
		imgFilter = new ImageFilters();

		// A fresh screen starts with no effect, so the first effect captures the live layout.
		isEffectSet = false;

		photoSorter = (PhotoSortrView) findViewById(R.id.photosortr);

		// Position the add-image buttons according to the locket group
		if (pos <= 6) {
			// img_add1
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
					image_add1.getLayoutParams());
			// Background indexes share margin dimens in groups: 0–6 and 25–31 use the _1 set, 7–12
			// use _2, 13–18 use _3 and 19–24 use _4. For example, pos 15 reads
			// detail_img1_margin_left_3. For pos above 31 no branch runs and both buttons keep
			// their layout positions.
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_left_1),
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_top_1), 0, 0);
			// getLayoutParams has the static type ViewGroup.LayoutParams, so the
			// MarginLayoutParams copy keeps only width and height; the RelativeLayout params
			// rebuilt from it therefore carry no alignment rules and place the button purely by
			// its left and top margins.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					marginParams);
			image_add1.setLayoutParams(layoutParams);
			image_add1.setImageResource(R.drawable.add_image);

			// img2
			marginParams = new ViewGroup.MarginLayoutParams(
					image_add2.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_left_1),
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_top_1), 0, 0);
			layoutParams = new RelativeLayout.LayoutParams(marginParams);
			image_add2.setLayoutParams(layoutParams);
			image_add2.setImageResource(R.drawable.add_image);

		} else if (pos <= 12) {
			// img_add1
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
					image_add1.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_left_2),
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_top_2), 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					marginParams);
			image_add1.setLayoutParams(layoutParams);
			image_add1.setImageResource(R.drawable.add_image);

			// img2
			marginParams = new ViewGroup.MarginLayoutParams(
					image_add2.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_left_2),
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_top_2), 0, 0);
			layoutParams = new RelativeLayout.LayoutParams(marginParams);
			image_add2.setLayoutParams(layoutParams);
			image_add2.setImageResource(R.drawable.add_image);

		} else if (pos <= 18) {
			// img_add1
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
					image_add1.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_left_3),
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_top_3), 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					marginParams);
			image_add1.setLayoutParams(layoutParams);
			image_add1.setImageResource(R.drawable.add_image);

			// img2
			marginParams = new ViewGroup.MarginLayoutParams(
					image_add2.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_left_3),
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_top_3), 0, 0);
			layoutParams = new RelativeLayout.LayoutParams(marginParams);
			image_add2.setLayoutParams(layoutParams);
			image_add2.setImageResource(R.drawable.add_image);

		} else if (pos <= 24) {
			// img_add1
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
					image_add1.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_left_4),
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_top_4), 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					marginParams);
			image_add1.setLayoutParams(layoutParams);
			image_add1.setImageResource(R.drawable.add_image);

			// img2
			marginParams = new ViewGroup.MarginLayoutParams(
					image_add2.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_left_4),
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_top_4), 0, 0);
			layoutParams = new RelativeLayout.LayoutParams(marginParams);
			image_add2.setLayoutParams(layoutParams);
			image_add2.setImageResource(R.drawable.add_image);

		} else if (pos <= 31) {
			// Backgrounds 25–31 reuse the first group's dimens, exactly like 0–6.
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
					image_add1.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_left_1),
					(int) getResources().getDimension(
							R.dimen.detail_img1_margin_top_1), 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					marginParams);
			image_add1.setLayoutParams(layoutParams);
			image_add1.setImageResource(R.drawable.add_image);

			// img2
			marginParams = new ViewGroup.MarginLayoutParams(
					image_add2.getLayoutParams());
			marginParams.setMargins(
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_left_1),
					(int) getResources().getDimension(
							R.dimen.detail_img2_margin_top_1), 0, 0);
			layoutParams = new RelativeLayout.LayoutParams(marginParams);
			image_add2.setLayoutParams(layoutParams);
			image_add2.setImageResource(R.drawable.add_image);
		}
	}

	/**
	 * Searches the background bitmap for the first pixel of the colour in color and appends its
	 * point to list. It decodes the resource afresh on each call, and finalX and finalY carry
	 * state between calls.
	 */
	private void setAddImages() {
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				Constant.image_device[pos]);

		// Reset so that a call which finds nothing does not append the point from the previous
		// call.
		done = false;
		int x1 = b.getWidth() / 2;
		int y1 = b.getHeight() / 2;

		// On a repeated call the search starts 2 pixels right of and below the last match; for
		// example, after a match at (210, 340) it starts at x=212, y=342.
		if (finalY != 0) {
			y1 = finalY + 2;
			x1 = finalX + 2;
		}

		// Columns are scanned left to right from x1, and each column top to bottom from y1. For a
		// 400x600 bitmap on the first call this covers x 200–399 and y 300–599, so only the
		// lower-right quarter is searched.
		for (int x = x1; x < b.getWidth(); x++) {
			for (int y = y1; y < b.getHeight(); y++) {
				Log.e("b.getPixel(x, y:",
						"#" + Integer.toHexString(b.getPixel(x, y)));
				// toHexString gives lowercase digits without leading zeros, and equalsIgnoreCase
				// absorbs the case difference with color.
				if (("#" + Integer.toHexString(b.getPixel(x, y)))
						.equalsIgnoreCase(color)) {
					Log.e("x:-- ", "" + x);
					Log.e("y:-- ", "" + y);
					done = true;
					finalX = x;
					finalY = y;
					// This break only leaves the y loop; the check below stops the x loop as well,
					// so at most one point is added per call.
					break; // out of y
				}
			} // end for y
			if (done) {
				Point p = new Point();
				p.set(finalX, finalY);
				list.add(p);
				break;
			}
		} // end for x
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Errors are swallowed so that teardown always finishes, including when a bitmap was
		// already recycled or the folder is missing.
		try {

			if (bm_gallery_camera != null) {
				bm_gallery_camera.recycle();
				bm_gallery_camera = null;
			}
			if (bm_original != null) {
				bm_original.recycle();
				bm_original = null;
			}

			File myDir = Utils.getBasePath(this);
			String fname = "temp.jpg";
			File imagePath = new File(myDir, fname);

			// Removes the share file that saveBitmap writes with saveTemp set to true.
			imagePath.delete();

		} catch (Exception e) {
		}
	}

	private void setAddValue() {
		Resources r = getResources();

		// Converts 5 dp to pixels using the display density; for example, density 2.0 gives 10 px
		// and the cast truncates fractions.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, r.getDisplayMetrics());
		int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, r.getDisplayMetrics());
	}

	/**
	 * Masks screenLayout down to its size bits and compares them with the large and xlarge
	 * constants, so normal and small screens both return false.
	 */
	public boolean isTablet(Context context) {
		// Either large or xlarge counts as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	// Returns the bitmap which is to be used for performing operations like
	// Setting wallpaper, BitmapEffect or For sharing
	private Bitmap takeCurrentBitmap() {
		// Until an effect is set each call captures the locket as it is now. After that the
		// capture the first effect started from is reused, so effects never stack; each new
		// effect replaces the previous one on screen.
		Bitmap bit = null;
		// After a new gallery or camera pick, onActivityResult sets bm_original to null, so the
		// next effect captures the layout again even though isEffectSet is still true.
		if (isEffectSet && bm_original != null) {
			bit = bm_original;
		} else {
			bit = takeScreenshot();
		}
		return bit;
	}

	// Sets the wallpaper
	private void setWallPaper() {


		// With an effect applied, the displayed filtered bitmap becomes the wallpaper; otherwise
		// the current layout is captured first.
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(this);
		try {
			if (isEffectSet) {
				wallpaperManager.setBitmap(bm_gallery_camera);
			} else {
				wallpaperManager.setBitmap(takeCurrentBitmap());
			}
			Toast.makeText(this,
					"Set wallpaper successfully!", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			// On an IOException only the stack trace is printed, and the success toast is skipped.
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {

		// Back closes one layer at a time: first the crop screen, which restores the content and
		// bottom bar, then the effects panel, and only then the activity.
		if (findViewById(R.id.ll_crop).getVisibility() == View.VISIBLE) {
			findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_crop).setVisibility(View.GONE);
		} else if (findViewById(R.id.include_effects).getVisibility() == View.VISIBLE) {
			findViewById(R.id.include_effects).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
		// Makes a canvas larger by twice borderSize in each dimension, fills it white and draws
		// the source at the inset. For example, a 100x80 image with border 5 becomes 110x90, with
		// the image at (5,5).
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth()
				+ borderSize * 2, bmp.getHeight() + borderSize * 2,
				bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmp, borderSize, borderSize, null);
		return bmpWithBorder;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_add1:
			// Remembers which slot started the pick, so that the crop result is placed at that
			// slot's button.
			isImage1 = true;
			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// The chooser result comes back to onActivityResult as SELECT_FILE, which decodes the
			// image and opens the crop screen.
			Intent intent = new Intent(Intent.ACTION_PICK,
					Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "Select File"),
					SELECT_FILE);

			break;
		case R.id.img_add2:
			isImage1 = false;
			findViewById(R.id.include_effects).setVisibility(View.GONE);

			Intent intent2 = new Intent(Intent.ACTION_PICK,
					Images.Media.EXTERNAL_CONTENT_URI);
			intent2.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent2, "Select File"), SELECT_FILE);

			break;
		case R.id.img_remove_selection:
			// Once an effect is applied, the capture shown in img_user no longer tracks
			// photoSorter, so removing an image is refused.
			if (isEffectSet) {
				Toast.makeText(this,
						"You can not undo once you select effects",
						Toast.LENGTH_SHORT).show();
			} else {
				photoSorter.removeImage();
				// Slot two's button is restored first: with both slots filled, one press re-shows
				// img_add2 and the next press re-shows img_add1.
				if (img_add2.getVisibility() == View.GONE) {
					img_add2.setVisibility(View.VISIBLE);
				} else {
					img_add1.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.img_wallpaper:
			// A visible add button means its slot is still empty; the wallpaper needs both slots
			// filled.
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this,
						"Select image from gallery or camera to set image as wallpaper",
						Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(
						DetailActivity.this).create();
				alertDialog.setTitle("Set Wallpaper");
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setMessage("Do you want to set this locket as wallpaper?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setWallPaper();
							}
						});

				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			}
			break;
		case R.id.img_share:
			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// save the current image (effect result or screenshot) on each
			// share, then share it
			if (isEffectSet) {
				// saveBitmap has to run before initShareIntent, because it writes temp.jpg and
				// sets the filePath that the share intent reads.
				saveBitmap(bm_gallery_camera, true);
			} else {
				saveBitmap(takeScreenshot(), true);
			}
			initShareIntent("Salvar app");

			break;

		case R.id.img_save:
			// Saving needs both slots filled, the same rule the wallpaper and effect actions use.
			if (img_add1.getVisibility() == View.GONE
					&& img_add2.getVisibility() == View.GONE) {
				findViewById(R.id.include_effects).setVisibility(View.GONE);
				if (isEffectSet) {
					saveBitmap(bm_gallery_camera, false);
				} else {
					saveBitmap(takeScreenshot(), false);
				}
			} else {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// EFFECT FUNCTIONALITY
		case R.id.img_effect:
			// Toggles the effects panel; the other actions hide it so that it does not cover the
			// locket or end up in a capture.
			if (findViewById(R.id.include_effects).getVisibility() == View.GONE) {
				findViewById(R.id.include_effects).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.include_effects).setVisibility(View.GONE);
			}
			break;

		// CROP functionality
		case R.id.Button_crop:
			findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_crop).setVisibility(View.GONE);
			// perform crop on image
			Bitmap cropped = cropImageView.getCroppedImage();
			// A crop of the whole picture is the picked bitmap itself. The locket now shows
			// it, so the next pick must not recycle it.
			if (cropped == bm_gallery_camera) {
				bm_gallery_camera = null;
			}
			// getCroppedImage can return null, in which case the slot stays empty and its button
			// remains visible.
			if (cropped == null) {
				Toast.makeText(this, "Please select proper crop image",
						Toast.LENGTH_SHORT).show();
			} else {

				if (isImage1) {

					int[] t = new int[2];
					img_add1.getLocationOnScreen(t);
					// The button's absolute screen coordinates become the starting point of the
					// image in photoSorter, so it appears where the user tapped.
					float cx = t[0], cy = t[1];

					photoSorter.addImages(this, new BitmapDrawable(
							getResources(), cropped), cx, cy);
					// Hiding the button marks the slot as filled, which the wallpaper, save and
					// effect checks rely on.
					img_add1.setVisibility(View.GONE);

				} else {

					int[] t = new int[2];
					img_add2.getLocationOnScreen(t);
					float cx = t[0], cy = t[1];

					photoSorter.addImages(this, new BitmapDrawable(
							getResources(), cropped), cx, cy);
					img_add2.setVisibility(View.GONE);

				}
			}
			break;
		case R.id.Button_cancel:
			// Cancel only leaves the crop screen; the slot stays empty and the picked bitmap stays
			// in bm_gallery_camera until the next pick recycles it.
			findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_crop).setVisibility(View.GONE);

			break;

		case R.id.img_effect_1:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				// The capture is taken here on the UI thread and only the filter runs off it.
				// Showing the progress dialog and swapping the displayed bitmap are posted back with
				// runOnUiThread, because views may only be touched from the UI thread.
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						// This flag is set before filtering, so from here on takeCurrentBitmap
						// returns bm_original instead of capturing again.
						isEffectSet = true;

						final Bitmap thePic = imgFilter.applyShadingFilter(
								current, Color.CYAN);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The result is assigned on the UI thread right before it is
								// displayed, so that share, save and wallpaper, which read
								// bm_gallery_camera, see the same bitmap that img_user shows.
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;

		case R.id.img_effect_2:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						isEffectSet = true;

						// Follows the same flow as the first effect; only the filter call and its
						// arguments differ.
						final Bitmap thePic = imgFilter.applyBoostEffect(
								current, 1, 40);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;

		case R.id.img_effect_3:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						isEffectSet = true;

						// Uses the same boost filter as the second effect, with arguments 3 and 67
						// in place of 1 and 40.
						final Bitmap thePic = imgFilter.applyBoostEffect(
								current, 3, 67);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;

		case R.id.img_effect_4:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						isEffectSet = true;

						// The invert filter takes no arguments besides the captured bitmap.
						final Bitmap thePic = imgFilter
								.applyInvertEffect(current);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;

		case R.id.img_effect_5:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						isEffectSet = true;

						// No filter here. The unfiltered capture that the other effects start from
						// goes back on img_user, while isEffectSet still becomes true.
						final Bitmap thePic = current;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;

		case R.id.img_effect_6:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						isEffectSet = true;

						// Greyscale effect; the threading and bookkeeping are identical to the
						// first effect.
						final Bitmap thePic = imgFilter
								.applyGreyscaleEffect(current);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;

		case R.id.img_effect_7:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						isEffectSet = true;

						// Applies the hue filter with argument 2 to the shared capture.
						final Bitmap thePic = imgFilter.applyHueFilter(
								current, 2);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;

		case R.id.img_effect_8:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						isEffectSet = true;

						// Shading with yellow; the first and ninth effects use the same filter
						// with cyan and green.
						final Bitmap thePic = imgFilter.applyShadingFilter(
								current, Color.YELLOW);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;

		case R.id.img_effect_9:

			findViewById(R.id.include_effects).setVisibility(View.GONE);

			// only then effect applied if userr selected backgroun
			if (img_add1.getVisibility() != View.GONE
					|| img_add2.getVisibility() != View.GONE) {
				Toast.makeText(this, "Select image from gallery or camera",
						Toast.LENGTH_SHORT).show();
			} else {
				final Bitmap current = takeCurrentBitmap();
				Thread thread = new Thread() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.show();
							}
						});

						isEffectSet = true;

						final Bitmap thePic = imgFilter.applyShadingFilter(
								current, Color.GREEN);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								bm_gallery_camera = thePic;
								img_user.setImageBitmap(bm_gallery_camera);
								progress.dismiss();
							}
						});
					}
				};
				thread.start();
			}
			break;
		}
	}

	/**
	 * Rotates the whole source about its origin through a matrix and returns a new bitmap sized to
	 * the rotated bounds; for example, 90 degrees turns a 200x100 image into 100x200. Filtering
	 * smooths pixels for angles other than right angles.
	 */
	public static Bitmap rotate(Bitmap src, float degree) {
		// create a matrix object
		Matrix matrix = new Matrix();
		// set matrix to rotate by the given degree.
		matrix.postRotate(degree);

		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		return bmp;
	}

	private void initShareIntent(String _text) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, _text);
		// The stream is a file URI built from filePath, so the caller must run saveBitmap first;
		// until then filePath is empty.
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(filePath)));
		shareIntent.setType("image/jpeg");
		// Lets the receiving app read the attached image.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "send"));
	}

	/**
	 * Absolute path of the most recent file saveBitmap targeted; both share and the save toast
	 * read it.
	 */
	String filePath = "";

	public Bitmap takeScreenshot() {
		// The drawing cache stays on the view and is kept in bm_original. This is what makes
		// takeCurrentBitmap calls after an effect return this same capture instead of capturing
		// again.
		rootView = findViewById(R.id.rl_content);
		// Capturing depends on the drawing cache, so it must be enabled before getDrawingCache is
		// called.
		rootView.setDrawingCacheEnabled(true);
		bm_original = rootView.getDrawingCache();
		return bm_original;
	}

	View rootView;

	/**
	 * Writes the bitmap as JPEG at quality 100 into the folder from Utils.getBasePath. It always
	 * sets filePath, and only permanent saves update the gallery and show a toast.
	 */
	public void saveBitmap(Bitmap bitmap, boolean saveTemp) {

		File myDir = Utils.getBasePath(this);

		String fname;

		if (saveTemp) {
			fname = "temp.jpg";
		} else {
			Random generator = new Random();
			int n = 10000;
			// n falls in the range 0–9999, giving names like Screenshot-4821.jpg; a repeated n
			// writes over the earlier file of that name.
			n = generator.nextInt(n);
			fname = "Screenshot-" + n + ".jpg";
		}

		File imagePath = new File(myDir, fname);
		
		filePath = imagePath.getAbsolutePath();

		
		try {
			FileOutputStream fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

			// Temporary share files stay out of the gallery, and the toast is shown only for a
			// save the user asked for.
			if (!saveTemp){
				
				Utils.refreshGallery(DetailActivity.this, imagePath.getAbsolutePath());
				Toast.makeText(this, "Save Image successfully at " + filePath,
						Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}


	/**
	 * Deletes the same temp.jpg that sharing writes, ignoring any error.
	 */
	private void deleteTempFile() {
		try {
			File myDir = Utils.getBasePath(this);
			String fname = "temp.jpg";
			File imagePath = new File(myDir, fname);
			imagePath.delete();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves every field and view as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// The file search starts at the root of external storage; if no temp.jpg is found
				// there, f stays that directory.
				File f = new File(Environment.getExternalStorageDirectory()
						.toString());
				try {

					File[] files = f.listFiles();
					for (File temp : files) {
						if (temp.getName().equals("temp.jpg")) {
							f = temp;
							break;
						}
					}
				} catch (Exception e) {
				}

				try {
					// Both old bitmaps are freed before the new image is decoded, which keeps peak
					// memory lower.
					if (bm_gallery_camera != null) {
						bm_gallery_camera.recycle();
						bm_gallery_camera = null;
					}
					if (bm_original != null) {
						bm_original.recycle();
						bm_original = null;
					}

					BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
					bm_gallery_camera = BitmapFactory.decodeFile(
							f.getAbsolutePath(), btmapOptions);

					// rotateImageIfRequired recycles its input when it rotates, so the field must
					// be reassigned to the returned bitmap.
					bm_gallery_camera = rotateImageIfRequired(this,
							bm_gallery_camera, Uri.fromFile(f));

					bm_gallery_camera = scaleToActualAspectRatio(bm_gallery_camera);

					// The locket image is put back as the background of img_user, behind anything
					// set as its content.
					img_user.setBackgroundResource(Constant.image_device[pos]);

					String path = Environment.getExternalStorageDirectory()
							+ File.separator + "Phoenix" + File.separator
							+ "default";
					// The source temp.jpg is deleted, and a JPEG copy is written to a fixed
					// subfolder under a name built from the current time in milliseconds.
					f.delete();
					File file = new File(path, String.valueOf(System
							.currentTimeMillis()) + ".jpg");
					OutputStream fOut = null;
					try {
						fOut = new FileOutputStream(file);
						bm_gallery_camera.compress(Bitmap.CompressFormat.JPEG,
								100, fOut);
						fOut.flush();
						fOut.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (requestCode == SELECT_FILE) {
				// The picked image is decoded from this URI.
				selectedImageUri = data.getData();

				if (bm_gallery_camera != null) {
					bm_gallery_camera.recycle();
					bm_gallery_camera = null;
				}
				if (bm_original != null) {
					bm_original.recycle();
					bm_original = null;
				}
				// MEDIA GALLERY
				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

				bm_original = null;

				// Read through the content resolver, which opens any picked URI, also one
				// without a file path in the media store
				try {
					InputStream in = getContentResolver().openInputStream(
							selectedImageUri);
					bm_gallery_camera = BitmapFactory.decodeStream(in, null,
							btmapOptions);
					in.close();
				} catch (IOException e) {
					Log.e("GREC", e.getMessage(), e);
				}
				// The image is fitted to the screen before the crop view receives it; a null
				// result from a failed decode passes through unchanged.
				bm_gallery_camera = scaleToActualAspectRatio(bm_gallery_camera);
				performCrop(bm_gallery_camera);

			} else if (requestCode == CROP_PIC) {
				deleteTempFile();
				// getPath resolves the file behind the picked URI through the media store, and
				// that file is then deleted.
				String tempPath = getPath(selectedImageUri, this);
				File file = new File(tempPath);
				file.delete();

				// get the returned data
				Bundle extras = data.getExtras();
				// get the cropped bitmap
				Bitmap thePic = extras.getParcelable("data");
				// Clearing the capture makes the next effect capture the layout again with the new
				// image in it.
				bm_original = null;
				// Places the returned bitmap exactly as the in-screen crop button does, at the
				// tapped slot's button, which is then hidden.
				if (isImage1) {

					int[] t = new int[2];
					img_add1.getLocationOnScreen(t);
					float cx = t[0], cy = t[1];

					photoSorter.addImages(this, new BitmapDrawable(
							getResources(), thePic), cx, cy);
					img_add1.setVisibility(View.GONE);

				} else {
					int[] t = new int[2];
					img_add2.getLocationOnScreen(t);
					float cx = t[0], cy = t[1];

					photoSorter.addImages(this, new BitmapDrawable(
							getResources(), thePic), cx, cy);
					img_add2.setVisibility(View.GONE);
				}

				bm_gallery_camera = thePic;
			}
		}
	}

	/**
	 * Swaps the content and bottom bar for the crop screen; Button_crop or Button_cancel, or Back,
	 * swaps them back.
	 */
	private void performCrop(Bitmap bitmap) {
		findViewById(R.id.rl_content).setVisibility(View.GONE);
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		findViewById(R.id.ll_crop).setVisibility(View.VISIBLE);

		cropImageView.setImageBitmap(bitmap);

	}

	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaColumns.DATA };
		// Returns the DATA column of the first row, which holds the image file path.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		// Throws IllegalArgumentException if the cursor has no DATA column.
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	/**
	 * Fits a bitmap within the display size while keeping its ratio, and returns the original
	 * object when it already fits. Null comes back as null.
	 */
	public Bitmap scaleToActualAspectRatio(Bitmap bitmap) {

		if (bitmap != null) {

			boolean isWidthMatch = true;

			int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
			int deviceHeight = getWindowManager().getDefaultDisplay()
					.getHeight();

			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();

			// For example, on a 1080x1920 display a 2160x3000 bitmap becomes 1080 wide and
			// 1080*3000/2160 = 1500 high, and the height branch below is skipped.
			if (bitmapWidth > deviceWidth) {
				isWidthMatch = false;
				int scaledWidth = deviceWidth;
				int scaledHeight = (scaledWidth * bitmapHeight) / bitmapWidth;
				// The height is capped separately from the width; for example, 2000x8000 would
				// give 4320 high, which is capped to 1920, so the result is 1080x1920.
				if (scaledHeight > deviceHeight) {
					scaledHeight = deviceHeight;
				}
				try {
					bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
							scaledHeight, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only reached when the width already fits. For example, an 800x3000 bitmap becomes
			// 1920 high and 1920*800/3000 = 512 wide.
			if (isWidthMatch == true) {
				if (bitmapHeight > deviceHeight) {
					int scaledHeight = deviceHeight;
					int scaledWidth = (scaledHeight * bitmapWidth)
							/ bitmapHeight;
					if (scaledWidth > deviceWidth) {
						scaledWidth = deviceWidth;
					}
					try {
						bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
								scaledHeight, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		return bitmap;
	}

	/**
	 * Returns the input itself when the rotation is 0; otherwise it returns a rotated copy and
	 * recycles the input.
	 */
	private static Bitmap rotateImageIfRequired(Context context, Bitmap img,
			Uri selectedImage) {

		Bitmap bmp = img;
		// Detect rotation
		int rotation = getRotation(context, selectedImage);

		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bmp = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
					img.getHeight(), matrix, true);
			img.recycle();
		}

		return bmp;
	}

	/**
	 * Returns the orientation in degrees from the media store, or 0 when the query gives no rows.
	 */
	private static int getRotation(Context context, Uri selectedImage) {
		int rotation = 0;

		ContentResolver content = context.getContentResolver();

		// The query covers all external images sorted newest first by DATE_ADDED, so the value
		// read comes from the most recently added image, not from a row matched to selectedImage.
		Cursor mediaCursor = content
				.query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.ImageColumns.ORIENTATION,
						MediaStore.Images.ImageColumns.DATE_ADDED },
						null,
						null,
						MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
		if (mediaCursor != null && mediaCursor.getCount() != 0) {
			while (mediaCursor.moveToNext()) {
				// Only the first row is read, and the loop breaks straight away.
				rotation = mediaCursor.getInt(0);
				break;
			}
		}
		mediaCursor.close();
		return rotation;
	}

}
