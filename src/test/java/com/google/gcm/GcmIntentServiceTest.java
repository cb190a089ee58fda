/*
 * Tests GcmIntentService end to end through the broadcast path that GCM delivery takes. push sends
 * a RECEIVE broadcast and runs the main looper so the manifest receiver starts the service. It
 * checks that a wake lock is held while the service is pending, then runs the service's handler
 * directly and checks that the lock was released. Finally it returns whatever notification is
 * posted under NOTIFICATION_ID. The tests read that notification's RemoteViews text, flags and
 * content intent.
 */
package com.google.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calratec.campocatinoski.R;
import com.calratec.campocatinoski.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends the GCM broadcast and runs the service it starts; returns the posted notification.
	 * Robolectric registers manifest receivers by action alone, so the broadcast carries no category.
	 */
	private Notification push(Intent extras) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
		app.sendBroadcast(gcm);
		// Delivers the queued broadcast on the main looper, so the receiver has already started
		// the service when the next line reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// The receiver must take a wake lock before the service runs, and the service's handling
		// must release it, as the check after the handler confirms.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Calls onHandleIntent synchronously on the created service, so its notification is posted
		// before this method reads it.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	private String text(Notification notification) {
		// The RemoteViews are inflated into a throwaway parent only to read the R.id.text view's
		// string.
		return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void messagePostsANotificationThatOpensTheApp() {
		Notification notification = push(new Intent().putExtra("message", "Neve fresca a Campocatino"));
		assertEquals("Neve fresca a Campocatino", text(notification));
		// FLAG_AUTO_CANCEL makes a tap on the notification dismiss it.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void errorAndDeletedTypesPostTheirOwnTexts() {
		// Both pushes post under the same NOTIFICATION_ID, so the second replaces the first and
		// each assertion sees only its own text.
		assertTrue(text(push(new Intent().putExtra("message_type", "send_error"))).startsWith("Send error: "));
		assertTrue(text(push(new Intent().putExtra("message_type", "deleted_messages"))).startsWith("Deleted messages on server: "));
	}
}
