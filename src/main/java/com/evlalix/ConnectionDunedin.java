/*
 * Builds one walkable street scene on top of ConnectionFakeMud and runs a timed race to the
 * station. connect() creates RoomA and its objects: the tram, the horse and cart, the rideable
 * horse, the pedestrian, the train and the tram-stop markers. The nested DunedinPlayer turns menu
 * command strings into walks, tram and horse actions and the race. The outer fields starttraintick
 * and lastwalkto are shared state read by the player, tram and pedestrian code. connect() must run
 * before home() or any command, because both dereference roomA. Weather time is read from settings
 * in connect() and written back in disconnect() and reset().
 */
package com.evlalix;

import android.content.SharedPreferences;

public class ConnectionDunedin extends ConnectionFakeMud {

	/**
	 * Holds -1 while no race runs and the start time in milliseconds while one does. The "game"
	 * command sets it. Arrival, a missed train, a pedestrian hit and home() each put it back to
	 * -1, and heartbeat only treats values above 0 as a running race.
	 */
	long starttraintick = -1;
	/**
	 * Race length in seconds. The player's heartbeat declares the train missed at 89 elapsed
	 * seconds and can start the train after 60.
	 */
	int traintime=90; // max train time
	RoomA roomA;
	
	/**
	 * Start point shared by home(), the "exchange" walk target and the welcome dialog, which only
	 * shows within 2 units of it.
	 */
	float gameinitx = -21.75f;
	float gameinity = -40.2f; 

	
	/**
	 * Set by startWalk(). Tram.heartbeat holds the tram still until 30000 ms have passed since
	 * this tick, then clears it back to -1.
	 */
	long lastwalkto = -1; // tick when we last did a command to walk
	
	/**
	 * A heartbeat of 1000 makes heartbeat / 1000 equal 1 in Tram.heartbeat, so speed there is
	 * distance per beat.
	 */
	ConnectionDunedin(){
		statlines = new String[3];
		statlines[0]= "msg0";
		statlines[1]= "msg1";
		statlines[2]= "msg2";
		thisplayer = new DunedinPlayer();
		heartbeat = 1000;
	}

	
	/**
	 * Gets off the tram first so immobility is cleared and the tram menu is restored, then places
	 * the player at the start. Setting maxind to -1 means moveMan's test closestind != maxind
	 * passes, so the pedestrian is placed again. Setting starttraintick to -1 ends any race.
	 */
	void home(){
		if (roomA.tram.on){
			roomA.tram.getOff();
		}
		thisplayer.setXY(gameinitx,gameinity, 0, 0, 0);
		thisplayer.movePlayer(roomA); // reset currentroom so the room objects get added
		thisplayer.setFacing("30", 2);
		roomA.man.maxind = -1; // force man to move
		starttraintick = -1;
		
		Camera.setPitch(-10);
	}

	class DunedinPlayer extends Player{
		/**
		 * move() sets this when the player moves while wielding. heartbeat clears it and plays
		 * idle once 500 ms pass with no movement, so horseclop plays once per spell of motion.
		 */
		boolean ridinghorse = false; // once on horse has to move within 500msecs to register as moving
		
		
		/**
		 * Its float result is added to the delay arguments of later walkto and setFacing calls, so
		 * those steps are scheduled after the walk to the octagon.
		 */
		float toOctagon(){
			return thisplayer.walkto(-21.0f,-22.6f, 0, true,0);
		}
		
		/**
		 * The timestamp pauses tram movement for 30 seconds. Clearing pendingCommands drops walks
		 * still queued from an earlier travel choice.
		 */
		void startWalk(){
			lastwalkto = System.currentTimeMillis();
			pendingCommands.clear();
		}
		
		/**
		 * The base command runs first. The branches below only run while the player is not dead,
		 * and unknown strings match no branch.
		 */
		void command(String comm){
			super.command(comm);
			// commands that cant be done if dead
			if (!thisplayer.dead){
				if (comm.equals("home")){
					home();
				}else
				if (comm.equals("exchange")){
					startWalk();
					float tick = 0;
					// Only detours through the octagon when mudy is above -24.2. From y = -30 the
					// player walks straight to the start with a delay of 2 and tick stays 0.
					if (Camera.mudy > -24.2){
						tick = toOctagon();
					}
					thisplayer.walkto(gameinitx,gameinity, 2+tick, true, 0);
					thisplayer.setFacing("s", 3+tick);
					msgLine("To Exchange");
				}else 
				if (comm.equals("station")){
					startWalk();
					float tick = 0;
					// Detours through the octagon only when west of x = -19.2, otherwise heads
					// straight east to the station.
					if (Camera.mudx < -19.2){
						tick = toOctagon();
					}
					thisplayer.walkto(-9.7f,-22.6f, 2+tick, true, 0);
					thisplayer.setFacing("e", 3+tick);
					msgLine("To Station");
				}else 
				if (comm.equals("george")){
					startWalk();
					// Always goes through the octagon. Facing is queued at 3+tick, after the walk
					// queued at 2+tick.
					float tick = toOctagon();
					thisplayer.setFacing("n", 3+tick);
					thisplayer.walkto(-21.0f,-9.7f, 2+tick, true, 0);
					msgLine("To George Street");
				}else 
				if (comm.equals("octagon")){
					startWalk();
					toOctagon();
					msgLine("To Octagon");
				}else
				if (comm.equals("horse")){
					// Wielding stands for riding here, so this toggles between dismounting and
					// mounting.
					if (thisplayer.isWielding()){
						roomA.horseride.dismount();
					}else{
						roomA.horseride.ride();
						if (Math.random() < 0.3){ // occasional rider call
							currentroom.playSound("hey");
						}
					}
				}else
				if (comm.equals("game")) {
					// Prepares the race before the timer starts: clears queued walks, frees and
					// places the player, sets donetrain to false so the train can run again, and
					// mounts the horse. It also drops the tram and story menus, resets the story
					// and pedestrian, and restores the street sound. The start time is stored
					// last.
					pendingCommands.clear();
					thisplayer.setImmobile(false);
					thisplayer.setXY(-21.35f, -36.16f, 0, 0, 0);
					thisplayer.setFacing("n");
					roomA.donetrain = false;
					
					roomA.horseride.ride();
					menu.removeMenu("tram");
					menu.removeMenu("story");
					roomA.currentstory = -1;
					roomA.man.maxind = -1; // force man to move
					roomA.man.setCaption("");
					// back to the street sound
					roomA.playSound("street");
					msgLine(new String[] {"Go go go!", "One and a half minutes till your train leaves."});
					starttraintick = System.currentTimeMillis();
				}else
				if (comm.equals("decline")) {
					msgLine("You forget about your train.");
				} else
				if (comm.equals("begingame")) {
					// Only offers the race dialog when none runs. Its buttons send "game" or
					// "decline" back through command.
					if (starttraintick == -1){
						info.addInfo("Get to the Station",
							new String[] {"<html>You slept in and have a train",
							  "to catch at 8.00AM leaving from Dunedin ",
							  "Station. Can you make it? You have",
							  "your horse. Watch out for pedestrians.",
							  "Sometimes dont look where they're going.",
							  "Look out for the signs pointing to the",
							  "station.</html>"}, "Race to Station", "game", 
							  "Forget it", "decline", null, null, 0);
					}else{
						msgLine(new String[] {"You are already on in the", "middle of a game."});
					}
				}else
				if (comm.equals("story")){
					// Forcing showStory first brings currentstory up to date with the player's
					// position, then the story's stat is toggled visible or hidden.
					roomA.showStory(true);
					if (roomA.currentstory >= 0){
						StatItem stat = Misc.stats.getStat(
								roomA.storyposition[roomA.currentstory].name);
						if (!stat.visible){
							stats.addStat(roomA.storyposition[roomA.currentstory].name);
						}else{
							stats.removeStat(roomA.storyposition[roomA.currentstory].name);
						}
					}
				}else
				if (comm.equals("tram")){
					if (!roomA.tram.on){
						roomA.tram.getOn();
					}else{
						roomA.tram.getOff();
					}
				}else 
				if (comm.equals("day")){
					// Toggles between noon and midnight. Any time other than 0 becomes 0.
					if (Weather.time == 0){
						time.time(12);
					}else{
						time.time(0);
					}
				}
			}
		}
		
		
		 void heartbeat(){
			 super.heartbeat();
			 if (ridinghorse){
				 // set back to idle after 500 msecs
				 if (System.currentTimeMillis() - lastmovetick > 500){
					 action("idle");
					 ridinghorse = false;
				 }
			 }
			 if (starttraintick > 0){
				// Whole seconds since the race began, truncated by the int cast.
				int totalsecondselapsed = (int) ((System.currentTimeMillis() - starttraintick)/1000);
				
				// game clock counting up from 7:58:30
				if (totalsecondselapsed < 30){
					stats.addStat("clock", "7:58:"+(totalsecondselapsed + 30), 0);
				}else{
					if ((totalsecondselapsed - 30) < 10){
						stats.addStat("clock", "7:59:0"+(totalsecondselapsed-30), 0);
					}else{
						stats.addStat("clock", "7:59:"+(totalsecondselapsed-30), 0);
					}
				}
				// Arrival within 1.5 units of the platform is checked first, so it wins over the
				// train and timeout branches in the same beat.
				if (MathLib.vectorDistance(-8.3f, -22.2f, Camera.mudx, Camera.mudy) < 1.5f){
					starttraintick = -1;
					roomA.horseride.dismount();
					msgLine("You MADE it");
					info.addInfo("Congratulations", new String[] {"You made it to your train.","Not a second too soon."},"Ok",null, "",null,"horse",null,0);
					currentroom.playSound("bagpipes", 4);
				}else if (totalsecondselapsed > traintime - 30 && 
						!roomA.donetrain && MathLib.vectorDistance(-8.3f, -22.2f, Camera.mudx, Camera.mudy) < 4){
					roomA.runTrain();
				}else
				if (totalsecondselapsed >= traintime-1){
					msgLine(new String[] {"You took to long to", "reach the station.","You missed your train."});
					info.msg("Missed Train",new String[] {"Unfortunately you missed your train.","Better luck next time."});
					thisplayer.action("grunt");
					roomA.horseride.dismount();
					starttraintick = -1;
				}
			 }
		 }
		
		/**
		 * While riding, the clop action plays once per spell of motion. The pedestrian hit test
		 * only runs during a race.
		 */
		void move(float angle){
			super.move(angle);
			if (thisplayer.isWielding()){
				// horse plopping
				if (!ridinghorse){
					action("horseclop");
					ridinghorse = true; // stops code repeating
				}
				if (starttraintick > 0){
					// check pedestrian 'collision'
					roomA.man.checkcollide();
				}
			}
		}
	}
	
	void connect(){
		super.connect();
		// Uses 12 when no weather time was saved.
		time.time(Misc.settings.getFloat("weathertime", 12));

		menu.addMenu("game", "Game", "begingame", null, "game", MenuList.MenuType.MT_GENERATED_ALWAYS,true,0);
		menu.addMenu("weather", "Day", "day", null, "weather", MenuList.MenuType.MT_GENERATED_ALWAYS,true,0);
		menu.addMenu("home", "Home", "home", null, "home", MenuList.MenuType.MT_GENERATED_ALWAYS,true,0);

		// The room bounds cap movement at y = -42.8 on the south side and ±50 elsewhere.
		roomA = new RoomA();
		roomA.setSound("street");
		roomA.setXY(1,1);
		roomA.minx = -50;
		roomA.maxx = 50;
		roomA.miny = -42.8f;
		roomA.maxy = 50;
		rooms.add(roomA);
		
		// setSpeed also records normalspeed in the Tram override. fastspeed is set separately and
		// used when the tram is out of view.
		roomA.tram = new Tram();
		roomA.tram.setName3D("tram"); // tram
		roomA.tram.setSpeed(0.1f);
		roomA.tram.fastspeed = 1.5f;
		roomA.addObject(roomA.tram);

		// wielding is horserider here otherwise we dont do collisions ...
		roomA.horse = new Monster();
		roomA.horse.setName3D("horse");
		roomA.addObject(roomA.horse);
		
		roomA.cart = new BaseObject();
		roomA.cart.setName3D("cart");
		roomA.addObject(roomA.cart);
		
		// The rideable horse is not added to the room here. moveHorse adds it near the player.
		roomA.horseride = new HorseRide();
		roomA.horseride.setName3D("horse/2");
		roomA.horseride.setFacing("n");
		roomA.horseride.setCollide(0.5f);
		
		// The pedestrian is placed and added by moveMan when the room initialises.
		roomA.man = new Man();

		// The train is only added to the room by runTrain.
		roomA.train = new BaseObject();
		roomA.train.setName3D("train"); // train
		roomA.train.setSpeed(0.2f);
		roomA.train.setXY(-3.55f, -14f, 0);
		
		// tram stop markers
		for (int i=0; i < roomA.trampositions.length; i+= 2 ){
			// One marker is placed per coordinate pair. Stops listed more than once in
			// trampositions get overlapping markers.
			BaseObject tramstop = new BaseObject();
			tramstop.setXY(roomA.trampositions[i], roomA.trampositions[i+1], 0);
			tramstop.setName3D("tramstop");
			roomA.addObject(tramstop);
		}
		
		if (((GameDunedin)Misc.game).otagoversion) {
			msgLine("Riverside Heritage Hall Version courtesy Example Studio");
		}
		msgLine("Welcome to Dunedin circa 1910");
		
		// Falls back to home() when no room was saved or the saved camera position is unusable (x
		// below -900 or a collision height of -999).
		RoomObject lastroom = rooms.getLastRoom();
		if (lastroom == null || (Camera.mudx < -900 || Space.getCollisionHeight(Camera.mudx, Camera.mudy, Room.level, true) == -999 )) {
			// no saved room or invalid position, start at home
			home(); 
		}else if (lastroom != null){
			thisplayer.movePlayer(lastroom);
		}
		
		// info dialog
		if (MathLib.vectorDistance(gameinitx,gameinity, Camera.mudx, Camera.mudy) < 2){
		
			// The introduction only appears when the player starts within 2 units of the start
			// point.
			info.addInfo(null,
					new String[] {"<html>Set in the town of <b>Dunedin</b> in New Zealand",
					  "around 1910 this recreation of <b>Dunedin</b>",
					  "includes the exchange which you can see",
					  "near here which has the clock tower &amp; further",
					  "north is the Octagon. North west is the train station.",
					  "Click on the camera icon below to see then and now pictures.",
					  "You can also ride the trams and the horses.</html>"}, "Ok",null, "",null, null, "t", 0);

			}
	}
	
	/**
	 * Stores noon so the next connect starts in daylight.
	 */
	void reset(){
		super.reset();
		SharedPreferences.Editor editor = Misc.settings.edit();
		editor.putFloat("weathertime", 12);
		editor.commit();
	}
	
	void disconnect(){ // close connection
		super.disconnect();

		SharedPreferences.Editor editor = Misc.settings.edit();
		// Saves the current weather time so connect() restores it next session.
		editor.putFloat("weathertime", Weather.time);
		editor.commit();
	}

	/**
	 * Drives the tram along RoomA.trampositions as a closed loop of x,y pairs. pos is the even
	 * index of the x value of the stop being approached.
	 */
	class Tram extends BaseObject{
		float fastspeed; // speed if in middle of street
		float normalspeed; // per heartbeat, how much we lerp forward by
		boolean on=false;
		/**
		 * Distance from the tram's centre, used by playerpos to seat a rider.
		 */
		float playeryoffset=-0.005f;
		int pos=0; // what stop along prop trampositions we are at
		boolean stopped=false; // have we just stopped this heartbeat
		
		/**
		 * Starts at the first stop with pos = 2, so the tram heads for the second stop and faces
		 * along that segment.
		 */
		void init(){
			setXY(roomA.trampositions[0],roomA.trampositions[1],0);
			pos += 2;
			float angle = tramangle();
			setFacing(MathLib.dirFromAngleStr(angle));
			super.init();
			
		}
		
		/**
		 * A distant tram jumps to the stop nearest the player, with pos set to that stop's index.
		 * The next heartbeat then finds startdist >= linedist and advances to the following stop.
		 * The rider is seated, made immobile and given an Off menu, and the travel menu is
		 * removed.
		 */
		void getOn(){
			on = true;
			// tram is far away, move it to the closest stop
			if (MathLib.vectorDistance(mobBase.position.x, mobBase.position.y, Camera.mudx, Camera.mudy)>2){
				Vector3f[] closest = roomA.closest();
				setXY(closest[0].x, closest[0].y, 0, true, 0, 0);
				pos = (int) closest[0].z; // yes we stuffed pos as 3rd float in Vector3f
				float angle = tramangle();
				setFacing(MathLib.dirFromAngleStr(angle), true);
			}
			
			menu.removeMenu("travel");
			
			thisplayer.setFacing(facing);
			float[] newpos = playerpos(mobBase.position.x, mobBase.position.y);
			menu.addMenu("tram", "Off", "tram", null, "tram", MenuList.MenuType.MT_GENERATED_ALWAYS,false,0);
			thisplayer.setXY(newpos[0], newpos[1], 0, 0, 0);
			thisplayer.setImmobile(true);
		}

		/**
		 * Frees the player and puts them at the tram's position. The tram menu changes back to
		 * boarding, and the travel menu returns.
		 */
		void getOff(){
			on = false;
			thisplayer.setImmobile(false);
			roomA.closest();
			thisplayer.setXY(mobBase.position.x, mobBase.position.y, 0, 0, 0);
			menu.addMenu("tram", "Tram", "tram", null, "tram", MenuList.MenuType.MT_GENERATED_ALWAYS,false,0);
			
			roomA.travelMenu(); // add the popup menu
		}
		
		void setSpeed(float speed){
			super.setSpeed(speed);
			normalspeed = speed;
		}
		
		/**
		 * Bearing from the previous stop to the target stop. For pos = 0 the previous stop is the
		 * last pair, which closes the loop. For pos = 2 it is the bearing from (-21.16, -42.44) to
		 * (-21.16, -30.44).
		 */
		float tramangle(){
			float angle;
			if (pos > 0){
				angle = MathLib.getBearing(
						   new float[] {roomA.trampositions[pos-2], roomA.trampositions[pos-1]}, 
						   new float[] {roomA.trampositions[pos], roomA.trampositions[pos+1]});
			}else{
				angle = MathLib.getBearing(
						   new float[] {roomA.trampositions[roomA.trampositions.length-2], roomA.trampositions[roomA.trampositions.length-1]}, 
						   new float[] {roomA.trampositions[pos], roomA.trampositions[pos+1]});
			}
			return angle;
		}
		
		/**
		 * Offsets the given point by playeryoffset along the tram bearing plus 45 degrees.
		 */
		float[] playerpos(float thex, float they){
			float angle = tramangle();
			float[] tmp = MathLib.vectorMoveFoward(thex, they, 45+angle, playeryoffset);
			return tmp;
		}
		
		/**
		 * Moves only when the player is in the tram area, no race runs and no walk started within
		 * 30 seconds.
		 */
		void heartbeat(){
			super.heartbeat();
			// heartreat is called ever second by default
			// only tram if we're in the main part of map, not dodgy bits on side
			if (
					(roomA.isTram()) && starttraintick == -1
					&& (
							(lastwalkto == -1)
							||
							(System.currentTimeMillis() - lastwalkto) > 30000
						)
				){
				lastwalkto = -1; // 30 secs have passed so reset lastwalkto
				// check how far from player, if off screen, faster so as player cant see
				if (MathLib.vectorDistance(Camera.mudx, Camera.mudy, x, y) > 3){
					speed = fastspeed;
				}else{
					if (speed == fastspeed){
						// 'slow down'
						action("tram",2);
						stopped = false;
						speed = normalspeed;
					}
				}
				
				// Each beat at normal speed has a 10% chance to stop, and each beat stopped has a
				// 50% chance to resume. After resuming, stopped stays true for one beat and is
				// then cleared, so two stops are always separated by at least one moving beat.
				if (speed == normalspeed && Math.random() < 0.1 && !stopped){
					speed = 0;
					stopped = true; // only stop if we havent heartbeated between
				}else if (speed == 0 && Math.random() < 0.5){
					speed = normalspeed;
				}else if (speed == normalspeed){
					stopped = false;
				}
			
				// linedist is the length of the current segment and startdist is how far the tram
				// is from its start. Once startdist reaches linedist the target has been reached
				// or passed.
				float linedist;
				if (pos > 0){
					linedist = MathLib.vectorDistance(roomA.trampositions[pos-2], roomA.trampositions[pos-1], 
							   roomA.trampositions[pos], roomA.trampositions[pos+1]);
				}else{
					linedist = MathLib.vectorDistance(roomA.trampositions[roomA.trampositions.length-2], roomA.trampositions[roomA.trampositions.length-1], 
											   roomA.trampositions[pos], roomA.trampositions[pos+1]);
				}
				
				float startdist;
				if (pos > 0){
					startdist = MathLib.vectorDistance(
							roomA.trampositions[pos-2], roomA.trampositions[pos-1], x, y);
				}else{
					startdist = MathLib.vectorDistance(
							roomA.trampositions[roomA.trampositions.length-2], roomA.trampositions[roomA.trampositions.length-1], x, y);
				}
				
				if (startdist >= linedist){
					// tram has moved to a new pos, grab new pos
					pos+=2;
					// With 10 pairs the length is 20, so pos 20 wraps to 0 and the tram keeps
					// looping.
					if (pos >= roomA.trampositions.length){
						pos = 0; // back to start
					}
					float angle = tramangle();
					setFacing(MathLib.dirFromAngleStr(angle), true);
					if (on){
						thisplayer.setFacing(facing);
					}
				}
					
				// Steps toward the target by speed * heartbeat / 1000. With the 1000 ms heartbeat
				// that is 0.1 units at the speed set in connect() and 1.5 when fast.
				float[] newpos = MathLib.vectorLerpByDist(
										new float[] {x, y},
										new float[] {roomA.trampositions[pos], roomA.trampositions[pos+1]},
									    speed * heartbeat / 1000);

				setXY(newpos[0], newpos[1], 0, true, 0, heartbeat / 1000); // keep movement timed to heartbeat
				
				// A rider is re-seated beside the tram every beat so they move with it.
				if (on){
					newpos = playerpos(x, y);
					thisplayer.setXY(newpos[0], newpos[1], 0, 0, heartbeat / 1000);
				}
			}
		}
	}
	

	
	/**
	 * Riding is shown by removing this standalone horse from the room and giving the player the
	 * horse model through youObject.
	 */
	class HorseRide extends Monster{
		int maxind = -1;
		long tickdismount = -1; // tick when we last dismounted, horse isnt moved for 30 seconds after
		
		
		/**
		 * Swaps the Ride entry for Unride and hides the travel menu while mounted.
		 */
		void ride(){
			currentroom.removeObject(this,0,false);
			thisplayer.youObject("horse");
			menu.addMenu("horse", "Unride", "horse", null, "horse", MenuList.MenuType.MT_GENERATED_ALWAYS,false, 0);
			menu.removeMenu("travel");
			
			msgLine("You ride the horse.");
		}
		
		/**
		 * The horse reappears 0.3 units ahead of the player, turned 20 degrees from the view
		 * direction. The dismount time is stored so moveHorse leaves the horse in place for 30
		 * seconds.
		 */
		void dismount(){
			float[] newpos = MathLib.vectorMoveFoward(Camera.mudx, Camera.mudy,
									Camera.mudturn-20, 0.3f); // -20 so on right side of player
			setXY(newpos[0],newpos[1],0);
			
			thisplayer.action("idle");
			currentroom.addObject(this);
			
			thisplayer.youObject(null);
			thisplayer.action("idle");
			tickdismount = System.currentTimeMillis();
			roomA.travelMenu();
			msgLine("You dismount the horse.");
		}
		
		/**
		 * Adds the Ride entry only while incollide is not yet set, so staying in contact does not
		 * add it again.
		 */
		boolean collide(BaseObject who){
			if (!incollide){
				 menu.addMenu("horse", "Ride", "horse", null, "horse", MenuList.MenuType.MT_GENERATED_ALWAYS,true,0);
			}
			return false;
		}
		
		/**
		 * Removes the Ride entry when contact ends.
		 */
		void uncollide(BaseObject who){
			if (incollide){
				 menu.removeMenu("horse");
			}
		}
		
	}
	
	/**
	 * A pedestrian placed at one group of four walkpositions values: start x, start y, end x and
	 * end y. maxind is the index of the start x.
	 */
	class Man extends Monster{
		int maxind = -1;
		boolean haswalked = false; // has this pedestrian walked in the last few seconds?
		
		void heartbeat(){
			super.heartbeat();
			// Walks at most once per placement. Each beat has a 20% chance to walk to the end
			// point while the player is within 2 units of the start. moveMan resets haswalked when
			// it places the pedestrian again.
			if (!haswalked && maxind >= 0){
				// 20% chance of moving
				if (Math.random() < 0.2f){
					if (MathLib.vectorDistance(Camera.mudx, Camera.mudy,
											   roomA.walkpositions[maxind], roomA.walkpositions[maxind+1]) < 2){
						walkto(roomA.walkpositions[maxind+2], roomA.walkpositions[maxind+3]);
						haswalked = true; // stops uneccessary repeated walks					
					}	
				}
			}
		}
		
		/**
		 * Angle from the group's start point to its end point. It needs maxind to be 0 or more.
		 */
		float getAngle(){
			float angle = MathLib.getAngleBetweenPoints(
				  new Vector3f(roomA.walkpositions[maxind], roomA.walkpositions[maxind+1], 0), 
			new Vector3f(roomA.walkpositions[maxind+2], roomA.walkpositions[maxind+3], 0));
			return angle;
		}
		
		/**
		 * Tests a point 0.4 units ahead of the camera. For a pedestrian turned 90 or 270 degrees,
		 * their x must be within 0.125 of the camera x and their y must lie between the camera and
		 * that point; otherwise the axes swap. With the camera at x = -21, a pedestrian at x =
		 * -21.1 passes the first test.
		 */
		void checkcollide(){
			boolean hascollided = false;
			if (isWalking()){
				float hitwidth = 0.25f;

				float[] newpos = Camera.vectorMoveForward(0.4f);
				// pedestrian facing 90 or 270 degrees
				if (mobBase.mudturn == 270 || mobBase.mudturn == 90){
					if (mobBase.position.x > (Camera.mudx-(hitwidth/2)) && mobBase.position.x < (Camera.mudx+(hitwidth/2))){
						
						hascollided = MathLib.isBetween(mobBase.position.y, newpos[1], Camera.mudy);
					}
				}else{
					if (mobBase.position.y > (Camera.mudy-(hitwidth/2)) && mobBase.position.y < (Camera.mudy+(hitwidth/2))){
						hascollided = MathLib.isBetween(mobBase.position.x, newpos[0], Camera.mudx);
					}
				}
				
				if (hascollided ){
					
					roomA.horseride.dismount();
					walkstop();
					// Turns the pedestrian 90 degrees away from its path.
					setFacing(MathLib.dirFromAngleStr(getAngle()-90),true); // turn ped another way
          
          thisplayer.faceObject(this); // turn player to face pedestrain

          // Dips the player 0.05 and restores the height with a delay of 8, matching the immobile
          // period below.
          thisplayer.setZ(-0.05f);
          thisplayer.setZ(0,8);
          
          thisplayer.action("grunt");
          
          thisplayer.setImmobile(true);
          thisplayer.setImmobile(false,8);
          
          // now kill the train
          starttraintick = -1;
					
					setCaption(new String[] {"Watch where","youre going"});
					msgLine(new String[] {"You hit a pedestrian", "and fall off your horse.",
							"You injure yourself and", "unfortunately you miss your train."});

				}
			}
				
		}
	
	}

	/**
	 * Holds the scene's data tables and recomputes the pedestrian, horse, tram-stop menu, photo
	 * menu and train as the player moves.
	 */
	class RoomA extends RoomObject{
		float horsecartxoffset = -0.2f;
		float horsecartyoffset = 0.2f;
		boolean donetrain=false;
		boolean isnearstop;
		
		BaseObject train; // train
		BaseObject cart; // dirt cart
		Monster horse;
		HorseRide horseride;
		Tram tram;
		Man man;
		
		/**
		 * Three x,y waiting spots; moveHorse uses the one nearest the player.
		 */
		float[] horsepositions = {-20.8f, -38.8f, // horses waiting 
							    -20.8f, -22.6f, // by pub
  								-9.5f, -23.2f}; // horses waiting by train
		
		/**
		 * Groups of four floats, a start point followed by an end point, which moveMan reads in
		 * steps of 4.
		 */
		float[] walkpositions = {-21.0f, -34.0f,  -21.8f, -34.0f, // walk up pos 1
				  				 -15.0f, -23.0f,  -15.0f, -22.5f, // walk up pos 1

				 				 -18.9f, -22.9f,   -18.9f, -22.46f, // walk by getoff tram


		   						-21.8f, -25.7f, -21.0f, -25.7f}; // walkdown pos 2
		
		/**
		 * The tram route as x,y pairs. Repeated stops make it run out and back along the streets
		 * before the loop wraps to the first pair.
		 */
		float[] trampositions = 
					{-21.16f,-42.44f, //  1 horses waiting 
				    -21.16f, -30.44f, // 2 left (west)
					-21.16f, -22.7f,  // 3 by pub
					-21.16f, -10.44f, // 4 corner by station
					-21.16f, -22.7f,  // 3 by pub, but opposite side of road     
					-15.0f, -22.7f,   // 5 walkpos1 lookdir west
					-10.9f, -22.7f,  // 6 right (east)
					-15.0f, -22.7f,   // 5 walkpos1 lookdir west
					-21.16f, -22.7f,  // 3 by pub
					-21.16f, -30.44f};// 2 left (west)

		
		/**
		 * Each entry gives a centre and a radius. showStory offers the photo for the nearest entry
		 * whose radius contains the player.
		 */
		StoryPosition[] storyposition ={ //				x		y		dist	
										new StoryPosition(-21.0f, -42.7f, 2.0f, 	"unionbank"),
										
										new StoryPosition(-20.6f, -35.5f, 1, 		"cargillmonument"),
										new StoryPosition(-20.6f, -35.5f, 2, 		"highstreet"),
 										
										new StoryPosition(-22.37f, -22.6f, 2,		"georgeburns"),
										new StoryPosition(-20.86f, -8.3f, 	2,		"georgehanover"),
										new StoryPosition(-21.3f, -24.6f, 2,		"georgemoray"),
										new StoryPosition(-21.35f, -14.6f, 	2.0f,	"georgestandrews"),
										new StoryPosition(-21.35f, -13.6f, 	2.0f,	"georgestandrewss"),
										
										new StoryPosition(-12.2f, -23.3f, 	2.0f, "lawcourts"),
										new StoryPosition(-20.8f, -22.59f, 	2,	"octagonrailway"),
										new StoryPosition(-21.35f, -31.0f, 	2.0f,	"princesdowling"),
										new StoryPosition(-21.35f, -26.0f, 	2.0f,	"princesmorays"),
										new StoryPosition(-21.35f, -29.0f, 	2.0f,	"princesmorays2"),
										new StoryPosition(-8.5f, -22.2f, 	2.0f,	"railwaystation"),

										new StoryPosition(-23.0f, -22.2f, 	2.0f,	"stpauls"),
										
										new StoryPosition(-15.0f, -22.5f, 	2.0f,	"stuartcumberland"),
										
										new StoryPosition(-17.2f, -22.5f, 	2.0f,	"stuartmoray"),
										
										new StoryPosition(-22.5f, -21.5f, 	2.0f,	"townhall"),
										
										new StoryPosition(-20.5f, -37.7f, 	2.0f,	"exchange") // exchange building

										
										};
		
		/**
		 * -1 means no photo is offered. Otherwise it is an index into storyposition.
		 */
		int currentstory = -1;
		String currentstorycaption;
		
		/**
		 * Places the cart, pedestrian and horse before the base init runs. It then builds the
		 * menus, starts the cart's loop and sends the train if the player is on the station side.
		 */
		void init(){
			horseStart( false);
			moveMan();
			moveHorse();
			
			
			super.init();
			travelMenu(); // add the popup menu
			tramstopMenu(true);
			showStory(true);
			horseGo();
			if (isTrain() && !donetrain){
				runTrain();
			}
		}
		
		void travelMenu(){
			menu.addMenu("travel", "Travel", "travel", null, "travel",MenuList.MenuType.MT_GENERATED,true,0);
			menu.addMenu("travel", "Octagon", "octagon", MenuList.MenuType.MT_GENERATED);
			menu.addMenu("travel", "Station", "station", MenuList.MenuType.MT_GENERATED);
			menu.addMenu("travel", "George St", "george", MenuList.MenuType.MT_GENERATED);
			menu.addMenu("travel", "Exchange", "exchange", MenuList.MenuType.MT_GENERATED);			
		}
		
		/**
		 * Sets the cart and horse at the second-nearest stop, facing the nearest, with the horse
		 * 0.2 units ahead of the cart. When tellroom is true they glide there and horseGo restarts
		 * their trip, so the cart shuttles between the two stops nearest the player.
		 */
		void horseStart(boolean tellroom){
			Vector3f[] closest = closest();
			
			 float angle = MathLib.getBearing( 
				   new float[] {closest[1].x, closest[1].y}, 
				   new float[] {closest[0].x, closest[0].y});

			String facing = MathLib.dirFromAngleStr(angle);
						
				horse.setFacing(facing, tellroom);
				cart.setFacing(facing, tellroom);
				
				if (!tellroom){
					cart.setXY(closest[1].x + horsecartxoffset, closest[1].y + horsecartyoffset, 0);
				}else{ // lerp horse & cart gently up to speed
					cart.setXY(closest[1].x + horsecartxoffset, closest[1].y + horsecartyoffset, 0
										, true, 0, 0);
				}
				 					
				float[] newpos = MathLib.vectorMoveFoward(closest[1].x, closest[1].y, angle, 0.2f);
				
				if (!tellroom){
					horse.setXY(newpos[0] + horsecartxoffset, newpos[1]+horsecartyoffset, 0);
				}else{ // lerp horse & cart gently up to speed
					
					horse.setXY(newpos[0] + horsecartxoffset, newpos[1]+horsecartyoffset, 0
										, true, 0, 0);
					horseGo();
				}
			}
		
		void horseGo(){
			Vector3f[] closest = closest();
			 float angle = MathLib.getBearing( 
					   new float[] {closest[1].x, closest[1].y}, 
					   new float[] {closest[0].x, closest[0].y});

			// how long will we take to reach nearest stop
			float timetoreach = MathLib.vectorDistance(closest[0].x, closest[0].y, closest[1].x, closest[1].y) / horse.speed; 
			cart.setXY(closest[0].x + horsecartxoffset, closest[0].y + horsecartyoffset, 0, true, 0,timetoreach);
			
			float[] newpos = MathLib.vectorMoveFoward(closest[0].x, closest[0].y, angle, 0.2f);
			horse.setXY(newpos[0] + horsecartxoffset,
					newpos[1]+horsecartyoffset, 0, true, 0,timetoreach);
			
			pendingCommands.addCallout("horseStart",this,2 + timetoreach,true);
		}
		
		/**
		 * Three passes each pick the nearest stop not already chosen, compared by coordinates. A
		 * stop listed twice, such as (-21.16, -22.7), counts once. The strict < keeps the first
		 * index among equal distances, and z holds that index as a float.
		 */
		Vector3f[] closest(){ // the three tram stops closest to the player, z holds the index
			
			Vector3f closest=null;
			float closestdist = 999;
			for (int i=0; i < trampositions.length; i+= 2 ){
				float dist = MathLib.vectorDistance(Camera.mudx, Camera.mudy,
						trampositions[i],
						trampositions[i+1]);
				if (dist < closestdist){
					closestdist = dist;
					closest = new Vector3f(trampositions[i],trampositions[i+1], i);
				}
			}
			
			
			Vector3f closest2=null;
			float closestdist2 = 999;
			for (int i=0; i < trampositions.length; i+= 2 ){
				float dist = MathLib.vectorDistance(Camera.mudx, Camera.mudy,
						trampositions[i],
						trampositions[i+1]);
				if (dist < closestdist2){
					
					if (
							closest.x != trampositions[i] || // ensure vector3f's unique
							closest.y != trampositions[i+1]
					){
						closestdist2 = dist;
						closest2 = new Vector3f(trampositions[i],trampositions[i+1], i);
					}
				}
			}
			
			
			Vector3f closest3=null;
			float closestdist3 = 999;
			for (int i=0; i < trampositions.length; i+= 2 ){
				float dist = MathLib.vectorDistance(Camera.mudx, Camera.mudy,
						trampositions[i],
						trampositions[i+1]);
				if (dist < closestdist3){
					
					if (
							(closest.x != trampositions[i] || // ensure vector3f's unique
							closest.y != trampositions[i+1]) &&
							(closest2.x != trampositions[i] || // ensure vector3f's unique
							closest2.y != trampositions[i+1])
					){
						closestdist3 = dist;
						closest3 = new Vector3f(trampositions[i],trampositions[i+1], i);
					}
				}
			}
			return new Vector3f[] {closest, closest2, closest3};
		}
		
		/**
		 * Tram area is everything west of x = -10.6. isTrain is the complement.
		 */
		boolean isTram(){
			return Camera.mudx < -10.6;
		}
		
		boolean isTrain(){
			return !isTram();
		}
		
		/**
		 * The pedestrian and horse are repositioned before the base move. The tram menu, train and
		 * photo are then updated for the new position.
		 */
		void move(float angle){
			moveMan();
			moveHorse();
			
			super.move(angle);
			tramstopMenu(false);
			
			if (isTrain() && !donetrain){
				runTrain();
			}
			showStory(false);
		}
		
		/**
		 * Picks the group whose start point is nearest. It only places the pedestrian again when
		 * that group changes, with a random model: 0 gives "man" and any other value n gives "man"
		 * plus n+1.
		 */
		void moveMan(){
			float closestdist=999;
			int closestind = -1;
			for (int i=0; i < walkpositions.length; i+= 4 ){
				float dist = MathLib.vectorDistance(walkpositions[i],walkpositions[i+1],Camera.mudx, Camera.mudy);
				if (dist < closestdist){
					closestdist = dist;
					closestind = i;
				}
			}
			
			if (closestind != man.maxind){
				roomA.removeObject(man);
				man.setXY(walkpositions[closestind], walkpositions[closestind+1],0,false,0,0);
				
				int mantype = MathLib.random(3);
				if (mantype == 0){
					man.setName3D("man");
				}else{
					man.setName3D("man" + (mantype+1));
				}
				man.maxind = closestind;
				float angle = man.getAngle();
				man.setFacing(MathLib.dirFromAngleStr(angle));
				man.haswalked = false;
				roomA.addObject(man);
			}
		}
		
		void moveHorse(){
			if (!thisplayer.isWielding()){
				
				// dont move the horse for 30 seconds after dismounting
				if (!
					(
									(
								 		horseride.tickdismount == -1 || 
			  							(
												horseride.tickdismount > 0
												&& System.currentTimeMillis() - horseride.tickdismount > 30000
										)
										
									)
					)
				){
					return;
				}
				// reset tickdismount
				horseride.tickdismount = -1;

				
				float closestdist=999;
				int closestind = -1;
				for (int i=0; i < horsepositions.length; i+= 2 ){
					float dist = MathLib.vectorDistance(horsepositions[i],horsepositions[i+1],Camera.mudx, Camera.mudy);
					if (dist < closestdist){
						closestdist = dist;
						closestind = i;
					}
				}
				
				// Moves the horse only when the nearest waiting spot changes.
				if (closestind != horseride.maxind){
					roomA.removeObject(horseride);
					horseride.setXY(horsepositions[closestind], horsepositions[closestind+1],0,true,0,0);
					horseride.maxind = closestind;
					roomA.addObject(horseride);
				}
			}
		}
		
		/**
		 * Setting donetrain stops init and move from sending the train again. Without a race the
		 * train goes to an off-platform point; during one it pulls into the platform.
		 */
		void runTrain(){
			roomA.removeObject(train);
			donetrain=true;
			train.setXY(train.initx,train.inity,0);
			train.setFacing("208");
			roomA.addObject(train);
			setSound("train");
			
			// no game running
			if (starttraintick == -1){
				train.walkto(-10.9f,-28.9f);
			}else{
				train.walkto(-8.1f,-22.3f);
			}
		}
		
		/**
		 * Shows the Tram entry within 1 unit of the nearest stop. The menu only changes when that
		 * state flips, or on force, and nothing changes while riding.
		 */
		void tramstopMenu(boolean force){
			boolean nearstop = false;
			if (!thisplayer.isWielding()){
				Vector3f[] closest = closest();
				if (closest[0] != null){
					if (MathLib.vectorDistance(closest[0].x, closest[0].y, Camera.mudx, Camera.mudy)<1 ){
						nearstop = true;
					}
					// force is for when you first enter this room
					if (nearstop && (force || isnearstop != nearstop)){
						menu.addMenu("tram", "Tram", "tram", null, "tram", MenuList.MenuType.MT_GENERATED,true,0);		
					}else if (!nearstop && (force || (isnearstop != nearstop ) )){
						menu.removeMenu("tram");
					}
					isnearstop = nearstop;
				}
			}
		}
		
		/**
		 * Picks the nearest story whose radius contains the player. The Photo menu is added only
		 * when moving from no story. The caption prints only when it differs from the previous
		 * one, so overlapping entries sharing a caption stay quiet.
		 */
		void showStory(boolean force){
			if (!thisplayer.isWielding()){
				int closestind = -1;
				float closestdist = 999;
				for (int i=0; i < storyposition.length; i++){
					float dist = MathLib.vectorDistance(Camera.mudx, Camera.mudy, storyposition[i].x, storyposition[i].y);
					if (dist < storyposition[i].dist){ // in the zone
						if (dist < closestdist){
							closestdist = dist;
							closestind = i;
						}
					}
						
				}

				boolean showstory;
				if (closestind >= 0){
					showstory = true;
				}else{
					showstory = false;
				}
				
				if (showstory && ( force || (showstory && closestind !=currentstory))){
					if (currentstory == -1){
						menu.addMenu("story", "Photo", "story", null, "camera",MenuList.MenuType.MT_GENERATED,true,0);
					}
					currentstory = closestind;
					
					StatItem stat = Misc.stats.getStat(storyposition[currentstory].name);
					StoryBoard storyBoard = Misc.storyBoards.getStoryBoardByName(stat.story);
					if (!storyBoard.get(0).caption.equals(currentstorycaption)){
						msgLine(storyBoard.get(0).caption);
					}
					currentstorycaption = storyBoard.get(0).caption;
					
					
				}else if (!showstory && (force || currentstory >= 0)){
					currentstory = -1;
					menu.removeMenu("story");
				}
			}
		}
		
		 /**
		  * When the second sound player has stopped, the street sound resumes. Exceptions are
		  * printed so the heartbeat carries on.
		  */
		 void heartbeat(){
			 super.heartbeat();
			 
			 try{
				if (Misc.sounds.mPlayer2 != null && !Misc.sounds.mPlayer2.isPlaying()){
					setSound("street");
				}
			 }catch(Exception e){
				 e.printStackTrace();
			 }
		}

		// story boards
		class StoryPosition{
			float x;
			float y;
			float dist; // show stats if within distance
			String name;
			
			StoryPosition(float xa, float ya, float dista, String namea) {
				x = xa; y = ya; dist=dista; name=namea;
			}
		}
	}

}
