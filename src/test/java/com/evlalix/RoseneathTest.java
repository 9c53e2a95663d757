package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Roseneath world from the start command: the weather menu sets the time of day, and with GPS on, fixes
 * from Robolectric's location manager put you at the mapped place on the island (GameRoseneath's fixed scale
 * and offsets) and turn you the way you went.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoseneathTest {

	AppLauncher app;

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	static void fix(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	static boolean at(float x, float y) {
		return Math.abs(Camera.mudx - x) < 0.05 && Math.abs(Camera.mudy - y) < 0.05;
	}

	@Test
	public void weatherAndGpsFixesPlaceAndTurnYou() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app = AppLauncher.start("Roseneath");
		assertTrue("the island is entered", app.runUntil(() -> Misc.connection instanceof ConnectionRoseneath
				&& ((ConnectionRoseneath) Misc.connection).currentroom != null && !Misc.loading.isLoading()
				&& Misc.menus.getMenuByName("weather") != null, 60000));
		// the weather menu's button has no caption
		Misc.menus.getMenuByName("weather").button.performClick();
		app.input("menu:Night");
		assertTrue("night", app.runUntil(() -> Weather.time == 0, 5000));

		app.input("click:btGPS");
		assertTrue("GPS is on", GPS.enabled);

		// the reference point of the map: game x 3.67, y 34.7
		fix(-45.826037, 170.600401);
		assertTrue("the first fix puts you at the mapped place", app.runUntil(() -> at(3.67f, 34.7f), 10000));
		// 0.001 degrees further east is 10.67 game units along x
		fix(-45.826037, 170.601401);
		assertTrue("the next fix moves you east", app.runUntil(() -> at(14.34f, 34.7f), 10000));
		assertEquals("and turns you east", 90, Camera.mudturn, 0.5);
	}
}
