package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Zombie game from the start command, played with the D-pad and its centre (fire) button: the
 * shotgun, a zombie shot until it dies and its door, then the rules on the way (first aid, dying and
 * the restart, the toilet, the motorbike jump out of the yard).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZombieTest {

	AppLauncher app;

	ConnectionZombie start() throws Exception {
		app = AppLauncher.start("Zombie");
		ConnectionZombie zombie = (ConnectionZombie)Misc.connection;
		// the shower's line shows last of what connect sends
		assertTrue("in the shower", app.runUntil(() -> zombie.roomZ != null && zombie.currentroom == zombie.roomZ && "You find yourself in a shower".equals(AppLauncher.shown("msg")), 20000));
		return zombie;
	}

	@After
	public void close() throws Exception {
		if (app != null) app.close();
	}
	/** Left and right on the D-pad turn the player by two turn steps a press. */
	void face(float x, float y) throws Exception {
		for (int i = 0; i < 80; i++) {
			float diff = MathLib.angleDifference(MathLib.getAngleBetweenPoints(new Vector3f(Camera.mudx, Camera.mudy, 0), new Vector3f(x, y, 0)), Camera.mudturn);
			if (Math.abs(diff) <= Movement.turnamt * Room.speed) return;
			app.press(diff < 0 ? "DPAD_LEFT" : "DPAD_RIGHT");
		}
	}

	void step() throws Exception {
		app.press("DPAD_UP");
	}

	void walkTo(float x, float y) throws Exception {
		face(x, y);
		for (int i = 0; i < 30 && MathLib.vectorDistance(Camera.mudx, Camera.mudy, x, y) > 0.07f; i++) step();
	}

	@Test
	public void shotZombieDiesScoresAndOpensItsDoor() throws Exception {
		ConnectionZombie zombie = start();
		// the shower's second line comes 6 s in; after it, the message is the fight's
		assertTrue(app.runUntil(() -> "The water is running".equals(AppLauncher.shown("msg")), 8000));

		// west out of the shower: the first step picks up the shotgun, the next ones reach roomA
		for (int i = 0; i < 20 && zombie.currentroom == zombie.roomZ; i++) step();
		assertSame(zombie.roomA, zombie.currentroom);
		assertNotNull("the Fire menu", Misc.menus.getMenuByName("shotgun"));
		assertFalse("roomA's door is shut", zombie.roomA.door.open);

		ConnectionZombie.ZombieDoor target = zombie.roomA.zombie;
		for (int i = 0; i < 12 && !target.dead; i++) {
			face(target.mobBase.position.x, target.mobBase.position.y);
			app.input("key:DPAD_CENTER");
			app.runFor(550);
		}
		assertTrue("four hits kill it", target.dead);
		assertEquals("its level is scored", 2, zombie.score);
		assertEquals("2", AppLauncher.shown("score"));
		assertEquals("Zombie dies", AppLauncher.shown("msg"));

		assertTrue("its door opens 4 to 8 s later", app.runUntil(() -> zombie.roomA.door.open, 9000));
		walkTo(3.45f, -1.0f);
		face(3.0f, -1.0f);
		for (int i = 0; i < 5 && zombie.currentroom == zombie.roomA; i++) step();
		assertSame("through the door", zombie.roomAB, zombie.currentroom);
		assertEquals("the engine entered roomAB", 2.56f, Room.mudpos.x, 0.001f);
	}

	@Test
	public void firstAidHealsAndDeathOffersRestart() throws Exception {
		ConnectionZombie zombie = start();
		zombie.thisplayer.movePlayer(zombie.roomTV);
		zombie.thisplayer.setXY(0.07f, 0.75f, 0, 0, 0);
		zombie.thisplayer.setHP(40);
		zombie.thisplayer.setFacing("n");
		step();
		assertEquals("the kit heals", 100, zombie.thisplayer.hp);
		assertEquals("100", AppLauncher.shown("health"));
		assertEquals("You find a First Aid Kit.", AppLauncher.shown("msg"));
		assertTrue("the kit is used up", app.runUntil(() -> !zombie.roomTV.roomobjects.contains(zombie.roomTV.firstaid), 2000));

		zombie.thisplayer.movePlayer(zombie.roomA);
		zombie.thisplayer.struck(zombie.roomA.zombie, 100);
		assertTrue(zombie.thisplayer.dead);
		assertEquals("You die horribly.", AppLauncher.shown("msg"));
		assertTrue("the death sign", app.runUntil(() -> Misc.stats.getStat("death").positionclone != null && Misc.stats.getStat("death").positionclone.visible, 1000));
		float x = Camera.mudx;
		step();
		assertEquals("the dead do not walk", x, Camera.mudx, 0);

		app.input("menu:Restart");
		assertTrue("back in the shower", app.runUntil(() -> zombie.currentroom == zombie.roomZ && !zombie.thisplayer.dead, 2000));
		assertEquals(100, zombie.thisplayer.hp);
		assertEquals(4.64f, Camera.mudx, 0.001f);
		assertFalse("the death sign goes", Misc.stats.getStat("death").positionclone.visible);
	}

	/** The toilet seats the player with the newspaper; the steps off it give the shotgun back for good. */
	@Test
	public void toiletSeatsThePlayerAndLeavingItRearmsTheShotgun() throws Exception {
		ConnectionZombie zombie = start();
		zombie.thisplayer.movePlayer(zombie.roomTV);
		((ConnectionZombie.ZombiePlayer)zombie.thisplayer).wield("shotgun");
		zombie.thisplayer.setXY(-0.1f, -0.11f, 0, 0, 0);
		step();
		assertEquals("on the seat", -0.43f, Camera.mudx, 0.001f);
		assertTrue("reading", app.runUntil(() -> "[newspaper]".equals(java.util.Arrays.toString(zombie.thisplayer.wielding)), 5000));

		for (int i = 0; i < 4; i++) step();
		assertEquals("off the seat", "[shotgun]", java.util.Arrays.toString(zombie.thisplayer.wielding));
		app.runFor(4500);
		assertEquals("and it stays so", "[shotgun]", java.util.Arrays.toString(zombie.thisplayer.wielding));
	}

	/** On the bike (three times the step) the run from the yard covers the 7.3 jump units within 6.45 s. */
	@Test
	public void motorbikeJumpClearsTheWall() throws Exception {
		ConnectionZombie zombie = start();
		zombie.thisplayer.movePlayer(zombie.roomD);
		zombie.roomD.zombie = zombie.new ZombieMotorbike();
		zombie.roomD.zombie.numberleft = 0;
		zombie.thisplayer.setXY(-11.0f, 16.8f, 0, 0, 0);
		step();
		assertEquals("riding", "[motorbike]", zombie.thisplayer.inv.toString());

		// the run-up starts in the yard, by its gate
		zombie.thisplayer.movePlayer(zombie.roomC);
		zombie.thisplayer.setXY(-9.7f, 16.25f, 0, 0, 0);
		zombie.thisplayer.setFacing("w");
		for (int i = 0; i < 40 && zombie.thisplayer.map.get("winner") == null && !zombie.roomD.fallenbike; i++) step();
		assertFalse("no fall", zombie.roomD.fallenbike);
		// the message shows at the jump; entering the beach clears it
		assertTrue("You jump to safety!", app.runUntil(() -> "You jump to safety!".equals(AppLauncher.shown("msg")), 5000));
		assertTrue("flies over to the beach", app.runUntil(() -> zombie.currentroom == zombie.roomE, 5000));
	}
}
