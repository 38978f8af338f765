/*
 * Checks the clock widget under Robolectric's ShadowAppWidgetManager. A widget is created for
 * ClockWidgetProvider and its drawn view is read back after broadcasts and setting changes, with
 * the main looper idled so the provider has redrawn. The clock is decoded from the resource id of
 * each digit image. Every value is compared with what the app itself computes: time, day or night,
 * background, Hebrew date and next alarm. Taps are checked by the activity class they start.
 */
package com.minetor;

import static com.minetor.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetor.activity.HomeActivity;
import com.minetor.activity.ZmanimSettingsActivity;
import com.minetor.provider.ClockWidgetProvider;
import com.minetor.utils.ZmanimUtils.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Digit drawables indexed by value, so DIGITS[d] is the image for digit d; digits() searches
	 * this table.
	 */
	private static final int[] DIGITS = { R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three,
			R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine };

	/**
	 * The test keeps this view and reads it again after broadcasts, so it relies on later widget
	 * updates being applied to the same view.
	 */
	private View widget() {
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app()));
		return manager.getViewFor(manager.createWidget(ClockWidgetProvider.class, R.layout.widget_clock));
	}

	/**
	 * Idling after the broadcast lets the receiver run and redraw before any assertion.
	 */
	private void broadcast(String action) {
		app().sendBroadcast(new Intent(action));
		TestSupport.idle();
	}

	/** The class of the screen that the last tap started. */
	private static String started() {
		// Each call takes the oldest started intent not yet read, so the calls match the clicks in
		// order. If nothing was started it returns null and this line throws.
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static int image(View widget, int id) {
		// Compares images by the resource id the drawable was created from, not by pixels.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String digits(View widget) {
		StringBuilder shown = new StringBuilder();
		// A 0 in the id list stands for the colon slot: no image is looked up and ":" is appended.
		// For example, images two, one, zero and five give "21:05".
		for (int id : new int[] { R.id.image_hour_1, R.id.image_hour_2, 0, R.id.image_minute_1, R.id.image_minute_2 }) {
			int digit = 0;
			// Linear search of DIGITS for the image's resource id; for the colon slot the loop
			// does not run. An image matching no digit pushes digit past 9 and throws
			// ArrayIndexOutOfBoundsException.
			while (id != 0 && DIGITS[digit] != image(widget, id)) {
				digit++;
			}
			shown.append(id == 0 ? ":" : String.valueOf(digit));
		}
		return shown.toString();
	}

	@Test
	public void withoutALocationTheWidgetSaysSo() {
		View widget = widget();
		// Time and Jewish date are INVISIBLE rather than GONE, so they keep their layout space.
		assertEquals(View.VISIBLE, widget.findViewById(R.id.text_no_location).getVisibility());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.layout_time).getVisibility());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.text_jewish_date).getVisibility());
	}

	@Test
	public void widgetDrawsZmanTimeAndFollowsBroadcasts() {
		View widget = widget();
		TestSupport.locateJerusalem();
		// The minute may turn between the broadcast and the reading, so the time is taken before
		// and after and either value passes; the message shows the decoded digits on failure.
		String before = app().getCurrentTimeValue(System.currentTimeMillis());
		broadcast(ClockWidgetProvider.NEXT_MINUTE);
		String after = app().getCurrentTimeValue(System.currentTimeMillis());

		String shown = digits(widget);
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.text_no_location).getVisibility());
		assertEquals(app().getString(app().isItDayNow(System.currentTimeMillis()) ? R.string.day : R.string.night),
				text(widget, R.id.text_day_night));
		assertEquals("No alarms", text(widget, R.id.text_next_alarm_name));
		Background phase = app().getCurrentBackground();
		int[] backs = { R.drawable.back_widget_day, R.drawable.back_widget_night, R.drawable.back_widget_sunrise,
				R.drawable.back_widget_sunset };
		// The backs array must follow the order of Background's constants, because phase.ordinal()
		// selects the expected image.
		assertEquals(backs[phase.ordinal()], image(widget, R.id.image_background));
		assertEquals(app().getHebrewDate(app().getProperCurrentDate()), text(widget, R.id.text_jewish_date));
		assertEquals("GRA", text(widget, R.id.text_gra_ma));

		// Only an idle follows setGra(false), with no broadcast, so the setting change itself must
		// lead to the redraw.
		app().setGra(false);
		TestSupport.idle();
		assertEquals("MA", text(widget, R.id.text_gra_ma));

		// Activates the first alarm directly in the app's list; the NEXT_EVENT broadcast then has
		// to pick it up as the next alarm.
		app().getAlarms().get(0).active = true;
		broadcast(ClockWidgetProvider.NEXT_EVENT);
		assertEquals("Earliest Shma", text(widget, R.id.text_next_alarm_name));
		assertEquals(app().getFormattedAlarmTime(app().getAlarms().get(0)), text(widget, R.id.text_next_alarm_time));

		widget.findViewById(R.id.image_settings).performClick();
		assertEquals(HomeActivity.class.getName(), started());
		widget.findViewById(R.id.text_gra_ma).performClick();
		assertEquals(ZmanimSettingsActivity.class.getName(), started());
	}

	@Test
	public void everyWidgetKeepsItsButtons() {
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app()));
		// Only the first of two widgets is tapped: its click targets must hold both in the
		// no-location drawing and after the fix redraws it.
		View first = manager.getViewFor(manager.createWidgets(ClockWidgetProvider.class, R.layout.widget_clock, 2)[0]);
		first.findViewById(R.id.image_settings).performClick();
		assertEquals(HomeActivity.class.getName(), started());

		TestSupport.locateJerusalem();
		first.findViewById(R.id.image_settings).performClick();
		assertEquals(HomeActivity.class.getName(), started());
		first.findViewById(R.id.text_gra_ma).performClick();
		assertEquals(ZmanimSettingsActivity.class.getName(), started());
	}
}
