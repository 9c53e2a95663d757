/*
 * Builds a Statue of Liberty scene on top of ConnectionFakeMud. It has an outdoor island room, six
 * stacked interior rooms joined by exits, a portal, doors and stair obstacles, plus two circling
 * boats and a drifting blimp. The "game" command places a bomb and pliers at two different spots
 * from a fixed list and starts a countdown, which the player heartbeat shows on screen. If the
 * countdown runs out, the heartbeat hides the statue model and puts the player back outside.
 * Picking up the pliers lets the bomb be disabled while the clock still runs. The weather time is
 * saved in shared preferences under "weathertime" on disconnect and read back on connect.
 */
package com.evlalix;

import android.content.SharedPreferences;

public class ConnectionLiberty extends ConnectionFakeMud {
	/**
	 * One blimp instance is shared by every room whose showblimp flag is set; LibertyRoom.init
	 * adds it to that room's objects.
	 */
	Blimp blimp;
	Boat ship4;
	Boat ship5;
	RoomA roomA;
	RoomB roomB;
	RoomC roomC;
	RoomD roomD;
	RoomE roomE;
	RoomF roomF;
	RoomG roomG;
	/**
	 * Stays null until the "game" command fills it; no code here sets it back, so a non-null value
	 * means a game has been started.
	 */
	BombPosition[] bombposition;
	/**
	 * Index into bombposition of the spot that holds the bomb.
	 */
	int bombpos;
	Bomb bomb;
	Pliers pliers;
	int plierpos;

	ConnectionLiberty() {
		// Every later cast of thisplayer to LibertyPlayer depends on this assignment.
		this.thisplayer = new LibertyPlayer();
		this.statlines = new String[]{"msg"};
	}

	@Override
	void connect() {
		super.connect();
		Space.terrain.groups[Space.terrain.getGroupByName("seawalk")].visible = false;

		// Selecting this menu item sends "begingame", which shows the intro panel; its Start
		// button then sends "game".
		this.menu.addMenu("game", "Game", "begingame", null, "game",
	      MenuList.MenuType.MT_GENERATED_ALWAYS, true, 0.0f);
		// Restores the saved time of day, or 12 if nothing has been saved yet or reset has run.
		this.time.time(Misc.settings.getFloat("weathertime", 12.0f));
		// The label names the mode the item switches to: at time 0 it offers "Day", and any other
		// time counts as day and offers "Night".
		if (Weather.time == 0.0f) {
			this.menu.addMenu("day", "Day", "day", null, "night",
			      MenuList.MenuType.MT_GENERATED_ALWAYS, true, 0.0f);
		} else {
			this.menu.addMenu("day", "Night", "day", null, "night",
			      MenuList.MenuType.MT_GENERATED_ALWAYS, true, 0.0f);
		}
		// The outdoor island room has wide bounds and a faster walking speed than the indoor
		// rooms, which keep LibertyRoom's 0.6.
		this.roomA = (this.new RoomA());
		this.roomA.showblimp = true;
		this.roomA.setXY(3.15f, -0.9f);
		this.roomA.miny = -40f;
		this.roomA.maxy = 60f;
		this.roomA.minx = -40f;
		this.roomA.maxx = 40f;
		this.roomA.setSpeed(1.0f);
		this.rooms.add(this.roomA);
		// Both items are handled in LibertyPlayer.command under the commands "inside" and "fly".
		this.roomA.addMenu("inside", "Inside", "inside", "travel");
		this.roomA.addMenu("fly", "fly", "fly", "blimp");
		// The boats get their starting angle and position in Boat.init, not here.
		this.ship4 = (this.new Boat());
		this.ship4.setName3D("ship4");
		this.roomA.addObject(this.ship4);
		this.ship5 = (this.new Boat());
		this.ship5.setName3D("ship5");
		this.roomA.addObject(this.ship5);
		this.blimp = (this.new Blimp());
		this.blimp.setName3D("blimp");
		// Only a starting point; Blimp.init moves the blimp again each time a room is set up.
		this.blimp.setXY(1, -12.7f, 19);
		this.blimp.setSpeed(0.1f);
		this.roomA.addObject(this.blimp);
		this.roomA.addObstacle(3.0f, -0.4f, 12.3f, 12.3f);
		this.roomA.addObstacle(3.2f, -8.5f, 2f, 2f);
		this.roomA.addObstacle(1.53f, -7.80f, 2f, 2f);
		this.roomA.addObstacle(4.38f, -7.5f, 2f, 2f);

		this.roomA.addObstacle(-4.05f, -1.95f, 2f, 2f);
		this.roomA.addObstacle(-4.05f, 1.5f, 2f, 2f);

		this.roomA.addObstacle(2.0f, 6.72f, 1f, 1f);
		this.roomA.addObstacle(1.33f, 7.51f, 1f, 1f);
		this.roomA.addObstacle(0.875f, 6.51f, 1f, 1f);
		this.roomA.addObstacle(4.03f, 6.69f, 1f, 1f);
		this.roomA.addObstacle(4.72f, 7.18f, 1f, 1f);

		this.roomA.addObstacle(10.1f, 2.058f, 1f, 1f);
		this.roomA.addObstacle(10.2f, -1.43f, 1f, 1f);
		

		this.roomB = (this.new RoomB());
		this.roomB.setXY(3f, 4.24f);
		this.roomB.minx = 1.6f;
		this.roomB.maxx = 4.44f;
		this.roomB.maxy = 6.4f;
		this.roomB.miny = 1.48f;
		this.roomB.setSound("indoors");
		this.rooms.add(this.roomB);
		// Exits link each room back to the one below or outside; upward travel goes through the
		// upObstacle handlers and movePlayeri instead.
		this.roomB.addExit(this.roomA, MathLib.NSEW.NORTH);
		this.roomB.addObstacle(1.92f, 4.1f, 0.2f, 4f);
		this.roomB.addObstacle(4.0f, 4.1f, 0.2f, 4f);

		// Walking into this small area outside leads into the foyer; it sits just south of the
		// foyer's north door at the same x.
		this.roomA.addPortal(3.02f, 6f, 0.5f, 0.5f, this.roomB);
		this.roomC = (this.new RoomC());
		this.roomC.setXY(2.56f, -0.6f);
		this.roomC.minx = 1.9f;
		this.roomC.maxx = 3.9f;
		this.roomC.miny = -2f;
		this.roomC.maxy = 1.16f;
		this.roomC.setSound("indoors");
		this.rooms.add(this.roomC);
		this.roomC.addExit(this.roomB, MathLib.NSEW.NORTH);
		this.roomC.addObstacle(3f, -0.3f, 0.6f, 0.6f);
		// Keeping the returned obstacle lets hitObstacle recognise the stairs by identity.
		this.roomC.upObstacle = this.roomC.addObstacle(1.88f, 0.86f, 0.5f, 0.5f);

		this.roomD = (this.new RoomD());
		this.roomD.setSound("indoors");
		this.roomD.showblimp = true;
		this.roomD.setXY(2.57f, -0.6f);
		// Levels 1 to 4 stack rooms D, E, F and G above the pedestal base.
		this.roomD.setLevel(1);
		this.roomD.minx = 1.0f;
		this.roomD.maxx = 4.8f;
		this.roomD.miny = -2.35f;
		this.roomD.maxy = 1.6f;
		this.roomD.addExit(this.roomC, MathLib.NSEW.DOWN);
		this.rooms.add(this.roomD);
		// All three figures in this room, including the one in the woman field, use the "back"
		// model.
		this.roomD.back = this.new Monster();
		this.roomD.back.setName3D("back");
		this.roomD.back.setXY(1f, -0.29f, 0f);
		this.roomD.addObject(this.roomD.back);
		this.roomD.back2 = this.new Monster();
		this.roomD.back2.setName3D("back");
		this.roomD.back2.setXY(4.7f, -0.68f, 0f);
		this.roomD.addObject(this.roomD.back2);
		this.roomD.woman = this.new Monster();
		this.roomD.woman.setName3D("back");
		this.roomD.woman.setXY(4f, -0.43f, 0f);
		this.roomD.addObject(this.roomD.woman);
		this.roomD.addObstacle(3.2f, -1.3f, 2.4f, 1.5f);
		this.roomD.addObstacle(3.04f, -0.35f, 0.6f, 0.6f);
		this.roomD.addObstacle(3.1f, 1f, 2.5f, 0.9f);
		this.roomD.addObstacle(4.4f, 0.24f, 0.2f, 1f);
		// In room D the down stairs lead to C and the up stairs lead to E, each recognised in
		// RoomD.hitObstacle.
		this.roomD.downObstacle = this.roomD.addObstacle(4.1f, 0.54f, 0.5f, 0.4f);
		this.roomD.upObstacle = this.roomD.addObstacle(1.7f, -0.95f, 0.6f, 0.6f);

		this.roomE = (this.new RoomE());
		this.roomE.setXY(2.55f, -0.6f);
		this.roomE.setLevel(2);
		this.roomE.minx = 2.3f;
		this.roomE.maxx = 3.9f;
		this.roomE.miny = -1f;
		this.roomE.maxy = 0.3f;
		this.roomE.setSound("indoors");
		this.roomE.addExit(this.roomD, MathLib.NSEW.DOWN);
		this.rooms.add(this.roomE);
		this.roomE.addObstacle(2.6f, -0.91f, 0.5f, 0.5f);
		this.roomE.downObstacle = this.roomE.addObstacle(3.2f, -0.75f, 0.4f, 0.4f);
		this.roomE.upObstacle = this.roomE.addObstacle(3.4f, -0.26f, 0.4f, 0.4f);

		this.roomF = (this.new RoomF());
		this.roomF.showblimp = true;
		this.roomF.setXY(3.27f, -0.9f);
		this.roomF.setLevel(3);
		this.roomF.miny = -1.03f;
		this.roomF.maxy = -0.26f;
		this.roomF.minx = 2.9f;
		this.roomF.maxx = 3.6f;
		this.roomF.setSound("indoors");
		this.roomF.addExit(this.roomE, MathLib.NSEW.DOWN);
		this.rooms.add(this.roomF);
		this.roomF.back = this.new Monster();
		this.roomF.back.setName3D("back");
		this.roomF.back.setXY(3.5f, -1.0f, 0f);
		this.roomF.addObject(this.roomF.back);
		this.roomF.downObstacle = this.roomF.addObstacle(3.2f, -0.38f, 0.4f, 0.4f);
		this.roomF.upObstacle = this.roomF.addObstacle(2.9f, -0.8f, 0.3f, 0.3f);

		this.roomG = (this.new RoomG());
		this.roomG.showblimp = true;
		this.roomG.setXY(2.14f, -1.74f);
		this.roomG.setLevel(4);
		this.roomG.maxy = -1.63f;
		this.roomG.miny = -2.1f;
		this.roomG.maxx = 2.45f;
		this.roomG.minx = 1.9f;
		// The torch room is the top level, so it has only a way down.
		this.roomG.downObstacle = this.roomG.addObstacle(2.17f, -1.5f, 0.3f, 0.3f);
		this.rooms.add(this.roomG);


		// The doors are placed on existing exits, so they must come after the addExit calls above.
		this.roomB.addDoor(this.roomB.exits.getExit(MathLib.NSEW.NORTH), new Vector3f(3.02f, 6.4f, 0), 0.5f);
		this.roomB.addDoor(this.roomB.exits.getExit(MathLib.NSEW.SOUTH), new Vector3f(2.95f, 1.48f, 0), 0.5f);
		this.roomC.addDoor(this.roomC.exits.getExit(MathLib.NSEW.NORTH), new Vector3f(2.95f, 1.16f, 0), 0.5f);

		// A saved last room is resumed as it is; with no saved room the player starts outside at
		// (3, -30) facing north.
		RoomObject lastroom = this.rooms.getLastRoom();
		if (lastroom == null) {
			((LibertyPlayer)this.thisplayer).movePlayeri(this.roomA, 0f);
			this.thisplayer.setXY(3f, -30f, 0f, 0f, 0f);
			this.thisplayer.setFacing("n");
		} else {
			((LibertyPlayer)this.thisplayer).movePlayeri(lastroom, 0f);
		}
		// A start south of y = -15 is in the sea area used by setRoomASound, so the camera is
		// tilted down.
		if (this.currentroom == this.roomA) {
			if (Camera.mudy < -15) {
				Camera.pitch = -20f;
			}
		}

	}
	
	@Override
	void reset() {
		super.reset();
		// commit writes synchronously, so the default of 12 is stored before reset returns.
		SharedPreferences.Editor editor = Misc.settings.edit();
	    editor.putFloat("weathertime", 12f);
	    editor.commit();
	}
	

	@Override
	void disconnect() {
		super.disconnect();
		SharedPreferences.Editor editor = Misc.settings.edit();
	    // Saves the current time of day so the next connect restores it.
	    editor.putFloat("weathertime", Weather.time);
	    editor.commit();
	}


	class LibertyPlayer extends Player {
		/**
		 * 599 seconds, so the clock first shows 9 minutes 59 seconds.
		 */
		int secondstotal = (60*10)-1;
		/**
		 * -1 means no countdown is running; otherwise it holds the start time in milliseconds.
		 */
		long tickbomb = -1L;

		LibertyPlayer() {
			super();
		}


		@Override
		void command(String comm) {
			super.command(comm);
			if (comm.equals("game")) {
				// Only the first "game" places objects; later "game" commands do nothing because
				// the positions are already set.
				if (ConnectionLiberty.this.bombposition == null) {
					ConnectionLiberty.this.msgLine("Go! Go! Go!");
					ConnectionLiberty.this.currentroom.playSound("gogogo");  
					ConnectionLiberty.this.bombposition = new BombPosition[]{new BombPosition(9.58f, -4.7f, roomA),
							new BombPosition(3.7f, 17.14f, roomA),
							new BombPosition(4.28f, 2.6f, roomB),
							new BombPosition(1.80f, 5.0f, roomB),
							new BombPosition(3.67f, -1.47f, roomC),
							new BombPosition(3.00f, -0.97f, roomC),
							new BombPosition(2.49f, -0.54f, roomD),
							new BombPosition(1.87f, 1.56f, roomD),
							new BombPosition(3.57f, 0.2f, roomE),
							new BombPosition(2.314f, -0.44f, roomE),
							new BombPosition(3.57f, -0.845f, roomF),
							new BombPosition(2.15f, -1.55f, roomG),};
					// The bomb and pliers spots are drawn as random indexes over the same list of
					// 12 positions.
					ConnectionLiberty.this.bombpos = MathLib.random(ConnectionLiberty.this.bombposition.length);  
					int plierpos = MathLib.random(ConnectionLiberty.this.bombposition.length);
					// Draws again until the indexes differ, so the pliers never share the bomb's
					// spot.
					while (plierpos == bombpos) {
						plierpos = MathLib.random(ConnectionLiberty.this.bombposition.length); 
					}
					RoomObject bombroom = ConnectionLiberty.this.bombposition[ConnectionLiberty.this.bombpos].room;
					float usez;
					// Items on the crown and torch levels are raised by 0.06.
					if ((bombroom == ConnectionLiberty.this.roomF) || (bombroom == ConnectionLiberty.this.roomG)) {
						usez = 0.06f;
					} else {
						usez = 0f;
					}
					ConnectionLiberty.this.bomb = new Bomb();
					ConnectionLiberty.this.bomb.setName3D("dynamite");
					ConnectionLiberty.this.bomb.setXY(ConnectionLiberty.this.bombposition[ConnectionLiberty.this.bombpos].x, ConnectionLiberty.this.bombposition[ConnectionLiberty.this.bombpos].y, usez);
					// Makes the bomb collidable, which is how Bomb.collide below gets triggered.
					ConnectionLiberty.this.bomb.setCollide(0.5f);
					bombroom.addObject(ConnectionLiberty.this.bomb);
					RoomObject pliersroom = ConnectionLiberty.this.bombposition[plierpos].room;
					if ((pliersroom == ConnectionLiberty.this.roomF) || (pliersroom == ConnectionLiberty.this.roomG)) {
						usez = 0.06f;
					} else {
						usez = 0f;
					}
					ConnectionLiberty.this.pliers = new Pliers();
					ConnectionLiberty.this.pliers.setName3D("pliers");
					ConnectionLiberty.this.pliers.setXY(ConnectionLiberty.this.bombposition[plierpos].x, ConnectionLiberty.this.bombposition[plierpos].y, usez);
					ConnectionLiberty.this.pliers.setCollide(0.5f);
					pliersroom.addObject(ConnectionLiberty.this.pliers);
					// Prints the two chosen indexes to the console.
					System.out.println("bpos" + ConnectionLiberty.this.bombpos + " " + plierpos);
					ConnectionLiberty.this.currentroom.playSound("ticking", 1.5f);
					// Starting the clock here is what makes isTicking and the heartbeat countdown
					// active.
					this.tickbomb = System.currentTimeMillis();
				}
			} else if (comm.equals("begingame")) {
				if (ConnectionLiberty.this.bombposition == null) {
					// With no game started, shows the story and a Start button that sends "game".
					ConnectionLiberty.this.info.addInfo("Game",
							new String[]{"<html>A <b>terrorist</b> has left a bomb somewhere", 
							 "around the Statue of Liberty.", 
							 "Can you find it and disable it", 
							 "before it blows up?", 
							 "You may need to find a pair of pliers",
							 "also to cut the correct wires on the bomb.</html>",
							 }, 
							"Start", "game", "", null, "game", null, 0f);
				} else {
					ConnectionLiberty.this.msgLine(new String[]{"Your in a", "game already"});
				}
			} else if (comm.equals("day")) {
				// Switches between midnight and noon and relabels the menu item with the mode that
				// the next press will switch to.
				if (Weather.time == 0) {
					ConnectionLiberty.this.time.time(12);
					ConnectionLiberty.this.menu.addMenu("day", "Night",
						      "day", null, "night", MenuList.MenuType.MT_GENERATED_ALWAYS, false, 0f);
				} else {
					ConnectionLiberty.this.time.time(0);
					ConnectionLiberty.this.menu.addMenu("day", "Day",
						      "day", null, "night", MenuList.MenuType.MT_GENERATED_ALWAYS, false, 0f);
				}
			} else if (comm.equals("inside")) {
				// Scripts a walk from the shore to the foyer portal. Each walkto return value is
				// added to the next leg's delay, so the legs run one after another with a 2-unit
				// gap, and two callouts finish the route.
				float tick = 0f;
				setZ(0f);
				You.speed = 5.0f;	
				// 8 * 0.7 = 5.6, so the first leg toward (0.09, -14.6) is added only when the
				// camera is south of y = 5.6.
				if (Camera.cury < (8f * 0.7f)) {
					 tick = ConnectionLiberty.this.thisplayer.walkto(0.09f, -14.6f, 0, true, 0f);
				}
				tick = ConnectionLiberty.this.thisplayer.walkto(-9.6f, 9.0f, 2.0f + tick, true, 0f);
				ConnectionLiberty.this.pendingCommands.addCallout("dowalkto", this, 2.0f + tick);
			} else if (comm.equals("fly")) {
				// Toggles the player's height between the ground and z = 2 based on the camera's
				// current height.
				if (Camera.mudz <= 0.0f) {
					ConnectionLiberty.this.thisplayer.setZ(2f);
				} else {
					ConnectionLiberty.this.thisplayer.setZ(0f);
				}
			}
		}
		
		/**
		 * True only while a countdown is set and fewer than 599,000 ms have passed since it
		 * started.
		 */
		boolean isTicking() {
			if (this.tickbomb > 0) {
				if ((System.currentTimeMillis() - this.tickbomb) < (this.secondstotal*1000)) {
					return true;
				}
			}
			return false;
		}
		@Override
		void heartbeat() {
			super.heartbeat();
			// A set countdown that is no longer ticking means the time has just run out.
			if (this.tickbomb > 0) {
				if (isTicking() == false) {
					// time ran out: blow up the statue and put the player back outside
					this.tickbomb = -1L;
					ConnectionLiberty.this.stats.addStat("state", "0   0   0", 0f);
					// Hides every model group whose index lies between these two named groups, so
					// it depends on the group order in the model.
					int start = Space.terrain.model.modelItem.getGroupByName("statueinner");
					int end = Space.terrain.model.modelItem.getGroupByName("torchbase");
					for (int i=start; i<=end; i++) {
						Space.terrain.groups[i].visible = false;
					}
					// Marks the terrain model as changed so the hidden groups take effect.
					Space.terrain.model.vertexUpdated = true;;
					Renderer.objectsLive.getByName("exploded").visible = true;
					ConnectionLiberty.this.thisplayer.movePlayer(roomA);
					ConnectionLiberty.this.thisplayer.setXY(3f, -30f, 0f, 0f, 0f);
					ConnectionLiberty.this.thisplayer.setFacing("n");
					Camera.pitch = -20f;
					ConnectionLiberty.this.roomA.playSound("explosion", 0.5f);
					ConnectionLiberty.this.roomA.playSound("fire", 9.0f);
					ConnectionLiberty.this.msgLine(new String[]{"You were too","late. The","bomb goes off"});

					return;
				}
				// The cast applies before the division. For example, 75,400 ms elapsed gives 75 s
				// and 599 - 75 = 524 s left; that is min 8, sec 44, secd 4, shown as "8   4   4".
				int secondsleft = this.secondstotal - (int) (System.currentTimeMillis() - this.tickbomb)/1000;
				int min = secondsleft / 60;
				int sec = secondsleft - (min*60);
				int secd = sec /10;
				String secs = secd + "   " + (sec-(secd*10));
				ConnectionLiberty.this.stats.addStat("state", min + "   " + secs, 0f);
				ConnectionLiberty.this.stats.addStat("clock");
		
			}
		}	
		
		/**
		 * Runs from a named callout queued by "inside" and queues the last leg to (3, 7.7).
		 */
		void dowalkto() {
			float tick = ConnectionLiberty.this.thisplayer.walkto(3f, 9f,  0f, true, 0f);
			ConnectionLiberty.this.pendingCommands.addCallout("dowalkto2", this, 2.0f + tick);					
		}
		void dowalkto2() {
			ConnectionLiberty.this.thisplayer.walkto(3f, 7.7f, 0f, true, 0f); 
			// Restores the fast speed after the scripted walk into the foyer ends.
			You.speed = 100.0f;	
		}
		@Override
		void move(float angle) {
			super.move(angle);		
		}
		
		// moves to the room at once, or after delay seconds with the player held still
		void movePlayeri(RoomObject room, float delay) {
			// A negative delay skips both branches' immediate move and schedules the callout
			// without making the player immobile.
			if (delay > 0f) {
				setImmobile(true);
			}
			if (delay == 0f) {
				movePlayerii(room);
			} else {
				// A delayed move schedules movePlayerii by name and turns off terrainstayon for
				// the wait.
				Space.terrainstayon = false;
				ConnectionLiberty.this.pendingCommands.addCallout("movePlayerii", this, delay, room);
			}
		}
		/**
		 * Called directly or by the callout; it always releases the immobile state set for delayed
		 * moves.
		 */
		void movePlayerii(RoomObject room) {
			super.movePlayer(room); 
			setImmobile(false);
		}
	}
	
	/**
	 * Base class for all seven rooms: it attaches the shared blimp, resumes the ticking sound, and
	 * keeps one wandering person per room.
	 */
	class LibertyRoom extends RoomObject {
		Monster person;
		boolean showblimp = false;

		LibertyRoom() {
			// RoomA sets its own speed after construction, which overrides this default.
			this.setSpeed(0.6f);
		}
		
		@Override
		void init() {
			if (this.showblimp) {
				// The index check stops the blimp from being added again each time the room is
				// entered.
				if (roomobjects.indexOf(ConnectionLiberty.this.blimp) == -1) {
					roomobjects.add(ConnectionLiberty.this.blimp);
				}
			}
			// The blimp is added before the base init so it is already in roomobjects when that
			// init runs.
			super.init();
			// The ticking sound restarts in every room entered while the countdown runs.
			if (((LibertyPlayer)ConnectionLiberty.this.thisplayer).isTicking()) {
				playSound("ticking");
			}
			// The person is created on first entry only; later entries place it within 0.5 of its
			// initial position.
			if (this.person == null) {
				this.person = ConnectionLiberty.this.new Monster();
				this.person.setName3D("back");
				setRandomPosition(this.person);
				this.addObject(this.person);
			} else {
				this.person.setXY(this.person.initx + (float)(Math.random()*0.5), this.person.inity + (float)(Math.random()*0.5), 0f, true); 
			}
		}
	}
		
	class Bomb extends BaseObject {
		@Override
		boolean collide(BaseObject who) {
			if (!incollide) {
				// Without pliers each new touch only gives a hint; with pliers but an expired
				// clock nothing happens.
				if (ConnectionLiberty.this.thisplayer.inv.indexOf("pliers") == -1) {
					ConnectionLiberty.this.msgLine(new String[]{"You find a bomb.", "Looks like you", "need pliers", "to disable it"});
				} else if (((LibertyPlayer)ConnectionLiberty.this.thisplayer).isTicking()) {
					ConnectionLiberty.this.thisplayer.youObject("wieldpliers");
					ConnectionLiberty.this.thisplayer.action("snip", 2f);
					ConnectionLiberty.this.msgLine(new String[]{"You find a bomb.", "You disable it", "with your pliers"});
					// Records the win, cheers, and stops the countdown so the heartbeat no longer
					// treats it as running.
					ConnectionLiberty.this.stats.addStat("win", null, 10f);
					ConnectionLiberty.this.currentroom.playSound("cheer", 4f);
					// disabled: the clock stops, so the bomb no longer goes off when it would have run out
					((LibertyPlayer)ConnectionLiberty.this.thisplayer).tickbomb = -1L;
					Misc.sounds.mPlayer2.reset();
				}
			}
			return false;
		}
	}
		
	class Pliers extends BaseObject {
		@Override
		boolean collide(BaseObject who) {
			if (!incollide) {
				// Shows the pliers icon, removes the pliers from the room after 1.0, and adds
				// "pliers" to the inventory checked by Bomb.collide.
				ConnectionLiberty.this.stats.addStat("pliersicon");
				ConnectionLiberty.this.currentroom.removeObject(this, 1.0f);
				ConnectionLiberty.this.msgLine("You find pliers.");
				ConnectionLiberty.this.thisplayer.inv.add("pliers");
				ConnectionLiberty.this.thisplayer.action("bag");
			}
			return false;
		}
	}	
	
	class RoomA extends LibertyRoom {
		/**
		 * insea remembers whether the last sound check found the camera at sea; havemoved is false
		 * until the first check after entering.
		 */
		boolean insea = false; 
		boolean havemoved = false; 
		
		@Override
		void init() {
			// Clearing this makes the next sound check play a sound even if the sea state has not
			// changed.
			this.havemoved = false;
			super.init();
			setRoomASound();
			ConnectionLiberty.this.msgLine("Liberty Island");
		}

		@Override
		void setRandomPosition(BaseObject obj) {
			// People outside are scattered with the wider radius 15.
			super.setRandomPosition(obj, 15f);
		}
		
		void setRoomASound() {
			boolean newisinsea = false; 
			// Outside the box -18 < x < 20.4, -15 < y < 50 counts as sea; for example, camera y
			// -20 gives surf.
			if (Camera.mudy < -15.0f) {
				newisinsea = true;
			} else if (Camera.mudy > 50.0f) {
				newisinsea = true;
			} else if (Camera.mudx < -18.0f) {
				newisinsea = true;
			} else if (Camera.mudx > 20.4f) {
				newisinsea = true;
			}
			// A sound starts only on the first check after entering or when the camera crosses the
			// sea boundary, not on every move.
			if ((newisinsea) && ((newisinsea != this.insea) || (this.havemoved == false))) {
				playSound("surf");
			} else if (!newisinsea && ((newisinsea != this.insea) || (this.havemoved == false))) {
				playSound("outside");
			}
			this.insea = newisinsea;
			this.havemoved = true;
		}
	
		@Override
		void move(float angle) {
			super.move(angle);
			setRoomASound();
		}

		float[] shipxy(float angle) {
			return(MathLib.vectorMoveFoward(0f, 0f, angle, 60f));
		}
		@Override
		void heartbeat() {
			super.heartbeat();
		}
	}
	
	class RoomB extends LibertyRoom {
		@Override
		void init() {
			super.init();
			ConnectionLiberty.this.msgLine("Foyer"); 
		}
	}

	class RoomC extends LibertyRoom {
		Obstacle upObstacle;
		@Override
		void init() {
			super.init();
			ConnectionLiberty.this.msgLine("Pedestal Base"); 
			// Coming down from D puts the player at the foot of the stairs, facing west.
			if (ConnectionLiberty.this.thisplayer.prevroom == ConnectionLiberty.this.roomD) {
				You.speed = 5.0f;	
				ConnectionLiberty.this.thisplayer.setFacing("w");
				ConnectionLiberty.this.thisplayer.setXY(2.4f, 1.0f, 0f);
			}
		}
		@Override
		void hitObstacle(Obstacle obstacle) {
			// Slows the player, schedules the move up to D after 20, and scripts the climb with
			// setXY waypoints that carry extra arguments and walk actions.
			if (obstacle == this.upObstacle) {
				You.speed = 0.2f;
				((LibertyPlayer)ConnectionLiberty.this.thisplayer).movePlayeri(roomD, 20f);
				ConnectionLiberty.this.thisplayer.setFacing("s");
				ConnectionLiberty.this.thisplayer.setXY(1.64f, 0.86f, 0f);
				ConnectionLiberty.this.thisplayer.setXY(1.64f, -1.88f, 1.9f, 5.0f);
				ConnectionLiberty.this.thisplayer.setXY(4.0f, 0.6f, 7.0f, 14.0f);
				
				ConnectionLiberty.this.thisplayer.action("walk");
				ConnectionLiberty.this.thisplayer.action("walk", 10f);
			}
		}
	}
	
	class RoomD extends LibertyRoom {
		Monster back;
		Monster back2;
		Monster woman;
		Obstacle downObstacle;
		Obstacle upObstacle;
		@Override
		void init() {
			// The arrival spot depends on the previous room and is set before the base init.
			if (ConnectionLiberty.this.thisplayer.prevroom == ConnectionLiberty.this.roomC) {
				ConnectionLiberty.this.thisplayer.setFacing("s");  
				ConnectionLiberty.this.thisplayer.setXY(4f,0f, 0f);
				You.speed = 5.0f;	
			} else if (ConnectionLiberty.this.thisplayer.prevroom == ConnectionLiberty.this.roomE) {
				ConnectionLiberty.this.thisplayer.setFacing("w");  
				ConnectionLiberty.this.thisplayer.setXY(1.67f,-0.29f, 0f);
				You.speed = 5.0f;	
			}
			super.init();
			ConnectionLiberty.this.msgLine("Pedestal Top"); 
		}
		@Override
		void hitObstacle(Obstacle obstacle) {
// Prints the x of each obstacle hit to the console.
System.out.println(obstacle.x + " nnn");
			 // Going down to C waits 20 and going up to E waits 7; each uses its own scripted
			 // path.
			 if (obstacle == this.downObstacle) {
				You.speed = 0.2f;
				((LibertyPlayer)ConnectionLiberty.this.thisplayer).movePlayeri(roomC, 20f);
				
				ConnectionLiberty.this.thisplayer.setFacing("w");  
				ConnectionLiberty.this.thisplayer.setXY(4.0f,0.8f, 7.4f, 0, 0);  
				
				ConnectionLiberty.this.thisplayer.action("walk");
				ConnectionLiberty.this.thisplayer.action("walk", 10f);
				ConnectionLiberty.this.thisplayer.setXY(2.4f, 1f, 0f, 0, 20);
			} else if (obstacle == this.upObstacle) {
				You.speed = 0.4f;
				((LibertyPlayer)ConnectionLiberty.this.thisplayer).movePlayeri(roomE, 7f);
				ConnectionLiberty.this.thisplayer.setXY(3.70f, -0.94f, 1.4f, 0);
				ConnectionLiberty.this.thisplayer.setFacing("e"); 
				ConnectionLiberty.this.thisplayer.action("walk");
			} 		
		}
	}

	class RoomE extends LibertyRoom {
		Obstacle downObstacle;
		Obstacle upObstacle;
		@Override
		void init() {
			You.speed = 5.0f;	
			// Arrivals from either neighbouring level are placed at the same landing.
			if ((ConnectionLiberty.this.thisplayer.prevroom == ConnectionLiberty.this.roomD) || 
					ConnectionLiberty.this.thisplayer.prevroom == ConnectionLiberty.this.roomF) {
				ConnectionLiberty.this.thisplayer.setXY(3.73f, -0.62f, 0f);
			}
			super.init();
			ConnectionLiberty.this.msgLine("Pedestal Top"); 
			// Arriving from below tilts the camera steeply up unless the bomb is ticking; a
			// callout then resets it after 5.
			if (ConnectionLiberty.this.thisplayer.prevroom != ConnectionLiberty.this.roomF) {
				if (((LibertyPlayer)ConnectionLiberty.this.thisplayer).isTicking() == false) {
					Camera.pitch = -70f;
				}
				ConnectionLiberty.this.pendingCommands.addCallout("pitch", this, 5.0f);
			}
		}
		/**
		 * Runs from the callout queued in init and levels the camera.
		 */
		void pitch() {
			Camera.pitch = 0f;
		}
		@Override
		void hitObstacle(Obstacle obstacle) {
			if (obstacle == this.downObstacle) {
				You.speed = 0.2f;
				((LibertyPlayer)ConnectionLiberty.this.thisplayer).movePlayeri(roomD, 7f);
				ConnectionLiberty.this.thisplayer.setFacing("w"); 
				ConnectionLiberty.this.thisplayer.setXY(1.67f, -0.29f, -0.5f, 0f);
				ConnectionLiberty.this.thisplayer.action("walk");
			} else if (obstacle == this.upObstacle) {
				You.speed = 0.2f;
				((LibertyPlayer)ConnectionLiberty.this.thisplayer).movePlayeri(roomF, 7f);
				ConnectionLiberty.this.thisplayer.setFacing("s");
				ConnectionLiberty.this.thisplayer.setXY(3.27f, -0.9f, 4f, 0);
				ConnectionLiberty.this.thisplayer.action("walk");
			} else {
				// Any other obstacle in this room slows the player to 1.0.
				You.speed = 1.0f;
			}
		}
		
	}
	class RoomF extends LibertyRoom {
		Monster back;
		Obstacle downObstacle;
		Obstacle upObstacle;
		@Override
		void init() {
			You.speed = 5.0f;	
			if (ConnectionLiberty.this.thisplayer.prevroom == ConnectionLiberty.this.roomE) {
				ConnectionLiberty.this.thisplayer.setFacing("s");  
				ConnectionLiberty.this.thisplayer.setXY(3.27f, -0.9f, 0f);  
				You.speed = 5.0f;					
			}
			super.init();
			ConnectionLiberty.this.msgLine("Crown"); 
		}
		@Override
		void hitObstacle(Obstacle obstacle) {
			 if (obstacle == this.downObstacle) {
				// Here the scripted motion is issued before the delayed move to E, while the other
				// stairs call movePlayeri first.
				You.speed = 0.05f;
				ConnectionLiberty.this.thisplayer.setFacing("s"); 
				ConnectionLiberty.this.thisplayer.setXY(3.8f, -0.34f, -7.0f, 0);
				ConnectionLiberty.this.thisplayer.action("walk");
				((LibertyPlayer)ConnectionLiberty.this.thisplayer).movePlayeri(roomE, 7f);
			} else if (obstacle == this.upObstacle) {
				You.speed = 0.05f;
				((LibertyPlayer)ConnectionLiberty.this.thisplayer).movePlayeri(roomG, 7f);
				ConnectionLiberty.this.thisplayer.setFacing("s");
				// The climb to the torch stays at the crown's x and y and rises to z 3.
				ConnectionLiberty.this.thisplayer.setXY(roomF.x, roomF.y, 3.0f);
				ConnectionLiberty.this.thisplayer.action("walk");
			} 	 
		}
	}
	
	class RoomG extends LibertyRoom {
		Obstacle downObstacle;
		/**
		 * Overrides LibertyRoom.init by matching signature even without the annotation, and the
		 * same holds for hitObstacle.
		 */
		void init() {
			You.speed = 5.0f;	
			if (ConnectionLiberty.this.thisplayer.prevroom == ConnectionLiberty.this.roomF) {
				ConnectionLiberty.this.thisplayer.setFacing("s");  
				ConnectionLiberty.this.thisplayer.setXY(this.x, this.y, 0f);  
			}
			super.init();
			ConnectionLiberty.this.msgLine("Torch"); 
		}
		void hitObstacle(Obstacle obstacle) {
			  if (obstacle == this.downObstacle) {
				You.speed = 0.05f;
				((LibertyPlayer)ConnectionLiberty.this.thisplayer).movePlayeri(roomF, 7f);
				ConnectionLiberty.this.thisplayer.setFacing("s");
				ConnectionLiberty.this.thisplayer.setXY(roomF.x, roomF.y, 0f);
				ConnectionLiberty.this.thisplayer.action("walk");
			} 	 
		}
	}
	
	/**
	 * One candidate spot for the bomb or the pliers: a position and the room that holds it.
	 */
	class BombPosition {
		float x;
		float y;
		RoomObject room;
		BombPosition(float x1, float y1, RoomObject room1) {
			this.x = x1;
			this.y = y1;
			this.room = room1;
		}
	}

	class Blimp extends BaseObject{
		/**
		 * Random targets fall within plus or minus 5 of the blimp's initial position.
		 */
		float dist = 10f;

		@Override
		void init() {
			// The blimp sits at (-7, 7) when seen from outside and over (1, -12.7) otherwise,
			// lower at z 11 when seen from room D.
			if (ConnectionLiberty.this.currentroom != ConnectionLiberty.this.roomA) {
				if (ConnectionLiberty.this.currentroom == ConnectionLiberty.this.roomD) {
					setXY(1f, -12.7f, 11);  
				} else {
					setXY(1f, -12.7f, 19);  
				}
			} else {
				setXY(-7.0f, 7.0f, 19);  
			}
			super.init();
		}
		@Override
		void heartbeat() {
			super.heartbeat();
			// On about 10% of heartbeats the blimp heads to a new random point and turns to a
			// random facing.
			if (Math.random() < 0.1) {
				walkto(initx + (float)(Math.random() * this.dist) - this.dist/2f, 
						inity + (float)(Math.random() * this.dist) - this.dist/2f, 0f, false, 0f);
				setFacing(MathLib.randomDir(), true);
			} 
		}

	}

	class Boat extends BaseObject{
		/**
		 * -1 marks a boat that has not been placed yet, so only its first init picks a random
		 * angle and direction.
		 */
		float angle=-1;
		boolean clockwise;

		@Override
		void init() {
			if (this.angle == -1) {
				// Boats move on a circle of radius 60 around the origin.
				this.angle = (float)(Math.random()*360); 
				float[] newpos = shipxy(this.angle);
				setXY(newpos[0], newpos[1], 0);
				this.clockwise = (Math.random() < 0.5) ? true : false;
			}
			super.init();
		}

		float[] shipxy(float angle) {
			return(MathLib.vectorMoveFoward(0f,0f, angle, 60f));
		}
		@Override
		void heartbeat() {
			super.heartbeat();
			if (this.clockwise) {
				// Each heartbeat moves the boat 0.5 degrees in its chosen direction; setBetween360
				// then keeps the angle wrapped.
				this.angle += 0.5f;
			} else {
				this.angle -= 0.5f;
			}
			this.angle = MathLib.setBetween360(this.angle);
			float[] newpos = shipxy(this.angle);
			setXY(newpos[0], newpos[1], 0, true);
		}
	}
	

}
