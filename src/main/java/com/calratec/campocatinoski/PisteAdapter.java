/*
 * Binds each PisteVO of a shared list to a row inflated from list_row_piste. getView inflates a
 * row only when no recycled view is passed in, caches its child views in a ViewHolderPiste stored
 * as the row's tag, and reads that holder back on later calls. Name, lunghezza, quota and valle
 * are copied as text, stato picks one of two drawables and the difficolta string picks one of
 * four. The list given to the constructor is the same object handed to ArrayAdapter, so both read
 * the same entries.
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

public class PisteAdapter extends ArrayAdapter<PisteVO> {

	/**
	 * Same list object passed to the superclass; getView indexes it directly by position.
	 */
	private ArrayList<PisteVO> entries;
	private Activity activity;

	public PisteAdapter(Activity a, int textViewResourceId, ArrayList<PisteVO> entries) {
		super(a, textViewResourceId, entries);
		this.entries = entries;
		this.activity = a;
	}

	/**
	 * Child views of one row, looked up once at inflation so recycled rows skip findViewById.
	 */
	public static class ViewHolderPiste{
		public TextView pistaLbl;
		public TextView quotaLbl;
		public TextView valleLbl;
		public TextView lunghezzaLbl;
		public TextView dislivelloLbl;
		public ImageView difficoltaIMG;
		public ImageView statoIMG;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolderPiste holder;
		// A null convertView means no recycled row is available; a non-null one already carries
		// the holder set as its tag when it was first inflated.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_row_piste, null);
			holder = new ViewHolderPiste();
			holder.pistaLbl = (TextView) v.findViewById(R.id.piste);
			holder.difficoltaIMG = (ImageView) v.findViewById(R.id.difficoltaImg);
			holder.quotaLbl = (TextView) v.findViewById(R.id.quota);
			holder.valleLbl = (TextView) v.findViewById(R.id.valle);
			holder.lunghezzaLbl = (TextView) v.findViewById(R.id.lunghezza);
			holder.statoIMG = (ImageView) v.findViewById(R.id.statoImg);
			v.setTag(holder);
		}else{
			holder=(ViewHolderPiste)v.getTag();
		}
		// Checks only that the list is non-empty; an empty list writes a placeholder into the name
		// label instead of reading by position.
		if (entries.size() > 0) {
			PisteVO custom = entries.get(position);
			if (custom != null) {
				String diff="";
				holder.pistaLbl.setText(custom.getName());
				holder.lunghezzaLbl.setText(custom.getLunghezza());
				holder.quotaLbl.setText(custom.getQuota());
				holder.valleLbl.setText(custom.getValle());
				// Only stato 1 shows the open drawable; 0, negative or any other value shows
				// closed.
				if(custom.getStato()==1){
					holder.statoIMG.setImageResource(R.drawable.open);
				}else{
					holder.statoIMG.setImageResource(R.drawable.closed);
				}
				// Matching is exact and case-sensitive; a value outside the four names leaves the
				// image view unchanged.
				diff=custom.getDifficolta();
				if(diff.equals("nera")){
					holder.difficoltaIMG.setImageResource(R.drawable.nera);	
				}
				if(diff.equals("rossa")){
					holder.difficoltaIMG.setImageResource(R.drawable.rossa);	
				}
				if(diff.equals("azzurra")){
					holder.difficoltaIMG.setImageResource(R.drawable.azzurra);	
				}
				if(diff.equals("fuori_pista")){
					holder.difficoltaIMG.setImageResource(R.drawable.fuoripista);	
				}

			}
		} else {
			holder.pistaLbl.setText("Loading...");
		}
		return v;
	}
}
