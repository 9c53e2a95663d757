package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Cubism and Farts soundboards from the start: every button plays its own sound, six buttons to
 * a row, "aweful" sounds get a red button, and the ad dialog comes with the 29th tap
 * (GameCubism.java:52) and can be closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundboardTest {

	AppLauncher app;

	@After
	public void close() throws Exception {
		app.close();
		// both games run in this JVM; the launcher waits for a new Misc.game
		Misc.game = null;
	}

	/** The colour of the left edge of button "Fart i", beside its caption. */
	static int colour(TableLayout table, int i) {
		Button button = (Button) ((TableRow) table.getChildAt((i - 1) / 6)).getChildAt((i - 1) % 6);
		Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		return bitmap.getPixel(button.getWidth() / 8, button.getHeight() / 2);
	}

	void playsEveryButtonAndShowsTheAd(String game, int sounds, int aweful) throws Exception {
		app = AppLauncher.start(game);
		TableLayout table = app.activity.findViewById(app.activity.getResources().getIdentifier("tableLayoutbuttons", "id", app.activity.getPackageName()));
		assertEquals("six buttons to a row", (sounds + 5) / 6, table.getChildCount());
		assertEquals(6, ((TableRow) table.getChildAt(0)).getChildCount());
		assertEquals("an aweful sound has a red button", Color.RED, colour(table, aweful));
		assertNotEquals(Color.RED, colour(table, aweful == 1 ? 2 : 1));

		for (int tap = 1; tap <= 29; tap++) {
			int i = (tap - 1) % sounds + 1;
			app.input("menu:Fart " + i);
			assertSame("Fart " + i + " plays its sound", Misc.sounds.getSoundItem("fart" + i), Misc.sounds.isPlaying);
			assertTrue(Misc.sounds.mPlayer.isPlaying());
			assertEquals("the ad comes with the 29th tap", tap == 29, AdMob.dialog != null && AdMob.dialog.isShowing());
		}
		app.input("key:BACK");
		assertFalse("the ad closes", AdMob.dialog.isShowing());
		app.input("menu:Fart 2");
		assertSame(Misc.sounds.getSoundItem("fart2"), Misc.sounds.isPlaying);
	}

	@Test
	public void cubism() throws Exception {
		playsEveryButtonAndShowsTheAd("Cubism", 8, 7);
	}

	@Test
	public void farts() throws Exception {
		playsEveryButtonAndShowsTheAd("Farts", 7, 3);
	}
}
