/*
 * Lists country names, each shown with a flag drawable found by name. For each row, getView looks
 * the name up in AppUtils.countryNames and takes the flag resource name at the same index in
 * AppUtils.flagNames. That name is resolved to a drawable by resource name. Any country or
 * resource that cannot be matched shows the drawable named "in".
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter{
	Activity activity;
	ArrayList<String> countries;
	LayoutInflater inflater;
	Context context;
	CountryAdapter(Activity activity,Context context,ArrayList<String>countries){
		this.activity=activity;
		this.countries=countries;
		this.context=context;
	}
	/**
	 * Resource names are lowercase, hence toLowerCase. Any failure, such as an index past
	 * flagNames or a missing drawable, falls back to the "in" drawable.
	 */
	public Drawable getFlag(int position){
		try{		
        String uri =AppUtils.flagNames[position].toLowerCase();
        // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws,
        // which lands in the catch below.
        int imageResource = activity.getResources().getIdentifier(""+uri, "drawable", activity.getPackageName());
        Drawable image = activity.getResources().getDrawable(imageResource);
        return image;
		}
		catch(Exception e){
			System.out.print(e.getMessage());
			int imageResource = activity.getResources().getIdentifier("in", "drawable", activity.getPackageName());
	        Drawable image = activity.getResources().getDrawable(imageResource);
	        return image;
        }
	}
	/**
	 * Exact, case-sensitive search of countryNames. The match index is used into flagNames, so
	 * the two arrays must be parallel. An unknown name gets the "in" drawable.
	 */
	public Drawable getFlagByName(String name){
		// This is a linear scan on every call, so each row bind costs one pass over countryNames.
		for (int i=0;i<AppUtils.countryNames.length;i++){
			if (name.equals(AppUtils.countryNames[i])){
				return getFlag(i);
			}
		}
		int imageResource = activity.getResources().getIdentifier("in", "drawable", activity.getPackageName());
        Drawable image = activity.getResources().getDrawable(imageResource);
        return image;
	}
	@Override
	public int getCount() {
		return countries.size();
	}
	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Item ids are not used; every item reports 0.
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater==null){
			inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView==null){
			convertView=inflater.inflate(R.layout.countrylistitem,null);
		}
		TextView country=(TextView)convertView.findViewById(R.id.countryname);
		ImageView flagImg=(ImageView)convertView.findViewById(R.id.flagimage);
		// The flag is looked up again on every bind, including for recycled rows, so the image
		// always matches the country text set on the next line.
		flagImg.setImageDrawable(getFlagByName(countries.get(position)));
		country.setText(countries.get(position));
		return convertView;
	}

}
