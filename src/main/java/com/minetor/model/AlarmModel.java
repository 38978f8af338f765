/*
 * Holds one alarm's settings as public fields and moves them between three forms. It converts to
 * and from a JSONObject through parseJson and getJson, to and from a Parcel through the Parcel
 * constructor and writeToParcel, and from another instance through copy. Each constructor first
 * sets the same defaults, and the JSON and Parcel constructors then overwrite every field. Days of
 * the week are a seven-bit mask in alarmDays, and activeInCurrentDay tests that mask against a
 * java.util.Calendar day constant.
 */
package com.minetor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmModel implements Parcelable {

    /**
     * Key names shared by parseJson and getJson, so changing one changes the stored format. Note
     * that time is kept under the key "minute".
     */
    public interface Json {
        static final String NAME = "name";
        static final String TIME = "minute";
        static final String MINUTE_DELTA = "minute_delta";
        static final String BEFORE = "before";
        static final String DAY = "day";
        static final String NOTIFICATION = "notification";
        static final String SOUND = "sound";
        static final String SOUND_ON_SILENT = "sound_on_silent";
        static final String ACTIVE = "active";
        static final String PREINSTALLED = "preinstalled";
        static final String ALARM_DAYS = "alarm_days";
        static final String RINGTONE = "ringtone";
    }

    /**
     * Fixed alarm names, declared as interface constants and so implicitly public, static and
     * final.
     */
    public interface Standard {
        static final String NETZ = "Netz";

        static final String EARLIEST_SHMA = "Earliest Shma";
        static final String EARLIEST_MINCHA = "Earliest Mincha";
        static final String LATEST_SHMA = "Latest Shma";
        static final String LATEST_TFILA = "Latest Tfila";

        static final String PLAG_HAMINCHA = "Plag Hamincha";

        static final String MINCHA_KETANA = "Mincha Ketana";
        static final String CHATZOT = "Chatzot";
        static final String SHKIA = "Shkia";
        static final String TZAIT_HACOCHAVIM = "Tzait Hacochavim";
    }
    
    public String name;
    public int time;
    public int minuteDelta;
    public boolean before;
    public boolean day;
    public boolean notification;
    public boolean sound;
    public boolean soundOnSilent;
    public boolean active;
    public boolean preinstalled;
    /**
     * Bit mask of days, with bit 0 for Sunday through bit 6 for Saturday as the constants below
     * define; 127 means every day.
     */
    public int alarmDays;
    public String ringtone;
    
    /**
     * Each constant is parsed from a binary string, giving Sunday 1, Monday 2, Tuesday 4, and so
     * on up to Saturday 64.
     */
    public static final int SUNDAY = Integer.parseInt("0000001", 2);
    public static final int MONDAY = Integer.parseInt("0000010", 2);
    public static final int TUESDAY = Integer.parseInt("0000100", 2);
    public static final int WEDNESDAY = Integer.parseInt("0001000", 2);
    public static final int THURSDAY = Integer.parseInt("0010000", 2);
    public static final int FRIDAY = Integer.parseInt("0100000", 2);
    public static final int SATURDAY = Integer.parseInt("1000000", 2);

    public AlarmModel() {
        name = "";
        time = -1;
        minuteDelta = 0;
        before = false;
        day = false;
        notification = true;
        sound = true;
        soundOnSilent = true;
        active = false;
        preinstalled = false;
        // All seven bits are set, giving 127, so a new alarm covers every day.
        alarmDays = MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY | SATURDAY | SUNDAY;
        ringtone = "";        
    }

    public AlarmModel(JSONObject json) {
        name = "";
        time = -1;
        minuteDelta = 0;
        before = false;
        day = false;
        notification = true;
        sound = true;
        soundOnSilent = true;
        active = false;
        preinstalled = false;
        alarmDays = MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY | SATURDAY | SUNDAY;
        ringtone = "";        
        // parseJson replaces every default just set, writing 0, false or an empty string for any
        // absent key.
        parseJson(json);
    }

    public AlarmModel(String json) {
        name = "";
        time = -1;
        minuteDelta = 0;
        before = false;
        day = false;
        notification = true;
        sound = true;
        soundOnSilent = true;
        active = false;
        preinstalled = false;
        alarmDays = MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY | SATURDAY | SUNDAY;
        ringtone = "";        

        // If the text is not valid JSON, the JSONObject constructor throws before parseJson runs;
        // the stack trace is printed and the defaults set above remain.
        try {
            parseJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public AlarmModel(Parcel in) {
        name = "";
        time = -1;
        minuteDelta = 0;
        before = false;
        day = false;
        notification = true;
        sound = true;
        soundOnSilent = true;
        active = false;
        preinstalled = false;
        alarmDays = MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY | SATURDAY | SUNDAY;
        ringtone = "";        

        // Reads in exactly the order writeToParcel writes: name, time, minuteDelta, seven booleans
        // as ints, alarmDays, ringtone. Any change to one side must be mirrored in the other.
        name = in.readString();
        time = in.readInt();
        minuteDelta = in.readInt();
        before = in.readInt() != 0;
        day = in.readInt() != 0;
        notification = in.readInt() != 0;
        sound = in.readInt() != 0;
        soundOnSilent = in.readInt() != 0;
        active = in.readInt() != 0;
        preinstalled = in.readInt() != 0;
        alarmDays = in.readInt();
        ringtone = in.readString();
    }

    /**
     * Returns true only when the alarm is active and the bit for currentDay is set. currentDay is
     * a java.util.Calendar day constant matched by explicit comparison, so any other value gives
     * false. Example: alarmDays 34 (Monday 2 plus Friday 32) with Calendar.FRIDAY gives 34 & 32 =
     * 32, which is greater than 0, so true. With Calendar.SUNDAY it gives 34 & 1 = 0, so false.
     */
    public boolean activeInCurrentDay(int currentDay) {

        boolean activeAlarm = false;
        
        if (active) {

            if (currentDay == Calendar.MONDAY) {
                if ((alarmDays & MONDAY) > 0)
                activeAlarm = true;

            } else if (currentDay == Calendar.TUESDAY) {
                if ((alarmDays & TUESDAY) > 0)
                activeAlarm = true;

            } else if (currentDay == Calendar.WEDNESDAY) {
                if ((alarmDays & WEDNESDAY) > 0)
                activeAlarm = true;

            } else if (currentDay == Calendar.THURSDAY) {
                if ((alarmDays & THURSDAY) > 0)
                activeAlarm = true;

            } else if (currentDay == Calendar.FRIDAY) {
                if ((alarmDays & FRIDAY) > 0)
                activeAlarm = true;

            } else if (currentDay == Calendar.SATURDAY) {
                if ((alarmDays & SATURDAY) > 0)
                activeAlarm = true;

            } else if (currentDay == Calendar.SUNDAY) {
                if ((alarmDays & SUNDAY) > 0)
                activeAlarm = true;
            }

        }
        
        return activeAlarm;
    }

    /**
     * Uses the org.json opt methods, so an absent key yields 0, false or an empty string instead
     * of throwing. For example, JSON without alarm_days leaves alarmDays at 0, matching no day,
     * and JSON without notification leaves notification false.
     */
    private void parseJson(JSONObject json) {

        name = json.optString(Json.NAME);
        time = json.optInt(Json.TIME);
        minuteDelta = json.optInt(Json.MINUTE_DELTA);
        before = json.optBoolean(Json.BEFORE, false);
        day = json.optBoolean(Json.DAY);
        notification = json.optBoolean(Json.NOTIFICATION);
        sound = json.optBoolean(Json.SOUND);
        soundOnSilent = json.optBoolean(Json.SOUND_ON_SILENT);
        active = json.optBoolean(Json.ACTIVE);
        preinstalled = json.optBoolean(Json.PREINSTALLED);
        alarmDays = json.optInt(Json.ALARM_DAYS);
        ringtone = json.optString(Json.RINGTONE);
    }

    /**
     * Builds a JSONObject with every field under the Json keys. On JSONException it prints the
     * trace and returns null.
     */
    public JSONObject getJson() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put(Json.NAME, name);
            json.put(Json.TIME, time);
            json.put(Json.MINUTE_DELTA, minuteDelta);
            json.put(Json.BEFORE, before);
            json.put(Json.DAY, day);
            json.put(Json.NOTIFICATION, notification);
            json.put(Json.SOUND, sound);
            json.put(Json.SOUND_ON_SILENT, soundOnSilent);
            json.put(Json.ACTIVE, active);
            json.put(Json.PREINSTALLED, preinstalled);
            json.put(Json.ALARM_DAYS, alarmDays);
            json.put(Json.RINGTONE, ringtone);

        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }


    @Override
    public String toString() {
        // Returns the JSON text from getJson, so the string form carries every field.
        return getJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(time);
        dest.writeInt(minuteDelta);

        // Booleans go out as 1 or 0, and the Parcel constructor treats any nonzero int as true.
        dest.writeInt(before ? 1 : 0);
        dest.writeInt(day ? 1 : 0);
        dest.writeInt(notification ? 1 : 0);
        dest.writeInt(sound ? 1 : 0);
        dest.writeInt(soundOnSilent ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(preinstalled ? 1 : 0);

        dest.writeInt(alarmDays);
        dest.writeString(ringtone);
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AlarmModel> CREATOR = new Parcelable.Creator<AlarmModel>() {
        public AlarmModel createFromParcel(Parcel in) {
            return new AlarmModel(in);
        }

        public AlarmModel[] newArray(int size) {
            return new AlarmModel[size];
        }
    };
    
    /**
     * Overwrites every field of this instance with the values from alarm. The String fields end up
     * referring to the same objects as those in alarm.
     */
    public void copy(AlarmModel alarm) {
        name = alarm.name;
        time = alarm.time;

        minuteDelta = alarm.minuteDelta;

        before = alarm.before;
        day = alarm.day;
        notification = alarm.notification;
        sound = alarm.sound;
        soundOnSilent = alarm.soundOnSilent;
        active = alarm.active;
        preinstalled = alarm.preinstalled;
        
        alarmDays = alarm.alarmDays;
        ringtone = alarm.ringtone;
    }

}
