/*
 * Main screen of the clock: it shows the device time and date, the application's zman time, the
 * location and the GPS sync state, and opens the other screens. onResume fills every field at once
 * and then starts a minute timer, and onPause stops it. While the activity is resumed, one
 * receiver handles two broadcasts. This activity's own repeating alarm refreshes the standard time
 * and date. The widget provider's next-minute broadcast refreshes the zman time, the location and
 * the sync badge. Tapping the badge opens an info dialog.
 */
package com.minetor.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.minetor.R;
import com.minetor.application.MineTorApplication;
import com.minetor.provider.ClockWidgetProvider;
import com.minetor.utils.CalendarDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HomeActivity extends Activity implements View.OnClickListener {
	private final String TIME_FORMAT = "kk:mm";
	private final String DATE_FORMAT = "dd.MM.yyyy";
	/**
	 * Action of this activity's own repeating alarm broadcast; the receiver tells it apart from
	 * the widget's next-minute action by comparing action strings.
	 */
	private final String UPDATE_TIME = "com.jc.activity.UPDATE_STANDARD_TIME";

	private TextView textStandardTime;
	private TextView textZmanTime;
	private TextView textGpsSync;
	private TextView textDate;
	private TextView textLocationCity;
	private TextView textLocationCountry;

	private AlarmManager manager;
	/**
	 * Built once in onCreate and reused, so the same PendingIntent is scheduled in startClockTimer
	 * and cancelled in stopClockTimer.
	 */
	private PendingIntent timerIntent;

	private BroadcastReceiver timerReceiver;

	private MineTorApplication app;

	private Dialog dialogGpsSyncInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		app = (MineTorApplication) getApplication();

		textStandardTime = (TextView) findViewById(R.id.text_standard_time);
		textZmanTime = (TextView) findViewById(R.id.text_zman_time);
		textGpsSync = (TextView) findViewById(R.id.text_gps_sync);
		textDate = (TextView) findViewById(R.id.text_date);

		textLocationCity = (TextView) findViewById(R.id.text_location_city);
		textLocationCountry = (TextView) findViewById(R.id.text_location_country);

		findViewById(R.id.button_alarms).setOnClickListener(this);
		findViewById(R.id.button_settings).setOnClickListener(this);
		findViewById(R.id.button_todays_zmanim).setOnClickListener(this);
		findViewById(R.id.button_how_zmanim_calculated).setOnClickListener(this);
		findViewById(R.id.button_how_use_clock).setOnClickListener(this);
		findViewById(R.id.button_why_zmanim_clock).setOnClickListener(this);
		findViewById(R.id.text_gps_sync).setOnClickListener(this);

		manager = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent updateTime = new Intent();
		updateTime.setAction(UPDATE_TIME);
		// The broadcast reaches timerReceiver, which is registered only between onResume and
		// onPause, so ticks outside that span update nothing.
		timerIntent = PendingIntent.getBroadcast(this, 0, updateTime, 0);

		timerReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Only the two actions added to the filter in startClockTimer arrive here; any
				// other action would fall through both branches and be ignored.
				if (intent.getAction().equals(UPDATE_TIME))
					setStandardTime();
				else if (intent.getAction().equals(ClockWidgetProvider.NEXT_MINUTE))
					setZmanTime();
			}
		};

		// The rest of onCreate only logs today's Gregorian and Hebrew dates and changes no view.
		Calendar jc = GregorianCalendar.getInstance();
		Log.d("JewishClock Gregorian", DateFormat.format("dd/MMM/yyyy", jc).toString());
		Log.d("JC", app.getHebrewDate(jc));

		CalendarDate date = app.gregorian2Jewish(jc);
		Log.d("JewishClock Hebrew", date.getDay() + " " + date.getMonth() + " " + date.getYear());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fields are filled right away rather than waiting for the first alarm or next-minute
		// broadcast.
		setStandardTime();
		setZmanTime();
		startClockTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with onResume. unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered, so the start and stop calls must stay balanced.
		stopClockTimer();
	}

	private void setStandardTime() {
		long millis = System.currentTimeMillis();
		// Both views read the same millis value, so the time and the date agree even at midnight.
		textStandardTime.setText(DateFormat.format(TIME_FORMAT, millis));
		textDate.setText(DateFormat.format(DATE_FORMAT, millis));
	}

	/**
	 * The location and badge are refreshed together with the zman time, so they change only on
	 * resume or on the widget's minute broadcast.
	 */
	private void setZmanTime() {
		long millis = System.currentTimeMillis();
		textZmanTime.setText(app.getCurrentTimeValue(millis));
		textLocationCity.setText(app.getLocationCity());
		textLocationCountry.setText(app.getLocationCountry());

		// A single isLocationValid check picks both the text and the background of the badge,
		// which keeps the two consistent.
		if (app.isLocationValid()) {
			textGpsSync.setText(R.string.gps_synchronized);
			textGpsSync.setBackgroundResource(R.drawable.gps_notification_synchronized_background);
		} else {
			textGpsSync.setText(R.string.gps_not_synchronized);
			textGpsSync.setBackgroundResource(R.drawable.gps_notification_not_synchronized_background);
		}
	}

	@Override
	public void onClick(View v) {

		// Each branch opens one screen, and the GPS badge opens the info dialog instead.
		if (v.getId() == R.id.button_alarms) {
			clickAlarmsButton();
		} else if (v.getId() == R.id.button_todays_zmanim) {
			clickTodaysZmanimButton();
		} else if (v.getId() == R.id.button_settings) {
			clickSettingsButton();
		} else if (v.getId() == R.id.button_how_zmanim_calculated) {
			clickHowZmanimCalculatedButton();
		} else if (v.getId() == R.id.button_how_use_clock) {
			clickHowUseClockButton();
		} else if (v.getId() == R.id.button_why_zmanim_clock) {
			clickWhyZmanimClockButton();
		} else if (v.getId() == R.id.text_gps_sync) {
			showSyncInfoDialog();
		}
	}

	private void clickWhyZmanimClockButton() {
		startActivity(new Intent(this, WhyZmanimClockActivity.class));
	}

	private void clickHowUseClockButton() {
		startActivity(new Intent(this, HowUseClockActivity.class));

	}

	private void clickHowZmanimCalculatedButton() {
		startActivity(new Intent(this, HowZmanimCalculatedActivity.class));
	}

	private void clickSettingsButton() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	private void clickTodaysZmanimButton() {
		startActivity(new Intent(this, TodaysZmanimActivity.class));
	}

	private void clickAlarmsButton() {
		startActivity(new Intent(this, AlarmListActivity.class));
	}

	private void showSyncInfoDialog() {
		 // The dialog is built once and reused; close dismisses it, so its window is removed, and
		 // later taps show the same instance again.
		 if (dialogGpsSyncInfo == null) {
		 dialogGpsSyncInfo = new Dialog(this,
		 android.R.style.Theme_Translucent_NoTitleBar);
		 dialogGpsSyncInfo.setContentView(R.layout.dialog_gps_sync_info);
		 dialogGpsSyncInfo.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
	
		 @Override
		 public void onClick(View v) {
		 dialogGpsSyncInfo.dismiss();
		 }
		 });
		 }
		 dialogGpsSyncInfo.show();
	}

	private void startClockTimer() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ClockWidgetProvider.NEXT_MINUTE);
		filter.addAction(UPDATE_TIME);
		// The receiver is registered before the alarm is set, so the first broadcast has a
		// listener.
		registerReceiver(timerReceiver, filter);

		// Start at the beginning of the current minute, then repeat every minute
		GregorianCalendar calendar = new GregorianCalendar();
		// Zeroing the seconds and milliseconds gives the start of the current minute, so
		// 10:41:37.250 becomes 10:41:00.000. That start time is already past, so AlarmManager
		// sends the first broadcast soon and then repeats it about every 60000 ms. The alarm is
		// inexact and of type RTC, so it does not wake a sleeping device.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);

		manager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60000, timerIntent);
	}

	private void stopClockTimer() {
		// Cancelling with the same PendingIntent that was scheduled lets AlarmManager match the
		// alarm and remove it.
		manager.cancel(timerIntent);
		unregisterReceiver(timerReceiver);
	}
}
