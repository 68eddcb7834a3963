/*
 * Drives DetailActivity through a whole session: opening a locket by position, picking photos
 * through the add buttons and cropping them in, dragging and pinching them, removing them,
 * applying effects, and saving, sharing and setting the wallpaper. The helpers build on one
 * another: pick stores a one-coloured picture and answers the chooser, addPhoto also crops it in,
 * and withBothPhotos fills both spots in order. Results are checked by drawing views into bitmaps
 * and reading the colour at the middle of each add button, where each photo is expected to land.
 * After each step that posts work, idle runs the main looper so the effects are visible.
 */
package com.renbemex.lovelocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	// the two pictures made for the run
	static final int FIRST = Color.rgb(100, 150, 200), SECOND = Color.rgb(200, 60, 30);

	/**
	 * Runs all work queued on the main looper, so posted results are applied before the next
	 * assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The "pos" extra picks the locket. setup takes the activity through create, start and resume
	 * and makes it visible, and idle then lets posted work run, so views have sizes and positions
	 * for middle and draw.
	 */
	static ActivityController<DetailActivity> open(int pos) {
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("pos", pos)).setup();
		idle();
		return controller;
	}

	static Bitmap draw(View view) {
		// A new ARGB_8888 bitmap starts fully transparent, so pixels the view does not paint read
		// as Color.TRANSPARENT. A view with zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// The middle of a view, in the coordinates of the locket (rl_content)
	static int[] middle(View view) {
		// Uses the view's offsets within its parent. For example, left 50 and width 100 give an x
		// of 50 + 50 = 100.
		return new int[] { view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2 };
	}

	// A square one-coloured picture, so cropping all of it gives back the picked bitmap itself
	static Bitmap picture(int color) {
		// Because every pixel is the same colour, any crop of it still reads as that colour.
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		return picture;
	}

	// Puts the picture into the media store and picks it through the add button
	static Intent pick(DetailActivity activity, int button, int color) throws Exception {
		ContentValues values = new ContentValues();
		// The file name comes from the colour's hex value, so FIRST and SECOND get different
		// entries.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, Integer.toHexString(color) + ".png");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The stream is closed before the pick, so the whole PNG is written when the activity
		// reads the URI.
		try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
			picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return pick(activity, button, uri);
	}

	/**
	 * Clicks the add button, takes the chooser the activity started for a result, answers it with
	 * RESULT_OK and the URI as data, and idles. It returns the chooser so callers can check its
	 * title and the intent it wraps.
	 */
	static Intent pick(DetailActivity activity, int button, Uri uri) {
		activity.findViewById(button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		return chooser;
	}

	static void addPhoto(DetailActivity activity, int button, int color) throws Exception {
		pick(activity, button, color);
		// Button_crop places the cropped picture, and idle lets any posted drawing finish.
		activity.findViewById(R.id.Button_crop).performClick();
		idle();
	}

	/**
	 * img_add1 gets FIRST and then img_add2 gets SECOND, so SECOND is the photo added last and is
	 * the one removeImage takes out.
	 */
	static DetailActivity withBothPhotos(ActivityController<DetailActivity> controller) throws Exception {
		DetailActivity activity = controller.get();
		addPhoto(activity, R.id.img_add1, FIRST);
		addPhoto(activity, R.id.img_add2, SECOND);
		return activity;
	}

	// Clicks an effect and waits for its picture on img_user. Holding the main queue keeps the
	// effect's worker from posting, so the capture must come from the tap on the UI thread.
	static Bitmap effect(DetailActivity activity, int button) throws Exception {
		// Kept so that a change of picture can be seen by identity, since the effect swaps in a
		// new drawable.
		Drawable before = activity.img_user.getDrawable();
		synchronized (Looper.getMainLooper().getQueue()) {
			activity.findViewById(button).performClick();
			assertNotNull(activity.bm_original);
		}
		// Polls for up to 500 times 10 ms, about 5 s, idling each time so the worker's posted
		// result is applied. If nothing arrives, the old picture is returned and the caller's
		// colour check fails.
		for (int i = 0; i < 500 && activity.img_user.getDrawable() == before; i++) {
			Thread.sleep(10);
			idle();
		}
		return ((BitmapDrawable) activity.img_user.getDrawable()).getBitmap();
	}

	static void assertColor(int expected, int actual) {
		// Checks the blue, green, red and alpha bytes (shifts 0, 8, 16 and 24) separately,
		// allowing up to 2 of difference each, to absorb rounding in filters and JPEG. For
		// example, an actual red of 98 against an expected 100 passes, while 97 fails.
		for (int shift = 0; shift <= 24; shift += 8) {
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
					Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) <= 2);
		}
	}

	@Test
	public void locketShowsWithItsGroupsAddButtons() {
		// Each row gives a locket position, the dimen expected as img_add1's left margin, and the
		// dimen expected as img_add2's top margin. Positions 0 and 27 expect the same pair.
		int[][] cases = { { 0, R.dimen.detail_img1_margin_left_1, R.dimen.detail_img2_margin_top_1 },
				{ 10, R.dimen.detail_img1_margin_left_2, R.dimen.detail_img2_margin_top_2 },
				{ 20, R.dimen.detail_img1_margin_left_4, R.dimen.detail_img2_margin_top_4 },
				{ 27, R.dimen.detail_img1_margin_left_1, R.dimen.detail_img2_margin_top_1 } };
		for (int[] c : cases) {
			DetailActivity activity = open(c[0]).get();
			// The locket picture must come from Constant.image_device at the same position.
			assertEquals(Constant.image_device[c[0]],
					shadowOf(activity.img_user.getDrawable()).getCreatedFromResId());
			RelativeLayout.LayoutParams add1 = (RelativeLayout.LayoutParams) activity.img_add1.getLayoutParams();
			RelativeLayout.LayoutParams add2 = (RelativeLayout.LayoutParams) activity.img_add2.getLayoutParams();
			// Dimensions are compared as whole pixels, cut down by the int cast.
			assertEquals((int) activity.getResources().getDimension(c[1]), add1.leftMargin);
			assertEquals((int) activity.getResources().getDimension(c[2]), add2.topMargin);
		}
	}

	@Test
	public void pickedPhotoIsCroppedIntoTheLocketAtItsButton() throws Exception {
		DetailActivity activity = open(0).get();
		// Read while img_add1 is still shown, since after the photo is placed the button is GONE.
		int[] spot = middle(activity.img_add1);
		Intent chooser = pick(activity, R.id.img_add1, FIRST);
		// The chooser wraps the ACTION_PICK intent as EXTRA_INTENT and carries the title "Select
		// File".
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals("Select File", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		// While cropping, ll_crop is shown in place of rl_content.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_crop).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_content).getVisibility());

		activity.findViewById(R.id.Button_crop).performClick();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_crop).getVisibility());
		assertEquals(View.GONE, activity.img_add1.getVisibility());
		// The placed photo is expected to cover the middle of the add button it was picked from.
		assertColor(FIRST, draw(activity.findViewById(R.id.photosortr)).getPixel(spot[0], spot[1]));

		// Cancel and Back leave the crop screen and place nothing
		pick(activity, R.id.img_add2, SECOND);
		activity.findViewById(R.id.Button_cancel).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content).getVisibility());
		pick(activity, R.id.img_add2, SECOND);
		// While cropping, Back only closes the crop screen: the activity keeps running and
		// img_add2 stays visible because nothing was placed.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_crop).getVisibility());
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.img_add2.getVisibility());

		// A URI outside the media store, as a file manager hands back, is read too
		File file = new File(activity.getCacheDir(), "picked.png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture(SECOND).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int[] second = middle(activity.img_add2);
		pick(activity, R.id.img_add2, Uri.fromFile(file));
		activity.findViewById(R.id.Button_crop).performClick();
		idle();
		Bitmap shown = draw(activity.findViewById(R.id.photosortr));
		// Both colours show at their own spots, so the second photo did not cover the first.
		assertColor(FIRST, shown.getPixel(spot[0], spot[1]));
		assertColor(SECOND, shown.getPixel(second[0], second[1]));
	}

	static MotionEvent touch(int action, float... xy) {
		// Each x, y pair becomes one pointer whose id is its index. For example, (1, 2, 3, 4)
		// gives pointer 0 at (1, 2) and pointer 1 at (3, 4).
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same instant. The zeros and ones that follow are
		// meta state, button state, x and y precision, device id, edge flags, source and flags.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// One finger drags from (x, y) straight down to toY
	static void drag(View view, float x, float y, float toY) {
		// The DOWN must land on a photo: PhotoSortrView returns false when none is under the
		// finger, and then the photo does not follow the later events.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, toY));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, toY));
	}

	// How many pixels of the row y show the colour
	static int widthOf(int color, View view, int y) {
		Bitmap bitmap = draw(view);
		int width = 0;
		// Only exact colour matches are counted, so edge pixels that the drawable scaling blends
		// are left out.
		for (int x = 0; x < bitmap.getWidth(); x++) {
			if (bitmap.getPixel(x, y) == color)
				width++;
		}
		return width;
	}

	@Test
	public void photosAreDraggedAndPinched() throws Exception {
		DetailActivity activity = open(0).get();
		addPhoto(activity, R.id.img_add1, FIRST);
		View photos = activity.findViewById(R.id.photosortr);
		int[] spot = middle(activity.img_add1);
		int x = spot[0], y = spot[1];
		// The photo's width along the row through its middle, used as the base for the later
		// checks.
		int width = widthOf(FIRST, photos, y);

		drag(photos, x, y, y + 100);
		// After the drag, the row 30 above the old middle no longer crosses the photo, while the
		// row 100 below crosses it at the same width, so the photo moved without being resized.
		assertEquals(0, widthOf(FIRST, photos, y - 30));
		assertEquals(width, widthOf(FIRST, photos, y + 100));

		y += 100;
		// The first finger goes down inside the photo, 10 pixels left of its middle, so
		// PhotoSortrView picks this photo.
		photos.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 10, y));
		// The second pointer's index, 1, is shifted into the action bits, as for a real second
		// finger.
		photos.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				x - 10, y, x + 10, y));
		// The fingers go from 20 apart to 40 apart, so the scale becomes startScale * 40 / 20,
		// twice as large. Because the pinch keeps the centre, the row y still crosses the photo at
		// twice the width, within 2 pixels for the rounding to int bounds.
		photos.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y));
		assertEquals(2 * width, widthOf(FIRST, photos, y), 2);
	}

	@Test
	public void removeTakesTheLastPhotoOutUntilAnEffect() throws Exception {
		DetailActivity activity = withBothPhotos(open(0));
		View photos = activity.findViewById(R.id.photosortr);
		int[] first = middle(activity.img_add1), second = middle(activity.img_add2);

		// Removing takes out SECOND, the photo added last: its spot turns transparent and img_add2
		// shows again.
		activity.findViewById(R.id.img_remove_selection).performClick();
		Bitmap shown = draw(photos);
		assertColor(FIRST, shown.getPixel(first[0], first[1]));
		assertEquals(Color.TRANSPARENT, shown.getPixel(second[0], second[1]));
		assertEquals(View.VISIBLE, activity.img_add2.getVisibility());

		addPhoto(activity, R.id.img_add2, SECOND);
		// After any effect, remove no longer acts: it shows a toast, SECOND stays drawn and
		// img_add2 stays hidden.
		effect(activity, R.id.img_effect_4);
		activity.findViewById(R.id.img_remove_selection).performClick();
		assertEquals("You can not undo once you select effects", ShadowToast.getTextOfLatestToast());
		assertColor(SECOND, draw(photos).getPixel(second[0], second[1]));
		assertEquals(View.GONE, activity.img_add2.getVisibility());
	}

	@Test
	public void effectsFilterTheLocketPicture() throws Exception {
		DetailActivity activity = open(0).get();
		View panel = activity.findViewById(R.id.include_effects);
		// The effect button toggles the panel, and Back also closes it.
		activity.findViewById(R.id.img_effect).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.findViewById(R.id.img_effect).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		activity.findViewById(R.id.img_effect).performClick();
		activity.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());

		// With no photos placed, an effect only shows a toast.
		activity.findViewById(R.id.img_effect_1).performClick();
		assertEquals("Select image from gallery or camera", ShadowToast.getTextOfLatestToast());

		activity = withBothPhotos(open(0));
		int[] spot = middle(activity.img_add1);
		// "original" first shows the unfiltered capture, which Save then writes
		assertColor(FIRST, effect(activity, R.id.img_effect_5).getPixel(spot[0], spot[1]));
		activity.findViewById(R.id.img_save).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save Image successfully at "));

		// Every expected colour is worked out from FIRST, rgb(100, 150, 200), and not from the
		// previous effect's result, so each effect starts from the unfiltered capture. The
		// effect_4 colour is the channel inverse of FIRST: 255 - 100 = 155, 255 - 150 = 105, 255 -
		// 200 = 55. The effect_6 grey matches the greyscale weighting: 0.299*100 + 0.587*150 +
		// 0.114*200 = 140.75, cut to 140.
		int[][] expected = { { R.id.img_effect_1, Color.rgb(0, 150, 200) },
				{ R.id.img_effect_2, Color.rgb(140, 150, 200) },
				{ R.id.img_effect_3, Color.rgb(100, 150, 255) },
				{ R.id.img_effect_4, Color.rgb(155, 105, 55) },
				{ R.id.img_effect_5, FIRST },
				{ R.id.img_effect_6, Color.rgb(140, 140, 140) },
				{ R.id.img_effect_7, Color.rgb(150, 100, 200) },
				{ R.id.img_effect_8, Color.rgb(100, 150, 0) },
				{ R.id.img_effect_9, Color.rgb(0, 150, 0) } };
		for (int[] e : expected) {
			assertColor(e[1], effect(activity, e[0]).getPixel(spot[0], spot[1]));
		}
	}

	@Test
	public void saveWritesTheLocketIntoThePicturesFolder() throws Exception {
		ActivityController<DetailActivity> controller = open(0);
		// With no photos, Save only shows a toast and the Pictures folder stays empty. getBasePath
		// creates the folder, so list is not null.
		controller.get().findViewById(R.id.img_save).performClick();
		assertEquals("Select image from gallery or camera", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Utils.getBasePath(controller.get()).list().length);

		DetailActivity activity = withBothPhotos(controller);
		int[] spot = middle(activity.img_add2);
		activity.findViewById(R.id.img_save).performClick();
		File[] saved = Utils.getBasePath(activity).listFiles();
		assertEquals(1, saved.length);
		// The saved file is named Screenshot-, then digits, then .jpg.
		assertTrue(saved[0].getName().matches("Screenshot-\\d+\\.jpg"));
		// SECOND is read at img_add2's spot, within assertColor's tolerance of 2, which absorbs
		// JPEG rounding.
		assertColor(SECOND, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(spot[0], spot[1]));
		// The saved path must be handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
		assertEquals("Save Image successfully at " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheLocketAndTheTempFileGoesWithTheEditor() throws Exception {
		ActivityController<DetailActivity> controller = open(0);
		DetailActivity activity = withBothPhotos(controller);
		activity.findViewById(R.id.img_share).performClick();
		// Sharing writes temp.jpg into the same folder that Save uses.
		File temp = new File(Utils.getBasePath(activity), "temp.jpg");
		assertTrue(temp.exists());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// EXTRA_STREAM is the file: URI of temp.jpg.
		assertEquals(Uri.fromFile(temp), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Each share writes the picture as it is now
		int[] spot = middle(activity.img_add1);
		effect(activity, R.id.img_effect_4);
		activity.findViewById(R.id.img_share).performClick();
		// The colour after effect_4 is FIRST inverted, which shows that temp.jpg was written again
		// by the second share.
		assertColor(Color.rgb(155, 105, 55), BitmapFactory.decodeFile(temp.getPath()).getPixel(spot[0], spot[1]));

		controller.pause().stop().destroy();
		// Destroying the activity deletes temp.jpg.
		assertFalse(temp.exists());
	}

	@Test
	public void wallpaperIsSetAfterYes() throws Exception {
		ActivityController<DetailActivity> controller = open(0);
		// With no photos, the wallpaper button only shows a toast and opens no dialog.
		controller.get().findViewById(R.id.img_wallpaper).performClick();
		assertEquals("Select image from gallery or camera to set image as wallpaper",
				ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		DetailActivity activity = withBothPhotos(controller);
		int[] spot = middle(activity.img_add1);
		// a photo moved after a save is set where it is now
		activity.findViewById(R.id.img_save).performClick();
		// Moves the FIRST photo 100 pixels down after the save.
		drag(activity.findViewById(R.id.photosortr), spot[0], spot[1], spot[1] + 100);
		activity.findViewById(R.id.img_wallpaper).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Reads the system wallpaper bitmap that Robolectric's WallpaperManager shadow kept. It
		// must show FIRST at the new spot.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertColor(FIRST, wallpaper.getPixel(spot[0], spot[1] + 100));
		assertEquals("Set wallpaper successfully!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wordsShowInTheAssetFont() {
		// img_save is cast to TextView, and its text paint is compared with copies that differ
		// only in typeface.
		TextView word = (TextView) open(0).get().findViewById(R.id.img_save);
		Paint asset = new Paint(word.getPaint());
		asset.setTypeface(Typeface.createFromAsset(word.getContext().getAssets(), "Channel_Slanted1.ttf"));
		Paint plain = new Paint(word.getPaint());
		plain.setTypeface(Typeface.DEFAULT);
		// The text must measure the same as with Channel_Slanted1.ttf from the assets, within
		// 0.01, and differently from the default typeface, so the asset font is in use.
		assertEquals(asset.measureText("Wallpaper"), word.getPaint().measureText("Wallpaper"), 0.01);
		assertNotEquals(plain.measureText("Wallpaper"), word.getPaint().measureText("Wallpaper"), 0.01);
	}
}
