package com.evlalix;

import android.location.Location;
import android.location.LocationListener;

/**
 * Receives real GPS fixes for GPS. The first fix is reported the way GPS.start reports a fake
 * one.
 */
class GPSLocationlistener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		GPS.prevlatitude = GPS.latitude;
		GPS.prevlongitude = GPS.longitude;
		GPS.latitude = location.getLatitude();
		GPS.longitude = location.getLongitude();
		if (GPS.prevlatitude == -999) {
			Misc.game.gpsfound();
			GPS.found();
		}
	}
}
