package com.evlalix;

import android.graphics.Bitmap;

class MapItem
{
	String filename;
	Bitmap bitmap;
	String dotcolor;
	String dotcharacter;
	float minx, maxx, miny, maxy;
	
	int xoffset = 0, yoffset = 0;		//How much to offset the starting map by
	boolean autoplacement = true;		//Whether to auto-place the region
	boolean yflip = false;  			//Whether we flip the y co-ordinates (so our map will be drawn from top to bottom, rather than bottom to top)
	boolean visible = false;			//Whether we've been made visible, or not
	
}
