/*
 * Drives one Megaroids run through AppLauncher's input tokens and waits on game state with
 * runUntil. The rock field and the ship count are changed only between two Pause presses, so no
 * game step runs while the layout is half set. The same rock is reused later to end the game, and
 * the high score is then read back from settings.
 */
package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Megaroids from the start: the D-pad centre begins, the last rock shot ends the level, the level
 * dialog holds the game until Skip, then the next wave comes in the next level's colour; losing the
 * last ship ends the game with the high score kept. The field is laid out while Pause holds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MegaroidsTest {

	AppLauncher app;
	GameMegaroids game;

	/**
	 * Counts the active asteroid slots; zero means the field is empty, and a new wave shows as 4.
	 */
	int activeRocks() {
		int n = 0;
		for (GameMegaroids.AsteroidsSprite rock : game.asteroids) if (rock.getActive()) n++;
		return n;
	}

	@Test
	public void clearsALevelThenLosesTheLastShip() throws Exception {
		app = AppLauncher.start("Megaroids");
		game = (GameMegaroids) Misc.game;
		assertTrue("title shown", app.runUntil(() -> game.beginItem != null && game.beginItem.hudTextItem.tmpscale > 0, 10000));
		app.input("key:DPAD_CENTER");
		assertTrue("the D-pad centre starts a game", game.playing);

		app.input("menu:Pause");
		// One small, still rock is left, and asteroidsLeft is set to 1 to match, so hitting it
		// clears the level.
		for (GameMegaroids.AsteroidsSprite rock : game.asteroids) rock.setActive(false);
		GameMegaroids.AsteroidsSprite rock = game.asteroids[0];
		rock.setActive(true);
		rock.setRadius(rock.maxradius / 2);
		rock.asteroidIsSmall = true;
		rock.setXY(0, 150);
		rock.deltaX = rock.deltaY = 0;
		game.asteroidsLeft = 1;
		app.input(AsteroidsTest.touchAt(app, game.width, game.height, 0, 150));
		app.input("menu:Pause");
		assertTrue("a small rock is worth 60", app.runUntil(() -> game.score == 60, 3000));
		assertEquals(0, activeRocks());

		assertTrue("the level dialog comes up", app.runUntil(() -> app.topDialog() != null, 6000));
		assertTrue("Level 2", app.runUntil(() -> "Level 2".equals(game.levelItem.hudTextItem.currenttext), 1000));
		app.runFor(500);
		assertEquals("no new wave while the dialog shows", 0, activeRocks());
		// Moves the dialog's start tick 10 s back, so the wait before Skip has already passed.
		AdMob.displaydialogtick -= 10000;
		assertTrue("Skip shows after the ad's time", app.runUntil(() -> {
			try {
				return app.find(TextView.class, null, "Skip") != null;
			} catch (AssertionError notYet) {
				return false;
			}
		}, 2000));
		app.input("menu:Skip");
		assertTrue("then the next wave", app.runUntil(() -> activeRocks() == 4, 2000));
		assertEquals(4, game.asteroidsLeft);
		assertTrue("in level 2's colour", app.runUntil(() -> game.asteroids[0].position.objectsLive.get(0).textures.get(0).color == Color3f.YELLOW, 2000));
		assertSame(Color3f.YELLOW, game.explosions[1].position.objectsLive.get(0).textures.get(0).color);

		app.input("menu:Pause");
		game.setShipsLeft(1);
		// A still rock placed on the ship collides with it and costs the last ship.
		rock.setActive(true);
		rock.setXY(game.ship.x, game.ship.y);
		rock.deltaX = rock.deltaY = 0;
		app.input("menu:Pause");
		assertTrue("the last ship is lost and the game ends", app.runUntil(() -> !game.playing, 6000));
		assertTrue("High Score 60", app.runUntil(() -> "High Score 60".equals(game.highscoreItem.hudTextItem.currenttext), 1000));
		// The settings are read only after the pause token has gone through.
		app.input("pause");
		assertEquals(60, Misc.settings.getInt("highscore", 0));
		app.close();
	}
}
