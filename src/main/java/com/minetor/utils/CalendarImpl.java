package com.minetor.utils;

import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

import java.time.LocalDate;

/**
 * Converts between Gregorian and Jewish dates through an absolute day number, counted from
 * 1 January of year 1 (proleptic Gregorian) as day 1. The Hebrew calendar arithmetic is the
 * zmanim library's JewishDate, whose months run Nisan = 1 to Adar (Adar I) = 12 and Adar II = 13.
 */
public class CalendarImpl {
	/**
	 * Absolute day number of 1 January 1970, day 0 of java.time's epoch days.
	 */
	private static final int EPOCH_ABSOLUTE = 719163;

	/**
	 * @param date a Gregorian date with a 1-based month
	 */
	public int absoluteFromGregorianDate(CalendarDate date) {
		// LocalDate.of throws DateTimeException for a day that does not exist, such as 30
		// February.
		LocalDate gregorian = LocalDate.of(date.getYear(), date.getMonth(), date.getDay());
		// Epoch days count 1 January 1970 as 0, so 2 January 1970 is epoch day 1, absolute 719164.
		return (int) (gregorian.toEpochDay() + EPOCH_ABSOLUTE);
	}

	public CalendarDate jewishDateFromAbsolute(int absolute) {
		// Subtracting the same offset inverts absoluteFromGregorianDate.
		JewishDate jewish = new JewishDate(LocalDate.ofEpochDay(absolute - EPOCH_ABSOLUTE));
		return new CalendarDate(jewish.getJewishDayOfMonth(), jewish.getJewishMonth(),
				jewish.getJewishYear());
	}
}
