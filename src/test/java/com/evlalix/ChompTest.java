package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README start with the Chomp config: a game started from the begin stat, pacman steered by touch
 * and D-pad through the maze of mazedata eating dots, a big dot turning the ghosts blue and a blue ghost
 * eaten, a life lost to a ghost, pause, game over back to the title, and the high score kept over a
 * restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChompTest {

	@Test
	public void playsFromTheStartToGameOverAndKeepsTheHighScore() throws Exception {
		AppLauncher app = AppLauncher.start("Chomp");
		GameChomp game = (GameChomp) Misc.game;
		assertTrue("set up", app.runUntil(() -> game.btPause != null, 10000));
		InvadersTest.touchStat(app, "begin");
		assertTrue("begin starts a game", game.playing);
		assertTrue(game.maze.visible);
		assertFalse(game.beginItem.visible);
		assertEquals(3, game.lives);
		assertTrue("play starts after the intro with one of three lives",
			app.runUntil(() -> game.introsongtick == -1 && game.lives == 2, 12000));

		// a touch right of pacman steers right along his row: dots are eaten, 10 or 20 each
		int startx = game.pacman.x;
		touchAt(app, game, game.pacman.x + 72, game.pacman.y);
		assertTrue("moving right and eating", app.runUntil(() -> game.pacman.x > startx + 24 && game.score > 0, 2000));
		assertTrue("dot scores, " + game.score, game.score % 10 == 0 && game.score >= 10);
		app.runFor(100);
		assertEquals(String.valueOf(game.score), AppLauncher.shown("score"));
		// the D-pad turns him back at once, mid-cell
		app.input("key:DPAD_LEFT");
		assertTrue("turned back", app.runUntil(() -> game.pacman.dx == -1, 1000));

		InvadersTest.pauseAndGoOn(app, () -> game.pause, () -> game.totalframes);

		// a ghost on pacman costs a life; after 3 s the round goes on from the start places
		int lives = game.lives;
		ghostOnPacman(game, 1);
		assertTrue("caught", app.runUntil(() -> game.pacman.dying && game.lives == lives - 1, 1000));
		assertTrue("round goes on", app.runUntil(() -> !game.pacman.dying && game.pacmandyingtick == -1, 4000));
		assertEquals(game.currentlevel.pacmanx, game.pacman.x);

		// a big dot (the one at column 27 of pacman's row) scores 50 and turns the ghosts blue;
		// a blue ghost caught is eaten for 200 and turns to eyes
		int before = game.score;
		game.pacman.x = 27 * game.blocksize;
		assertTrue("big dot eaten for 50", app.runUntil(() -> game.ghost[0].scared && game.score == before + 50, 1000));
		ghostOnPacman(game, 0);
		assertTrue("ghost eaten for 200", app.runUntil(() -> game.ghost[0].eyes && game.score == before + 250, 1000));
		assertFalse("eating a blue ghost costs no life", game.pacman.dying);

		// with no lives left a ghost ends the game; the title comes back after 6 s
		game.setLives(0);
		game.ghost[2].setScared(false);
		ghostOnPacman(game, 2);
		assertTrue("caught", app.runUntil(() -> game.gameovertick > 0, 1000));
		assertTrue("title again", app.runUntil(() -> !game.playing && game.beginItem.visible, 8000));
		int score = game.score;
		assertEquals(score, game.highScore);
		assertEquals(String.valueOf(score), AppLauncher.shown("highscore"));

		// the high score is saved and shown after a restart
		app.close();
		AppLauncher again = AppLauncher.start("Chomp");
		assertTrue("new game set up", again.runUntil(() -> Misc.game != game && ((GameChomp) Misc.game).btPause != null, 10000));
		assertEquals(score, ((GameChomp) Misc.game).highScore);
		assertEquals(String.valueOf(score), AppLauncher.shown("highscore"));
		again.close();
	}

	/** Puts ghost i where pacman is, as if it had caught up with him. */
	static void ghostOnPacman(GameChomp game, int i) {
		game.ghost[i].setXY(game.pacman.x, game.pacman.y);
	}

	/** Touches the screen at a game position (pixels of the maze). */
	static void touchAt(AppLauncher app, GameChomp game, int x, int y) throws Exception {
		float[] at = game.gameXYtoScreenXY(x, y);
		int[] view = new int[2];
		app.activity.mView.getLocationInWindow(view);
		app.input("touch:" + (view[0] + (int) at[0]) + "," + (view[1] + (int) at[1]));
	}
}
