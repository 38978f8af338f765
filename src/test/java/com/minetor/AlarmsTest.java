/*
 * Robolectric tests for the alarm features: the alarm list, the editors for custom and
 * preinstalled alarms, the screen a fired alarm opens, the choice of the next alarm and the
 * loading of stored alarms. Most tests first give the app a location with
 * TestSupport.locateJerusalem, because without one the list shows no alarms. They drive screens
 * through the helpers below. They check what was kept by calling TestSupport.restart and reading
 * the alarms again. Scheduled alarms are read from the shadow alarm manager and fired by sending
 * their PendingIntent, which plays the system's part.
 */
package com.minetor;

import static com.minetor.TestSupport.app;
import static com.minetor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minetor.activity.AlarmActivity;
import com.minetor.activity.AlarmListActivity;
import com.minetor.activity.CustomAlarmSettingsActivity;
import com.minetor.activity.PreinstalledAlarmSettingsActivity;
import com.minetor.model.AlarmModel;
import com.minetor.provider.ClockWidgetProvider;
import com.minetor.utils.ZmanimUtils;
import com.kosherjava.zmanim.util.GeoLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	/** The host has no sound files: its media player is told each one lasts a second. */
	@Before
	public void giveSounds() {
		// Installed before each test so that preparing any ringtone source succeeds:
		// MediaInfo(1000, 0) gives a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	private AlarmListActivity list() {
		// setup() takes the activity through creation to resumed and visible, so the list has been
		// filled as it would be on screen.
		return Robolectric.buildActivity(AlarmListActivity.class).setup().get();
	}

	private View row(Activity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.list_alarms);
		// Builds a fresh row from the adapter with no recycled view, so the row reflects the
		// current data; position 0 is the add row, so alarm i is at row i + 1.
		return view.getAdapter().getView(position, null, view);
	}

	/** Opens the editor that a tap on the row starts, as Android would. */
	private <T extends Activity> T open(Activity from, View row, Class<T> screen) {
		// Under Robolectric the click only records the Intent; the assertion checks which editor
		// the row chose, and building from that Intent hands over its extras.
		row.performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private void press(Activity screen, int button) {
		View v = screen.findViewById(button);
		long t = SystemClock.uptimeMillis();
		// A full tap made of a down event and an up event at (0, 0); the idle between them runs
		// whatever the button posted on touch down. Two minute presses must give exactly 02, one
		// step per press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestSupport.idle();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
		// Returns the first pending ALARM operation, or null when none is scheduled.
		List<ShadowAlarmManager.ScheduledAlarm> alarms = TestSupport.scheduled(ClockWidgetProvider.ALARM);
		return alarms.isEmpty() ? null : alarms.get(0);
	}

	@Test
	public void listWaitsForALocation() {
		AlarmListActivity list = list();
		// With no location the list stays hidden and the not-synchronized text is shown in its
		// place.
		assertEquals(View.VISIBLE, list.findViewById(R.id.text_gps_not_synchronized).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.list_alarms).getVisibility());
	}

	@Test
	public void listShowsPreinstalledAlarmsAndKeepsTheirSwitch() {
		TestSupport.locateJerusalem();
		AlarmListActivity list = list();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.list_alarms)).getAdapter();
		// Eleven rows: the add row plus the ten preinstalled alarms that restart() loads elsewhere
		// in these tests.
		assertEquals(11, adapter.getCount());
		assertEquals("+ Add new alarm", ((TextView) row(list, 0)).getText().toString());
		View netz = row(list, 2);
		assertEquals("Netz", ((TextView) netz.findViewById(R.id.text_name)).getText().toString());
		// Netz is listed by its offset, 00:00 from its zman, while row 1 shows a clock time with
		// AM or PM.
		assertEquals("00:00", ((TextView) netz.findViewById(R.id.text_time)).getText().toString());
		assertTrue(((TextView) row(list, 1).findViewById(R.id.text_time)).getText().toString()
				.matches("\\d\\d:\\d\\d [AP]M"));

		netz.findViewById(R.id.check_alarm).performClick();

		// restart() reloads from storage, so this passes only if the switch was saved; alarm index
		// 1 is row 2.
		assertTrue(TestSupport.restart().getAlarms().get(1).active);
	}

	@Test
	public void customAlarmIsAddedScheduledAndEditedUnderItsName() {
		TestSupport.locateJerusalem();
		AlarmListActivity list = list();
		CustomAlarmSettingsActivity editor = open(list, row(list, 0), CustomAlarmSettingsActivity.class);

		editor.findViewById(R.id.button_save).performClick();
		// An empty name is refused with a toast, and the count stays at the ten preinstalled
		// alarms.
		assertEquals("Name can't be empty", ShadowToast.getTextOfLatestToast());
		assertEquals(10, app().getAlarms().size());

		// One hour press and two minute presses give 01:02, which the editor shows with spaced
		// digits.
		press(editor, R.id.button_plus_hour);
		press(editor, R.id.button_plus_minute);
		press(editor, R.id.button_plus_minute);
		assertEquals("0 1 : 0 2", text(editor, R.id.text_time));
		((TextView) editor.findViewById(R.id.edit_alarm_name)).setText("Learning");
		// Set in the half of the day that has not begun, so that its time lies ahead.
		((CheckBox) editor.findViewById(R.id.check_day_night)).setChecked(!app().isItDayNow(System.currentTimeMillis()));
		editor.findViewById(R.id.button_save).performClick();
		assertTrue(editor.isFinishing());

		// The new alarm follows the ten preinstalled ones, so it lands at index 10.
		AlarmModel added = TestSupport.restart().getAlarms().get(10);
		assertEquals("Learning", added.name);
		// The time is kept in minutes: 1 × 60 + 2 = 62.
		assertEquals(62, added.time);
		// 127 sets all seven low bits, one per weekday, since no day was changed in the editor.
		assertEquals(127, added.alarmDays);

		list = list();
		// Row 11 is index 10, the new alarm. Ticking it must schedule an ALARM at the same instant
		// getRealAlarmTime gives.
		row(list, 11).findViewById(R.id.check_alarm).performClick();
		ShadowAlarmManager.ScheduledAlarm scheduled = scheduledAlarm();
		assertNotNull(scheduled);
		assertEquals(app().getRealAlarmTime(added), scheduled.triggerAtTime);

		// Saving an opened alarm replaces it in place: the count stays 11 and the time of 62
		// minutes is kept.
		editor = open(list, row(list, 11), CustomAlarmSettingsActivity.class);
		((TextView) editor.findViewById(R.id.edit_alarm_name)).setText("Daf");
		editor.findViewById(R.id.button_save).performClick();
		assertEquals(11, app().getAlarms().size());
		assertEquals("Daf", app().getAlarms().get(10).name);
		assertEquals(62, app().getAlarms().get(10).time);
	}

	@Test
	public void preinstalledAlarmTakesOffsetDirectionAndRingtone() {
		TestSupport.locateJerusalem();
		AlarmListActivity list = list();
		// Row 2 opens the preinstalled editor for Netz, which starts at a zero offset in the day
		// half.
		PreinstalledAlarmSettingsActivity editor = open(list, row(list, 2), PreinstalledAlarmSettingsActivity.class);
		assertEquals("Netz", text(editor, R.id.text_title));
		assertEquals("00:00 Day", text(editor, R.id.text_alarm_time));

		// Item 2 of the offset dialog gives the 10 minutes asserted below, and item 1 of the
		// direction dialog gives before.
		editor.findViewById(R.id.text_time).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		editor.findViewById(R.id.text_after_before).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		editor.findViewById(R.id.button_choose_sound).performClick();
		// The sound button asks the system ringtone picker for a result; receiveResult plays the
		// picker's part by returning a chosen URI with RESULT_OK.
		Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		editor.findViewById(R.id.button_save).performClick();

		AlarmModel netz = TestSupport.restart().getAlarms().get(1);
		assertEquals(10, netz.minuteDelta);
		assertTrue(netz.before);
		assertEquals(tone.toString(), netz.ringtone);
	}

	@Test
	public void firedAlarmOpensTheAlarmScreenWhichStops() {
		TestSupport.locateJerusalem();
		// Alarm 0, Earliest Shma, is switched on and stored; storing it is what leaves an ALARM
		// operation for scheduledAlarm to find.
		AlarmModel alarm = app().getAlarms().get(0);
		alarm.active = true;
		app().setAlarmsList(app().getAlarms());

		// Firing the pending operation must start AlarmActivity, built below from that very
		// Intent.
		Intent fired = fire(scheduledAlarm());
		assertEquals(AlarmActivity.class.getName(), fired.getComponent().getClassName());
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, fired).setup().get();
		// The alarm text begins with the alarm's name and ends with its formatted time.
		assertTrue(text(screen, R.id.text_alarm).startsWith("Earliest Shma"));
		assertTrue(text(screen, R.id.text_alarm).endsWith(app().getFormattedAlarmTime(alarm)));
		// With sound left as loaded, a ringtone is created; the next test shows it is null when
		// sound is off.
		assertNotNull(ReflectionHelpers.getField(screen, "ringtone"));

		// Back is consumed, since onKeyDown returns true, yet the screen stays open, so only the
		// stop button ends the alarm.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.button_stop_alarm).performClick();
		assertTrue(screen.isFinishing());
		// Stopping by hand leaves no notification behind.
		assertTrue(notifications().isEmpty());
		// The next one is set again once this one has fired.
		assertNotNull(scheduledAlarm());
	}

	@Test
	public void unansweredAlarmStopsAfterTenSecondsWithANotification() {
		// The model travels in the Intent extra, so the screen can be built without a scheduled
		// alarm; sound is off, so no ringtone is made.
		TestSupport.locateJerusalem();
		AlarmModel alarm = app().getAlarms().get(0);
		alarm.sound = false;
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class,
				new Intent(app(), AlarmActivity.class).putExtra(AlarmActivity.EXTRA_MODEL, alarm)).setup().get();
		assertNull(ReflectionHelpers.getField(screen, "ringtone"));

		// After ten seconds of main-looper time with no answer, the screen closes itself and posts
		// one notification.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);

		assertTrue(screen.isFinishing());
		assertEquals(1, notifications().size());
	}

	@Test
	public void alarmWithoutNotificationOpensNothing() {
		TestSupport.locateJerusalem();
		// With notification off, firing the alarm must start no activity, so fire returns null.
		AlarmModel alarm = app().getAlarms().get(0);
		alarm.active = true;
		alarm.notification = false;
		app().setAlarmsList(app().getAlarms());

		assertNull(fire(scheduledAlarm()));
	}

	@Test
	public void nextAlarmIsTheNearestActiveOneOfTodaysWeekday() {
		// The location is fixed here and not taken from the app, and the half of the day is read
		// from the same clock as the alarms.
		ZmanimUtils utils = new ZmanimUtils();
		utils.setGeoLocation(new GeoLocation("Jerusalem", 31.778, 35.235, TimeZone.getDefault()));
		boolean day = utils.isItDayNow(System.currentTimeMillis());
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so today's bit goes from 1 to 64; 127
		// & ~today clears only that bit, for example Monday gives 127 & ~2 = 125.
		int today = 1 << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		// passed sits at minute 0 of the half of the day now running, already behind us. off is
		// inactive, and early skips today, so later wins at first.
		AlarmModel passed = custom("passed", 0, day, 127);
		AlarmModel off = custom("off", 30, !day, 127);
		off.active = false;
		AlarmModel early = custom("early", 60, !day, 127 & ~today);
		AlarmModel later = custom("later", 120, !day, 127);
		ArrayList<AlarmModel> alarms = new ArrayList<AlarmModel>(Arrays.asList(passed, off, early, later));

		assertEquals("later", utils.getNextAlarm(alarms, true).name);
		// Once early may ring today, it is the nearer one.
		early.alarmDays = today;
		assertEquals("early", utils.getNextAlarm(alarms, true).name);
		// With only a passed alarm and an inactive one there is no next alarm, and the result
		// carries the NO_TIME name.
		assertEquals(ZmanimUtils.NO_TIME, utils.getNextAlarm(new ArrayList<AlarmModel>(Arrays.asList(passed, off)), true).name);
	}

	@Test
	public void maDayAlarmCountsFromAlosBeforeSunrise() {
		// A place on the equator where it is now about 05:24 solar time: after Alos72, before sunrise.
		long now = System.currentTimeMillis();
		// now % 86400000 gives milliseconds into the UTC day, h hours; solar time h + L/15 = 5.4
		// gives L = (5.4 − h) × 15. Adding 540 and taking % 360 − 180 wraps L into −180..180
		// without changing it. For h = 12: −99 + 540 = 441, 441 % 360 = 81, and 81 − 180 = −99.
		double longitude = ((5.4 - (now % 86400000L) / 3600000.0) * 15 + 540) % 360 - 180;
		// The zone is the whole-hour offset nearest the longitude; −99 / 15 = −6.6 rounds to −7,
		// giving "GMT-07:00".
		TimeZone zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", Math.round(longitude / 15)));
		ZmanimUtils utils = new ZmanimUtils();
		utils.setGeoLocation(new GeoLocation("Dawn", 0, longitude, zone));
		assertFalse(utils.isItDayNow(now));
		AlarmModel firstHour = custom("first hour", 60, true, 127);

		// The expected time is the previous event found with the same false flag plus 60 of that
		// reckoning's minutes, so the real and the nominal times must both count from that event
		// and not from the coming sunrise.
		long expected = utils.getPreviousSunriseOrSunset(now, false) + 60 * utils.getMinuteDuration(now, false);
		assertEquals(expected, utils.getRealAlarmTime(firstHour, false));
		assertEquals(expected, utils.getAlarmNominalTime(firstHour, false));
	}

	@Test
	public void unreadableStoredAlarmsGiveThePreinstalledOnes() {
		// "[{" under pref_alarms cannot be parsed, and after a restart the ten preinstalled alarms
		// must come back.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_alarms", "[{").commit();
		assertEquals(10, TestSupport.restart().getAlarms().size());
	}

	/**
	 * Builds an active custom alarm; time is in minutes from the start of the chosen half of the
	 * day.
	 */
	private AlarmModel custom(String name, int time, boolean day, int days) {
		AlarmModel alarm = new AlarmModel();
		alarm.name = name;
		alarm.time = time;
		alarm.day = day;
		alarm.alarmDays = days;
		alarm.active = true;
		return alarm;
	}

	private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		// Earlier recorded starts are cleared so that only what this send starts is seen.
		shadowOf(app()).clearNextStartedActivities();
		try {
			alarm.operation.send();
		} catch (Exception e) {
			// A failed send, such as a cancelled PendingIntent, fails the test instead of being
			// ignored.
			throw new AssertionError(e);
		}
		// Idling lets the broadcast and whatever it posts run; the result is null when nothing was
		// started.
		TestSupport.idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	private List<android.app.Notification> notifications() {
		// All notifications posted so far, as the shadow NotificationManager recorded them.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
