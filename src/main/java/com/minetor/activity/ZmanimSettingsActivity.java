/*
 * Lets the user switch between the Gra and Ma calculation and ask for a location refresh. The
 * checkbox starts from app.isGra and writes each change back at once through setGra. The button
 * asks the application instance to refresh the location and shows a toast saying so.
 */
package com.minetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.minetor.R;
import com.minetor.application.MineTorApplication;

public class ZmanimSettingsActivity extends Activity {

	private Button buttonTimePlusLocation;
	private CheckBox checkGraOrMa;

	private MineTorApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zmanim_settings);

		buttonTimePlusLocation = (Button) findViewById(R.id.button_time_plus_location);
		checkGraOrMa = (CheckBox) findViewById(R.id.check_gra_or_ma);

		app = (MineTorApplication) getApplication();

		checkGraOrMa.setChecked(app.isGra());

		checkGraOrMa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click is saved immediately, so leaving the screen needs no separate save
				// step.
				app.setGra(checkGraOrMa.isChecked());
			}
		});

		buttonTimePlusLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MineTorApplication.getInstance().refreshLocation();
				Toast.makeText(ZmanimSettingsActivity.this, "Location data will be refreshed", Toast.LENGTH_LONG).show();
			}
		});
	}
}
