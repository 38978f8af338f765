/*
 * Plain information screen that only shows the how-to-use-the-clock layout.
 */
package com.minetor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.minetor.R;

public class HowUseClockActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_use_clock);
	}
}
