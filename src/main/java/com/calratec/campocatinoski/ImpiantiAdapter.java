/*
 * Fills each row of a list from an ImpiantiVO. getView inflates list_row_impianti only when there
 * is no recycled row, and caches the row's views in a homeFragment.ViewHolder kept as the row's
 * tag. It then writes the name, tipo, posti and portata, and picks the open or closed icon from
 * getActive.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The Class ImpiantiAdapter.
 * gestice lo status degli impianti
 */
public class ImpiantiAdapter extends ArrayAdapter<ImpiantiVO> {
	
	/** The activity. */
	private Activity activity;
	
	/** The entries. */
	private ArrayList<ImpiantiVO> entries;

	/**
	 * Instantiates a new impianti adapter.
	 *
	 * @param a the activity
	 * @param textViewResourceId the text view resource id
	 * @param d the impianti entries
	 */
	public ImpiantiAdapter(Activity a, int textViewResourceId, ArrayList<ImpiantiVO> d) {
       super(a, textViewResourceId, d);
       // The same list is handed to super and kept here, so ArrayAdapter's count and entries.get
       // always refer to the same data.
       this.entries = d;
       this.activity = a;
    }
	
	 /* (non-Javadoc)
	  * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	  */
	 public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         homeFragment.ViewHolder holder;

         // Only a row without a recycled view is inflated and has its views looked up. A recycled
         // row gets its holder back through the tag set below.
         if (v == null) {
             LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             v = vi.inflate(R.layout.list_row_impianti, null);
             holder = new homeFragment.ViewHolder();
             
             holder.impiantoLbl = (TextView) v.findViewById(R.id.impianto);
             holder.tipoLbl = (TextView) v.findViewById(R.id.tipo);
             holder.postiLbl = (TextView) v.findViewById(R.id.posti);
             holder.portataLbl = (TextView) v.findViewById(R.id.portata);
             holder.statoIMG = (ImageView)v.findViewById(R.id.statoImg);
                 
             v.setTag(holder);
         }
         else {
             holder = (homeFragment.ViewHolder) v.getTag();
         }
                 
         // When the list is empty, only the impianto label is set, to Loading...; the other views
         // are not touched.
         if(entries.size() > 0)
         {

             ImpiantiVO custom = entries.get(position);
             
             if(custom != null)
             {
            	 holder.impiantoLbl.setText(custom.getName()); 
            	 holder.tipoLbl.setText(custom.getTipo());
            	 holder.postiLbl.setText(custom.getPosti());
            	 holder.portataLbl.setText(custom.getPortata());
            	 // Only an active value of exactly 1 shows the open icon; 0 or any other value
            	 // shows the closed one.
            	 if(custom.getActive() == 1)
            		 holder.statoIMG.setImageResource(R.drawable.open);
            	 else
            		 holder.statoIMG.setImageResource(R.drawable.closed);
             }
         }
         else
        	 holder.impiantoLbl.setText("Loading...");
                  
         return v;
     }

}
