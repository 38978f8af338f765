/*
 * Checks the day's zmanim screen under Robolectric. A GPS fix at Jerusalem is delivered through
 * TestSupport, the activity is built, and the main looper is idled so its pages can fill. Each
 * ViewPager page's ListView is then read back through the fragment that the pager registered under
 * a tag. The tests cover the fourteen rows and their order, the MGA rows when GRA is off, paging
 * across three days with the previous and next labels, a page keeping its day when the screen is
 * recreated, and a list with no adapter when there is no location.
 */
package com.minetor;

import static com.minetor.TestSupport.app;
import static com.minetor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minetor.activity.TodaysZmanimActivity;
import com.minetor.model.TodaysZmanimModel;
import com.minetor.model.TodaysZmanimModel.Zmanim;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TodaysZmanimTest {

	/**
	 * Builds the activity through its whole lifecycle, then idles the main looper so that work
	 * posted during setup has run before the test reads any views.
	 */
	private TodaysZmanimActivity open() {
		TodaysZmanimActivity screen = Robolectric.buildActivity(TodaysZmanimActivity.class).setup().get();
		TestSupport.idle();
		return screen;
	}

	/**
	 * Uses the tag format that FragmentPagerAdapter gives its fragments, "android:switcher:<pager
	 * id>:<position>". If no fragment holds that tag, findFragmentByTag returns null and getView
	 * fails with a NullPointerException.
	 */
	private ListView page(TodaysZmanimActivity screen, int position) {
		String tag = "android:switcher:" + R.id.view_pager_zmanims + ":" + position;
		View page = screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
		return (ListView) page.findViewById(R.id.list_todays_zmanim);
	}

	@Test
	public void showsTheDaysZmanimAndPagesThroughThreeDays() {
		TestSupport.locateJerusalem();
		TodaysZmanimActivity screen = open();
		// The day starts as today's local date and is moved one day forward further down to check
		// page 1.
		Calendar day = Calendar.getInstance();
		assertEquals(DateFormat.format("dd/MM/yyyy", day).toString(), text(screen, R.id.text_standard_date));
		assertEquals(app().getHebrewDate(app().getProperCurrentDate()), text(screen, R.id.text_zman_date));
		// Page 0 is the first page, so its previous-day label is GONE.
		assertEquals(View.GONE, screen.findViewById(R.id.text_prev_date).getVisibility());

		ListView list = page(screen, 0);
		ListAdapter zmanim = list.getAdapter();
		// With the default GRA setting the list has 14 rows, in the order of the names array
		// below.
		assertEquals(14, zmanim.getCount());
		String[] names = { Zmanim.ALOS_16_1_DEGREES, Zmanim.ALOS_72_MINS, Zmanim.EARLIEST_SHMA_TEFILLIN_10_2,
				Zmanim.NEITZ, Zmanim.LATEST_SHMA_GRA, Zmanim.LATEST_SHACHARIT_GRA, Zmanim.CHATZOT,
				Zmanim.EARLIEST_MINCHA, Zmanim.MINCHA_KETANA, Zmanim.PLAG_HAMINCHA, Zmanim.SHKIA,
				Zmanim.TZAIS_18_MINS, Zmanim.TZAIS_8_5_DEG, Zmanim.TZAIS_72_MINS };
		for (int i = 0; i < names.length; i++) {
			View row = zmanim.getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.text_name)).getText().toString());
			// Each time must read as a 12-hour clock with two-digit hour and minute, such as
			// "06:42 AM". A 24-hour or one-digit-hour format fails this regex.
			assertTrue(((TextView) row.findViewById(R.id.text_time)).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
		}

		ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager_zmanims);
		// The labels are checked right after setCurrentItem with no idle, so the screen must
		// update them within that call.
		pager.setCurrentItem(1);
		day.add(Calendar.DATE, 1);
		assertEquals(DateFormat.format("dd/MM/yyyy", day).toString(), text(screen, R.id.text_standard_date));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.text_prev_date).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.text_next_date).getVisibility());
		// Page 2 is the last of the three days, so its next-day label is GONE.
		pager.setCurrentItem(2);
		assertEquals(View.GONE, screen.findViewById(R.id.text_next_date).getVisibility());
	}

	@Test
	public void maListsTheMagenAvrahamTimes() {
		TestSupport.locateJerusalem();
		// GRA is switched off before the screen opens, so the first page is built with MGA times
		// and rows 4 and 5 carry the MGA names.
		app().setGra(false);
		ListAdapter zmanim = page(open(), 0).getAdapter();
		assertEquals(Zmanim.LATEST_SHMA_MGA, ((TodaysZmanimModel) zmanim.getItem(4)).getName());
		assertEquals(Zmanim.LATEST_SHACHARIT_MGA, ((TodaysZmanimModel) zmanim.getItem(5)).getName());
	}

	@Test
	public void pagesComeBackWithTheirDaysWhenTheScreenIsRecreated() {
		TestSupport.locateJerusalem();
		ActivityController<TodaysZmanimActivity> controller = Robolectric.buildActivity(TodaysZmanimActivity.class).setup();
		TestSupport.idle();
		// Records page 1's row 3 time, which is NEITZ in the row order above. Page 1 is tomorrow,
		// so a recreated page that came back with today's date would show a different time.
		String sunrise = ((TodaysZmanimModel) page(controller.get(), 1).getAdapter().getItem(3)).getTime();

		// recreate() tears the activity down and rebuilds it from saved state. The idle lets the
		// rebuilt pages fill before they are read.
		TodaysZmanimActivity screen = controller.recreate().get();
		TestSupport.idle();

		assertEquals(sunrise, ((TodaysZmanimModel) page(screen, 1).getAdapter().getItem(3)).getTime());
	}

	@Test
	public void withoutALocationTheListStaysEmpty() {
		// No fix was delivered, so the page's list has no adapter at all rather than an empty one.
		assertNull(page(open(), 0).getAdapter());
	}
}
