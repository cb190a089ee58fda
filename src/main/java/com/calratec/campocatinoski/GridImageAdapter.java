/*
 * Grid adapter that turns each webcam entry into a thumbnail: getView builds a new ImageView on
 * each call and hands it to ImageLoader, with a URL made from the entry's getUrl value.
 */
package com.calratec.campocatinoski;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GridImageAdapter extends ArrayAdapter<webcamVO> {
 
 private Context mContext;
 private ArrayList<webcamVO> entries;
 public ImageLoader imageLoader;
 
 public GridImageAdapter(Activity a, int textViewResourceId, ArrayList<webcamVO> d) {
     super(a, textViewResourceId, d);
     this.entries = d;
     mContext = a;
     imageLoader = new ImageLoader(mContext.getApplicationContext());
  }
 
 /**
  * The count and items come from the list given to the constructor, which is the same list passed
  * to super.
  */
 public int getCount() {
	 return entries.size();
 }
 
 public webcamVO getItem(int position) {
	 return entries.get(position);
 }
 
 public long getItemId(int position) {
  return 0;
 }
 
 // create a new ImageView for each item referenced by the Adapter
 public View getView(int position, View convertView, ViewGroup parent) {
  ImageView imageView = new ImageView(mContext);
  
  imageLoader.DisplayImage("http://www.skiresort.example/campocatino/webcam/phpThumb.php?src="+getItem(position).getUrl()+"&w=100&h=70", imageView);
  
  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
  // Each cell is 70 by 70 pixels and center-cropped, whatever the w and h values in the URL are.
  imageView.setLayoutParams(new AbsListView.LayoutParams(70, 70));
  return imageView;
 }
}
