/*
 * A named list of positions linked to its owning ParentMaps, with a separate live-position list.
 */
package com.evlalix;

import java.util.ArrayList;

class ParentMap extends ArrayList<Position>{

	String name;
	ParentMaps parent;
	
	ArrayList<Position> positionsLive = new ArrayList<Position>();
	
}
