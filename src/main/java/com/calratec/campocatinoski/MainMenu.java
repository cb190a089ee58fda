/*
 * Hosts the app's tabbed screen. onCreate binds a pager to MainMenuMax, which supplies eight pages
 * with titles from CONTENT and icons from ICONS, and ties a TabPageIndicator to that pager. While
 * the activity is resumed, a broadcast receiver listens for connectivity changes and shows a
 * dialog when the connection is lost. The back key is redirected: on the webcamFragment or
 * poiFragment page it calls that fragment's showLista, finding the fragment through the static map
 * that the adapter fills as pages are created.
 */
package com.calratec.campocatinoski;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;

public class MainMenu extends FragmentActivity {
	ViewPagerNOSwipe pager;
    private homeFragment mFragment1;
    protected final IntentFilter mIntentFilter =
            new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    protected final ConnectionDetector mConnectionDetector =
            new ConnectionDetector();

    /**
     * CONTENT and ICONS are parallel arrays: index i holds the title and icon of page i, and
     * CONTENT's length sets the page count. Both must keep the same order and length as the cases
     * in getItem.
     */
    private static final String[] CONTENT = new String[] { "Impianti e Piste", "Informazioni", "webcam","meteo","skipass","skimap","mappa","servizi"};
    private static final int[] ICONS = new int[] {R.drawable.home_item,R.drawable.base_item,R.drawable.webcam_item,R.drawable.meteo_item,R.drawable.skipass_item,R.drawable.skimap_item,R.drawable.map_item,R.drawable.poi_item};
    
    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        
        // turn off the window's title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, which Android requires to be called before the content
        // view is set.
        setContentView(R.layout.simple_tabs);
        
        MainMenuMax adapter = new MainMenuMax(getSupportFragmentManager());
        
        pager = (ViewPagerNOSwipe)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive; pages further away are destroyed
        // and later rebuilt through instantiateItem.
        pager.setOffscreenPageLimit(1);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // The indicator reads titles and icons from the pager's adapter, so the adapter must be
        // set before this call.
        indicator.setViewPager(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver runs only while the
        // activity is in the foreground. The two calls must stay paired, or unregisterReceiver
        // throws.
        registerReceiver(mConnectionDetector, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectionDetector);
    }
    
    
    
    protected class ConnectionDetector extends BroadcastReceiver {
    	@Override
        public void onReceive(Context context, Intent intent) {
        	// The extra defaults to false, so a broadcast without it counts as still connected;
        	// only a true value opens the dialog.
        	boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        	if(noConnectivity) {
        		showPop("Connessione assente", "La connessione internet non sembra essere attiva!\nControllare le impostazioni e riprovare");
        	
        	}
        }
    }
    
    /**
     * Builds and shows a one-button alert on this activity; each call creates a new dialog, which
     * Ok simply dismisses.
     */
    public void showPop(String titolo, String Messaggio) {
	    AlertDialog.Builder builderpop = new AlertDialog.Builder(MainMenu.this);
	    builderpop.setTitle(titolo);
	    builderpop.setMessage(Messaggio);
	    builderpop.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int id) {
	        dialog.dismiss();
	     }
	    });
		AlertDialog dialog = builderpop.create();
		dialog.show();
	}
    @Override
	public void onBackPressed() {
	    Log.d("CDA", "onBackPressed Called");

	    // Positions 2 and 7 match the webcamFragment and poiFragment cases in getItem, and the
	    // casts below depend on that order. On any other page nothing happens, because
	    // super.onBackPressed is not called.
	    int index = pager.getCurrentItem();

	    if (index == 2) {

	    	MainMenuMax adapter = (MainMenuMax)pager.getAdapter();
	        // Returns the instance last created or restored for this position. The page shown
	        // always has one.
	        webcamFragment fragment = (webcamFragment)adapter.getFragment(index);

	        fragment.showLista();

	    }
	    if (index == 7) {

	    	MainMenuMax adapter = (MainMenuMax)pager.getAdapter();
	        poiFragment fragmentPoi = (poiFragment)adapter.getFragment(index);

	        fragmentPoi.showLista();

	    }
	}

    /**
     * Static nested, so it holds no reference to the activity; it reads only the static CONTENT
     * and ICONS arrays.
     */
    static class MainMenuMax extends FragmentStatePagerAdapter implements IconPagerAdapter {

        
        
        public MainMenuMax(FragmentManager fm) {
                super(fm);
        }
   
        @Override
        public CharSequence getPageTitle(int position) {
                // The modulo keeps any position inside CONTENT: for example, position 9 gives 9 %
                // 8 = 1 and returns INFORMAZIONI.
                return CONTENT[position % CONTENT.length].toUpperCase();
        }

        /* (non-Javadoc)
         * add the interface to implement the icon section
         */
        @Override
        public int getIconResId(int index) {
                // Unlike getPageTitle there is no modulo here, so index must be below
                // ICONS.length, which is 8.
                return ICONS[index];
        }


        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
                // Eight pages, so the pager asks for positions 0 to 7.
                return CONTENT.length;
        }
        /**
         * Static, so it is shared by every adapter instance and outlives activity recreation. Each
         * instantiateItem call overwrites its position.
         */
        static final HashMap<Integer, Fragment> mPageReferenceMap =  new HashMap<Integer, Fragment>();
        
        /**
         * Gets the Fragment at the requested position
         * @param key integer with the position
         * @return Fragment
         */
        public Fragment getFragment(int key) {
            // Returns null if no fragment has yet been created or restored for that position.
            return mPageReferenceMap.get(key);
        }
        /**
         * Also records the fragments that the pager restores without getItem, as after the
         * activity is recreated.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                // super returns the fragment the manager already holds for this position, or else
                // one from getItem with any saved state. Either way, the map entry for the
                // position is replaced.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mPageReferenceMap.put(position, fragment);
                return fragment;
        }

        /* (non-Javadoc)
         * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(int position) {
        	Fragment baseFrag;
        	// Each case creates a new fragment and records it in the map, and instantiateItem
        	// records it again right afterwards. An unknown position returns null.
        	switch (position) {
        	case 0:
                        baseFrag = new homeFragment();
                        mPageReferenceMap.put(0, baseFrag);
                        break;
                case 1:
                        baseFrag = new baseFragment();
                        mPageReferenceMap.put(1, baseFrag);
                        break;
                case 2:
                        baseFrag = new webcamFragment();
                        mPageReferenceMap.put(2, baseFrag);
                        break;
                case 3:
                	baseFrag = new MeteoFragment();
                        mPageReferenceMap.put(3, baseFrag);
                        break;
                case 4:
                        baseFrag = new skipassFragment();
                        mPageReferenceMap.put(4, baseFrag);
                        break;
                case 5:
                	baseFrag = new skimapFragment();
                        mPageReferenceMap.put(5, baseFrag);
                        break;
                case 6:
                	baseFrag = new mapV3Fragment();
                        mPageReferenceMap.put(6, baseFrag);
                        break;
                case 7:
                	baseFrag = new poiFragment();
                        mPageReferenceMap.put(7, baseFrag);
                        break;
                case 8:
                        baseFrag = new datimeteoFragment();
                        break;
                case 9:
                        baseFrag = new datimeteoFragment();
                        break;
                default:
                        baseFrag = null;
                        break;
            }
            return baseFrag;

        }

	}
}
