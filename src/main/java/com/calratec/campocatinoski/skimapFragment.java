/*
 * Ski map tab: only inflates its layout; the image and any zoom or pan come from the layout's
 * views, with no code here.
 */
package com.calratec.campocatinoski;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ski map tab: the ski map as an image in a GestureImageView.
 */
public final class skimapFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.skimap_layout, container, false);
	}
}
