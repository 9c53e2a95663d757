/*
 * Holds static settings, read from one XML element, that map mud coordinates onto raw scene
 * coordinates and look up ground heights on a terrain model. The constructor stores the unparsed
 * levels and obstacle strings and starts empty lists for them. setTerrain must run afterwards to
 * turn those strings into group index lists, resolved against the model the terrain was cloned
 * from. Height lookups go to the terrain model's collision test and fall back to terrainz times
 * rawscale when there is no terrain or no hit. The value -999 stands for "no height" throughout.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class Space
{
public static ModelItem terrain;
public static float rawscale = 1;
public static float rawxoffset;
public static float rawyoffset;
/**
 * -999 means unset, and then no fallback height is available.
 */
public static float terrainz;
public static String levelsstr;
public static String obstaclestr;
public static boolean terrainstayon;
public static ArrayList<Integer[]> levels;
public static ArrayList<Integer> obstacle;
public static int mudwidth;
public static int mudheight;

Space(Element spacexml)
{
	mudwidth = XML.getIntegerAttribute(spacexml, "mudwidth", -1);
	mudheight = XML.getIntegerAttribute(spacexml, "mudheight", -1);
	terrainz = XML.getFloatAttribute(spacexml, "terrainz", -999);
	rawscale = XML.getFloatAttribute(spacexml, "rawscale", 1);
	rawxoffset = XML.getFloatAttribute(spacexml, "rawxoffset", 0);
	rawyoffset = XML.getFloatAttribute(spacexml, "rawyoffset", 0);
	levelsstr = XML.getAttribute(spacexml, "levels", "");
	obstaclestr = XML.getAttribute(spacexml, "obstacle", "");
	terrainstayon = XML.getBooleanAttribute(spacexml, "terrainstayon", false);
	
	levels = new ArrayList<Integer[]>();
	obstacle = new ArrayList<Integer>();
}

public static Vector3f getRawPosition(float mudx3d, float mudy3d, float alt, int l, boolean checkobstacle)
{
	// X is negated and mud y becomes raw z, with the offsets added before scaling; e.g. rawscale
	// 2, rawxoffset 3, mudx3d 1 gives rawx = -2 - 6 = -8.
	float rawx = -mudx3d * rawscale - rawxoffset * rawscale;
	float rawz = mudy3d * rawscale + rawyoffset * rawscale;
	// The lookup gets -rawz, the same second coordinate that getCollisionHeight passes to the
	// collision test.
	float hgt = getRawHeight(rawx, -rawz, l, checkobstacle);
	// -999 passes through unchanged so callers can detect a missing height; otherwise ground plus
	// scaled altitude is negated, e.g. hgt 4, alt 1, rawscale 2 gives -6.
	if (hgt != -999) hgt = -(hgt + (alt * rawscale));
	return new Vector3f(rawx, hgt, rawz);
}

public static Vector3f getRawRelPosition(float relx, float rely, float relz)
{
	float raw_relx = -relx * rawscale;
	float raw_relz = rely * rawscale;
	// Relative vectors take no offsets; only the axis swap, the sign changes and the scale apply.
	float raw_rely = -(relz * rawscale);
	return new Vector3f(raw_relx, raw_rely, raw_relz);
}

public static float getCollisionHeight(float mudx3d, float mudy3d, int l, boolean checkobstacle)
{
	if (terrain == null || terrain.model == null) return -999f;
	else return terrain.model.getCollision(-mudx3d * rawscale - rawxoffset * rawscale, -(mudy3d * rawscale + rawyoffset * rawscale), l, checkobstacle);
}

public static float getRawHeight(float rawmudx3d, float rawmudy3d, int l, boolean checkobstacle)
{
	if (terrain == null || terrain.model == null)
	{
		// Without a terrain model, a set terrainz gives a flat ground height.
		if (terrainz != -999) return getRawDist(terrainz);
		else return -999;
	}
	else
	{
		float collision = terrain.model.getCollision(rawmudx3d, rawmudy3d, l, checkobstacle);
		// A collision miss also falls back to the flat terrainz height, when one is set.
		if (collision == -999 && terrainz != -999) return getRawDist(terrainz);
		else return collision;
	}
}

public static float getRawDist(float mudz3d)
{
	return mudz3d * rawscale;
}

public static void setTerrain(ModelItem aterrain)
{
	terrain = aterrain;
	
	int i, j;
	
	//Levels
	if (levelsstr != null && !levelsstr.equals(""))
	{
		// Each comma-separated entry must contain a colon; only the text after the first colon (up
		// to any second colon) is kept, as either a group name or "start..end".
		String[] groups = levelsstr.split(",");
		for (i = 0; i < groups.length; i++)
		{
			groups[i] = groups[i].split(":")[1];
		}
		if (groups.length > 0)
		{
			for(int k = 0; k < groups.length; k++)
			{
				String startgroup = null;
				String endgroup;
				String[] endgroups = groups[k].split("\\.\\.");
				if (endgroups.length == 1) endgroup = endgroups[0];
				else
				{
					endgroup = endgroups[1];
					startgroup = endgroups[0];
				}
				int ind = ((ModelItem)terrain.clonedfrom).getGroupByName(endgroup);
				// An entry is added only when the list has no level at its index yet, and an
				// unknown end group is skipped. Without a start group, a level starts right after
				// the previous level's last group: with g3 at index 3 and g7 at index 7,
				// "a:g3,b:g7" gives levels 0..3 and 4..7.
				if (ind >= 0 && levels.size() <= k)
				{
					int start;
					if(startgroup != null) start = ((ModelItem)terrain.clonedfrom).getGroupByName(startgroup);
					else if (levels.isEmpty()) start = 0;
					else start = levels.get(levels.size()-1)[levels.get(levels.size()-1).length-1].intValue() + 1;
					Integer[] level = new Integer[ind + 1 - start];
					for (j = start; j <= ind; j++)
					{
						level[j - start] = j;
					}
					levels.add(level);
				}
			}
		}
	}
	
	//Obstacles
	if (obstaclestr != null && !obstaclestr.equals(""))
	{
		String[] dirs = obstaclestr.split(",");
		for (i = 0; i < dirs.length; i++)
		{
			// Every group whose name equals the entry is added, so repeated names in the string
			// add repeated indices.
			for (j = 0; j < ((ModelItem)terrain.clonedfrom).groups.length; j++)
			{
				if (dirs[i].equals(((ModelItem)terrain.clonedfrom).groups[j].name))
				{
					obstacle.add(j);
				}
			}
		}
	}
}
}
