package com.minetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.minetor.application.MineTorApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the tests: the app, a location fix as the device would give it, a restart. */
final class TestSupport {
	private TestSupport() {
	}

	static MineTorApplication app() {
		return (MineTorApplication) RuntimeEnvironment.getApplication();
	}

	static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Every fix is at the same point; only provider and time differ.
	 */
	static Location fix(String provider, long time) {
		Location location = new Location(provider);
		location.setLatitude(31.778);
		location.setLongitude(35.235);
		location.setTime(time);
		return location;
	}

	/**
	 * Makes the geocoder answer with the given place (none when city is null) and runs the app's
	 * lookup tasks in place.
	 */
	static void geocodeAs(String city, String country) {
		TestGeocoder.addresses.clear();
		if (city != null) {
			Address address = new Address(Locale.US);
			address.setLocality(city);
			address.setCountryName(country);
			TestGeocoder.addresses.add(address);
		}
		// Runs each lookup task on the calling thread, so its background work is done when execute
		// returns. Results posted back still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Delivers the fix to the app's listeners and runs its lookup through to the app. */
	static void deliver(Location location, String city, String country) {
		geocodeAs(city, country);
		shadowOf(locationManager()).simulateLocation(location);
		// Runs what the lookup posted to the main looper, so the app holds the new place when this
		// returns.
		idle();
	}

	/** A GPS fix at Jerusalem, found by the geocoder. */
	static void locateJerusalem() {
		deliver(fix(LocationManager.GPS_PROVIDER, System.currentTimeMillis()), "Jerusalem", "Israel");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the app again, as a new process would, from its stored preferences. */
	static MineTorApplication restart() {
		// Calls onCreate again on the same application object; no new instance is made.
		app().onCreate();
		return app();
	}

	/** The alarms set in AlarmManager whose broadcast has the given action. */
	static List<ShadowAlarmManager.ScheduledAlarm> scheduled(String action) {
		AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
			// Matches on the action of the intent saved in the alarm's PendingIntent. Alarms with
			// any other action are left out.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				found.add(alarm);
			}
		}
		return found;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
