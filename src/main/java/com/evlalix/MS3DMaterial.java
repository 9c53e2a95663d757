package com.evlalix;

/**
 * A MilkShape material; its name is the texture name ModelItem loads for the groups using it.
 */
public class MS3DMaterial
{
	public String name;
}
