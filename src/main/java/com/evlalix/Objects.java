/*
 * Holds one named object template parsed from an OBJECT element: its settings and the scene items
 * that make it up. The constructor reads each attribute with a default. It then creates one scene
 * item for each recognised direct child element, by tag name. Unrecognised children and text nodes
 * are skipped.
 */
package com.evlalix;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Objects extends Vector<SceneObjectItem> {

	/**
	 * Compared against Math.random() when the object is created, so 1 means always shown.
	 */
	float randomvisibility = 1;
	public String name;
	String alias, alias2, color, aliascolor, actiontype, menu, wieldbone, mobtextobject;
	float wieldx, wieldy, wieldz, wieldturn, turnspeed, movespeed, cleartime;
	boolean visible;
	
	/**
	 * Used for an empty item list, as Position does for its live items.
	 */
	Objects() {
	}
	
	Objects(Element objectsxml) {
		
		// With no element, name stays null, visible stays false and randomvisibility stays 1.
		if (objectsxml==null) return;

		name = XML.getAttribute(objectsxml, "name", ""); 
		alias = XML.getAttribute(objectsxml, "alias", ""); 
		alias2 = XML.getAttribute(objectsxml, "alias2", ""); 
		// Stored in upper case so later comparisons do not depend on the case written in the XML.
		color = XML.getAttribute(objectsxml, "color", "").toUpperCase();
		aliascolor = XML.getAttribute(objectsxml, "aliascolor", "");
		actiontype = XML.getAttribute(objectsxml, "actiontype", "");
		menu = XML.getAttribute(objectsxml, "menu", "");
		randomvisibility = XML.getFloatAttribute(objectsxml, "randomvisibility", 1);
		wieldbone = XML.getAttribute(objectsxml, "wieldbone", ""); 
		wieldx = XML.getFloatAttribute(objectsxml, "wieldx", 0); 
		wieldy = XML.getFloatAttribute(objectsxml, "wieldy", 0); 
		wieldz = XML.getFloatAttribute(objectsxml, "wieldz", 0); 
		wieldturn = XML.getFloatAttribute(objectsxml, "wieldturn", 0); 
		// The speeds and cleartime default to -1 when the attribute is absent.
		turnspeed = XML.getFloatAttribute(objectsxml, "turnspeed", -1); 
		movespeed = XML.getFloatAttribute(objectsxml, "movespeed", -1); 
		mobtextobject = XML.getAttribute(objectsxml, "mobtextobject", ""); 
		cleartime = XML.getFloatAttribute(objectsxml, "cleartime", -1); 
		visible = XML.getBooleanAttribute(objectsxml, "visible", true);
		
		// Only direct children are read here, unlike the descendant search used for OBJECT
		// elements.
		NodeList objects = objectsxml.getChildNodes();
		for (int i = 0; i < objects.getLength(); i++) {
			SceneObjectItem sceneObjectItem = null;
			if (objects.item(i).getNodeName().equals("MODEL")) sceneObjectItem = new ModelItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("ACTOR")) sceneObjectItem =  new ActorItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("CUBE")) sceneObjectItem =  new CubeItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("PLANE")) sceneObjectItem =  new PlaneItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("EFFECT")) sceneObjectItem =  new EffectItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("SPRITE")) sceneObjectItem =  new SpriteItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("SPHERE")) sceneObjectItem =  new SphereItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("HUDSPRITE")) sceneObjectItem =  new HudSpriteItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("HUDTEXT")) sceneObjectItem =  new HudTextItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("FLATTEXT")) sceneObjectItem =  new FlatTextItem((Element) objects.item(i));
			else if (objects.item(i).getNodeName().equals("LIGHT")) {
				sceneObjectItem =  new LightObjectItem((Element) objects.item(i));
				// A light whose lightItem is null is dropped instead of being added.
				if (((LightObjectItem)sceneObjectItem).lightItem==null)
					sceneObjectItem = null;
			}
			if (sceneObjectItem!=null) this.add(sceneObjectItem);
		}
	}
}
