package com.minetor;

import static com.minetor.TestSupport.app;
import static org.junit.Assert.assertEquals;

import com.minetor.utils.CalendarDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HebrewDateTest {

	@Test
	public void writesTheJewishDateInHebrew() {
		// 2 Tevet 5787; the year is past the app's table of written years, so it stays in digits.
		assertEquals("\u05d1\u05f3 \u05d8\u05d1\u05ea 5787",
				app().getHebrewDate(new GregorianCalendar(2026, Calendar.DECEMBER, 12)));
	}

	@Test
	public void convertsAcrossLeapMonthsAndTheYearsTurn() {
		// JewishDate months start at Nisan = 1, so Tishrei is 7 and Adar II is 13. 5784 is a leap
		// year. In 5783 the single Adar is 12.
		assertJewish(12, 13, 5784, 2024, Calendar.MARCH, 22); // Adar II of a leap year
		assertJewish(11, 12, 5784, 2024, Calendar.FEBRUARY, 20); // Adar I
		assertJewish(30, 11, 5784, 2024, Calendar.FEBRUARY, 9); // Shevat's last day
		assertJewish(8, 12, 5783, 2023, Calendar.MARCH, 1); // Adar of a common year
		assertJewish(29, 6, 5783, 2023, Calendar.SEPTEMBER, 15); // the year's last day
		assertJewish(1, 7, 5784, 2023, Calendar.SEPTEMBER, 16); // Tishrei turns the year
	}

	private void assertJewish(int day, int month, int year, int gYear, int gMonth, int gDay) {
		// GregorianCalendar months are 0-based, unlike CalendarDate.
		CalendarDate date = app().gregorian2Jewish(new GregorianCalendar(gYear, gMonth, gDay));
		assertEquals(day + "/" + month + "/" + year,
				date.getDay() + "/" + date.getMonth() + "/" + date.getYear());
	}
}
