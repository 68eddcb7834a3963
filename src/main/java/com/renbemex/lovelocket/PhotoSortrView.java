package com.renbemex.lovelocket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The user's photos in the locket. One finger drags the photo under it, two fingers pinch it
 * larger or smaller. Photos are drawn in the order they were added.
 */
public class PhotoSortrView extends View {

	// A new photo's longer side, as a part of the view's width
	private static final float START_SIZE = 1f / 3;

	private final ArrayList<Photo> photos = new ArrayList<Photo>();
	private Photo touched;
	private float lastX, lastY, startDistance, startScale;

	private static class Photo {
		Drawable drawable;
		// top left corner in view coordinates
		float x, y, scale;

		float width() {
			return drawable.getIntrinsicWidth() * scale;
		}

		float height() {
			return drawable.getIntrinsicHeight() * scale;
		}
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds a photo with its top left corner at the screen point (cx, cy).
	 */
	public void addImages(Context context, Drawable drawable, float cx, float cy) {
		int[] origin = new int[2];
		getLocationOnScreen(origin);
		Photo photo = new Photo();
		photo.drawable = drawable;
		photo.x = cx - origin[0];
		photo.y = cy - origin[1];
		photo.scale = START_SIZE * getWidth()
				/ Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		photos.add(photo);
		invalidate();
	}

	// Takes out the photo that was added last
	public void removeImage() {
		if (!photos.isEmpty()) {
			photos.remove(photos.size() - 1);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Photo photo : photos) {
			photo.drawable.setBounds((int) photo.x, (int) photo.y,
					(int) (photo.x + photo.width()), (int) (photo.y + photo.height()));
			photo.drawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// the topmost photo under the finger
			touched = null;
			for (Photo photo : photos) {
				if (event.getX() >= photo.x && event.getX() < photo.x + photo.width()
						&& event.getY() >= photo.y && event.getY() < photo.y + photo.height()) {
					touched = photo;
				}
			}
			lastX = event.getX();
			lastY = event.getY();
			return touched != null;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (touched != null) {
				startDistance = distance(event);
				startScale = touched.scale;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched == null) {
				break;
			}
			if (event.getPointerCount() > 1) {
				// the pinch keeps the photo's centre where it is
				float centreX = touched.x + touched.width() / 2;
				float centreY = touched.y + touched.height() / 2;
				touched.scale = startScale * distance(event) / startDistance;
				touched.x = centreX - touched.width() / 2;
				touched.y = centreY - touched.height() / 2;
			} else {
				touched.x += event.getX() - lastX;
				touched.y += event.getY() - lastY;
			}
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays goes on dragging from where it is
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = null;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
