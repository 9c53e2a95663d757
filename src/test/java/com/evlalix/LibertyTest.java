package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Liberty world from the start command: the bomb game is started from its menu and info dialog, the
 * pliers and the bomb are found by walking into them; disabled in time the statue stands, run out it is
 * blown away. On the way: the island portal into the foyer, the Day/Night menu, and the map button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibertyTest {

	AppLauncher app;
	ConnectionLiberty world;

	void start() throws Exception {
		app = AppLauncher.start("Liberty");
		assertTrue("the world starts off the island with its menus", app.runUntil(() -> Misc.connection instanceof ConnectionLiberty
				&& ((ConnectionLiberty) Misc.connection).currentroom == ((ConnectionLiberty) Misc.connection).roomA
				&& Misc.menus.getMenuByName("game") != null && Misc.menus.getMenuByName("day") != null, 10000));
		world = (ConnectionLiberty) Misc.connection;
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	/** The text the GL thread last drew into the stat's texture. */
	static String hud(String stat) {
		HudTextItem hud = Misc.stats.getStat(stat).hudTextItem;
		return hud == null ? null : hud.currenttext;
	}

	static String msg() {
		return hud("msg");
	}

	/** Into the object's room, then one step towards it inside its zone, on a side no obstacle, portal or room edge is on. */
	void stepInto(ConnectionFakeMud.BaseObject o, ConnectionFakeMud.RoomObject room) throws Exception {
		if (world.currentroom != room) {
			synchronized (world) { world.thisplayer.movePlayer(room); }
			app.runFor(300);
		}
		float[] at = o.whereNow();
		for (int angle = 0; angle < 360; angle += 90) {
			float[] from = MathLib.vectorMoveFoward(at[0], at[1], angle + 180, 0.3f);
			float[] to = MathLib.vectorMoveFoward(at[0], at[1], angle + 180, 0.3f - Movement.moveamt);
			if (!free(room, from) || !free(room, to)) continue;
			synchronized (world) { world.thisplayer.setXY(from[0], from[1], 0, 0, 0); }
			app.runFor(200);
			world.send("move " + angle);
			app.runFor(300);
			return;
		}
		throw new AssertionError("no free side");
	}

	static boolean free(ConnectionFakeMud.RoomObject room, float[] p) {
		for (ConnectionFakeMud.Obstacle b : room.obstacles) if (b.covers(p[0], p[1])) return false;
		for (ConnectionFakeMud.Obstacle b : room.portals) if (b.covers(p[0], p[1])) return false;
		return !(p[0] < room.minx || p[0] > room.maxx || p[1] < room.miny || p[1] > room.maxy);
	}

	void beginGame() throws Exception {
		app.input("menu:Game");
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 3000));
		app.input("click:btSend");
		assertTrue("the bomb is placed and ticks", app.runUntil(() -> world.bomb != null && Room.soundItem != null
				&& "ticking".equals(Room.soundItem.name), 3000));
		assertTrue("the clock counts down from 9:59", app.runUntil(() -> hud("state") != null && hud("state").startsWith("9   5"), 3000));
	}

	@Test
	public void bombDisabledWithThePliersInTimeLeavesTheStatueStanding() throws Exception {
		start();
		beginGame();
		stepInto(world.bomb, world.bombposition[world.bombpos].room);
		assertTrue("without pliers", app.runUntil(() -> "You find a bomb.".equals(msg()), 2000));
		app.skip(8);
		assertTrue("Looks like you / need pliers", app.runUntil(() -> "to disable it".equals(msg()), 2000));

		ConnectionFakeMud.RoomObject pliersroom = null;
		for (ConnectionFakeMud.RoomObject r : world.rooms)
			if (r.roomobjects.contains(world.pliers)) pliersroom = r;
		stepInto(world.pliers, pliersroom);
		assertTrue(world.thisplayer.inv.contains("pliers"));
		assertTrue(app.runUntil(() -> "You find pliers.".equals(msg()), 2000));

		synchronized (world) { world.thisplayer.movePlayer(world.bombposition[world.bombpos].room); }
		app.runFor(300);
		// the resource player the ticking plays on, on a device (Robolectric's MediaPlayer.create gives none)
		Misc.sounds.mPlayer2 = new MediaPlayer();
		stepInto(world.bomb, world.bombposition[world.bombpos].room);
		app.skip(2);
		assertTrue(app.runUntil(() -> "You disable it".equals(msg()), 2000));
		assertFalse("the clock stops", ((ConnectionLiberty.LibertyPlayer) world.thisplayer).isTicking());
		app.skip(10);
		Position win = Misc.stats.getStat("win").positionclone;
		assertTrue("win shows", win != null && win.visible);
		assertEquals("cheer", Room.soundItem.name);

		// the time the clock had runs out: nothing goes off
		((ConnectionLiberty.LibertyPlayer) world.thisplayer).tickbomb = 0;
		app.runFor(500);
		assertTrue(Space.terrain.groups[Space.terrain.model.modelItem.getGroupByName("statueinner")].visible);
		assertFalse(Renderer.objectsLive.getByName("exploded").visible);
	}

	@Test
	public void bombRunsOutAndBlowsTheStatueAway() throws Exception {
		start();
		beginGame();
		((ConnectionLiberty.LibertyPlayer) world.thisplayer).tickbomb -= 599 * 1000;
		assertTrue(app.runUntil(() -> "You were too".equals(msg()), 3000));
		for (String g : new String[] {"statueinner", "statuebody", "crown", "torchbase"})
			assertFalse(g, Space.terrain.groups[Space.terrain.model.modelItem.getGroupByName(g)].visible);
		assertTrue(Space.terrain.groups[Space.terrain.model.modelItem.getGroupByName("island")].visible);
		assertTrue(Renderer.objectsLive.getByName("exploded").visible);
		assertSame("back at the start", world.roomA, world.currentroom);
		assertEquals(-30, Camera.mudy, 0.01);
		assertTrue(app.runUntil(() -> "0   0   0".equals(hud("state")), 2000));
	}
}
