package com.calratec.campocatinoski;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Date;

/**
 * Weather page in a WebView. When shown, it reloads if more than five minutes have passed since
 * attach or the last reload.
 */
public final class MeteoFragment extends Fragment{

	Activity mActivity;
	private static final String KEY_CONTENT = "meteoFragment:Content";
	private String currentURL = "http://www.skiresort.example/meteo/index.php";
	WebView wv;
	SharedPreferences settingsUpdate; 
	
	public static MeteoFragment newInstance(String content) {
        MeteoFragment fragment = new MeteoFragment();

        return fragment;
    }

    private String mContent = "???";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        
    }
    
    public void onAttach(Activity activity) {
        super.onAttach(activity); 
        
        // Every attach overwrites the stored load time with the current time.
        mActivity = getActivity();
        
        // stores the time of the first load
        settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settingsUpdate.edit();
    	// Stored as epoch milliseconds in text and read back with Long.parseLong.
    	editor.putString("meteoLoader", String.valueOf((new Date()).getTime()));
    	editor.commit();
    }
    
    public void setMenuVisibility(boolean visible){
        super.setMenuVisibility(visible);

        // the != null check is here because if an app goes to sleep while
        // the fragment is on the screen it calls setMenuVisibility at startup
        // where mActivity is not set - without this app check it gives an error

        if(visible == true && mActivity != null) {
            
        	settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
        	Date now = new Date();
            // Defaults to now, so a missing key never triggers a reload. The threshold is
            // 5*60*1000 = 300000 ms.
            String meteoLoader = settingsUpdate.getString("meteoLoader", String.valueOf(now.getTime()));
            //Ricarico SOLO se sono passati più di 5 minuti dall'ultimo caricamento
        	if (now.getTime() > Long.parseLong(meteoLoader)+5*60*1000) {
        		
        		// the reload counts as the last load
        		settingsUpdate.edit().putString("meteoLoader", String.valueOf(now.getTime())).commit();
        		wv.loadUrl(currentURL);
        		
        	}
        }
    }
    
    public View v;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	v = inflater.inflate(R.layout.meteo_layout, container, false);
    			
    	wv=(WebView)v.findViewById(R.id.webPage);
    	
    	wv.getSettings().setJavaScriptEnabled(true);
    	wv.loadUrl(currentURL);

        
        return v;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	System.gc();
    	Runtime.getRuntime().gc();
    	// Dropping the root view reference lets the destroyed layout be collected.
    	v = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

}
