/*
 * Lists the alarms held by the application, or shows a not-synchronized message when no location
 * is known yet.
 */
package com.minetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minetor.R;
import com.minetor.application.MineTorApplication;
import com.minetor.view.AlarmsAdapter;

public class AlarmListActivity extends Activity {
	private MineTorApplication app;

	private AlarmsAdapter adapter;

	private ListView list;

	private TextView textGpsNotSynchronized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_list);

		list = (ListView) findViewById(R.id.list_alarms);
		app = (MineTorApplication) getApplication();

		textGpsNotSynchronized = (TextView) findViewById(R.id.text_gps_not_synchronized);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the adapter is rebuilt from app.getAlarms() and edits made on
		// other screens show up on return; without a geolocation the list is hidden and the
		// message is shown instead.
		if (app.getGeoLocation() != null) {
			textGpsNotSynchronized.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			adapter = new AlarmsAdapter(app.getAlarms(), this);
			list.setAdapter(adapter);
		} else {
			list.setVisibility(View.GONE);
			textGpsNotSynchronized.setVisibility(View.VISIBLE);
		}
	}
}
