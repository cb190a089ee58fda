/*
 * Covers the webcam list tab, the grid fragment and ImageManager on its own. The list and grid
 * tests wait for server data, then check the selected row's colour, the thumbnails and the large
 * image, which is loaded as a view background. A hold-and-release test lets a grid load outlive
 * its fragment. The two ImageManager tests use a plain Activity to check the tag guard against a
 * retagged view, and that two views asking for one url at once both get the image.
 */
package com.calratec.campocatinoski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calratec.util.ImageManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebcamTest extends AppTestCase {

	/** Waits until the view's background is a downloaded image. */
	private static Drawable downloaded(final View view) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Requires a BitmapDrawable not made from the big placeholder, so only a decoded
				// download counts.
				return view.getBackground() instanceof BitmapDrawable
						&& shadowOf(view.getBackground()).getCreatedFromResId() != R.drawable.placeholderbig;
			}
		});
		return view.getBackground();
	}

	private static int color(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void listSelectsTheFirstCameraAndATapLoadsAnother() throws Exception {
		View page = showTab(launch(), 2).getView();
		final ListView list = (ListView) page.findViewById(R.id.webcamlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		View image = page.findViewById(R.id.imageCamDettaglio);
		Drawable first = downloaded(image);
		assertEquals(View.GONE, page.findViewById(R.id.preloadBAR).getVisibility());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Arrivo seggiovia", text(row, R.id.descrizione));
		// The first row starts selected: ciano marks the selected camera and silver the others.
		assertEquals(page.getResources().getColor(R.color.ciano), color(row));
		assertEquals(page.getResources().getColor(R.color.silver), color(list.getAdapter().getView(1, null, list)));
		thumbnail((ImageView) row.findViewById(R.id.webcam));

		// Tapping row 1 must load a new drawable into the large image and give row 1 the selected
		// colour.
		list.performItemClick(null, 1, 1);
		assertNotSame(first, downloaded(image));
		assertEquals(page.getResources().getColor(R.color.ciano), color(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void gridShowsThumbnailsAndATapShowsTheCamera() throws Exception {
		// A bare FragmentActivity hosts the grid fragment, so it runs without MainMenu or its
		// tabs.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		webcamGridFragment fragment = new webcamGridFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		View page = fragment.getView();
		final GridView grid = (GridView) page.findViewById(R.id.grid_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		thumbnail((ImageView) grid.getAdapter().getView(0, null, grid));

		// After a tap the grid is hidden with INVISIBLE, not GONE, while the detail layout shows.
		grid.performItemClick(null, 1, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.dettLayout).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.gridLayout).getVisibility());
		downloaded(page.findViewById(R.id.imageCamDettaglio));

		fragment.showLista();
		assertEquals(View.VISIBLE, page.findViewById(R.id.gridLayout).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.dettLayout).getVisibility());
	}

	@Test
	public void gridLoadEndingAfterTheGridIsGoneLeavesNoDialogAndNoCrash() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Loads are held before the fragment is added, so its load cannot finish while the
		// fragment is attached.
		List<Runnable> held = holdLoads();
		webcamGridFragment fragment = new webcamGridFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Removing the fragment must not leave a progress dialog showing.
		assertFalse(progressShown());
		release(held);
		// Idling delivers anything the released load posted; the test passes if nothing throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void imageManagerDropsAnImageWhoseViewWasRetagged() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageManager manager = new ImageManager(activity);
		String url = "http://api.skiresort.example/myski/assets/uploads/files/logo.png";
		ImageView wanted = new ImageView(activity);
		wanted.setTag(url);
		ProgressBar bar = new ProgressBar(activity);
		// This call passes a progress bar, so displayImage must show it at once and hide it once
		// the image is set.
		manager.displayImage(url, activity, wanted, bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		thumbnail(wanted);
		assertEquals(View.GONE, bar.getVisibility());

		ImageView retagged = new ImageView(activity);
		retagged.setTag(url);
		manager.displayImage(url, activity, retagged, null);
		// Retagging right after the call means the result arrives for a view that now wants
		// another url.
		retagged.setTag("http://api.skiresort.example/myski/assets/uploads/files/other.png");
		// Waits up to 500 × 10 ms, about five seconds, for the download thread to post its result
		// to the main looper; the idle below then delivers it.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(retagged.getDrawable());
		// The bitmap was dropped only for the view: the download still went into the cache dir.
		assertNotEquals(0, activity.getCacheDir().list().length);
	}

	@Test
	public void imageManagerGivesOneUrlToEveryViewAskingAtOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageManager manager = new ImageManager(activity);
		for (int i = 1; i <= 10; i++) {
			// Query strings give ten distinct urls, so each round needs its own download instead
			// of a cache hit.
			String url = "http://api.skiresort.example/myski/assets/uploads/files/cam_valle.png?w=" + i + "&h=" + i;
			ImageView first = new ImageView(activity);
			ImageView second = new ImageView(activity);
			first.setTag(url);
			second.setTag(url);
			manager.displayImage(url, activity, first, null);
			// Both requests start before either finishes, so two threads fetch the same url at
			// once, and both views must still get an image.
			manager.displayImage(url, activity, second, null);
			thumbnail(first);
			thumbnail(second);
		}
	}
}
