/*
 * Plain screen that only shows the widget settings layout; no settings are read or written here.
 */
package com.minetor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.minetor.R;

public class WidgetSettingsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_settings);
		
	}
}
