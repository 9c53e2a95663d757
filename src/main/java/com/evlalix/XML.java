/*
 * Reads a loaded configuration document once into static handles for its main sections, and offers
 * typed attribute readers that each fall back to a default. The constructor must run before any
 * code reads the static section fields, which callers such as Weather pass straight to the
 * readers. Every reader treats a null element or an empty attribute as absent and returns the
 * default, so a missing section yields defaults rather than an error.
 */
package com.evlalix;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XML {
	/**
	 * Section elements found by tag name; each one is null when its tag is absent, because item(0)
	 * of an empty node list returns null.
	 */
	public static Element configxml, spacexml, youxml, mobxml, actoranimationsxml, actionsxml,
		skeletonsxml, storyboardsxml, locationsxml, movementxml, objectlistxml, objectsxml, cameraxml,
		audioxml, formxml, weatherxml, texturesxml, texturelistxml, soundsxml,
		effectsxml, lightsxml, mudstringsxml, menusxml, statsxml, musicsxml,
		mapsxml, parentmapsxml, roomxml, fontsxml, connectionxml;
	
	private Document dom;
	
	/**
	 * SPACE and LOCATIONS are used without null checks, so a document lacking either throws a
	 * NullPointerException here. getElementsByTagName searches every descendant, not just direct
	 * children, so a tag nested anywhere below the root is found and the first match in document
	 * order is taken.
	 */
	XML(Document dom) {
		this.dom = dom;
		configxml = dom.getDocumentElement();
		spacexml = (Element)configxml.getElementsByTagName("SPACE").item(0);
		locationsxml = (Element)spacexml.getElementsByTagName("LOCATIONS").item(0);
		locationsxml.getElementsByTagName("LOCATION");
		movementxml = (Element)configxml.getElementsByTagName("MOVEMENT").item(0);
		if (configxml.getElementsByTagName("OBJECTS") != null) {
			// OBJECTLIST is looked for only under OBJECTS, and TEXTURELIST only under TEXTURES.
			objectsxml = (Element) configxml.getElementsByTagName("OBJECTS").item(0);
			if ((objectsxml != null) && (objectsxml.getElementsByTagName("OBJECTLIST") != null))  {
				objectlistxml = (Element) objectsxml.getElementsByTagName("OBJECTLIST").item(0);
			}
		}
		if (configxml.getElementsByTagName("PARENTMAPS") != null) {
			parentmapsxml = (Element) configxml.getElementsByTagName("PARENTMAPS").item(0);
		}
		if (configxml.getElementsByTagName("TEXTURES") != null) {
			texturesxml = (Element) configxml.getElementsByTagName("TEXTURES").item(0);
			if (texturesxml != null)  {
				texturelistxml = (Element) texturesxml.getElementsByTagName("TEXTURELIST").item(0);
			}
		}
		if (configxml.getElementsByTagName("CAMERA") != null) {
			cameraxml = (Element) configxml.getElementsByTagName("CAMERA").item(0);
		}
		// SOUNDS is looked for only inside AUDIO.
		audioxml = (Element)configxml.getElementsByTagName("AUDIO").item(0);
		if (audioxml != null) {
			soundsxml = (Element)audioxml.getElementsByTagName("SOUNDS").item(0);
		}
		weatherxml = (Element)configxml.getElementsByTagName("WEATHER").item(0);
		formxml = (Element)configxml.getElementsByTagName("FORM").item(0);
		effectsxml = (Element)configxml.getElementsByTagName("EFFECTS").item(0);
		lightsxml = (Element)configxml.getElementsByTagName("LIGHTS").item(0);
		mudstringsxml = (Element)configxml.getElementsByTagName("MUDSTRINGS").item(0);
		mobxml = (Element)configxml.getElementsByTagName("MOB").item(0);
		actoranimationsxml = (Element)configxml.getElementsByTagName("ACTORANIMATIONS").item(0);
		actionsxml = (Element)configxml.getElementsByTagName("ACTIONS").item(0);
		menusxml = (Element)configxml.getElementsByTagName("MENUS").item(0);
		statsxml = (Element)configxml.getElementsByTagName("STATS").item(0);
		musicsxml = (Element)configxml.getElementsByTagName("MUSICS").item(0);
		roomxml = (Element)configxml.getElementsByTagName("ROOM").item(0);
		skeletonsxml = (Element)configxml.getElementsByTagName("SKELETONS").item(0);
		storyboardsxml = (Element)configxml.getElementsByTagName("STORYBOARDS").item(0);
		connectionxml = (Element)configxml.getElementsByTagName("CONNECTION").item(0);
		youxml = (Element)configxml.getElementsByTagName("YOU").item(0);
		fontsxml = (Element)configxml.getElementsByTagName("FONTS").item(0);
		mapsxml = (Element)configxml.getElementsByTagName("MAPS").item(0); 
	}
    			
	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so a missing value and an
	 * empty value both yield def.
	 */
	public static String getAttribute(Element elem, String attribute, String def) {
		String res = def;
		if (elem != null) {
			res = elem.getAttribute(attribute);
			if ((res == null) || res.equals("")) {
				res = def;
			}
		}
		return res;
	}

	/**
	 * Text that is not a number makes Float.valueOf throw NumberFormatException instead of
	 * returning def; "1.5" gives 1.5f.
	 */
	public static float getFloatAttribute(Element elem, String attribute, float def) {
		float res = def;
		if (elem != null) {
			String val = elem.getAttribute(attribute);
			if ((val != null) && !val.equals("")) {
				res = Float.valueOf(val).floatValue();
			}
		}
		return res;
	}
	
	public static int getIntegerAttribute(Element elem, String attribute, int def) {
		int res = def;
		if (elem != null) {
	        String val = elem.getAttribute(attribute);
	        if ((val != null) && !val.equals("")) {
	        	// A percent sign after the first character marks a relative value, returned as a
	        	// negative number: "50%" gives -50 while "50" gives 50. Every percent sign is
	        	// stripped before parsing.
	        	if (val.indexOf("%") > 0) {
	        		res = -Integer.valueOf(val.replaceAll("%", ""));
	        	} else {
	        		res = Integer.valueOf(val).intValue();
	        	}
	        }
		}
		return res;		
	}

	public static boolean getBooleanAttribute(Element elem, String attribute, boolean def) {
		boolean res = def;
		if (elem != null) {
			String val = elem.getAttribute(attribute);
			if ((val != null) && !val.equals("")) {
				// Only the exact lowercase words true and false are recognised; "TRUE" or "yes"
				// leaves the default.
				if (val.equals("true")) {
					res = true;
				} else if (val.equals("false")) {
					res = false;
				}
			}
		}
		return res;		
	}
	
	public static Color3f getColorAttribute(Element elem, String attribute, Color3f def) {
		Color3f res = def;
		if (elem != null) {
			String val = elem.getAttribute(attribute);
			if ((val != null) && !val.equals("")) {
				// The text is converted by Misc.HTMLColorToColor3f, the same converter that turns
				// the hex strings into the sky defaults.
				res = Misc.HTMLColorToColor3f(val);
			}
		}
		return res;
	}
	
	public static char getCharAttribute(Element elem, String attribute, char def) {
		char res = def;
		if (elem != null) {
			String val = elem.getAttribute(attribute);
			if ((val != null) && !val.equals("")) {
				// Only the first character is kept, so "abc" yields 'a'.
				res = val.charAt(0);
			}
		}
		return res;
	}
	
}
