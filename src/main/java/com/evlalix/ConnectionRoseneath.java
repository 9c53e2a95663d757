/*
 * Sets up one open island room with a weather menu, and keeps the time of day across sessions in
 * shared settings. connect() restores the saved time, defaulting to 12, disconnect() saves the
 * current one, and reset() writes 12 back.
 */
package com.evlalix;

import android.content.SharedPreferences;

public class ConnectionRoseneath extends ConnectionFakeMud {
	
	ConnectionRoseneath(){
		statlines = new String[] {"msg0","msg1","msg2"};
		thisplayer = new RoseneathPlayer();
	}

	void connect(){
		super.connect();
		// load the last weather time this was connected with

        time.time(Misc.settings.getFloat("weathertime", 12f));
        // The weather submenu has four entries whose commands RoseneathPlayer handles.
        menu.addMenu("weather", null, "weather", null, "weather", MenuList.MenuType.MT_GENERATED_ALWAYS, true, 0);
        menu.addMenu("weather", "Night", "night", MenuList.MenuType.MT_GENERATED_ALWAYS);	
        menu.addMenu("weather", "Day", "day", MenuList.MenuType.MT_GENERATED_ALWAYS);	
        menu.addMenu("weather", "Sunset", "sunset", MenuList.MenuType.MT_GENERATED_ALWAYS);	
        menu.addMenu("weather", "Fog", "fog", MenuList.MenuType.MT_GENERATED_ALWAYS);	


		island = new Island();
		island.setXY(0f,0f);
		island.minx=-50f; island.maxx=50f; island.miny=-50f; island.maxy=50f;
		rooms.add(island);
		
        thisplayer.movePlayer(island);
	}
	
	void reset(){
	    super.reset();
        SharedPreferences.Editor editor = Misc.settings.edit();
        editor.putFloat("weathertime", 12f);
        editor.commit();
	}
	
	void disconnect(){
		super.disconnect();
        SharedPreferences.Editor editor = Misc.settings.edit();
        editor.putFloat("weathertime",Weather.time);
        editor.commit();
	}
	

	class RoseneathPlayer extends Player {	
	
		void command(String comm){
			super.command(comm);
            
			// Weather commands are ignored while the player is dead.
			if(!thisplayer.dead){
            // Each preset sets a fixed time: 0, 12 or 19.
            if(comm.equals("night")) time.time(0f);
            else if(comm.equals("day")) time.time(12f);
            else if(comm.equals("sunset")) time.time(19f);
            else if(comm.equals("fog")){
                // Fog toggles: only an exact 0 turns it on at 1, and any other value turns it off.
                if(Weather.fog == 0f){
                    Weather.setFog(1.0f);
                }
                else{ Weather.setFog(0f);}
            }
		}
		}
		
		void heartbeat(){
			super.heartbeat();
		}
		
	}
	
	
	class Island extends RoomObject {
		
		void init(){
			super.init();
			
		}
	}
	
	Island island;
}
