/*
 * Builds and scripts a circus level on top of ConnectionFakeMud. connect() creates bounded rooms
 * linked by exits and keyed doors, fills them with monsters and props, and places the player
 * either in the last visited room or at the entrance. The inner classes override hooks (command,
 * init, die, struck, collide, heartbeat) to drive play. The player's spell strikes the monster
 * closest to the camera's heading, and dead monsters leave keys or a ticket to loot. The ring room
 * spawns opponents one after another through timed callouts, and the Ferris wheel carries a ticket
 * holder up to the finish room. Room references, score and the purchase id are outer fields shared
 * by all inner classes.
 */
package com.evlalix;

public class ConnectionCircus extends ConnectionFakeMud {
	CircusRoom roomA;
	CircusRoom roomB;
	CircusRoom roomBA;
	CircusRoom roomBB;
	RoomC roomC;
	CircusRoom roomElephant;
	RoomFerris roomFerris;
	CircusRoom roomStrongman;
	CircusRoom roomJuggler;
	RoomRing roomRing;
	RoomFinish roomFinish;
	/**
	 * Running total of the levels of killed monsters, raised in CircusMonster.die and shown as the
	 * "score" stat.
	 */
	int score;
	/**
	 * Purchase identifier passed to Misc.billing for buying and checking the unlimited Ferris
	 * ticket.
	 */
	String ferris = "ferris";

	class CircusPlayer extends Player {
		/**
		 * Time in milliseconds of the last accepted spell; -1 lets the first cast pass the 500 ms
		 * gap check.
		 */
		long shotguntick = -1;

		/**
		 * The base command runs first, then the circus commands; an unknown string only reaches
		 * the base handler.
		 */
		void command(String comm) {
			super.command(comm);
			if (comm.equals("help")) {
				msgInfo();
			} else if (comm.equals("buyticket")) {
				// A false result from purchase means the store could not be reached, so the player
				// sees a message instead.
				if (!Misc.billing.purchase(ferris)) {
					doMsgLine("Cant connect to Android Market");
				}
			} else if (comm.equals("horn")) {
				// The horn model and menu change only happen when the horn is not already the
				// first wielded item, but the horn action plays every time.
				if (wielding == null || wielding.length <= 0
						|| !wielding[0].equals("horn")) {
					youObject("horn");
					menu.removeMenu("spell");
				}
				action("horn");
			} else if (comm.equals("loot")) {
				// Only the first item of each dead object with a non-empty inventory is taken,
				// then that inventory is cleared so it cannot be looted twice.
				for (int i = 0; i < currentroom.roomobjects.size(); i++) {
					if (currentroom.roomobjects.get(i).inv.size() > 0
							&& currentroom.roomobjects.get(i).dead) {
						String item = currentroom.roomobjects.get(i).inv
								.get(0);
						inv.add(item);
						// checkTicket runs because the ticket is now in the inventory, which makes
						// it add the ticket stat icon.
						if (item.equals("ticket")) {
							checkTicket();
							stats.setStat("msg", "You find a ticket");
						} else {
							stats.setStat("msg", "You find a key");
							String key;
							// Any looted item other than the ticket or clownkey shows the iron key
							// icon.
							if (item.equals("clownkey")) {
								key = "goldkey";
							} else {
								key = "ironkey";
							}
							stats.addStat(key, null, 0);
						}
						menu.removeMenu("loot");
						currentroom.roomobjects.get(i).inv.clear();
					}
				}
			} else if (comm.equals("spell")) {
				// Casting needs at least 500 ms since the last cast, exactly one wielded item
				// equal to "arm", and a living player.
				if (System.currentTimeMillis() - shotguntick > 500
						&& (thisplayer.wielding != null)
						&& (thisplayer.wielding.length == 1)
						&& (thisplayer.wielding[0].equals("arm")) && !dead) {
					shotguntick = System.currentTimeMillis();
					action("spell");
					float smallestanglediff = 999;
					int smallestind = -1;
					float dist = -1;
					// Looks for the living monster whose direction from the camera is closest to
					// the camera's turn, and records its distance for the tolerance check below.
					for (int i = 0; i < objects.size(); i++) {
						if (objects.get(i) instanceof Monster
								&& !objects.get(i).dead) {
							MobBase mobBase = objects.get(i).mobBase;
							float angle = MathLib.getAngleBetweenPoints(
									new Vector3f(Camera.curx, Camera.cury, 0),
									new Vector3f(mobBase.position.x, mobBase.position.y, 0));
							float anglediff = Math.abs(MathLib.angleDifference(angle,
									Camera.curturn));
							if (anglediff < smallestanglediff) {
								dist = MathLib.vectorDistance(
										Camera.mudx, Camera.mudy, mobBase.position.x,
										mobBase.position.y);
								smallestind = i;
								smallestanglediff = anglediff;
							}
						}
					}
					// The angle tolerance grows as the target gets closer. For example, a monster
					// 1.0 away and 8 off the heading gets tolerance 10 and is struck, while the
					// same monster 2.0 away gets tolerance 5 and is missed. With no target, dist
					// stays -1 and smallestind stays -1, so nothing is struck.
					float smallest;
					if (dist < 0.7) {
						smallest = 20;
					} else if (dist < 1.5) {
						smallest = 10;
					} else {
						smallest = 5;
					}
					if (smallestind != -1 && smallestanglediff < smallest) {
						Monster monster = (Monster) objects.get(smallestind);
						// Each spell that hits does 1 damage, so a monster with HP 4 needs four
						// hits.
						monster.struck(thisplayer, 1);
					}

				}
			}
		}

		/**
		 * After the base death the player shows the arm model, cannot move, loses the health icon
		 * for a death icon and sinks to z -0.1.
		 */
		void die() {
			super.die();
			youObject("arm");
			setImmobile(true);
			stats.removeStat("health");
			stats.addStat("death", null, 0);
			action("die", 2);
			setZ(-0.1f);
			stats.setStat("msg", "You die horribly");
		}

		void movePlayer(RoomObject room) {
			// Clears the message line so the text from the previous room does not carry over.
			stats.setStat("msg", "");
			super.movePlayer(room);
		}
	}

	/**
	 * A room that offers a Loot menu on entry when any object in the current room is dead and
	 * still holds items.
	 */
	class CircusRoom extends RoomObject {
		/**
		 * The room's single scripted monster, assigned in connect.
		 */
		Monster monster;

		void init() {
			super.init();
			boolean showloot = false;
			for (int i = 0; i < currentroom.roomobjects.size(); i++) {
				if (currentroom.roomobjects.get(i).inv.size() > 0
						&& currentroom.roomobjects.get(i).dead) {
					showloot = true;
				}
			}
			if (showloot) {
				menu.addMenu("loot", "Loot", null, null, "key",
						MenuList.MenuType.MT_GENERATED, true, 0);
			}
		}
	}

	/**
	 * Holds the tiger cage. The one obstacle added in connect marks the cage as closed.
	 */
	class RoomC extends RoomObject {
		Monster tiger;
		Monster monkey;
		BaseObject cage;

		void init() {
			super.init();
			// While the obstacle is still present, entering the room schedules the gate to open 4
			// to 19 seconds later.
			if (obstacles.size() == 1) {
				pendingCommands.addCallout("opengate", this, 4
						+ (float) Math.random() * 15);
			}
		}

		/**
		 * Rechecks the obstacle count, so several scheduled callouts open the cage only once.
		 */
		void opengate() {
			if (obstacles.size() == 1) {
				cage.action("opencage", 1);
				// Slides the cage 0.6 south, makes the tiger always aggressive, and removes the
				// obstacle so the way is clear.
				cage.setXY(cage.initx, cage.inity - 0.6f, 0, true, 0, 1);
				tiger.setAggressiveChance(1);

				tiger.action("tiger", 3);
				obstacles.remove(0);
			}
		}
	}

	class CircusMonster extends Monster {
		/**
		 * When set, the body is removed 5.5 after death by a scheduled command.
		 */
		boolean dest;

		void command(String comm) {
			super.command(comm);
			// A monster flagged with "attackiffire" that is in attack mode and not yet engaged
			// turns on the player when it receives the spell command.
			if (comm.equals("spell")
					&& attackMode == AttackMode.AM_ATTACK
					&& attacker == null
					&& map.get("attackiffire") != null) {
				setAttacker(thisplayer);
			}
		}

		void struck(Living attacker, int damage) {
			// Drops whatever it wields before the base damage handling.
			removeWielding(false, 0);
			super.struck(attacker, damage);
		}

		void die() {
			// The loot menu is added before the dead check, so a repeated die call still offers
			// loot while items remain.
			if (inv.size() > 0) {
				menu.addMenu("loot", "Loot", null, null, "key",
						MenuList.MenuType.MT_GENERATED, true, 0);
			}
			// The guard ensures the score, message and ring notification happen only once per
			// monster.
			if (!dead) {
				super.die();
				score += level;
				stats.setStat("score", Integer.toString(score));
				stats.setStat("msg",
						Misc.capitalize(Misc.stripNums(name3D)) + " dies");
				action("die");
				// Ring monsters report their death so RoomRing can advance its sequence.
				if (env() instanceof RoomRing) {
					((RoomRing) env()).died(this);
				}
				if (dest) {
					pendingCommands.addCommand("{o" + mobBase.object3D.name
							+ ",-}", env(), 5.5f);
				}
			}
		}
	}

	/**
	 * The ring room's challenge. pos counts deaths reported through died() and decides both the
	 * next spawn and whether the north exit is open.
	 */
	class RoomRing extends CircusRoom {
		int pos = 0;
		FireEater fireeater;
		BaseObject cagedoor;

		/**
		 * The fire eater starts immortal and carries fireeaterkey, which unlocks the Ferris room's
		 * north door. The cage door is placed beside it.
		 */
		RoomRing() {
			super();
			fireeater = new FireEater();
			fireeater.setName3D("fireeater");
			fireeater.setChatAction("light");
			fireeater.setImmortal(true);
			fireeater.setAttackMode(AttackMode.AM_ATTACK);
			fireeater.setFacing("c");
			fireeater.setHP(3);
			fireeater.setLevel(3);
			fireeater.setDieAction("die");
			fireeater.setXY(-2.63f, 7.15f, 0);
			fireeater.setCollide(0.9f);
			fireeater.setAttackAction("punch");
			fireeater.inv.add("fireeaterkey");
			addObject(fireeater);

			cagedoor = new BaseObject();
			cagedoor.setName3D("cage");
			cagedoor.setXY(-2.74f, 7.15f, 0);
			cagedoor.setFacing("w");
			cagedoor.setScale(0.27f, 0.27f, 0.65f);
			addObject(cagedoor);

		}

		void init() {
			super.init();
			if (fireeater != null && !fireeater.dead) {
				stats.addStat("msg", "Fire Eater: Dont ruin the show!", 5);
			}
			// On entry before any kill, if exactly one living object is still alive, the first
			// midget is scheduled 4 to 12 seconds later.
			if (pos == 0) {
				int cnt = 0;
				for (int i = 0; i < living.size(); i++) {
					if (!living.get(i).dead) {
						cnt++;
					}
				}
				if (cnt == 1) {
					pendingCommands.addCallout("midget", this,
							4 + (float) Math.random() * 8);
				}
			}
		}

		/**
		 * Places the monster 1.5 to 3 units in front of the camera, turned 35 to 45 to the left or
		 * right of the camera's heading at random.
		 */
		void setpos(Monster monster) {
			float angle = 35f;
			float dist = 1.5f;
			float camturn;
			if (Math.random() < 0.5) {
				camturn = Camera.mudturn - angle - 10 * (float) Math.random();
			} else {
				camturn = Camera.mudturn + angle + 10 * (float) Math.random();
			}
			currentroom.placeBeforeCamera(monster, dist * (1 + (float) Math.random()),
					false, camturn, 0, -1);
		}

		/**
		 * Each midget is level 1 and set for body removal, and appears beside the camera through
		 * setpos.
		 */
		void midget() {
			Monster midget = new CircusMonster();
			midget.setName3D("midget");
			midget.setChatAction("midget");
			((CircusMonster) midget).dest = true;
			midget.setAggressiveChance(1);
			midget.setAttackMode(AttackMode.AM_ATTACK);
			midget.setFacing("c");
			midget.setHP(3);
			midget.setLevel(1);
			midget.setDieAction("die");
			midget.setAttackAction("punch");
			setpos(midget);

			addObject(midget);
		}

		void lion() {
			Monster lion = new CircusMonster();
			((CircusMonster) lion).dest = true;
			lion.setName3D("lion");
			lion.setChatAction("lion");
			lion.setHP(7);
			lion.setLevel(7);
			lion.setAttackMode(AttackMode.AM_ATTACK);
			lion.setAggressiveChance(1);
			lion.setFacing("c");
			setpos(lion);
			addObject(lion);
		}

		/**
		 * The clown appears at a fixed spot and carries clownkey, which opens the fire eater's
		 * cage.
		 */
		void clown() {
			stats.addStat("msg", "Clown:Who are you?", 0);
			Monster clown = new CircusMonster();
			clown.setName3D("clown");
			clown.setChatAction("clown");
			clown.setHP(7);
			clown.setLevel(7);
			clown.setAttackMode(AttackMode.AM_ATTACK);
			clown.setAggressiveChance(1);
			clown.setActionOnInit("clown");
			clown.setFacing("c");
			clown.setXY(-3.58f, 9.93f, 0);
			clown.setAttackAction("punch");
			clown.inv.add("clownkey");
			addObject(clown);
		}

		/**
		 * Deaths 1 and 2 each bring another midget, death 3 the lion, and death 4 the clown, every
		 * spawn 8 to 16 seconds later. Death 5 and beyond only show the fire eater's pleas, three
		 * messages 6 apart.
		 */
		void died(Monster what) {
			pos++;
			if (pos <= 2) {
				stats.addStat("msg", "Fire Eater:Go Eric go", 0);
				pendingCommands.addCallout("midget", this,
						(float) Math.random() * 8 + 8);
			} else if (pos == 3) {
				stats.addStat("msg", "Fire Eater:Hah you cant beat lion", 0);
				pendingCommands.addCallout("lion", this, (float) Math.random() * 8 + 8);
			} else if (pos == 4) {
				pendingCommands.addCallout("clown", this,
						(float) Math.random() * 8 + 8);
			} else {
				stats.addStat("msg", "Fire Eater:I dont have a key!", 0);
				stats.addStat("msg", "Fire Eater:Dont hurt me!", 6.f);
				stats.addStat("msg", "Fire Eater:I promise no key!", 12.f);
			}
		}

		/**
		 * Only north is restricted. It stays shut until pos reaches 5, that is after the clown
		 * dies, and the message names whichever opponent is current.
		 */
		boolean canGo(MathLib.NSEW dir) {
			boolean z = true;
			if (dir == MathLib.NSEW.NORTH) {
				if (pos <= 2) {
					stats.addStat("msg", "Midget wont let you pass.", 0);
				} else if (pos == 3) {
					stats.addStat("msg", "Lion wont let you pass.", 0);
				} else if (pos == 4) {
					stats.addStat("msg", "Evil clown wont let you pass.", 0);
				}
				if (pos <= 4) {
					z = false;
				}
			}
			return z;
		}

	}

	/**
	 * Moves the player around the wheel. offset is the spin phase at boarding, scl is the rim
	 * radius, and spintime is seconds per revolution, kept as both an int and a float. onferrisup
	 * marks a ride up from the bottom and onferrisdown a ride down from the finish room.
	 */
	class Ferris extends BaseObject {
		int offset = 0;
		float scl = 0.9f;
		int spintime = 40;
		float spintimef = 40;
		boolean onferrisup = false;
		boolean onferrisdown = false;
		long getoffticktime = -1;

		void init() {
			super.init();
		}

		/**
		 * offset is the current second modulo the spin time, so the ride phase starts at 0 from
		 * the bottom. From the top, half a spin is subtracted. For example, at second 1000005 with
		 * spintime 40, offset is 5 from the bottom or -15 from the top.
		 */
		void calcOffset(boolean bottom) {
			if (bottom) {
				offset = (int) (System.currentTimeMillis() / 1000) % spintime;
			} else {
				offset = (int) (System.currentTimeMillis() / 1000) % spintime
						- spintime / 2;
			}
		}

		boolean collide(BaseObject who) {
			// Touching the wheel while the carnie lives sends him walking to his post. The
			// callouts wait for the returned walk time: with a ticket the ride starts, without one
			// the purchase prompt comes 6 later.
			if (!incollide && !roomFerris.muscleman.dead) {
				roomFerris.setSound("");
				float tick = roomFerris.muscleman.walkto(-3.85f, 13.85f);
				roomFerris.muscleman.setChatAction(null);
				stats.addStat("msg", "Carnie:Step right up", 0);
				if (thisplayer.inv.indexOf("ticket") == -1) {
					stats.addStat("msg", "Carnie:You dont have a ticket", 2 + tick);
					pendingCommands.addCallout("billingticket", this, 6 + tick);
				} else {
					pendingCommands.addCallout("startferris", this, tick);
				}
			}
			return false;
		}

		void uncollide(BaseObject who) {
			// Restores the arm model and movement when the player leaves the wheel.
			thisplayer.youObject("arm");
			thisplayer.setImmobile(false);
		}

		void billingticket() {
			// With no billing available an explanation is shown, an existing purchase gets a
			// reminder, and otherwise a Yes/No dialog runs "buyticket" on Yes.
			if (Misc.billing.billingState == BillingState.BS_NONE) {
				info.msg("Market Not Available", new String[] {
						"You can either find a Ferris",
						"wheel ticket or buy one here",
						"(unlimited use) for $US1.57 from the ", "Android market. Unfortunately",
						"you don't have Android market installed." });
				doMsgLine("Android Market Not Available.");
			} else if (Misc.billing.hasPurchased(ferris)) {
				msgLine("Carnie:You already have a ticket", 0);
			} else {
				info.addInfo("Buy Ticket Proceed?", new String[] {
						"You can either find a Ferris",
						"wheel ticket or buy one here",
						"(unlimited use) for $US1.57 from the ", "Android market.",
						"Do you wish to proceed?" }, "Yes",
						"buyticket", "No", null, null, null, 0);
			}

		}

		void geton(boolean bottom) {
			if (bottom) {
				onferrisup = true;
			} else {
				onferrisdown = true;
			}
			// Puts the player 0.5 north of the wheel in the box model, frozen and facing west.
			thisplayer.setXY(initx, inity + 0.5f, 0);
			thisplayer.youObject("ferrisbox");
			thisplayer.setImmobile(true);
			thisplayer.setFacing("w");
			roomFerris.setSound("ferris");
			// The ride lasts one and a half spins, which is 60 seconds with spintime 40.
			getoffticktime = System.currentTimeMillis()
					+ (int) ((spintime * 1000) * 1.5f);
			calcOffset(bottom);
		}

		void getonbottom() {
			geton(true);
		}

		/**
		 * Plays the carnie's handover and boards the player 6 later through getonbottom, which
		 * boards at the bottom.
		 */
		void startferris() {
			roomFerris.muscleman.action("give", 4);
			stats.addStat("msg", "Carnie:Give me your ticket", 2);
			stats.addStat("msg", "Carnie:Off you go", 6);
			pendingCommands.addCallout("getonbottom", this, 6);
			roomFerris.ferris.action("idle");
		}

		void heartbeat() {
			super.heartbeat();
			if (onferrisup || onferrisdown) {
				// When the ride time passes, an upward rider is moved into the finish room just
				// west of its center, and a downward rider is left 0.5 south of the wheel.
				if (System.currentTimeMillis() > getoffticktime) {
					thisplayer.setImmobile(false);
					thisplayer.youObject("arm");
					if (onferrisup) {
						thisplayer.movePlayer(roomFinish);
						thisplayer.setXY(roomFinish.x - 0.2f, roomFinish.y, 0);
						thisplayer.setFacing("e");
						System.out.println("exitferrisup");
					} else {
						thisplayer.setXY(initx, inity - 0.5f, 0);
						thisplayer.setFacing("s");
						System.out.println("exitferrisdown");
					}
					onferrisup = false;
					onferrisdown = false;
				} else {
					// move the player around the wheel's rim according to the spin phase
					float pos = (float) ((System.currentTimeMillis() / 1000 % spintime) - offset)
							/ spintimef;
					// 3.141 and 6.282 approximate pi and 2 pi. At phase 0 the height is 0.9 *
					// (cos(pi) + 0.8), which is negative and clamped to 0. At phase 0.5 it is 0.9
					// * 1.8 = 1.62, the top of the wheel.
					float thez = scl * (float) (Math
							.cos((float) (3.141 + 6.282 * pos)) + 0.8);
					if (thez < 0.0001) {
						thez = 0;
					}
					// x swings by up to scl around initx on a sine of the same phase, while y
					// stays 0.5 north of the wheel.
					thisplayer.setXY(initx
							+ scl
							* (float) Math.sin((float) (-6.282
									* ((System.currentTimeMillis() / 1000 % spintime) - offset)
									/ spintimef)), inity + 0.5f, thez);
				}
			}
		}

	}

	class Ferrisbox extends BaseObject {
		/**
		 * Touching the box in the finish room starts a ride down: the player moves to the Ferris
		 * room and boards from the top.
		 */
		boolean collide(BaseObject who) {
			thisplayer.movePlayer(roomFerris);
			roomFerris.ferris.geton(false);
			thisplayer.setImmobile(true);
			return false;
		}
	}

	class Muscleman extends Monster {
		/**
		 * The carnie takes the hit, complains, faces the player, and turns back north 10 later.
		 */
		void struck(Living attacker, int damage) {
			super.struck(attacker, damage);
			msgLine(
					new String[] { "Carny:Hey buddy", "Carny:I just work here",
							"Carny:Leave me alone" }, 4.f);
			action("struck");
			faceObject(thisplayer);
			setFacing("n", true, 10);
		}
	}

	class FireEater extends CircusMonster {
		void struck(Living attacker, int damage) {
			// While immortal, a hit only brings a random taunt and no damage.
			if (immortal) {
				String[] msg = new String[] { "I'll get you!", "You pay!", "Get out!" };
				stats.setStat("msg",
						"Fire Eater:" + msg[(int) (Math.random() * msg.length)]);
			} else {
				super.struck(attacker, damage);
			}
		}

		boolean collide(BaseObject who) {
			// Holding clownkey opens the cage. The fire eater stops blocking, its door slides 0.3
			// south, it becomes mortal and attacks after 4, and the gold key icon goes away. The
			// method returns true whether or not the key is held.
			if (((CircusPlayer) thisplayer).hasInv("clownkey")) {
				setCollide(0);
				roomRing.cagedoor.setXY(roomRing.cagedoor.initx, roomRing.cagedoor.inity - 0.3f,
						roomRing.cagedoor.initz, true, 0, -1);
				roomRing.cagedoor.action("opencage", 1);
				stats.setStat("msg", "You unlock the cage door");
				roomRing.fireeater.setAggressiveChance(1);
				roomRing.fireeater.setAggressiveDelay(4);
				roomRing.fireeater.setImmortal(false);

				stats.addStat("msg", "Youve ruined everything", 4.0f);
				stats.removeStat("goldkey");
			}
			return true;
		}
	}

	ConnectionCircus() {
		super();
		// The player is replaced with CircusPlayer before connect, so the circus command and death
		// overrides apply.
		thisplayer = new CircusPlayer();
		defaultattackdist = 0.35f;
		defaultspeed = 0.2f;
		defaultchatchance = 0.1f;
		statlines = new String[] { "msg" };
		heartbeat = 1000;
	}

	void connect() {
		super.connect();
		// Chooses night or midday at random. afterconnect shows the vista group only for time 12.
		if (Math.random() < 0.5) {
			Weather.setTime(0);
		} else {
			Weather.setTime(12);
		}

		// Each room's min and max bounds mark its area on the map, and addExit links it to its
		// neighbour.
		roomA = new CircusRoom();
		roomA.setSound("intro");
		roomA.setXY(0, -0.83f);
		roomA.minx = -1;
		roomA.maxx = 1;
		roomA.miny = -2;
		roomA.maxy = 0.1f;
		roomA.addMenu("help", "Help", "help", "help");
		rooms.add(roomA);

		roomB = new CircusRoom();
		roomB.setXY(0f, 0.5f);
		roomB.maxy = 1.2f;
		roomB.miny = 0.1f;
		roomB.minx = -0.354f;
		roomB.maxx = 0.35f;
		rooms.add(roomB);
		roomB.addExit(roomA, MathLib.NSEW.SOUTH);

		roomBA = new CircusRoom();
		roomBA.setXY(-0.857f, 0.5f);
		roomBA.minx = -1.337f;
		roomBA.maxx = -0.354f;
		roomBA.maxy = 1.2f;
		roomBA.miny = 0.1f;
		rooms.add(roomBA);
		roomBA.addExit(roomB, MathLib.NSEW.EAST);

		roomBA.monster = new CircusMonster();
		roomBA.monster.setName3D("thug");
		roomBA.monster.setAttackMode(AttackMode.AM_ATTACK);
		// The thugs only start a fight when the player casts nearby; thug2 carries the ticket.
		roomBA.monster.map.put("attackiffire", "true");
		roomBA.monster.setFacing("n");
		roomBA.monster.setHP(4);
		roomBA.monster.setLevel(1);
		roomBA.monster.setDieAction("die");
		roomBA.monster.setAggressiveDelay(5 + (float) Math.random() * 5);
		roomBA.monster.aggressiveaction = "hey";
		roomBA.monster.setXY(-0.857f, 0.5f, 0);
		roomBA.monster.setAttackAction("punch");
		roomBA.addObject(roomBA.monster);

		roomBB = new CircusRoom();
		roomBB.setXY(0.857f, 0.5f);
		roomBB.minx = 0.354f;
		roomBB.maxx = 1.337f;
		roomBB.maxy = 1.2f;
		roomBB.miny = 0.1f;
		rooms.add(roomBB);
		roomBB.addExit(roomB, MathLib.NSEW.WEST);

		roomBB.monster = new CircusMonster();
		roomBB.monster.setName3D("thug2");
		roomBB.monster.map.put("attackiffire", "true");
		roomBB.monster.setAttackMode(AttackMode.AM_ATTACK);
		roomBB.monster.setFacing("e");
		roomBB.monster.setHP(4);
		roomBB.monster.setLevel(1);
		roomBB.monster.setDieAction("die");
		roomBB.monster.setAggressiveDelay(5 + (float) Math.random() * 5);
		roomBB.monster.aggressiveaction = "hey";
		roomBB.monster.setXY(0.857f, 0.5f, 0);
		roomBB.monster.setAttackAction("punch");
		roomBB.monster.inv.add("ticket");
		roomBB.addObject(roomBB.monster);

		roomC = new RoomC();
		roomC.setXY(0f, 1.7f);
		roomC.miny = 1.2f;
		roomC.maxy = 5.123f;
		roomC.minx = -4.24f;
		roomC.maxx = 1.337f;
		rooms.add(roomC);
		roomC.addExit(roomB, MathLib.NSEW.SOUTH);

		roomC.tiger = new CircusMonster();
		roomC.tiger.setName3D("tiger");
		roomC.tiger.setAttackMode(AttackMode.AM_ATTACK);
		roomC.tiger.setWielding(new String[] { "tigerhead", "", "tigerrfrontpaw", "",
				"tigerlbackpaw" });
		roomC.tiger.setFacing("e");
		roomC.tiger.setHP(4);
		roomC.tiger.setLevel(1);
		roomC.tiger.setDieAction("die");
		roomC.tiger.setChatAction("tiger");
		roomC.tiger.setWalkingChance(0.2f);
		roomC.tiger.setWalkingDistFromInit(0.4f);
		roomC.tiger.setXY(0.857f, 1.7f, 0);
		roomC.addObject(roomC.tiger);

		roomC.monkey = new CircusMonster();
		roomC.monkey.setName3D("monkey");
		roomC.monkey.setAttackMode(AttackMode.AM_EVADE);
		roomC.monkey.setChatAction("jump");
		roomC.monkey.setFacing(MathLib.randomDir());
		roomC.monkey.setHP(3);
		roomC.monkey.setLevel(1);
		roomC.monkey.setDieAction("die");
		roomC.monkey.setWalkingChance(0.2f);
		roomC.monkey.setWalkingDistFromInit(0.4f);
		roomC.monkey.setXY(-1.1f, 2.33f, 0);
		roomC.addObject(roomC.monkey);

		// This obstacle keeps the tiger cage shut until RoomC.opengate removes it.
		roomC.addObstacle(0.35f, 1.7f, 0.2f, 2);

		roomC.cage = new BaseObject();
		roomC.cage.setName3D("cage");
		roomC.cage.setXY(0.4f, 1.7f, 0);
		roomC.cage.setFacing("w");
		roomC.addObject(roomC.cage);

		roomRing = new RoomRing();
		roomRing.setXY(-3.66f, 7.2f);
		roomRing.setSound("circus");
		roomRing.miny = 5.123f;
		roomRing.maxy = 9.8f;
		roomRing.minx = -5.32f;
		roomRing.maxx = -2.0f;
		rooms.add(roomRing);
		roomRing.addExit(roomC, MathLib.NSEW.SOUTH);

		roomElephant = new CircusRoom();
		roomElephant.setXY(-3.66f, 10.63f);
		roomElephant.miny = 9.85f;
		roomElephant.maxy = 11.35f;
		roomElephant.minx = -4.34f;
		roomElephant.maxx = -3.05f;
		rooms.add(roomElephant);
		roomElephant.addExit(roomRing, MathLib.NSEW.SOUTH);

		roomElephant.monster = new CircusMonster();
		roomElephant.monster.setName3D("elephant");
		roomElephant.monster.setChatAction("elephant");
		roomElephant.monster.setAttackMode(AttackMode.AM_EVADE);
		roomElephant.monster.setFacing("s");
		roomElephant.monster.setHP(6);
		roomElephant.monster.setLevel(6);
		roomElephant.monster.setDieAction("die");
		roomElephant.monster.setActionState("legstogether");
		roomElephant.monster.setXY(-3.66f, 10.63f, 0.07f);
		roomElephant.addObject(roomElephant.monster);

		roomFerris = new RoomFerris();
		roomFerris.setXY(-3.66f, 13.29f);
		roomFerris.miny = 11.35f;
		roomFerris.maxy = 15.09f;
		roomFerris.minx = -5.52f;
		roomFerris.maxx = -2.02f;
		roomFerris.addObstacle(-2.24f, 12.195f, 1, 1);
		roomFerris.addObstacle(-5.3f, 12.195f, 1.f, 1.f);
		roomFerris.addObstacle(-4.0f, 14.66f, 1.2f, 1.2f);
		roomFerris.setSound("ferris");
		rooms.add(roomFerris);
		roomFerris.addExit(roomElephant, MathLib.NSEW.SOUTH);

		roomFerris.ferris = new Ferris();
		roomFerris.ferris.setName3D("ferriswheel");
		roomFerris.ferris.setXY(-4.15f, 13.75f, 0);
		roomFerris.ferris.setFacing("n");
		roomFerris.ferris.setActionState("spin");
		roomFerris.ferris.setCollide(0.5f);
		roomFerris.addObject(roomFerris.ferris);

		roomFerris.muscleman = new Muscleman();
		roomFerris.muscleman.setName3D("muscleman");
		roomFerris.muscleman.setAttackMode(AttackMode.AM_ATTACK);
		roomFerris.muscleman.setWielding(new String[] { "mallet" });
		roomFerris.muscleman.setChatAction("malletchop");
		roomFerris.muscleman.setFacing("n");
		roomFerris.muscleman.setHP(3);
		roomFerris.muscleman.setLevel(1);
		roomFerris.muscleman.setDieAction("die");
		roomFerris.muscleman.setAttackAction("punch");
		roomFerris.muscleman.setXY(-2, 14.64f, 0);
		roomFerris.muscleman.setImmortal(true);
		roomFerris.addObject(roomFerris.muscleman);

		roomFerris.ringthebell = new BaseObject();
		roomFerris.ringthebell.setName3D("ringthebell");
		roomFerris.ringthebell.setXY(-2, 14.84f, 0);
		roomFerris.ringthebell.setFacing("n");
		roomFerris.addObject(roomFerris.ringthebell);

		roomStrongman = new CircusRoom();
		roomStrongman.setXY(-2.24f, 15.9f);
		roomStrongman.miny = 15.19f;
		roomStrongman.maxy = 16.5f;
		roomStrongman.minx = -4.3f;
		roomStrongman.maxx = -1.9f;
		rooms.add(roomStrongman);
		roomStrongman.addExit(roomFerris, MathLib.NSEW.SOUTH);

		roomStrongman.monster = new CircusMonster();
		roomStrongman.monster.setName3D("muscleman2");
		roomStrongman.monster.setAttackMode(AttackMode.AM_ATTACK);
		roomStrongman.monster.setWielding(new String[] { "dumbell" });
		roomStrongman.monster.setActionState("weightlift");
		roomStrongman.monster.setFacing("e");
		roomStrongman.monster.setHP(8);
		roomStrongman.monster.setLevel(8);
		roomStrongman.monster.setDieAction("die");
		roomStrongman.monster.setXY(-2.99f, 15.7f, 0);
		roomStrongman.monster.setAttackAction("punch");
		roomStrongman.monster.setChatMsg(new String[] { "I'm strong and powerful",
				"No 1 beats me in feats of strength.", "The strongest in the wide WORLD" });
		roomStrongman.monster.inv.add("strongmankey");
		roomStrongman.addObject(roomStrongman.monster);

		roomJuggler = new CircusRoom();
		roomJuggler.setXY(-5.02f, 15.9f);
		roomJuggler.miny = 15.19f;
		roomJuggler.maxy = 16.5f;
		roomJuggler.minx = -5.52f;
		roomJuggler.maxx = -4.3f;
		rooms.add(roomJuggler);
		roomJuggler.addExit(roomStrongman, MathLib.NSEW.EAST);

		roomJuggler.monster = new CircusMonster();
		roomJuggler.monster.setName3D("muscleman3");
		roomJuggler.monster.setAttackMode(AttackMode.AM_ATTACK);
		roomJuggler.monster.setWielding(new String[] { "juggling" });
		roomJuggler.monster.setActionState("juggle");
		roomJuggler.monster.setFacing("e");
		roomJuggler.monster.setHP(10);
		roomJuggler.monster.map.put("attackiffire", "true");
		roomJuggler.monster.setLevel(10);
		roomJuggler.monster.setDieAction("die");
		roomJuggler.monster.setXY(-4.92f, 15.7f, 0);
		roomJuggler.monster.setAttackAction("punch");
		roomJuggler.monster.inv.add("jugglerkey");
		roomJuggler.monster.setChatMsg(new String[] {
				"I'm always practicing my juggling.", "Its embarrassing if I mess up." });
		roomJuggler.addObject(roomJuggler.monster);

		roomFinish = new RoomFinish();
		roomFinish.setXY(-4.09f, 15.08f);
		roomFinish.minx = -4.45f;
		roomFinish.maxx = -3.80f;
		roomFinish.maxy = 15.3f;
		rooms.add(roomFinish);

		roomFinish.ferrisbox = new Ferrisbox();
		roomFinish.ferrisbox.setName3D("ferrisbox");
		roomFinish.ferrisbox.setFacing("e");
		roomFinish.ferrisbox.setXY(-4.22f, 14.5f, 0.2f);
		roomFinish.ferrisbox.setScale(0.8f);
		roomFinish.ferrisbox.setCollide(0.5f);
		roomFinish.addObject(roomFinish.ferrisbox);

		roomFinish.desk = new BaseObject();
		roomFinish.desk.setName3D("desk");
		roomFinish.desk.setFacing("e");
		roomFinish.desk.setXY(-4.09f, 15.08f, 0);
		roomFinish.addObject(roomFinish.desk);

		roomFinish.circusmaster = new CircusMonster();
		roomFinish.circusmaster.setName3D("circusmaster");
		roomFinish.circusmaster.setFacing("w");
		roomFinish.circusmaster.setXY(-3.9f, 15.08f, 0);
		roomFinish.circusmaster.setChatAction("circusmaster");
		roomFinish.circusmaster.setAttackAction("punch");
		roomFinish.addObject(roomFinish.circusmaster);

		roomFinish.stool = new BaseObject();
		roomFinish.stool.setName3D("stool");
		roomFinish.stool.setXY(-4, 15.08f, 0);
		roomFinish.addObject(roomFinish.stool);

		roomFinish.stool2 = new BaseObject();
		roomFinish.stool2.setName3D("stool");
		roomFinish.stool2.setXY(-4.4f, 15.08f, 0);
		roomFinish.addObject(roomFinish.stool2);

		// The entrance's north exit gets a plain door at the room's edge.
		roomA.addDoor(roomA.exits.getExit(MathLib.NSEW.NORTH), new Vector3f(0, 0.1f, 0), 0.5f);

		BaseObject door1 = new BaseObject();
		door1.setName3D("door");
		door1.setFacing("n");

		// A CircusDoor is handed to addDoor and replaced by its return value. The Ferris north
		// door starts closed and opens with fireeaterkey, and the strongman's west door opens with
		// strongmankey. Both doors share the door1 model.
		Door doorferris = new CircusDoor();
		doorferris = roomFerris.addDoor(roomFerris.exits.getExit(MathLib.NSEW.NORTH),
				new Vector3f(-2.31f, 15.09f, 0), 0.5f, door1, doorferris);
		doorferris.open = false;
		doorferris.objectoffsetx = 0.03f;
		doorferris.objectoffsety = 0.1f;
		doorferris.setKey("fireeaterkey");

		Door doorstrongman = new CircusDoor();
		doorstrongman = roomStrongman.addDoor(
				roomStrongman.exits.getExit(MathLib.NSEW.WEST), new Vector3f(-4.27f,
				16.15f, 0), 0.5f, door1, doorstrongman);
		doorstrongman.open = false;
		doorstrongman.setKey("strongmankey");

		// The Cast menu is always shown and sends "spell" to CircusPlayer.command.
		menu.addMenu("spell", "Cast", "spell", null, "wand", MenuList.MenuType.MT_GENERATED_ALWAYS,
				true, 0);

		RoomObject lastroom = rooms.getLastRoom();
		// A saved room is resumed unless it is the finish room. Otherwise the player starts at the
		// entrance with a welcome and help shown after 14.
		if ((lastroom != null) && (lastroom != roomFinish)) {
			thisplayer.movePlayer(lastroom);
		} else {
			thisplayer.movePlayer(roomA);
			thisplayer.setXY(0, -0.83f, 0, 0, 0);
			thisplayer.setFacing("n");
			msgLine(new String[] { "Welcome to CHAOTIC CIRCUS", "Enter if you dare" },
					9.f);
			pendingCommands.addCallout("msgInfo", 14);
		}
		thisplayer.youObject("arm");

		stats.addStat("health", null, 0);
		stats.addStat("score", "0", 0);
		// Restores a purchased ticket and its icon on every connect.
		checkTicket();
	}

	void afterconnect() {
		super.afterconnect();
		// The vista terrain group is visible only in the midday setting chosen in connect.
		Space.terrain.groups[Space.terrain.getGroupByName("vista")].visible = Weather.time == 12;
	}


	/**
	 * Help is shown only at the entrance. It cancels the pending callout so a manual help request
	 * is not followed by the scheduled one.
	 */
	void msgInfo() {
		if (currentroom == roomA) {
			pendingCommands.removeCallout("msgInfo");
			info.msg("Chaotic Circus", new String[] { "The circus master whos office",
					"is above the ferris wheel", "has lost his juggler key.",
					"If you find it for him", "he'll be greatly appreciative." });
		}
	}

	class CircusDoor extends Door {
		/**
		 * Only a non-silent open removes the iron key icon.
		 */
		void setOpen(boolean open, boolean silent, float delay) {
			super.setOpen(open, silent, delay);
			if (!silent) {
				stats.removeStat("ironkey");
			}
		}

		void wrongKey() {
			// An empty inventory means the player has no key at all. Otherwise the key held is the
			// wrong one.
			if (thisplayer.inv.size() == 0) {
				stats.setStat("msg", "Door is locked");
			} else {
				stats.setStat("msg", "The key doesnt fit");
			}
		}
	}

	/**
	 * Once a purchase is recorded, the ticket is added, and a player already in the Ferris room is
	 * boarded straight away.
	 */
	void billingPurchasedAdd(String arg) {
		super.billingPurchasedAdd(arg);
		checkTicket();
		if (thisplayer.inv.indexOf("ticket") >= 0 && currentroom == roomFerris) {
			roomFerris.ferris.startferris();
		}
	}

	void checkTicket() {
		// A purchase adds the ticket only when none is held, so there is never more than one. Any
		// held ticket, found or bought, shows the ticket icon.
		if (Misc.billing.hasPurchased(ferris)
				&& thisplayer.inv.indexOf("ticket") == -1) {
			thisplayer.inv.add("ticket");
		}
		if (thisplayer.inv.indexOf("ticket") >= 0) {
			stats.addStat("ticket", null, 0);
		}
	}

	class RoomFerris extends RoomObject {
		/**
		 * Links read by Ferris, Muscleman and connect.
		 */
		Ferris ferris;
		Muscleman muscleman;
		BaseObject ringthebell;
	}

	class RoomFinish extends RoomObject {
		BaseObject desk;
		CircusMonster circusmaster;
		Ferrisbox ferrisbox;
		BaseObject stool;
		BaseObject stool2;

		/**
		 * On entry, while the circus master lives, the player either hears he lacks his key or,
		 * with jugglerkey, the win sequence plays. The horn menu and icon are given, the end icon
		 * appears at 30, and it is removed at 50.
		 */
		void init() {
			super.init();
			if (circusmaster != null && !circusmaster.dead) {
				circusmaster.setChatMsg(new String[] { "Seen my silver key?",
						"Can't start the show", "without it." });
				if (!((CircusPlayer) thisplayer).hasInv("jugglerkey")) {
					stats.addStat("msg", "Im missing my key", 0);
				} else {
					setSound("win", true, 22);
					circusmaster.clearChatMsg();
					circusmaster.action("clap");
					circusmaster.action("clap", 8);
					circusmaster.setCaption(new String[] { "Thank you", "You have my key",
							"Take this horn" }, 6.f);

					stats.addStat("msg", "Thank you", 0);
					stats.addStat("msg", "You have found my key", 6.0f);
					stats.addStat("msg", "Take this horn", 12.0f);

					menu.addMenu("horn", "Horn", MenuList.MenuType.MT_GENERATED_ALWAYS);
					stats.removeStat("ironkey");
					stats.addStat("hornicon", null, 0);
					circusmaster.action("give", 12);
					stats.addStat("end", null, 30);
					stats.removeStat("end", 50);
				}
			}
		}
	}

}
