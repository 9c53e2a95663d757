package com.evlalix;

/**
 * An r, g, b colour with channels from 0 to 1. The constants are shared by reference, so the
 * channels are final.
 */
public class Color3f {
	public static final Color3f WHITE = new Color3f(1, 1, 1);
	public static final Color3f BLACK = new Color3f(0, 0, 0);
	public static final Color3f RED = new Color3f(1, 0, 0);
	public static final Color3f GREEN = new Color3f(0, 1, 0);
	public static final Color3f BLUE = new Color3f(0, 0, 1);
	public static final Color3f YELLOW = new Color3f(1, 1, 0);
	public static final Color3f CYAN = new Color3f(0, 1, 1);
	public static final Color3f ORANGE = new Color3f(1, 0.5f, 0);
	public static final Color3f PURPLE = new Color3f(0.5f, 0, 0.5f);
	public static final Color3f NAVY = new Color3f(0, 0, 0.5f);

	public final float x;
	public final float y;
	public final float z;

	public Color3f(float r, float g, float b) {
		x = r;
		y = g;
		z = b;
	}

	/**
	 * The colour as an opaque Android ARGB int.
	 */
	public int get() {
		return 0xFF000000 | (channel(x) << 16) | (channel(y) << 8) | channel(z);
	}

	private static int channel(float c) {
		return Math.max(0, Math.min(255, (int)(c * 255)));
	}
}
