package com.evlalix;

/**
 * A MilkShape joint as read from the file, plus the reference matrices MS3DModel.SetupJoints
 * builds. Key rows are {frame, x, y, z}: rotations in radians, positions relative to the joint.
 */
public class MS3DJoint
{
	public String name;
	public String parentName;
	public int parentIndex = -1;
	public float[] rotation = new float[3];
	public float[] position = new float[3];
	public float[][] rotKeys;
	public float[][] posKeys;
	public MS3DTangent[] tangents;
	/* 3x4 row-major matrices: reference pose relative to the parent, in model space, and its inverse */
	public float[] localRef;
	public float[] globalRef;
	public float[] invGlobalRef;
}
