/*
 * Map tab: inflates the map layout, enables JavaScript in its WebView and loads the map page
 * bundled in the app's assets. The page is loaded again each time the fragment's view is created.
 */
package com.calratec.campocatinoski;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Map tab: the map page asset in a WebView, showing the resort.
 */
public final class mapV3Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mapv3_layout, container, false);
		WebView map = (WebView) v.findViewById(R.id.mapv3);
		map.getSettings().setJavaScriptEnabled(true);
		map.loadUrl("file:///android_asset/osm_poi.html");
		return v;
	}
}
