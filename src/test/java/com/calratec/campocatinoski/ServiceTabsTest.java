/*
 * Tests the service tabs: skipass prices and link buttons on tab 4, and the weather web page on
 * tab 3. With the server stopped, every data tab must show a network error. Loads that end after
 * MainMenu is recreated must leave no stray progress dialog and must not crash.
 */
package com.calratec.campocatinoski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ServiceTabsTest extends AppTestCase {

	@Test
	public void skipassShowsTodaysPricesAndOpensThePages() throws Exception {
		final View page = showTab(launch(), 4).getView();
		final ListView passes = (ListView) page.findViewById(R.id.skipassTable);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return passes.getAdapter().getCount() == 2;
			}
		});
		assertEquals("Stagione 2026/2027", text(page, R.id.stagione));
		View row = passes.getAdapter().getView(0, null, passes);
		assertEquals("Giornaliero", text(row, R.id.descrizione));
		assertEquals("Adulto", text(row, R.id.tipologia));
		// The price is expected with a euro sign after the number.
		assertEquals("30\u20ac", text(row, R.id.costo));

		page.findViewById(R.id.shop).performClick();
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		// Each button opens its page through an ACTION_VIEW intent, and the test reads the started
		// intents in click order.
		assertEquals("http://www.skiresort.example/acquista-online/", shop.getDataString());
		page.findViewById(R.id.sicurezza).performClick();
		Intent safety = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://www.skiresort.example/sicurezza-sulle-piste/", safety.getDataString());
	}

	@Test
	public void meteoLoadsTheWeatherPage() throws Exception {
		WebView web = (WebView) showTab(launch(), 3).getView().findViewById(R.id.webPage);
		assertEquals("http://www.skiresort.example/meteo/index.php", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void everyDataTabShowsNetworkErrorWithoutTheService() throws Exception {
		server.stop();
		MainMenu menu = launch();
		// Visiting all eight tabs in turn makes every data tab start its load at least once.
		for (int i = 0; i < 8; i++) {
			showTab(menu, i);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Five is the number of tabs that load data; the ski map and map tabs load none.
				return shownAlerts("Errore Network") == 5;
			}
		});
	}

	@Test
	public void loadsEndingAfterTheirPageIsGoneLeaveNoDialogAndNoCrash() throws Exception {
		MainMenu menu = launch();
		// the loads started from here on end only once their pages have gone
		List<Runnable> held = holdLoads();
		// Jumping without animation across tabs 7, 4 and 1 starts loads on several pages, all of
		// them held.
		menu.pager.setCurrentItem(7, false);
		menu.pager.setCurrentItem(4, false);
		menu.pager.setCurrentItem(1, false);
		// Recreating the activity destroys those pages while their loads are still queued.
		menuController.recreate();
		final MainMenu recreated = menuController.get();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Any progress dialog still showing must belong to the recreated MainMenu, not to the
			// destroyed one.
			assertTrue(!(d instanceof ProgressDialog) || !d.isShowing() || ((ContextWrapper) d.getContext()).getBaseContext() == recreated);
		}
		// Running the held loads now makes them finish against fragments that are gone.
		release(held);
		final ListView cams = (ListView) recreated.findViewById(R.id.webcamlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cams.getAdapter().getCount() == 2;
			}
		});
		// The webcam list of the recreated menu filling up shows that its own loads completed, and
		// no progress dialog from either set may be left showing.
		assertFalse(progressShown());
	}
}
