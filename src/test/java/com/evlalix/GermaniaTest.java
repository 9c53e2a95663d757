package com.evlalix;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Germania world from the start command: the Game menu starts the escort in the dome, Goering's offer is
 * accepted in the info dialog, the rifle comes with the valkyries music, and shooting Goering ends the game in
 * prison.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GermaniaTest {

	AppLauncher app;

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	@Test
	public void escortGameEndsInPrisonWhenYouShootGoering() throws Exception {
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

		// he stands just north of you, and you face north
		assertTrue(app.runUntil(() -> Math.abs(MathLib.angleDifference(Camera.curturn, 0)) < 1, 10000));
		world.send("rifle");
		assertTrue("shooting him ends the game in prison", app.runUntil(() -> world.goering.dead && world.goering.prison, 10000));
	}
}
