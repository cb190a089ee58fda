/*
 * Shows a list of webcams and a zoomable image of the selected one. On attach, and again when the
 * page becomes visible more than 100 seconds after the last successful load, it clears the app
 * cache and runs JSONParseCam. That task fetches the webcam array, refills datasourceCAM (the list
 * CamsAdapter displays) and starts loadCamTask for the first entry. Tapping a row starts
 * loadCamTask for that entry, which downloads a resized image on a background thread and sets it
 * on dettCamImage. The load time is kept in shared preferences under webcamLoader, which both
 * webcam fragments read and write.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calratec.util.ImageManager;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class webcamFragment extends Fragment {
	

	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "webcamFragment:Content";

	/**
	 * Endpoint returning the JSON array of webcams; JSONParseCam fetches this address whatever URL
	 * arguments execute receives.
	 */
	private static final String URL_CAM = "http://data.example/ajax/get_webcam_from_id_stazione/2";
	
	/**
	 * Overwritten by newInstance with the most recently created instance.
	 */
	private static webcamFragment fragment;
	
	/* JSON */
	private JSONArray webcams = null;

	/* LISTVIEW/LIST E CAMPI INTERFACCIA */
	private ListView webcamTable;
	
	/* DATI DI CONTORLLO INTERFACCIA */
	public View v;
	private boolean isDettaglioVisible=false; 
	
	/* Dettaglio CAM */
	private GestureImageView dettCamImage;
	private RelativeLayout dettCam;
	private LinearLayout listCam;
	
	/**
	 * Backing list shared with adapterCam; JSONParseCam refills this same instance in place, so
	 * the adapter shows new data after notifyDataSetChanged.
	 */
	private ArrayList<webcamVO> datasourceCAM;
	private CamsAdapter adapterCam;
	public ImageLoader imageLoader;
	
	/* PROGRESSBAR */

	public ProgressBar progress;
	/**
	 * Loading dialog of JSONParseCam, kept in a field so a later run or onDestroyView can dismiss
	 * it.
	 */
	private ProgressDialog pDialogBase;

	public ImageManager imageManager;
	SharedPreferences settingsUpdate;
	
	/* DATI AGGIORNAMENTI */
	Date updateTime;
	
	/**
	 * Loading starts at attach, before any view exists; the result is applied in onPostExecute,
	 * which needs onActivityCreated to have created datasourceCAM and adapterCam by the time the
	 * response arrives.
	 */
	@Override
    public void onAttach(Activity activity) 
    {
    super.onAttach(activity);
    mActivity = activity;
    imageManager = new ImageManager(activity.getApplicationContext());
    deleteCache(mActivity);
    JSONParseCam parser = new JSONParseCam();
	parser.execute();
    }
	
	@Override
	 public void onDestroyView() {
	  super.onDestroyView();
	  // Closes the loading dialog so it does not stay on screen after the view is gone.
	  if(pDialogBase!=null) pDialogBase.dismiss();
	  datasourceCAM.clear();
	  System.gc(); 
	    Runtime.getRuntime().gc(); 
	  v=null;
	 }
	
	/**
	 * Factory method for this fragment class. The content argument is not used.
	 */
	public static webcamFragment newInstance(String content) {
		fragment = new webcamFragment();

		return fragment;
	}
	
	
	Activity mActivity = null;
	private String mContent = "" ;
	
	/**
	 * Serves as the page-shown signal: once attached and made visible, the data is reloaded if the
	 * last successful load is too old.
	 */
	@Override
	 public void setMenuVisibility(boolean visible) {
	  super.setMenuVisibility(visible);
	  if(mActivity!=null && visible==true){
	   settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
	   Date now = new Date();
	   // With no stored time the default is now, so the check below is false and nothing reloads.
	   String webcamLoader = settingsUpdate.getString("webcamLoader", String.valueOf(now.getTime()));
	   // Times are milliseconds since the epoch, so the limit is 100 seconds; for example, stored
	   // 1000000 and now 1100001 gives 1100001 > 1100000 and reloads, while now 1100000 does not.
	   if( now.getTime() > (Long.parseLong(webcamLoader)+100000)){
		   deleteCache(mActivity);
		   JSONParseCam parser = new JSONParseCam();
		   parser.execute();
	   }
	  }
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.webcam_tablelayout,
				container, false);
		
	 	/* DICHIARAZIONE UI */
	 	webcamTable= (ListView) v.findViewById(R.id.webcamlist);
	 	listCam= (LinearLayout) v.findViewById(R.id.listLayout);
	 	dettCam = (RelativeLayout) v.findViewById(R.id.dettLayout);
	 	dettCamImage = (GestureImageView) v.findViewById(R.id.imageCamDettaglio);
	 	progress = (ProgressBar) v.findViewById(R.id.preloadBAR); 
	 	dettCamImage.setOnClickListener(new View.OnClickListener() {
	 		
			@Override
			public void onClick(View v) {
				
			}
		 });
	 	
	 	imageLoader=new ImageLoader(getActivity().getApplicationContext());
	 	  
		/* EVENTO ONCLICK TABELLA CAM */
		webcamTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
			    // Position i indexes datasourceCAM directly; this matches the rows because the
			    // adapter wraps that same list.
			    webcamVO aCam = datasourceCAM.get(i);
			    dettCamImage.setBackgroundColor(Color.BLACK);
				Log.d("WEBCAM URL",aCam.getUrl());
				// Records the tapped position through CamsAdapter's static setter, then notifies
				// so the visible rows are rebound.
				CamsAdapter.setSelectedIndex(i);
				adapterCam.notifyDataSetChanged();
				new loadCamTask().execute(aCam.getUrl());
				isDettaglioVisible = true;
			}
		 });
		return v;
	}
	
	public void onClickCam( View v){
		
	}
	
	
	
	public void showLista(){
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// List and adapter are created here, after onCreateView has found webcamTable; each run
		// replaces any earlier list with a new empty one.
		datasourceCAM = new ArrayList<webcamVO>();
		adapterCam = new CamsAdapter(getActivity(),R.id.webcamlist,datasourceCAM);
		webcamTable.setAdapter(adapterCam);
    }
	
	
	
	/* popup con pulsante ok */
	
	public void  showPop(String titolo, String Messaggio) {
		
		// Modal alert with a single Ok button that only dismisses it; JSONParseCam uses it when no
		// data arrives.
		AlertDialog.Builder builderpop = new AlertDialog.Builder(getActivity());
		builderpop.setTitle(titolo);
		builderpop.setMessage(Messaggio);
		builderpop.setPositiveButton("Ok", new DialogInterface.OnClickListener()  {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builderpop.create();
		dialog.show();
	}
	
	
	/*  CLASSE JSON PER CARICARE DATI DA WEB*/

	private class JSONParseCam extends AsyncTask<URL, Void, JSONArray>{
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismisses a dialog left by an earlier run so repeated loads, such as those from
			// setMenuVisibility, do not stack dialogs.
			if(pDialogBase!=null) pDialogBase.dismiss();
			pDialogBase = new ProgressDialog(getActivity());
			pDialogBase.setMessage("Carico i dati...");
			pDialogBase.setIndeterminate(false);
			pDialogBase.setCancelable(true);
			pDialogBase.show();

		}

		@Override
		protected JSONArray doInBackground(URL... arg0) {
			// Creating JSON Parser instance
			JSONParserRetArray jParser = new JSONParserRetArray();
			
			// Runs off the main thread; a null result leads to the network error popup in
			// onPostExecute.
			JSONArray jsonBase = jParser.getJSONFromUrl(URL_CAM);
			return jsonBase;
		}

		@Override
		protected void onPostExecute(JSONArray jsonArr) {
			// Dismissed before the detach check so the dialog closes even when the fragment is
			// gone.
			pDialogBase.dismiss();
			// the page has gone while loading; its next attach loads again
			if(getActivity()==null) return;
			if(jsonArr!=null){
				try {
					// Entries are parsed into a temporary list first: a missing key or wrong type
					// in any entry makes JSONObject throw JSONException, leaving datasourceCAM and
					// the stored time unchanged.
					ArrayList<webcamVO> tempCams = new ArrayList<webcamVO>();
					webcams = jsonArr;		
					for(int i = 0; i < webcams.length(); i++) {
				    	 JSONObject jObj = webcams.getJSONObject(i);
				    	 webcamVO cam = new webcamVO();
						 cam.setDescrizione(jObj.getString("descrizione"));
						 cam.setUrl(jObj.getString("url_immagine"));
						 cam.setGps(jObj.getString("gps"));
						 cam.setPreview(jObj.getString("preview"));
						 cam.setStreaming(jObj.getString("streaming"));
						 cam.setCamId(jObj.getInt("id_webcam"));
						 cam.setStazioneId(jObj.getInt("id_stazione"));
						 tempCams.add(cam);
				    }
					datasourceCAM.clear();
					datasourceCAM.addAll(tempCams);
					adapterCam.notifyDataSetChanged();
					// With at least one webcam, the first row is checked and its image loaded, so
					// the detail view has content right after a load.
					if(tempCams.size() > 0){
						webcamVO fCam = datasourceCAM.get(0);
						webcamTable.setItemChecked(0, true);
						webcamTable.setSelected(true);
						Log.d("WEBCAM URL",fCam.getUrl());
						new loadCamTask().execute(fCam.getUrl());
					}
					// The time is written only after a full parse, as a decimal string of
					// milliseconds that setMenuVisibility reads back with Long.parseLong.
					settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settingsUpdate.edit();
					updateTime = new Date();
					editor.putString("webcamLoader", String.valueOf(updateTime.getTime()));
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				showPop("Errore Network","Impossibile recuperare i dati remoti");
			}
		}

	}
	
	
	
	/**
	 * Called on loadCamTask's background thread. The camera URL is placed as is into the src
	 * parameter of a thumbnail request for 900 by 600, and the response stream is decoded into a
	 * Drawable. Any exception, from network or decoding, yields null; the stream is closed in
	 * every case.
	 */
	public Drawable LoadCamFromWeb(String url){
        InputStream is = null;
		try {
			Log.d("URL CAM",url);
			updateTime = new Date();
			Log.d("UPDATE", String.valueOf(updateTime.getTime()));
			 is = (InputStream) new URL("http://images.example/webcam/phpThumb.php?src="+url+"&w=900&h=600").getContent();
			return  Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			return null;
		} finally {
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Removes the app cache directory with its contents; exceptions are swallowed so a failed
	 * cleanup does not stop the load that follows.
	 */
	public static void deleteCache(Context context) {
	    try {
	        File dir = context.getCacheDir();
	        if (dir != null && dir.isDirectory()) {
	            deleteDir(dir);
	        }
	    } catch (Exception e) {}
	}
	
	/**
	 * Deletes depth first, children before their directory, and stops at the first failed delete,
	 * returning false. A plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();
	}
	
	
	
	/**
	 * Downloads the one image URL passed to execute and shows it in dettCamImage; imgLoad carries
	 * the Drawable from doInBackground to onPostExecute.
	 */
	public class loadCamTask extends AsyncTask<String, Void, Void>{
		ProgressDialog pDialog;
		Drawable imgLoad;
		
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress bar and placeholder stay until onPostExecute replaces them.
			progress.setVisibility(View.VISIBLE);
			dettCamImage.setBackgroundResource(R.drawable.placeholderbig);

		}

		@Override
		protected Void doInBackground(String... params) {
			imgLoad =LoadCamFromWeb(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A failed download leaves imgLoad null, which removes the background rather than
			// keeping the placeholder.
			dettCamImage.setBackgroundDrawable(imgLoad);
			dettCamImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			progress.setVisibility(View.GONE);
		}
	}
	
}
