/*
 * A list of live positions, with a lookup returning the first whose name matches, or null.
 */
package com.evlalix;

import java.util.Vector;

public class ObjectsLive  extends Vector<Position>{

	Position getByName(String name) {
		for (int i=0; i<size(); i++)
			if (get(i).name.equals(name)) return get(i);
		return null;
	}
	
}
