/*
 * Startup checks: launching through the splash gives a MainMenu with eight tabs labelled in order,
 * and each tab index shows its own page. The ski map has a drawable, the map WebView has loaded
 * its asset page, and the pager is the non-swiping one.
 */
package com.calratec.campocatinoski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.polites.android.GestureImageView;

import org.junit.Test;
import org.robolectric.Shadows;

public class LaunchTest extends AppTestCase {

	@Test
	public void splashOpensMainMenuWithEightTabs() throws Exception {
		MainMenu menu = launch();
		// The indicator wraps its tab views in its first child, so the tabs are counted one level
		// down.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(8, tabs.getChildCount());
		assertEquals("IMPIANTI E PISTE", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("SERVIZI", ((TextView) tabs.getChildAt(7)).getText().toString());
	}

	@Test
	public void eachTabShowsItsPage() throws Exception {
		MainMenu menu = launch();
		// One key view id per tab index 0 to 7, in tab order; finding it proves the right fragment
		// sits at that index.
		int[] views = { R.id.ListImpianti, R.id.societa, R.id.webcamlist, R.id.webPage, R.id.skipassTable, R.id.skimap, R.id.mapv3, R.id.poitable };
		for (int i = 0; i < views.length; i++) {
			assertNotNull("tab " + i, showTab(menu, i).getView().findViewById(views[i]));
		}
		GestureImageView skimap = (GestureImageView) showTab(menu, 5).getView().findViewById(R.id.skimap);
		assertNotNull(skimap.getDrawable());
		WebView map = (WebView) showTab(menu, 6).getView().findViewById(R.id.mapv3);
		assertEquals("file:///android_asset/osm_poi.html", Shadows.shadowOf(map).getLastLoadedUrl());
		assertTrue(menu.pager instanceof ViewPagerNOSwipe);
	}
}
