/*
 * Binds each skipassVO of a shared list to a row inflated from list_row_skipass, showing its
 * descrizione, tipologia and costo as text. getView reuses a recycled row and the
 * ViewSkipassHolder cached in its tag, inflating and looking up child views only for new rows. An
 * empty list puts a placeholder into the tipologia label. The constructor also creates an
 * ImageLoader from the application context and exposes it as a public field.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SkipassAdapter extends ArrayAdapter<skipassVO> {

	/**
	 * Same list object passed to the superclass; getView indexes it directly by position.
	 */
	private ArrayList<skipassVO> entries;
	private Activity activity;
	public ImageLoader imageLoader; 

	public SkipassAdapter(Activity a, int textViewResourceId,ArrayList<skipassVO> entries) {
		super(a, textViewResourceId, entries);
		this.entries = entries;
		this.activity = a;
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public static class ViewSkipassHolder {
		public TextView descrizione;
		public TextView tipologia;
		public TextView costo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewSkipassHolder holder;
		// A null convertView means no recycled row is available; a non-null one already carries
		// the holder set as its tag at first inflation.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_row_skipass, null);
			holder = new ViewSkipassHolder();
			holder.descrizione = (TextView) v.findViewById(R.id.descrizione);
			holder.tipologia = (TextView) v.findViewById(R.id.tipologia);
			holder.costo = (TextView) v.findViewById(R.id.costo);

			v.setTag(holder);
		}else{
			holder=(ViewSkipassHolder)v.getTag();
		}
		// Checks only emptiness, not the position; with entries present, position indexes the list
		// directly.
		if (entries.size() > 0) {
			skipassVO custom = entries.get(position);
			if (custom != null) {
		
					holder.descrizione.setText(custom.getDescrizione());
					holder.tipologia.setText(custom.gettipologia());
					holder.costo.setText(custom.getcosto());

			}
		} else {
			holder.tipologia.setText("Loading...");
		}
		return v;
	}

}
