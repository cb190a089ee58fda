/*
 * Stand-in for the GestureImageView library, which no package registry serves: a plain
 * ImageView, without pinch zoom. The app calls only ImageView members on it.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
