/*
 * Builds the list of particle-effect settings from the EFFECT elements under an XML element, one
 * EffectsItem each, and lets callers find them by name and load their textures once a GL context
 * exists. Attributes left out fall back to the defaults given here. particles, speed, life, zoom
 * and randomfade are not read here and keep the EffectsItem defaults.
 */
package com.evlalix;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Effects extends ArrayList<EffectsItem> {
	
	Effects(Element effectsxml) {
		
		if (effectsxml!=null) {
			// getElementsByTagName searches all descendants, not only direct children, so nested
			// EFFECT elements are included too.
			NodeList effects = effectsxml.getElementsByTagName("EFFECT");
			
			for (int i=0;i<effects.getLength();i++) {
				Element effectelement = (Element)effects.item(i);
				EffectsItem effect = new EffectsItem();  
				effect.name = effectelement.getAttribute("name");
				effect.texture = effectelement.getAttribute("texture");
				effect.relive = XML.getBooleanAttribute(effectelement,"relive",true);
				effect.rainbow = XML.getBooleanAttribute(effectelement,"rainbow",false);
	
				effect.xpull = XML.getFloatAttribute(effectelement,"xpull",0.0f);
				effect.ypull = XML.getFloatAttribute(effectelement,"ypull",1.5f);
				effect.xspeed = XML.getFloatAttribute(effectelement,"xspeed",0.0f);
				effect.yspeed = XML.getFloatAttribute(effectelement,"yspeed",0.0f);
				effect.slowdown = XML.getFloatAttribute(effectelement,"slowdown",8.0f);
				effect.distprop = XML.getFloatAttribute(effectelement,"distprop",0.5f);
				effect.fade = XML.getFloatAttribute(effectelement,"fade",0.02f);
				
				
				
				add(effect);
			}
		}
	}
	
	/**
	 * Linear search that returns the first match, so a later duplicate name is never found; an
	 * unknown name gives null.
	 */
	public EffectsItem getEffectsItem(String name) {
		
		
			for (int i=0;i<size();i++) {
				if (get(i).name.equals(name)) {
					return get(i);
				}
			}
		
		return null;
	}
	
	public void initialise(GL10 gl) {
		
		for (int i=0;i<size();i++) {
			get(i).initialise(gl);
		}
			
		
	}
}
