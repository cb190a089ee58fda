/*
 * Loads the points of interest for one resort from a JSON endpoint and fills a list and detail
 * views with them, keeping the last successful load time in shared preferences under "poiLoader".
 * onAttach always starts a JSONParsePOI task, and setMenuVisibility starts another once the saved
 * time is more than five minutes old. The task's onPostExecute turns each JSON object into a
 * PoiVO, swaps them into datasourcePOI and notifies adapterPoi. A row tap fills the detail views,
 * stores a centerAt script in centerURL and reloads the local map page. MyAppWebViewClient then
 * runs that script when the page finishes loading.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.views.MapController;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Shows the points of interest returned by URL_POI as a list, and swaps to a detail pane with a
 * WebView map when a row is tapped. Only one of the two panes is visible at a time.
 */
public final class poiFragment extends Fragment {

    private Context mContext;
    private Activity mActivity;
    private MapController mapController;
    private TextView nome, descrizione, indirizzo, citta, telefono, www, tipo;
    public ImageLoader imageloader;
    private WebView mapDettaglio;
    /**
     * Raw array from the last reply that reached onPostExecute, kept alongside the parsed list.
     */
    private JSONArray pois = null;
    private ArrayList<PoiVO> datasourcePOI;
    private POIAdapter adapterPoi;
    private LinearLayout masterLay;
    private RelativeLayout relativedettLay;
    private LinearLayout dettaglioLay;

    private ImageView logoPoi;

    SharedPreferences settingsUpdate;

    private static final String URL_POI = "http://api.skiresort.example/ajax/get_poi_by_idStazione/2";
    private static final String KEY_CONTENT = "poiFragment:Content";
    /**
     * Restored from the saved state in onCreate and written back in onSaveInstanceState under
     * KEY_CONTENT.
     */
    private String mContent = "???";
    public View v;
    private ListView poiTable;
    private ProgressDialog pDialogBase;

    ImageLoader imageLoader;


    /**
     * True only while the detail pane is showing; a row tap sets it, and showLista,
     * setMenuVisibility and onCreateView clear it.
     */
    boolean isDettaglioVisible = false;

    /**
     * Local asset page that the map WebView reloads on every row tap.
     */
    private String url;

    public static poiFragment newInstance(String content) {
        poiFragment fragment = new poiFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch started in onAttach writes into this list and notifies this adapter in
        // onPostExecute, so both are in place before the results are applied.
        datasourcePOI = new ArrayList<PoiVO>();
        adapterPoi = new POIAdapter(getActivity(), R.id.poitable, datasourcePOI);
        poiTable.setAdapter(adapterPoi);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the rows so a later attach starts from an empty list until its own fetch
        // completes.
        datasourcePOI.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Each attach loads, whatever the saved time, so returning to the activity always
        // refreshes the list.
        JSONParsePOI parser = new JSONParsePOI();
        parser.execute();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // The mActivity check keeps preferences from being read before the first attach.
        if ((mActivity != null) && (visible)) {
            settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
            Date now = new Date();
            // A missing key defaults to now, so the test below fails and no reload starts. For
            // example, a saved 1,000,000 ms triggers a reload once the clock passes 1,300,000 ms.
            String poiLoader = settingsUpdate.getString("poiLoader", String.valueOf(now.getTime()));
            if (now.getTime() > (Long.parseLong(poiLoader) + 300000)) {
                JSONParsePOI parser = new JSONParsePOI();
                parser.execute();
            }
        }
        // Runs on every visibility change, shown or hidden, so the page always comes back on the
        // list pane.
        if (isDettaglioVisible) {
            masterLay.setVisibility(View.VISIBLE);
            dettaglioLay.setVisibility(View.GONE);
            isDettaglioVisible = false;
        }
    }

    /**
     * Returns to the list pane; does nothing when the list is already showing.
     */
    public void showLista() {
        if (isDettaglioVisible) {
            masterLay.setVisibility(View.VISIBLE);
            dettaglioLay.setVisibility(View.GONE);
            isDettaglioVisible = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pDialogBase != null) pDialogBase.dismiss();
        // Drops the rows along with the view; onActivityCreated builds a fresh list and adapter
        // for the next view.
        datasourcePOI.clear();
        v = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.poi_layout, container, false);
        imageLoader = new ImageLoader(getActivity().getApplicationContext());
        poiTable = (ListView) v.findViewById(R.id.poitable);
        masterLay = (LinearLayout) v.findViewById(R.id.listLayout);
        masterLay.setVisibility(View.VISIBLE);
        dettaglioLay = (LinearLayout) v.findViewById(R.id.dettLayout);
        dettaglioLay.setVisibility(View.GONE);
        isDettaglioVisible = false;
        poiTable.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter was built over datasourcePOI, so a row position indexes this list
                // directly.
                PoiVO aPoi = datasourcePOI.get(position);

                masterLay.setVisibility(View.GONE);
                dettaglioLay.setVisibility(View.VISIBLE);
                Log.d("LOGOI URL", aPoi.getlogourl());
                isDettaglioVisible = true;

                // A position without two comma-separated parts, empty included, falls back to the
                // fixed coordinates below.
                String coordinateFull = aPoi.getGps();
                if (coordinateFull.split(",").length < 2) {
                    // default campocatino
                    coordinateFull = "42.145889,13.496876";
                }
                // For example, "42.1, 13.4" splits into "42.1" and " 13.4"; the extra parts of
                // "1,2,3" are ignored.
                String[] gps = coordinateFull.split(",");
                Log.d("GPS", "GPS lat-lon = " + gps[0] + " " + gps[1]);

                String lat;
                String lon;
                try {
                    // Parsing and printing again normalises each part, so " 13.4" becomes "13.4";
                    // a non-number in either part sends both values to the fixed coordinates.
                    lat = String.valueOf(Double.parseDouble(gps[0].trim()));
                    lon = String.valueOf(Double.parseDouble(gps[1].trim()));
                } catch (NumberFormatException e) {
                    // default campocatino
                    lat = "42.145889";
                    lon = "13.496876";
                }

                // escape the description so it stays inside the JavaScript string literal
                String descrizioneJs = aPoi.getDescrizione().replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are doubled first, so the backslashes added before quotes and line
                // breaks are not doubled again; for example, Bar d'Oro becomes Bar d\'Oro. The
                // call is only stored here because the map page has not loaded yet.
                centerURL = "javascript:centerAt(" + lat + "," + lon + ",'" + descrizioneJs + "')";
                nome.setText(aPoi.getName());
                descrizione.setText(aPoi.getDescrizione());
                indirizzo.setText(aPoi.getIndirizzo());
                citta.setText(aPoi.getCitta());
                www.setText(aPoi.getWWW());
                telefono.setText(aPoi.getTelefono());
                tipo.setText(aPoi.getTipo());

                imageloader = new ImageLoader(mActivity.getApplicationContext());

                // The logo name from the reply is appended to a fixed upload folder, and
                // ImageLoader places the image in logoPoi.
                imageloader.DisplayImage(
                        "http://api.skiresort.example/myski/assets/uploads/files/poi/"+aPoi.getlogourl(),
                        logoPoi);

                // The reload fires onPageFinished, which runs centerURL, so centerURL has to be
                // set before this call.
                mapDettaglio.loadUrl(url);

            }
        });
        // These lookups run after the listener is registered; that works because the listener only
        // reads the views later, when a row is tapped.
        nome = (TextView) v.findViewById(R.id.nome);
        descrizione = (TextView) v.findViewById(R.id.descrizione);
        telefono = (TextView) v.findViewById(R.id.telefono);
        indirizzo = (TextView) v.findViewById(R.id.indirizzo);
        descrizione = (TextView) v.findViewById(R.id.descrizione);
        citta = (TextView) v.findViewById(R.id.citta);
        www = (TextView) v.findViewById(R.id.www);
        tipo = (TextView) v.findViewById(R.id.tipo);
        logoPoi = (ImageView) v.findViewById(R.id.logoImage);

        mapDettaglio = (WebView) v.findViewById(R.id.mapv3dett);
        url = "file:///android_asset/osm_poi.html";
        JSInterface myJavaScriptInterface = new JSInterface(
                getActivity().getApplicationContext());
        // JavaScript is needed for the centerAt call that onPageFinished loads.
        mapDettaglio.getSettings().setJavaScriptEnabled(true);
        mapDettaglio.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        // Makes doEchoTest callable from the map page as AndroidJS.doEchoTest.
        mapDettaglio.addJavascriptInterface(myJavaScriptInterface, "AndroidJS");
        mapDettaglio.setWebViewClient(new MyAppWebViewClient());
        return this.v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    /**
     * Fetches the POI array off the main thread and applies it on the UI thread in onPostExecute.
     * The URL parameters are ignored; it always reads URL_POI.
     */
    private class JSONParsePOI extends AsyncTask<URL, Void, JSONArray> {
        /**
         * The task's own preferences handle, set at the start of the success path and reused by
         * the parse-error branch.
         */
        SharedPreferences settingsUpdate;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A task started while another is running replaces the dialog already showing.
            if (pDialogBase != null) pDialogBase.dismiss();
            pDialogBase = new ProgressDialog(getActivity());
            pDialogBase.setMessage("Carico i dati...");
            pDialogBase.setIndeterminate(false);
            pDialogBase.setCancelable(true);
            pDialogBase.show();
        }

        @Override
        protected JSONArray doInBackground(URL... urls) {

            JSONArray jsonBase;

            JSONParserRetArray jParser = new JSONParserRetArray();
            // A blocking network read on the worker thread; onPostExecute treats a null result as
            // a network error.
            jsonBase = jParser.getJSONFromUrl(URL_POI);

            return jsonBase;

        }

        @Override
        protected void onPostExecute(JSONArray jsonArr) {
            pDialogBase.dismiss();
            // the page has gone while loading; its next attach loads again
            if (getActivity() == null) return;
            if (jsonArr != null) {
                try {
                    settingsUpdate = getActivity().getSharedPreferences(
                            "CampocatinoSKI", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settingsUpdate.edit();
                    Date now = new Date();
                    // The load time is saved in milliseconds before any parsing, and the catch
                    // below overwrites it if parsing fails.
                    String data_start = String.valueOf(now.getTime());
                    editor.putString("poiLoader", data_start);
                    editor.commit();
                    // Rows are collected in a temporary list, so a parse error partway through
                    // leaves the displayed list unchanged.
                    ArrayList<PoiVO> tempPois = new ArrayList<PoiVO>();
                    pois = jsonArr;
                    for (int i = 0; i < pois.length(); i++) {
                        JSONObject jObj = pois.getJSONObject(i);
                        PoiVO aPoi = new PoiVO();

                        // getString throws when a key is absent, so one object missing any of
                        // these eleven keys fails the whole load.
                        aPoi.setDescrizione(jObj.getString("descrizione"));
                        aPoi.setTipo(jObj.getString("tipologia"));
                        aPoi.setLogourl(jObj.getString("file_url"));
                        aPoi.setGps(jObj.getString("posizione"));
                        aPoi.setName(jObj.getString("nome"));
                        aPoi.setCitta(jObj.getString("citta"));
                        aPoi.setIndirizzo(jObj.getString("indirizzo"));
                        aPoi.setTelefono(jObj.getString("telefono"));
                        aPoi.setWWW(jObj.getString("www"));
                        aPoi.setSponsor(jObj.getString("sponsor"));
                        aPoi.setTipoSponsor(jObj.getString("tipo_sponsor"));

                        tempPois.add(aPoi);
                    }
                    datasourcePOI.clear();
                    datasourcePOI.addAll(tempPois);
                    adapterPoi.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a reply that doesn't parse counts as no load
                    settingsUpdate.edit().putString("poiLoader", "0").commit();
                    showPop("Errore Network", "Impossibile recuperare i dati remoti");
                }
            } else {
                // With no reply, the saved time is left as it was and only the alert is shown.
                showPop("Errore Network",
                        "Impossibile recuperare i dati remoti");
            }
        }
    }

    /**
     * Only writes a debug log line when getLocation is called.
     */
    public class Locater {
        public void getLocation() {
            Log.d("DEV MAPS","dev maps");
        }
    }

    /**
     * Bridge object exposed to the map page; it shows the page's text as a short toast.
     */
    public class JSInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        public JSInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void doEchoTest(String echo) {
            Toast toast = Toast.makeText(mContext, echo, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private String centerURL;

    /**
     * Keeps hostless links inside the map and centres the map each time a page finishes loading.
     */
    public class MyAppWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL with an empty host stays in the WebView; any other URL is handed to the system
            // as an ACTION_VIEW intent, and true tells the WebView not to load it.
            if (Uri.parse(url).getHost().length() == 0) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            view.getContext().startActivity(intent);

            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {

            // Runs the centerAt script built by the last row tap against the page that just
            // loaded.
            mapDettaglio.loadUrl(centerURL);
        }
    }




    /**
     * Shows a one-button alert on the current activity; the button only closes it.
     */
    public void showPop(String titolo, String Messaggio) {
        AlertDialog.Builder builderpop = new AlertDialog.Builder(getActivity());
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

    ItemizedOverlay<OverlayItem> currentLocationOverlay;

    /**
     * Reads the URL on the calling thread and decodes its content into a Drawable. Any exception,
     * including a failed read or decode, returns null.
     */
    public Drawable LoadPoiFromWeb (String url){
        Drawable drawable = null;
        try {
            URL url1 = new URL(url);
            InputStream is = (InputStream) url1.getContent();
            drawable = Drawable.createFromStream(is, "src name");
            is.close();
        }catch (Exception e){
        }
        return drawable ;
    }

}
