/*
 * Holds fixed placements read from the POSITION elements of a map element. makeMap creates each
 * named object with random offsets and scale, and loads the terrain for primary positions through
 * Space.setTerrain. changeMap then shows or hides model groups depending on whether a point lies
 * inside each position's include rectangle. makeMap must run first, since changeMap needs the
 * objects and objectsLive it fills.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class StaticPosition extends PositionMap
{
public StaticPosition()
{
	super(null);
}

/**
 * Last integer cell handled by changeMap; -1 makes the first call run.
 */
int lastx = -1;
int lasty = -1;

public StaticPosition(Element parentmapxml)
{
	super(null);
	if (parentmapxml != null)
	{
		// Loop through POSITIONs;
		NodeList positions = parentmapxml.getElementsByTagName("POSITION");
		for (int j = 0; j < positions.getLength(); j++)
		{
			//Get Element
			Element positionxml = (Element)positions.item(j);
			
			//Create StaticPositionItem (Position)
			String includegroupsstr = XML.getAttribute(positionxml, "includegroups", "");
			StaticPositionItem position = new StaticPositionItem(positionxml);
			// Format is "left,bottom,right,top:groups", with groups given as indices or "a..b"
			// ranges, e.g. "-5,-5,65,325:0,1..3" gives groups 0, 1, 2 and 3. A wrong piece count
			// leaves the rectangle at its defaults, and a non-number throws NumberFormatException.
			if (!includegroupsstr.equals(""))
			{
				//Include Groups left, bottom, right, top: -5,-5,65,325:0,1
				String[] strs = includegroupsstr.split(":");
				if (strs.length == 2)
				{
					String[] strs2 = strs[0].split(",");
					if (strs2.length == 4)
					{
						position.includeleft = Float.valueOf(strs2[0]);
						position.includebottom = Float.valueOf(strs2[1]);
						position.includeright = Float.valueOf(strs2[2]);
						position.includetop = Float.valueOf(strs2[3]);

						String groupsstr = strs[1];
						if (groupsstr != null && !groupsstr.equals(""))
						{
							//Parse groupsstr
							String[] groups = groupsstr.split(",");
							// An empty group list leaves includegroups null, so changeMap ignores
							// this position.
							if (!groups[0].equals(""))
							{
								//If not blank
								position.includegroups = new ArrayList<Integer>();

								for (int i = 0; i < groups.length; i++)
								{
									String[] range = groups[i].split("\\.\\.");
									if (range.length == 2)
									{
										int start = Integer.valueOf(range[0]);
										int end = Integer.valueOf(range[1]);
										for (int k = start; k <= end; k++)
										{
											position.includegroups.add(k);
										}
									}
									else position.includegroups.add(Integer.valueOf(groups[i]));
								}
							}
						}
					}
				}
			}
			// Positions are kept even without include groups.
			add(position);
		}
	}
}

public void makeMap()
{
	//Create static positions for list
	for (int j = 0; j < size(); j++)
	{
		StaticPositionItem position = (StaticPositionItem)get(j);
		String objectname = position.name;
		if (objectname != null && !objectname.equals(""))
		{
			Position positionclone = Misc.objectList.createObject(objectname);
			// A name that createObject cannot build is skipped.
			if (positionclone != null)
			{
				//Get the object
				position.objects = Misc.objectList.getObject(objectname);
				//Clone position attributes
				positionclone = position.clone(positionclone);
				//Set position and up/down, with random
				positionclone.setXY(position.x + (float)Math.random() * position.randx - position.randx / 2f, position.y + (float)Math.random() * position.randy - position.randy / 2f, position.z + (float)Math.random() * position.randz - position.randz / 2f, position.l);
				//Set scale, with random
				positionclone.scale = position.scale + (float)Math.random() * position.randscale - position.randscale / 2f;
				//Take the clone's live objects and track the position as live
				position.objectsLive = positionclone.objectsLive;
				// Only positions that got a clone are tracked as live.
				positionsLive.add(position);
				// Load terrain
				if (position.primary)
				{
					// The primary position's first live object is taken as the terrain and must be
					// a ModelItem.
					ModelItem terrain = ((ModelItem)positionclone.objectsLive.get(0));
					terrain.loadModel();
					Space.setTerrain(terrain);
					
					// The clone is reset to the exact position without the random offsets, and its
					// raw coordinates are computed with zero height.
					positionclone.x = position.x;
					positionclone.y = position.y;
					positionclone.z = position.z;
					positionclone.rawx = -Space.rawscale * position.x - Space.rawxoffset;
					positionclone.rawy = 0;
					positionclone.rawz = Space.rawscale * position.y + Space.rawyoffset;
				}
			}
		}
	}
}

public void changeMap(float mudx, float mudy)
{
	// Calls within the same integer cell do nothing; e.g. 3.2 and 3.9 both truncate to 3.
	if (lastx == (int)mudx && lasty == (int)mudy) return;
	for (int j = 0; j < size(); j++)
	{
		StaticPositionItem position = (StaticPositionItem)get(j);
		if (position.includegroups != null)
		{
			//Have position and list of included groups
			if (position.objectsLive != null && position.objectsLive.size() > 0)
			{
				// Groups are toggled on the model fetched as the position's objects, not on its
				// live clone.
				if (position.objects.get(0) instanceof ModelItem)
				{
					ModelItem modelItem = (ModelItem)position.objects.get(0);
					if (modelItem.groups != null)
					{
						//Is inside group?
						boolean inside;
						// Bounds are inclusive on all four sides.
						if (mudx >= position.includeleft && mudx <= position.includeright && mudy >= position.includebottom && mudy <= position.includetop)
						{
							inside = true;
						}
						else inside = false;
						
						for (int i = 0; i < modelItem.groups.length; i++)
						{
							//Should group appear?
							boolean insidegroup;
							if (position.includegroups.indexOf(i) >= 0) insidegroup = true;
							else insidegroup = false;
							// A group shows when membership matches insideness: with includegroups
							// [0,1] on three groups, inside shows 0 and 1, while outside shows
							// only 2.
							modelItem.groups[i].visible = (inside && insidegroup) || (!inside && !insidegroup);
						}
					}
					else System.out.println("nullstatic");
				}
			}
		}
	}
	// The cell is stored only after a full pass, so an early return leaves it unchanged.
	lastx = (int)mudx;
	lasty = (int)mudy;
}

}
