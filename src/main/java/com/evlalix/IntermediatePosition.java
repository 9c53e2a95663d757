/*
 * Spawns scene objects for map positions that lie within a square window around a point and clears
 * them when the point moves away. changeMap does nothing until the integer cell of the point
 * changes. It first clears the live objects of tracked positions outside the window. It then
 * creates objects for visible, named positions inside the window that have none, with a random
 * jitter applied to location, scale and turn.
 */
package com.evlalix;

import org.w3c.dom.Element;

class IntermediatePosition extends PositionMap {
	
	public int width;

	/**
	 * -999 serves as the "no previous cell" value, so the first changeMap call does the work.
	 */
	int lastx = -999;
	int lasty = -999;
	
	public IntermediatePosition () {
		super(null);
	}
	
	public IntermediatePosition (Element parentmapxml) {
		super(parentmapxml);

		this.width = XML.getIntegerAttribute(parentmapxml, "width", 5);

	}

	public void changeMap(float x, float y) {
		// The casts truncate toward zero, so x values of 3.2 and 3.9 count as the same cell and
		// skip the update.
		if ((this.lastx == (int)x) && (this.lasty == (int)y)) {
			return;
		}
		// Half the window side. A width of 5 around x=10 accepts positions strictly between 7.5
		// and 12.5, and the same holds on y.
		float width2 = this.width / 2f;
		float xposition;
		float yposition;

		// remove objects whose positions are no longer live
		for (int j = this.positionsLive.size()-1; j >= 0 ; j--) {
			Position position = this.positionsLive.get(j);
			xposition = position.x;
			yposition = position.y;
			if ((xposition > x-width2 && xposition < x+width2 && yposition > y-width2 && yposition < y+width2) == false) {
				if (position.objectsLive.size() > 0) {
					position.clearObjectsLive();
				}
			}
		}

		// for each position see if its within range
		for (int j = 0; j < this.size(); j++) {
			Position position = this.get(j);
			if (!position.visible)
				continue;
			xposition = position.x;
			yposition = position.y;
			if (xposition > x-width2 && xposition < x+width2 && yposition > y-width2 && yposition < y+width2) {
				String objectname = position.name;
				if ((objectname != null) && !objectname.isEmpty()) {
					if (position.objectsLive.size() == 0) {
						// The new object is created by name, has the position's data copied onto
						// it, and then its coordinates are jittered.
						Position positionclone = Misc.objectList.createObject(objectname);
						positionclone = position.clone(positionclone);
						// need to adjust position x,y,z,l by random amounts
						positionclone.setXY(position.x+(float)Math.random()*position.randx-position.randx/2, position.y+(float)Math.random()*position.randy-position.randy/2, position.z+(float)Math.random()*position.randz-position.randz/2, position.l);
						// need to adjust scale by random amount
						positionclone.scale = position.scale+(float)Math.random()*position.randscale-position.randscale/2;
						positionclone.turn = position.turn+(float)Math.random()*position.randturn-position.randturn/2;
						
						// move objectlive to positionclone objectsLive
						if (positionclone.objectsLive != null) {
							// The original position takes ownership of the clone's objects, so the
							// emptiness check above keeps it from spawning a second set.
							position.objectsLive = positionclone.objectsLive;
							this.positionsLive.add(position);
						}
					}
				}
			}
		}

		this.lastx = (int)x;
		this.lasty = (int)y;
	}

}
