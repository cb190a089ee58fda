/*
 * Robolectric base for the app tests. Each test starts a local resort server and routes the app's
 * HTTP through it, then launches the app and drives it by running the main looper. waitFor does
 * most of the work: it idles the main looper, checks a condition and sleeps, so real background
 * threads can finish in between. holdLoads and release swap the AsyncTask executor, so a load can
 * end after its page is gone. launch sets menuController, which subclasses use to pause or
 * recreate MainMenu.
 */
package com.calratec.campocatinoski;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calratec.stub.ResortServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the web service stand-in, which it reaches as its HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ResortServer server;
	protected ActivityController<MainMenu> menuController;

	@Before
	public void startServer() throws Exception {
		// There is a fresh server for every test; a test that stops it early makes every later
		// load in the app fail.
		server = ResortServer.start(0).useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches the app as Android does, through the splash screen. */
	protected MainMenu launch() throws Exception {
		// Looks up the manifest's launcher activity instead of naming SplashActivity, so the cast
		// below also checks that the splash is the entry point.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashActivity splash = (SplashActivity) Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(android.app.Activity.class), launcher).setup().get();
		// Advances the paused main looper by 3 seconds, past the splash's 2000 ms delay, so its
		// posted task runs and starts MainMenu.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// Robolectric records started activities without launching them, so the splash's intent is
		// replayed into a real MainMenu.
		Intent next = shadowOf(splash).getNextStartedActivity();
		menuController = Robolectric.buildActivity(MainMenu.class, next).setup();
		return menuController.get();
	}

	/** Shows tab index and returns its fragment once its view is there. */
	protected Fragment showTab(final MainMenu menu, final int index) throws Exception {
		// Only requests the page; the fragment and its view are created while waitFor runs the
		// looper.
		menu.pager.setCurrentItem(index);
		final MainMenu.MainMenuMax adapter = (MainMenu.MainMenuMax) menu.pager.getAdapter();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getFragment(index) != null && adapter.getFragment(index).getView() != null;
			}
		});
		return adapter.getFragment(index);
	}

	/** Waits until the image view shows a downloaded image in place of the placeholder. */
	protected static void thumbnail(final ImageView image) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares against the placeholder resource so the placeholder set at bind time
				// does not count as loaded.
				return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholder;
			}
		});
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The shown alert dialogs (progress dialogs aside) titled title, or with a view of their own when title is null. */
	public static int shownAlerts(String title) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				String t = String.valueOf(shadowOf((AlertDialog) d).getTitle());
				// With title null it counts alerts carrying a custom view, as the home message
				// dialog does; otherwise it counts exact title matches. String.valueOf turns a
				// missing title into the text "null", which never matches.
				n += (title == null ? shadowOf((AlertDialog) d).getView() != null : title.equals(t)) ? 1 : 0;
			}
		}
		return n;
	}

	/** Holds the background loads started from now on until release. */
	protected static List<Runnable> holdLoads() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask executed after this call is queued in held instead of running, so a test
		// can tear its page down first.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable load) {
				held.add(load);
			}
		});
		return held;
	}

	/** Runs the held loads in turn; later ones run at once again. */
	protected static void release(List<Runnable> held) {
		// The held loads run here on the test thread, in the order they were queued.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable load : held) {
			load.run();
		}
	}

	/** Whether a progress dialog is still showing. */
	protected static boolean progressShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until condition holds, while background loads go on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline: a condition still false by then fails the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers whatever background threads posted to the main thread since
			// the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The 20 ms sleep gives download threads time to post; at most about 500 passes fit in
			// the deadline.
			Thread.sleep(20);
		}
	}
}
