package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README start with the Invaders config: a game started from the push stat, steered and fired,
 * scoring by alien row, an extra life at 1500, lives lost to alien shots, pause, game over and the
 * high score kept over a restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvadersTest {

	@Test
	public void playsFromTheStartToGameOverAndKeepsTheHighScore() throws Exception {
		AppLauncher app = AppLauncher.start("Invaders");
		GameInvaders game = (GameInvaders) Misc.game;
		assertTrue("textures loaded", app.runUntil(() -> game.backgrounds != null && game.hasLoaded(), 10000));
		touchStat(app, "push");
		assertTrue("push starts a game", game.playing);
		assertEquals("3", AppLauncher.shown("lives"));
		assertTrue("play begins after the score flashes", app.runUntil(() -> game.hasinitialise3, 6000));

		// a finger held right of the ship steers it there: into the gap between the middle bunkers
		GameInvaders.Entity player = field(game, "player"), shot = field(game, "playerShot");
		for (int i = 0; i < 3 && player.x < 380; i++) app.input("drag:166,300,166,300");
		assertTrue("ship steered right, at " + player.x, player.x > 380 && player.x < 450);

		// the F button fires; the first alien hit in a column is its bottom one, worth 10
		assertTrue("an alien was hit", fireUntil(app, shot, () -> game.score > 0));
		assertTrue("a bottom alien is worth 10, " + game.score, game.score % 10 == 0 && game.score <= 20);
		app.runFor(100);
		assertEquals(game.padScore(game.score), AppLauncher.shown("score"));

		// crossing 1500 gives one extra life
		game.setScore(1495);
		int lives = game.lives1;
		assertTrue("another hit", fireUntil(app, shot, () -> game.score > 1495));
		assertTrue("1500 reached: a life more", game.lives1 > lives);

		pauseAndGoOn(app, () -> game.pause, () -> game.totalframes);

		// an alien shot on the ship costs a life; the last life ends the game
		assertTrue("ship ready", app.runUntil(() -> player.frame == 0, 4000));
		int before = game.lives1;
		alienShotAt(game, player);
		assertTrue("hit costs a life", app.runUntil(() -> game.lives1 < before, 3000));
		app.runFor(100);
		assertEquals(String.valueOf(game.lives1), AppLauncher.shown("lives"));
		assertTrue("ship recovers", app.runUntil(() -> player.frame == 0, 4000));
		game.setLives(1);
		alienShotAt(game, player);
		assertTrue("game over", app.runUntil(() -> !game.playing, 3000));
		assertEquals(0, game.lives1);
		assertTrue(game.gameOverItem.positionclone.visible);
		int score = game.score;
		assertEquals(score, game.highScore);
		app.runFor(100);
		assertEquals(game.padScore(score), AppLauncher.shown("hiscore"));

		// the high score is saved and shown after a restart
		app.close();
		AppLauncher again = AppLauncher.start("Invaders");
		assertTrue("new game set up", again.runUntil(() -> Misc.game != game && ((GameInvaders) Misc.game).backgrounds != null, 10000));
		assertEquals(score, ((GameInvaders) Misc.game).highScore);
		assertEquals(game.padScore(score), AppLauncher.shown("hiscore"));
		again.close();
	}

	@Test
	public void theLastAliensGoneWhileStepsAreOwedEndOneLevel() throws Exception {
		AppLauncher app = AppLauncher.start("Invaders");
		GameInvaders game = (GameInvaders) Misc.game;
		assertTrue(app.runUntil(() -> game.backgrounds != null && game.hasLoaded(), 10000));
		touchStat(app, "push");
		assertTrue(app.runUntil(() -> game.hasinitialise3, 6000));
		int level = game.level;
		GameInvaders.Entity[][] aliens = field(game, "aliens");
		game.starttick -= 300;
		// every alien hit: each shows its explosion frame until hidden
		for (GameInvaders.Entity[] row : aliens)
			for (GameInvaders.Entity alien : row) alien.setFrame(game.FRAMES_PER_IMAGE - 1);
		assertTrue("level cleared", app.runUntil(() -> game.nextleveltick > 0, 2000));
		app.runFor(200);
		assertEquals(level + 1, game.level);
		app.close();
	}

	/** The Pause button stops the game's steps; a second press goes on. */
	static void pauseAndGoOn(AppLauncher app, BooleanSupplier paused, LongSupplier frames) throws Exception {
		app.input("menu:Pause");
		assertTrue(paused.getAsBoolean());
		long before = frames.getAsLong();
		app.runFor(500);
		assertEquals("no steps while paused", before, frames.getAsLong());
		app.input("menu:Pause");
		assertTrue("steps again", app.runUntil(() -> !paused.getAsBoolean() && frames.getAsLong() > 3, 2000));
	}

	/** Presses F whenever no shot is in flight, until done (at most 15 s). */
	static boolean fireUntil(AppLauncher app, GameInvaders.Entity shot, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			if (!shot.position.visible) app.input("menu:F");
			else app.runFor(50);
		}
		return true;
	}

	/** A falling alien shot just above the ship, as updateShooting fires one. */
	static void alienShotAt(GameInvaders game, GameInvaders.Entity player) throws Exception {
		GameInvaders.Entity[] shots = field(game, "alienShots");
		GameInvaders.Entity s = shots[0];
		s.w = 2;
		s.h = 8;
		s.sy = 5;
		s.setXY(player.x, player.y - 30);
		s.position.visible = true;
	}

	/** Touches the middle of a touch stat's HUD box, in window pixels. */
	static void touchStat(AppLauncher app, String name) throws Exception {
		HudSpriteItem hud = Misc.stats.getStat(name).hudTextItem;
		int[] at = new int[2];
		app.activity.mView.getLocationInWindow(at);
		int x = at[0] + hud.screenx + (int) hud.width / 2;
		int y = at[1] + Renderer.height - hud.screeny - (int) hud.height / 2;
		app.input("touch:" + x + "," + y);
	}
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
