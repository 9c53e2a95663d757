package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The compass rules (0 north = +y, 90 east = +x, clockwise) as Command and Camera use them.
 */
public class MathRulesTest {

	/**
	 * A server "{uf<dir>}" sets the heading through the direction names; an unknown name leaves
	 * "facing not set" (-1). The camera then moves forward along that heading.
	 */
	@Test
	public void serverFacingSetsHeadingAndForwardMove() {
		Command.doCommand("{ufSW}");
		assertEquals(225, Camera.mudturn, 0);
		Command.doCommand("{ufx}");
		assertEquals(-1, Camera.mudturn, 0);

		Command.doCommand("{ufe}");
		assertEquals(90, Camera.mudturn, 0);
		Camera.mudx = 1;
		Camera.mudy = 2;
		float[] ahead = Camera.vectorMoveForward(3);
		assertEquals(4, ahead[0], 1e-5f);
		assertEquals(2, ahead[1], 1e-5f);
	}

	/**
	 * A mob without a position goes in front of the camera, facing back at it, for headings
	 * outside [0,360) too.
	 */
	@Test
	public void randomMobPosIsInFrontOfCameraFacingIt() {
		float d = Mob.defaultobjectdistance;
		Camera.mudx = 0;
		Camera.mudy = 0;

		Camera.mudturn = -90; // west
		Vector3f west = Command.getRandomMobPos();
		assertEquals(90, west.z, 0);
		assertTrue(west.x <= -0.75f * d && west.x >= -1.25f * d);

		Camera.mudturn = 400; // 40, north
		Vector3f north = Command.getRandomMobPos();
		assertEquals(180, north.z, 0);
		assertTrue(north.y >= 0.75f * d && north.y <= 1.25f * d);
	}
}
