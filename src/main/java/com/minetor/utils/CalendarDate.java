package com.minetor.utils;

/**
 * A day of a calendar: day of month, 1-based month and year. The same form holds a Gregorian
 * date (January = 1) and a Jewish date (Nisan = 1, Adar II = 13).
 */
public class CalendarDate {
	private int day;
	private int month;
	private int year;

	/**
	 * Values are not checked. The caller decides which calendar the three numbers belong to.
	 */
	public CalendarDate(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}
}
