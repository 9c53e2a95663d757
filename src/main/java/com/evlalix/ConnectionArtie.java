/*
 * A two-room scripted scene that runs on the fake MUD connection: connect builds Artie's room
 * (with a TV) and a hall (with a trolley and a vending machine), joins them by a door and places
 * the player. Menu commands go to ArtiePlayer.command for giving and buying crisps, to
 * Artie.command for animations and location changes, and to RoomB.command for taking the trolley.
 * State shared across them is thisplayer.inv, cleared before each add in the shown code, and
 * artie.state, which RoomA.init sets on trolley delivery and execute reads. Scheduled steps use
 * the time returned by walkto as a base offset.
 */
package com.evlalix;

public class ConnectionArtie extends ConnectionFakeMud {

	/**
	 * Created in connect; execute, RoomA.init and the player commands dereference it, so connect
	 * must run before any of them.
	 */
	Artie artie;
	RoomA roomA;
	RoomB roomB;
	TV tv;

	/**
	 * One name serves as the inventory entry, the wielded prop and the purchase id passed to
	 * Misc.billing.
	 */
	String chips	= "chips";

	ConnectionArtie() {

		thisplayer	= new ArtiePlayer();

		statlines	= new String[] {"msg0", "msg1", "msg2"};

		defaultchatchance	= 0.1f;
	}

	void connect() {

		// The inherited connect runs first; the rooms below are only built and added after it.
		super.connect();

		// roomA: Artie, tv

		roomA	= new RoomA();
		roomA.setSound("shower");
		roomA.setXY(-0.95f, -0.26f);
		// Room A spans x -1.28..-0.7 and y -0.56..-0.05; its miny equals room B's maxy, so both
		// rooms meet at y = -0.56 where the doors are placed.
		roomA.minx	= -1.28f;
		roomA.maxx	= -0.7f;
		roomA.maxy	= -0.05f;
		roomA.miny	= -0.56f;

		tv	= new TV();
		tv.setName3D("tv");
		tv.setXY(-0.7f, 0.21f, 0);
		tv.setFacing("n");
		roomA.roomobjects.add(tv);

		// The constructor puts Artie at the shower spot, matching his initial S_SHOWER state and
		// the shower sound set on room A.
		artie	= new Artie();

		// With two arguments the second is the command; with three the middle one is the label and
		// the last the command, for example "fantastic story" sends "fantasticstory", which
		// Artie.command matches.
		roomA.addMenu("shower",			"shower");
		roomA.addMenu("sleep",			"sleep");
		roomA.addMenu("tv",				"tv");
		roomA.addMenu("actions",		"actions");
		roomA.addMenu("actions",		"fart");
		roomA.addMenu("actions",		"laugh");
		roomA.addMenu("actions",		"shit");
		roomA.addMenu("actions",		"starjumps");
		roomA.addMenu("actions",		"dana");
		roomA.addMenu("quotes",			"quotes");
		roomA.addMenu("quotes",			"fantastic story", "fantasticstory");
		roomA.addMenu("quotes",			"acting like a broad", "broad");
		roomA.addMenu("quotes",			"suffer from the bulge", "bulge");
		roomA.addMenu("quotes",			"joking around", "jokingaround");
		roomA.addMenu("quotes",			"dont get mad", "mad");
		roomA.addMenu("quotes",			"mixed signals", "mixed");

		roomA.addObject(artie);

		rooms.add(roomA);

		// roomB: trolley, vending machine

		roomB	= new RoomB();
		roomB.maxy	= -0.56f;
		roomB.minx	= -2.15f;
		roomB.maxx	= 0.23f;
		roomB.miny	= -0.85f;
		roomB.setXY(-0.95f, -0.7f);
		roomB.addExit(roomA, MathLib.NSEW.NORTH);

		roomB.trolley		= new Trolley();
		roomB.trolley.setName3D("trolley");
		roomB.trolley.setXY(-2.14f, -0.76f, 0);
		roomB.trolley.setFacing("w");
		roomB.addObject(roomB.trolley);

		roomB.vending		= new Vending();
		roomB.vending.setName3D("vending");
		roomB.vending.setXY(0.15f, -0.8f, 0);
		roomB.vending.setCollide(0.7f);
		roomB.vending.setFacing("s");
		// The obstacle box is centred on the vending machine's own position.
		roomB.addObstacle(0.15f, -0.8f, 0.5f, 0.5f);
		roomB.addObject(roomB.vending);

		rooms.add(roomB);

		// Both doors sit at the same point on the shared edge, each attached to its room's exit
		// facing the other room.
		roomA.addDoor(roomA.exits.getExit(MathLib.NSEW.SOUTH),	new Vector3f(-0.95f, -0.56f, 0), 0.6f);
		roomB.addDoor(roomB.exits.getExit(MathLib.NSEW.NORTH),	new Vector3f(-0.95f, -0.56f, 0), 0.6f);

		// With no remembered room the player starts in room A at the door point; otherwise the
		// player is moved back without setting a position.
		RoomObject lastroom	= rooms.getLastRoom();
		if (lastroom == null) {
			thisplayer.movePlayer(roomA);
			thisplayer.setXY(-0.95f, -0.56f, 0, 0, 0);
		} else // return to the last room, otherwise new start
			thisplayer.movePlayer(lastroom);
	}

	void execute() {

		// Runs at most once per heartbeat interval; in S_TROLLEY Artie keeps walking toward the
		// camera position.
		if (isConnected && (System.currentTimeMillis()-ticktime) > heartbeat)
			if (artie.state == State.S_TROLLEY)
				artie.walkto(Camera.curx, Camera.cury, 0, true, 0.25f);

		super.execute();
	}

	//------------------------------------------------------------------------------------------------------------
	// PLAYER
	//------------------------------------------------------------------------------------------------------------

	class ArtiePlayer extends Player {

		void command(String comm) {

			super.command(comm);

			// The "givechips" menu is only added by RoomA.init, and the command is only honoured
			// in room A; with a walk time of 3 the player loses the item and Artie wields the
			// chips at 5, eats at 7 and thanks at 9.
			if (currentroom == roomA && comm.equals("givechips")) {

				menu.removeMenu("givechips");
				thisplayer.inv.clear();

				float tick	= artie.walkto(Camera.curx, Camera.cury, (float)Math.random() * 4f, true, 0.25f);

				thisplayer.youObject(null, tick+2f);
				artie.setWielding(new String[]{chips}, true, tick+2f);
				artie.action("eat", tick+4f);
				artie.action("thankyou", tick+6f);
				msgLine("Artie: Thanks man", tick+2f);
				msgLine("Artie: I love these", tick+6f);
				artie.setChatAction("eat");
			}
			else if (currentroom == roomB) {

				if (comm.equals("buymarketcrisps")) {

					// A failed purchase call only shows a message; no inventory change happens.
					if (!Misc.billing.purchase(chips))
						doMsgLine("Cant connect to Android Market");
				}
				else if (comm.equals("buycrisps") && roomB.vending.incollide) {

					// No billing shows a notice; a completed purchase plays the machine and hands
					// over the chips at 21s; otherwise a dialog whose Yes sends "buymarketcrisps",
					// handled above.
					if (Misc.billing.billingState == BillingState.BS_NONE) {
						info.msg("Market Not Available", new String[]{"Want to buy Artie some crisps?", "To buy some crisps you need", "the Android Market installed."});
						doMsgLine("Android Market Not Available.");
					}
					else if (Misc.billing.hasPurchased(chips)) {
						action("vendingstart");
						thisplayer.setZ(-0.05f, 20f);
						thisplayer.setZ(0, 21f);
						thisplayer.youObject(chips, 21f);
						thisplayer.inv.clear();
						thisplayer.inv.add(chips);
					} else {
						info.addInfo("Buy Crisps Proceed?",
								new String[]{"Want to buy Artie some crisps?", "To buy Artie some crisps you", "can access (unlimited) the", "vending machine for $US1.57", "on the Android Market.", "Do you wish to proceed?"},
								"Yes", "buymarketcrisps", "No", null, null, null, 0);
					}

					// Removed in all three cases; Vending.collide adds it again on a new collision
					// while the player holds no chips.
					menu.removeMenu("buycrisps");
				}
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// ARTIE
	//------------------------------------------------------------------------------------------------------------

	class Artie extends Monster {

		/**
		 * The shower, shit, tv and sleep commands each ignore a repeat of the current state.
		 */
		State state			= State.S_SHOWER;
		/**
		 * Starts at -1 so chatter is allowed at once; the dana command resets it.
		 */
		long stopchattick	= -1;

		Artie() {

			super();
			setXY(-1.28f, 0.14f, 0);
			setName3D("artie");
			setFacing("s");
			setSpeed(0.2f);
		}

		void command(String comm) {

			if (comm.equals("fart"))
				action("fart", 0);
			else if (comm.equals("laugh"))
				action("laugh", 0);
			else if (comm.equals("starjumps"))
				action("starjump", 0);
			else if (comm.equals("dana")) {

				msgLineClear();

				// Artie walks to the player, punches 2s after arriving, the player is pushed down
				// from +2 to +8, and Artie walks back at +6.
				float tick = walkto(thisplayer, 0.2f);
				faceObject(thisplayer);
				action("punch", tick+2f);
				msgLine(new String[] {"Whats that about Dana?", null, "How dare you talk about her!", null, "Let that be a lesson to you"});
				thisplayer.setZ(-0.05f, tick+2f);
				thisplayer.setZ(0, tick+8f);
				thisplayer.action("aah", tick+2.5f);
				// S_NONE lets any of the location commands run next.
				state	= State.S_NONE;
				stopchattick	= System.currentTimeMillis();
				walkto(-1.13f, -0.1f, tick+6f, true, 0);
			}
			else if (comm.equals("fantasticstory")) {

				action("fantasticstory", 0);
				msgLine(new String[] {"Artie:If we have time Ill tell", "Artie:a fantastic story"});
			}
			else if (comm.equals("broad")) {

				action("broad", 0);
				msgLine(new String[] {"Artie:Youre acting like a broad here man.", "Artie:You really are"});
			}
			else if (comm.equals("bulge")) {

				action("bulge", 0);
				msgLine(new String[] {"Artie:I do fight against the bulge"});
			}
			else if (comm.equals("jokingaround")) {

				action("jokingaround", 0);
				msgLine(new String[] {"Artie:It was so joking around.", "Artie:Can we grow up here?"});
			}
			else if (comm.equals("mad")) {

				action("mad", 0);
				msgLine(new String[] {"Artie:I dont get all mad"});
			}
			else if (comm.equals("mixed")) {

				action("mixed", 0);
				msgLine(new String[] {"Artie:I didnt realise I had another", "Artie:girlfriend I was sending mixed signals to"});
			}
			else if (comm.equals("shit") && state != State.S_SHIT) {

				currentroom.setSound("0");
				unwield();
				// The inner walk to the waypoint starts now; the outer walk starts 2s after it
				// ends, so a first walk of 3 starts the second at 5, and time is when the second
				// ends.
				float time	= walkto(-1.10f, 0.18f,	walkto(-1.13f, -0.1f, 0, true, 0)+2f, true, 0);
				setFacing("s", true, time+2f);
				action("sitchairhandsupidle", time+4f);
				setWielding(new String[]{"newspaperopen"}, true, time+6f);
				setChatAction("shit");
				state	= State.S_SHIT;
			}
			else if (comm.equals("shower") && state != State.S_SHOWER) {

				currentroom.setSound("0");
				unwield();
				float time	= walkto(-1.28f, 0.14f,	walkto(-1.13f, -0.1f, 0, true, 0)+2f, true, 0);
				setFacing("s", true, time+4f);
				currentroom.setSound("shower", true, time+6f);
				setChatAction("shower");
				state	= State.S_SHOWER;
			}
			else if (comm.equals("tv") && state != State.S_TV) {

				currentroom.setSound("0");
				unwield();
				float time	= walkto(-0.7f, -0.18f,	walkto(-1.13f, -0.1f, 0, true, 0)+3f, true, 0);
				setFacing("nw", true, time+3f);
				action("sitchair", time+4f);
				setChatAction("smoke");
				currentroom.setSound("tv", true, time+6f);
				// tv.on is set immediately, so a later TV command sends its off command and clears
				// the flag.
				pendingCommands.addCommand("{otvon,px-0.7y0.21,fn,+}", currentroom, time+8f);
				tv.on	= true;
				action("cigarettelight", time+10f);
				setWielding(new String[]{"cigarette"}, true, time+12f);
				state	= State.S_TV;
			}
			else if (comm.equals("sleep") && state != State.S_SLEEP) {

				currentroom.setSound("0");
				unwield();
				setChatAction("");
				float time	= walkto(-0.80f, -0.12f,	walkto(-1.13f, -0.1f, 0, true, 0)+2f, true, 0);
				// After arriving Artie is moved onto the bed position 2.2s later before the lying
				// animation.
				setXY(-0.93f, 0.05f, 0, true, time+2.2f, 0);
				setFacing("sw", true, time+2.3f);
				action("layidle", time+2.4f);
				currentroom.setSound("snore", true, time+6f);
				state	= State.S_SLEEP;
			}
		}

		void heartbeat() {

			super.heartbeat();

			// occasional random chatter, held off for 20s after being interrupted
			if (Math.random() < 0.1 && System.currentTimeMillis() - stopchattick > 20*1000) {

				String says	= "Artie: ";

				String[][] lines = new String[][]{
					{says+"I love crisps", says+"Theres some in the vending machine", says+"In the hall"},
					{says+"I could do with", says+"Some crisps"},
					{says+"Everytime I go to Vegas  ", says+"I seem to incur some kind of fine."},
					{says+"Have you ever Googled yourself?", says+"I did & is most depressing thing ever.", says+"People have websites hoping I die at 38."},
					{says+"I have been in a lot of movies", says+"but none of them are critics", says+"darlings you might say."}
				};

				// Math.random() is below 1, so the index is 0..4 for five entries.
				msgLine(lines[(int)((double)lines.length * Math.random())]);
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// ROOM 1
	//------------------------------------------------------------------------------------------------------------

	class RoomA extends RoomObject {

		void init() {

			if (artie.state == State.S_TV)
				setSound("0");

			super.init();

			// The trolley is checked first; with the trolley Artie eats and enters S_TROLLEY so
			// execute makes him follow, while holding chips only offers the Give chips menu.
			if (thisplayer.inv.size() > 0) {

				if (thisplayer.inv.indexOf("trolley") >= 0) {

					float tick	= artie.walkto(Camera.curx, Camera.cury, (float)Math.random() * 2f, true, 0.25f);

					artie.setWielding(new String[] {"chop"}, true, tick+2f);
					artie.action("eat", tick+4f);
					artie.action("thankyou", tick+6f);
					artie.setChatAction("eat");
					artie.state = State.S_TROLLEY;
				}
				else if (thisplayer.inv.indexOf(chips) >= 0)
					menu.addMenu("givechips", "Give chips", MenuList.MenuType.MT_GENERATED);
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// ROOM 2
	//------------------------------------------------------------------------------------------------------------

	class RoomB extends RoomObject {

		Trolley trolley;
		Vending vending;

		void command(String comm) {

			// Taking the trolley removes it from the room and replaces the inventory with it,
			// which RoomA.init then reacts to.
			if (comm.equals("trolley")) {

				setSound("trolley");
				removeObject(trolley);
				thisplayer.youObject("trolley");
				menu.removeMenu("trolley");
				thisplayer.inv.clear();
				thisplayer.inv.add("trolley");
			}
		}
	}

	/**
	 * S_NONE follows the dana punch and S_TROLLEY follows the trolley delivery; the others match
	 * Artie's locations.
	 */
	enum State { S_NONE, S_SHOWER, S_SHIT, S_TV, S_SLEEP, S_TROLLEY }

	//------------------------------------------------------------------------------------------------------------
	// TV
	//------------------------------------------------------------------------------------------------------------

	class TV extends BaseObject {

		/**
		 * Set by Artie's tv command.
		 */
		boolean on	= false;

		void command(String comm) {
			// While off, every command is ignored; while on, any command sends the off command
			// once.
			if (on) {
				Command.doCommand("{otvon,-}");
				on = false;
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// TROLLEY
	//------------------------------------------------------------------------------------------------------------

	class Trolley extends BaseObject {

		/**
		 * Tracks whether "Get Trolley" is shown so the menu is only added or removed when the
		 * distance crosses 0.5.
		 */
		boolean showtrolleymenu	= false;

		void command(String comm) {

			// Only commands starting with "move" are checked: at distance 0.3 the menu is added
			// once, and moving out to 0.6 removes it.
			if (comm.substring(0, 4).equals("move")) {
				float dist = MathLib.vectorDistance(x, y, Camera.curx, Camera.cury);
				if (dist < 0.5 && !showtrolleymenu) {
					menu.addMenu("trolley", "Get Trolley", MenuList.MenuType.MT_GENERATED);
					showtrolleymenu = true;
				} else if (dist >= 0.5 && showtrolleymenu) {
					menu.removeMenu("trolley");
					showtrolleymenu = false;
				}
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// VENDING
	//------------------------------------------------------------------------------------------------------------

	class Vending extends BaseObject {

		/**
		 * Always returns false, so the machine reports no blocking itself; blocking comes from the
		 * obstacle added in connect.
		 */
		boolean collide(BaseObject who) {
			// offer crisps while the player holds none; the menu is not removed again on leaving
			if (!incollide && thisplayer.inv.indexOf(chips) < 0)
				menu.addMenu("buycrisps", "Buy Crisps", MenuList.MenuType.MT_GENERATED);
			return false;
		}
	}
}
