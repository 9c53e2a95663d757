package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tetra from the start command: the begin stat and the D-pad start a game, swipes and keys move the stone,
 * full rows are cleared and scored, the Pause button holds the stone, and game over keeps the high score
 * over a restart. Boards are laid out while the game is paused, then played through the app's input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TetraTest {

	AppLauncher app;
	GameTetra game;

	void start() throws Exception {
		app = AppLauncher.start("Tetra");
		game = (GameTetra) Misc.game;
		assertTrue("game set up", app.runUntil(() -> game.hasinitialised2 > 2 && game.beginItem.hudTextItem.tmpscale > 0, 20000));
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	void play(String token, BooleanSupplier done) throws Exception {
		play(app, token, done);
	}

	/** Gives the input again (Tetra and Romanov drop input queued when the stone lands) until done. */
	static void play(AppLauncher app, String token, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 4 && !done.getAsBoolean(); i++) {
			app.input(token);
			app.runUntil(done, 600);
		}
		assertTrue(token, done.getAsBoolean());
	}

	/** Touches the middle of a HUD stat, in window pixels. */
	String touch(StatItem stat) {
		HudSpriteItem hud = stat.hudTextItem;
		int[] at = new int[2];
		app.activity.mView.getLocationInWindow(at);
		int x = (int) (hud.screenx + hud.width * hud.tmpscale / 2) + at[0];
		int y = (int) (Renderer.height - hud.screeny - hud.height * hud.tmpscale / 2) + at[1];
		return "touch:" + x + "," + y;
	}

	/** With the game paused: the falling stone becomes the flat I (board row 1, columns 3 to 6). */
	void flatStone() {
		game.currentStone.take();
		game.currentStone.setType(0);
		game.currentStone.color = 1;
		game.currentStone.posX = 3;
		game.currentStone.posY = -1;
	}

	void fill(int row, int fromCol, int toCol) {
		for (int x = fromCol; x <= toCol; x++) GameTetra.board.field[row][x] = 7;
	}

	@Test
	public void beginStatStartsAndSwipesPlayAndFullRowsScore() throws Exception {
		start();
		app.input(touch(game.beginItem));
		assertTrue("touching the begin stat starts a game", app.runUntil(() -> game.playing, 2000));
		assertFalse("begin hidden", game.beginItem.hudTextItem.visible);

		play("fling:200,150,40,150", () -> game.currentStone.posX < 3);
		int left = game.currentStone.posX;
		play("fling:40,150,200,150", () -> game.currentStone.posX > left);
		int[][] before = copy(game.currentStone.field);
		play("key:DPAD_UP", () -> !java.util.Arrays.deepEquals(before, game.currentStone.field));

		app.input("menu:Pause");
		assertTrue("Pause button pauses", game.pause);
		app.runFor(200);
		int y = game.currentStone.posY;
		app.runFor(1500);
		assertEquals("a paused stone does not fall", y, game.currentStone.posY);

		// two down presses, one after the other, drop the stone two rows (no timed drop meanwhile)
		game.lasttick = Long.MAX_VALUE / 2;
		app.input("menu:Pause");
		app.press("DPAD_DOWN");
		app.runFor(100);
		app.press("DPAD_DOWN");
		app.runFor(100);
		assertEquals(y + 2, game.currentStone.posY);
		app.input("menu:Pause");
		game.lasttick = System.currentTimeMillis();

		// row 19 full but for columns 3 to 6, where the flat I is dropped; a marker above it on row 18
		GameTetra.board.clearField();
		fill(19, 0, 2);
		fill(19, 7, 9);
		GameTetra.board.field[18][0] = 3;
		flatStone();
		game.currentStone.place();
		app.input("menu:Pause");
		assertFalse("Pause button resumes", game.pause);
		play("drag:160,120,160,440", () -> game.lines == 1);
		assertEquals("one line at level 1 scores 40, plus 1 for the landed stone", 41, game.score);
		assertEquals("the row above the cleared one moves down", 3, GameTetra.board.field[19][0]);
		assertEquals(0, GameTetra.board.field[18][0]);
		assertTrue("HUD shows the lines", app.runUntil(() -> "Lines: 1".equals(game.linesItem.hudTextItem.currenttext)
				&& "Score: 41".equals(game.scoreItem.hudTextItem.currenttext), 2000));
	}

	@Test
	public void gameOverKeepsTheHighScoreOverARestart() throws Exception {
		start();
		app.input("key:DPAD_CENTER");
		assertTrue("the D-pad centre starts a game", app.runUntil(() -> game.playing, 2000));

		// two full rows below the flat I: cleared together, 100 each at level 1
		game.pause = true;
		app.runFor(100);
		GameTetra.board.clearField();
		fill(19, 0, 2);
		fill(19, 7, 9);
		fill(18, 0, 2);
		fill(18, 7, 9);
		game.currentStone.take();
		game.currentStone.setType(1); // the square, board columns 4 and 5
		GameTetra.board.field[18][3] = GameTetra.board.field[19][3] = GameTetra.board.field[18][6] = GameTetra.board.field[19][6] = 7;
		game.currentStone.posX = 3;
		game.currentStone.posY = -1;
		game.currentStone.place();
		game.pause = false;
		play("drag:160,120,160,440", () -> game.lines == 2);
		assertEquals(201, game.score);
		assertEquals("the high score follows the score", 201, game.highScore);

		// the board full to row 2 (no full row): the flat I lands at once and the next stone has no room
		game.pause = true;
		app.runFor(100);
		GameTetra.board.clearField();
		for (int row = 2; row < 20; row++) fill(row, 0, 8);
		flatStone();
		game.currentStone.place();
		game.pause = false;
		play("key:DPAD_DOWN", () -> game.donegameover);
		assertTrue("game over shown", game.gameoverItem.hudTextItem.visible);
		assertTrue("begin shown again", game.beginItem.hudTextItem.visible);
		assertEquals(202, game.score);

		app.close();
		start();
		assertEquals("the high score is read back after a restart", 202, game.highScore);
		assertTrue("and shown", app.runUntil(() -> "HiScore: 202".equals(game.highscoreItem.hudTextItem.currenttext), 2000));
		app.input("key:DPAD_CENTER");
		assertTrue(app.runUntil(() -> game.playing, 2000));
		assertEquals("a new game starts from 0", 0, game.score);
		assertEquals(202, game.highScore);
	}

	static int[][] copy(int[][] field) {
		int[][] c = new int[field.length][];
		for (int i = 0; i < field.length; i++) c[i] = field[i].clone();
		return c;
	}
}
