/*
 * Builds the list of named world positions from the POSITION elements of an XML map and finds them
 * again by name near a point. The constructor reads each element's copy attributes and creates one
 * or more copies in a line or a grid. Each copy goes through addposition, which stores it plus one
 * clone for every nonblank alias, so alias names can be searched like the base name. findObject
 * scans every stored entry, aliases included, keeps the hits within a square window and sorts them
 * by distance to pick one.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//this object contains a list of the positions in the world
//and allows them to be loaded and accessed

class PositionMap extends ParentMap
{
    public PositionMap(Element parentmapxml)
    {
        if(parentmapxml != null)
        {
            //load and create positions - and aliases of positions
            NodeList positions = parentmapxml.getElementsByTagName("POSITION");
            for(int j = 0; j < positions.getLength(); j++)
            {
                Element positionxml = (Element) positions.item(j);
                float copycount = XML.getFloatAttribute(positionxml,"copycount",1);
                float copycountw = XML.getFloatAttribute(positionxml,"copycountw",-1);
                // A copycountw of -1 means the attribute is absent, so the width count falls back
                // to copycount.
                if(copycountw == -1)copycountw = copycount;
                float copycounth = XML.getFloatAttribute(positionxml,"copycounth",1);
                float copydist = XML.getFloatAttribute(positionxml,"copydist",1);
                float copyturn = XML.getFloatAttribute(positionxml,"copyturn",0);
                // With a single row the copies lie on a line rotated by copyturn degrees;
                // otherwise they form an axis-aligned grid, and copyturn is ignored.
                if (copycounth == 1)
                {
                    // Offsets run from -(int)(w/2) to +(int)(w/2): copycountw 3 gives -1,0,1 (3
                    // copies), 4 gives -2..2 (5 copies), and the default 1 gives only 0, the
                    // original spot.
                    for (int i = -(int)(copycountw / 2f); i <= (int)(copycountw  / 2f); i++)
                    {
                        Position position;
                    	position = new Position(positionxml);
                    	// With copydist 2 and copyturn 90, the copy at i = 1 gets x += 2*cos(90°)
                    	// ≈ 0 and y += 2.
                    	position.x = (float) (position.x + i * copydist * Math.cos(Math.toRadians(copyturn)));
                    	position.y = (float) (position.y + i * copydist * Math.sin(Math.toRadians(copyturn)));
                        addposition(position);
                    }
                }
                else
                {
                    for (int i = -(int)(copycountw / 2f); i <= (int)(copycountw / 2f); i++)
                    {
                        // With copycountw 3 and copycounth 2, both i and k run over -1..1, giving
                        // 9 copies spaced copydist apart.
                        for (int k = -(int)(copycounth / 2f); k <= (int)(copycounth / 2f); k++)
                        {
                            Position position;
                            position = new Position(positionxml);
                            position.x=position.x+i*copydist;
                            position.y=position.y+k*copydist;
                            addposition(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * range is the side of a square centred on (sx, sy). ptr picks the ptr-th nearest matching
     * hit, counted from 0. If ptr is past the hits, the nearest hit is returned; if there are no
     * hits, null is returned.
     */
    public Position findObject(float sx,float sy,String onthis2,int ptr,float range)
    {
        // Only the text before the first "/" is compared, so "door/enter" matches positions named
        // "door".
        String onthis = onthis2.split("/")[0];    //handle /enter etc bits
        //find all the objects matching this (taking account of the range)
        //and order by distance keep retaining the nth item matching this
        ArrayList<Vector3f> hits  = new ArrayList<Vector3f>();
        for (int j=0 ;  j< size() ; j++)
        {
            Position position = get(j);
            float xposition = position.x;
            float yposition = position.y;
            // The bounds are exclusive: with range 10 around (0,0), x and y must each lie strictly
            // between -5 and 5.
            if ((xposition > sx - range  / 2 && xposition <  range  / 2 + sx && yposition > sy - range  / 2 && yposition <  range  / 2 + sy) && position.name.equals(onthis))
            {
                //distance from the search point to this position
                float distance = Misc.vectorDistance(new Vector3f(sx, sy, 0), new Vector3f(xposition, yposition, 0));
                // This is an insertion sort that stores the distance in x and the list index in y.
                // A hit is placed before the first strictly farther one, so equal distances keep
                // their scan order.
                int insertpos = hits.size();
                for (int i = 0; i<hits.size(); i++)
                {
                    if (distance < hits.get(i).x)
                    {
                        insertpos = i;
                        break;
                    }
                }

                hits.add(insertpos, new Vector3f(distance,j,0));
            }
        }
        Position hit;
        if (ptr < hits.size())
        {
            int n = (int)hits.get(ptr).y;
            hit = get(n);
        }
        else
        {
            if (hits.size() > 0)
            {
                int n = (int)hits.get(0).y;
                hit = get(n);
            }
            else
            {
                hit = null;
            }
        }

        return hit;
    }

    /**
     * Alias clones keep the original's coordinates and differ only in name. Each of the five alias
     * fields is checked in turn, and null or empty ones are skipped.
     */
    void addposition(Position position)
    {
    	add(position);

        if (position.alias != null && !position.alias.equals(""))
        {
        	Position aliasposition = new Position();
            aliasposition = position.clone(aliasposition);
        	aliasposition.name = position.alias;
            add(aliasposition);
        }

        if (position.alias2 != null && !position.alias2.equals(""))
        {
        	Position aliasposition = new Position();
        	aliasposition = position.clone(aliasposition);
        	aliasposition.name = position.alias2;
            add(aliasposition);
        }

        if (position.alias3 != null && !position.alias3.equals(""))
        {
        	Position aliasposition = new Position();
        	aliasposition = position.clone(aliasposition);
        	aliasposition.name = position.alias3;
            add(aliasposition);
        }

        if (position.alias4 != null && !position.alias4.equals(""))
        {
        	Position aliasposition = new Position();
        	aliasposition = position.clone(aliasposition);
        	aliasposition.name = position.alias4;
            add(aliasposition);
        }

        if (position.alias5 != null && !position.alias5.equals(""))
        {
        	Position aliasposition = new Position();
        	aliasposition = position.clone(aliasposition);
        	aliasposition.name = position.alias5;
            add(aliasposition);
        }
    }
}
