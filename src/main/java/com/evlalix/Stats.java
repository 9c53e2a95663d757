/*
 * Holds the HUD stat entries read from the STAT children of a stats element, along with font
 * settings and whether any stat accepts touch. initialise binds every ST_SCREENALWAYS entry to a
 * HUD object through setStat. Lookups by name return the first match. Touch picks the nearest hit
 * among visible, touchable stats.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//ArrayList of StatItem

public class Stats extends ArrayList<StatItem>
{
public String fontname;
public int fontsize;
/**
 * Set when at least one stat has touch enabled.
 */
public boolean hastouch = false;

Stats(Element statsxml)
{
	if (statsxml != null)
	{
		fontname = XML.getAttribute(statsxml, "fontname", "");
		// -1 when the attribute is absent.
		fontsize = XML.getIntegerAttribute(statsxml, "fontsize", -1);
		
		NodeList stats = statsxml.getElementsByTagName("STAT");
		for (int i = 0; i < stats.getLength(); i++)
		{
			Element statelement = (Element)stats.item(i);
			
			StatItem statItem = new StatItem();
			
			statItem.name = statelement.getAttribute("name");
			statItem.x = XML.getIntegerAttribute(statelement, "x", 0);
			statItem.y = XML.getIntegerAttribute(statelement, "y", 0);
			statItem.icon = XML.getAttribute(statelement, "icon", "");
			statItem.story = XML.getAttribute(statelement, "story", "");
			statItem.caption = statelement.getAttribute("caption");
			statItem.touch = XML.getBooleanAttribute(statelement, "touch", false);
			if(statItem.touch) hastouch = true;
			
			statItem.type = StatType.ST_PANEL;
			String type = XML.getAttribute(statelement, "type", "");
			// Only screenalways stats start visible; an unknown type stays ST_PANEL.
			statItem.visible = false;
			if (type.equals("screen")) statItem.type = StatType.ST_SCREEN;
			else if (type.equals("screenscroll")) statItem.type = StatType.ST_SCREENSCROLL;
			else if (type.equals("screenalways"))
			{
				statItem.type = StatType.ST_SCREENALWAYS;
				statItem.visible = true;
			}
			else if (type.equals("story")) statItem.type = StatType.ST_STORY;
			
			add(statItem);
		}
	}
}

void initialise()
{
	//Loop stats already loaded
	//If is ST_SCREENALWAYS, make clone
	
	for (int i = 0; i < size(); i++)
	{
		if (get(i).type == StatType.ST_SCREENALWAYS) setStat(get(i).name);
	}
}

public StatItem getStat(String name)
{
	for (int i = 0; i < size(); i++)
	{
		// Duplicate names resolve to the earliest entry.
		if (get(i).name.equals(name)) return get(i);
	}
	return null;
}

StatItem getByTouch(int x, int y)
{
	//Is touched
	float mindist = 999;
	int mindistind = -1;
	for (int i = 0; i < size(); i++)
	{
		if (get(i).touch && get(i).visible)
		{
			float dist = get(i).isTouchedDist(x, y);
			if (dist >= 0 && dist < mindist)
			{
				mindist = dist;
				mindistind = i;
			}
		}
	}
	return (mindistind >= 0 ? get(mindistind) : null);
}

public void clearHudTextScroll()
{
	for (int i = 0; i < size(); i++)
	{
		StatItem statItem = get(i);
		// Only scroll stats bound to a text item are cleared.
		if (statItem.hudTextItem != null && statItem.type == StatType.ST_SCREENSCROLL) statItem.clear();
	}
}

StatItem setStat(String name)
{
	StatItem statItem = getStat(name);
	if (statItem != null)
	{
		//Map stat to hud - if scenery doesnt exist in hud, create it
		if (statItem.positionclone == null) statItem.positionclone = Misc.objectList.createObject(name);
		// If the object cannot be created, the stat is returned with no HUD binding.
		if (statItem.positionclone == null) return statItem;
		
		//Set reference to hud text item 
		if (statItem.positionclone.objectsLive.get(0) instanceof HudTextItem) statItem.hudTextItem = ((HudTextItem)statItem.positionclone.objectsLive.get(0));
		else statItem.hudSpriteItem = ((HudSpriteItem)statItem.positionclone.objectsLive.get(0));
	}
	return statItem;
}
}
