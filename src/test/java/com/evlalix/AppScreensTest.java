/*
 * Drives the Zombie game through AppLauncher and checks the app's own screens: the about dialog's
 * labels, link and ad area, the configuration dialog's checkboxes and restart, and the settings a
 * pause writes for the next start. Each test calls start() first and then feeds input tokens, each
 * of which steps the main looper once. The pause test starts the app twice, so it closes the first
 * run itself and leaves the second to the @After method.
 */
package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalix.zombie.R;
import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's own screens in the Zombie game, from the start command: the about dialog, the
 * configuration dialog, and what a pause saves for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreensTest {

	AppLauncher app;

	ConnectionZombie start() throws Exception {
		app = AppLauncher.start("Zombie");
		ConnectionZombie zombie = (ConnectionZombie)Misc.connection;
		// Waits up to 20 s until the world has a current room and Misc.start is below -5; the
		// assertion fails if that never happens.
		assertTrue("the world runs", app.runUntil(() -> zombie.currentroom != null && Misc.start < -5, 20000));
		return zombie;
	}

	@After
	public void close() throws Exception {
		// Null when start() threw before AppLauncher.start returned, so there is nothing to close.
		if (app != null) app.close();
	}

	/** Sound off and the HUD arrows hidden, through the configuration dialog. */
	void soundAndArrowsOff() throws Exception {
		// Opens the configuration dialog, flips both checkboxes, then confirms; each click only
		// finds views shown in the top window at that moment.
		app.input("click:imageButton2");
		app.input("click:cbmute");
		app.input("click:cbarrows");
		app.input("click:button1");
	}

	@Test
	public void aboutDialogShowsVersionLinkAndAd() throws Exception {
		start();
		app.input("click:imageButton1");
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version: 1.0", ((TextView)about.findViewById(R.id.lbversion)).getText().toString());
		TextView url = about.findViewById(R.id.skinhaturl);
		assertEquals("URL: games.example", url.getText().toString());
		// Only the first URLSpan is checked, so the label must carry at least one link.
		URLSpan[] link = ((Spanned)url.getText()).getSpans(0, url.length(), URLSpan.class);
		assertEquals("http://www.games.example/android/zombie", link[0].getURL());
		assertTrue(((TextView)about.findViewById(R.id.skinhatdisclaimer)).getText().toString().endsWith("Example Games without warranty"));
		LinearLayout banner = about.findViewById(R.id.bannerconfig);
		assertTrue("the ad area holds the ad", banner.getChildCount() == 1 && banner.getChildAt(0) instanceof AdView);

		app.input("click:buttonskinhaturl");
		// The click on the URL button should have started a view intent; this reads it back from
		// the activity's shadow.
		Intent opened = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.games.example/android/zombie", opened.getDataString());
		app.input("click:button2");
		assertFalse("closed", about.isShowing());
	}

	@Test
	public void configurationSetsSoundArrowsOrientationAndRestarts() throws Exception {
		ConnectionZombie zombie = start();
		app.input("click:imageButton2");
		Dialog config = ShadowDialog.getLatestDialog();
		assertEquals("Configuration", shadowOf(config).getTitle().toString());
		assertTrue("sound is on", ((CheckBox)config.findViewById(R.id.cbmute)).isChecked());
		assertTrue("arrows are shown", ((CheckBox)config.findViewById(R.id.cbarrows)).isChecked());
		// Read from the dialog rather than assumed, so the expected orientation below is the
		// opposite of this box, whichever way it started.
		boolean portrait = ((CheckBox)config.findViewById(R.id.cborientation)).isChecked();
		app.input("click:cbmute");
		app.input("click:cbarrows");
		app.input("click:cborientation");
		app.input("click:button1");
		assertFalse(config.isShowing());
		assertEquals("sound off", 0, Misc.sounds.masterVolume, 0);
		assertFalse("arrows hidden", Misc.stats.getStat("up").hudSpriteItem.visible);
		assertEquals(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());
		// bConfigOpen is cleared only on a later tick, not by the click itself.
		assertTrue("the close is seen on the next tick", app.runUntil(() -> !app.activity.bConfigOpen, 2000));

		// Restart App: a step away from the start, then the world starts over
		app.press("DPAD_DOWN");
		// press waits Movement.keywait plus 10 ms, so exactly one step is taken: 4.64 at the start
		// plus 0.1 gives 4.74.
		assertEquals(4.74f, Camera.mudx, 0.001f);
		app.input("click:imageButton2");
		app.input("click:cbrestart");
		app.input("click:button1");
		assertSame(zombie.roomZ, zombie.currentroom);
		assertEquals("back at the start", 4.64f, Camera.mudx, 0.001f);
	}

	@Test
	public void pauseSavesAndTheNextStartResumes() throws Exception {
		ConnectionZombie zombie = start();
		// At most 20 presses, stopping once the room changes; the next line then requires that
		// room to be roomA.
		for (int i = 0; i < 20 && zombie.currentroom == zombie.roomZ; i++) app.press("DPAD_UP");
		assertSame(zombie.roomA, zombie.currentroom);
		app.press("DPAD_LEFT");
		soundAndArrowsOff();
		float x = Camera.mudx, y = Camera.mudy, turn = Camera.mudturn;
		app.input("pause");
		// The defaults differ from the expected values (1 for volume, true for arrows), so a key
		// the pause failed to write makes these checks fail.
		assertEquals(x, Misc.settings.getFloat("x", 0), 0);
		assertEquals(turn, Misc.settings.getFloat("turn", 0), 0);
		assertEquals(0, Misc.settings.getFloat("zombievolume", 1), 0);
		assertFalse(Misc.settings.getBoolean("arrows", true));
		// Closes the first run here; the field is then replaced by the second start, which @After
		// closes.
		app.close();

		zombie = start();
		assertSame("the room left", zombie.roomA, zombie.currentroom);
		assertEquals(x, Camera.mudx, 0.001f);
		assertEquals(y, Camera.mudy, 0.001f);
		assertEquals(turn, Camera.mudturn, 0.001f);
		assertEquals("[shotgun]", java.util.Arrays.toString(zombie.thisplayer.wielding));
		assertEquals(0, Misc.sounds.masterVolume, 0);
		assertFalse(Movement.arrowsvisible);
	}
}
