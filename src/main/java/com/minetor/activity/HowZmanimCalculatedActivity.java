/*
 * Plain information screen that only shows the layout explaining how zmanim are calculated.
 */
package com.minetor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.minetor.R;

public class HowZmanimCalculatedActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_how_zmanim_calculated);
	}
}
