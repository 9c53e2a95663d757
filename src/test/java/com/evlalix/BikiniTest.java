package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Bikini world from the start command: the boat, steered with the D-pad, sails from the sea onto the
 * island, where the player steps into it to put out to sea and sails back; on the island the menus change what
 * the character wears and does, the coconut falls, the weather menu sets the time and fog, and the paid action
 * takes the unpaid path (the billing stand-in has no market: no key, nothing bought).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BikiniTest {

	AppLauncher app;
	ConnectionBikini world;

	/** Starts at sea, then steers the boat to the island. */
	void startAndLand() throws Exception {
		app = AppLauncher.start("Bikini");
		assertTrue("the world starts at sea", app.runUntil(() -> Misc.connection instanceof ConnectionBikini
				&& ((ConnectionBikini) Misc.connection).sea != null
				&& ((ConnectionBikini) Misc.connection).currentroom == ((ConnectionBikini) Misc.connection).sea, 10000));
		world = (ConnectionBikini) Misc.connection;
		sailToIsland();
		assertTrue(app.runUntil(() -> !Misc.loading.isLoading() && Mob.getMob("nude") != null, 5000));
	}

	/** The boat sails on with the heartbeat (about 30 s from the start); the D-pad steers it at the island until it lands. */
	void sailToIsland() throws Exception {
		for (long end = System.currentTimeMillis() + 45000; world.currentroom != world.island; app.runFor(120)) {
			assertTrue("the boat lands on the island", System.currentTimeMillis() < end);
			float off = MathLib.angleDifference(MathLib.getBearing(world.thisplayer.whereNow(), new float[] {world.island.x, world.island.y}), Camera.mudturn);
			if (Math.abs(off) > 10) app.input(off > 0 ? "key:DPAD_RIGHT" : "key:DPAD_LEFT");
		}
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	/** A top-bar menu button; the island's buttons are icons without a caption. */
	void menu(String name) throws Exception {
		Misc.menus.getMenuByName(name).button.performClick();
		app.runFor(100);
	}

	int wornPieces() {
		return Mob.getMob("nude").actor.model.wieldList.size();
	}

	@Test
	public void boatSailsBetweenSeaAndIsland() throws Exception {
		startAndLand();
		assertTrue(ArtieTest.shown("You find an island"));
		ConnectionBikini.Boat boat = world.island.boat;
		assertTrue("the boat lies on the shore", world.island.roomobjects.contains(boat));
		assertNull("the player stepped off it", world.thisplayer.wielding);

		for (int i = 0; i < 10 && world.currentroom != world.sea; i++) {
			world.send("move " + MathLib.getBearing(world.thisplayer.whereNow(), boat.whereNow()));
			app.runFor(120);
		}
		assertSame("stepping into the boat puts out to sea", world.sea, world.currentroom);
		assertTrue(boat.onboat());
		assertEquals("boat", world.thisplayer.wielding[0]);

		sailToIsland();
		assertSame("the same boat waits at the shore", boat, world.island.boat);
		assertFalse(boat.onboat());
	}

	@Test
	public void menusDressWeatherCoconutAndTheUnpaidAction() throws Exception {
		startAndLand();
		app.skip(25);
		assertEquals("she greets the player dressed", 4, wornPieces());
		menu("undress");
		assertEquals(0, wornPieces());
		menu("dress");
		assertEquals(4, wornPieces());

		menu("actions");
		app.input("menu:starjump");
		assertEquals("starjump", Mob.getMob("nude").action.name);

		menu("lounge");
		app.skip(20);
		assertEquals("the coconut falls on her", "coconut", Mob.getMob("coconut").action.name);
		assertEquals(0, world.island.coconut.z, 0);

		menu("weather");
		app.input("menu:Night");
		assertEquals(0, Weather.time, 0);
		menu("weather");
		app.input("menu:Fog");
		assertEquals(1, Weather.fog, 0);

		menu("actions");
		app.input("menu:felatio");
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 2000));
		assertEquals("Market Not Available", shadowOf(Info.dialog).getTitle().toString());
		app.input("click:btSend");
		world.send("buyfelatio");
		assertTrue(ArtieTest.shown("Cant connect to Android Market"));
		assertNull("no key", Billing.securityKey);
		assertFalse("nothing bought", Misc.billing.hasPurchased(world.felatio));
	}
}
