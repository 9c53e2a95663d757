/*
 * Holds the parameters of one light: attenuation terms, colours, its type, the GL light slot and
 * the times of day when it is on.
 */
package com.evlalix;

import java.util.ArrayList;

class LightItem {

	public String name;
	public Lights parent;
	public float flicker;
	public float concentration;
	public float spreadangle;
	public float constattenuation;
	public float linearattenuation;
	public float quadraticattenuation;
	public float abslinearattenuation;
	public float absquadraticattenuation;
	public float absconstattenuation;

	/**
	 * The index of the OpenGL light this item drives.
	 */
	public int gllight;
	public Color3f ambient;
	public Color3f diffuse;
	public Color3f specular;
	public Color3f emission;


	public enum LightType {LT_POINT, LT_SPOT, LT_AMBIENT};
	public LightType type;

	public enum OnTimes {OT_ALWAYS, OT_NIGHT, OT_DAY, OT_NIGHTSUNRISE, OT_SUNRISEDAY, OT_DAYSUNSET, OT_SUNSETNIGHT};
	/**
	 * The day phases in which the light is on; a light can have several.
	 */
	public ArrayList<OnTimes>ontimes;

}
