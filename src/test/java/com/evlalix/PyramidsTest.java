package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Pyramids world from the start command: the date menu switches Giza between 2500BC and today (terrain
 * groups, textures, the walked ground, the wall's material, the travel route), Travel walks to the King's
 * Chamber; GPS fixes from Robolectric's location manager move the player, or give the out-of-range dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PyramidsTest {

	AppLauncher app;
	ConnectionPyramids world;

	void start() throws Exception {
		app = AppLauncher.start("Pyramids");
		assertTrue("the world starts at Giza with its menus", app.runUntil(() -> Misc.connection instanceof ConnectionPyramids
				&& ((ConnectionPyramids) Misc.connection).currentroom == ((ConnectionPyramids) Misc.connection).roomA
				&& Misc.menus.getMenuByName("date") != null && Misc.menus.getMenuByName("travel") != null, 10000));
		world = (ConnectionPyramids) Misc.connection;
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	static int group(String name) {
		return Space.terrain.model.modelItem.getGroupByName(name);
	}

	static String texture(String group) {
		return Space.terrain.textures.get(Space.terrain.groups[group(group)].materialIndex).texturename;
	}

	static String msg() {
		HudTextItem hud = Misc.stats.getStat("msg").hudTextItem;
		return hud == null ? null : hud.currenttext;
	}

	@Test
	public void dateSwitchesGizaToTodayAndTravelReachesTheKingsChamber() throws Exception {
		start();
		assertTrue(app.runUntil(() -> !world.afterconnectdue, 3000));
		assertFalse(Space.terrain.groups[group("oldground")].visible);
		assertEquals("Pyramids/casingnew.png", texture("khufu"));

		app.input("menu:Today");
		assertTrue(world.today);
		assertTrue("today's ground shows and is walked on", Space.terrain.groups[group("oldground")].visible
				&& Arrays.asList(Space.levels.get(0)).contains(group("oldground")));
		for (String g : new String[] {"satellite", "causewaytop", "new", "templewalls"})
			assertFalse(g, Space.terrain.groups[group(g)].visible);
		assertTrue(Space.terrain.groups[group("khufu")].visible);
		assertEquals("Pyramids/casingtoday.png", texture("khufu"));
		assertEquals("Pyramids/groundtoday.png", texture("ground"));
		assertEquals(0, ((ModelItem) Misc.objectList.getObject("wall").get(0)).groups[0].materialIndex);

		app.input("menu:2500BC");
		assertFalse(world.today);
		assertFalse(Arrays.asList(Space.levels.get(0)).contains(group("oldground")));
		assertEquals("Pyramids/casingnew.png", texture("khufu"));
		assertEquals(1, ((ModelItem) Misc.objectList.getObject("wall").get(0)).groups[0].materialIndex);

		app.input("menu:Travel");
		app.input("menu:Kings Chamber");
		for (int i = 0; i < 40 && world.currentroom != world.roomC; i++) app.skip(5);
		assertEquals("through the temples, causeway and tunnel", world.roomC, world.currentroom);
		assertTrue(app.runUntil(() -> "Kings Chamber".equals(msg()), 2000));
	}

	@Test
	public void gpsFixNearGizaMovesThePlayerAndOneFarAwayIsOutOfRange() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		start();
		app.input("click:btGPS");
		assertTrue("GPS on", GPS.enabled);
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 2000));
		Info.dialog.dismiss();

		// the reference point: latitude 29.979156, longitude 31.134306 is game 25.6, 41.4, inside Khufu
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.979156);
		fix.setLongitude(31.134306);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		assertTrue(app.runUntil(() -> Math.abs(Camera.mudx - 25.6f) < 0.01 && Math.abs(Camera.mudy - 41.4f) < 0.01, 3000));
		assertTrue("the point inside Khufu is the King's Chamber", app.runUntil(() -> world.currentroom == world.roomC, 3000));
		assertTrue(app.runUntil(() -> "Kings Chamber".equals(msg()), 3000));

		Location far = new Location(LocationManager.GPS_PROVIDER);
		far.setLatitude(51.5);
		far.setLongitude(-0.12);
		far.setTime(System.currentTimeMillis());
		GPS.latitude = -999;
		shadowOf(lm).simulateLocation(far);
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing()
				&& "Pyramids out of range".equals(String.valueOf(shadowOf(Info.dialog).getTitle())), 3000));
		assertFalse("GPS off again", GPS.enabled);
	}
}
