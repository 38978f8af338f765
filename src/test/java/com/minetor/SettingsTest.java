/*
 * Robolectric tests for the settings screens: the menu routes to its two screens, and unticking
 * the Gra box is checked for each of its effects. It must store Ma, tell the widget through a
 * GRA_CHANGED broadcast, reschedule the next sunrise or sunset event for the Ma reckoning, and
 * keep the choice across a restart. The static pages are checked for their text by walking their
 * view trees.
 */
package com.minetor;

import static com.minetor.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minetor.activity.HowUseClockActivity;
import com.minetor.activity.HowZmanimCalculatedActivity;
import com.minetor.activity.SettingsActivity;
import com.minetor.activity.WhyZmanimClockActivity;
import com.minetor.activity.WidgetSettingsActivity;
import com.minetor.activity.ZmanimSettingsActivity;
import com.minetor.provider.ClockWidgetProvider;
import com.minetor.utils.ZmanimUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsOpensZmanimAndWidgetSettings() {
		// Each click only records its Intent, and getNextStartedActivity takes it off the queue,
		// so the second check sees only the second click.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.button_zmanim_settings).performClick();
		assertEquals(ZmanimSettingsActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.button_widget_settings).performClick();
		assertEquals(WidgetSettingsActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void untickingGraStoresMaReschedulesAndTellsTheWidget() {
		TestSupport.locateJerusalem();
		CheckBox gra = (CheckBox) Robolectric.buildActivity(ZmanimSettingsActivity.class).setup().get()
				.findViewById(R.id.check_gra_or_ma);
		// With a location set, the box starts ticked, meaning Gra.
		assertTrue(gra.isChecked());

		gra.performClick();

		assertFalse(app().isGra());
		// The widget is told through the latest broadcast the app sent.
		assertEquals(ClockWidgetProvider.GRA_CHANGED, last(shadowOf(app()).getBroadcastIntents()).getAction());
		// The expected event is computed on a separate ZmanimUtils with the same location and the
		// false flag, so it is independent of the app's own state.
		ZmanimUtils ma = new ZmanimUtils();
		ma.setGeoLocation(app().getGeoLocation());
		long nextEvent = ma.getNextSunriseOrSunset(System.currentTimeMillis(), false);
		boolean rescheduled = false;
		// Any NEXT_EVENT operation at that instant passes, so the new one need not be first.
		for (ShadowAlarmManager.ScheduledAlarm alarm : TestSupport.scheduled(ClockWidgetProvider.NEXT_EVENT)) {
			rescheduled |= alarm.triggerAtTime == nextEvent;
		}
		assertTrue(rescheduled);
		// The choice must outlive a restart, so it was stored.
		assertFalse(TestSupport.restart().isGra());
	}

	@Test
	public void staticPagesShowTheirText() {
		assertShows(WidgetSettingsActivity.class, app().getString(R.string.widget_settings));
		assertShows(HowUseClockActivity.class, app().getString(R.string.how_use_clock_text));
		assertShows(WhyZmanimClockActivity.class, app().getString(R.string.why_zmanim_clock_text));
		assertShows(HowZmanimCalculatedActivity.class, app().getString(R.string.gra_or_ma_text));
	}

	/**
	 * The page's class name is the failure message, so a failure names the page that lacks its
	 * text.
	 */
	private void assertShows(Class<? extends Activity> page, String text) {
		Activity activity = Robolectric.buildActivity(page).setup().get();
		assertTrue(page.getSimpleName(), contains(activity.findViewById(android.R.id.content), text));
	}

	private boolean contains(View view, String text) {
		// A TextView matches only on its whole text. A ViewGroup matches if any child does, and
		// every child is visited. Any other view gives false.
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		boolean found = false;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found |= contains(((ViewGroup) view).getChildAt(i), text);
			}
		}
		return found;
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty list, which also fails the test.
	 */
	private static <T> T last(java.util.List<T> list) {
		return list.get(list.size() - 1);
	}
}
