package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Dunedin world from the start command: the Game menu offers the race, accepting it puts you on the horse
 * with the clock running, reaching the station wins it and gets you off; there the Photo menu opens the
 * station's story, which steps on to its next picture and then gives the view back. A second race whose clock has
 * run out is lost. Last, a GPS fix through the map's own GPS button moves you to where GameDunedin puts that fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DunedinTest {

	AppLauncher app;

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}

	boolean dialog(String title) {
		return Info.dialog != null && Info.dialog.isShowing() && title.equals(String.valueOf(shadowOf(Info.dialog).getTitle()));
	}

	@Test
	public void raceWonStoryRaceLostThenGpsThroughTheMap() throws Exception {
		app = AppLauncher.start("Dunedin");
		assertTrue("the town is entered", app.runUntil(() -> Misc.connection instanceof ConnectionDunedin
				&& ((ConnectionDunedin) Misc.connection).currentroom == ((ConnectionDunedin) Misc.connection).roomA
				&& !Misc.loading.isLoading() && Misc.menus.getMenuByName("game") != null
				&& Misc.menus.getMenuByName("game").button.isShown(), 60000));
		ConnectionDunedin world = (ConnectionDunedin) Misc.connection;
		if (app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 5000)) app.input("menu:Ok");

		app.input("menu:Game");
		assertTrue(app.runUntil(() -> dialog("Get to the Station"), 10000));
		app.input("menu:Race to Station");
		assertTrue("on the horse against the clock", app.runUntil(() -> world.starttraintick > 0 && world.thisplayer.isWielding()
				&& AppLauncher.shown("clock") != null && AppLauncher.shown("clock").startsWith("7:58:"), 10000));

		world.thisplayer.setXY(-8.5f, -22.2f, 0, 0, 0);
		assertTrue("reaching the station wins", app.runUntil(() -> dialog("Congratulations"), 10000));
		assertEquals(-1, world.starttraintick);
		assertFalse("and gets you off the horse", world.thisplayer.isWielding());
		app.input("menu:Ok");

		world.send("move 90");
		assertTrue("the station's Photo menu", app.runUntil(() -> Misc.menus.getMenuByName("story") != null
				&& Misc.menus.getMenuByName("story").button.isShown(), 10000));
		app.input("menu:Photo");
		StoryBoard story = Misc.storyBoards.getStoryBoardByName("railwaystation");
		TextView caption = app.activity.findViewById(Resource.getResourceIdentifier("id", "splashtext"));
		assertTrue(app.runUntil(() -> story.enabled, 5000));
		assertEquals("railwaystation then", caption.getText().toString());
		assertTrue("the story steps on to its next picture", app.runUntil(() -> caption.getText().toString().equals("railwaystation now"), 10000));
		assertTrue("and ends back in the town", app.runUntil(() -> !story.enabled && app.activity.mView.isShown(), 10000));

		app.input("menu:Game");
		assertTrue(app.runUntil(() -> dialog("Get to the Station"), 10000));
		app.input("menu:Race to Station");
		assertTrue(app.runUntil(() -> world.starttraintick > 0 && world.thisplayer.isWielding(), 10000));
		// the clock set back: 88 of the 89 seconds gone
		synchronized (world) {
			world.starttraintick -= 88000;
		}
		assertTrue("time running out loses", app.runUntil(() -> dialog("Missed Train"), 5000));
		assertEquals(-1, world.starttraintick);
		assertFalse("and gets you off the horse", world.thisplayer.isWielding());
		app.input("menu:Ok");

		app.input("click:btMap");
		ImageButton gps = Misc.maps.btGPS;
		assertTrue("the map offers GPS", app.runUntil(() -> gps.isShown() && gps.getWidth() > 0, 5000));
		int[] at = new int[2];
		gps.getLocationInWindow(at);
		app.input("gps:-45.874154,170.503612");
		app.input("touch:" + (at[0] + gps.getWidth() / 2) + "," + (at[1] + gps.getHeight() / 2));
		float[] fix = ((GameDunedin) Misc.game).gpsToXY(170.503612, -45.874154);
		assertTrue("the fix moves you", app.runUntil(() -> Math.abs(Camera.mudx - fix[0]) < 0.01 && Math.abs(Camera.mudy - fix[1]) < 0.01, 5000));
	}
}
