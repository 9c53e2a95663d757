package com.evlalix;

/**
 * A mutable x, y, z tuple. Callers also use it to carry other triples, such as a facing in z.
 */
public class Vector3f {
	public float x;
	public float y;
	public float z;

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
