/*
 * Runnable entry point rather than a check: it launches the app, waits for the lift list to fill,
 * dismisses a dialog left on top, prints each visible non-empty text in view-tree order and saves
 * the screen as a PNG. Native graphics mode makes Robolectric draw real pixels, so the saved image
 * is not blank.
 */
package com.calratec.campocatinoski;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, kept out of the test run: launches the app against the web service
 * stand-in, prints what MainMenu shows and draws the screen to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		final MainMenu menu = launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView lifts = (ListView) menu.findViewById(R.id.ListImpianti);
				return lifts.getAdapter() != null && lifts.getAdapter().getCount() > 0;
			}
		});
		// Only the latest dialog is dismissed, such as the home message, so that it does not cover
		// the screenshot.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		shadowOf(Looper.getMainLooper()).idle();
		View screen = menu.getWindow().getDecorView();
		System.out.println("MainMenu");
		print(screen);
		// Width and height come from the laid-out decor view, which launch has already set up.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children, so pages of tabs that are not
		// showing do not print.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
