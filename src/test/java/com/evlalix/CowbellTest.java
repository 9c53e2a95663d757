/*
 * Launches the Cowbell world and plays it through menu inputs and touches on the centerdrumstick
 * stat. Strikes are counted as playbacks of the cowbell sound resource on the world's SoundPool,
 * read through its Robolectric shadow. start clears the held mob, launches and waits for the
 * studio; close shuts the app after every test. menuShown checks for a button by its caption, and
 * strike aims a touch at the middle of the stat's sprite.
 */
package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Cowbell world from the start command: Gene hands over the cowbell, Play Along starts the song, each touch on
 * the centerdrumstick stat strikes the cowbell once on the world's own SoundPool, and the strikes are judged when
 * the song ends; the studio menus play Bruce's and Gene's lines, and returning the cowbell brings the scene back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CowbellTest {

	AppLauncher app;
	ConnectionCowbell cowbell;

	/**
	 * Waits up to 5 s for roomA and the studio message, then returns the player as a CowbellPlayer
	 * so tests can read its drums count.
	 */
	ConnectionCowbell.CowbellPlayer start() throws Exception {
		// what an earlier test in this JVM left held
		You.mobBase = null;
		app = AppLauncher.start("Cowbell");
		cowbell = (ConnectionCowbell) Misc.connection;
		assertTrue("in the studio", app.runUntil(() -> cowbell.currentroom == cowbell.roomA && "In Studio".equals(AppLauncher.shown("msg")), 5000));
		return (ConnectionCowbell.CowbellPlayer) cowbell.thisplayer;
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}


	/**
	 * app.find fails with an AssertionError when no button has this caption; catching it turns the
	 * lookup into a yes or no, and any other exception still propagates.
	 */
	boolean menuShown(String caption) {
		try {
			app.find(android.widget.Button.class, null, caption);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** A touch in the middle of the centerdrumstick sprite, in window pixels. */
	void strike() throws Exception {
		HudSpriteItem hud = Misc.stats.getStat("centerdrumstick").hudSpriteItem;
		int[] at = new int[2];
		app.activity.mView.getLocationInWindow(at);
		// Half the scaled width in from the sprite's left edge. For y, screeny counts up from the
		// bottom, so Renderer.height minus screeny is the sprite's foot in top-down pixels.
		// Example: height 800, screeny 100 and a 64-pixel sprite at scale 1 give at[1] + 800 - 100
		// - 32 = at[1] + 668.
		float x = at[0] + hud.screenx + hud.width * hud.tmpscale / 2;
		float y = at[1] + Renderer.height - hud.screeny - hud.height * hud.tmpscale / 2;
		app.input("touch:" + x + "," + y);
	}

	/**
	 * The count grows over the whole launch, so the tests compare differences or a fresh launch's
	 * zero.
	 */
	int cowbellPlays() {
		return shadowOf(cowbell.soundPool).getResourcePlaybacks(Resource.getResourceIdentifier("raw", "cowbell")).size();
	}

	@Test
	public void playAlongStrikesTheCowbellAndGeneJudgesTheSong() throws Exception {
		ConnectionCowbell.CowbellPlayer player = start();
		app.input("menu:Cowbell");
		assertTrue("Gene hands over cowbell and stick", app.runUntil(() -> menuShown("Play Along"), 10000));
		assertEquals("cowbellstick", You.mobBase.position.name3D);
		assertTrue(Misc.stats.getStat("centerdrumstick").positionclone.visible);
		assertTrue(menuShown("Return Cowbell"));

		strike();
		assertTrue("a touch on the stat strikes the cowbell", app.runUntil(() -> cowbellPlays() > 0, 2000));
		assertTrue("the stick strikes", app.runUntil(() -> You.mobBase.actor.model.animation != null && "strike".equals(You.mobBase.actor.model.animation.name), 2000));
		app.runFor(500);

		app.input("menu:Play Along");
		// The strike made before Play Along sounded but left drums at 0.
		assertEquals("strikes before the song do not count", 0, player.drums);
		assertTrue("backing track", app.runUntil(() -> Room.soundItem != null && "dontfearthereaper2".equals(Room.soundItem.name), 8000));
		// a strike within 50 ms of the last is none
		int plays = cowbellPlays();
		// Sent straight to the connection with no time between them, so only the first plays.
		Misc.connection.send("drumstick");
		Misc.connection.send("drumstick");
		assertEquals(plays + 1, cowbellPlays());
		// About 60 ms between touches keeps each past the 50 ms gap. The loop ends once drums
		// passes 20, or after 25 strikes.
		for (int i = 0; i < 25 && player.drums <= 20; i++) {
			app.runFor(60);
			strike();
		}
		app.runFor(300);
		// plays was read before the direct pair, so the one sound that pair made is counted on
		// both sides.
		assertEquals("each counted strike sounds once", cowbellPlays() - plays, player.drums);
		// Runs the song to its end, so the verdict is given.
		app.skip(150);
		assertTrue("more than 20 strikes are praised", app.runUntil(() -> "Gene:Excellent job!".equals(AppLauncher.shown("msg")), 3000));
	}

	@Test
	public void studioMenusPlayTheLinesAndReturningTheCowbellReplaysTheScene() throws Exception {
		start();
		app.skip(42 + 16);
		assertTrue("the studio menus follow the scene", app.runUntil(() -> menuShown("Bruce") && menuShown("Gene"), 5000));
		app.input("menu:Bruce");
		app.input("menu:Im Bruce Dickinson");
		assertEquals("brucedickinson", cowbell.roomA.bruce.mobBase.mobSoundItem.name);
		app.input("menu:Gene");
		app.input("menu:Give him more");
		assertEquals("givehimorecowbell", cowbell.roomA.gene.mobBase.mobSoundItem.name);

		app.input("menu:Cowbell");
		assertTrue(app.runUntil(() -> menuShown("Play Along"), 10000));
		app.input("menu:Play Along");
		// Returning the cowbell right after Play Along empties the hand and cancels the pending
		// finishsong verdict.
		app.input("menu:Return Cowbell");
		assertNull("the player holds nothing", You.mobBase);
		assertNull("no verdict after a return", cowbell.pendingCommands.findCallout("finishsong"));
		assertTrue(app.runUntil(() -> menuShown("Gene&Bruce"), 5000));
		assertTrue(menuShown("Cowbell"));
		strike();
		// Nothing has sounded since this launch, so zero shows that the touch made no strike.
		assertEquals("no strike without the stick", 0, cowbellPlays());

		app.input("menu:Gene&Bruce");
		assertEquals("In Studio", AppLauncher.shown("msg"));
		app.skip(16);
		// The scene's song, not the backing track heard after Play Along.
		assertTrue("the song plays again", app.runUntil(() -> Room.soundItem != null && "dontfearthereaper".equals(Room.soundItem.name), 3000));
		assertNotNull(cowbell.roomA.gene.mobBase);
	}
}
