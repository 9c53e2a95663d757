/*
 * Holds a position x, y, z with the values t and l; getPosition returns a new Vector3f.
 */
package com.evlalix;

class MudVector
{
	public float x, y, z;
	public float t;
	public int l;
	
	MudVector(float x, float y, float z, float t, int l)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.t = t;
		this.l = l;
	}
	
	public Vector3f getPosition()
	{
		return(new Vector3f(x, y, z));
	}
}
