/*
 * Holds one storyboard entry, and getInterval returns its interval times 1000, using the owning
 * board's interval when its own is negative.
 */
package com.evlalix;

class StoryItem
{
	public String filename;
	public String caption;
	public String fontcolor;
	public String sound;
	public float interval;
	StoryBoard parent;
	int getInterval()
	{
		// Example: interval -1 on a board with interval 20 gives 20000, and 2.5 gives 2500, with
		// any fraction truncated.
		return (interval < 0) ? (int)(parent.interval * 1000) : (int)(interval * 1000);  
	}

}
