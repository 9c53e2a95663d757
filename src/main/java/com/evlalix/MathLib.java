package com.evlalix;

/**
 * Angle and vector helpers. Angles are compass bearings in degrees: 0 is +y (north), 90 is +x
 * (east), increasing clockwise.
 */
public class MathLib {

	public enum NSEW {
		NORTH("n", 0), NORTHEAST("ne", 45), EAST("e", 90), SOUTHEAST("se", 135),
		SOUTH("s", 180), SOUTHWEST("sw", 225), WEST("w", 270), NORTHWEST("nw", 315),
		UP("u", -1), DOWN("d", -1);

		final String shortstr;
		final float angle;

		NSEW(String shortstr, float angle) {
			this.shortstr = shortstr;
			this.angle = angle;
		}
	}

	/** The eight compass directions in 45-degree steps from north. */
	private static final NSEW[] COMPASS = {
		NSEW.NORTH, NSEW.NORTHEAST, NSEW.EAST, NSEW.SOUTHEAST,
		NSEW.SOUTH, NSEW.SOUTHWEST, NSEW.WEST, NSEW.NORTHWEST
	};

	/**
	 * A uniform int in [0,n); 0 when n is 0.
	 */
	public static int random(int n) {
		return (int)(Math.random() * n);
	}

	/**
	 * A uniform int in [0,n) other than exclude.
	 */
	public static int random(int n, int exclude) {
		int r = random(n - 1);
		if (r >= exclude) r++;
		return r;
	}

	/**
	 * A uniform offset in [-range, range].
	 */
	public static float randAngle(float range) {
		return (float)(Math.random() * 2 - 1) * range;
	}

	/**
	 * A point uniformly scattered within dist of (x, y).
	 */
	public static float[] randPos(float x, float y, float dist) {
		return vectorMoveFoward(x, y, (float)(Math.random() * 360), dist * (float)Math.sqrt(Math.random()));
	}

	/**
	 * One of the eight short facing strings, such as "n" or "sw".
	 */
	public static String randomDir() {
		return COMPASS[random(COMPASS.length)].shortstr;
	}

	/**
	 * Normalises any angle into [0,360).
	 */
	public static float setBetween360(float a) {
		float r = a % 360;
		if (r < 0) r += 360;
		if (r >= 360) r = 0;
		return r;
	}

	/**
	 * The signed shortest turn a - b, in (-180,180].
	 */
	public static float angleDifference(float a, float b) {
		float d = setBetween360(a - b);
		if (d > 180) d -= 360;
		return d;
	}

	/**
	 * The bearing of a compass direction; -1 (facing not set) for UP, DOWN and null.
	 */
	public static float angleFromDir(NSEW d) {
		if (d == null) return -1;
		return d.angle;
	}

	/**
	 * Maps "n", "ne", ..., "u", "d", in any case, to a direction; null if unknown.
	 */
	public static NSEW shortstrToDir(String s) {
		for (NSEW d : NSEW.values())
			if (d.shortstr.equalsIgnoreCase(s))
				return d;
		return null;
	}

	/**
	 * The short string of the nearest of the eight compass directions, e.g. 100 gives "e".
	 */
	public static String dirFromAngleStr(float a) {
		int i = (int)((setBetween360(a) + 22.5f) / 45) % COMPASS.length;
		return COMPASS[i].shortstr;
	}

	/**
	 * The bearing from a to b in [0,360); z is ignored.
	 */
	public static float getAngleBetweenPoints(Vector3f a, Vector3f b) {
		return bearing(a.x, a.y, b.x, b.y);
	}

	public static float getAngleBetweenPoints(float[] a, float[] b) {
		return bearing(a[0], a[1], b[0], b[1]);
	}

	public static float getBearing(float[] from, float[] to) {
		return bearing(from[0], from[1], to[0], to[1]);
	}

	private static float bearing(float ax, float ay, float bx, float by) {
		return setBetween360((float)Math.toDegrees(Math.atan2(bx - ax, by - ay)));
	}

	/**
	 * True when v lies between a and b, in either order, ends included.
	 */
	public static boolean isBetween(float v, float a, float b) {
		return v >= Math.min(a, b) && v <= Math.max(a, b);
	}

	public static float vectorDistance(float x1, float y1, float x2, float y2) {
		return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static float vectorDistance(float x1, float y1, float z1, float x2, float y2, float z2) {
		return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
	}

	/**
	 * A new array of a.length elements, t of the way from a to b.
	 */
	public static float[] vectorLerp(float[] a, float[] b, float t) {
		float[] r = new float[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] + (b[i] - a[i]) * t;
		return r;
	}

	/**
	 * Moves dist from a toward b, stopping at b.
	 */
	public static float[] vectorLerpByDist(float[] a, float[] b, float dist) {
		float d = 0;
		for (int i = 0; i < a.length; i++)
			d += (b[i] - a[i]) * (b[i] - a[i]);
		d = (float)Math.sqrt(d);
		if (d <= dist || d == 0) {
			float[] r = new float[a.length];
			System.arraycopy(b, 0, r, 0, a.length);
			return r;
		}
		return vectorLerp(a, b, dist / d);
	}

	/**
	 * The point dist from (x, y) along bearing angle: {x + dist*sin, y + dist*cos}.
	 */
	public static float[] vectorMoveFoward(float x, float y, float angle, float dist) {
		double rad = Math.toRadians(angle);
		return new float[] {x + dist * (float)Math.sin(rad), y + dist * (float)Math.cos(rad)};
	}
}
