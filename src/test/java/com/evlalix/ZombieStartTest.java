package com.evlalix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README start with the Zombie config: the world begins with the player in the shower. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZombieStartTest {

	/** currenttext is the text the GL thread last drew into the message's texture. */
	@Test
	public void zombieWorldBeginsInTheShower() throws Exception {
		AppLauncher app = AppLauncher.start("Zombie");
		assertTrue("player in the shower with its message", app.runUntil(() -> {
			ConnectionZombie zombie = (ConnectionZombie) Misc.connection;
			StatItem msg = Misc.stats.getStat("msg");
			return zombie.currentroom != null && zombie.currentroom == zombie.roomZ
				&& msg.hudTextItem != null && "You find yourself in a shower".equals(msg.hudTextItem.currenttext);
		}, 20000));
		app.close();
	}
}
