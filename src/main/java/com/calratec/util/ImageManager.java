/*
 * Fetches remote images on a new thread per request and posts each result back through the
 * activity's UI thread. getBitmap looks first in a synchronized in-memory map, then in a cache-dir
 * file named after the URL's hash, and downloads into that file when it is absent. download writes
 * to a temp file and renames it, so a half-written file never sits under the final name.
 * displayImage owns the threading, the progress bar and the check that the view still wants this
 * URL.
 */
package com.calratec.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads images off the UI thread. Each image is kept as a file in the app's cache dir and in
 * memory; the memory copy counts only while its file is there, so emptying the cache dir refreshes
 * the images.
 */
public class ImageManager {

	private final Context context;
	/**
	 * Keyed by url; it is synchronized because many loader threads read and write it at once.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public ImageManager(Context context) {
		this.context = context;
	}

	/**
	 * Shows the progress bar (if any) while url loads, then sets the image on the UI thread, but
	 * only while the view's tag still equals url: a recycled view may have been given another.
	 */
	public void displayImage(final String url, final Activity activity, final ImageView imageView,
			final ProgressBar progressBar) {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked on the UI thread just before setting, so a view retagged
						// meanwhile keeps what it shows, and its progress bar is left as is.
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap getBitmap(String url) {
		// The name is the decimal hashCode of url, so the same url always maps to the same cache
		// file, also across runs.
		File file = new File(context.getCacheDir(), String.valueOf(url.hashCode()));
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null && file.exists()) {
			return bitmap;
		}
		try {
			// Two threads asking for one url at once can both get here; each downloads into its
			// own temp file, so neither reads the other's partial bytes.
			if (!file.exists()) {
				download(url, file);
			}
			// decodeFile returns null for data it cannot decode; such a result is not cached, and
			// displayImage then leaves the view's image unchanged.
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			Log.e("ImageManager", "Error loading " + url, e);
			return null;
		}
	}

	private static void download(String url, File file) throws IOException {
		// The temp file goes in the same directory as the target, so the final step is a rename
		// within one directory.
		File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		// A failed rename surfaces as an IOException, which getBitmap logs and turns into a null
		// bitmap.
		if (!part.renameTo(file)) {
			throw new IOException("Cannot write " + file);
		}
	}
}
