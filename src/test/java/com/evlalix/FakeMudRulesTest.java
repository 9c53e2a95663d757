/*
 * Sets up the engine's static state by hand, without launching the activity, and then drives the
 * offline worlds directly. Each test sends commands with send, runs the heartbeat itself with
 * execute, and checks Camera, Room.mudpos, mob lookups and the world's fields. engine runs before
 * every test and resets what earlier tests changed. connect installs and connects a world, then
 * sets a fixed step of 0.1; a test can change the step afterwards.
 */
package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The rules the offline worlds rest on, played through the worlds' own scripts and the engine's
 * command parser: rooms entered through exits and doors, obstacles, callouts, and fights.
 */
@RunWith(RobolectricTestRunner.class)
public class FakeMudRulesTest {

	/** Every mob the worlds below show gets a plain template, so the engine can place it. */
	static final String[] MODELS = {"tv", "artie", "trolley", "vending", "blimp", "hitler", "goering", "man", "man2",
		"man3", "man4", "man5", "guard", "guard2", "negro", "penguin", "seagull", "bird", "bird2", "monkey", "elephant",
		"tiger", "lion", "firstaid", "shotgun", "scenery"};

	/** The engine parts the {r}, {o}, {u}, {s} and {m} commands reach, as MudClient3D builds them. */
	@Before
	public void engine() throws Exception {
		// Robolectric's application stands in as the context for preferences.
		Misc.mContext = RuntimeEnvironment.getApplication();
		Misc.settings = Misc.mContext.getSharedPreferences("fakemudtest", Context.MODE_PRIVATE);
		// Clearing matters: resumeInJungleEntry saves a room, and a leftover one would make a
		// later world resume there instead of starting in roomA.
		Misc.settings.edit().clear().commit();
		Misc.handler = new Handler(Looper.getMainLooper());
		// Each model becomes a bare object, e.g. <OBJECT name="tv"><PLANE/></OBJECT>, all inside
		// one OBJECTLIST root.
		StringBuilder xml = new StringBuilder("<OBJECTLIST>");
		for (String model : MODELS)
			xml.append("<OBJECT name=\"").append(model).append("\"><PLANE/></OBJECT>");
		Misc.objectList = new ObjectList(element(xml.append("</OBJECTLIST>").toString()));
		XML.connectionxml = element("<CONNECTION/>");
		Renderer.objectsLive = new ObjectsLive();
		// Scenery stays last in the render list, as in the app, so mobs are placed before it.
		Misc.objectList.createObject("scenery");
		new Mob((Element)null);
		// Menus, stats, sounds, musics, actions and lights all start from a null element, with
		// nothing configured.
		Misc.menus = new Menus(null);
		Misc.stats = new Stats(null);
		Misc.sounds = new Sounds(null);
		Misc.musics = new Musics(null);
		Misc.actions = new Actions(null);
		Misc.lights = new Lights(null);
		Misc.billing = new Billing();
		MudStrings.move = "move";
		Movement.initmovespeed = 1;
		Movement.initmovespersecond = 10;
		// -999 on each axis is far from the room coordinates used here, which lie within a few
		// tens of units of zero.
		Camera.mudx = Camera.mudy = Camera.mudz = -999;
		// Cleared so that mudpos assertions see only a room entered in this test.
		Room.mudpos = null;
	}

	static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	/**
	 * The generic type hands back the caller's own world class, so its rooms and fields need no
	 * cast.
	 */
	static <T extends ConnectionFakeMud> T connect(T connection) {
		Misc.connection = connection;
		connection.connect();
		Movement.moveamt = 0.1f;
		return connection;
	}

	@Test
	public void doorsLetThePlayerThroughTheirGapOnly() {
		ConnectionArtie artie = connect(new ConnectionArtie());
		assertSame("a fresh start is in roomA, on its door", artie.roomA, artie.currentroom);

		// From roomA's door, a step south enters roomB.
		artie.send("move 180");
		assertSame(artie.roomB, artie.currentroom);
		assertEquals("the engine entered roomB", -0.7f, Room.mudpos.y, 0.001f);
		assertNotNull("roomB's objects are shown", Mob.getMob("trolley"));

		// At x -1.6 the player is beside the door, so the step north is blocked and y stays -0.6.
		// At x -0.95 below, the player is in the gap and gets through.
		artie.thisplayer.setXY(-1.6f, -0.6f, 0, 0, 0);
		artie.send("move 0");
		assertSame("beside the door the wall holds", artie.roomB, artie.currentroom);
		assertEquals(-0.6f, Camera.mudy, 0.001f);

		artie.thisplayer.setXY(-0.95f, -0.6f, 0, 0, 0);
		artie.send("move 0");
		assertSame(artie.roomA, artie.currentroom);
		assertNull("leaving clears the old room's mobs", Mob.getMob("trolley"));
		assertNotNull(Mob.getMob("artie"));
	}

	@Test
	public void obstaclesStopTheStep() {
		ConnectionArtie artie = connect(new ConnectionArtie());
		artie.thisplayer.movePlayer(artie.roomB);
		artie.thisplayer.setXY(-0.3f, -0.8f, 0, 0, 0);
		// With a 0.3 step from x -0.3, east would reach 0.0 but the machine holds it. West reaches
		// -0.6.
		Movement.moveamt = 0.3f;
		artie.send("move 90");
		assertEquals("the vending machine stops the step east", -0.3f, Camera.mudx, 0.001f);
		artie.send("move 270");
		assertEquals(-0.6f, Camera.mudx, 0.001f);
	}

	@Test
	public void calloutRunsWhenItsDelayHasPassed() throws Exception {
		ConnectionGermania germania = connect(new ConnectionGermania());
		// begingame schedules startgame one second ahead, so the first execute is too early. The
		// 1100 ms sleep passes the delay with 100 ms to spare.
		germania.send("begingame");
		germania.execute();
		assertNull("startgame waits a second", germania.goering);
		Thread.sleep(1100);
		germania.execute();
		assertNotNull(germania.goering);
		assertSame(germania.roomDome, germania.currentroom);
		assertNotNull("Goering is shown in the dome", Mob.getMob("goering"));
	}

	@Test
	public void struckMonsterHoldsTheExitUntilItDies() {
		ConnectionJungle jungle = resumeInJungleEntry();
		// The first living thing in the beach entry is taken as the penguin.
		ConnectionFakeMud.Monster penguin = (ConnectionFakeMud.Monster)jungle.living.get(0);
		jungle.thisplayer.setXY(-17.65f, -7.33f, 0, 0, 0);

		shoot(jungle, penguin);
		assertFalse("2 hp take two shots", penguin.dead);
		// After one shot the penguin has 1 hp left and blocks the west exit.
		jungle.send("move 270");
		assertSame("the struck penguin won't let the player go", jungle.entryRoom, jungle.currentroom);

		shoot(jungle, penguin);
		assertTrue(penguin.dead);
		// Score rises by the dead monster's level, 3.
		assertEquals("its level is scored", 3, jungle.score);
		jungle.send("move 270");
		assertEquals("on to the cliff room", -21.7f, Room.mudpos.x, 0.001f);
	}

	@Test
	public void struckMonsterHitsBackOnTheHeartbeat() {
		ConnectionJungle jungle = resumeInJungleEntry();
		ConnectionFakeMud.Monster penguin = (ConnectionFakeMud.Monster)jungle.living.get(0);
		// Standing 0.2 west of the penguin puts the player next to it.
		jungle.thisplayer.setXY(penguin.mobBase.position.x - 0.2f, penguin.mobBase.position.y, 0, 0, 0);
		shoot(jungle, penguin);
		// A zero ticktime makes the heartbeat due, so this execute runs it; one blow from the
		// level 3 penguin leaves 97 hp.
		jungle.ticktime = 0;
		jungle.execute();
		assertEquals("a level 3 blow", 97, jungle.thisplayer.hp);
	}

	/** The saved room position resumes the game in the beach entry, with its 2 hp penguin. */
	static ConnectionJungle resumeInJungleEntry() {
		// These saved room coordinates make connect resume in the beach entry; engine clears them
		// before the next test.
		Misc.settings.edit().putFloat("lastroomx", -13.7f).putFloat("lastroomy", -7.33f).commit();
		ConnectionJungle jungle = connect(new ConnectionJungle());
		assertSame(jungle.entryRoom, jungle.currentroom);
		return jungle;
	}

	/** The player turns to the target and fires, as the centre button does. */
	static void shoot(ConnectionJungle jungle, ConnectionFakeMud.Monster target) {
		((ConnectionJungle.JunglePlayer)jungle.thisplayer).shotguntick = 0;
		// The player's shotgun tick is reset first so the shot isn't held back, and the turn is
		// aimed from the view position at the target, so the shot fires along that line.
		Camera.curturn = MathLib.getAngleBetweenPoints(new Vector3f(Camera.curx, Camera.cury, 0),
				new Vector3f(target.mobBase.position.x, target.mobBase.position.y, 0));
		jungle.send("shotgun");
	}
}
