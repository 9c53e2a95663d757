/*
 * Holds the command words sent to the MUD server, read from an XML element into static fields. An
 * empty sendxy makes Movement send move commands instead of coordinates.
 */
package com.evlalix;

import org.w3c.dom.Element;

public class MudStrings
{
	static String move;
	static String quit;
	static String shout;
	static String facing;
	static String centerbutton;
	
	static String beforeconnect;
	static String beforeconnect2;
	static String sendxy;

	MudStrings(Element mudstringsxml)
	{
		quit = "quit";
		shout = "shout";
		
		if(mudstringsxml != null)
		{
			quit = XML.getAttribute(mudstringsxml, "quit", quit);
			// move keeps its earlier value when the attribute is missing. With a null element,
			// only quit and shout are reset.
			move = XML.getAttribute(mudstringsxml, "move", move);
			facing = XML.getAttribute(mudstringsxml, "facing", "");
			shout = XML.getAttribute(mudstringsxml, "shout", shout);
			
			centerbutton = XML.getAttribute(mudstringsxml, "centerbutton", "");
			
			beforeconnect = XML.getAttribute(mudstringsxml, "beforeconnect", "");
			beforeconnect2 = XML.getAttribute(mudstringsxml, "beforeconnect2", "");
			sendxy = XML.getAttribute(mudstringsxml, "sendxy", "");
		}
	}
}
