/*
 * Holds one row of the zmanim list as a display name and a preformatted time string. The long
 * setter turns epoch milliseconds into that string, while the String setter stores text as given.
 */
package com.minetor.model;

import android.text.format.DateFormat;

public class TodaysZmanimModel {
	/**
	 * Android DateFormat pattern of two-digit 12-hour hour, minutes and the AM/PM marker. For
	 * example, 13:05 comes out as 01:05 followed by the PM marker.
	 */
	private static final String TIME_FORMAT = "hh:mm aa";

	private String name;
	private String time;

	public TodaysZmanimModel() {
	}

	public TodaysZmanimModel(String name, long time) {
		setName(name);
		setTime(time);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Formats the instant in the device's default time zone.
	 */
	public void setTime(long time) {
		this.time = DateFormat.format(TIME_FORMAT, time).toString();
	}

	/**
	 * Labels that FragmentTodaysZmanim passes as row names.
	 */
	public interface Zmanim {
		static final String ALOS_16_1_DEGREES = "Alos 16.1 Degrees";
    	static final String ALOS_72_MINS = "Alos 72 Mins";
    	static final String EARLIEST_SHMA_TEFILLIN_10_2 = "Earliest Shma/Tefillin (10.2)";
    	static final String NEITZ = "Neitz (Sunrise)";
    	static final String LATEST_SHMA_GRA = "Latest Shma (GRA)";
    	static final String LATEST_SHACHARIT_GRA = "Latest Shacharit (GRA)";
    	static final String LATEST_SHMA_MGA = "Latest Shma (MGA)";
    	static final String LATEST_SHACHARIT_MGA = "Latest Shacharit (MGA)";
    	static final String CHATZOT = "Chatzot";
    	static final String EARLIEST_MINCHA = "Earliest Mincha (Gedola)";
    	static final String MINCHA_KETANA = "Mincha Ketana";
    	static final String PLAG_HAMINCHA = "Plag Hamincha";
    	static final String SHKIA = "Shkia (Sunset)";
    	static final String TZAIS_18_MINS = "Tzais 18 mins";
    	static final String TZAIS_8_5_DEG = "Tzais 8.5 deg";
    	static final String TZAIS_72_MINS = "Tzais 72 mins";
	}
}
