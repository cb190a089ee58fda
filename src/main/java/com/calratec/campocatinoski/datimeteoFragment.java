package com.calratec.campocatinoski;

import android.support.v4.app.Fragment;

/**
 * Weather data page of MainMenu's cases 8 and 9, past getCount, so never shown.
 */
public final class datimeteoFragment extends Fragment {
}
