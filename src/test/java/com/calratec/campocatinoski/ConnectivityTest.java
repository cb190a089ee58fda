/*
 * Checks MainMenu's reaction to connectivity broadcasts. A change with the no-connectivity extra
 * raises one "Connessione assente" alert while the menu is resumed, and a plain change raises
 * none. Once the menu is paused, the same broadcast adds nothing.
 */
package com.calratec.campocatinoski;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;

public class ConnectivityTest extends AppTestCase {

	private void broadcast(Intent intent) {
		menuController.get().sendBroadcast(intent);
		// Idling runs the receivers the broadcast reached before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lostConnectionShowsADialogWhileTheMenuIsInFront() throws Exception {
		launch();
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(0, shownAlerts("Connessione assente"));
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertEquals(1, shownAlerts("Connessione assente"));

		menuController.pause();
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertEquals(1, shownAlerts("Connessione assente"));
	}
}
