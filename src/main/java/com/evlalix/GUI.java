/*
 * Holds global interface settings read from a form element into static fields and shows a splash
 * stat during start-up. execute is polled and clears the splash once, the first time Misc.start is
 * below -5, loading has finished and there is no connection. hasinit stops it from doing so again.
 */
package com.evlalix;

import org.w3c.dom.Element;

public class GUI {
	
	public static boolean showtitle = true;
	public static long onresumetime = 2000L;
	public static int timer = 500;
	
	public static String title,configresettext,splash,backgroundimage;
	
	GUI(Element formxml) {

		// Building a GUI resets hasinit, so the splash can be cleared again after the settings are
		// reloaded.
		hasinit = false;
		
		if (formxml !=null) {
			title = XML.getAttribute(formxml,"title","");
			showtitle = XML.getBooleanAttribute(formxml,"showtitle",true);
						
			fontsize = XML.getIntegerAttribute(formxml,"fontsize",-1);
			// Seconds in XML become milliseconds: 2.5 gives 2500.
			onresumetime = (int)(1000*XML.getFloatAttribute(formxml,"onresumetime",2.0f));
			
			configresettext = XML.getAttribute(formxml,"configresettext","Restart App");
			splash = XML.getAttribute(formxml,"splash","");
			
			backgroundimage = XML.getAttribute(formxml,"backgroundimage","");
			
			timer = XML.getIntegerAttribute(formxml,"timer",timer);
		}
		
	}
	
	static boolean hasinit = false;
	static StatItem splashStatItem;
	
	static int fontsize = -1;
	
	static void initialise() {
		// splashStatItem stays null when no splash is configured, and both clearing paths check
		// for that.
		if (splash!=null && !splash.equals(""))
			splashStatItem = Misc.stats.setStat(splash);
	}
	
	static void clearSplash() {
		if (splashStatItem!=null)
			splashStatItem.clear();
	}
	
	static void execute() {
		if (!hasinit && Misc.start<-5 && !Misc.loading.isLoading() &&Misc.game.connectionState==ConnectionState.CS_NONE ) {
			
			hasinit= true;
			if (splashStatItem!=null)
				splashStatItem.clear();
		}
	}

}
