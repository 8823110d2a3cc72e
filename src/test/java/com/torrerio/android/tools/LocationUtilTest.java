package com.torrerio.android.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torrerio.android.commons.App;
import com.torrerio.android.cpmp.JobCase;

import org.junit.Test;

public class LocationUtilTest extends JobCase {

	/** Every reader takes App.x as the longitude and App.y as the latitude, with or without a screen's handler. */
	@Test
	public void aFixGivesTheLongitudeAsXAndTheLatitudeAsY() throws Exception {
		((LocationUtil) app).mLocationClient.start();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.41);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle(100);
		assertEquals(116.41, App.x, 1e-9);
		assertEquals(39.91, App.y, 1e-9);
	}
}
