package com.minetor.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's location with its place names, kept as plain fields and as JSON for storage.
 * An update time of 0 means there is no location yet.
 */
public class LocationModel {

    /**
     * Keys of the stored JSON. Renaming one makes locations already stored read back with that
     * field at its default.
     */
    public interface Json {
        static final String LATITUDE = "latitude";
        static final String LONGITUDE = "longitude";
        static final String UPDATE_TIME = "update_time";
        static final String COUNTRY = "country";
        static final String CITY = "city";
    }

    private double latitude;
    private double longitude;
    private long updateTime;
    private String country;
    private String city;

    public LocationModel() {
        latitude = 0;
        longitude = 0;
        updateTime = 0;
        country = "";
        city = "";
    }

    /**
     * Reads the form toString gives. A null or unreadable value leaves the model empty.
     */
    public LocationModel(String json) {
        // Starts from the empty defaults, so a null or malformed string leaves the model empty:
        // update time 0 and blank names.
        this();
        if (json != null) {
            try {
                JSONObject j = new JSONObject(json);
                // A missing key reads as 0 or an empty string rather than failing the whole parse.
                latitude = j.optDouble(Json.LATITUDE, 0);
                longitude = j.optDouble(Json.LONGITUDE, 0);
                updateTime = j.optLong(Json.UPDATE_TIME, 0);
                country = j.optString(Json.COUNTRY);
                city = j.optString(Json.CITY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A fix keeps its own time and counts as valid. Update time 0 is no location, and 1 marks a
     * network fix that no address was found for: usable, but not valid.
     */
    public boolean isLocationValid() {
        // 0 and 1 are markers, not times. A real epoch millisecond time, such as 1355299200000, is
        // above both.
        return updateTime > 1;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns null if a put fails (a latitude or longitude that is not a number).
     */
    public JSONObject getJson() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put(Json.LATITUDE, latitude);
            json.put(Json.LONGITUDE, longitude);
            json.put(Json.UPDATE_TIME, updateTime);
            json.put(Json.COUNTRY, country);
            json.put(Json.CITY, city);
        } catch (JSONException e) {
            e.printStackTrace();
            // Drops a half-filled object, so callers get null rather than a location with missing
            // fields.
            json = null;
        }

        return json;
    }

    @Override
    public String toString() {
        return getJson().toString();
    }
}
