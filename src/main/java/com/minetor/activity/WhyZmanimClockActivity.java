/*
 * Plain information screen that only shows the layout explaining why a zmanim clock is useful.
 */
package com.minetor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.minetor.R;

public class WhyZmanimClockActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_why_zmanim_clock);
	}
}
