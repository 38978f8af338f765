/*
 * Computes Jewish prayer times (zmanim) and alarm instants for one location, which is kept in a
 * mutable field that setGeoLocation must fill first. Each method builds a fresh
 * ComplexZmanimCalendar for the current date. The previous/next boundary methods place an instant
 * among yesterday's evening boundary, today's two boundaries and tomorrow's morning boundary. The
 * duration methods split the gap between two boundaries into 12 hours of 60 proportional minutes
 * each. Alarm times are either a fixed zman, moved to tomorrow once it has passed, or a boundary
 * plus model.time proportional minutes.
 */
package com.minetor.utils;

import android.util.Log;

import com.minetor.model.AlarmModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

public class ZmanimUtils {
    public enum Background {
	Day, Night, Sunrise, Sunset
    }
    public static final String NO_TIME = "--:--";
    /**
     * Stays null until setGeoLocation runs; the boundary, day and calendar-getter methods return
     * -1, false or null while it is null, but the alarm and background methods use it without
     * checking.
     */
    private GeoLocation geoLocation = null;
    public void setGeoLocation(GeoLocation location) {
	geoLocation = location;
    }
    public ComplexZmanimCalendar getZmanimCalendar() {
	// Each call returns a new calendar, so changing its date does not affect other callers.
	return geoLocation == null ? null : new ComplexZmanimCalendar(geoLocation);
    }
    public ComplexZmanimCalendar getZmanimCalendar(Calendar calendar) {
	if (geoLocation == null) {
	    return null;
	} else {
	    ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	    czc.setCalendar(calendar);
	    return czc;
	}
    }
    /**
     * Returns -1 when no location is set, and 0 when currentTime falls exactly on a boundary or
     * outside the three checked windows.
     */
    public long getPreviousSunriseOrSunset(long currentTime, boolean gra) {
	if (geoLocation == null) return -1;
	return gra ? getGraPreviousSunriseOrSunset(currentTime) : getMaPreviousSunriseOrSunset(currentTime);
    }
    private long getGraPreviousSunriseOrSunset(long currentTime) {
	long previous = 0;
	ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	long sunrise = czc.getSunrise().getTime();
	long sunset = czc.getSunset().getTime();
	// Both lookups shift the same Calendar held by czc, so +1 and then -2 leaves it on yesterday;
	// the second shift depends on the first.
	czc.getCalendar().add(Calendar.DATE, 1);
	long tomorrowSunrise = czc.getSunrise().getTime();
	czc.getCalendar().add(Calendar.DATE, -2);
	long yesterdaySunset = czc.getSunset().getTime();
	// The comparisons are strict, so an instant equal to a boundary matches no branch and leaves
	// previous at 0.
	if (currentTime < sunrise && currentTime > yesterdaySunset) previous = yesterdaySunset;
	else if (currentTime < sunset && currentTime > sunrise) previous = sunrise;
	else if (currentTime < tomorrowSunrise && currentTime > sunset) previous = sunset;
	return previous;
    }
    /**
     * Uses the same bracketing as the gra variant, but with Alos72 and Tzais72 as the morning and
     * evening boundaries.
     */
    private long getMaPreviousSunriseOrSunset(long currentTime) {
	long previous = 0;
	ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	long sunrise = czc.getAlos72().getTime();
	long sunset = czc.getTzais72().getTime();
	czc.getCalendar().add(Calendar.DATE, 1);
	long tomorrowSunrise = czc.getAlos72().getTime();
	czc.getCalendar().add(Calendar.DATE, -2);
	long yesterdaySunset = czc.getTzais72().getTime();
	if (currentTime < sunrise && currentTime > yesterdaySunset) previous = yesterdaySunset;
	else if (currentTime < sunset && currentTime > sunrise) previous = sunrise;
	else if (currentTime < tomorrowSunrise && currentTime > sunset) previous = sunset;
	return previous;
    }
    public long getNextSunriseOrSunset(long currentTime, boolean gra) {
	if (geoLocation == null) return -1;
	return gra ? getGraNextSunriseOrSunset(currentTime) : getMaNextSunriseOrSunset(currentTime);
    }
    private long getGraNextSunriseOrSunset(long currentTime) {
	long next = 0;
	ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	long sunrise = czc.getSunrise().getTime();
	long sunset = czc.getSunset().getTime();
	czc.getCalendar().add(Calendar.DATE, 1);
	long tomorrowSunrise = czc.getSunrise().getTime();
	czc.getCalendar().add(Calendar.DATE, -2);
	long yesterdaySunset = czc.getSunset().getTime();
	// Example: with sunrise at 06:00, sunset at 18:00 and currentTime 20:00, only the third test
	// holds, so the result is tomorrow's sunrise.
	if (currentTime < sunrise && currentTime > yesterdaySunset) next = sunrise;
	else if (currentTime < sunset && currentTime > sunrise) next = sunset;
	else if (currentTime < tomorrowSunrise && currentTime > sunset) next = tomorrowSunrise;
	return next;
    }
    private long getMaNextSunriseOrSunset(long currentTime) {
	long next = 0;
	ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	long sunrise = czc.getAlos72().getTime();
	long sunset = czc.getTzais72().getTime();
	czc.getCalendar().add(Calendar.DATE, 1);
	long tomorrowSunrise = czc.getAlos72().getTime();
	czc.getCalendar().add(Calendar.DATE, -2);
	long yesterdaySunset = czc.getTzais72().getTime();
	if (currentTime < sunrise && currentTime > yesterdaySunset) next = sunrise;
	else if (currentTime < sunset && currentTime > sunrise) next = sunset;
	else if (currentTime < tomorrowSunrise && currentTime > sunset) next = tomorrowSunrise;
	return next;
    }
    /**
     * Always uses plain sunrise and sunset; it is true only strictly between today's two, and
     * false in every other case.
     */
    public boolean isItDayNow(long currentTime) {
	if (geoLocation == null) return false;
	ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	long sunrise = czc.getSunrise().getTime();
	long sunset = czc.getSunset().getTime();
	czc.getCalendar().add(Calendar.DATE, 1);
	long tomorrowSunrise = czc.getSunrise().getTime();
	czc.getCalendar().add(Calendar.DATE, -2);
	long yesterdaySunset = czc.getSunset().getTime();
	if (currentTime < sunrise && currentTime > yesterdaySunset) return false;
	else if (currentTime < sunset && currentTime > sunrise) return true;
	else if (currentTime < tomorrowSunrise && currentTime > sunset) return false;
	return false;
    }
    /**
     * Whether currentTime is in today's day half of the span that gra picks: sunrise to sunset, or
     * Alos72 to Tzais72.
     */
    private boolean isItDaySpanNow(ComplexZmanimCalendar czc, long currentTime, boolean gra) {
	// For the Ma span it compares against czc's own date, which is today unless the caller has
	// already shifted czc.
	if (gra) return isItDayNow(currentTime);
	return currentTime > czc.getAlos72().getTime() && currentTime < czc.getTzais72().getTime();
    }
/**
 * Shifts a time by minuteDelta whole clock minutes: earlier when before is set, later otherwise.
 * For example, a delta of 15 moves the time by 900000 ms.
 */
private long addDeltaTime(long nominalTime, AlarmModel model) {
	if (model.minuteDelta != 0 && model.before)
		nominalTime -= model.minuteDelta * 60 * 1000;
	else if (model.minuteDelta != 0 && !model.before)
		nominalTime += model.minuteDelta * 60 * 1000;
	return nominalTime;
}
/**
 * Returns the same signed offset as addDeltaTime but on its own, so callers can add it both to the
 * rollover test and to the result.
 */
private long getDeltaTime(AlarmModel model) {
	long result = 0;
	if (model.minuteDelta != 0 && model.before)
		result -= model.minuteDelta * 60 * 1000;
	else if (model.minuteDelta != 0 && !model.before)
		result += model.minuteDelta * 60 * 1000;
	return result;
}
/**
 * Real alarm instant, meaning the nominal time plus the user's offset. A fixed zman moves to
 * tomorrow when its offset instant has already passed, not the zman itself.
 */
public long getRealAlarmTime(AlarmModel model, boolean gra) {
	long currentTime = System.currentTimeMillis();
	ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	long result = 0;
	if (model.name.equals(AlarmModel.Standard.EARLIEST_SHMA)) {
		result = czc.getMisheyakir10Point2Degrees().getTime();
		// Example: Misheyakir at 05:00 with a 30-minute "before" offset gives 04:30; at 04:40 that
		// is past, so tomorrow's Misheyakir is used.
		if (getDeltaTime(model) + result < currentTime) {
			czc.getCalendar().add(Calendar.DATE, 1);
			result = czc.getMisheyakir10Point2Degrees().getTime();
		}
	} else if (model.name.equals(AlarmModel.Standard.EARLIEST_MINCHA)) {
		result = czc.getMinchaGedola().getTime();
		if (getDeltaTime(model) + result < currentTime) {
			czc.getCalendar().add(Calendar.DATE, 1);
			result = czc.getMinchaGedola().getTime();
		}
	} else if (model.name.equals(AlarmModel.Standard.SHKIA)) {
		if (gra) {
			result = czc.getSunset().getTime();
			if (getDeltaTime(model) + result < currentTime) {
				czc.getCalendar().add(Calendar.DATE, 1);
				result = czc.getSunset().getTime();
			}
		} else {
			result = czc.getSunset().getTime();
			if (getDeltaTime(model) + result < currentTime) {
				czc.getCalendar().add(Calendar.DATE, 1);
				result = czc.getSunset().getTime();
			}
		}
	} else if (model.name.equals(AlarmModel.Standard.TZAIT_HACOCHAVIM)) {
		result = czc.getTzaisGeonim8Point5Degrees().getTime();
		if (getDeltaTime(model) + result < currentTime) {
			czc.getCalendar().add(Calendar.DATE, 1);
			result = czc.getTzaisGeonim8Point5Degrees().getTime();
		}
	} else {
		// When the alarm's day flag matches the current span, it counts model.time proportional
		// minutes from the boundary just passed; otherwise it counts them from the next boundary.
		// Both use the current span's minute length.
		boolean day = isItDaySpanNow(czc, currentTime, gra);
		if (day && model.day || !day && !model.day) {
			// Example: with a 12-hour span the minute length is 60000 ms, so model.time 180 lands
			// three clock hours after the boundary.
			result = getPreviousSunriseOrSunset(currentTime, gra)
					+ model.time * getMinuteDuration(currentTime, gra);
		} else {
			result = getNextSunriseOrSunset(currentTime, gra) + model.time
					* getMinuteDuration(currentTime, gra);
		}
	}
	// The offset is added once, here, for every branch, including the proportional ones.
	return getDeltaTime(model) + result;
}
    /**
     * Same selection as getRealAlarmTime without the user's offset, so a fixed zman rolls to
     * tomorrow only once the zman itself has passed.
     */
    public long getAlarmNominalTime(AlarmModel model, boolean gra) {
	long currentTime = System.currentTimeMillis();
	ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	long result = 0;
	if (model.name.equals(AlarmModel.Standard.EARLIEST_SHMA)) {
		result = czc.getMisheyakir10Point2Degrees().getTime();
		if (result < currentTime) {
			czc.getCalendar().add(Calendar.DATE, 1);
			result = czc.getMisheyakir10Point2Degrees().getTime();
		}
	} else if (model.name.equals(AlarmModel.Standard.EARLIEST_MINCHA)) {
		result = czc.getMinchaGedola().getTime();
		if (result < currentTime) {
			czc.getCalendar().add(Calendar.DATE, 1);
			result = czc.getMinchaGedola().getTime();
		}
	} else if (model.name.equals(AlarmModel.Standard.SHKIA)) {
		if (gra) {
			result = czc.getSunset().getTime();
			if (result < currentTime) {
				czc.getCalendar().add(Calendar.DATE, 1);
				result = czc.getSunset().getTime();
			}
		} else {
			result = czc.getSunset().getTime();
			if (result < currentTime) {
				czc.getCalendar().add(Calendar.DATE, 1);
				result = czc.getSunset().getTime();
			}
		}
	} else if (model.name.equals(AlarmModel.Standard.TZAIT_HACOCHAVIM)) {
		result = czc.getTzaisGeonim8Point5Degrees().getTime();
		if (result < currentTime) {
			czc.getCalendar().add(Calendar.DATE, 1);
			result = czc.getTzaisGeonim8Point5Degrees().getTime();
		}
	} else {
		boolean day = isItDaySpanNow(czc, currentTime, gra);
		if (day && model.day || !day && !model.day) {
			result = getPreviousSunriseOrSunset(currentTime, gra)
					+ model.time * getMinuteDuration(currentTime, gra);
		} else {
			result = getNextSunriseOrSunset(currentTime, gra) + model.time
					* getMinuteDuration(currentTime, gra);
		}
	}
	return result;
}

    public AlarmModel getNextAlarm(ArrayList<AlarmModel> array, boolean gra) {
        Calendar calendar = GregorianCalendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        boolean day = isItDayNow(currentTime);
        // Placeholder alarm far in the future, replaced by any closer active alarm
        AlarmModel result = new AlarmModel();
        // 2880 proportional minutes is 48 proportional hours. That is four day or night spans past
        // the boundary, which is later than any single-span alarm. NO_TIME matches none of the
        // Standard names, so the placeholder takes the proportional branch.
        result.time = 48 * 60;
        result.name = NO_TIME;
        // Matching the placeholder's day flag to isItDayNow makes it count from the previous
        // boundary when the span tests agree.
        if (day) result.day = true;
        else result.day = false;
        for (AlarmModel m : array) {
            if (!m.activeInCurrentDay(dayOfWeek)) continue;
            long deltaM = getRealAlarmTime(m, gra) - currentTime;
            // Recomputed on each pass because result may have been replaced by an earlier alarm.
            long deltaR = getRealAlarmTime(result, gra) - currentTime;
            Log.d("TIME "+m.name, deltaM + " " + deltaR);
            // Only alarms strictly in the future qualify; on a tie the one earlier in the list is
            // kept.
            if (deltaM > 0 && deltaM < deltaR)
                result = m;
        }
        return result;
    }
    /**
     * Without gra, dawn and nightfall are Alos72 and Tzais72; with gra they are Misheyakir at 10.2
     * degrees and Tzais at 4.61 degrees. Plain sunrise and sunset split the middle.
     */
    public Background getCurrentBackground(boolean gra) {
	long currentTime = System.currentTimeMillis();
	// Sunrise remains only when currentTime equals a boundary exactly, because every comparison
	// below is strict.
	Background result = Background.Sunrise;
	ComplexZmanimCalendar czc = new ComplexZmanimCalendar(geoLocation);
	long sunrise;
	long night;
	if (gra) {
	    sunrise = czc.getMisheyakir10Point2Degrees().getTime();
	    night = czc.getTzaisGeonim4Point61Degrees().getTime();
	} else {
	    sunrise = czc.getAlos72().getTime();
	    night = czc.getTzais72().getTime();
	}
	long day = czc.getSunrise().getTime();
	long sunset = czc.getSunset().getTime();
	if (currentTime > night || currentTime < sunrise) result = Background.Night;
	else if (currentTime > sunrise && currentTime < day) result = Background.Sunrise;
	else if (currentTime > day && currentTime < sunset) result = Background.Day;
	else if (currentTime > sunset && currentTime < night) result = Background.Sunset;
	return result;
    }
    public long getHourDuration(long currentTime, boolean gra) {
	// Example: sunrise 06:00 to sunset 18:00 gives 43200000 ms / 12 = 3600000 ms per proportional
	// hour. A 15-hour day gives 4500000 ms.
	return (getNextSunriseOrSunset(currentTime, gra) - getPreviousSunriseOrSunset(currentTime, gra)) / 12;
    }
    public long getMinuteDuration(long currentTime, boolean gra) {
	return getHourDuration(currentTime, gra) / 60;
    }
    public int getCurrentTimeInMinutes(long currentTime, boolean gra) {
	int result = 0;
	long previousSunrise = getPreviousSunriseOrSunset(currentTime, gra);
	// A negative boundary means no location is set; the result -1 then makes getCurrentTimeValue
	// show NO_TIME.
	if (previousSunrise < 0) result = -1;
	else {
	    long minuteDuration = getMinuteDuration(currentTime, gra);
	    currentTime -= previousSunrise;
	    // Integer division truncates. Example: 3 clock hours after sunrise with 4500000 ms hours
	    // gives 10800000 / 75000 = 144 proportional minutes.
	    result = (int) (currentTime / minuteDuration);
	}
	return result;
    }
    public long getCurrentTime(long currentTime, boolean gra) {
	long previousSunrise = getPreviousSunriseOrSunset(currentTime, gra);
	int minute = getCurrentTimeInMinutes(currentTime, gra);
	long delta = getMinuteDuration(currentTime, gra);
	// Rounds down to the start of the current proportional minute and returns it as an absolute
	// time in ms.
	return minute * delta + previousSunrise;
    }
    public String getCurrentTimeValue(long currentTime, boolean gra) {
	String result = "";
	int timeInMinute = getCurrentTimeInMinutes(currentTime, gra);
	if (timeInMinute < 0) result = NO_TIME;
	else {
	    // Example: 144 becomes hour 2 and minute 24, formatted as "02:24".
	    int hour = timeInMinute / 60;
	    int minute = timeInMinute % 60;
	    Log.d("Hour Minute", hour + " " + minute + " " + timeInMinute);
	    result = String.format("%02d:%02d", hour, minute);
	}
	return result;
    }
}
