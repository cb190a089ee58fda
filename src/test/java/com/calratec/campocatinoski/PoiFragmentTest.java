/*
 * Covers the points-of-interest tab, index 7: the list, the detail view with its map, the
 * AndroidJS bridge, and Back returning from detail to list, also after MainMenu is recreated.
 * centerOf drives the map by calling the page-finished callback by hand and reading the
 * javascript: URL the fragment then loads. loaded and listed keep menu, page and list in fields
 * for the helpers to share.
 */
package com.calratec.campocatinoski;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PoiFragmentTest extends AppTestCase {

	private MainMenu menu;
	private View page;
	private ListView list;

	private void loaded() throws Exception {
		menu = launch();
		page = showTab(menu, 7).getView();
		listed();
	}

	/** Waits until the list that page holds shows every point. */
	private void listed() throws Exception {
		list = (ListView) page.findViewById(R.id.poitable);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Four rows are what every test below expects from the server.
				return list.getAdapter().getCount() == 4;
			}
		});
	}

	/** Taps row index and returns the call that the map page runs once loaded. */
	private String centerOf(int index) {
		list.performItemClick(null, index, index);
		WebView map = (WebView) page.findViewById(R.id.mapv3dett);
		assertEquals("file:///android_asset/osm_poi.html", shadowOf(map).getLastLoadedUrl());
		// The shadow WebView does not run the page, so onPageFinished is called by hand; the
		// fragment answers by loading a centerAt call.
		shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/osm_poi.html");
		// The last loaded URL is now that javascript: call, carrying latitude, longitude and
		// description.
		return shadowOf(map).getLastLoadedUrl();
	}

	@Test
	public void listDetailAndBack() throws Exception {
		loaded();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Rifugio Monna", text(row, R.id.nome));
		assertEquals("Rifugio in quota con cucina tipica", text(row, R.id.descrizione));
		thumbnail((ImageView) row.findViewById(R.id.logo));

		assertEquals("javascript:centerAt(42.1472,13.4931,'Rifugio in quota con cucina tipica')", centerOf(0));
		assertEquals(View.VISIBLE, page.findViewById(R.id.dettLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.listLayout).getVisibility());
		assertEquals("Rifugio Monna", text(page, R.id.nome));
		assertEquals("Rifugio in quota con cucina tipica", text(page, R.id.descrizione));
		assertEquals("Arrivo seggiovia", text(page, R.id.indirizzo));
		assertEquals("Guarcino", text(page, R.id.citta));
		assertEquals("0775 000444", text(page, R.id.telefono));
		assertEquals("www.rifugio.example", text(page, R.id.www));
		assertEquals("Rifugio", text(page, R.id.tipo));
		thumbnail((ImageView) page.findViewById(R.id.logoImage));

		WebView map = (WebView) page.findViewById(R.id.mapv3dett);
		((poiFragment.JSInterface) shadowOf(map).getJavascriptInterface("AndroidJS")).doEchoTest("ciao");
		assertEquals("ciao", ShadowToast.getTextOfLatestToast());

		// Back in the detail view must return to the list instead of leaving MainMenu.
		menu.onBackPressed();
		assertEquals(View.VISIBLE, page.findViewById(R.id.listLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.dettLayout).getVisibility());
	}

	@Test
	public void backReturnsToTheListAfterTheScreenIsRecreated() throws Exception {
		loaded();
		menuController.recreate();
		menu = menuController.get();
		// After recreation the old fragment views are gone, so the search runs over the whole new
		// pager to find the tab's list and detail views.
		page = menu.pager;
		listed();
		centerOf(0);
		menu.onBackPressed();
		assertEquals(View.VISIBLE, page.findViewById(R.id.listLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.dettLayout).getVisibility());
	}

	@Test
	public void mapFallsBackToTheResortWithoutANumericPosition() throws Exception {
		loaded();
		// Rows 1 to 3 have no numeric position, so all three fall back to the same resort
		// coordinates, 42.145889 and 13.496876.
		assertEquals("javascript:centerAt(42.145889,13.496876,'Noleggio e deposito sci')", centerOf(1));
		assertEquals("javascript:centerAt(42.145889,13.496876,'Parcheggio gratuito')", centerOf(2));
		assertEquals("javascript:centerAt(42.145889,13.496876,'Lezioni di sci e snowboard')", centerOf(3));
	}
}
