package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Jungle world from the start command, played with the D-pad: the player starts on the cliff with the
 * shotgun, walks on along the beach, shoots the penguin (a shot penguin bars the way until it dies) and moves on;
 * the seller up the cliff offers the machine gun, and buying it takes the unpaid path (billing has no market).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JungleTest {

	AppLauncher app;
	ConnectionJungle jungle;

	void start() throws Exception {
		app = AppLauncher.start("Jungle");
		jungle = (ConnectionJungle) Misc.connection;
		assertTrue("the run begins on the cliff with the Fire menu", app.runUntil(() -> jungle.rooms.size() > 1
				&& jungle.currentroom == jungle.rooms.get(1) && Misc.menus.getMenuByName("shotgun") != null
				&& Space.terrain != null && !Misc.loading.isLoading(), 10000));
		// a tick (500 ms) on, past anything connect put off
		app.runFor(1000);
		assertEquals("the health shows at start", "100", AppLauncher.shown("health"));
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	/** Turns with the D-pad (5 degrees a press) to the bearing, and lets the view (which aims) catch up. */
	void face(float bearing) throws Exception {
		for (int i = 0; i < 40 && Math.abs(MathLib.angleDifference(bearing, Camera.mudturn)) > 2.5f; i++)
			app.press(MathLib.angleDifference(bearing, Camera.mudturn) > 0 ? "DPAD_RIGHT" : "DPAD_LEFT");
		app.runUntil(() -> MathLib.vectorDistance(Camera.curx, Camera.cury, Camera.mudx, Camera.mudy) < 0.02f
				&& Math.abs(MathLib.angleDifference(Camera.curturn, Camera.mudturn)) < 1, 3000);
	}

	void face(ConnectionFakeMud.BaseObject o) throws Exception {
		face(MathLib.getBearing(new float[] {Camera.mudx, Camera.mudy}, o.whereNow()));
	}

	/** Steps forward until the player is in the room, at most n steps. */
	void walkInto(ConnectionFakeMud.RoomObject room, int n) throws Exception {
		for (int i = 0; i < n && jungle.currentroom != room; i++)
			app.press("DPAD_UP");
		assertSame(room, jungle.currentroom);
	}

	@Test
	public void shotPenguinBarsTheWayUntilItDiesThenThePlayerMovesOn() throws Exception {
		start();
		walkInto(jungle.entryRoom, 10);
		ConnectionJungle.Penguin penguin = (ConnectionJungle.Penguin) jungle.entryRoom.roomobjects.get(0);

		face(penguin);
		app.press("DPAD_CENTER");
		assertTrue("the shot hits", app.runUntil(() -> penguin.hp == 1, 1000));

		face(90);
		for (int i = 0; i < 16 && !"penguin wont let you pass".equals(AppLauncher.shown("msg")); i++)
			app.press("DPAD_UP");
		assertEquals("penguin wont let you pass", AppLauncher.shown("msg"));
		assertSame(jungle.entryRoom, jungle.currentroom);

		face(penguin);
		app.press("DPAD_CENTER");
		assertTrue("the second shot kills it", app.runUntil(() -> penguin.dead, 1000));
		assertEquals("its level is scored", 3, jungle.score);
		assertEquals("penguin dies", AppLauncher.shown("msg"));

		face(90);
		walkInto(jungle.rooms.get(3), 12);

		// the next run goes on from the saved room with the saved score on show
		app.close();
		app = AppLauncher.start("Jungle");
		assertTrue(app.runUntil(() -> "3".equals(AppLauncher.shown("score")), 10000));
	}

	@Test
	public void sellersMachineGunTakesTheUnpaidPath() throws Exception {
		start();
		face(270);
		for (int i = 0; i < 3; i++)
			app.press("DPAD_UP");
		face(0);
		walkInto(jungle.rooms.get(0), 8);
		ConnectionFakeMud.BaseObject seller = jungle.rooms.get(0).roomobjects.get(0);
		face(seller);
		for (int i = 0; i < 12 && Misc.menus.getMenuByName("buymachinegun") == null; i++)
			app.press("DPAD_UP");

		app.input("menu:Buy Machinegun");
		assertTrue(app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 2000));
		assertEquals("Market Not Available", shadowOf(Info.dialog).getTitle().toString());
		assertEquals("Android Market Not Available.", AppLauncher.shown("msg"));
		app.input("click:btSend");
		jungle.send("buymachinegunmarket");
		assertEquals("Cant connect to Android Market", AppLauncher.shown("msg"));

		assertNull("no key", Billing.securityKey);
		assertFalse(Misc.billing.hasPurchased(jungle.machinegun));
		assertNull("no weapon change", Misc.menus.getMenuByName("change"));
		assertEquals(Arrays.asList("shotgun"), jungle.thisplayer.inv);
	}
}
