/*
 * Holds an incoming and an outgoing tangent, each three floats.
 */
package com.evlalix;

public class MS3DTangent
{
	public float[] tangentIn;
	public float[] tangentOut;
	
	/* Set to default - [0, 0, 0] */
	public MS3DTangent()
	{
		tangentIn = new float[] {0f, 0f, 0f};
		tangentOut = new float[] {0f, 0f, 0f};
	}
}
