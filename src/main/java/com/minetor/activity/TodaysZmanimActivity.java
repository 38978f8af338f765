/*
 * Shows zmanim for today and the next two days in a swipeable pager. Each page is a fragment built
 * from the application's current date plus the page index. On a page change, the header shows the
 * Gregorian date and the Hebrew date for that offset, and the previous and next labels hide at the
 * ends. Tapping those labels only shows a hint to swipe.
 */
package com.minetor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minetor.R;
import com.minetor.application.MineTorApplication;
import com.minetor.fragment.FragmentTodaysZmanim;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TodaysZmanimActivity extends FragmentActivity {
	/**
	 * Number of pages; pages 0 to 2 show today plus 0, 1 or 2 days.
	 */
	private final static int MAX_DATE = 3; 

	private MineTorApplication app;
	
	private TextView textStandardDate;
	private TextView textZmanDate;
	private TextView textNextDate;
	private TextView textPrevDate;
	
	private ViewPager pager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todays_zmanim);
		
		app = (MineTorApplication)getApplication();
		
		Calendar gCal = GregorianCalendar.getInstance();
		
		textStandardDate = (TextView)findViewById(R.id.text_standard_date);
		textStandardDate.setText(DateFormat.format("dd/MM/yyyy", gCal));
		
		textZmanDate = (TextView)findViewById(R.id.text_zman_date);
		// The Hebrew date comes from getProperCurrentDate while the Gregorian date comes from
		// gCal, so the two header dates have separate sources.
		textZmanDate.setText(app.getHebrewDate(app.getProperCurrentDate()));
		
		textNextDate = (TextView)findViewById(R.id.text_next_date);
		textNextDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getBaseContext(), "Slide right to see next date", Toast.LENGTH_LONG).show();
			}
		});
		
		textPrevDate = (TextView)findViewById(R.id.text_prev_date);
		// The label starts hidden because the pager opens on page 0, where there is no previous
		// date.
		textPrevDate.setVisibility(View.GONE);
		textPrevDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getBaseContext(), "Slide left to see previous date", Toast.LENGTH_LONG).show();
			}
		});
		
		
		pager = (ViewPager) findViewById(R.id.view_pager_zmanims);
		ZmanimPagerAdapter adapter = new ZmanimPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Both calendars are fetched fresh on each selection and shifted by the position,
				// so position 2 shows the dates two days ahead.
				Calendar g = GregorianCalendar.getInstance();
				g.add(Calendar.DATE, position);
				Calendar jCalendar = app.getProperCurrentDate();
				jCalendar.add(Calendar.DATE, position);
				textStandardDate.setText(DateFormat.format("dd/MM/yyyy", g));
				textZmanDate.setText(app.getHebrewDate(jCalendar));
				if (position == 0) {
					textPrevDate.setVisibility(View.GONE);
				} else {
					textPrevDate.setVisibility(View.VISIBLE);
				}
				
				// With MAX_DATE at 3, position 2 is the last page, so the next label hides there.
				if (position+1 == MAX_DATE) {
					textNextDate.setVisibility(View.GONE);
				} else {
					textNextDate.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	private class ZmanimPagerAdapter extends FragmentPagerAdapter {
		public ZmanimPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A calendar is fetched for each page and moved forward by the page index before it is
			// handed to the fragment.
			Calendar cal = app.getProperCurrentDate();
			cal.add(Calendar.DATE, position);
			return new FragmentTodaysZmanim(cal);
		}

		@Override
		public int getCount() {
			return MAX_DATE;
		}
	}
}
