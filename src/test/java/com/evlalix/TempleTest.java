package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.evlalix.mud.StubMudServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

/**
 * Temple and the online MUD client: from the start command the connect button leaves the offline world for the
 * stand-in MUD server (StubMudServer, in-process on a free port, which the CONNECTION port setting points at),
 * the player dialog holds the connect until a character is chosen, the login lines reach the server, server lines
 * change the game, typed text reaches the server, and the button goes back offline. Then the rules on the way:
 * a failed connect, Connection and Process turning socket bytes into commands, each Command letter, and GPS
 * fixes moving the offline player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempleTest {

	AppLauncher app;
	StubMudServer server;

	GameTemple start() throws Exception {
		// engine statics a previous test in this JVM may have left set
		Info.dialog = null;
		GPS.fakeGPS = null;
		app = AppLauncher.start("Temple");
		assertTrue("offline world running", app.runUntil(() -> Misc.connection instanceof ConnectionTemple && Misc.connection.isConnected()
				&& Misc.game.connectionState == ConnectionState.CS_NONE, 5000));
		return (GameTemple) Misc.game;
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
		if (server != null) server.close();
	}
	static String online() {
		return AppLauncher.shown(ConnectionBase.onlinestat.hudTextItem);
	}

	@Test
	public void connectButtonGoesOnlineLogsInAndBackOffline() throws Exception {
		server = new StubMudServer(0, Arrays.asList("{*p1,c11,f2,s3}", "{scitizens,c2 citizens here}"));
		GameTemple game = start();
		XML.connectionxml.setAttribute("port", String.valueOf(server.port()));
		assertEquals("Offline", online());

		app.input("click:btConnect");
		app.runFor(1000);
		assertEquals("the player dialog holds the connect", ConnectionState.CS_BEFORE, game.connectionState);
		assertTrue(server.received.isEmpty());
		app.input("menu:Guest");
		app.input("menu:Choose Random Guest");
		assertTrue("login lines sent", app.runUntil(() -> server.received.size() >= 7, 5000));
		// the character ids, then the version, then the guest login
		assertEquals("[pid #, firstnameid #, surnameid #, colorid #, v_4, client, guest]",
				server.received.subList(0, 7).toString().replaceAll(" \\d+", " #"));

		assertTrue("the server's {*…} line sets the character", app.runUntil(() -> game.pid == 1 && game.colorid == 11 && game.firstnameid == 2
				&& game.surnameid == 3, 3000));
		assertTrue(app.runUntil(() -> Misc.stats.getStat("citizens").hudTextItem != null, 3000));
		assertEquals("2 citizens here", AppLauncher.shown(Misc.stats.getStat("citizens").hudTextItem));
		assertEquals("Online", online());

		app.input("click:btCommunicate");
		app.input("key:H");
		app.input("key:I");
		app.input("key:ENTER");
		assertTrue("said text reaches the server", app.runUntil(() -> server.received.contains("shout hi"), 3000));

		app.input("click:btConnect");
		assertTrue("back offline", app.runUntil(() -> Misc.connection instanceof ConnectionTemple && Misc.connection.isConnected(), 3000));
		assertTrue("quit sent", app.runUntil(() -> server.received.contains("quit"), 3000));
		assertEquals("Offline", online());
		assertNull("citizen stats cleared offline", Misc.stats.getStat("citizens").hudTextItem);
	}

	@Test
	public void randomNewPlayerOnConnectWaitsForTheNameAndPassword() throws Exception {
		server = new StubMudServer(0, Arrays.asList());
		GameTemple game = start();
		XML.connectionxml.setAttribute("port", String.valueOf(server.port()));
		app.input("click:btConnect");
		app.runFor(1000);
		app.input("menu:New Player");
		app.input("menu:Choose Random Player");
		app.runFor(1000);
		assertEquals("the password dialog holds the connect", ConnectionState.CS_BEFORE, game.connectionState);
		assertTrue(server.received.isEmpty());
		game.edUsername.setText("bob");
		game.edPassword.setText("secret");
		game.edPassword2.setText("secret");
		app.input("menu:Ok");
		assertTrue("logs in as the new player", app.runUntil(() -> server.received.contains("bob"), 5000));
	}

	@Test
	public void newPlayerDialogsLogInWithUsernameAndPassword() throws Exception {
		server = new StubMudServer(0, Arrays.asList());
		GameTemple game = start();
		XML.connectionxml.setAttribute("port", String.valueOf(server.port()));
		app.input("click:btPlayer");
		app.input("menu:New Player");
		app.input("menu:Finish Choosing Player");
		app.input("menu:Levi");
		app.input("menu:Behar");
		app.input("menu:Finish Choosing Name");
		game.edUsername.setText("bob");
		game.edPassword.setText("abc");
		game.edPassword2.setText("abc");
		app.input("menu:Ok");
		assertEquals("Password too short.", shadowOf(game.dialog).getTitle().toString());
		game.edPassword.setText("secret");
		app.input("menu:Ok");
		assertEquals("Passwords dont match.", shadowOf(game.dialog).getTitle().toString());
		game.edPassword2.setText("secret");
		app.input("menu:Ok");
		assertFalse(game.dialog.isShowing());

		app.input("click:btConnect");
		List<String> login = Arrays.asList("pid " + game.pid, "firstnameid 3", "surnameid 2", "colorid 0", "v_4", "client", "bob", "secret", "secret", "male");
		assertTrue("the saved new player logs in without asking again", app.runUntil(() -> server.received.size() >= login.size(), 5000));
		assertEquals(login, server.received);
	}

	@Test
	public void failedConnectShowsConnectionErrorAndStaysOffline() throws Exception {
		GameTemple game = start();
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		XML.connectionxml.setAttribute("port", String.valueOf(port));
		// a saved character: the connect goes straight on, without the player dialog
		game.pid = 2;
		game.firstnameid = game.surnameid = game.colorid = 1;

		app.input("click:btConnect");
		assertTrue("error dialog", app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 3000));
		app.find(TextView.class, null, "Connection Error");
		assertTrue("back in the offline world", app.runUntil(() -> Misc.connection instanceof ConnectionTemple && Misc.connection.isConnected()
				&& game.connectionState == ConnectionState.CS_NONE, 3000));
		assertEquals("Offline", online());
		assertTrue(app.activity.btConnect.isEnabled());
	}

	@Test
	public void serverClosingTheConnectionGoesBackOffline() throws Exception {
		server = new StubMudServer(0, Arrays.asList());
		GameTemple game = start();
		XML.connectionxml.setAttribute("port", String.valueOf(server.port()));
		// a saved character: the connect goes straight on, without the player dialog
		game.pid = 2;
		game.firstnameid = game.surnameid = game.colorid = 1;

		app.input("click:btConnect");
		assertTrue("online", app.runUntil(() -> "Online".equals(online()) && server.received.size() >= 7, 5000));
		server.close();
		assertTrue("back in the offline world", app.runUntil(() -> Misc.connection instanceof ConnectionTemple && Misc.connection.isConnected(), 3000));
		assertEquals("Offline", online());
	}

	/** No app: a Connection on a socket to the stand-in server, driven by execute() as the timer does. */
	@Test
	public void connectionDropsEscapeCodesAndProcessRunsWholeCommandLines() throws Exception {
		// a colour code inside a command is dropped; a line with no } and plain text are not run
		server = new StubMudServer(0, Arrays.asList("\u001b[1m{tt9:1\u001b[1;32m5}\u001b[0m", "text {tt2:00 with no end", "{tl5}"));
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("CONNECTION");
		element.setAttribute("name", "Temple"); // what ConnectionBase reads once, if it is first used here
		XML.connectionxml = element;
		Connection connection = new Connection(element);
		connection.sk = new Socket("127.0.0.1", server.port());
		connection.sk.setSoTimeout(1); // as connect sets it
		connection.sockIn = connection.sk.getInputStream();
		Process.text = "";
		Weather.time = 12;
		Weather.daylength = 0;

		assertTrue(poll(connection, () -> Weather.daylength == 5));
		assertEquals(9.25f, Weather.time, 0);

		// one read takes at most 2048 bytes; this one ends inside the second line, which runs once its end comes in
		server.send("{tl7}");
		String line = new String(new char[2048 - 6 - 4]).replace('\0', '.') + "{tl30}";
		server.send(line);
		for (int i = 0; i < 50 && connection.sockIn.available() < 6 + line.length() + 1; i++) Thread.sleep(20);
		connection.lasttick = 0;
		connection.execute();
		assertEquals(7, Weather.daylength);
		assertTrue(poll(connection, () -> Weather.daylength == 30));
		connection.sk.close();
	}

	static boolean poll(Connection connection, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
			Thread.sleep(60);
			connection.execute();
		}
		return done.getAsBoolean();
	}

	@Test
	public void eachCommandLetterReachesItsPartOfTheGame() throws Exception {
		GameTemple game = start();
		app.surface = false; // the GL thread stops touching mobs and stats while commands run here

		Command.doCommand("{rpx1y2l1,snsanctuary}");
		assertEquals(1, Room.mudpos.x, 0);
		assertEquals(2, Room.mudpos.y, 0);
		assertEquals(1, Room.level);
		assertEquals("sanctuary", Room.soundItem.name);

		Command.doCommand("{upx3y4t0}");
		assertEquals("a jump places the camera at once", 3, Camera.curx, 0);
		assertEquals(4, Camera.cury, 0);

		Command.doCommand("{ocitizen,px5y6,fs,cBarukh,+}");
		assertEquals(5, Mob.getMob("citizen").position.x, 0.01);
		Command.doCommand("{ocitizen,-}");
		assertNull(Mob.getMob("citizen"));

		Command.doCommand("{tt7:30}");
		Command.doCommand("{tl20}");
		assertEquals(7.5f, Weather.time, 0);
		assertEquals(20, Weather.daylength);
		Command.doCommand("{wf0.5,r1}");
		assertEquals(0.5f, Weather.fog, 0);
		assertEquals(1f, Weather.rain, 0);

		Command.doCommand("{smsg,cHello}");
		StatItem msg = Misc.stats.getStat("msg");
		assertEquals("Hello", AppLauncher.shown(msg.hudTextItem));
		Command.doCommand("{smsg,-}");
		assertFalse(msg.positionclone.visible);

		Command.doCommand("{*p3,c5,f4,s6}");
		assertEquals(Arrays.asList(3, 5, 4, 6), Arrays.asList(game.pid, game.colorid, game.firstnameid, game.surnameid));

		Command.doCommand("{mpray,cPray,apray,+}");
		Command.doCommand("{ilcPsalm,iLine one,iLine two,+}");
		assertTrue("menu button added", app.runUntil(() -> Misc.menus.getMenuByName("pray") != null, 2000));
		assertEquals("Pray", Misc.menus.getMenuByName("pray").button.getText().toString());
		assertTrue("info dialog shown", app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 2000));
		assertEquals("Psalm", shadowOf(Info.dialog).getTitle().toString());
		TextView lines = Info.dialog.findViewById(Resource.getResourceIdentifier("id", "cpInfo"));
		assertEquals("Line one\nLine two\n", lines.getText().toString());
		Command.doCommand("{mpray,-}");
		assertTrue("menu button removed", app.runUntil(() -> Misc.menus.getMenuByName("pray") == null, 2000));
	}

	@Test
	public void gpsFixMovesTheOfflinePlayerInsideJerusalemOnly() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		start();
		GPS.fakeGPS = new double[] { 0, 0 };
		app.input("click:btGPS");
		assertTrue("out of range", app.runUntil(() -> Info.dialog != null && Info.dialog.isShowing(), 2000));
		assertEquals("Jerusalem out of range", shadowOf(Info.dialog).getTitle().toString());
		assertFalse("GPS switched off", GPS.enabled);
		app.input("menu:Ok");

		// the second reference point: game x 12.1, y 1.44; GameTemple moves the camera and the world's player (gpsmove) there
		GPS.fakeGPS = new double[] { 31.778106, 35.236264 };
		app.input("click:btGPS");
		assertTrue("the player goes to the fix", app.runUntil(() -> Math.abs(Camera.mudx - 12.1f) < 0.01 && Math.abs(Camera.mudy - 1.44f) < 0.01, 3000));
	}
}
