/*
 * Position extended with its source objects and an include rectangle and group list used by
 * StaticPosition.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;

class StaticPositionItem extends Position
{
Objects objects;

ArrayList<Integer> includegroups;
float includeleft;
float includebottom;
float includeright;
float includetop;

StaticPositionItem(Element parentmapxml)
{
	super(parentmapxml);
}
}
