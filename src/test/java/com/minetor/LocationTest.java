/*
 * Robolectric tests for how a location reaches the app and what it does with it. A GPS fix with a
 * place name is shown, stored and read back after TestSupport.restart. A network fix without an
 * address, or a geocoder with no service, still gives zman times. The zmanim settings button drops
 * the location and listens again. LocationModel validity and its JSON round trip are checked
 * directly. The shadow LocationManager stands in for the device, and TestSupport supplies the
 * fixes and the geocoder answers.
 */
package com.minetor;

import static com.minetor.TestSupport.app;
import static com.minetor.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.minetor.activity.HomeActivity;
import com.minetor.activity.ZmanimSettingsActivity;
import com.minetor.application.MineTorApplication;
import com.minetor.model.LocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void gpsFixIsShownStoredAndRestoredAfterARestart() {
		// After a full GPS fix the city, the country and the synchronized badge show, and no
		// update listener is left registered.
		TestSupport.locateJerusalem();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		assertTrue(text(home, R.id.text_zman_time).matches("\\d\\d:\\d\\d"));
		assertEquals("Jerusalem", text(home, R.id.text_location_city));
		assertEquals("Israel", text(home, R.id.text_location_country));
		assertEquals(app().getString(R.string.gps_synchronized), text(home, R.id.text_gps_sync));
		assertTrue(TestSupport.locationManager().isProviderEnabled(LocationManager.GPS_PROVIDER));
		assertTrue(shadowOf(TestSupport.locationManager()).getLocationUpdateListeners().isEmpty());

		// The provider's last fix is cleared, so after the restart the location can come only from
		// storage.
		shadowOf(TestSupport.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MineTorApplication again = TestSupport.restart();
		assertEquals("Jerusalem", again.getLocationCity());
		assertTrue(again.isLocationValid());
		assertNotNull(again.getGeoLocation());
		// The stored latitude comes back exactly as 31.778.
		assertEquals(31.778, again.getGeoLocation().getLatitude(), 1e-9);
	}

	@Test
	public void networkFixWithoutAddressGivesTimeButNoSync() {
		// Only a network fix is on offer and the geocoder answers nothing. In LocationModel terms
		// this is update time 1: usable for times but not valid.
		shadowOf(TestSupport.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(TestSupport.locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
				TestSupport.fix(LocationManager.NETWORK_PROVIDER, System.currentTimeMillis()));
		TestSupport.geocodeAs(null, null);
		TestSupport.restart();
		TestSupport.idle();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		assertTrue(text(home, R.id.text_zman_time).matches("\\d\\d:\\d\\d"));
		// Times are shown, but the badge stays not synchronized and a listener stays registered
		// for a better fix.
		assertEquals(app().getString(R.string.gps_not_synchronized), text(home, R.id.text_gps_sync));
		assertFalse(shadowOf(TestSupport.locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void fixTheGeocoderCannotAnswerStillGivesTheTime() {
		// The geocoder reports no service; the fix must still count as valid, with an empty city,
		// and give a clock value.
		TestGeocoder.noService = true;
		TestSupport.deliver(TestSupport.fix(LocationManager.GPS_PROVIDER, System.currentTimeMillis()), null, null);

		assertTrue(app().isLocationValid());
		assertEquals("", app().getLocationCity());
		assertTrue(app().getCurrentTimeValue(System.currentTimeMillis()).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void timePlusLocationListensAgain() {
		TestSupport.locateJerusalem();
		ZmanimSettingsActivity settings = Robolectric.buildActivity(ZmanimSettingsActivity.class).setup().get();

		// The button clears the location with a toast and registers listeners again.
		settings.findViewById(R.id.button_time_plus_location).performClick();

		assertEquals("Location data will be refreshed", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(TestSupport.locationManager()).getLocationUpdateListeners().isEmpty());
		assertNull(app().getGeoLocation());
	}

	@Test
	public void validityFollowsTheUpdateTime() {
		LocationModel model = new LocationModel();
		// Validity needs an update time above 1: 0 means no location, 1 a fix with no address, and
		// a real millisecond time passes.
		assertFalse(model.isLocationValid());
		model.setUpdateTime(1);
		assertFalse(model.isLocationValid());
		model.setUpdateTime(1355299200000L);
		assertTrue(model.isLocationValid());
	}

	@Test
	public void storedFormReadsBack() {
		LocationModel model = new LocationModel();
		model.setLatitude(31.778);
		model.setLongitude(35.235);
		model.setUpdateTime(1355299200000L);
		model.setCountry("Israel");
		model.setCity("Jerusalem");

		// toString writes the JSON that the String constructor reads, so all five fields must
		// survive the round trip.
		LocationModel read = new LocationModel(model.toString());
		assertEquals(31.778, read.getLatitude(), 0);
		assertEquals(35.235, read.getLongitude(), 0);
		assertEquals(1355299200000L, read.getUpdateTime());
		assertEquals("Israel", read.getCountry());
		assertEquals("Jerusalem", read.getCity());

		// Both null and text that is not JSON leave the model empty, with update time 0 and an
		// empty city.
		for (String stored : new String[] { null, "not json" }) {
			LocationModel empty = new LocationModel(stored);
			assertEquals(0, empty.getUpdateTime());
			assertEquals("", empty.getCity());
		}
	}
}
