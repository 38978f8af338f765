/*
 * Shows the settings menu and routes each of its two buttons to its own screen, zmanim settings or
 * widget settings, through one shared click handler that starts the matching activity.
 */
package com.minetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minetor.R;

/**
 * Settings menu, opened from the home screen: leads to the zmanim settings and the widget
 * settings.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Both buttons share this activity as their listener, so onClick has to tell them apart by
		// view id.
		findViewById(R.id.button_zmanim_settings).setOnClickListener(this);
		findViewById(R.id.button_widget_settings).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click from any other view falls through both branches and starts nothing.
		if (v.getId() == R.id.button_zmanim_settings) {
			startActivity(new Intent(this, ZmanimSettingsActivity.class));
		} else if (v.getId() == R.id.button_widget_settings) {
			startActivity(new Intent(this, WidgetSettingsActivity.class));
		}
	}
}
