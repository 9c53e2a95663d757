package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Violin keyboard from the start: every key sounds its pitch, also after a pause and resume and after the
 * sound is switched off and on again; the demo tune stops at the first key; the backing loops, vocals and pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViolinTest {

	/** The sample each key C..B is shifted from, and that sample's own key: Db, Eb, F, Ab. */
	static final String[] SAMPLE = {"db", "db", "db", "eb", "eb", "fm", "fm", "fm", "ab", "ab", "ab", "ab"};
	static final int[] SAMPLEKEY = {1, 1, 1, 3, 3, 5, 5, 5, 8, 8, 8, 8};

	AppLauncher app;
	GameViolin game;

	@After
	public void close() throws Exception {
		app.close();
		// the next test's activity must not resume this one's game
		Misc.game = null;
	}

	void start() throws Exception {
		app = AppLauncher.start("Violin");
		game = (GameViolin) Misc.game;
		assertTrue("the game runs", app.runUntil(() -> game.hasinitialised2 > 2, 5000));
	}

	ShadowSoundPool pool() {
		return shadowOf(Misc.sounds.soundPool);
	}

	List<ShadowSoundPool.Playback> played(String raw) {
		return pool().getResourcePlaybacks(app.activity.getResources().getIdentifier(raw, "raw", app.activity.getPackageName()));
	}

	/** A finger on the key, low down (white keys sound only below the black ones), through the window. */
	void touch(int key) throws Exception {
		Button b = game.pitch[key].button;
		int[] at = new int[2];
		b.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + b.getWidth() / 2f, at[1] + b.getHeight() - 5, 0);
			app.activity.getWindow().getDecorView().dispatchTouchEvent(e);
			e.recycle();
		}
	}

	boolean anyKeyLit() {
		for (GameViolin.NoteItem note : game.pitch)
			if (((ColorDrawable) note.button.getBackground()).getColor() != note.color) return true;
		return false;
	}

	/** Each key plays its sample once, at the equal-tempered rate for its distance from the sample's key. */
	void assertKeysPlayTheirPitch() throws Exception {
		// A released pool plays nothing on a device, but Robolectric's still records: check it is live
		// (PlayerBase.mState 0 is PLAYER_STATE_RELEASED).
		assertNotEquals("the keys' SoundPool is released", 0, (int) ReflectionHelpers.getField(Misc.sounds.soundPool, "mState"));
		for (int key = 0; key < 12; key++) {
			pool().clearPlayed();
			touch(key);
			List<ShadowSoundPool.Playback> played = played(SAMPLE[key]);
			assertEquals("key " + game.pitch[key].name + " plays " + SAMPLE[key], 1, played.size());
			assertEquals("key " + game.pitch[key].name + " rate", Math.pow(2, (key - SAMPLEKEY[key]) / 12.0), played.get(0).rate, 0.001);
		}
	}

	@Test
	public void keysPlayTheirPitchAlsoAfterPauseAndResumeAndTheDemoStops() throws Exception {
		start();
		assertTrue("the demo lights keys", app.runUntil(this::anyKeyLit, 2000));
		assertKeysPlayTheirPitch();
		app.runFor(300);
		assertFalse("the demo stops at the first key", app.runUntil(this::anyKeyLit, 1200));

		app.input("pause");
		app.input("resume");
		assertKeysPlayTheirPitch();

		// sound off and on again through the spanner's dialog
		for (int i = 0; i < 2; i++)
			for (String token : new String[] {"click:imageButton2", "click:cbmute", "click:button1"})
				app.input(token);
		assertKeysPlayTheirPitch();
	}

	@Test
	public void oneLoopPerGroupVocalsOnceAndThePictureChangesWithItsLink() throws Exception {
		start();
		app.input("click:rviolin");
		app.input("click:rdrum");
		app.input("click:roh");
		assertEquals("loops loop", -1, played("violin").get(0).loop);
		assertEquals("a second loop of the group stops the first", -1, Misc.sounds.getSoundItem("violin").currentpool);
		assertTrue("the other group's loop plays on", Misc.sounds.getSoundItem("drum").isPlaying());
		assertEquals(1, played("oh").size());
		app.input("click:bthearbells");
		assertEquals("a vocal plays once", 0, played("hearbells").get(0).loop);

		ImageView imad = app.activity.findViewById(app.activity.getResources().getIdentifier("imad", "id", app.activity.getPackageName()));
		int first = shadowOf(imad.getDrawable()).getCreatedFromResId();
		game.lastad -= 10000;
		assertTrue("the picture changes after 10 s", app.runUntil(() -> shadowOf(imad.getDrawable()).getCreatedFromResId() != first, 1000));
		assertEquals(Resource.getResourceIdentifier("drawable", "home_mylo_vinyl"), shadowOf(imad.getDrawable()).getCreatedFromResId());
		app.input("click:imad");
		assertEquals("its link", "https://store.example/band/album-vinyl", shadowOf(app.activity).getNextStartedActivity().getDataString());
	}
}
