package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * Romanov from the start command: the prayer scrolls until the begin stat or the D-pad starts a game, swipes
 * move the stone, the Pause button holds it, a cleared line at 9 lines goes up a level and changes the
 * background, game over and the configuration dialog's music box keep the high score and the music choice over a
 * restart, and the options menu opens the website. Boards are laid out while the game is paused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RomanovTest {

	AppLauncher app;
	GameRomanov game;

	void start() throws Exception {
		app = AppLauncher.start("Romanov");
		game = (GameRomanov) Misc.game;
		assertTrue("game set up", app.runUntil(() -> game.hasinitialised2 > 2 && game.beginItem.hudSpriteItem.tmpscale > 0, 20000));
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	void play(String token, BooleanSupplier done) throws Exception {
		TetraTest.play(app, token, done);
	}

	/** With the game paused: the falling stone becomes the flat I (board row 1, columns 3 to 6). */
	void flatStone() {
		game.currentStone.take();
		game.currentStone.setType(0);
		game.currentStone.color = 1;
		game.currentStone.posX = 3;
		game.currentStone.posY = -1;
		game.currentStone.place();
	}

	void fill(int row, int fromCol, int toCol) {
		for (int x = fromCol; x <= toCol; x++) GameRomanov.board.setFieldColor(x, row, 7, 1, 0);
	}

	int messageTop() {
		return ((ViewGroup.MarginLayoutParams) game.lbMessage.getLayoutParams()).topMargin;
	}

	@Test
	public void beginStatStartsAndALineGoesUpALevel() throws Exception {
		start();
		int top = messageTop();
		app.runFor(500);
		assertTrue("the prayer scrolls up before a game", messageTop() < top);

		HudSpriteItem begin = game.beginItem.hudSpriteItem;
		int[] at = new int[2];
		app.activity.mView.getLocationInWindow(at);
		app.input("touch:" + (int) (begin.screenx + begin.width * begin.tmpscale / 2 + at[0]) + ","
				+ (int) (Renderer.height - begin.screeny - begin.height * begin.tmpscale / 2 + at[1]));
		assertTrue("touching the begin stat starts a game", app.runUntil(() -> game.playing, 2000));
		assertEquals("the prayer is hidden", View.GONE, game.lbMessage.getVisibility());
		play("fling:200,150,40,150", () -> game.currentStone.posX < 3);
		int left = game.currentStone.posX;
		play("key:DPAD_RIGHT", () -> game.currentStone.posX > left);

		app.input("menu:Pause");
		assertTrue("Pause button pauses", game.pause);
		app.runFor(100);
		// 9 lines so far; row 19 full but for the flat I's columns 3 to 6
		game.lines = 9;
		GameRomanov.board.clearField();
		fill(19, 0, 2);
		fill(19, 7, 9);
		flatStone();
		app.input("menu:Pause");
		assertFalse("Pause button resumes", game.pause);
		play("drag:160,120,160,440", () -> game.lines == 10);
		assertEquals("scored at the level before the line: 40 + 1", 41, game.score);
		assertEquals(2, game.getLevel());
		assertTrue("level 2 shows the second background", app.runUntil(() -> game.backgrounds[1].visible && !game.backgrounds[0].visible, 1000));
	}

	@Test
	public void gameOverKeepsHighScoreAndMusicOverARestart() throws Exception {
		start();
		assertTrue("music on: the intro plays", Misc.sounds.isPlaying == Misc.sounds.getSoundItem("intro"));
		app.input("key:DPAD_CENTER");
		assertTrue("the D-pad centre starts a game", app.runUntil(() -> game.playing, 2000));

		// the board full to row 2 (no full row): the flat I lands at once and the next stone has no room
		game.pause = true;
		app.runFor(100);
		GameRomanov.board.clearField();
		for (int row = 2; row < 20; row++) fill(row, 0, 8);
		flatStone();
		game.score = 500;
		game.pause = false;
		play("key:DPAD_DOWN", () -> game.donegameover);
		assertTrue("game over shown", game.gameoverItem.hudTextItem.visible && game.beginItem.hudSpriteItem.visible);
		assertEquals("the high score follows the score", 501, game.highScore);
		assertEquals("the first background is faded out", 0, Misc.textures.getTextureItem("icons/background3.png").alpha, 0);

		app.input("click:imageButton2");
		assertTrue("the configuration dialog pauses", game.pause);
		app.input("click:cbmusic");
		app.input("click:button1");
		assertTrue("closing it with the music box cleared turns the music off", app.runUntil(() -> !game.musicon && !game.pause, 2000));

		app.close();
		start();
		assertEquals("the high score is read back after a restart", 501, game.highScore);
		assertFalse("and the music choice", game.musicon);
		assertNull("music off: no intro", Misc.sounds.isPlaying);

		Menu menu = new RoboMenu(app.activity);
		assertTrue(app.activity.onCreateOptionsMenu(menu));
		assertNull("the full version has no Full Version item", menu.findItem(0));
		app.activity.onOptionsItemSelected(menu.findItem(1));
		app.runFor(100);
		assertEquals("Website", "http://games.example/android/romanov", shadowOf(app.activity).getNextStartedActivity().getDataString());
	}
}
