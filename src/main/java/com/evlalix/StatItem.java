/*
 * One HUD stat entry, bound to a live scene object whose first object is a HUD text or sprite
 * item. Touch tests use that item's screen rectangle, grown by Movement's extra sizes, with y
 * flipped against Renderer.height.
 */
package com.evlalix;

class StatItem
{
public String name;
public int x;
public int y;
public StatType type;
public String value;
public String icon;
public String story;
public String caption;
public boolean touch;
public boolean visible;
public Position positionclone;
public long start;

StatItem()
{
	visible = false;
}

String getIconName()
{
	if(icon != null && !icon.equals("")) return icon;
	else return name;
}

void clear()
{
	// Removes the bound object from the live list; hudSpriteItem is kept.
	if (positionclone != null) Renderer.objectsLive.remove(positionclone);
	hudTextItem = null;
	positionclone = null;
}

void setVisible(boolean visible)
{
	// The text item takes precedence over the sprite item.
	if (hudTextItem != null) hudTextItem.visible = visible;
	else if (hudSpriteItem != null) hudSpriteItem.visible = visible;
	this.visible = visible;
}

float isTouchedDist(int x, int y)
{
	HudSpriteItem useHud;
	if (hudSpriteItem != null) useHud = hudSpriteItem;
	else useHud = hudTextItem;
	if (useHud != null)
	{
		float hudwidth = (useHud.width * useHud.tmpscale) + Movement.hudextrawidth;
		float hudheight = (useHud.height * useHud.tmpscale) + Movement.hudextraheight;
		if (x > useHud.screenx && x < useHud.screenx + hudwidth && y < Renderer.height - useHud.screeny && y > Renderer.height - useHud.screeny - hudheight)
		{
			//Return distance
			return MathLib.vectorDistance(x, y, useHud.screenx, Renderer.height - useHud.screeny);
		}
	}
	// -1 means no bound HUD item or a touch outside it.
	return -1;
}

boolean isTouched(int x, int y)
{
	return (isTouchedDist(x, y) >= 0);
}

public HudSpriteItem hudSpriteItem;
public HudTextItem hudTextItem;
}
