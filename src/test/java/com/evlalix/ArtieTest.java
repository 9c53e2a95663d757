package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
 * The Artie world from the start command: the menus make Artie act, speak, watch TV and sleep; in the hall the
 * trolley is fetched for him, and buying crisps at the vending machine takes the unpaid path (the billing
 * stand-in has no market: no key, nothing bought, no chips).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtieTest {

	AppLauncher app;
	ConnectionArtie world;

	void start() throws Exception {
		app = AppLauncher.start("Artie");
		assertTrue("the world starts in Artie's room with its menus", app.runUntil(() -> Misc.connection instanceof ConnectionArtie
				&& ((ConnectionArtie) Misc.connection).currentroom == ((ConnectionArtie) Misc.connection).roomA
				&& Misc.menus.getMenuByName("quotes") != null && Mob.getMob("artie") != null && !Misc.loading.isLoading(), 10000));
		world = (ConnectionArtie) Misc.connection;
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	/** Steps as the D-pad does, one move a tick, so the drawn camera keeps up. */
	void walk(int angle, int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			world.send("move " + angle);
			app.runFor(120);
		}
	}

	/** Whether a line of msg0..msg2 shows the text (or is about to, once the GL thread draws it); BikiniTest too. */
	static boolean shown(String line) {
		for (String stat : new String[] {"msg0", "msg1", "msg2"}) {
			if (line.equals(AppLauncher.shown(stat))) return true;
		}
		return false;
	}

	@Test
	public void menusMakeArtieActSpeakWatchTvAndSleep() throws Exception {
		start();
		app.input("menu:actions");
		app.input("menu:fart");
		assertEquals("fart", Mob.getMob("artie").action.name);

		app.input("menu:quotes");
		app.input("menu:mixed signals");
		assertTrue(shown("Artie:I didnt realise I had another"));

		app.input("menu:tv");
		assertSame(ConnectionArtie.State.S_TV, world.artie.state);
		app.skip(20);
		assertNotNull("the TV picture comes on once he sits", Mob.getMob("tvon"));
		assertSame(Misc.sounds.getSoundItem("tv"), Room.soundItem);
		app.input("key:DPAD_UP");
		assertTrue("the next command switches the TV off", app.runUntil(() -> Mob.getMob("tvon") == null, 1000));

		app.input("menu:sleep");
		app.skip(20);
		assertSame(ConnectionArtie.State.S_SLEEP, world.artie.state);
		assertSame(Misc.sounds.getSoundItem("snore"), Room.soundItem);

		// chips held (the test hands them over, as a purchase would) are given once
		world.thisplayer.inv.add(world.chips);
		world.send("givechips");
		assertFalse(world.thisplayer.inv.contains(world.chips));
	}

	@Test
	public void vendingMachineTakesTheUnpaidPathAndTheTrolleyFeedsArtie() throws Exception {
		start();
		app.input("key:DPAD_DOWN");
		assertTrue("a step back leads into the hall", app.runUntil(() -> world.currentroom == world.roomB, 1000));

		walk(90, 6);
		app.input("menu:Buy Crisps");
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 2000));
		assertEquals("Market Not Available", shadowOf(Info.dialog).getTitle().toString());
		app.input("click:btSend");
		world.send("buymarketcrisps");
		assertTrue(shown("Cant connect to Android Market"));
		assertNull("no key", Billing.securityKey);
		assertFalse(Misc.billing.hasPurchased(world.chips));
		assertFalse("no chips", world.thisplayer.inv.contains(world.chips));

		walk(270, 15);
		app.runFor(1500);
		walk(270, 1);
		app.input("menu:Get Trolley");
		assertTrue(world.thisplayer.inv.contains("trolley"));
		walk(90, 9);
		walk(0, 2);
		assertSame(world.roomA, world.currentroom);
		assertSame("Artie follows the trolley", ConnectionArtie.State.S_TROLLEY, world.artie.state);
		app.skip(10);
		assertEquals("chop", ((Objects) Mob.getMob("artie").actor.model.wieldList.get(0).object).name);
	}
}
