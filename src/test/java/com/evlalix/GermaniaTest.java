package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Germania world from the start command: the Game menu starts the escort in the dome, Goering's offer is
 * accepted in the info dialog and the rifle comes with the valkyries music. Shooting Goering ends the game in
 * prison; left alone, the assassin among the citizens shoots him as he passes, and the funeral follows; shooting
 * the assassin first wins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GermaniaTest {

	AppLauncher app;

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	/** Starts the app and the escort game up to the rifle in your hands. */
	ConnectionGermania escort() throws Exception {
		app = AppLauncher.start("Germania");
		assertTrue("the city is entered", app.runUntil(() -> Misc.connection instanceof ConnectionGermania
				&& ((ConnectionGermania) Misc.connection).currentroom == ((ConnectionGermania) Misc.connection).roomA
				&& !Misc.loading.isLoading(), 60000));
		ConnectionGermania world = (ConnectionGermania) Misc.connection;

		assertTrue(app.runUntil(() -> Misc.menus.getMenuByName("game") != null && Misc.menus.getMenuByName("game").button.isShown(), 10000));
		app.input("menu:Game");
		// the offer comes 10 s after the start in the dome
		assertTrue("Goering asks in the dome", app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing()
				&& world.currentroom == world.roomDome, 30000));
		app.input("menu:Accept");
		assertTrue("he hands over the rifle", app.runUntil(() -> world.thisplayer.wielding != null
				&& world.thisplayer.wielding[0].equals("rifle"), 10000));
		assertSame("to the valkyries", Misc.sounds.getSoundItem("valkyries"), Misc.musics.isPlaying);
		return world;
	}

	@Test
	public void escortGameEndsInPrisonWhenYouShootGoering() throws Exception {
		ConnectionGermania world = escort();
		// he stands just north of you, and you face north
		assertTrue(app.runUntil(() -> Math.abs(MathLib.angleDifference(Camera.curturn, 0)) < 1, 10000));
		world.send("rifle");
		assertTrue("shooting him ends the game in prison", app.runUntil(() -> world.goering.dead && world.goering.prison, 10000));
	}

	static ConnectionGermania.Citizen assassin(ConnectionGermania world) {
		for (ConnectionGermania.GermaniaRoom room : new ConnectionGermania.GermaniaRoom[] {world.roomDome, world.roomA})
			for (ConnectionGermania.Citizen c : room.citizens)
				if (c.assassin) return c;
		return null;
	}

	@Test
	public void escortGameIsWonWhenYouShootTheAssassinFirst() throws Exception {
		ConnectionGermania world = escort();
		ConnectionGermania.Citizen assassin = assassin(world);
		synchronized (world) {
			if (world.roomA.roomobjects.contains(assassin)) world.thisplayer.movePlayer(world.roomA);
			assassin.setWalkingChance(0.0f);
			assassin.walkstop();
		}
		assertTrue(app.runUntil(() -> world.objects.contains(assassin) && assassin.mobBase != null, 10000));
		// you stand half a unit south of him, facing north
		float x = assassin.mobBase.position.x, y = assassin.mobBase.position.y - 0.5f;
		world.thisplayer.setXY(x, y, 0.0f, 0.0f, 0.0f);
		world.thisplayer.setFacing("n");
		assertTrue(app.runUntil(() -> Math.abs(Camera.curx - x) < 0.01 && Math.abs(Camera.cury - y) < 0.01
				&& Math.abs(MathLib.angleDifference(Camera.curturn, 0)) < 1, 10000));
		world.send("rifle");
		assertTrue("shooting the assassin wins", app.runUntil(() -> assassin.dead && world.goering.assassindead, 10000));
		assertFalse("Goering lives and you are free", world.goering.dead || world.goering.prison);
	}

	@Test
	public void escortGameEndsInTheFuneralWhenTheAssassinShootsGoering() throws Exception {
		ConnectionGermania world = escort();
		ConnectionGermania.Goering goering = world.goering;
		ConnectionGermania.Citizen assassin = assassin(world);
		// He walks ten units a heartbeat, not 0.12; his first steps are skipped.
		goering.setSpeed(50.0f);
		app.skip(20);
		if (world.roomA.roomobjects.contains(assassin)) {
			// Set on his route, well north of where Goering stops (y 408): a citizen wanders up to 1 unit.
			assassin.setXY(134.8f, 421.0f, 0.0f);
			assassin.resetInitXY();
			// Goering leaves the dome; you follow him out, stepping back south through the exit.
			assertTrue(app.runUntil(() -> world.roomA.roomobjects.contains(goering), 10000));
			world.thisplayer.setXY(125.6f, 434.25f, 0.0f, 0.0f, 0.0f);
			for (int i = 0; i < 10 && world.currentroom != world.roomA; i++) app.press("DPAD_DOWN");
			assertSame("in the city", world.roomA, world.currentroom);
		}
		assertTrue("the assassin shoots him as he passes", app.runUntil(() -> goering.dead, 15000));
		assertEquals("with a pistol", "pistol", assassin.wielding[0]);
		assertFalse("you are not jailed", goering.prison);
		assertSame("the funeral music", Misc.musics.getMusicItem("funeral").getSoundItem(), Misc.sounds.isPlaying);
		app.skip(12);
		assertTrue("the funeral picture", Misc.stats.getStat("funeral").positionclone.visible);
	}
}
