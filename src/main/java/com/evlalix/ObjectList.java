/*
 * Builds the catalogue of object templates from OBJECT elements and turns them into positions in
 * the renderer's live list. Each OBJECT yields one Objects entry, plus one freshly parsed copy for
 * each non-empty alias and alias2, renamed to that alias. After loading, each ModelItem's hascopy
 * is set to 1 if another model in the list shares its filename, and to 0 otherwise. createObject
 * picks a random template matching a name and clones its items into a new Position. It then
 * inserts that Position into Renderer.objectsLive at a place chosen by its first item's render
 * mode.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ObjectList extends ArrayList<Objects> {

	float hudscalemetric;
	
	ObjectList(Element objectlistxml) {
		if (objectlistxml==null) return;
		// If the element is null the constructor returns early and this stays 0.
		if (XML.getBooleanAttribute(objectlistxml, "hudscalemetric", false)) hudscalemetric = Misc.metrics.density;
		else hudscalemetric = 1;
		NodeList objectsxml = objectlistxml.getElementsByTagName("OBJECT");
		for (int j=0; j<objectsxml.getLength(); j++) {
			Element objectxml = (Element) objectsxml.item(j);
			Objects objects = new Objects(objectxml);
			add(objects);

			
			if (objects.alias!=null && !objects.alias.equals("") ) {
				// Parsed again from the XML rather than shared, so the alias entry gets its own
				// item objects.
				objects = new Objects(objectxml);
				objects.name = objects.alias;
				add(objects);
			}
			if (objects.alias2!=null && !objects.alias2.equals("") ) {
				objects = new Objects(objectxml);
				objects.name = objects.alias2;
				add(objects);
			}
		}

		
		//calculate hascopy for ModelItems
		for (int j=0; j<size(); j++) {
			Objects objects = get(j);
			for (int k=0; k<objects.size(); k++) {
				if (objects.get(k) instanceof ModelItem) {
					ModelItem modelItem = (ModelItem) objects.get(k);
					// -1 means not yet decided; a model already marked 1 by an earlier comparison
					// skips this scan.
					if (modelItem.hascopy==-1) {
						//compare against all other models
						for (int l=0; l<size(); l++) {
							Objects objects2 = get(l);
							for (int m=0; m<objects2.size(); m++) {
								if (objects2.get(m) instanceof ModelItem) {
									ModelItem modelItem2 = (ModelItem) objects2.get(m);
									if (modelItem!=modelItem2 && modelItem2.filename.equals(modelItem.filename)) {
										modelItem.hascopy=1;
										modelItem2.hascopy=1;
									}
								}
							}
						}
						if (modelItem.hascopy==-1) modelItem.hascopy=0;
					}
				}
			}
		}
	}
	
	public Objects getObject(String objectname) {
		ArrayList<Objects> found = new ArrayList<Objects>();
		for (int i=0; i<size(); i++) {
			Objects object = get(i);
			// Only the text before the first slash is matched, e.g. "tree/oak" matches entries
			// named "tree"; when several entries share that name, one is chosen uniformly at
			// random.
			String[] name = objectname.split("/");
			if (name[0]!=null && object.name.equals(name[0])) found.add(object);
		}
		if (found.size()>0) return found.get((int) (Math.random()*found.size()));
		return null;
	}
	
	public Position createObject(String objectname) {
		Objects objects = getObject(objectname);
		Position position = null;
		if (objects!=null) {
			// A randomvisibility of 0.3 creates the position about 30% of the time, and 1 always
			// creates it; otherwise null is returned.
			if (Math.random()<objects.randomvisibility) {
				position = new Position();
				position.visible = objects.visible;
				position.name = objects.name;
				position.name3D = objectname;
				for (int i=0; i<objects.size(); i++) {
					SceneObjectItem sc = objects.get(i).clone(); 
					position.objectsLive.add(sc);
					sc.setRelXY(sc.x, sc.y, sc.z);
					sc.parent = position;
				}
				if (position.objectsLive.size()==0) {
					System.err.println("ISZERO" + position.name + " " + objectname);
				}
				// world sort objects
				else {
					int ind=-1;
					// RM_BACK2 positions go to the front of the list.
					if (position.objectsLive.get(0).rendermode == RenderMode.RM_BACK2) ind=0;
					else if (position.objectsLive.get(0).rendermode == RenderMode.RM_BACK) {
						// find first non back2
						for (int i=0; i<Renderer.objectsLive.size(); i++) {
							// RM_BACK positions are inserted just before the first entry whose
							// first item is not RM_BACK2, or appended if there is none.
							if (ind==-1 && Renderer.objectsLive.get(i).objectsLive.size()>0 && Renderer.objectsLive.get(i).objectsLive.get(0).rendermode!=RenderMode.RM_BACK2) ind=i;
						}
					}
					else {
						// added on FRONT
						for (int i=Renderer.objectsLive.size()-1; i>=0; i--) {
							if (ind==-1) {
								if (Renderer.objectsLive.get(i).objectsLive.size()==0) {
									Renderer.objectsLive.remove(i);
								}
								else if (Renderer.objectsLive.get(i).objectsLive.get(0).rendermode!=RenderMode.RM_FRONT) ind=i;
							}
						}
					}
					if (ind>=0) Renderer.objectsLive.add(ind, position);
					else Renderer.objectsLive.add(position);
				}
			}
		}
		return position;
	}
	
}
