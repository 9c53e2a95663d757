/*
 * Robolectric tests that launch the Pyramids world through AppLauncher and judge it by static
 * state in Space, Camera, GPS, Info and Misc rather than by drawn pixels. Each test first calls
 * start, which waits until the connection is a ConnectionPyramids standing in roomA with both the
 * date and travel menus built, so later lookups of world, menus and terrain groups have something
 * to read. The small helpers turn a terrain group name into its index, that group's material
 * texture file and a HUD stat's current text. The app is closed after every test.
 */
package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Pyramids world from the start command: fly lifts the player over roomA's obstacles and lands, the date
 * menu switches Giza between 2500BC and today (terrain groups, textures, the walked ground, the wall's material,
 * the travel route), Travel walks to the King's Chamber, where the guide arrives, talks and leaves; GPS fixes
 * from Robolectric's location manager move the player, or give the out-of-range dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PyramidsTest {

	AppLauncher app;
	ConnectionPyramids world;

	void start() throws Exception {
		app = AppLauncher.start("Pyramids");
		// Polls for up to 10000; world is only assigned after this holds, so the cast below cannot
		// meet another connection type.
		assertTrue("the world starts at Giza with its menus", app.runUntil(() -> Misc.connection instanceof ConnectionPyramids
				&& ((ConnectionPyramids) Misc.connection).currentroom == ((ConnectionPyramids) Misc.connection).roomA
				&& Misc.menus.getMenuByName("date") != null && Misc.menus.getMenuByName("travel") != null, 10000));
		world = (ConnectionPyramids) Misc.connection;
	}

	@After
	public void close() throws Exception {
		// app stays null when AppLauncher.start threw, and the guard keeps close from hiding that
		// first failure.
		if (app != null) app.close();
	}

	static int group(String name) {
		return Space.terrain.model.modelItem.getGroupByName(name);
	}

	static String texture(String group) {
		// Name to group index, then the group's materialIndex, then the terrain's texture list, so
		// a date switch that swaps either the material or its texture shows up as a different file
		// name.
		return Space.terrain.textures.get(Space.terrain.groups[group(group)].materialIndex).texturename;
	}

	static String hud(String stat) {
		HudTextItem hud = Misc.stats.getStat(stat).hudTextItem;
		// A stat with no text item gives null, and the callers compare with "Kings
		// Chamber".equals(...), so runUntil simply keeps polling.
		return hud == null ? null : hud.currenttext;
	}

	@Test
	public void dateSwitchesGizaToTodayAndTravelReachesTheKingsChamber() throws Exception {
		start();
		// The fly menu is only tried once afterconnectdue has cleared.
		assertTrue(app.runUntil(() -> !world.afterconnectdue, 3000));
		app.input("menu:fly");
		// Fly is a toggle: this input lifts and the next one lands, with obstacle 0's disabled
		// flag and terrainstayon flipping together.
		assertTrue("up at 2 over roomA's obstacles, off the terrain", Camera.mudz == 2 && world.roomA.obstacles.get(0).disabled && !Space.terrainstayon);
		app.input("menu:fly");
		assertTrue("landed", Camera.mudz == 0 && !world.roomA.obstacles.get(0).disabled && Space.terrainstayon);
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
		// The wall's first group uses material 0 today and material 1 in 2500BC, as checked again
		// after the switch back.
		assertEquals(0, ((ModelItem) Misc.objectList.getObject("wall").get(0)).groups[0].materialIndex);
		app.input("menu:fly");
		app.input("menu:fly");
		// Unlike the landing in 2500BC, landing today keeps obstacle 0 disabled and the palace
		// portal shut.
		assertTrue("landing today leaves the walls and the palace shut", Camera.mudz == 0
				&& world.roomA.obstacles.get(0).disabled && world.roomA.palacePortal.disabled);

		app.input("menu:2500BC");
		assertFalse(world.today);
		assertFalse(Arrays.asList(Space.levels.get(0)).contains(group("oldground")));
		assertEquals("Pyramids/casingnew.png", texture("khufu"));
		assertEquals(1, ((ModelItem) Misc.objectList.getObject("wall").get(0)).groups[0].materialIndex);

		app.input("menu:Travel");
		app.input("menu:Kings Chamber");
		// At most 40 rounds of skip(5), stopping as soon as roomC is reached.
		for (int i = 0; i < 40 && world.currentroom != world.roomC; i++) app.skip(5);
		assertEquals("through the temples, causeway and tunnel", world.roomC, world.currentroom);
		assertTrue("the walk ends past the chamber's door", Camera.mudx < 25.75f);
		assertTrue(app.runUntil(() -> "Kings Chamber".equals(hud("msg")), 2000));

		app.input("menu:Ok"); // the intro dialog, 10 s after the start at Giza
		app.input("menu:Guide");
		assertTrue("the guide arrives", world.roomC.roomobjects.contains(world.guide));
		app.skip(4);
		assertTrue("its caption also goes to the message line", app.runUntil(() -> "Guide: This is the final resting place".equals(hud("msgbuilt")), 2000));
		app.skip(60);
		assertFalse("and it leaves", world.roomC.roomobjects.contains(world.guide));
	}

	@Test
	public void gpsFixNearGizaMovesThePlayerAndOneFarAwayIsOutOfRange() throws Exception {
		start();
		app.input("click:btGPS");
		assertTrue("GPS on", GPS.enabled);
		// Turning GPS on opens a dialog that is dismissed before any fix is sent.
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 2000));
		Info.dialog.dismiss();

		// the reference point: latitude 29.979156, longitude 31.134306 is game 25.6, 41.4, inside Khufu
		app.input("fix:29.979156,31.134306");
		assertTrue(app.runUntil(() -> Math.abs(Camera.mudx - 25.6f) < 0.01 && Math.abs(Camera.mudy - 41.4f) < 0.01, 3000));
		assertTrue("the point inside Khufu is the King's Chamber", app.runUntil(() -> world.currentroom == world.roomC, 3000));
		assertTrue(app.runUntil(() -> "Kings Chamber".equals(hud("msg")), 3000));

		GPS.latitude = -999; // only a first fix is range-checked: as on a fresh start
		// A fix far from the Giza reference point, which the range check must reject.
		app.input("fix:51.5,-0.12");
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing()
				&& "Pyramids out of range".equals(String.valueOf(shadowOf(Info.dialog).getTitle())), 3000));
		// The rejected fix also turns GPS off.
		assertFalse("GPS off again", GPS.enabled);
	}
}
