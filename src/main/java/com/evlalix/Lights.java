/*
 * Loads up to eight LIGHT elements from a scene XML element into LightItems, each bound to one of
 * the fixed GL_LIGHT0..GL_LIGHT7 slots in file order. initialise copies each item's colours and
 * attenuation into its slot, picking the absolute or normal attenuation set from lightmode.
 * testLights lights a red plane with slot seven and reads back the centre pixel to choose
 * lightmode. execute switches GL_LIGHTING when the mode changes, runs initialise when reinitialise
 * is set, and, when refresh is set, enables only the lights whose live LightObjectItems are due on
 * at Weather.time. It also applies random colour flicker at most once every 100 ms.
 */
package com.evlalix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Lights extends ArrayList<LightItem>
{
	/**
	 * lightmode is the mode to apply and oldlightmode the one execute last applied, so GL_LIGHTING
	 * is toggled only on a change.
	 */
	LightMode lightmode, oldlightmode;
	
	/**
	 * Only eight fixed slots exist; the constructor indexes this array by element position, so
	 * LIGHT elements beyond the eighth are not loaded.
	 */
	int[] lightarray = new int[] {	GL10.GL_LIGHT0, GL10.GL_LIGHT1, 
									GL10.GL_LIGHT2, GL10.GL_LIGHT3, 
									GL10.GL_LIGHT4, GL10.GL_LIGHT5, 
									GL10.GL_LIGHT6, GL10.GL_LIGHT7};
	/**
	 * When true, the next execute recomputes which slots are enabled and where they sit, then
	 * clears it; reinitialise makes the next execute push colours and attenuation again through
	 * initialise.
	 */
	boolean refresh = true;
	boolean reinitialise = false;
	/**
	 * Millisecond time of the last flicker pass; starting at -1 makes the elapsed time huge, so
	 * the first execute flickers at once.
	 */
	long lasttick = -1;
	boolean testedlights = false;
	
	/**
	 * A null element gives an empty list; i indexes both the NodeList and lightarray, so the i-th
	 * LIGHT element gets GL_LIGHTi.
	 */
	Lights(Element lightsxml)
	{	
		if(lightsxml != null)
		{
			NodeList lights = lightsxml.getElementsByTagName("LIGHT");
			for(int i = 0; i < lights.getLength() && i < lightarray.length; i++)
			{
				Element lightelement = (Element)lights.item(i);

				LightItem lightitem = new LightItem();
				lightitem.name = lightelement.getAttribute("name");
				lightitem.flicker = XML.getFloatAttribute(lightelement, "flicker", 0.0f);
				lightitem.ambient = XML.getColorAttribute(lightelement, "ambient", Misc.HTMLColorToColor3f("666666"));
				lightitem.emission = XML.getColorAttribute(lightelement, "emission", Misc.HTMLColorToColor3f("888888"));
				lightitem.specular = XML.getColorAttribute(lightelement, "specular", Misc.HTMLColorToColor3f("888888"));
				lightitem.diffuse = XML.getColorAttribute(lightelement, "diffuse", Misc.HTMLColorToColor3f("888888"));
				lightitem.constattenuation = XML.getFloatAttribute(lightelement, "constattenuation", 0.0f);
				lightitem.linearattenuation = XML.getFloatAttribute(lightelement, "linearattenuation", 0.0f);
				// With constant and linear at 0 and quadratic at 0.01, the GL factor 1/(kc + kl·d
				// + kq·d²) is 1 at distance 10 and 0.25 at distance 20.
				lightitem.quadraticattenuation = XML.getFloatAttribute(lightelement, "quadraticattenuation", 0.01f);
				lightitem.absconstattenuation = XML.getFloatAttribute(lightelement, "absconstattenuation", 0.0f);
				lightitem.abslinearattenuation = XML.getFloatAttribute(lightelement, "abslinearattenuation", 0.0f);
				lightitem.absquadraticattenuation = XML.getFloatAttribute(lightelement, "absquadraticattenuation", 0.01f);

				String ontimestr = lightelement.getAttribute("ontimes");
				if(ontimestr != null && !ontimestr.equals(""))
				{
					String[] ontimes;
					lightitem.ontimes = new ArrayList<LightItem.OnTimes>();
					// Tokens are not trimmed, so "night, day" yields OT_NIGHT and, for " day",
					// OT_ALWAYS, since any unrecognised token falls back to always on; an empty
					// attribute leaves ontimes unassigned here.
					ontimes = ontimestr.split(",");
					for(int j = 0; j < ontimes.length; j++)
					{
						LightItem.OnTimes ontime = LightItem.OnTimes.OT_ALWAYS;
						if(ontimes[j].equals("night")) ontime = LightItem.OnTimes.OT_NIGHT;
						else if(ontimes[j].equals("day")) ontime = LightItem.OnTimes.OT_DAY;
						else if(ontimes[j].equals("nightsunrise")) ontime = LightItem.OnTimes.OT_NIGHTSUNRISE;
						else if(ontimes[j].equals("sunriseday")) ontime = LightItem.OnTimes.OT_SUNRISEDAY;
						else if(ontimes[j].equals("daysunset")) ontime = LightItem.OnTimes.OT_DAYSUNSET;
						else if(ontimes[j].equals("sunsetnight")) ontime = LightItem.OnTimes.OT_SUNSETNIGHT;
						lightitem.ontimes.add(ontime);
					}
				}
				
				String type = lightelement.getAttribute("type"); 
				// Any type other than "spot" or "ambient", including a missing one, becomes a
				// point light.
				lightitem.type = LightItem.LightType.LT_POINT;
				if(type.equals("spot")) lightitem.type = LightItem.LightType.LT_SPOT;
				else if(type.equals("ambient")) lightitem.type = LightItem.LightType.LT_AMBIENT;

				lightitem.concentration = XML.getFloatAttribute(lightelement, "concentration", 0.5f);
				lightitem.spreadangle = XML.getFloatAttribute(lightelement, "spreadangle", 5.0f);
				lightitem.gllight = lightarray[i];
				lightitem.parent = this;
				
				add(lightitem);
			}
		}
	}
	
	/**
	 * The slot is taken from lightarray[i], which equals the item's gllight because the
	 * constructor assigns slots by the same index; all four colours get alpha 1.
	 */
	public void initialise(GL10 gl)
	{
		if(size() > 0)
		{
			for(int i = 0; i < size(); i++)
			{
				LightItem lightitem = get(i);
				gl.glLightfv(lightarray[i], GL10.GL_AMBIENT, new float[] {lightitem.ambient.x, lightitem.ambient.y, lightitem.ambient.z, 1f}, 0);
				gl.glLightfv(lightarray[i], GL10.GL_DIFFUSE, new float[] {lightitem.diffuse.x, lightitem.diffuse.y, lightitem.diffuse.z, 1f}, 0);
				gl.glLightfv(lightarray[i], GL10.GL_SPECULAR, new float[] {lightitem.specular.x, lightitem.specular.y, lightitem.specular.z, 1f}, 0);
				gl.glLightfv(lightarray[i], GL10.GL_EMISSION, new float[] {lightitem.emission.x, lightitem.emission.y, lightitem.emission.z, 1f}, 0);
				
				// The else branch covers normal, off and a still-unset mode alike.
				if(lightmode == LightMode.LM_ABSOLUTE)
				{
					gl.glLightf(lightarray[i], GL10.GL_LINEAR_ATTENUATION, lightitem.abslinearattenuation);
					gl.glLightf(lightarray[i], GL10.GL_CONSTANT_ATTENUATION, lightitem.absconstattenuation);
					gl.glLightf(lightarray[i], GL10.GL_QUADRATIC_ATTENUATION, lightitem.absquadraticattenuation);
				}
				else
				{
					gl.glLightf(lightarray[i], GL10.GL_LINEAR_ATTENUATION, lightitem.linearattenuation);
					gl.glLightf(lightarray[i], GL10.GL_CONSTANT_ATTENUATION, lightitem.constattenuation);
					gl.glLightf(lightarray[i], GL10.GL_QUADRATIC_ATTENUATION, lightitem.quadraticattenuation);
				}				
			}
		}
	}
	
	/**
	 * Linear search that returns the first item with an equal name, or null when none matches.
	 */
	public LightItem getLightItem(String name)
	{
		int i;
		for(i = 0; i < size(); i++)
		{
			if(get(i).name.equals(name))
			{
				return get(i);
			}
		}
		return null;
	}
	
	/**
	 * The parameter shadows the field, so this only maps text to a mode: case-insensitive
	 * "absolute" and "none" give LM_ABSOLUTE and LM_OFF, and anything else gives LM_NORMAL.
	 */
	public LightMode getLightModeFromString(String lightmode)
	{
		lightmode = lightmode.toLowerCase();
		if(lightmode == null || lightmode.equals("") || lightmode.equals("normal")) return LightMode.LM_NORMAL;
		if(lightmode.equals("absolute")) return LightMode.LM_ABSOLUTE;
		if(lightmode.equals("none")) return LightMode.LM_OFF;
		return LightMode.LM_NORMAL;
	}

	public void testLights(GL10 gl)
	{
		int i;
		gl.glPushMatrix();
		PlaneItem square = new PlaneItem();
		square.texture = "red";
		square.initialise(gl);
		
		// Every slot is switched off so only slot seven lights the test plane; a scene light in
		// slot seven keeps these test colours until initialise runs again.
		for(i = 0 ; i < lightarray.length; i++) gl.glDisable(lightarray[i]);
		
		gl.glEnable(GL10.GL_LIGHT7);
		gl.glLightf(GL10.GL_LIGHT7, GL10.GL_LINEAR_ATTENUATION, 0f);
		gl.glLightf(GL10.GL_LIGHT7, GL10.GL_CONSTANT_ATTENUATION, 0f);
		// The plane lies 5 units from the light, so the factor is 1/(0.0001·25) = 400, scaling the
		// 0.1 colours far past 1 before clamping.
		gl.glLightf(GL10.GL_LIGHT7, GL10.GL_QUADRATIC_ATTENUATION, .0001f);

		gl.glLightfv(GL10.GL_LIGHT7, GL10.GL_AMBIENT, new float[] {.1f, .1f, .1f, 1f}, 0);
		gl.glLightfv(GL10.GL_LIGHT7, GL10.GL_DIFFUSE, new float[] {.1f, .1f, .1f, 1f}, 0);
		gl.glLightfv(GL10.GL_LIGHT7, GL10.GL_SPECULAR, new float[] {.1f, .1f, .1f, 1f}, 0);
		gl.glLightfv(GL10.GL_LIGHT7, GL10.GL_EMISSION, new float[] {.1f, .1f, .1f, 1f}, 0);
				
		gl.glEnable(GL10.GL_LIGHTING);		
		gl.glClearColor(0, 0, 0, 1f);
		gl.glTranslatef(0, 0, -5);
		gl.glScalef(1f, 1f, 1f);

		gl.glPushMatrix();
		
		/* Place the reference light at the camera */
		gl.glTranslatef(0, 0, 5);
		gl.glLightfv(	GL10.GL_LIGHT7, 
						GL10.GL_POSITION, 
						new float[] {0f, 0f, 0f, 1f}, 0);

		gl.glPopMatrix();
		gl.glPushMatrix();
		square.draw(gl, 0);
		gl.glPopMatrix();
		
		ByteBuffer PixelBuffer;
		// Four bytes hold one RGBA pixel of unsigned bytes.
		PixelBuffer = ByteBuffer.allocateDirect(1*1*4);
		PixelBuffer.order(ByteOrder.nativeOrder());
		PixelBuffer.position(0);

		gl.glReadPixels(Renderer.width/2, Renderer.height/2, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
		
		byte bytes[] = new byte [4]; 
		// This relative get moves the position, but the checks below use absolute indices, so they
		// still read bytes 0 to 3.
		PixelBuffer.get(bytes);

		System.out.println("Picking rgba: r" + PixelBuffer.get(0) + " g" + PixelBuffer.get(1) + " b" + PixelBuffer.get(2) + " a" + PixelBuffer.get(3));
		// A red channel of 0 means lighting produced nothing, so lighting is turned off.
		if(PixelBuffer.get(0) == 0) 
		{
			lightmode = LightMode.LM_OFF;
			System.out.println("lightmode off");
			gl.glDisable(GL10.GL_LIGHTING);
		}
		else
		{
			// Java bytes are signed, so a channel value of 255 reads as -1; a pure white result
			// selects normal mode, and any other lit result selects absolute.
			if(PixelBuffer.get(0) == -1 && PixelBuffer.get(1) == -1 && PixelBuffer.get(2) == -1)
			{
				lightmode = LightMode.LM_NORMAL;
				System.out.println("normal");
			}
			else
			{
				lightmode = LightMode.LM_ABSOLUTE;
				System.out.println("abs");
			}
		}
		gl.glDisable(GL10.GL_LIGHT7);
		gl.glPushMatrix();
		PlaneItem black = new PlaneItem();
		black.texture = "black";
		// The black plane is drawn at z = -4, one unit in front of the red test plane.
		gl.glTranslatef(0, 0, 1);
		black.initialise(gl);
		black.draw(gl, 0);
		gl.glPopMatrix();
		
		// Pops the matrix pushed at the start; every inner push is paired with a pop, so the stack
		// leaves balanced.
		gl.glPopMatrix();
	}
	
	public void execute(GL10 gl)
	{
		int i;
		if(lightmode != oldlightmode)
		{
			oldlightmode = lightmode;
			if(lightmode == LightMode.LM_OFF)
			{
				gl.glDisable(GL10.GL_LIGHTING);				
			}
			else
			{
				gl.glEnable(GL10.GL_LIGHTING);				
			}
		}
		if(lightmode != LightMode.LM_OFF)
		{
			if(reinitialise)
			{
				reinitialise = false;
				initialise(gl);
			}
			if(refresh)
			{
				// All owned slots are cleared first, so lights whose objects are gone or out of
				// their time window stay off.
				for(i = 0 ; i < size(); i++)
				{
					gl.glDisable(get(i).gllight);
				}
				for(i = 0 ; i < Renderer.objectsLive.size(); i++)
				{
					Position position = Renderer.objectsLive.get(i);
					for(int j = 0; j < position.objectsLive.size(); j++)
					{
						SceneObjectItem object = position.objectsLive.get(j);
						if(object instanceof LightObjectItem)
						{
							LightObjectItem lightobject = (LightObjectItem)object;
							// A light is on when ontimes is null or holds OT_ALWAYS, or when a
							// listed period matches Weather.time; OT_NIGHTSUNRISE, OT_SUNRISEDAY
							// and OT_DAY also need Room.indoors <= 0.
							if(	lightobject.lightItem.ontimes == null ||
								lightobject.lightItem.ontimes.indexOf(LightItem.OnTimes.OT_ALWAYS) >= 0 ||
								(lightobject.lightItem.ontimes.indexOf(LightItem.OnTimes.OT_NIGHT) >= 0 && Weather.isNight(Weather.time)) ||
								(Room.indoors <= 0f && lightobject.lightItem.ontimes.indexOf(LightItem.OnTimes.OT_NIGHTSUNRISE) >= 0 && Weather.isNightSunrise(Weather.time)) ||
								(Room.indoors <= 0f && lightobject.lightItem.ontimes.indexOf(LightItem.OnTimes.OT_SUNRISEDAY) >= 0 && Weather.isSunriseDay(Weather.time)) ||
								(lightobject.lightItem.ontimes.indexOf(LightItem.OnTimes.OT_DAYSUNSET) >= 0 && Weather.isDaySunset(Weather.time)) ||
								(lightobject.lightItem.ontimes.indexOf(LightItem.OnTimes.OT_SUNSETNIGHT) >= 0 && Weather.isSunsetNight(Weather.time)) ||
								(Room.indoors <= 0f && lightobject.lightItem.ontimes.indexOf(LightItem.OnTimes.OT_DAY) >= 0 && Weather.isDay(Weather.time))
								)
							{
								gl.glEnable(lightobject.lightItem.gllight);
								if(lightmode == LightMode.LM_ABSOLUTE)
								{
									// The axes are remapped to (x, z, -y) with the object offset
									// added; position (1,2,3) plus offset (0,0,1) gives (1, 4,
									// -2). In other modes no position is set here.
									gl.glLightfv(	lightobject.lightItem.gllight, 
													GL10.GL_POSITION, 
													new float[] {position.x + lightobject.x, lightobject.z + position.z, -position.y - lightobject.y, 1}, 0);
								}
							}
						}
					}
				}
				refresh = false;
			}
			
			/* Perform flicker for lights */
			if((System.currentTimeMillis()-lasttick)/100 > Math.random())
			{
				// Elapsed time divided by 100 is integer division, so 99 ms gives 0, which never
				// exceeds a random value in [0,1), while 250 ms gives 2, which always does.
				for(i = 0; i < size(); i++)
				{
					LightItem light = get(i);
					if(light.flicker > 0f)
					{
						// The offset is uniform in [-flicker/2, flicker/2); flicker 0.2 gives a
						// shift in [-0.1, 0.1), added equally to R, G and B of all four colours.
						float randcolor = (float)Math.random()*light.flicker-light.flicker/2f;
						gl.glLightfv(	light.gllight, 
										GL10.GL_AMBIENT, 
										new float[] {light.ambient.x + randcolor, light.ambient.y + randcolor, light.ambient.z + randcolor, 1}, 0);
						gl.glLightfv(	light.gllight, 
										GL10.GL_DIFFUSE, 
										new float[] {light.diffuse.x + randcolor, light.diffuse.y + randcolor, light.diffuse.z + randcolor, 1}, 0);
						gl.glLightfv(	light.gllight, 
										GL10.GL_SPECULAR, 
										new float[] {light.specular.x + randcolor, light.specular.y + randcolor, light.specular.z + randcolor, 1}, 0);
						gl.glLightfv(	light.gllight, 
										GL10.GL_EMISSION, 
										new float[] {light.emission.x + randcolor, light.emission.y + randcolor, light.emission.z + randcolor, 1}, 0);
					}
				}
				lasttick = System.currentTimeMillis();
			}
		}
	}
}
