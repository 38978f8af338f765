/*
 * Drives a home-screen clock widget. On each update it first draws every instance in its
 * no-location state, then redraws it from application data. onReceive handles four custom
 * broadcast actions: NEXT_MINUTE and GRA_CHANGED only redraw, NEXT_EVENT has the application
 * reschedule its time events before redrawing, and ALARM may open the alarm screen and then has
 * the application schedule the next alarm. updateWidget reads the time, day or night state, next
 * alarm, background and Hebrew date from the application once, then writes those same values into
 * each widget instance.
 */
package com.minetor.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.minetor.R;
import com.minetor.activity.AlarmActivity;
import com.minetor.activity.HomeActivity;
import com.minetor.activity.ZmanimSettingsActivity;
import com.minetor.application.MineTorApplication;
import com.minetor.model.AlarmModel;
import com.minetor.utils.ZmanimUtils;
import com.minetor.utils.ZmanimUtils.Background;

import java.util.Calendar;

public class ClockWidgetProvider extends AppWidgetProvider {
	/**
	 * Custom broadcast actions checked in onReceive. Senders must use these exact strings, because
	 * dispatch compares getAction() with equals. EXTRA_ALARM is the key for the AlarmModel
	 * parcelable that an ALARM broadcast carries.
	 */
	public static final String NEXT_MINUTE = "com.jc.provider.NEXT_MINUTE";
	public static final String NEXT_EVENT = "com.jc.provider.NEXT_EVENT";
	public static final String ALARM = "com.jc.provider.ALARM";
	public static final String EXTRA_ALARM = "extra_alarm";
	public static final String GRA_CHANGED = "com.jc.provider.GRA_CHANGED";
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		//called when widget is created or updated or at nominal time if set 'updatePeriod'.
		
		showErrorNotification(context);
		// The no-location view drawn just above stays only if no time is available. Otherwise this
		// call overwrites it with the full clock.
		updateWidget(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass runs first so that the standard widget broadcasts still reach onUpdate
		// and the other callbacks. The custom actions are not handled there and fall through to
		// the checks below.
		super.onReceive(context, intent);
		MineTorApplication application = (MineTorApplication) context.getApplicationContext();
		
		if (intent.getAction().equals(NEXT_MINUTE)) {
			updateWidget(context);
		} else if (intent.getAction().equals(NEXT_EVENT)) {
			application.setTimeEvents();
			updateWidget(context);
		} else if (intent.getAction().equals(ALARM)) {
			AlarmModel alarm = intent.getParcelableExtra(EXTRA_ALARM);
			showAlarm(context, alarm);
			// The next alarm is scheduled whether or not this alarm opened its screen.
			application.setNextAlarm();
		} else if (intent.getAction().equals(GRA_CHANGED)) {
			updateWidget(context);
		}
	}
	
	/**
	 * Opens AlarmActivity only when the alarm's notification flag is set. FLAG_ACTIVITY_NEW_TASK
	 * is required because the context of a broadcast receiver is not an activity.
	 */
	private void showAlarm(Context context, AlarmModel alarm) {
		if (alarm.notification) {
			Intent dialog = new Intent(context, AlarmActivity.class);
			dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialog.putExtra(AlarmActivity.EXTRA_MODEL, alarm);
			context.startActivity(dialog);
		}
	}
	
	/**
	 * Puts every instance of this widget into the no-location layout, with the time and Hebrew
	 * date hidden and the no-location text shown. Only the settings button is wired here, and it
	 * opens HomeActivity.
	 */
	private void showErrorNotification(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, getClass());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
		for (int widgetId : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
			remoteViews.setViewVisibility(R.id.layout_time, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.text_jewish_date, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.text_no_location, View.VISIBLE);
			
			Intent configIntent = new Intent(context, HomeActivity.class);
			// FLAG_UPDATE_CURRENT with request code 0 reuses the one pending intent for the same
			// target, so the buttons of every widget instance stay valid.
			PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.image_settings, configPendingIntent);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
	
	/**
	 * A new RemoteViews replaces the whole widget view on each update. For that reason every text,
	 * image, visibility setting and both click targets are set again for each instance.
	 */
	private void updateWidget(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, getClass());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		long currentTime = System.currentTimeMillis();
		MineTorApplication application = (MineTorApplication) context.getApplicationContext();
		String timeStr = application.getCurrentTimeValue(currentTime);
		
		// The application signals a missing time with NO_TIME; in that case the widget keeps the
		// no-location view instead of drawing digits.
		if (timeStr.equals(ZmanimUtils.NO_TIME)) {
			showErrorNotification(context);
		} else {
			String dayNightStr;
			
			if (application.isItDayNow(currentTime))
				dayNightStr = context.getString(R.string.day);
			else 
				dayNightStr = context.getString(R.string.night);
				
			String nextAlarmStr = "No alarms";
			String timeAlarmStr = "";
			AlarmModel nextAlarm = application.getNextAlarm();
			Log.d(MineTorApplication.TAG, "time "+timeStr);
			
			// A next alarm named NO_TIME means there is none, so the "No alarms" text and an empty
			// time stay in place.
			if (!nextAlarm.name.equals(ZmanimUtils.NO_TIME)) {
				nextAlarmStr = nextAlarm.name;
				
			// A non-negative time is a count of minutes split into hours and minutes, so 605
			// becomes 10 and 5 and shows as "10:05". A negative time takes its clock time from
			// getAlarmNominalTime and shows it in 12-hour form with an AM/PM marker.
			if (nextAlarm.time >= 0) {
				int hour = nextAlarm.time / 60;
				int minute = nextAlarm.time % 60;
				timeAlarmStr = String.format("%02d:%02d", hour, minute);
			} else {
				timeAlarmStr = DateFormat.format("hh:mm aa", application.getAlarmNominalTime(nextAlarm)).toString();
			}
			}
			
			// If the background matches none of the four cases, backResId stays 0.
			int backResId = 0;
			Background background = application.getCurrentBackground();
			
			if (background.equals(Background.Night)) {
				backResId = R.drawable.back_widget_night;
				Log.d("Zmanim", "Night");
			} else if (background.equals(Background.Sunset)) {
				backResId = R.drawable.back_widget_sunset;
				Log.d("Zmanim", "Sunset");
			} else if (background.equals(Background.Day)) {
				backResId = R.drawable.back_widget_day;
				Log.d("Zmanim", "Day");
			} else if (background.equals(Background.Sunrise)) {
				backResId = R.drawable.back_widget_sunrise;
				Log.d("Zmanim", "Sunrise");
			}
			
			// The Hebrew date comes from the application's own current date, not from currentTime
			// above.
			Calendar date = application.getProperCurrentDate();
			String jewishDate = application.getHebrewDate(date);
				
			for (int widgetId : appWidgetIds) {
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
				remoteViews.setViewVisibility(R.id.layout_time, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.text_jewish_date, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.text_no_location, View.INVISIBLE);
				remoteViews.setTextViewText(R.id.text_day_night, dayNightStr);
				remoteViews.setTextViewText(R.id.text_next_alarm_name, nextAlarmStr);
				remoteViews.setTextViewText(R.id.text_next_alarm_time, timeAlarmStr);
				remoteViews.setImageViewResource(R.id.image_background, backResId);
				// The time string is read at indexes 0, 1, 3 and 4, which skips the separator at
				// index 2. For example, "09:45" picks the zero, nine, four and five images. A
				// string shorter than five characters would throw here.
				remoteViews.setImageViewResource(R.id.image_hour_1, getImageId(timeStr.charAt(0)));
				remoteViews.setImageViewResource(R.id.image_hour_2, getImageId(timeStr.charAt(1)));
				remoteViews.setImageViewResource(R.id.image_minute_1, getImageId(timeStr.charAt(3)));
				remoteViews.setImageViewResource(R.id.image_minute_2, getImageId(timeStr.charAt(4)));
				remoteViews.setTextViewText(R.id.text_jewish_date, jewishDate);
				
				// The label shows the gra or ma string depending on isGra(). Tapping it opens
				// ZmanimSettingsActivity, which is set below.
				if (application.isGra())
					remoteViews.setTextViewText(R.id.text_gra_ma, context.getString(R.string.gra));
				else 
					remoteViews.setTextViewText(R.id.text_gra_ma, context.getString(R.string.ma));
				
				Intent configIntent = new Intent(context, HomeActivity.class);
				PendingIntent configPendingIntent = PendingIntent.getActivity(
					context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.image_settings, configPendingIntent);
				
				// This uses the same request code 0 as the settings intent, but it targets a
				// different activity. The two pending intents are therefore distinct, and neither
				// replaces the other.
				Intent graMaIntent = new Intent(context, ZmanimSettingsActivity.class);
				PendingIntent graMaPendingIntent = PendingIntent.getActivity(context, 0, graMaIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.text_gra_ma, graMaPendingIntent);
				
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
	}
	
	/**
	 * Maps one digit character to its drawable. Any other character, such as a space or ':',
	 * returns 0.
	 */
	private int getImageId(char intChar) {
		int id = 0;
		String numStr = String.valueOf(intChar);
		
		if ("1".equals(numStr)) {
			id = R.drawable.one;
		} else if ("2".equals(numStr)) {
			id = R.drawable.two;
		} else if ("3".equals(numStr)) {
			id = R.drawable.three;
		} else if ("4".equals(numStr)) {
			id = R.drawable.four;
		} else if ("5".equals(numStr)) {
			id = R.drawable.five;
		} else if ("6".equals(numStr)) {
			id = R.drawable.six;
		} else if ("7".equals(numStr)) {
			id = R.drawable.seven;
		} else if ("8".equals(numStr)) {
			id = R.drawable.eight;
		} else if ("9".equals(numStr)) {
			id = R.drawable.nine;
		} else if ("0".equals(numStr)) {
			id = R.drawable.zero;
		}
		
		return id;
	}
}
