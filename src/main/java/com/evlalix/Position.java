/*
 * A placed instance holding the transform fields from BaseObjectItem, the naming and copy settings
 * read from XML, and the scene items cloned into it. clearObjectsLive sets each item's delete flag
 * before emptying the list. clone copies the name, transform and visibility onto a given Position
 * and returns it.
 */
package com.evlalix;

import org.w3c.dom.Element;

public class Position extends BaseObjectItem {
	public String name, alias, alias2, alias3, alias4, alias5;
	public int copycount = 1;
	public boolean primary, pick, copyclone=true;
	public String name3D, sound;
	public float copydist, copyturn;
	public boolean noseed=false;
	boolean visible=true;
	boolean roomclear=true;
	Objects objectsLive;
	
	Position() {
		super(null);
		// Used by createObject, which fills the name fields and live items itself.
		objectsLive = new Objects();
	}
	
	public Position(Element positionxml) {
		super(positionxml);
		name = XML.getAttribute(positionxml, "name", ""); 	
		alias = XML.getAttribute(positionxml, "alias", ""); 	
		alias2 = XML.getAttribute(positionxml, "alias2", ""); 	
		alias3 = XML.getAttribute(positionxml, "alias3", ""); 	
		alias4 = XML.getAttribute(positionxml, "alias4", ""); 	
		alias5 = XML.getAttribute(positionxml, "alias5", ""); 	
		primary = XML.getBooleanAttribute(positionxml, "primary", false);
		pick = XML.getBooleanAttribute(positionxml, "pick", false);
		// Without the attribute, copycount stays 1 and copyclone stays true.
		copycount = XML.getIntegerAttribute(positionxml, "copycount", copycount);
		copydist = XML.getFloatAttribute(positionxml, "copydist", 1.0f);
		copyturn = XML.getFloatAttribute(positionxml, "copyturn", 0.0f);
		copyclone = XML.getBooleanAttribute(positionxml, "copyclone", copyclone);
		visible = XML.getBooleanAttribute(positionxml, "visible", true);
		objectsLive = new Objects();
	}
	
	public void clearObjectsLive()
	{
		for (int i=objectsLive.size()-1; i>=0; i--)
		{
			objectsLive.get(i).delete = true;
		}
		objectsLive.clear();
	}
	
	/**
	 * Copies only name, rotation, scale, random offsets, visibility and position; aliases, copy
	 * settings and live items are left as they were on the target.
	 */
	public Position clone(Position position)
	{
		position.name = name;
		position.turn = turn;
		position.roll = roll;
		position.pitch = pitch;
		position.scale = scale;
		position.randscale = randscale;
		position.randx = randx;
		position.randy = randy;
		position.randz = randz;
		position.scalex = scalex;
		position.scaley = scaley;
		position.scalez = scalez;
		position.visible = visible;
		position.x = x;
		position.y = y;
		position.z = z;
		return position;
	}		
}
