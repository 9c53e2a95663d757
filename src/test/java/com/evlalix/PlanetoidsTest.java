package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Planetoids from the start: touch the begin stat, break a rock (it splits only into free rocks of
 * its own kind), shoot the alien circling a planet, lose a ship that comes back, then the last one,
 * and the high score is kept. The field is laid out while the game's Pause holds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanetoidsTest {

	AppLauncher app;
	GamePlanetoids game;

	@Test
	public void shootsARockAndAnAlienThenLosesTheShips() throws Exception {
		app = AppLauncher.start("Planetoids");
		game = (GamePlanetoids) Misc.game;
		assertTrue("title shown", app.runUntil(() -> game.beginItem != null && game.beginItem.hudTextItem.tmpscale > 0, 10000));
		app.input(AsteroidsTest.touchOn(app, game.beginItem.hudTextItem));
		assertTrue("touching the begin stat starts a game", game.playing);

		app.input("menu:Pause");
		for (GamePlanetoids.AsteroidsSprite rock : game.asteroids) rock.setActive(false);
		GamePlanetoids.AsteroidsSprite rock = game.asteroids[0];
		rock.setActive(true);
		rock.setXY(0, 150);
		rock.deltaX = rock.deltaY = 0;
		game.asteroidsLeft = 1;
		int sameKind = 0;
		for (GamePlanetoids.AsteroidsSprite r : game.asteroids) if (r.type == rock.type) sameKind++;
		app.input(AsteroidsTest.touchAt(app, game.width, game.height, 0, 150));
		app.input("menu:Pause");
		assertTrue("a big rock is worth 20", app.runUntil(() -> game.score == 20, 3000));
		int pieces = 0;
		for (GamePlanetoids.AsteroidsSprite r : game.asteroids)
			if (r.getActive()) {
				pieces++;
				assertEquals("pieces are of the rock's kind", rock.type, r.type);
			}
		assertEquals("two pieces when two rocks of its kind are free", Math.min(2, sameKind), pieces);
		assertEquals(pieces, game.asteroidsLeft);

		app.input("menu:Pause");
		for (GamePlanetoids.AsteroidsSprite r : game.asteroids) r.setActive(false);
		game.currentbackground = 0;
		game.backgrounditemx = 0;
		game.backgrounditemy = -150;
		game.initAlien();
		// Out at its orbit at once (it flies out 1 unit per 300 ms), from the planet, not the ship.
		game.currentalien.movetick = System.currentTimeMillis() - 60000;
		game.currentalien.setXY(0, -150);
		app.input("menu:Pause");
		GamePlanetoids.Alien alien = game.currentalien;
		assertTrue("an alien circles the planet", app.runUntil(() -> alien.canhit && alien.position.visible, 3000));
		assertEquals(35 * 0.2f / 0.15f, MathLib.vectorDistance(alien.x, alien.y, 0, -150), 1);
		app.input(AsteroidsTest.touchAt(app, game.width, game.height, alien.x, alien.y));
		assertTrue("shooting it scores 150", app.runUntil(() -> game.score == 170, 3000));
		assertTrue(alien.dead);

		app.input("menu:Pause");
		game.setShipsLeft(2);
		rock.setActive(true);
		rock.setXY(game.ship.x, game.ship.y);
		rock.deltaX = rock.deltaY = 0;
		app.input("menu:Pause");
		assertTrue("a ship is lost", app.runUntil(() -> game.shipsLeft == 1, 2000));
		assertTrue("and the next comes back, onto the rock", app.runUntil(() -> game.shipsLeft == 0, 6000));
		assertTrue("the last ship lost ends the game", app.runUntil(() -> !game.playing, 6000));
		assertTrue("High Score 170", app.runUntil(() -> "High Score 170".equals(game.highscoreItem.hudTextItem.currenttext), 1000));
		app.input("pause");
		assertEquals(170, Misc.settings.getInt("highscore", 0));
		app.close();
	}
}
