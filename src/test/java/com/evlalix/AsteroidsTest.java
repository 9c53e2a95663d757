package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Asteroids from the start: touch the begin stat, shoot a big rock in two, lose the last ship, and
 * the high score is kept through a restart. The field is laid out while the game's Pause holds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsteroidsTest {

	AppLauncher app;
	GameAsteroids game;

	/** A touch token, in window pixels, at a point of a rock game's field (width by height, centre 0,0, y up). */
	static String touchAt(AppLauncher app, int width, int height, float x, float y) {
		int[] at = new int[2];
		app.activity.mView.getLocationInWindow(at);
		return "touch:" + (at[0] + Renderer.width / 2f + x * Renderer.width / width) + ","
				+ (at[1] + Renderer.height / 2f - y * Renderer.height / height);
	}

	/** A touch token inside a HUD stat's box (screeny counts up from the bottom to the box's foot). */
	static String touchOn(AppLauncher app, HudSpriteItem hud) {
		int[] at = new int[2];
		app.activity.mView.getLocationInWindow(at);
		return "touch:" + (at[0] + hud.screenx + 20) + "," + (at[1] + Renderer.height - hud.screeny - 10);
	}

	void startGame() throws Exception {
		app = AppLauncher.start("Asteroids");
		game = (GameAsteroids) Misc.game;
		assertTrue("title shown", app.runUntil(() -> game.beginItem != null && game.beginItem.hudTextItem.tmpscale > 0, 10000));
	}

	int activeRocks() {
		int n = 0;
		for (GameAsteroids.AsteroidsSprite rock : game.asteroids) if (rock.getActive()) n++;
		return n;
	}

	@Test
	public void shootsARockLosesTheLastShipAndKeepsTheHighScore() throws Exception {
		startGame();
		app.input(touchOn(app, game.beginItem.hudTextItem));
		assertTrue("touching the begin stat starts a game", game.playing);
		assertEquals(View.VISIBLE, game.btPause.getVisibility());
		assertEquals(View.VISIBLE, game.btHyper.getVisibility());

		app.input("menu:Pause");
		for (GameAsteroids.AsteroidsSprite rock : game.asteroids) rock.setActive(false);
		GameAsteroids.AsteroidsSprite rock = game.asteroids[0];
		rock.setActive(true);
		rock.setXY(0, 150);
		rock.deltaX = rock.deltaY = 0;
		game.asteroidsLeft = 1;
		game.setShipsLeft(1);
		app.input(touchAt(app, game.width, game.height, 0, 150));
		float shotY = game.photons[1].y;
		app.runFor(300);
		assertEquals("the shot waits while paused", shotY, game.photons[1].y, 0);
		app.input("menu:Pause");
		assertTrue("the tap aims up and the shot hits", app.runUntil(() -> game.score == 25, 3000));
		assertEquals("a big rock breaks in two", 2, activeRocks());
		assertEquals(2, game.asteroidsLeft);
		assertTrue(game.asteroids[0].asteroidIsSmall && game.asteroids[1].asteroidIsSmall);

		app.input("menu:Pause");
		rock.setXY(game.ship.x, game.ship.y);
		rock.deltaX = rock.deltaY = 0;
		app.input("menu:Pause");
		assertTrue("the rock takes the last ship", app.runUntil(() -> game.shipsLeft == 0, 2000));
		app.input("menu:Pause");
		app.input("key:DPAD_UP");
		assertFalse("thrust does not bring a lost ship back", game.ship.getActive());
		app.input("menu:Pause");
		assertTrue("then the game is over", app.runUntil(() -> !game.playing, 6000));
		assertTrue("the title shows the high score", app.runUntil(() -> "High Score 25".equals(game.highscoreItem.hudTextItem.currenttext), 1000));
		app.input("pause");
		assertEquals(25, Misc.settings.getInt("highscore", 0));
		app.input("resume");
		game.level = 12;
		app.input("key:DPAD_CENTER");
		assertTrue("the D-pad centre starts a new game", game.playing);
		assertEquals(0, game.score);
		assertTrue("after a game past level 10 the next wave still fits the rock slots", game.asteroidsPerLevel <= game.MAX_ROCKS);
		app.close();

		startGame();
		assertTrue("the high score survives a restart", app.runUntil(() -> "High Score 25".equals(game.highscoreItem.hudTextItem.currenttext), 1000));
		app.close();
	}
}
