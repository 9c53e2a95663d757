package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Missile from the start command: a tap on the begin stat starts a wave, a tap fires an interceptor from the
 * nearest base whose blast destroys a missile and scores, a missile that lands takes a city, the end of the
 * wave tallies the missiles and cities left and gives a lost city back, and losing the last city ends the
 * game with its story and a high score that survives a restart. Enemy missiles are added with the Pause
 * button held, and no others come (no shots left in the wave, none allowed on screen beside them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissileTest {

	AppLauncher app;
	GameMissile game;

	void start() throws Exception {
		app = AppLauncher.start("Missile");
		game = (GameMissile) Misc.game;
		assertTrue("splash running", app.runUntil(() -> game.hasinitialised2 > 2 && game.donemissilecolor && game.beginItem.hudSpriteItem.tmpscale > 0, 20000));
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	/** A touch at a point of the 800-unit-wide game area. */
	String touch(float x, float y) {
		int[] at = new int[2];
		app.activity.mView.getLocationInWindow(at);
		return "touch:" + (int) (x * Renderer.width / game.width + at[0]) + "," + (int) (y * Renderer.height / game.height + at[1]);
	}

	/** Touches the begin stat and plays into the wave; then holds the game and stops new missiles. */
	void playWaveHeld() throws Exception {
		HudSpriteItem begin = game.beginItem.hudSpriteItem;
		int[] at = new int[2];
		app.activity.mView.getLocationInWindow(at);
		app.input("touch:" + (int) (begin.screenx + begin.width / 2 + at[0]) + "," + (int) (Renderer.height - begin.screeny - begin.height / 2 + at[1]));
		assertEquals("touching the begin stat starts a wave", GameMissile.GameState.GS_START, game.state);
		assertTrue("the wave starts after its intro", app.runUntil(() -> game.state == GameMissile.GameState.GS_PLAYING, 6000));
		app.input("menu:Pause");
		assertTrue("Pause button pauses", game.pause);
		app.runFor(100);
		game.clearAllScreenObjects();
		game.enemy_fires_left = 0;
		game.maxperlevel = 0;
	}

	/** An enemy missile (held by the pause) from x,y to the ground at goalx. */
	GameMissile.EnemyFire enemy(float x, float y, float goalx, float speed) {
		GameMissile.EnemyFire m = game.new EnemyFire(x, y);
		m.setDestination(goalx, game.fudgey(460));
		m.setSpeed(speed);
		game.screenObjects.add(m);
		return m;
	}

	@Test
	public void interceptorScoresALandedMissileTakesACityAndTheWaveIsTallied() throws Exception {
		start();
		assertNull("the about button has no background", game.imageButton1.getBackground());
		assertNull("nor the configuration button", game.imageButton2.getBackground());
		playWaveHeld();
		GameMissile.EnemyFire slow = enemy(400, 300, 460, 1);
		GameMissile.EnemyFire fast = enemy(140, 100, 140, 2000);
		app.input("menu:Pause");
		assertFalse("Pause button resumes", game.pause);

		app.input(touch(400, 300));
		assertTrue("the blast destroys the missile", app.runUntil(() -> !game.screenObjects.contains(slow), 3000));
		assertEquals("25 points at level 1", 25, game.score);
		assertEquals("the shot came from the middle base", 11, game.activeBaseMissiles[1]);
		assertTrue("the landed missile takes the city under it", app.runUntil(() -> !game.activeCities[0], 3000));
		assertTrue(game.citiesdestroyed[0].visible && !game.cities[0].visible);
		assertTrue("and only that one", game.activeCities[1]);

		assertTrue("the wave ends and is tallied", app.runUntil(() -> game.level == 2, 15000));
		assertEquals("35 missiles left at 10, 5 cities at 100", 25 + 350 + 500, game.score);
		assertTrue("the lost city is given back", game.activeCities[0]);
		assertEquals(GameMissile.GameState.GS_START, game.state);
	}

	@Test
	public void lastCityLostEndsTheGameWithItsStoryAndKeepsTheHighScore() throws Exception {
		start();
		playWaveHeld();
		game.score = 300;
		for (int i = 0; i < 6; i++) enemy(game.citypos[i * 2], 100, game.citypos[i * 2], 5000);
		app.input("menu:Pause");
		assertTrue("losing the last city ends the game", app.runUntil(() -> game.state == GameMissile.GameState.GS_GAMEOVER, 3000));
		assertTrue("the bases are left", game.activeBases[0] && game.activeBases[1] && game.activeBases[2]);
		assertEquals("the score becomes the high score", 300, game.highScore);

		View story = app.activity.findViewById(Resource.getResourceIdentifier("id", "relativeLayoutsplash"));
		TextView caption = app.activity.findViewById(Resource.getResourceIdentifier("id", "splashtext"));
		assertTrue("the gameover stat's story is shown", app.runUntil(() -> story.getVisibility() == View.VISIBLE
				&& "THE END".equals(caption.getText().toString()), 10000));
		assertTrue("then the splash comes back", app.runUntil(() -> game.state == GameMissile.GameState.GS_SPLASH
				&& story.getVisibility() == View.GONE && game.beginItem.hudSpriteItem.visible, 12000));

		app.close();
		start();
		assertEquals("the high score is read back after a restart", 300, game.highScore);
	}
}
