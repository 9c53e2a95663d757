/*
 * Drives the Circus world through the app launcher and checks the outcome on the connection,
 * menus, stats, camera and messages. Each test first calls start, which launches the app and waits
 * until the world is loaded in the expected room. close shuts the app after every test, so each
 * test launches afresh. The player moves only by D-pad presses: face turns toward a target before
 * the forward presses, so those presses head for it.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Circus world (GameBase) from the start command, played with the D-pad: through the entrance the thug
 * with the ticket is fought with spells and looted; at the Ferris wheel the carnie wants a ticket, buying one
 * takes the unpaid path (billing has no market), and with a ticket the wheel carries the player up to the office.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircusTest {

	/**
	 * Set by start; close only shuts it when start got far enough to assign it.
	 */
	AppLauncher app;
	ConnectionCircus circus;

	/**
	 * Any room name other than "entrance" waits for roomFerris. The wait needs more than 10 rooms,
	 * the terrain, loading finished and the spell menu, up to 10 s.
	 */
	void start(String room) throws Exception {
		app = AppLauncher.start("Circus");
		circus = (ConnectionCircus) Misc.connection;
		assertTrue("the world starts in the " + room, app.runUntil(() -> circus.rooms.size() > 10 && Space.terrain != null
				&& !Misc.loading.isLoading() && Misc.menus.getMenuByName("spell") != null
				&& circus.currentroom == (room.equals("entrance") ? circus.roomA : circus.roomFerris), 10000));
		// Compares exact classes, so a GameBase subclass would fail here.
		assertSame(GameBase.class, Misc.game.getClass());
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	/** Turns with the D-pad (5 degrees a press) to face o, and lets the view (which aims) catch up. */
	void face(ConnectionFakeMud.BaseObject o) throws Exception {
		// The bearing runs from the player's world position, Camera.mudx/mudy, to where the target
		// is now.
		float bearing = MathLib.getBearing(new float[] {Camera.mudx, Camera.mudy}, o.whereNow());
		// Stops within 2.5 degrees, half of one 5-degree press, so a further press could only
		// overshoot. Example: a target 12 degrees right takes two right presses, leaving 2. At
		// most 40 presses allow 200 degrees, which covers any turn.
		for (int i = 0; i < 40 && Math.abs(MathLib.angleDifference(bearing, Camera.mudturn)) > 2.5f; i++)
			app.press(MathLib.angleDifference(bearing, Camera.mudturn) > 0 ? "DPAD_RIGHT" : "DPAD_LEFT");
		// Waits for the drawn view to settle within 0.02 units and 1 degree of the world values;
		// the result is not asserted, so a slow view only costs time.
		app.runUntil(() -> MathLib.vectorDistance(Camera.curx, Camera.cury, Camera.mudx, Camera.mudy) < 0.02f
				&& Math.abs(MathLib.angleDifference(Camera.curturn, Camera.mudturn)) < 1, 3000);
	}

	/**
	 * A stat whose positionclone is still null has never been placed and counts as hidden.
	 */
	static boolean statShown(String name) {
		StatItem stat = Misc.stats.getStat(name);
		return stat.positionclone != null && stat.positionclone.visible;
	}

	@Test
	public void thugWithTheTicketIsFoughtWithSpellsAndLooted() throws Exception {
		start("entrance");
		for (int i = 0; i < 10 && circus.currentroom != circus.roomB; i++)
			app.press("DPAD_UP");
		assertSame("through the door", circus.roomB, circus.currentroom);
		ConnectionFakeMud.Monster thug = circus.roomBB.monster;
		face(thug);
		for (int i = 0; i < 8 && circus.currentroom != circus.roomBB; i++)
			app.press("DPAD_UP");
		assertSame(circus.roomBB, circus.currentroom);

		// Faces again before every cast and waits 450 ms after it, giving at most 12 casts to kill
		// the thug.
		for (int i = 0; i < 12 && !thug.dead; i++) {
			face(thug);
			app.press("DPAD_CENTER");
			app.runFor(450);
		}
		assertTrue("four spells kill the thug", thug.dead);
		assertEquals(1, circus.score);
		assertEquals("Thug dies", AppLauncher.shown("msg"));
		assertNotNull(Misc.menus.getMenuByName("loot"));

		app.input("menu:Loot");
		assertTrue(circus.thisplayer.inv.contains("ticket"));
		assertEquals("You find a ticket", AppLauncher.shown("msg"));
		assertTrue(statShown("ticket"));
		// Looting removes the loot menu, so the corpse offers it only once.
		assertNull("the corpse is looted once", Misc.menus.getMenuByName("loot"));
	}

	@Test
	public void wheelWantsATicketBuyingIsUnpaidAndAFoundTicketRidesUp() throws Exception {
		// a player who left at the wheel resumes there
		RuntimeEnvironment.getApplication().getSharedPreferences("MudClient3D", 0).edit().putFloat("lastroomx", -3.66f)
				.putFloat("lastroomy", 13.29f).putFloat("x", -3.66f).putFloat("y", 12.2f).commit();
		start("wheel");
		ConnectionCircus.Ferris wheel = circus.roomFerris.ferris;
		face(wheel);
		// Stops as soon as incollide reports contact with the wheel, after at most 12 presses.
		for (int i = 0; i < 12 && !wheel.incollide; i++)
			app.press("DPAD_UP");
		assertEquals("Carnie:Step right up", AppLauncher.shown("msg"));

		app.skip(20);
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 2000));
		assertEquals("Market Not Available", shadowOf(Info.dialog).getTitle().toString());
		assertEquals("Android Market Not Available.", AppLauncher.shown("msg"));
		// btSend dismisses the dialog; then buyticket is sent straight to the connection, and it
		// fails with no key, no purchase and no ticket stat.
		app.input("click:btSend");
		circus.send("buyticket");
		assertEquals("Cant connect to Android Market", AppLauncher.shown("msg"));
		assertNull("no key", Billing.securityKey);
		assertFalse(Misc.billing.hasPurchased(circus.ferris));
		assertFalse(statShown("ticket"));

		// The ticket goes straight into the inventory, as if looted. The two back steps come first
		// because the loop below presses only while incollide is false.
		circus.thisplayer.inv.add("ticket");
		app.press("DPAD_DOWN");
		app.press("DPAD_DOWN");
		for (int i = 0; i < 4 && !wheel.incollide; i++)
			app.press("DPAD_UP");
		app.skip(7);
		assertTrue("the carnie lets the player on", wheel.onferrisup);
		assertTrue(circus.thisplayer.immobile);
		assertSame(Misc.sounds.getSoundItem("ferris"), Room.soundItem);

		// Moving the get-off time back a minute makes the ride's end due at once.
		wheel.getoffticktime -= 60000;
		assertTrue("a turn and a half later the player is at the office", app.runUntil(() -> circus.currentroom == circus.roomFinish, 2000));
		assertTrue("without the juggler's key the master only asks for it", app.runUntil(() -> "Im missing my key".equals(AppLauncher.shown("msg")), 1000));
		assertFalse(circus.thisplayer.immobile);
	}
}
