/*
 * Holds the scene's time of day, fog and rain as static state shared with the renderer and player
 * code, and turns changes in them into visible effects. The constructor loads band boundaries, sky
 * colours and object names from a weather element, and initialise then sets the clear colour and
 * spawns a hidden rain object. setTime sorts the new hour into a band and at once swaps the
 * sky-dome texture and the visibility of the day, sunset and night objects, while setFog and
 * setRain only record values. execute, given the GL context, compares values with their old copies
 * and applies sky colour, fog state and rain visibility when they differ.
 */
package com.evlalix;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

public class Weather {
	/**
	 * isIndoors reports true once this reaches 5.
	 */
	static float indoors;
	/**
	 * Each value has an old copy, and execute reapplies an effect when a value and its old copy
	 * differ.
	 */
	public static float time = 12, oldtime = 12;
	public static float fog = 0f, oldfog = 0;
	public static float rain = 0f, oldrain = 0;
	
	/**
	 * Band boundaries in hours, by default night end 5, sunrise 7, day start 10.5, day end 18.5,
	 * sunset 20 and night start 21.5; the is* tests rely on this order.
	 */
	static float nightstart = 21.5f, nightend = 5f;
	static float daystart = 10.5f, dayend = 18.5f;
	static float sunrise = 7f, sunset = 20f;
	
	/**
	 * Clear colours for the sky; setSkyDome uses nighttop in the night band and daytop otherwise.
	 */
	public static Color3f daytop, nighttop;

	public static String rainobject;
	public static Position rainposition;
	public static String dayobject, sunsetobject, nightobject;
	public static String skydomegroup;
	public static String daytexture, sunsettexture;
	
	public static int daylength;
	
	public static SoundItem windsound;

	/**
	 * Colours and time are reset to their defaults first, so a missing element still gives a noon
	 * sky; absent or empty attributes fall back to the same defaults through the XML getters.
	 */
	Weather(Element weatherxml) {
		daytop = Misc.HTMLColorToColor3f("1C437C");
		nighttop = Misc.HTMLColorToColor3f("000000");
		time = 12;
		if (weatherxml != null) {
			nightstart = XML.getFloatAttribute(weatherxml, "nightstart", 21.5f);
			nightend = XML.getFloatAttribute(weatherxml, "nightend", 5f);
			daystart = XML.getFloatAttribute(weatherxml, "daystart", 10.5f);
			dayend = XML.getFloatAttribute(weatherxml, "dayend", 18.5f);
			sunrise = XML.getFloatAttribute(weatherxml, "sunrise", 7f);
			sunset = XML.getFloatAttribute(weatherxml, "sunset", 20f);
			daytop = XML.getColorAttribute(weatherxml, "daytop", Misc.HTMLColorToColor3f("1C437C"));
			nighttop = XML.getColorAttribute(weatherxml, "nighttop", Misc.HTMLColorToColor3f("000000"));
			time = XML.getFloatAttribute(weatherxml, "time", 12);
			rainobject = XML.getAttribute(weatherxml, "rainobject", "");
			
			dayobject = XML.getAttribute(weatherxml, "dayobject", "");
			sunsetobject = XML.getAttribute(weatherxml, "sunsetobject", "");
			nightobject = XML.getAttribute(weatherxml, "nightobject", "");
			
			skydomegroup = XML.getAttribute(weatherxml, "skydomegroup", "");
			daytexture = XML.getAttribute(weatherxml, "daytexture", "");
			sunsettexture = XML.getAttribute(weatherxml, "sunsettexture", "");
			
			String windsoundstr = XML.getAttribute(weatherxml, "windsound", "");
			
			// The wind sound is looked up only when one is named, so otherwise windsound keeps any
			// earlier value.
			if ((windsoundstr != null) && !windsoundstr.equals("")) {
				windsound = Misc.sounds.getSoundItem(windsoundstr);
			}
		}
	}

	/**
	 * Must run after the constructor, because it reads time and the sky colours; the rain object
	 * stays hidden until execute sees rain above zero.
	 */
	public static void initialise(GL10 gl) {
		setSkyDome(gl);
		if ((rainobject != null) && !rainobject.equals("")) {
			rainposition = Misc.objectList.createObject(rainobject);
			rainposition.visible = false;
		}
	}

	/**
	 * Falls back to daytop when the night colour is missing, and to mid-grey when daytop is
	 * missing too.
	 */
	public static void setSkyDome(GL10 gl) {
		if (isNight(time) && (nighttop != null)) {
			gl.glClearColor(nighttop.x, nighttop.y, nighttop.z, 1.0f);
		} else if (daytop != null) {
			gl.glClearColor(daytop.x, daytop.y, daytop.z, 1.0f);
		} else {
			gl.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
		}
	}
	
	/**
	 * With the default bands, 6 is night-to-sunrise, 9 is sunrise-to-day, 12 is day, 19 is
	 * day-to-sunset, 21 is sunset-to-night, and 23 and 3 are night.
	 */
	public static boolean isNightSunrise(float time) {
		return ((time > nightend) && (time <= sunrise));
	}
	
	public static boolean isSunriseDay(float time) {
		return ((time > sunrise) && (time <= daystart));
	}
	
	public static boolean isDay(float time) {
		return ((time >= daystart) && (time < dayend));
	}
	
	public static boolean isDaySunset(float time) {
		return ((time >= dayend) && (time < sunset));
	}
	
	public static boolean isSunsetNight(float time) {
		return ((time >= sunset) && (time < nightstart));
	}
	
	public static boolean isNight(float time) {
		// Uses or rather than and because night wraps past midnight: with the defaults, 22 passes
		// the first test and 3 passes the second.
		return ((time >= nightstart) || (time < nightend));
	}

	public static boolean isIndoors() {
		return indoors >= 5.0f;
	}
	
	public static void setTime(float value) {
		oldtime = time;
		time = value;
		// Resetting oldfog makes execute reapply fog, whose colour depends on whether the new time
		// is night.
		oldfog = -1;
		
		// Sky-dome handling runs only when a group is named; if no terrain textures are loaded
		// yet, oldtime is set to -1 instead, so execute still sees a change.
		if ((skydomegroup != null) && !skydomegroup.equals("")) {
			if (Space.terrain.textures.size() == 0) {
				oldtime = -1;
			} else {

				int group = Space.terrain.getGroupByName(skydomegroup);
				// The morning and daytime bands show the dome with the day texture, night hides
				// it, and the two evening bands use the sunset texture, or the day texture when no
				// sunset texture is configured.
				if (isSunriseDay(time) || isNightSunrise(time) || isDay(time)) {
					Space.terrain.groups[group].visible = true;
					TextureItem textureItem = Space.terrain.textures.getTextureItem(daytexture);
					Space.terrain.groups[group].materialIndex = Space.terrain.textures.indexOf(textureItem);
				} else if (isNight(time)) {
					Space.terrain.groups[group].visible = false;
				} else if (isDaySunset(time) || isSunsetNight(time)) {
					Space.terrain.groups[group].visible = true;
					String usetexture;
					if ((sunsettexture == null) || sunsettexture.equals("")) {
						usetexture = daytexture; 
					} else {
						usetexture = sunsettexture; 
					}
					TextureItem textureItem = Space.terrain.textures.getTextureItem(usetexture);
					Space.terrain.groups[group].materialIndex = Space.terrain.textures.indexOf(textureItem);			
				}
				Space.terrain.model.vertexUpdated = true;
			}
		}

		// The scan runs only when a day or sunset object is named and matches live objects by
		// exact name; each band shows one of the configured day, sunset and night objects and
		// hides the other two.
		if (((sunsetobject != null) && !sunsetobject.equals("")) || ((dayobject != null) && !dayobject.equals(""))) {
			for (int i = 0; i < Renderer.objectsLive.size(); i++) {
				if (isSunriseDay(time) || isNightSunrise(time) || isDay(time)) {
					if ((dayobject != null) && !dayobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(dayobject)) {
						Renderer.objectsLive.get(i).visible = true;
					}
					if ((sunsetobject != null) && !sunsetobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(sunsetobject)) {
						Renderer.objectsLive.get(i).visible = false;
					}
					if ((nightobject != null) && !nightobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(nightobject)) {
						Renderer.objectsLive.get(i).visible = false;
					}
				} else if (isNight(time)) {
					if ((dayobject != null) && !dayobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(dayobject)) {
						Renderer.objectsLive.get(i).visible = false;
					}
					if ((sunsetobject != null) && !sunsetobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(sunsetobject)) {
						Renderer.objectsLive.get(i).visible = false;
					}
					if ((nightobject != null) && !nightobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(nightobject)) {
						Renderer.objectsLive.get(i).visible = true;
					}
				} else if (isDaySunset(time) || isSunsetNight(time)) {
					if ((dayobject != null) && !dayobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(dayobject)) {
						Renderer.objectsLive.get(i).visible = false;
					}
					if ((sunsetobject != null) && !sunsetobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(sunsetobject)) {
						Renderer.objectsLive.get(i).visible = true;
					}
					if ((nightobject != null) && !nightobject.equals("") && (Renderer.objectsLive.get(i)).name.equals(nightobject)) {
						Renderer.objectsLive.get(i).visible = false;
					}			
				}
			}
		}
	}
	
	/**
	 * Only records the value; the next execute applies it.
	 */
	public static void setFog(float value) {
		oldfog = fog;
		fog = value;
	}
	
	/**
	 * Only records the value; execute sets the rain object's visibility when rain differs from
	 * oldrain.
	 */
	public static void setRain(float value) {
		oldrain = rain;
		rain = value;
	}
	
	public static void setCloud(float value) {
	}

	public static void setWind(float value) {
	}
	
	/**
	 * GL calls are made only for settings that differ from their old copies, and a change of time
	 * also asks the lights to refresh.
	 */
	public static void execute(GL10 gl) {
		if (time != oldtime) {
			Misc.lights.refresh = true;
			setSkyDome(gl);
			oldtime = time;
		}
		if (fog != oldfog) {
			// Any positive fog value turns on GL fog with a fixed start and density, so the value
			// only decides on or off.
			if (fog > 0) {
				gl.glEnable(GL10.GL_FOG);
				float[] fogColor;
				// The fog is grey by day and black at night.
				if (!isNight(time)) {
					fogColor = new float[] { 0.5f, 0.5f, 0.5f, 1 };
				} else {
					fogColor = new float[] { 0f, 0f, 0f, 1 };
				}
				gl.glFogfv(GL10.GL_FOG_COLOR, fogColor, 0);
				gl.glFogf(GL10.GL_FOG_START, 1.0f);
				gl.glFogf(GL10.GL_FOG_DENSITY, 0.0012f);
			} else {
				gl.glDisable(GL10.GL_FOG);
			}
			oldfog = fog;
		}
		if (rain != oldrain) {
			if (rainposition != null) {
				// Rain above zero shows the rain object; zero or less hides it.
				rainposition.visible = (rain > 0) ? true : false; 
			}
		}
	}
	
}
