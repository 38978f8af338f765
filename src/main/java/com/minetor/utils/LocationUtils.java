/*
 * Gets the device location and turns it into a LocationModel, adding country and city from
 * Geocoder, then hands it to the Handler callback. The constructor tries the last known GPS fix,
 * then the last known network fix, and starts live updates only if both are null. While listening,
 * GPS updates run for two minutes, are removed, and are requested again an hour later. That cycle
 * repeats until a model reports itself valid, while network updates run without a break. The
 * isLocationFixed flag gates this cycle between startListenLocation and stopListenLocation.
 */
package com.minetor.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.minetor.model.LocationModel;

import java.io.IOException;
import java.util.List;

public class LocationUtils {
	public interface Handler {
		public void onLocationObtained(LocationModel locationModel);
	}
	
	/**
	 * These are 120000 ms (two minutes of GPS listening) and 3600000 ms (one hour of waiting
	 * before GPS listening resumes).
	 */
	private static final long TIME_BEFORE_DELETE_GPS_LISTENER = 1000 * 60 * 2;
	private static final long TIME_BEFORE_ADD_GPS_LISTENER = 1000 * 60 * 60 * 1;
	private LocationManager locationManager;
	private Handler handler;
	private Context context;
	/**
	 * It starts as true so that the first startListenLocation call proceeds. It is volatile
	 * because stopListenLocation writes it from the geocoding background thread while the posted
	 * runnables read it.
	 */
	private volatile boolean isLocationFixed = true;
	private android.os.Handler timeHandler;
	
	
	public LocationUtils(final Context context, Handler handler) {
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		this.handler = handler;
		this.context = context;
		// A Handler built with no looper binds to the calling thread's looper, so the constructor
		// must run on a thread that has one.
		timeHandler = new android.os.Handler();
		getKnownLocation();
	}
	
	public void getKnownLocation() {
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if (location != null) {
			loadLocationAsync(location);
		}
		else {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if (location != null) 
				loadLocationAsync(location);
			else
				startListenLocation();
		}
	}
	
	public void startListenLocation() {
		// This guard keeps the listeners from being registered a second time while a search is
		// already running.
		if (isLocationFixed) {
			isLocationFixed = false;
			startListenGps();
			
			// The network provider is checked only here. If it is disabled at this moment, only
			// the GPS cycle runs.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
			
		}
	}
	
	private void startListenGps() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
			stopListenGpsEarlier();
		}
	}
	
	/**
	 * Together with startListenGpsEarlier, this forms a loop: remove GPS after two minutes, wait
	 * an hour, request GPS again and schedule the next removal. Each step stops once
	 * isLocationFixed is true.
	 */
	private void stopListenGpsEarlier() {
		timeHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isLocationFixed) {
					locationManager.removeUpdates(gpsLocationListener);
					startListenGpsEarlier();
				}
			}
		}, TIME_BEFORE_DELETE_GPS_LISTENER);
	}
	
	private void startListenGpsEarlier() {
		timeHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isLocationFixed)
					startListenGps();
			}
		}, TIME_BEFORE_ADD_GPS_LISTENER);
	}
	
	public void stopListenLocation() {
		isLocationFixed = true;
		locationManager.removeUpdates(gpsLocationListener);
		locationManager.removeUpdates(networkLocationListener);
	}
	
	/**
	 * Geocoding runs on an AsyncTask background thread, and onPostExecute delivers the result to
	 * the handler on the main thread. The handler receives every model, including ones that are
	 * not valid.
	 */
	private void loadLocationAsync(Location location) {
		new AsyncTask<Location, Void, LocationModel>() {
			
			@Override
			protected LocationModel doInBackground(Location... params) {
				return getLocationModel(params[0]);
			}
			
			@Override
			protected void onPostExecute(LocationModel result) {
				handler.onLocationObtained(result);
			}
			
		}.execute(location);
	}
	
	/**
	 * The coordinates and fix time are set before the lookup, so a model is still returned when
	 * geocoding fails or finds nothing. getFromLocation can block, which is why this runs off the
	 * main thread.
	 */
	private LocationModel getLocationModel(Location location) {
		Geocoder geocoder = new Geocoder(context);
		LocationModel locationModel = new LocationModel();
		locationModel.setLatitude(location.getLatitude());
		locationModel.setLongitude(location.getLongitude());
		locationModel.setUpdateTime(location.getTime());
		
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				locationModel.setCountry(address.getCountryName());
				locationModel.setCity(address.getLocality());
			}
			else {
				// A network fix with no address (an empty or null answer) gets update time 1 in place
				// of its own time.
				if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
					locationModel.setUpdateTime(1);
				}
			}
			
			// Listening stops only when the model reports itself valid. When an address is
			// missing, listening continues and later fixes are geocoded again.
			if (locationModel != null && locationModel.isLocationValid())
				stopListenLocation();
		} catch (IOException e) {
			e.printStackTrace();
			
			// On an I/O failure, a network fix gets the same update time of 1 as a fix with no
			// address.
			if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) { 
				locationModel.setUpdateTime(1);
			}
		}
		
		return locationModel;
	}
	
	private LocationListener gpsLocationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		// Each GPS update is geocoded through loadLocationAsync, just as a network update is.
		@Override
		public void onLocationChanged(Location location) {
			loadLocationAsync(location);
		}
	};
	
	private LocationListener networkLocationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			loadLocationAsync(location);
		}
	};
}
