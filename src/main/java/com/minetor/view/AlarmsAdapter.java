/*
 * Shows the alarm list with one extra first row for adding an alarm, so the row count is the alarm
 * count plus one and each alarm row sits one row below its list index. Both click listeners read
 * the alarm index from the clicked view's tag, which getView sets on every bind. A row click opens
 * the preinstalled or custom settings screen, passing the alarm. A checkbox click flips the
 * alarm's active flag in the shared list and hands the whole list back to the application object.
 */
package com.minetor.view;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minetor.R;
import com.minetor.activity.AlarmSettingsActivity;
import com.minetor.activity.CustomAlarmSettingsActivity;
import com.minetor.activity.PreinstalledAlarmSettingsActivity;
import com.minetor.application.MineTorApplication;
import com.minetor.model.AlarmModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AlarmsAdapter extends BaseAdapter {
	private ArrayList<AlarmModel> alarms = null;
	private LayoutInflater inflater;
	private SoftReference<MineTorApplication> app;
	private View addNew;
	private Context context;
	
	/**
	 * A tapped alarm row carries its list index as a tag and opens a settings screen with that
	 * alarm as an extra. The add-new row has no tag, so it opens the custom settings screen
	 * without an alarm.
	 */
	private OnClickListener itemListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d("JC", "Click");
			Intent i = new Intent();
			Integer pos = (Integer)v.getTag();
			if(pos!=null){
				AlarmModel alarm = getItem(pos);
				
				if(alarm.preinstalled){
					Log.d("JC", "Alarm preinstalled");
					i.setClass(context, PreinstalledAlarmSettingsActivity.class);
				} else {
					i.setClass(context, CustomAlarmSettingsActivity.class);
					Log.d("JC", "Alarm NOT preinstalled");
				}
				i.putExtra(AlarmSettingsActivity.EXTRA_ALARM, alarm);
			} else {
				// the "add new" row has no tag
				i.setClass(context, CustomAlarmSettingsActivity.class);
			}
			context.startActivity(i);
		}
	};
	
	/**
	 * The tag here is the alarm's index in the list, not its row position. The new checked state
	 * is written straight into the shared list before that list is passed on.
	 */
	private OnClickListener onOffListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Integer pos = (Integer)v.getTag();
			CheckBox cb = (CheckBox)v;
			Log.d("CheckedChanged", "item "+pos+" checked "+cb.isChecked());
			alarms.get(pos).active = cb.isChecked();
			if(app != null)app.get().setAlarmsList(alarms);
		}
	};
		
	public AlarmsAdapter(ArrayList<AlarmModel> alarms, Context context){
		super();
		this.alarms = alarms;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = new SoftReference<MineTorApplication>((MineTorApplication)context.getApplicationContext());
		this.context = context;
		
		// The add-new row is inflated once and kept, so position 0 always returns this same view.
		addNew = inflater.inflate(R.layout.item_add_new, null);
		addNew.setOnClickListener(itemListener);
	}
	
	@Override
	public int getCount() {
		return alarms.size() + 1;
	}

	@Override
	public AlarmModel getItem(int position) {
		// Takes an index into the alarm list, not a row position; getView and the listeners pass
		// an index that is already one less than the row.
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View ret;
		
		// row 0 is the "add new" entry; alarm rows are shifted by one
		if(position == 0){
			
			ret = addNew;
			
		}else{
				
			// The single add-new view must not be rebound as an alarm row, so it is treated like a
			// missing convertView and a fresh alarm layout is inflated.
			if(convertView==null || convertView.equals(addNew)){
				
				convertView = inflater.inflate(R.layout.item_alarm, null);
				((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
			
			// Row 3, for example, becomes alarm index 2, and that index is stored in both tags.
			position--;
			
			convertView.setOnClickListener(itemListener);
			convertView.setTag(position);
			
			AlarmModel alarm = getItem(position);
			
			CheckBox check = (CheckBox)convertView.findViewById(R.id.check_alarm);
			TextView textTime = (TextView)convertView.findViewById(R.id.text_time);
			TextView textName = (TextView)convertView.findViewById(R.id.text_name);
			
			textName.setText(alarm.name);
			textTime.setText(getTimeFromAlarm(alarm));
			
			check.setChecked(alarm.active);
			check.setOnClickListener(onOffListener);
			check.setTag(position);
			
			ret = convertView;
		}
		
		return ret;
	}
	
	private String getTimeFromAlarm(AlarmModel alarm){
		
		String ret;
		
		// A non-negative time is minutes since midnight, for example 450 gives hour 7 and minute
		// 30, shown as "07:30".
		if(alarm.time >= 0){
		
			int hour =  alarm.time / 60;
			int min = alarm.time % 60;
		
			ret = String.format("%02d:%02d", hour, min);
		
		}else{
			
			// Otherwise the time shown is the application's nominal time for this alarm, in
			// 12-hour form with an am/pm marker.
			ret = DateFormat.format("hh:mm aa", app.get().getAlarmNominalTime(alarm)).toString();
			
		}
				
		return ret;
	}

}
