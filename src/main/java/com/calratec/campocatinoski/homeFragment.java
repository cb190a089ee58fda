/*
 * Shows a ski station's home page: current weather readings, the last update time, a summary of
 * open lifts and runs, and two lists of lifts and runs, all filled from one JSON reply. Views are
 * found in onCreateView, and the lists get their adapters in onActivityCreated. JSONParse fetches
 * the reply off the main thread, then on the main thread writes the readings, refills both list
 * data sources in place, notifies the adapters and starts loadImageTask for the weather icon. A
 * load runs on every attach, and again when the page becomes visible if the last good load, stored
 * as "homeLoader" in shared preferences, is more than five minutes old. A server message is shown
 * once per distinct "data" value, tracked by "messaggiotimestamp".
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class homeFragment extends Fragment {
    /**
     * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CONTENT = "homeFragment:Content";
    private String mContent = "???";
    //URL to get JSON
	private static String url = "http://myski.skidata.example/ajax/get_dati_stazione_limit/2/1/0";
	private TextView versione;
	private TextView update;
	private TextView temp;
	private TextView h24;
	private TextView vento;
	private TextView dir_vento;
	private TextView hneve;
	private TextView bar;
	private Context context;
	private TextView impiantiaperti;
	private TextView pisteaperte;
	private ImageView meteo;
	/**
	 * Preferences holding "homeLoader", the millis of the last load as a string, and
	 * "messaggiotimestamp", the "data" value of the last message handled.
	 */
	SharedPreferences settingsUpdate;
	JSONParser jsonParser = new JSONParser();
	
public static final String PREFS_NAME = "CampocatinoSKI";	
	
	// JSON Node names
	private static final String TAG_STAZ_ID = "id_stazione";
	/**
	 * Keys read from each object of the "impianti" array when building ImpiantiVO entries.
	 */
	private static final String TAG_IMP_NODE = "impianti";
	private static final String TAG_IMP_ID = "id_impianto_risalita";
	private static final String TAG_IMP_NAME = "nome";
	private static final String TAG_IMP_POSTI = "numero_posti";
	private static final String TAG_IMP_PORT = "portata";
	private static final String TAG_IMP_STATO = "stato";
	private static final String TAG_IMP_TIPO = "tipo";
	private static final String TAG_IMP_QUOTA = "quota";
	private static final String TAG_IMP_VALLE = "valle";
	private static final String TAG_IMP_GPS = "gps";
	private static final String TAG_IMP_LUN = "lunghezza_mt";
	
	
	
	JSONArray impianti = null;
	JSONArray piste = null;
	JSONArray result = null;
	/**
	 * Lists owned by the fragment and handed to the adapters; loads clear and refill them rather
	 * than replacing them, so the adapters keep pointing at the same list.
	 */
	private ArrayList<ImpiantiVO> datasourceImpianti;
    private ImpiantiAdapter adapterImpianti;
	private ListView impiantiTable;
	
	private ArrayList<PisteVO> datasourcePiste;
    private PisteAdapter adapterPiste;
	private ListView pisteTable;
	
	/**
	 * Shared by all JSONParse runs; each run dismisses the previous dialog before making a new
	 * one, so overlapping loads leave only one showing.
	 */
	private ProgressDialog pDialog;

	public View v;
	Activity mActivity = null;
	

public homeFragment() {
    
}

public static homeFragment newInstance(String content) {
    homeFragment fragment = new homeFragment();
    return fragment;
}


@Override
public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.mActivity = activity;
    context = activity;
    // Starts a load as soon as the fragment is attached; the results are applied in onPostExecute
    // to views that onCreateView sets.
    JSONParse jpS = new JSONParse();
    jpS.execute();
}

@Override
public void setMenuVisibility(final boolean visible) {
    super.setMenuVisibility(visible);
    // mActivity is only set in onAttach, so this skips calls made before attachment and calls that
    // hide the page.
    if (this.mActivity != null && visible) {
    	
    	settingsUpdate = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	Date now = new Date();
    	// With no stored time the default is now, so the test below fails and no extra load starts
    	// here; onAttach has already started one.
    	String homeLoader = settingsUpdate.getString("homeLoader", String.valueOf(now.getTime()));
    	
    	// 300000 ms is five minutes. For a stored 1000000, a reload starts only once now exceeds
    	// 1300000. A stored "0", written after a parse error, always reloads.
    	if (now.getTime() > ( Long.parseLong(homeLoader) + 300000 ) ) {
    		JSONParse jpS = new JSONParse();
    		jpS.execute();	
    	}
    	
    	
    	        
	}
}

@Override
public void onCreate(Bundle bundle) {
    super.onCreate(bundle);    
    
    // Restores the value written by onSaveInstanceState.
    if (bundle != null && bundle.containsKey(KEY_CONTENT)) {
        mContent = bundle.getString(KEY_CONTENT);
    }
}


/*
 * Called when the fragment's activity has been created and this
 * fragment's view hierarchy instantiated.  It can be used to do final
 * initialization once these pieces are in place, such as retrieving
 * views or restoring state.  It is also useful for fragments that use
 * setRetainInstance(boolean) to retain their instance, as this callback
 * tells the fragment when it is fully associated with the new activity instance.
 */
@Override 
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// Runs after onCreateView, so impiantiTable and pisteTable are already found; onPostExecute
	// needs these lists and adapters to exist.
	datasourceImpianti = new ArrayList<ImpiantiVO>();
    adapterImpianti = new ImpiantiAdapter(getActivity(), R.id.ListImpianti, datasourceImpianti);
    impiantiTable.setAdapter(adapterImpianti);
    
    datasourcePiste = new ArrayList<PisteVO>();
    adapterPiste = new PisteAdapter(getActivity(), R.id.listPiste, datasourcePiste);
    pisteTable.setAdapter(adapterPiste);
} 


/**
 * Opens the URL's content as a stream and decodes it into a Drawable; any exception yields null.
 * This is a blocking network call, so it runs from loadImageTask.doInBackground.
 */
public Drawable LoadImageFromWeb(String url)
{
	try
	{
		InputStream is = (InputStream) new URL(url).getContent();
		Drawable d = Drawable.createFromStream(is, "src name");
		is.close();
		return d;
	}catch (Exception e) {
		return null;
	}
}  

/**
 * Fetches and applies the home JSON. doInBackground runs off the main thread; onPreExecute and
 * onPostExecute run on it.
 */
private class JSONParse extends AsyncTask<URL, Void, JSONObject> {
        
    	/*
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) pDialog.dismiss();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Carico i dati...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            
        }

        /*
         * getting JSON string from URL
         */
        @Override
        protected JSONObject doInBackground(URL... args) {
        	JSONParser jParser = new JSONParser();
        	// A null result is reported by onPostExecute as a network error.
        	JSONObject json_home = jParser.getJSONFromUrl(url);
        	return json_home;
        }
       

        @Override
        protected void onPostExecute(JSONObject json) {
       
            // Dismissed first so the dialog closes on every outcome, including when the fragment
            // has been detached.
            pDialog.dismiss();
            // the page has gone while loading; its next attach loads again
            if (getActivity() == null) return;
            
            if (json != null) {
            
            	try {
            		
            		// The load time is committed before parsing; if parsing then throws, the catch
            		// resets it to "0" so the next visible check reloads.
            		settingsUpdate = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            	    SharedPreferences.Editor editor = settingsUpdate.edit();
            	    Date now = new Date();
            	    editor.putString("homeLoader", String.valueOf(now.getTime()));
            	    editor.commit();
            		
            		//Getting Arrays
					result = json.getJSONArray("result");
					piste = json.getJSONArray("piste");
					impianti = json.getJSONArray("impianti");
					
					//prendo i valori del Meteo
	            	JSONObject e = result.getJSONObject(0);
	            	Log.d("RESULT",e.toString());
	            	
	            	temp.setText(e.getString("tday"));      
	            	Log.d("RESULT",e.getString("tday"));      
	                h24.setText(e.getString("hmin"));
	                vento.setText(e.getString("ws"));
	                dir_vento.setText(e.getString("wd"));
	                hneve.setText(e.getString("hmax"));
	                
	                bar.setText(e.getString("hPa"));
	                
	                // "data" is read as a date part and a time part separated by a space, and the
	                // date part is split on "-" for reordering below.
	                String[] data_spli = e.getString("data").split(" ");
	                String[] data = data_spli[0].split("-");
	                //controllo se devo far vedere il messaggio
            		settingsUpdate = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            		String messaggiotimestamp = settingsUpdate.getString("messaggiotimestamp", "");
            		
            		// A message is shown when nothing is stored yet or the stored "data" differs
            		// from this reply's, and only if its body is non-empty. In both cases the
            		// current "data" is stored, so repeated replies with the same "data" never
            		// show it again.
            		if (!messaggiotimestamp.equals("")) {
            			String mDataAtt = e.getString("data");
	                	if (!messaggiotimestamp.equals(mDataAtt)) {
	                		if (!e.getString("corpo_messaggio").equals("")) {
	                			// removeTags strips the markup first, so the WebView receives the
	                			// text without its tags.
	                			showPopWeb(e.getString("titolo_messaggio"),removeTags(e.getString("corpo_messaggio")));
	                		}
	                		//aggiorno la data del messaggio
                	    	SharedPreferences.Editor editor2 = settingsUpdate.edit();
                	    	editor2.putString("messaggiotimestamp", e.getString("data"));
                	    	editor2.commit();
	                	}
	                } else {
	                	if (!e.getString("corpo_messaggio").equals("")) {
	                		showPopWeb(e.getString("titolo_messaggio"),removeTags(e.getString("corpo_messaggio")));
	                	}
	                	SharedPreferences.Editor editor2 = settingsUpdate.edit();
            	    	editor2.putString("messaggiotimestamp", e.getString("data"));
            	    	editor2.commit();
	                }
	            
	                
	                // For date parts Y, M, D and time T, this shows "D/M/Y T": the day first and
	                // the year last.
	                update.setText(data[2] + "/" + data[1] + "/" + data[0] + " " + data_spli[1]);
	                
	                //prendo il riepilogo
	                String pisteApertejs = json.getString("lunghezza_piste");                
	                pisteaperte.setText(pisteApertejs);
	                
	                String impiantiApertijs = json.getString("impianti_attivi");                
	                impiantiaperti.setText(impiantiApertijs);
	                
	                
	                //versione
	                PackageManager manager = context.getPackageManager();
	                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	                versione.setText("v." + info.versionName);
	                
	                
	                // Lift entries are built into a temporary list first. If any key is missing,
	                // the JSONException leaves the displayed list untouched.
	                ArrayList<ImpiantiVO> tmp = new ArrayList<ImpiantiVO>();
                
	                for (int i = 0; i < impianti.length(); i++) {
	                    JSONObject ce = impianti.getJSONObject(i);
	                    ImpiantiVO nelem = new ImpiantiVO();
	                    nelem.setImpiantoId(ce.getInt(TAG_IMP_ID));
	                    nelem.setName(ce.getString(TAG_IMP_NAME));
	                    nelem.setPosti(ce.getString(TAG_IMP_POSTI));
	                    nelem.setPortata(ce.getString(TAG_IMP_PORT));
	                    nelem.setActive(ce.getInt(TAG_IMP_STATO));
	                    nelem.setTipo(ce.getString(TAG_IMP_TIPO));
	                    nelem.setQuota(ce.getString(TAG_IMP_QUOTA));
	                    nelem.setValle(ce.getString(TAG_IMP_VALLE));
	                    nelem.setGps(ce.getString(TAG_IMP_GPS));
	                    nelem.setLunghezza(ce.getString(TAG_IMP_LUN));
	                    tmp.add(nelem);
	                }
	            
	                // Refilled in place and then notified, so the adapter redraws with the new
	                // rows.
	                datasourceImpianti.clear();
	                datasourceImpianti.addAll(tmp);
	                adapterImpianti.notifyDataSetChanged();
	                
	                ArrayList<PisteVO> tmp2 = new ArrayList<PisteVO>();
	                
	                for (int i = 0; i < piste.length(); i++) {
	                       JSONObject pe = piste.getJSONObject(i);
	                       PisteVO npelem = new PisteVO();
	                       npelem.setPistaId(pe.getInt("id_pista"));
	                       npelem.setName(pe.getString("nome"));
	                       npelem.setStazioneId(pe.getInt("id_stazione"));
	                       npelem.setLunghezza(pe.getString("lunghezza_mt"));
	                       npelem.setQuota(pe.getString("quota"));
	                       npelem.setValle(pe.getString("valle"));
	                       npelem.setGps(pe.getString("gps"));
	                       npelem.setStato(pe.getInt("stato"));
	                       npelem.setDifficolta(pe.getString("tipo"));
	                       npelem.setDislivello(pe.getString("dislivello"));
	                       tmp2.add(npelem);
	                }
	                
	                datasourcePiste.clear();
	                datasourcePiste.addAll(tmp2);
	                adapterPiste.notifyDataSetChanged();
	                
	                // The weather icon is fetched by its own task after the lists are filled.
	                new loadImageTask().execute("http://www.skidata.example/campocatino/getmeteo_current_icon.php");
	            
				} catch (JSONException e) {
					e.printStackTrace();
					// a reply that doesn't parse counts as no load
					settingsUpdate.edit().putString("homeLoader", "0").commit();
					showPop("Errore Network","Impossibile recuperare i dati remoti");
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
            
            } else {
            	showPop("Errore Network","Impossibile recuperare i dati remoti");
            }

        }
    }

/**
 * Holds one row's lift name, type, seats and capacity labels and its status image; it has no
 * logic.
 */
public static class ViewHolder {
	
	public TextView impiantoLbl;
	public TextView tipoLbl;
	public TextView postiLbl;
	public TextView portataLbl;
	public ImageView statoIMG;
	
}

/**
 * Repeatedly cuts out the text from the first "<" to the next ">" after it, inclusive, until no
 * complete tag remains. Example: "<b>Hi</b> x" becomes "Hi</b> x", then "Hi x". Text with no "<"
 * is returned unchanged.
 */
public String removeTags(String lett) {
	String returnString = lett ;

	int minorSegno = 0;
	int firstPos = 0;
	int lastPos = 0;
	
	while (minorSegno != -1 ) {
		minorSegno = lett.indexOf("<");
		
		firstPos = lett.indexOf("<");
		lastPos =  lett.indexOf(">", firstPos);

		
		if (( firstPos != -1 ) && (lastPos != -1)){
			returnString = lett.substring(0, firstPos).concat(lett.substring((lastPos + 1), lett.length()));
			lett = returnString;
		} else {
			// a "<" without a closing ">" is left as it is
			break;
		}
		
	}
	

	return returnString;
}

/**
 * Plain title and message alert whose Ok button only dismisses it; used for network and parse
 * errors.
 */
public void showPop(String titolo, String Messaggio)
{ 
    AlertDialog.Builder builderpop = new AlertDialog.Builder(getActivity());
    builderpop.setTitle(titolo);
    builderpop.setMessage(Messaggio);
    builderpop.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
           }
    });
    
    AlertDialog alert11 = builderpop.create();
    alert11.show(); 
}

/**
 * Shows the message as HTML inside a WebView placed in a dialog with a Close button.
 */
public void showPopWeb(String titolo, String Messaggio)
{ 
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        WebView wv = new WebView(getActivity());
        wv.loadData(Messaggio,"text/html","UTF-8");
        // Loading the URL and returning true keeps followed links inside this WebView instead of
        // handing them to another app.
        wv.setWebViewClient(new WebViewClient()
        {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                        view.loadUrl(url);
                        return true;
                }
        });
 
        alert.setView(wv);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener()
        {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                       dialog.dismiss();
                }
                });  
        
        alert.show();
}

@Override 
public void onDestroyView() {
	super.onDestroyView();
	// Closes a dialog still showing from a load, so it does not outlive the view.
	if (pDialog != null) pDialog.dismiss();
    System.gc();
    Runtime.getRuntime().gc();
	// Releases the inflated view; the TextView fields still point at its children until the next
	// onCreateView.
	v = null;
} 

@Override
public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
   // Finds every view written by onPostExecute and loadImageTask; these fields must be set before
   // those callbacks run.
   v = inflater.inflate(R.layout.home_layout, container, false);
	
   //Home
   temp = (TextView) v.findViewById(R.id.txtTmp);
   h24 = (TextView) v.findViewById(R.id.h24);    
   vento = (TextView) v.findViewById(R.id.vento);
   dir_vento  = (TextView) v.findViewById(R.id.ventodir);
   dir_vento.setBackgroundResource(R.drawable.holde);
   hneve = (TextView) v.findViewById(R.id.hneve);    
   bar = (TextView) v.findViewById(R.id.bar);
   meteo = (ImageView) v.findViewById(R.id.meteo);
   
   impiantiTable = (ListView)  v.findViewById(R.id.ListImpianti);
   pisteTable = (ListView)  v.findViewById(R.id.listPiste);
   
   impiantiaperti = (TextView) v.findViewById(R.id.impiantiapert);
   pisteaperte = (TextView) v.findViewById(R.id.pisteaperte);
   
   versione = (TextView) v.findViewById(R.id.versione);
   update = (TextView) v.findViewById(R.id.aggiornamento);

	return v;
}

@Override
public void onResume() {
    super.onResume();
}

/*
 * Save the current content of the fragment so it can be restored
 * during orientation changes.
 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
 */
@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(KEY_CONTENT, mContent);
}

/**
 * Downloads an image in the background and sets it as the weather view's background on the main
 * thread.
 */
public  class loadImageTask extends AsyncTask<String, Void, Void>{
	 Drawable imgLoad;
     @Override
     protected void onPreExecute() {
             super.onPreExecute();
     }
     @Override
     protected Void doInBackground(String... params) {
             imgLoad = LoadImageFromWeb(params[0]);
             return null;
     }
     @Override
     protected void onPostExecute(Void result) {
             super.onPostExecute(result);
             // After a failed download imgLoad is null, which clears the background.
             meteo.setBackgroundDrawable(imgLoad);
             meteo.setScaleType(ImageView.ScaleType.FIT_CENTER);
     }
     }

}
