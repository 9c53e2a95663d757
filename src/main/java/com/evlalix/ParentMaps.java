/*
 * Reads the parent maps from an element's direct children. Only STATICPOSITION and
 * INTERMEDIATEPOSITION create entries, and each is linked back to this list. createStaticPositions
 * builds the static maps. On every call, execute passes the camera's current x and y to each map's
 * changeMap.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ParentMaps extends ArrayList<ParentMap> {

	public float imagemapxoffset=0, imagemapyoffset=0;
	
	public ParentMaps(Element parentmapsxml) {
		
		if (parentmapsxml==null) return;
		
		imagemapxoffset = XML.getFloatAttribute(parentmapsxml, "imagemapxoffset", 0);
		imagemapyoffset = XML.getFloatAttribute(parentmapsxml, "imagemapyoffset", 0);
		
		NodeList parentmaps = parentmapsxml.getChildNodes();
		for (int i = 0; i < parentmaps.getLength(); i++) {
			String nodeName = parentmaps.item(i).getNodeName();
			// The other tags listed pass this filter but create nothing below.
			if (nodeName.equals("STATICPOSITION") || nodeName.equals("INTERMEDIATEPOSITION") 
				|| nodeName.equals("INTERMEDIATEMAP") || nodeName.equals("STATICMAP") || nodeName.equals("ROOMMAP")
				|| nodeName.equals("MOBPOSITION")  || nodeName.equals("YOUPOSITION")) {
				Element parentmapxml = (Element) parentmaps.item(i);
				ParentMap parentmap = null;
				if (parentmapxml.getTagName().equals("STATICPOSITION")) parentmap = new StaticPosition(parentmapxml);
				else if (parentmapxml.getTagName().equals("INTERMEDIATEPOSITION")) parentmap = new IntermediatePosition(parentmapxml);
				if (parentmap!=null) {
					parentmap.parent = this;
					add(parentmap);
				}
			}
		}

	}
	
	public void createStaticPositions() {
		for (int i=0; i<size(); i++) {
			if (get(i) instanceof StaticPosition)
				((StaticPosition) get(i)).makeMap();
		}
	}
	
	public void setMudPosition(float x, float y) {
		for (int i=0; i<size(); i++) {
			if (get(i) instanceof IntermediatePosition)
				((IntermediatePosition) get(i)).changeMap(x, y);
			else if (get(i) instanceof StaticPosition)
				((StaticPosition) get(i)).changeMap(x, y);
		}
	}
	
	void execute() {
		// set positions from the camera
		setMudPosition(Camera.curx, Camera.cury);
	}
	
}
