/*
 * Binds each item's name and time into a reused row layout. Each row keeps its two text views in a
 * holder stored as the view's tag, so rows that are recycled skip the lookups.
 */
package com.minetor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minetor.R;
import com.minetor.model.TodaysZmanimModel;

import java.util.ArrayList;

public class TodaysZmanimAdapter extends BaseAdapter {

	private ArrayList<TodaysZmanimModel> list;
	private LayoutInflater inflater;
	
	/**
	 * Holds the row's text views so they are looked up only once, when the row is first inflated.
	 */
	private class ViewHandler {
		
		TextView name, time;
		
	}
	
	public TodaysZmanimAdapter(ArrayList<TodaysZmanimModel> list, Context context){
		super();
		this.list = list;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TodaysZmanimModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View ret;
		ViewHandler handler;
		
		// A recycled view always comes from this adapter, so its tag is the holder set in the
		// other branch.
		if(convertView != null){
			ret = convertView;		
			handler = (ViewHandler)ret.getTag();
		}else{				
			ret = inflater.inflate(R.layout.item_todays_zmanim, null);				
			handler = new ViewHandler();
			handler.name = (TextView)ret.findViewById(R.id.text_name);
			handler.time = (TextView)ret.findViewById(R.id.text_time);			
			ret.setTag(handler);
		}
		// Both branches fall through to here, so new and recycled rows get the same text.
		TodaysZmanimModel model = getItem(position);
		handler.name.setText(model.getName());
		handler.time.setText(model.getTime());
		
		return ret;
	}
}
