/*
 * Wraps one ImageManager so a caller can show a remote image in a view with a single call and no
 * progress bar.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.calratec.util.ImageManager;

/**
 * Loads an image into a view through ImageManager, with no progress bar.
 */
public class ImageLoader {

	private final ImageManager imageManager;

	public ImageLoader(Context context) {
		imageManager = new ImageManager(context);
	}

	/**
	 * The view's context must be the activity that shows it.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		// The tag must be set before the load starts, because ImageManager sets the bitmap only
		// while the tag still equals url.
		imageView.setTag(url);
		imageManager.displayImage(url, (Activity) imageView.getContext(), imageView, null);
	}
}
