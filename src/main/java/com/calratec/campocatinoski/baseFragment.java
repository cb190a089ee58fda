/*
 * Fragment page that loads one station's details as JSON, fills its labels and buttons, fetches a
 * logo image and can dial two numbers. onAttach starts JSONParseBase at once, and
 * setMenuVisibility starts it again when the page becomes visible and the time stored under
 * "baseLoader" is more than 500000 ms old. The task shows a progress dialog, downloads the array
 * in the background, then on the main thread stores a new timestamp, fills the views from the
 * first object and starts loadLogoTask. nVerde and nInfo stay null until a load succeeds, so the
 * call buttons do nothing before then.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class baseFragment extends Fragment {

	/**
	 * Bundle key under which mContent is saved and restored.
	 */
	private static final String KEY_CONTENT = "baseFragment:Content";
	/**
	 * Carried across recreation through KEY_CONTENT; nothing here displays it.
	 */
	private String mContent = "???";
	/**
	 * Static, so every instance requests the same endpoint.
	 */
	private static String urlBase="http://api.skiresort.example/ajax/get_stazioni_byid/2";
	private Button verde;
	private Button blue;
	private TextView societa;
	private TextView indirizzo;
	private TextView citta;
	private TextView telefono;
	private TextView email;
	private TextView www;
	private TextView orario;
	private ImageView logo;
	/**
	 * Set only from a parsed reply; null means no load has succeeded, which callverde checks.
	 */
	private String nVerde;
	private String nInfo;
	private ProgressBar progress;
	private ProgressDialog pDialogBase;
	/**
	 * Holds "baseLoader", the epoch milliseconds of the last successful load, as a string.
	 */
	SharedPreferences settingsUpdate;
	/**
	 * Set in onAttach; setMenuVisibility checks it to skip reloads before the fragment is
	 * attached.
	 */
	Activity mActivity=null;
	public View v;

	public static baseFragment newInstance(String content) {
		// The content argument is not used; every instance starts with mContent at its default.
		baseFragment fragment = new baseFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity act){ 
		// A load starts on every attach, before onCreateView assigns the views, so onPostExecute
		// relies on the view existing by the time the download returns.
		super.onAttach(act);
		mActivity=act;
		JSONParseBase parser = new JSONParseBase();
		parser.execute();
	}

	@Override
	public void setMenuVisibility (boolean visibile){
		super.setMenuVisibility(visibile);
		if(visibile){
			if(mActivity!=null){
				settingsUpdate=getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
				Date now = new Date();
				// With no stored time the default is now, so the check fails and no reload starts.
				// Example: a stored 1000000 reloads once now passes 1500000.
				String baseLoader= settingsUpdate.getString("baseLoader",String.valueOf(now.getTime()));
				// reload the data when the last load is older than 500 seconds
				if(now.getTime()>(Long.parseLong(baseLoader)+500000)){
					JSONParseBase parser = new JSONParseBase();
					parser.execute();
				}
			}
		}
	}

	public void onResume(){
		super.onResume();
	}       

	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
			}

	/**
	 * Blocking network read, run from loadLogoTask's background thread; any exception leaves d
	 * null, which clears the logo.
	 */
	public  Drawable LoadImageFromWeb(String url) {
		Drawable d = null;
		try{
			InputStream is = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(is, "src name");
			is.close();
		}catch(Exception e){}
		return d;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}     

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Closes a dialog still showing from a load that outlived the view.
		if(pDialogBase!=null) pDialogBase.dismiss();
		System.gc();
		Runtime.getRuntime().gc();
		// Drops the root view reference; the individual view fields still point to the old
		// widgets.
		v=null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.base_layout, container, false);
		logo = (ImageView) v.findViewById(R.id.logo);
		societa = (TextView) v.findViewById(R.id.societa);
		indirizzo = (TextView) v.findViewById(R.id.indirizzo);
		citta = (TextView) v.findViewById(R.id.citta);
		email = (TextView) v.findViewById(R.id.email);
		www = (TextView) v.findViewById(R.id.www);
		telefono = (TextView) v.findViewById(R.id.telefono);
		orario = (TextView) v.findViewById(R.id.orario);
		verde = (Button) v.findViewById(R.id.nVerde);
		blue = (Button) v.findViewById(R.id.nBlu);
		verde.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callverde(view);
			}
		});
		blue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callinfo(view);
			}
		});
		progress=(ProgressBar)v.findViewById(R.id.progress);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	public void showPop(String titolo,String Messaggio) {
		AlertDialog.Builder builderpop = new AlertDialog.Builder(getActivity());
		builderpop.setTitle(titolo);
		builderpop.setMessage(Messaggio);
		builderpop.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builderpop.create();
		dialog.show();

	}
	public void callverde(View v){
		// no number until the info has loaded
		if(nVerde==null) return;
		CallListener callListener = new CallListener();
		TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		String number="tel:"+nVerde.trim();
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("helloandroid dialing example", "Call failed", e);
		}
	}
	/**
	 * Same steps as callverde but dials nInfo, the telefono value with its +39 prefix intact.
	 */
	public void callinfo(View v){
		if(nInfo==null) return;
		CallListener callListener = new CallListener();
		TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		String number="tel:"+nInfo.trim();
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("helloandroid dialing example", "Call failed", e);
		}
	}

	/**
	 * Only logs call state changes; each button press registers another instance.
	 */
	private class CallListener extends PhoneStateListener {
		private static final String LOG_TAG = "PHONE MANAGER";

		@Override
		public void onCallStateChanged(int state, String incomingNumber){
			if(TelephonyManager.CALL_STATE_RINGING==state){
				Log.i(LOG_TAG, "RINGING, number: "+incomingNumber);
			}
			if(TelephonyManager.CALL_STATE_OFFHOOK==state){
				Log.i(LOG_TAG, "OFFHOOK");
			}
			if(TelephonyManager.CALL_STATE_IDLE==state){
				Log.i(LOG_TAG, "IDLE");
			}
		}

	}


	private class JSONParseBase extends AsyncTask<URL, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes the dialog of an earlier run, since onAttach and setMenuVisibility can start
			// overlapping loads.
			if(pDialogBase!=null) pDialogBase.dismiss();
			pDialogBase = new ProgressDialog(getActivity());
			pDialogBase.setMessage("Carico i dati...");
			pDialogBase.setIndeterminate(false);
			pDialogBase.setCancelable(true);
			pDialogBase.show();
		}
		@Override
		protected JSONArray doInBackground(URL... urls) {
			JSONParserRetArray jParser = new JSONParserRetArray();
			// Blocking request on the background thread; a null result is reported in
			// onPostExecute as a network error.
			JSONArray jsonBase=jParser.getJSONFromUrl(urlBase);
			return jsonBase;
		}

		@Override
		protected void onPostExecute(JSONArray jsonArr) {
			// Dismissed before the detach check so the dialog never outlives the task.
			pDialogBase.dismiss();
			// the page has gone while loading; its next attach loads again
			if(getActivity()==null) return;
			if(jsonArr != null){
				try {
					JSONObject jsonBase;
					SharedPreferences.Editor editor;
					// The timestamp is written before parsing, so a parse failure below has to
					// reset it.
					settingsUpdate=getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
					editor=settingsUpdate.edit();
					Date now = new Date();
					editor.putString("baseLoader",String.valueOf(now.getTime()));
					editor.commit();
					// Only the first object is read; an empty array throws JSONException and takes
					// the error path.
					jsonBase = jsonArr.getJSONObject(0);
					societa.setText(jsonBase.getString("nome"));
					indirizzo.setText(jsonBase.getString("indirizzo"));
					citta.setText(jsonBase.getString("citta"));
					// Both numbers are joined by a dash, e.g. 0775 and 0776 show as 0775-0776.
					telefono.setText(jsonBase.getString("telefono")+"-"+jsonBase.getString("telefono2"));
					email.setText(jsonBase.getString("email"));
					www.setText(jsonBase.getString("www"));
					nVerde=jsonBase.getString("numero_verde");
					verde.setText("   "+nVerde);
					nInfo=jsonBase.getString("telefono");
					// Only the label drops +39; nInfo keeps it for dialing, e.g. +390775 shows as
					// "  0775".
					blue.setText(nInfo.replace("+39", "  "));
					// Markup in the server text is stripped before display.
					orario.setText(removeTags(jsonBase.getString("orario_stazione")));
					// The spinner stays visible until loadLogoTask finishes.
					progress.setVisibility(View.VISIBLE);
					new loadLogoTask().execute("http://api.skiresort.example/myski/assets/uploads/files/"+jsonBase.getString("logo_url"));
				} catch (JSONException e) {
					e.printStackTrace();
					// a reply that doesn't parse counts as no load
					settingsUpdate.edit().putString("baseLoader", "0").commit();
					// With the stored time at "0", the next visibility check always passes and
					// reloads.
					showPop("Errore Network","Impossibile recuperare i dati remoti");
				}
			}else{
				showPop("Errore Network","Impossibile recuperare i dati remoti");
			}
		}
	}

	public class loadLogoTask extends AsyncTask<String, Void, Void>
	{
		Drawable imgLoad;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String ... param) {
			// Runs off the main thread; the drawable reaches onPostExecute through imgLoad.
			imgLoad=LoadImageFromWeb(param[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			// Runs even when the download failed, hiding the spinner and setting a null drawable.
			progress.setVisibility(View.INVISIBLE);
			logo.setImageDrawable(imgLoad);
			logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	// strips every <...> tag from the text
	public String removeTags(String in){
		// Each pass cuts from the first '<' through the first '>' after it. Example: "a<b>c</b>"
		// becomes "ac</b>", then "ac", then no '<' remains and the loop stops; a '<' with no later
		// '>' also stops it and keeps the rest.
		int index = 0;
		do{
			index = in.indexOf("<");
			int index2 = in.indexOf(">", index);
			if((index!=-1) && (index2!=-1))
				in = in.substring(0,index).concat(in.substring(index2+1,in.length()));
			else
				break;
		}while(index!=-1);
		return in;
	}
}
