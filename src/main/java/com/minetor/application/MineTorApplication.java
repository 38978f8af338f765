/*
 * Application singleton that holds the clock's shared state: preferences, the saved location, the
 * ZmanimUtils time calculator and the alarm list. onCreate must run first: it reads the stored gra
 * flag and location, gives ZmanimUtils a GeoLocation if one is known, loads or creates the alarms
 * and then schedules the widget refresh and the next alarm through AlarmManager. When the gra
 * flag, the location or the alarms change, the new value is written to SharedPreferences, the
 * AlarmManager entries are rebuilt and a broadcast tells ClockWidgetProvider to redraw. It also
 * turns Gregorian dates into Hebrew-calendar text for display.
 */
package com.minetor.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.minetor.model.AlarmModel;
import com.minetor.model.LocationModel;
import com.minetor.provider.ClockWidgetProvider;
import com.minetor.utils.CalendarDate;
import com.minetor.utils.CalendarImpl;
import com.minetor.utils.LocationUtils;
import com.minetor.utils.ZmanimUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineTorApplication extends Application {
	/**
	 * Log tag used by loadLocationModelFromPreferences; the other log calls use their own tags.
	 */
	public static final String TAG = "ZmanimClock";
	/**
	 * Preference keys: PREF_GRA holds a boolean, PREF_LOCATION_MODEL the LocationModel.toString()
	 * text, and PREF_ALARMS a JSON array of AlarmModel objects.
	 */
	private static final String PREF_GRA = "pref_gra";
	private static final String PREF_LOCATION_MODEL = "pref_location_model";
	private static final String PREF_ALARMS = "pref_alarms";

	/**
	 * Set in onCreate, so getInstance returns null until the process has created the Application.
	 */
	private static MineTorApplication instance;

	/**
	 * Holds true until onCreate overwrites it from preferences; getGra and setGra keep it in step
	 * with the stored value.
	 */
	private boolean gra = true;
	private SharedPreferences preferences;
	private AlarmManager alarmManager;
	private LocationModel locationModel;
	private LocationUtils locationUtils;
	private ZmanimUtils zmanimUtils;
	/**
	 * Never null after onCreate, because getAlarmsFromPreferences falls back to the default list.
	 * setNextAlarm and setTimeEvents read it.
	 */
	private ArrayList<AlarmModel> alarmModels;

	/**
	 * Thirty entries, indexed by Hebrew day of month minus one, so day 1 maps to index 0 and day
	 * 30 to index 29.
	 */
	private static final String[] DAYS = { "\u05d0\u05f3", "\u05d1\u05f3",
			"\u05d2\u05f3", "\u05d3\u05f3", "\u05d4\u05f3", "\u05d5\u05f3",
			"\u05d6\u05f3", "\u05d7\u05f3", "\u05d8\u05f3", "\u05d9\u05f3",
			"\u05d9\u05f4\u05d0", "\u05d9\u05f4\u05d1", "\u05d9\u05f4\u05d2",
			"\u05d9\u05f4\u05d3", "\u05d8\u05f4\u05d5", "\u05d8\u05f4\u05d6",
			"\u05d9\u05f4\u05d6", "\u05d9\u05f4\u05d7", "\u05d9\u05f4\u05d8",
			"\u05db\u05f3", "\u05db\u05f4\u05d0", "\u05db\u05f4\u05d1",
			"\u05db\u05f4\u05d2", "\u05db\u05f4\u05d3", "\u05db\u05f4\u05d4",
			"\u05db\u05f4\u05d5", "\u05db\u05f4\u05d6", "\u05db\u05f4\u05d7",
			"\u05db\u05f4\u05d8", "\u05dc\u05f3" };

	/**
	 * Twelve entries for ordinary years, indexed by Hebrew month minus one in the order shown,
	 * starting at Nisan.
	 */
	private static final String[] MONTHS_NON_LEAP = { "\u05e0\u05d9\u05e1\u05df", // nisan
			"\u05d0\u05d9\u05d9\u05e8", // iyar
			"\u05e1\u05d9\u05d5\u05df", // sivan
			"\u05ea\u05de\u05d5\u05d6", // tamuz
			"\u05d0\u05d1", // av
			" \u05d0\u05dc\u05d5\u05dc", // elul
			"\u05ea\u05e9\u05e8\u05d9", // tishrei
			"\u05d7\u05e9\u05d5\u05df", // heshvan
			"\u05db\u05e1\u05dc\u05d5", // kislev
			"\u05d8\u05d1\u05ea", // tevet
			" \u05e9\u05d1\u05d8", // shvat
			"\u05d0\u05d3\u05e8", // adar
	};

	/**
	 * Thirteen entries for leap years, the same as MONTHS_NON_LEAP plus a second Adar at index 12.
	 */
	private static final String[] MONTHS_LEAP = { "\u05e0\u05d9\u05e1\u05df", // nisan
			"\u05d0\u05d9\u05d9\u05e8", // iyar
			"\u05e1\u05d9\u05d5\u05df", // sivan
			"\u05ea\u05de\u05d5\u05d6", // tamuz
			"\u05d0\u05d1", // av
			" \u05d0\u05dc\u05d5\u05dc", // elul
			"\u05ea\u05e9\u05e8\u05d9", // tishrei
			"\u05d7\u05e9\u05d5\u05df", // heshvan
			"\u05db\u05e1\u05dc\u05d5", // kislev
			"\u05d8\u05d1\u05ea", // tevet
			" \u05e9\u05d1\u05d8", // shvat
			"\u05d0\u05d3\u05e8", // addar 1
			"\u05d0\u05d3\u05e8 \u05e9\u05e0" // addar 2
	};

	/**
	 * Only years 5772 to 5783 have display strings here; getHebrewDate prints any other year as
	 * its plain number.
	 */
	private static final Map<Integer, String> YEAR = new HashMap<Integer, String>();

	static {
		YEAR.put(5772, "\u05ea\u05e9\u05e2\u05f4\u05d1");
		YEAR.put(5773, "\u05ea\u05e9\u05e2\u05f4\u05d2");
		YEAR.put(5774, "\u05ea\u05e9\u05e2\u05f4\u05d3");
		YEAR.put(5775, "\u05ea\u05e9\u05e2\u05f4\u05d4");
		YEAR.put(5776, "\u05ea\u05e9\u05e2\u05f4\u05d5");
		YEAR.put(5777, "\u05ea\u05e9\u05e2\u05f4\u05d6");
		YEAR.put(5778, "\u05ea\u05e9\u05e2\u05f4\u05d7");
		YEAR.put(5779, "\u05ea\u05e9\u05e2\u05f4\u05d8");
		YEAR.put(5780, "\u05ea\u05e9\u05f4\u05e4");
		YEAR.put(5781, "\u05ea\u05e9\u05e4\u05f4\u05d0");
		YEAR.put(5782, "\u05ea\u05e9\u05e4\u05f4\u05d1");
		YEAR.put(5783, "\u05ea\u05e9\u05e4\u05f4\u05d2");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The order below matters: preferences must exist before getGra and the location load, and
		// locationUtils must exist before loadLocationModelFromPreferences, which may call
		// startListenLocation.
		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		locationUtils = new LocationUtils(this.getApplicationContext(),
				locationHandler);
		gra = getGra();
		loadLocationModelFromPreferences();

		zmanimUtils = new ZmanimUtils();
		// The geolocation is null when no location update was ever stored, so ZmanimUtils keeps
		// its own default until locationHandler delivers one.
		if (this.getGeoLocation() != null) {
			zmanimUtils.setGeoLocation(getGeoLocation());
		}

		// Alarms are loaded before setTimeEvents because it calls setNextAlarm, which reads
		// alarmModels.
		alarmModels = getAlarmsFromPreferences();
		setTimeEvents();

	}

	public static MineTorApplication getInstance() {
		return instance;
	}

	public boolean isGra() {
		return gra;
	}

	/**
	 * Saves the flag, then rebuilds the refresh, background and alarm schedules, because the times
	 * they use depend on it, and tells the widget to redraw.
	 */
	public void setGra(boolean gra) {
		this.gra = gra;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(PREF_GRA, gra);
		edit.commit();
		setTimeEvents();
		setNextAlarm();
		this.sendBroadcast(new Intent(ClockWidgetProvider.GRA_CHANGED));
	}

	public boolean getGra() {
		// Reading also refreshes the cached field, so a call brings isGra back in line with what
		// is stored.
		gra = preferences.getBoolean(PREF_GRA, true);
		return gra;
	}

	public ComplexZmanimCalendar getZmanimCalendar() {
		return zmanimUtils.getZmanimCalendar();
	}

	public ComplexZmanimCalendar getZmanimCalendar(Calendar cal) {
		return zmanimUtils.getZmanimCalendar(cal);
	}

	public CalendarDate gregorian2Jewish(Calendar cal) {
		// Calendar.MONTH counts from zero, so one is added to give CalendarDate a month from 1 to
		// 12; the date goes through an absolute day count to reach the Hebrew date.
		CalendarDate calDate = new CalendarDate(
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.YEAR));
		CalendarImpl calendar = new CalendarImpl();
		int abs = calendar.absoluteFromGregorianDate(calDate);
		return calendar.jewishDateFromAbsolute(abs);
	}

	/**
	 * Gets the current date.<br>
	 * In case that the time is after sunset then we have to<br>
	 * assign the next day to the current date.
	 * 
	 * @return current date
	 */
	public Calendar getProperCurrentDate() {
		Calendar currentDate = GregorianCalendar.getInstance();
		long currentTime = System.currentTimeMillis();
		// Despite the names, these hold whichever sunrise or sunset came last and whichever comes
		// next, as given by ZmanimUtils.
		Calendar previousSunrise = GregorianCalendar.getInstance();
		Calendar nextSunset = GregorianCalendar.getInstance();

		previousSunrise.setTimeInMillis(zmanimUtils.getPreviousSunriseOrSunset(
				currentTime, isGra()));
		nextSunset.setTimeInMillis(zmanimUtils.getNextSunriseOrSunset(
				currentTime, isGra()));

		// Different days of month mean the span between the two events crosses midnight. Example:
		// sunset at 19:30 on the 10th and the next event at 06:00 on the 11th. At 22:00 on the
		// 10th the current day equals 10, so the date moves to the 11th. At 02:00 on the 11th it
		// is already the 11th and is left alone.
		if (previousSunrise.get(Calendar.DAY_OF_MONTH) != nextSunset
				.get(Calendar.DAY_OF_MONTH)) {
			int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
			int sunriseDay = previousSunrise.get(Calendar.DAY_OF_MONTH);
			if (currentDay == sunriseDay) {// Tonight we start the process of the day
				currentDate.add(Calendar.DATE, 1);
			} 
		}

		return currentDate;
	}

	public boolean hebrewLeapYear(int year) {
		// Leap years are those where (7y+1) mod 19 is below 7. For 5784, 40489 mod 19 = 0, so it
		// is a leap year. For 5783, 40482 mod 19 = 12, so it is not.
		return ((7 * year) + 1) % 19 < 7;
	}

	public String getJewishMonthName(int month, int year) {
		String[] monthNamesLeap = { "Nisan", "Iyar", "Sivan", "Tammuz", "Av",
				"Elul", "Tishri", "Heshvan", "Kislev", "Tevet", "Shevat",
				"Adar I", "Adar II" };

		String[] monthNamesNonLeap = { "Nisan", "Iyar", "Sivan", "Tammuz",
				"Av", "Elul", "Tishri", "Heshvan", "Kislev", "Tevet",
				"Shevat", "Adar" };

		String monthName = null;

		if (hebrewLeapYear(year)) {
			monthName = monthNamesLeap[month - 1];
		} else {
			monthName = monthNamesNonLeap[month - 1];
		}
		return monthName;
	}

	public String getHebrewDate(Calendar cal) {
		CalendarDate cd = gregorian2Jewish(cal);
		StringBuilder sb = new StringBuilder();
		// Builds "day month year" from the Hebrew tables; the month table is picked by the same
		// leap test as getJewishMonthName.
		sb.append(DAYS[cd.getDay() - 1]);
		sb.append(" ");

		boolean leap = hebrewLeapYear(cd.getYear());
		if (leap) {
			sb.append(MONTHS_LEAP[cd.getMonth() - 1]);
		} else {
			sb.append(MONTHS_NON_LEAP[cd.getMonth() - 1]);
		}
		sb.append(" ");
		String year = YEAR.get(cd.getYear());
		if (year != null) {
			sb.append(year);
		} else {
			sb.append(cd.getYear());
		}
		return sb.toString();
	}

	public ArrayList<AlarmModel> getAlarms() {
		return alarmModels;
	}

	/**
	 * Keeps the caller's list object itself, then persists it, reschedules the next alarm and
	 * redraws the widget.
	 */
	public void setAlarmsList(ArrayList<AlarmModel> alarms) {
		alarmModels = alarms;
		saveAlarmsToPreferences(alarmModels);
		setNextAlarm();
		this.sendBroadcast(new Intent(ClockWidgetProvider.NEXT_MINUTE));
	}

	public void addAlarm(AlarmModel model) {
		alarmModels.add(model);
		saveAlarmsToPreferences(alarmModels);
		setNextAlarm();
		this.sendBroadcast(new Intent(ClockWidgetProvider.NEXT_MINUTE));
	}

	public void updateAlarm(AlarmModel model, String originalName) {
		// Every alarm whose name matches is overwritten, so duplicate names all change. With no
		// match the list is still saved and rescheduled unchanged.
		for (AlarmModel alarm : alarmModels) {
			if (alarm.name.equals(originalName)) {
				alarm.copy(model);
			}
		}
		saveAlarmsToPreferences(alarmModels);
		setNextAlarm();
		this.sendBroadcast(new Intent(ClockWidgetProvider.NEXT_MINUTE));
	}

	private ArrayList<AlarmModel> getAlarmsFromPreferences() {
		ArrayList<AlarmModel> result = new ArrayList<AlarmModel>();
		String alarms = preferences.getString(PREF_ALARMS, null);
		if (alarms != null) {
			try {
				JSONArray arr = new JSONArray(alarms);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jobj = arr.getJSONObject(i);
					result.add(new AlarmModel(jobj));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// We will init new alarms
				result = initNewAlarms();
			}
		} else {
			// We will init new alarms
			result = initNewAlarms();
		}
		return result;
	}

	private void saveAlarmsToPreferences(ArrayList<AlarmModel> alarms) {
		JSONArray arr = new JSONArray();
		for (AlarmModel alarm : alarms) {
			arr.put(alarm.getJson());
		}
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(PREF_ALARMS, arr.toString());
		edit.commit();
	}

	private ArrayList<AlarmModel> initNewAlarms() {
		// Ten preinstalled alarms, saved before returning so the next start reads them back.
		// Alarms without day or time set keep the AlarmModel defaults.
		ArrayList<AlarmModel> alarms = new ArrayList<AlarmModel>(10);

		AlarmModel shma = new AlarmModel();
		shma.name = AlarmModel.Standard.EARLIEST_SHMA;
		shma.preinstalled = true;
		alarms.add(shma);

		AlarmModel netz = new AlarmModel();
		netz.name = AlarmModel.Standard.NETZ;
		netz.day = true;
		netz.time = 0;
		netz.preinstalled = true;
		alarms.add(netz);

		AlarmModel latestShma = new AlarmModel();
		latestShma.name = AlarmModel.Standard.LATEST_SHMA;
		latestShma.day = true;
		// getFormattedAlarmTime reads a non-negative time as minutes, so 180 shows as "03:00" and
		// 645 shows as "10:45".
		latestShma.time = 180;
		latestShma.preinstalled = true;
		alarms.add(latestShma);

		AlarmModel latestTfila = new AlarmModel();
		latestTfila.name = AlarmModel.Standard.LATEST_TFILA;
		latestTfila.day = true;
		latestTfila.time = 240;
		latestTfila.preinstalled = true;
		alarms.add(latestTfila);

		AlarmModel chatzot = new AlarmModel();
		chatzot.name = AlarmModel.Standard.CHATZOT;
		chatzot.day = true;
		chatzot.time = 360;
		chatzot.preinstalled = true;
		alarms.add(chatzot);

		AlarmModel mincha = new AlarmModel();
		mincha.name = AlarmModel.Standard.EARLIEST_MINCHA;
		mincha.preinstalled = true;
		alarms.add(mincha);

		AlarmModel minchaKetana = new AlarmModel();
		minchaKetana.name = AlarmModel.Standard.MINCHA_KETANA;
		minchaKetana.day = true;
		minchaKetana.time = 570;
		minchaKetana.preinstalled = true;
		alarms.add(minchaKetana);

		AlarmModel plagHamincha = new AlarmModel();
		plagHamincha.name = AlarmModel.Standard.PLAG_HAMINCHA;
		plagHamincha.day = true;
		plagHamincha.time = 645;
		plagHamincha.preinstalled = true;
		alarms.add(plagHamincha);

		AlarmModel shkia = new AlarmModel();
		shkia.name = AlarmModel.Standard.SHKIA;
		shkia.preinstalled = true;
		alarms.add(shkia);

		AlarmModel tzais = new AlarmModel();
		tzais.name = AlarmModel.Standard.TZAIT_HACOCHAVIM;
		tzais.preinstalled = true;
		alarms.add(tzais);

		saveAlarmsToPreferences(alarms);

		return alarms;
	}

	public GeoLocation getGeoLocation() {
		GeoLocation location = null;
		// Returns null until a location with a positive update time exists. The device's default
		// time zone supplies both the zone and the location name.
		if (locationModel != null && locationModel.getUpdateTime() > 0) {
			TimeZone timeZone = TimeZone.getDefault();
			Log.d("Jewish", timeZone.getDisplayName());
			location = new GeoLocation(timeZone.getDisplayName(),
					locationModel.getLatitude(), locationModel.getLongitude(),
					timeZone);
		}
		return location;
	}

	LocationUtils.Handler locationHandler = new LocationUtils.Handler() {

		@Override
		public void onLocationObtained(LocationModel model) {
			// A null model is ignored. Otherwise the new location is stored, handed to ZmanimUtils
			// and used to reschedule, and NEXT_MINUTE makes the widget redraw with it.
			if (model != null) {
				setLocationModel(model);
				zmanimUtils.setGeoLocation(getGeoLocation());
				setTimeEvents();
				// SEND BROADCAST
				MineTorApplication.this.sendBroadcast(new Intent(
						ClockWidgetProvider.NEXT_MINUTE));
			}
		}
	};

	public void setLocationModel(LocationModel model) {
		locationModel = model;
		SharedPreferences.Editor edit = preferences.edit();
		// The model is stored as its toString text, which loadLocationModelFromPreferences feeds
		// back to the LocationModel constructor.
		edit.putString(PREF_LOCATION_MODEL, locationModel.toString());
		edit.commit();
	}

	public void loadLocationModelFromPreferences() {
		// On first run the stored string is null and is passed to the constructor as is. An
		// invalid result starts location listening, and the answer arrives later through
		// locationHandler.
		locationModel = new LocationModel(preferences.getString(
				PREF_LOCATION_MODEL, null));
		Log.d(TAG, locationModel.getLatitude() + " "
				+ locationModel.getLongitude() + " "
				+ locationModel.getUpdateTime());
		// Start update process if necessary
		if (!locationModel.isLocationValid()) {
			locationUtils.startListenLocation();
		}
	}

	public String getCurrentTimeValue(long currentTime) {
		// Each request for the displayed time retries location listening while the stored location
		// is still invalid.
		if (!locationModel.isLocationValid()) {
			locationUtils.startListenLocation();
		}
		return zmanimUtils.getCurrentTimeValue(currentTime, isGra());
	}

	public void refreshLocation() {
		// Zeroing the update time makes getGeoLocation return null until locationHandler receives
		// a new fix.
		locationModel.setUpdateTime(0);
		locationUtils.startListenLocation();
	}

	public boolean isItDayNow(long currentTime) {
		return zmanimUtils.isItDayNow(currentTime);
	}

	public boolean isLocationValid() {
		return locationModel.isLocationValid();
	}

	public String getLocationCountry() {
		return locationModel.getCountry();
	}

	public String getLocationCity() {
		return locationModel.getCity();
	}

	public AlarmModel getNextAlarm() {
		return zmanimUtils.getNextAlarm(alarmModels, isGra());
	}

	public long getRealAlarmTime(AlarmModel alarm) {
		return zmanimUtils.getRealAlarmTime(alarm, isGra());
	}

	public long getAlarmNominalTime(AlarmModel alarm) {
		return zmanimUtils.getAlarmNominalTime(alarm, isGra());
	}

	/**
	 * Method that makes the formatting of the assigned alarm.<br>
	 * xx:xx or for the calculated alarms using the following format,<br>
	 * hh:mm AM
	 * 
	 * @param alarm
	 *            : Receives the alarm to process
	 * @return the string representation of the Alarm, or an empty string
	 *         when the alarm is named NO_TIME
	 */
	public String getFormattedAlarmTime(AlarmModel alarm) {
		String result = "";
		// An alarm named NO_TIME formats to an empty string.
		if (!alarm.name.equals(ZmanimUtils.NO_TIME)) {
			// Non-negative time is minutes since midnight (for example 645 gives hr 10 and min
			// 45). A negative value means the time is computed, and it is shown in 12-hour form
			// with AM/PM.
			if (alarm.time >= 0) { // we use the static time
				int hr = alarm.time / 60;
				int min = alarm.time % 60;
				result = String.format("%02d:%02d", hr, min);
			} else { // we use the dinamic time
				result = DateFormat.format("hh:mm aa",
						this.getAlarmNominalTime(alarm)).toString();

			}
		}
		return result;
	}

	public ZmanimUtils.Background getCurrentBackground() {
		return zmanimUtils.getCurrentBackground(isGra());
	}

	public void setTimeEvents() {
		// We only set the update time it will update the next alarm and
		// background

		long currentTime = System.currentTimeMillis();

		// Nothing is scheduled, not even the next alarm, unless the interval from
		// getMinuteDuration is over ten seconds. That interval in milliseconds also serves as the
		// repeat period below.
		if (zmanimUtils.getMinuteDuration(currentTime, isGra()) > 10 * 1000) {

			Intent intent = new Intent(ClockWidgetProvider.NEXT_MINUTE);
			// The NEXT_MINUTE, NEXT_EVENT and ALARM intents share request code 1 but differ in
			// action, so they are separate PendingIntents. FLAG_CANCEL_CURRENT replaces only the
			// earlier one of the same action.
			PendingIntent pintent = PendingIntent.getBroadcast(
					getApplicationContext(), 1, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC does not wake the device, so widget refreshes can wait until it is awake. The
			// first one fires at the time ZmanimUtils gives for the current unit.
			alarmManager.setRepeating(AlarmManager.RTC,
					zmanimUtils.getCurrentTime(currentTime, isGra()),
					zmanimUtils.getMinuteDuration(currentTime, isGra()),
					pintent);

			Intent backgroundIntent = new Intent(ClockWidgetProvider.NEXT_EVENT);
			PendingIntent pbackgroundIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 1, backgroundIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// A one-shot broadcast at the next sunrise or sunset, where ZmanimUtils's day/night
			// state changes, so the widget can switch its background.
			alarmManager.set(AlarmManager.RTC,
					zmanimUtils.getNextSunriseOrSunset(currentTime, isGra()),
					pbackgroundIntent);
			setNextAlarm();
		}
	}

	public void setNextAlarm() {
		long currentTime = System.currentTimeMillis();
		AlarmModel alarm = zmanimUtils.getNextAlarm(alarmModels, isGra());
		// NO_TIME is the name that marks no upcoming alarm; in that case nothing is scheduled.
		if (!alarm.name.equals(ZmanimUtils.NO_TIME)) {
			long time = zmanimUtils.getRealAlarmTime(alarm, isGra());
			Intent intent = new Intent(ClockWidgetProvider.ALARM);
			intent.putExtra(ClockWidgetProvider.EXTRA_ALARM, alarm);
			PendingIntent pintent = PendingIntent.getBroadcast(
					getApplicationContext(), 1, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			Log.d("TIME " + alarm.name,
					DateFormat.format("dd/MM hh:mm aa", time).toString());
			// RTC_WAKEUP fires even while the device sleeps. Because of FLAG_CANCEL_CURRENT, only
			// the most recently chosen alarm stays pending.
			alarmManager.set(AlarmManager.RTC_WAKEUP, zmanimUtils.getRealAlarmTime(
					alarm, isGra()), pintent);
		}
	}

}
