/*
 * Builds a list of storyboards from STORYBOARD elements, each holding STORY items read with
 * per-attribute defaults, and links every item and board back to its owner. Each frame, execute
 * advances only the boards whose enabled flag is set. With bundle true, enable and disable only
 * post a Message whose Bundle carries type "story" through Misc.handler. With bundle false they
 * act at once, and enabling a board by name first switches off every board that is already
 * enabled.
 */
package com.evlalix;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StoryBoards extends ArrayList<StoryBoard>
{
	StoryBoards(Element storyboardsxml)
	{
		if (storyboardsxml != null)
		{
			// getElementsByTagName matches descendants at any depth, not only direct children.
			NodeList storyboards = storyboardsxml.getElementsByTagName("STORYBOARD");
			
			for (int j = 0; j < storyboards.getLength(); j++)
			{
				Element storyboardelement = (Element)storyboards.item(j);
				
				StoryBoard storyBoard = new StoryBoard();

				storyBoard.name = XML.getAttribute(storyboardelement, "name", "");
				// A board interval of 20 applies when the attribute is absent, and items that have
				// no interval of their own fall back to it.
				storyBoard.interval = (XML.getFloatAttribute(storyboardelement, "interval", 20f));
				NodeList stories = storyboardelement.getElementsByTagName("STORY");

				for (int i = 0; i < stories.getLength(); i++)
				{
					Element storyelement = (Element)stories.item(i);
					StoryItem storyItem = new StoryItem();
					
					storyItem.filename = XML.getAttribute(storyelement, "filename", "");
					storyItem.caption = XML.getAttribute(storyelement, "caption", "");
					storyItem.fontcolor = XML.getAttribute(storyelement, "fontcolor", "ffffff");
					storyItem.sound = XML.getAttribute(storyelement, "sound", "");
					// -1 marks an item with no interval of its own, which StoryItem.getInterval
					// replaces by the board's value.
					storyItem.interval = XML.getFloatAttribute(storyelement, "interval", -1f);
					storyBoard.add(storyItem);
					// getInterval reads the board's interval through this parent link.
					storyItem.parent = storyBoard;
				}

				storyBoard.parent = this;
				add(storyBoard);

			}
		}
	}

	
	public void execute(float deltatime)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).enabled)
			{
				get(i).execute(deltatime);
			}
		}
		
	}
	

	/**
	 * With bundle true nothing changes here; the request is only posted, with disable set to true.
	 */
	public void disable(boolean bundle)
	{
    	if (bundle)
    	{
    		Message msg = new Message();
    		Bundle b = new Bundle();
    		b.putString("type", "story");
    		b.putBoolean("disable", true);
    		msg.setData(b);
 
    		Misc.handler.sendMessage(msg);
    	}
    	else
		{
			for (int i = 0; i < size(); i++)
			{
				if (get(i).enabled) get(i).enable(false);
			}
		}
		
	}
	
	public void enable(String name, String caption, boolean bundle)
	{
    	if (bundle)
    	{
    		Message msg = new Message();
    		Bundle b = new Bundle();
    		b.putString("type", "story");
    		b.putString("name", name);
    		b.putString("caption", caption);
    		msg.setData(b);
 
    		Misc.handler.sendMessage(msg);
    	}
    	else
    	{
	    	StoryBoard sb = getStoryBoardByName(name);
	    	if (sb != null)
			{
				disable(false);
	    		// A non-empty caption overwrites the first item's caption, so the board must hold
	    		// at least one item for get(0) to succeed.
	    		if (caption != null && !caption.equals("")) sb.get(0).caption = caption;
	    		sb.enable(true);
				
			}
    	}
	}
	
	/**
	 * Returns the first board whose name equals the argument, or null; a board's name is "" when
	 * its attribute was missing.
	 */
	public StoryBoard getStoryBoardByName(String name)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).name.equals(name)) return get(i);
		}
		return null;
	}

	
}
