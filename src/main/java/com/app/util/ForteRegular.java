/*
 * A TextView that swaps in a typeface loaded from the app's assets, but only when it is inflated
 * with XML attributes and not shown in the layout editor.
 */
package com.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ForteRegular extends TextView {

	public ForteRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public ForteRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ForteRegular(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		if (!isInEditMode()) {
			// Only the inflation constructors pass non-null attrs, so a view built in code keeps
			// the default typeface.
			if (attrs != null) {
				Typeface myTypeface = Typeface.createFromAsset(getContext()
						.getAssets(), "Channel_Slanted1.ttf");
				setTypeface(myTypeface);
			}
		}
	}

}
