/*
 * Tracks the device location for the game through static state shared across the app. initialise
 * checks the fine-location permission and the provider; start and stop attach or detach the
 * listener; execute is polled to flash the GPS button until coordinates arrive. Coordinates of
 * -999 mean no position yet. When fakeGPS is set, its first two values become latitude and
 * longitude at start. If the array is longer, its third and fourth values replace longitude and
 * latitude ten seconds later.
 */
package com.evlalix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class GPS {

	static LocationManager lm;
	static LocationListener ll;
	static boolean gpspermission = false;
	static boolean hasgps = false;
	static boolean usegps = false;
	/**
	 * -999 is the no-position marker tested by hasCoordinates; it lies outside every real latitude
	 * and longitude.
	 */
	static double longitude = -999;
	static double latitude = -999;
	static double prevlongitude = -999;
	static double prevlatitude = -999;
	
	
	static double[] fakeGPS = null;
	
	static boolean usecompass = false;	
	static boolean enabled = false;
	static ImageButton btGPS;
	/**
	 * flashtick is the last time the button blinked; fakegpstick is when the second fake position
	 * takes effect, or -1 when none is pending.
	 */
	static long flashtick = -999;
	static long fakegpstick = -1;
	
	
	/**
	 * Must run before start or stop, which use lm and ll; these are only set here, and only when
	 * permission is granted.
	 */
	static void initialise() {
	
		btGPS = (ImageButton) Misc.mudclient3D.findViewById(Resource
				.getResourceIdentifier("id", "btGPS"));
		
		reset();
		
		try {
		// SEE IF GPS IS AVAILABLE ON DEVICE
		int res = Misc.mContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
		gpspermission = (res==PackageManager.PERMISSION_GRANTED);
		
		if (!gpspermission) {
			Log.e("gps","no gps permission");
			return;
		}
		
		lm = (LocationManager) Misc.mudclient3D
				.getSystemService(Context.LOCATION_SERVICE);
			
			// isProviderEnabled reports whether the GPS provider is switched on, so a device with
			// GPS turned off ends with hasgps false.
			hasgps = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
			if (hasgps)
				Misc.log("gps","has gps");
			else
				Misc.log("gps","no gps");
			
		if (hasgps) {
			ll = new GPSLocationlistener();
			
			usegps = true;
			if (usecompass)
				Compass.initialise();
		}
		
		
		}
		catch (Exception e)							
		{		
			System.err.println("GPSError: " + e.getMessage());
			hasgps = false;
		} 
		
	}
	
			
	/**
	 * Clears all coordinates and shows the plain gps icon on the game button and also on the map
	 * button when a map is visible.
	 */
	static void reset() {
		
		prevlongitude = -999;
		prevlatitude = -999;
		longitude = -999;
		latitude = -999;
		if (btGPS!=null) {
			btGPS.setVisibility(View.VISIBLE);
			btGPS.setImageResource(Resource
					.getResourceIdentifier("drawable", "gps"));
			
		}
		
		if (getbtGPS()!=null) {
			getbtGPS().setVisibility(View.VISIBLE);
			getbtGPS().setImageResource(Resource
					.getResourceIdentifier("drawable", "gps"));
		}
		
		
	}
	
	static void start() {
		
		enabled = true;
		
		// A minimum time and distance of 0 ask for every update the provider delivers.
		if (fakeGPS==null)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,ll);
		else if (fakeGPS!=null && latitude==-999) {
			
			
			latitude = fakeGPS[0];
			longitude = fakeGPS[1];
			
			if (fakeGPS.length>2)
				fakegpstick = System.currentTimeMillis() + 10000;
					
			Misc.game.gpsfound();
			found();				
		}
	}
	
	static void stop() {
		lm.removeUpdates(ll);
		enabled = false;
	}
	
	static boolean hasCoordinates() {
		return (latitude!=-999);
	}
	
	static void onResume() {
		if (gpspermission) {
		
			if (enabled) {
				start();
				if (usecompass)
					Compass.onResume();	
			}
		}
	}
	
	static void onPause() {
			if (enabled) {
				stop();
				if (usecompass)
					Compass.onPause();
			}
					
	}
							
	/**
	 * When the provider is off, an info dialog is shown instead; otherwise updates start only if
	 * game.gpstart returns true, but the icon switches to gpson either way.
	 */
	static void enable(boolean enable) {
		if (enable) {
			if (!hasgps) {
				Info.caption = "GPS";
				Info.lines = "Unfortunately either your Android does not\nhave GPS or you dont have your GPS enabled.\n";
				Info.sendcaption = "Ok";
				Info.quitcaption = null;
				Info.show(false);
			}
			else {
			
				if (Misc.game.gpstart()) {
					Toast.makeText(Misc.mContext,"Finding GPS - will stop flashing when found",10).show();
					start();
				}
				
				getbtGPS().setImageResource(0);
				getbtGPS().setImageResource(Resource
						.getResourceIdentifier("drawable", "gpson"));
				
			}
		}
		else {

			if (hasgps) {
				if (enabled) {
					Toast.makeText(Misc.mContext,"GPS Off",10).show();
					stop();
					Misc.game.gpsstop();
				}
		
			}
						// Turning off always resets the coordinates and icon, even when updates
						// were not running.
						reset();
		}		
	}
	
	/**
	 * With bundle true, the change is posted to Misc.handler as a GPSFound message; with bundle
	 * false, the buttons are hidden when found is true and shown when it is false.
	 */
	static void gpsButton(boolean found, boolean bundle) {
		if (getbtGPS()!=null) {
			if (bundle) {
				
				Message msg = new Message();				
				Bundle b = new Bundle();
				b.putString("type","GPSFound");
				b.putBoolean("found",found);
				msg.setData(b);
				Misc.handler.sendMessage(msg);
				
				
			}
			else {
				
				if (found) {
					if (btGPS!=null)
						btGPS.setVisibility(View.INVISIBLE);
					if (Misc.maps.btGPS!=null)
						Misc.maps.btGPS.setVisibility(View.INVISIBLE);
				}
				else {						
					if (btGPS!=null)
						btGPS.setVisibility(View.VISIBLE);
					if (Misc.maps.btGPS!=null)
						Misc.maps.btGPS.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	static ImageButton getbtGPS() {
		//IF WE HAVE A MAP FORM SHOWING SHOW ON THAT RATHER THAN GAME
		if (Misc.maps.visible && Misc.maps.btGPS!=null)
			return Misc.maps.btGPS;
		else
			return btGPS;
			
		
	}
	
	static void found() {
		Toast.makeText(Misc.mContext,"GPS Found",10).show();
		getbtGPS().setVisibility(View.VISIBLE);
		getbtGPS().setImageResource(Resource
				.getResourceIdentifier("drawable", "gpson"));		
	}
	
	static void execute() {
		
		if (enabled) {
			// Once the tick time passes, the fake position moves to its second pair, and this
			// happens only once.
			if (fakegpstick>0 && System.currentTimeMillis() - fakegpstick>0) {
					longitude = fakeGPS[2];
					latitude = fakeGPS[3];
					fakegpstick = -1;
			}
			
	
			// Every 500 ms without coordinates, the button blinks: a visible button is posted with
			// found true, which hides it, and a hidden one with false, which shows it.
			if (!hasCoordinates() && System.currentTimeMillis() - flashtick > 500) {
				gpsButton(getbtGPS().getVisibility()!=View.VISIBLE,true);
				flashtick = System.currentTimeMillis();
			}
		}
		
		
	}
	
}
