package com.calratec.campocatinoski;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calratec.util.ImageManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Class CamsAdapter.
 * gestisce l'adapter con le info trovate nel webservice
 */
public class CamsAdapter extends ArrayAdapter<webcamVO> {
	
	/** The activity. */
	private Activity activity;
	
	/** The entries. */
	private ArrayList<webcamVO> entries;
	
	/** The image loader. */
	public ImageLoader imageLoader;
	
	/** The image manager. */
	public ImageManager imageManager;
	
	/**
	 * The Class ViewCamHolder.
	 */
	public static class ViewCamHolder {
		
		/** The descrizione. */
		public TextView  descrizione;
        
        /** The preview. */
        public TextView  preview;
        
        /** The url_cam. */
        public ImageView url_cam;	
        
        /** The preload. */
        public ProgressBar preload;
    }

	/**
	 * Instantiates a new cams adapter.
	 *
	 * @param a the activity
	 * @param textViewResourceId the text view resource id
	 * @param d the webcam entries
	 */
	public CamsAdapter(Activity a, int textViewResourceId, ArrayList<webcamVO> d) {
       super(a, textViewResourceId, d);
       this.entries = d;
       this.activity = a;
       imageLoader = new ImageLoader(activity.getApplicationContext());
       imageManager = new ImageManager(activity.getApplicationContext());
    }
	
	/** The selected index. */
	private static int selectedIndex = 0;
	
	/**
	 * Sets the selected index.
	 *
	 * @param ind the new selected index
	 */
	public static void setSelectedIndex(int ind) {
		// This is static, so every CamsAdapter shares it. The highlight moves only when rows are
		// next bound in getView.
		selectedIndex = ind;
	}
	
	/** The pos. */
	int pos;
	Date updateTime;
	
	 /* (non-Javadoc)
	  * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	  */
	 public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         ViewCamHolder holder;

         // Child views are looked up once per inflated row. Recycled rows reuse the holder stored
         // in their tag.
         if (v == null) {
             LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             v = vi.inflate(R.layout.list_row_cam, null);
             holder = new ViewCamHolder();
             
             holder.descrizione = (TextView) v.findViewById(R.id.descrizione);
             holder.url_cam = (ImageView)v.findViewById(R.id.webcam);
             holder.preload = (ProgressBar)v.findViewById(R.id.preload);
                 
             v.setTag(holder);
         }
         else {
             holder = (ViewCamHolder) v.getTag();
         }
         
         // Both branches set the colour because a recycled row keeps the background of whatever
         // position it showed before.
         if(position == selectedIndex)
        	 v.setBackgroundColor(v.getResources().getColor(R.color.ciano));
         else
        	 v.setBackgroundColor(v.getResources().getColor(R.color.silver));
         
        
         pos = position;
          
         if(entries.size() > 0)
         {

             webcamVO custom = entries.get(position);
             
             if(custom != null)
             {
            	 holder.descrizione.setText(custom.getDescrizione()); 
                 // The placeholder is set first so a recycled row does not keep showing the
                 // previous camera's image while the new one loads.
                 holder.url_cam.setImageResource(R.drawable.placeholder);
                	 // Asks the thumbnail script for a 120x80 image of the camera's source URL.
                	 String urlCam = "http://www.skiresort.example/campocatino/webcam/phpThumb.php?src="+custom.getUrl()+"&w=120&h=80";
                	 if(holder.url_cam != null) {
		            	 // The view is tagged with the URL it should show before the load starts.
		            	 holder.url_cam.setTag(urlCam);
		                 imageManager.displayImage(urlCam, activity, holder.url_cam, holder.preload);
                	 }
             }
         }
         else
        	 holder.descrizione.setText("Loading...");
                  
         return v;
     }
	
    
}
