/*
 * Mesh group data: triangle indices, material index and flags; visible defaults true.
 */
package com.evlalix;

public class MS3DGroup
{
	public int flags;
	public String name;
	public int numTriangles;
	public int[] triangleIndices;
	public int materialIndex;
	public boolean visible;
	
	public MS3DGroup()
	{
		visible = true;
	}
}
