/*
 * Robolectric tests for the home screen: the launcher intent resolves to HomeActivity, which shows
 * the date and the standard time, with placeholders until a location exists. A running home takes
 * in a location given later, each button starts its own screen, and the GPS badge opens a closable
 * dialog. Every test builds HomeActivity fresh through setup(), and the app from TestSupport.app
 * supplies the strings and the package data.
 */
package com.minetor;

import static com.minetor.TestSupport.app;
import static com.minetor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.format.DateFormat;

import com.minetor.activity.AlarmListActivity;
import com.minetor.activity.HomeActivity;
import com.minetor.activity.HowUseClockActivity;
import com.minetor.activity.HowZmanimCalculatedActivity;
import com.minetor.activity.SettingsActivity;
import com.minetor.activity.TodaysZmanimActivity;
import com.minetor.activity.WhyZmanimClockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherOpensHomeWithTimesAndNoLocation() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		// Asks the manifest for MAIN/LAUNCHER activities in this package; the first match must be
		// the home screen.
		ResolveInfo info = app().getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(HomeActivity.class.getName(), info.activityInfo.name);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		long now = System.currentTimeMillis();
		// The date uses the dd.MM.yyyy pattern with the same clock, so the test could fail only if
		// it runs across midnight.
		assertEquals(DateFormat.format("dd.MM.yyyy", now).toString(), text(home, R.id.text_date));
		assertTrue(text(home, R.id.text_standard_time).matches("\\d\\d:\\d\\d"));
		// With no location the zman clock shows --:-- and the badge says not synchronized.
		assertEquals("--:--", text(home, R.id.text_zman_time));
		assertEquals(app().getString(R.string.gps_not_synchronized), text(home, R.id.text_gps_sync));
	}

	@Test
	public void visibleHomeRefreshesOnTheMinuteBroadcast() {
		// The screen is built before a location exists and located after, so the zman time and
		// city show only if the running screen refreshes itself.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.locateJerusalem();
		assertTrue(text(home, R.id.text_zman_time).matches("\\d\\d:\\d\\d"));
		assertEquals("Jerusalem", text(home, R.id.text_location_city));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		int[] buttons = { R.id.button_alarms, R.id.button_settings, R.id.button_todays_zmanim,
				R.id.button_how_zmanim_calculated, R.id.button_how_use_clock, R.id.button_why_zmanim_clock };
		Class<?>[] screens = { AlarmListActivity.class, SettingsActivity.class, TodaysZmanimActivity.class,
				HowZmanimCalculatedActivity.class, HowUseClockActivity.class, WhyZmanimClockActivity.class };
		// Buttons and screens are paired by index, and getNextStartedActivity takes each recorded
		// Intent off the queue, so every check sees only the click just made.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void gpsBadgeShowsTheInfoDialogUntilClosed() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The badge opens a dialog, and its close button must dismiss it.
		home.findViewById(R.id.text_gps_sync).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.button_close).performClick();
		assertFalse(dialog.isShowing());
	}
}
