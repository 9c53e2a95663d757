/*
 * Builds a two-room scene on top of ConnectionFakeMud: an island holding a character and a
 * coconut, and a surrounding sea the player sails across. connect() builds the weather menu, both
 * rooms, their objects and exits, then puts the player in the last saved room or at a fixed sea
 * start. The inner player class turns weather commands into time or fog changes and, on each
 * heartbeat at sea, steers by the camera turn and moves forward at boatspeed. Leaving the island
 * depends on the boat: touching it takes it out of the island's objects, which is what canGo
 * checks. The weather hour is read from shared preferences on connect and written back on
 * disconnect or reset.
 */
package com.evlalix;

import android.content.SharedPreferences;

public class ConnectionBikini extends ConnectionFakeMud {

	/**
	 * Used both for the player's sailing speed and the boat object's speed; per heartbeat the move
	 * is heartbeat*speed/1000, so a heartbeat of 100 moves 0.02.
	 */
	float boatspeed = 0.2f;

	Island island;
	Sea sea;

	/**
	 * One string serves as the menu command, the billing item checked by hasPurchased and the item
	 * passed to purchase.
	 */
	String felatio = "felatio";

	ConnectionBikini() {
		statlines =new String[]{ "msg0","msg1","msg2"};
		thisplayer= new BikiniPlayer();
	}

	@Override
	void connect() {
		super.connect();

		// Falls back to 12.0, the same hour the day command sets, when nothing has been saved yet.
		time.time(Misc.settings.getFloat( "weathertime",12.0f));
		
		// Parent weather menu; the four children below send the command strings that
		// BikiniPlayer.command matches.
		menu.addMenu("weather",null,"weather",null,"weather",MenuList.MenuType.MT_GENERATED_ALWAYS,true,0.0f);
		menu.addMenu("weather","Night","night",MenuList.MenuType.MT_GENERATED_ALWAYS);
		menu.addMenu("weather","Day","day",MenuList.MenuType.MT_GENERATED_ALWAYS);
		menu.addMenu("weather","Sunset","sunset",MenuList.MenuType.MT_GENERATED_ALWAYS);
		menu.addMenu("weather","Fog","fog",MenuList.MenuType.MT_GENERATED_ALWAYS);

		// island
		island = new Island();
		island.setSound("surf");
		island.setXY(1.78f,-4.9f);
		// wideamt is 2.5, giving minx -3.25, maxx 7.0 and maxy -0.38; miny is not widened.
		float wideamt = 5.0f*0.5f;
		island.minx = -0.75f-wideamt;
		island.maxx = 4.5f+wideamt;
		island.miny = -10.35f;
		island.maxy = -2.88f+wideamt;
		// These command strings match branches in Nude.command.
		island.addMenu("undress",null,"undress","undress");
		island.addMenu("dress",null,"dress","dress");
		island.addMenu("lounge",null,"lounge","lounge");
		island.addMenu("actions",null,"actions","actions");
		island.addMenu("actions","starjump");
		island.addMenu("actions","pushups");
		island.addMenu("actions","stand");
		island.addMenu("actions",felatio);
		island.addMenu("actions","fart");
		island.addMenu("actions","laugh");
		island.addMenu("actions","torch");
		island.addMenu("actions","punch");
		island.addMenu("surf",null,"surf","surf");
		rooms.add(island);

		// nude person
		island.nude = new Nude();
		island.nude.setName3D("nude");
		island.nude.setCollide(0.5f);
		island.nude.setFacing("s");
		island.nude.setXY(1.10f,-4.25f,0.0f);
		// This list is what the undress and dress commands take away and put back.
		island.nude.setWielding(new String[]{"undies","bra","dress","shirt"});
		island.addObject(island.nude);

		// coconut at center of island
		island.coconut = new BaseObject();
		island.coconut.setName3D("coconut");
		island.coconut.setXY(1.29f,-4.13f,0.8f);
		island.addObject(island.coconut);

		// the sea
		sea = new Sea();
		sea.setSound("sail");
		sea.setXY(1.77f, -4.9f);
		sea.minx = -20.0f;
		sea.maxx = 20.0f;
		sea.miny = -20.0f;
		sea.maxy = 20.0f;
		// The first two portal values lie close to the island's own position set above.
		sea.addPortal(1.5f, -5.45f, 7.5f, 7.5f, island);
		rooms.add(sea);
		
		// links
		island.addExit(sea, MathLib.NSEW.SOUTH,false);
		island.addExit(sea, MathLib.NSEW.NORTH,false);
		island.addExit(sea, MathLib.NSEW.EAST,false);
		island.addExit(sea, MathLib.NSEW.WEST,false);
		
		// With no saved room the player starts in a fixed sea corner facing southeast; otherwise
		// the saved room is resumed as is.
		RoomObject lastroom = rooms.getLastRoom();
		if ( lastroom == null ) {
			thisplayer.movePlayer(sea);
			thisplayer.setXY(-18.0f,11.0f,0.0f,0.0f,0.0f);
			thisplayer.setFacing("se");
		} else {
			thisplayer.movePlayer(lastroom);
		}
	}
	
	@Override
	void reset() {
		super.reset();
		// reset start
		SharedPreferences.Editor editor = Misc.settings.edit();
		// Commits 12.0 so the next connect starts at the same hour as a first run.
		editor.putFloat("weathertime", 12.0f);
		editor.commit();
	}
	
	
	@Override
	void disconnect() {
	    super.disconnect();
	    SharedPreferences.Editor editor = Misc.settings.edit();
	    // Stores the live Weather.time so the next connect restores it.
	    editor.putFloat("weathertime", Weather.time);
	    editor.commit();
	}
	
	@Override
	void billingPurchasedAdd(String sku) {
		super.billingPurchasedAdd(sku);
		// Any completed purchase also turns ads off.
		AdMob.display(false);
	}
	
	class BikiniPlayer extends Player {
		@Override
		void command(String comm) {
			super.command(comm);
			// Runs after the parent has handled the command; weather changes are ignored while the
			// player is dead.
			if ( !thisplayer.dead ) {
				if ( comm.equals("night") ) {
					time.time(0.0f);
				} else if ( comm.equals("day") ) {
					time.time(12.0f);
				} else if ( comm.equals("sunset") ) {
					time.time(19.0f);
				} else if ( comm.equals("fog") ) {
					// Acts as a toggle: only an exact 0.0 turns fog on, any other value turns it
					// off.
					if ( Weather.fog == 0.0f ) {
						Weather.setFog(1.0f);
					} else {
						Weather.setFog(0.0f);
					}
				}
			}
		}
		@Override
		void heartbeat() {
			super.heartbeat();

			// move with camera
			if ( currentroom == sea ) {
				// Moving can carry the player into another room, so the room is checked again
				// before sailing forward.
				thisplayer.move(Camera.curturn);
				// moving may have changed the room
				if ( currentroom == sea ) {

					// half speed close to the island
					float thespeed = boatspeed;
					// The sea's centre sits on the island, so within 5 units speed halves: a
					// heartbeat of 100 moves 0.01 instead of 0.02.
					if ( MathLib.vectorDistance(sea.x,sea.y,Camera.mudx,Camera.mudy) < 5.0f ) {
						thespeed *= 0.5f;
					}
					
					float moveamt = ( (float)heartbeat *thespeed)/1000.0f;
					float[] newpos = MathLib.vectorMoveFoward(Camera.mudx,Camera.mudy,Camera.mudturn,moveamt);
					thisplayer.setXY(newpos[0], newpos[1],0.0f,0.0f,(float)heartbeat/1000.0f);
				} else {
					// Once out of the sea the position is pinned to the camera with no forward
					// move.
					thisplayer.setXY(Camera.mudx, Camera.mudy,0.0f,0.0f,0.0f);
				}

				if ( Math.random() <0.0 ) {
					msgLine(new String[]{"Im on a boat","Im on a boat","Everybody look at me because I'm sailing on a boat","I'm on a boat","Take a good hard look at the motherf**king boat"});
				}
			}
		}
	}


	class Island extends RoomObject {
		Nude nude;
		BaseObject coconut;
		Boat boat;

		@Override
		void init() {
			super.init();

			msgLineClear();
			// Two arrival paths: coming from anywhere but the sea gets the welcome and a later
			// boat, while sailing in from the sea lands the player and parks the boat.
			if ( thisplayer.prevroom != sea ) {
				msgLine(new String[]{"Welcome to the mysterious island","Where nothing is forbidden","Except your imagination"},8.0f);
				// makeboat runs after a random delay between 10 and 30.
				pendingCommands.addCallout("makeboat", this, 10.0f+(float)(Math.random()*20.0));

				nude.faceObject(thisplayer,2.0f);
				if ( Math.random() < 0.8 ) {
					nude.setCaption(new String[]{"Hello there","Did you miss me?","I was getting","lonely","Theres only so much","lounging around","I can do before","I start getting","stir crazy."},12.0f);
				} else {
					nude.setCaption(new String[]{"I missed you.","I got loney","without you."});
				}
			} else {
				msgLine("You find an island,11294c",0.0f);

				// not on boat
				thisplayer.youObject(null);
				
				// The boat is parked 1 unit to one side of the camera, at its turn minus 90.
				float[] newpos = MathLib.vectorMoveFoward(Camera.curx, Camera.cury, Camera.curturn-90.0f, 1.0f);
				// The boat made earlier by makeboat is reused, so only one boat ever exists.
				if ( boat == null ) {
					createboat();
				}
				boat.setXY(newpos[0],newpos[1], 0.0f);
				addObject(boat);

				// hello
				float tick = (float) (Math.random()*5.0);
				nude.action("gasp", tick);
				nude.action("handsup",0.5f+tick);
				nude.action("handsup",4.0f+tick);
				nude.action("handsup",15.0f+tick);
				nude.faceObject(thisplayer,tick);
				nude.faceObject(thisplayer, 20.0f+tick);
				nude.setCaption(new String[]{"Who are you?","How u get here","Im all alone","I get lonely","Youre handsome","Dont leave","I need to kept","company on","lonely nights"},12.0f);

				// Steps the player off the boat once it has been placed.
				You.moveForward(1.0f);
			}
		}

		/**
		 * Only builds the boat; callers must position it and add it to the room.
		 */
		void createboat() {
			boat = new Boat();
			boat.setCollide(1.5f);
			boat.setName3D("boat");
			boat.setSpeed(boatspeed);
		}
		
		// boat arrives and sails towards the shore
		void makeboat() {
			// Runs its arrival only once; if a boat already exists nothing happens.
			if ( boat == null ) {
				createboat();
				boat.setXY(9.4f, 11.9f, 0.0f);
				boat.setFacing("w");
				addObject(boat);
				// walkto returns the arrival time, so toshore starts 2 after the boat reaches x
				// 0.0.
				float tick = boat.walkto(0.0f, 11.9f,0.0f,true,0.0f);
				pendingCommands.addCallout("toshore", this, tick+2.0f);
			}
		}
		void toshore() {
			boat.walkto(1.18f,-1.80f,0.0f,true,0.0f);
		}

		@Override
		boolean canGo(MathLib.NSEW dir) {
			// can only leave island if on boat
			return boat != null && boat.onboat();
		}

	}

	class Sea extends RoomObject {
		@Override
		void init() {
			super.init();
			// At sea the player is shown as the boat.
			thisplayer.youObject("boat");
			msgLine(new String[]{"Welcome to Bikini Girl as you yearn for high","adventure on the seas and explore the hidden","delights that await you on an idyllic island"});
		}
	}


	class Boat extends BaseObject {
		@Override
		boolean collide(BaseObject who) {
			// Taking the boat off the island is what makes onboat true and opens the exits.
			island.removeObject(this,0.0f,false);

			// now on boat
			// move away from island
			thisplayer.youObject("boat");
			float xdiff = (Camera.mudx-island.x);
			float ydiff = (Camera.mudy-island.y);
			// Pushes the player 2 units along the axis where they are furthest from the island
			// centre: xdiff -3 and ydiff 1 move x down by 2.
			if ( Math.abs(xdiff) > Math.abs(ydiff)  ) {
				if ( xdiff < 0.0f ) {
					thisplayer.setXY(Camera.mudx-2.0f, Camera.mudy, 0.0f,0.0f,0.0f);
				} else {
					thisplayer.setXY(Camera.mudx+2.0f, Camera.mudy, 0.0f,0.0f,0.0f);
				}
			} else if ( ydiff < 0.0f ) {
				thisplayer.setXY(Camera.mudx, Camera.mudy-2.0f, 0.0f,0.0f,0.0f);
			} else {
				thisplayer.setXY(Camera.mudx, Camera.mudy+2.0f, 0.0f,0.0f,0.0f);
			}
			// The room switch happens only if still on the island, so a repeat collision does not
			// move the player again.
			if ( currentroom == island ) {
				thisplayer.movePlayer(sea);
			}
			thisplayer.move(Camera.curturn);
			
			return true;
		}
		
		boolean onboat() {
			// True whenever the boat is absent from the island's objects.
			return (island.roomobjects.indexOf(this)== -1);
		}
	}


	class Nude extends Monster {
		@Override
		void init() {
			super.init();
		}

		@Override
		void command(String comm) {
			super.command(comm);
			// Any command cancels the splash chat that surf sets up.
			setChatAction(null);	// stop chat actions

			if ( comm.equals("undress") ) {
				removeWielding();
				action("dress");
			} else if ( comm.equals("dress") ) {
				addWielding();
				action("dress");
			} else if ( comm.equals("lounge") ) {
				float tick = walkto(1.36f, -4.13f, 0.0f, true, 0.0f);
				setFacing("s",true,tick+2.0f);
				action("layidle", tick+4.0f);
				
				// the coconut only falls the first time
				if ( map.get("up") == null ) {
					map.put("up", "1");
					// The coconut drops at a random moment 0 to 10 after the lying pose begins;
					// the groan and raised hands follow 1 and 1.5 later.
					float hit = tick+4.0f+(float)(Math.random()*10.0f);
					island.coconut.setZ(0.0f,hit);	// fall
					island.coconut.action("coconut",hit);
					action("groan",hit+1.0f);
					action("layhandsup",hit+1.5f);
				}
			} else if ( comm.equals("starjump") ) {
				action("starjump");
			} else if ( comm.equals("pushups") ) {
				action("pushup");
			} else if ( comm.equals("laugh") ) {
				action("laugh");
			} else if ( comm.equals("fart") ) {
				action("fart");
			} else if ( comm.equals("punch") ) {
				clearPendingCaptions();
				faceObject(thisplayer);
				// The player walks to her first; the returned arrival time shifts the caption,
				// punch and fall that follow.
				float tick = thisplayer.walkto(island.nude, 0.5f);
				setCaption(new String[]{"Why are you","punching me?"},2.0f,tick+2.0f);
				thisplayer.action("punch",tick+2.0f);
				action("die",tick+2.0f+0.5f);
				msgLineClear();
				msgLine(new String[]{"You punch the young lady."},2.0f,tick+2.0f);
			} else if ( comm.equals("torch") ) {
				clearPendingCaptions();
				faceObject(thisplayer);
				System.out.println("nudeposx"+island.nude.mobBase.position.x+"y"+island.nude.mobBase.position.y);
				float tick = thisplayer.walkto(island.nude, 0.5f);
				setCaption(new String[]{"What you doing?","You sick bastard!"},2.0f,tick);
				action("torch",tick+2.0f);
				action("dietorch",tick+2.0f+4.0f);
				msgLineClear();
				msgLine(new String[]{"You torch the lady."},2.0f,tick+2.0f);
			} else if ( comm.equals(felatio) ) {
				// Three cases: billing unavailable shows a notice, a bought item plays the scene,
				// otherwise a prompt whose Yes sends buyfelatio back here.
				if ( Misc.billing.billingState == BillingState.BS_NONE ) {
					info.msg("Market Not Available",new String[]{"This young lady has been all alone for","years and is desperate for some loving.","The felatio feature can be unlocked","at the Android Market for $US1.57","and will also make Bikini girl ad free","but unfortunately you dont have","Android market running."});
					doMsgLine("Android Market Not Available.");
				} else if ( Misc.billing.hasPurchased(felatio) ) {
					// Moves her 0.3 in front of the camera; the returned time is the base for the
					// scene's timeline.
					float tick = currentroom.placeBeforeCamera(this, 0.3f,false);
					setCaption("You ready",true,tick);
					setCaption("for me?",true,tick+2.0f);

					action("kneelbob", tick+6.0f);

					clearPendingCaptions();
					setCaption("My god!",true,tick+9.0f);
					setCaption("Its huge",true,tick+12.0f);
					action("kiss",tick+8.0f);
					action("kiss",tick+12.0f);
					action("kiss",tick+16.0f);
					action("idle",tick+20.0f);
					setCaption("That was yummy",true,tick+20.0f);
					setCaption("Lets do it",true,tick+23.0f);
					setCaption("again soon",true,tick+25.0f);
				} else {
					info.addInfo("Felatio Proceed?",new String[]{"This young lady has been all alone for","years and is desperate for some loving.","This feature can be unlocked","at the Android Market for $US1.57","and will also make Bikini girl ad free.","Do you wish to proceed?"},"Yes","buyfelatio","No",null,null,null,0.0f);
				}
			} else if ( comm.equals("buyfelatio") ) {
				// Only a false return from purchase is reported; any later result arrives through
				// billingPurchasedAdd.
				if ( !Misc.billing.purchase(felatio) ) {
					doMsgLine("Cant connect to Android Market");
				}

				// stand idle
			} else if ( comm.equals("stand") ) {
				action("idle");
				float tick = walkto(1.10f,-4.25f,0.0f,true,0.0f);
				setFacing("s",true,tick+2.0f);

			} else if ( comm.equals("surf") ) {
				float tick = walkto(1.18f,-2.8f,0.0f,true,0.0f);
				// Calls surf once she reaches the shoreline point.
				pendingCommands.addCallout("surf", this, tick);
			}
		}

		void surf() {
			action("sitidle",4.0f);

			// With chance 0.5 her idle chat plays the splash action.
			setChatChance(0.5f);
			setChatAction("sitidlesplash");
		}

		@Override
		boolean collide(BaseObject who) {
			// Captions run every 2 units of time, and false is returned for her, where the boat
			// returns true.
			setCaption("Hey!",true);
			setCaption("Not so close",true,2.0f);
			setCaption("We hardly",true,4.0f);
			setCaption("know each",true,6.0f);
			setCaption("other",true,8.0f);
			return false;
		}
	}

}
