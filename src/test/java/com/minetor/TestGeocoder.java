package com.minetor;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test shadow of Geocoder that answers every lookup with the addresses a test has set, since the
 * app makes its own Geocoder on a worker thread. With noService set it answers null, as a device
 * without a geocoding backend may.
 */
@Implements(Geocoder.class)
public class TestGeocoder {
	/**
	 * Shared across all tests; reset() empties it, so a test's addresses never reach the next
	 * test.
	 */
	static final List<Address> addresses = new ArrayList<Address>();
	static boolean noService;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Hands back a copy, so clearing or refilling the list later does not change an answer the
		// app already holds.
		return noService ? null : new ArrayList<Address>(addresses);
	}

	/**
	 * Robolectric runs this between tests, so noService and the addresses never carry over.
	 */
	@Resetter
	public static void reset() {
		addresses.clear();
		noService = false;
	}
}
