/*
 * Fills each row of a list from a PoiVO. getView inflates list_row_poi only when there is no
 * recycled row, and caches the row's views in a ViewPoiHolder stored as the row's tag. It then
 * sets the description and name and shows a placeholder image. Meanwhile ImageManager loads a
 * thumbnail built from getlogourl into the row's image, passing the row's progress bar along.
 */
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

/**
 * The Class POIAdapter.
 * Gestisce l'adapter con le info del webservice
 */
public class POIAdapter extends ArrayAdapter<PoiVO> {
	
	/** The activity. */
	private Activity activity;
	
	/** The entries. */
	private ArrayList<PoiVO> entries;
	
	/** The image loader. */
	public ImageLoader imageLoader;
	
	/** The image manager. */
	public ImageManager imageManager;
	
	/**
	 * The Class ViewPoiHolder.
	 */
	public static class ViewPoiHolder {
		
		/** The descrizione. */
		public TextView  descrizione;
        
        /** The nome. */
        public TextView  nome;
        
        /** The url_logo. */
        public ImageView url_logo;	
        
        /** The preload. */
        public ProgressBar preload;
    }

	 /* (non-Javadoc)
 	  * carica l'adater con il layout del poi
 	  */
 	
	 public POIAdapter(Activity a, int textViewResourceId, ArrayList<PoiVO> d) {
       super(a, textViewResourceId, d);
       // The same list goes to super, so ArrayAdapter's count and entries.get refer to the same
       // data.
       this.entries = d;
       this.activity = a;
       // Both loaders get the application context rather than the activity itself.
       imageLoader = new ImageLoader(activity.getApplicationContext());
       imageManager = new ImageManager(activity.getApplicationContext());
    }
	 
	 /* (non-Javadoc)
	  * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	  */
	 public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         ViewPoiHolder holder;
         
         // Only a row without a recycled view is inflated and has its views looked up. A recycled
         // row gets its holder back through the tag set below.
         if (v == null) {
             LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             v = vi.inflate(R.layout.list_row_poi, null);
             holder = new ViewPoiHolder();
             
             holder.descrizione = (TextView) v.findViewById(R.id.descrizione);
             holder.nome = (TextView) v.findViewById(R.id.nome);
             holder.url_logo = (ImageView)v.findViewById(R.id.logo);
             holder.preload = (ProgressBar)v.findViewById(R.id.preload);
             
             v.setTag(holder);
         }
         else {
              holder = (ViewPoiHolder) v.getTag();
         }
          
         // When the list is empty, only the description is set, to Loading...; the other views are
         // not touched.
         if(entries.size() > 0)
         {

             PoiVO custom = entries.get(position);
             
             if(custom != null)
             {
            	 holder.descrizione.setText(custom.getDescrizione()); 
                 holder.nome.setText(custom.getName());
                 // The placeholder is set first, so a recycled row does not keep showing the
                 // previous entry's image while the new one loads.
                 holder.url_logo.setImageResource(R.drawable.placeholder);
                	 // Appends the getlogourl value to a fixed upload folder and adds fixed w, h,
                	 // bg and f query values.
                	 String urlPoi = "http://www.skiresort.example/campocatino/webcam/phpThumb.php?src=http://myski.skiresort.example/myski/assets/uploads/files/poi/"+custom.getlogourl()+"&w=120&h=80&bg=FFFFFF&f=jpeg";
                	 if(holder.url_logo != null) {
		            	 // The view is tagged with its URL before the load starts, so the tag
		            	 // names the image this row last asked for.
		            	 holder.url_logo.setTag(urlPoi);
		                 imageManager.displayImage(urlPoi, activity, holder.url_logo, holder.preload);
                	 }
             }
         }
         else
        	 holder.descrizione.setText("Loading...");
                  
         return v;
     }
}
