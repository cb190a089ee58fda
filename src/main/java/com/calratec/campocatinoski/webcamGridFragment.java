/*
 * Shows the webcams as a grid and, on tap, switches to a detail layout with the selected camera's
 * image. On attach, and again when the page becomes visible more than 200 seconds after the last
 * successful load, it clears the app cache and runs JSONParseCam, which refills datasourceCAM
 * behind GridImageAdapter. Tapping a cell hides the grid, shows the detail layout and starts
 * loadCamTask, which downloads a resized image under a progress dialog. showLista switches back to
 * the grid. The load time is shared with the list fragment through the webcamLoader preference.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.polites.android.GestureImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class webcamGridFragment extends Fragment {
	
	
	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "webcamGridFragment:Content";

	private static final String URL_CAM = "http://data.example/ajax/get_webcam_from_id_stazione/2";
	
	/**
	 * Overwritten by newInstance with the most recently created instance.
	 */
	private static webcamGridFragment fragment;
	
	/* JSON */
	private JSONArray webcams = null;

	
	/* DATI DI CONTORLLO INTERFACCIA */
	public View v;
	private boolean isDettaglioVisible=false; 
	
	/* Dettaglio CAM */
	private GestureImageView dettCamImage;
	private RelativeLayout dettLay;
	private LinearLayout gridLay;
	
	/**
	 * Backing list shared with adapterCam; the JSON task refills this same instance in place.
	 */
	private ArrayList<webcamVO> datasourceCAM;
	private GridImageAdapter adapterCam;
	public ImageLoader imageLoader;
	
	
	SharedPreferences settingsUpdate;
	
	GridView gridView;
	/**
	 * Dialog of the current JSONParseCam run.
	 */
	private ProgressDialog pDialogBase;
	/**
	 * Dialog of the current loadCamTask; a new task dismisses the previous one before replacing
	 * it.
	 */
	ProgressDialog pDialog;
	
	/**
	 * Loading starts at attach; onPostExecute needs datasourceCAM and adapterCam from
	 * onActivityCreated by the time the response arrives.
	 */
	@Override
    public void onAttach(Activity activity) 
    {
    super.onAttach(activity);
    mActivity = activity;
    deleteCache(mActivity);
    JSONParseCam parser = new JSONParseCam();
	parser.execute();
    }
	
	@Override
	 public void onDestroyView() {
	  super.onDestroyView();
	  if(pDialogBase!=null) pDialogBase.dismiss();
	  // Both dialogs are closed so neither stays on screen after the view is gone.
	  if(pDialog!=null) pDialog.dismiss();
	  datasourceCAM.clear();
	  System.gc(); 
	  Runtime.getRuntime().gc(); 
	  v=null;
	 }
	
	/**
	 * Factory method for this fragment class. The content argument is not used.
	 */
	public static webcamGridFragment newInstance(String content) {
		fragment = new webcamGridFragment();

		return fragment;
	}
	
	
	Activity mActivity = null;
	private String mContent = "" ;
	
	@Override
	 public void setMenuVisibility(boolean visible) {
	  super.setMenuVisibility(visible);
	  if(mActivity!=null && visible==true){
	   settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
	   Date now = new Date();
	   String webcamLoader = settingsUpdate.getString("webcamLoader", String.valueOf(now.getTime()));
	   // Same check as the list fragment but with a 200 second limit: stored 1000000 reloads only
	   // once now exceeds 1200000. With no stored time the default is now, so nothing reloads.
	   if( now.getTime() > (Long.parseLong(webcamLoader)+200000)){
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
		
		v = inflater.inflate(R.layout.webcam_gridlayout,
				container, false);
		
	 	/* DICHIARAZIONE UI */
	 	gridLay= (LinearLayout) v.findViewById(R.id.gridLayout);
	 	dettLay = (RelativeLayout) v.findViewById(R.id.dettLayout);
	 	gridView = (GridView) v.findViewById(R.id.grid_view);
	 	dettCamImage = (GestureImageView) v.findViewById(R.id.imageCamDettaglio);
	 	// On the first view creation adapterCam is still null here; onActivityCreated, which runs
	 	// after this, sets the adapter.
	 	gridView.setAdapter(adapterCam);
		/* EVENTO ONCLICK TABELLA GRID */
	 	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
			    isDettaglioVisible = true;
			    // Swaps layouts: detail visible, grid INVISIBLE, which keeps the grid's space in
			    // the layout.
			    dettLay.setVisibility(View.VISIBLE);
				gridLay.setVisibility(View.INVISIBLE);
			    // Position i indexes datasourceCAM directly, the same list the grid adapter wraps.
			    webcamVO aCam = datasourceCAM.get(i);
			    dettCamImage.setBackgroundColor(Color.BLACK);
				Log.d("WEBCAM URL",aCam.getUrl());
				new loadCamTask().execute(aCam.getUrl());
				isDettaglioVisible = true;
			}
		 });
		return v;
	}
	
	
	
	
	
	/**
	 * Undoes the swap made by a grid tap and clears the detail flag.
	 */
	public void showLista(){
		gridLay.setVisibility(View.VISIBLE);
		dettLay.setVisibility(View.INVISIBLE);
		isDettaglioVisible=false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// List and adapter are created here, after onCreateView has found gridView; each run
		// replaces any earlier list with a new empty one.
		datasourceCAM = new ArrayList<webcamVO>();
		adapterCam = new GridImageAdapter(getActivity(),R.id.webcamlist,datasourceCAM);
		gridView.setAdapter(adapterCam);
    }
	
	
	
	/* popup con pulsante ok */
	public void  showPop(String titolo, String Messaggio) {
		// Modal alert with a single Ok button that only dismisses it; shown when the JSON task
		// gets no data.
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
			// Dismisses a dialog left by an earlier run so repeated loads do not stack dialogs.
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
			
			// Fetches URL_CAM whatever arguments execute receives; a null result leads to the
			// error popup.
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
					// Parsed into a temporary list first, so a JSONException from any entry leaves
					// datasourceCAM and the stored time unchanged.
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
					// No image is loaded automatically here; the detail view is filled only by a
					// grid tap.
					adapterCam.notifyDataSetChanged();
					settingsUpdate = getActivity().getSharedPreferences("CampocatinoSKI", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settingsUpdate.edit();
					// Stored as a decimal string of milliseconds, the format setMenuVisibility
					// parses.
					editor.putString("webcamLoader", String.valueOf(new Date().getTime()));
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
	 * Runs on loadCamTask's background thread; requests a 900 by 600 thumbnail with the camera URL
	 * as src and decodes the stream. Any exception yields null, and the stream is closed in every
	 * case.
	 */
	public Drawable LoadCamFromWeb(String url){
        InputStream is = null;
		try {
			Log.d("URL CAM",url);
			 is = (InputStream) new URL("http://images.example/webcam/phpThumb.php?src="+url+"&w=900&h=600").getContent();
			return  Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			return null;
		} finally {
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
	}
	
	
	/**
	 * Removes the app cache directory with its contents; exceptions are swallowed so the load that
	 * follows still runs.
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
	 * Deletes depth first and stops at the first failed delete, returning false; a plain file is
	 * deleted directly.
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
	 * Shows a cancelable dialog while the image downloads into imgLoad, then shows the image.
	 */
	public class loadCamTask extends AsyncTask<String, Void, Void>{
		/**
		 * Written in doInBackground and read in onPostExecute, which runs after doInBackground
		 * returns.
		 */
		Drawable imgLoad;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes a dialog from an earlier tap so only one stays open.
			if(pDialog!=null) pDialog.dismiss();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Carico i dati...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			imgLoad =LoadCamFromWeb(params[0]);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// A null from a failed download removes the background.
			dettCamImage.setBackgroundDrawable(imgLoad);
		}
	}
}
