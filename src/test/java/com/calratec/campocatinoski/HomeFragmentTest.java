/*
 * Covers the home tab: the weather figures, totals and lift and slope lists from the server, the
 * message dialog shown once per message date, the five-minute reload rule kept in shared
 * preferences, and the tag-stripping helper that both homeFragment and baseFragment have.
 */
package com.calratec.campocatinoski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeFragmentTest extends AppTestCase {

	private MainMenu loaded() throws Exception {
		final MainMenu menu = launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the four-row slope list and the weather background, because the
				// assertions read both.
				return ((ListView) menu.findViewById(R.id.listPiste)).getAdapter().getCount() == 4
						&& menu.findViewById(R.id.meteo).getBackground() != null;
			}
		});
		return menu;
	}

	private static int image(View row, int id) {
		// getCreatedFromResId shows which drawable resource the adapter set, so open and closed
		// icons can be told apart.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsWeatherTotalsAndLists() throws Exception {
		MainMenu menu = loaded();
		View root = menu.getWindow().getDecorView();
		assertEquals("-3", text(root, R.id.txtTmp));
		assertEquals("25", text(root, R.id.h24));
		assertEquals("15", text(root, R.id.vento));
		assertEquals("NO", text(root, R.id.ventodir));
		assertEquals("95", text(root, R.id.hneve));
		assertEquals("1008", text(root, R.id.bar));
		assertEquals("15/12/2026 08:30:00", text(root, R.id.aggiornamento));
		assertEquals("2", text(root, R.id.impiantiapert));
		assertEquals("3200", text(root, R.id.pisteaperte));
		assertEquals("v.1.0", text(root, R.id.versione));

		ListView lifts = (ListView) menu.findViewById(R.id.ListImpianti);
		View lift = lifts.getAdapter().getView(0, null, lifts);
		assertEquals("Seggiovia Monna", text(lift, R.id.impianto));
		assertEquals(R.drawable.open, image(lift, R.id.statoImg));
		assertEquals(R.drawable.closed, image(lifts.getAdapter().getView(2, null, lifts), R.id.statoImg));

		ListView piste = (ListView) menu.findViewById(R.id.listPiste);
		// Rows are expected in the server's order, one difficulty icon each, with only the first
		// two slopes open.
		int[] difficulty = { R.drawable.nera, R.drawable.rossa, R.drawable.azzurra, R.drawable.fuoripista };
		for (int i = 0; i < difficulty.length; i++) {
			View pista = piste.getAdapter().getView(i, null, piste);
			assertEquals(difficulty[i], image(pista, R.id.difficoltaImg));
			assertEquals(i < 2 ? R.drawable.open : R.drawable.closed, image(pista, R.id.statoImg));
		}
	}

	@Test
	public void showsTheMessageOncePerMessageDate() throws Exception {
		loaded();
		// The second launch finds the message date already stored, so no new dialog appears;
		// shownAlerts still counts the first one.
		assertEquals(1, shownAlerts(null));
		loaded();
		assertEquals(1, shownAlerts(null));

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(homeFragment.PREFS_NAME, 0);
		// Storing an older date under messaggiotimestamp makes the server's message look new, so
		// the third launch shows it again and the count reaches 2.
		prefs.edit().putString("messaggiotimestamp", "2026-12-14 08:00:00").commit();
		loaded();
		assertEquals(2, shownAlerts(null));
	}

	@Test
	public void reloadsWhenShownAfterFiveMinutes() throws Exception {
		MainMenu menu = loaded();
		final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(homeFragment.PREFS_NAME, 0);
		// 301000 ms is five minutes plus one second, just past the 300000 ms reload age.
		final String old = String.valueOf(System.currentTimeMillis() - 301000);
		prefs.edit().putString("homeLoader", old).commit();
		// Moving away and back makes the home page visible again, which is when its age check
		// runs.
		showTab(menu, 1);
		showTab(menu, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A rewritten homeLoader timestamp is the only sign the test uses that a reload
				// happened.
				return !old.equals(prefs.getString("homeLoader", old));
			}
		});
		assertNotEquals(old, prefs.getString("homeLoader", old));
	}

	@Test
	public void removeTagsStripsTagsAndLeavesAnOpenOne() {
		homeFragment home = new homeFragment();
		assertEquals("25 cm di neve", home.removeTags("<p>25 cm di <b>neve</b></p>"));
		// A '<' with no closing '>' after it survives as it is; the same cases are checked on
		// baseFragment so that both copies agree.
		assertEquals("a b <c", home.removeTags("a <i>b</i> <c"));
		baseFragment base = new baseFragment();
		assertEquals("aperto 8:30", base.removeTags("<p>aperto <b>8:30</b></p>"));
		assertEquals("a b <c", base.removeTags("a <i>b</i> <c"));
	}
}
