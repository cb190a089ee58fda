/*
 * Loads today's ski pass offers for one resort and shows them in a list, along with the season
 * name and two buttons that open web pages. onAttach always starts a JSONParseSkipass task, and
 * setMenuVisibility starts one once the load time saved under "skipassLoader" is more than 500,000
 * ms old. The task appends today's date to URL_SKIPASS, parses each object into a skipassVO and
 * swaps them into datasourceSkipass. On a parse error it saves 0, which forces a reload the next
 * time the page is shown.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class skipassFragment extends Fragment {

    private JSONArray skipassJSON = null;
    private ArrayList<skipassVO> datasourceSkipass;
    private SkipassAdapter adapterSkipass;
    private Button buttonshop;
    private Button buttonsicurezza;
    private TextView stagione;
    private Calendar c;
    private ProgressDialog pDialogBase;
    private static final String URL_SKIPASS = "http://api.skiresort.example/ajax/get_skipass_by_date_id_stazione/2";
    private static final String KEY_CONTENT = "skipassFragment:Content";
    private String mContent = "???";
    public View v;
    SharedPreferences settingsUpdate;
    private ListView skipassTable;
    /**
     * Set in onAttach; JSONParseSkipass uses it as the dialog's context, and setMenuVisibility
     * waits until it is set.
     */
    Activity mActivity = null;

    public static skipassFragment newInstance(String content) {
        skipassFragment fragment = new skipassFragment();
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if ((mActivity != null) && (visible)) {
            settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
            c = Calendar.getInstance();
            // A missing key defaults to now, so no reload starts. For example, a saved 1,000,000
            // ms triggers a reload once the clock passes 1,500,000 ms.
            String skipassLoader = settingsUpdate.getString("skipassLoader", String.valueOf(c.getTime().getTime()));
            if (c.getTime().getTime() > (Long.parseLong(skipassLoader) + 500000)) {
                JSONParseSkipass parser = new JSONParseSkipass();
                // The table is hidden while loading and shown again by onPostExecute once a reply
                // is parsed or fails to parse.
                skipassTable.setVisibility(View.INVISIBLE);
                parser.execute();
            }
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
        // Asks the runtime to collect garbage once the view is gone.
        System.gc();
        Runtime.getRuntime().gc();
        v = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.skipass_layout, container, false);
        skipassTable = (ListView) v.findViewById(R.id.skipassTable);
        stagione = (TextView) v.findViewById(R.id.stagione);

        buttonshop = (Button) v.findViewById(R.id.shop);
        // Both buttons open fixed web pages in whichever app handles ACTION_VIEW.
        buttonshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.skiresort.example/acquista-online/"));
                startActivity(browserIntent);

            }
        });

        buttonsicurezza = (Button) v.findViewById(R.id.sicurezza);
        buttonsicurezza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.skiresort.example/sicurezza-sulle-piste/"));
                startActivity(browserIntent);

            }
        });

        return this.v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        datasourceSkipass = new ArrayList<skipassVO>();
        adapterSkipass = new SkipassAdapter(getActivity(), R.id.webcamlist, datasourceSkipass);
        skipassTable.setAdapter(adapterSkipass);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Each attach loads, whatever the saved time.
        JSONParseSkipass parser = new JSONParseSkipass();
        parser.execute();
    }

    private class JSONParseSkipass extends AsyncTask<URL, Void, JSONArray> {
        SharedPreferences settingsUpdate;
        Calendar c;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses mActivity, which onAttach assigns just before starting this task. A fetch
            // started while another runs takes over the dialog.
            if (pDialogBase != null) pDialogBase.dismiss();
            pDialogBase = new ProgressDialog(mActivity);
            pDialogBase.setMessage("Carico i dati...");
            pDialogBase.setIndeterminate(false);
            pDialogBase.setCancelable(true);
            pDialogBase.show();
        }

        @Override
        protected JSONArray doInBackground(URL... urls) {
            JSONArray jsonBase;
            JSONParserRetArray jParser = new JSONParserRetArray();
            // c is this task's own. onPostExecute reads it for the saved load time, so that time
            // records when the request was built.
            c = Calendar.getInstance();
            // Today's date in the device time zone, in Latin digits, is appended as a path segment,
            // followed by a trailing slash.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dataOggi = formatter.format(c.getTime());
            Log.d("DATA OGGI",URL_SKIPASS + "/" + dataOggi +"/");
            // For example, the request goes to URL_SKIPASS + "/" + the yyyy-MM-dd date + "/".
            jsonBase = jParser.getJSONFromUrl(URL_SKIPASS + "/" + dataOggi +"/");
            return jsonBase;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArr) {
            // Closes the dialog opened by the most recent onPreExecute.
            pDialogBase.dismiss();
            // the page has gone while loading; its next attach loads again
            if (getActivity() == null) return;
            if (jsonArr != null) {
                try {
                    settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settingsUpdate.edit();
                    // Saves the time the request was built, in milliseconds, rather than the time
                    // the reply arrived.
                    String data_start = String.valueOf(c.getTime().getTime());
                    editor.putString("skipassLoader", data_start);
                    editor.commit();
                    // Rows are collected in a temporary list, so a parse error leaves the
                    // displayed list unchanged.
                    ArrayList<skipassVO> tempSkipass = new ArrayList<skipassVO>();
                    skipassJSON = jsonArr;
                    skipassVO ski = new skipassVO();
                    for (int i = 0; i < skipassJSON.length(); i++) {
                        JSONObject jObj = skipassJSON.getJSONObject(i);
                        ski = new skipassVO();
                        // getString throws when a key is absent, so one object missing any of
                        // these four keys fails the whole load.
                        ski.setDescrizione(jObj.getString("descrizione"));
                        ski.settipologia(jObj.getString("tipologia"));
                        ski.setStagione(jObj.getString("stagione"));
                        // The price gets a euro sign appended, so "25" is stored as "25€".
                        ski.setcosto(jObj.getString("costo") + "\u20ac" );
                        tempSkipass.add(ski);
                    }
                    if (ski != null) {
                        // The season label comes from the last object in the reply.
                        stagione.setText("Stagione " + ski.getStagione());
                    }
                    skipassTable.setVisibility(View.VISIBLE);
                    datasourceSkipass.clear();
                    datasourceSkipass.addAll(tempSkipass);
                    adapterSkipass.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a reply that doesn't parse counts as no load
                    settingsUpdate.edit().putString("skipassLoader", "0").commit();
                    skipassTable.setVisibility(View.VISIBLE);
                    showPop("Errore Network", "Impossibile recuperare i dati remoti");
                }
            } else {
                showPop("Errore Network", "Impossibile recuperare i dati remoti");
            }
        }
    }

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

}
