/*
 * Checks the info tab, index 1: its text fields and logo once the server data has loaded, what
 * number each call button dials, and that the buttons start nothing when the data never arrived.
 */
package com.calratec.campocatinoski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BaseFragmentTest extends AppTestCase {

	private View loaded() throws Exception {
		final View page = showTab(launch(), 1).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The logo appearing is taken as the sign that the info load has finished and
				// filled the fields.
				return ((ImageView) page.findViewById(R.id.logo)).getDrawable() != null;
			}
		});
		return page;
	}

	@Test
	public void showsTheResortInfo() throws Exception {
		View page = loaded();
		assertEquals("Campocatino Ski", text(page, R.id.societa));
		assertEquals("Localita Campocatino", text(page, R.id.indirizzo));
		assertEquals("Guarcino (FR)", text(page, R.id.citta));
		assertEquals("+39 0775 000111 -0775 000222", text(page, R.id.telefono));
		assertEquals("info@campocatino.example", text(page, R.id.email));
		assertEquals("www.campocatino.example", text(page, R.id.www));
		assertEquals("Impianti aperti tutti i giorni 8:30 - 16:30", text(page, R.id.orario));
		assertNotNull(((ImageView) page.findViewById(R.id.logo)).getDrawable());
	}

	@Test
	public void callButtonsCallTheResortNumbers() throws Exception {
		View page = loaded();
		page.findViewById(R.id.nVerde).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:800 000 333", call.getDataString());
		page.findViewById(R.id.nBlu).performClick();
		// nBlu is expected to dial only the first of the two numbers the telefono field shows.
		assertEquals("tel:+39 0775 000111", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void callButtonsCallNothingWhenTheInfoDidNotLoad() throws Exception {
		// Stopping the server before launch makes every load fail.
		server.stop();
		View page = showTab(launch(), 1).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test counts on exactly three such alerts once tab 1 is showing, and waits
				// for all of them so that no late failure lands after the clicks.
				return shownAlerts("Errore Network") == 3;
			}
		});
		page.findViewById(R.id.nVerde).performClick();
		page.findViewById(R.id.nBlu).performClick();
		// No intent at all: without loaded numbers the buttons must not start a call.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
