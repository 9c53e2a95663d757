/*
 * Builds a walkable Giza plateau with two switchable eras, the 2500BC reconstruction and the
 * present day, and drives its scripted tours. connect() creates the outdoor room, the upper
 * temple, the causeway, the lower temple, the tunnel and the chamber, then links them with exits,
 * portals and obstacles and places the player. setDate() applies the shared today flag to portals,
 * obstacles, model materials, figure visibility, terrain groups and the first level list. It runs
 * after connect, on each date toggle and on every entry to the chamber. PyramidsPlayer handles the
 * menu commands, Guide speaks according to RoomA's place state, and disconnect and reset persist
 * the time of day and the era.
 */
package com.evlalix;

import android.content.SharedPreferences;

public class ConnectionPyramids extends ConnectionFakeMud {
	/**
	 * Created once in connect and put into a room only by the guide command; Guide.speak schedules
	 * its own removal, so the same instance is reused for every visit.
	 */
	Guide guide;
	RoomA roomA;
	RoomZ roomZ;
	RoomC roomC;
	RoomX roomX;
	RoomY roomY;
	RoomB roomB;	
	/**
	 * True shows the present-day plateau, false the 2500BC one. connect loads it from settings,
	 * the date command flips it and disconnect writes it back.
	 */
	boolean today = false;		
	
	/**
	 * Passed as the style argument of msgLine for every guide caption echoed to the message log.
	 */
	String guidespeak = "fff3d2";
	
	/**
	 * Replaces the player with the pyramid subclass before connect runs; the casts to
	 * PyramidsPlayer elsewhere in this class depend on it.
	 */
	ConnectionPyramids() {
		thisplayer = new PyramidsPlayer();
		statlines = new String[]{"msgbuilt"};		
	}
	
	void connect() {
		super.connect();
		// The default of 12 matches the day command's value, so a first run with no saved setting
		// starts at day.
		float weathertime = Misc.settings.getFloat("weathertime", 12);
		time.time(weathertime);
		today = Misc.settings.getBoolean("today", false);
		// The menu entry is labelled with the era the button switches to, not the one currently
		// shown. The "date" command in PyramidsPlayer.command keeps the same rule after each
		// toggle.
		if (today)
			menu.addMenu("date", "2500BC", "date", null, "date", MenuList.MenuType.MT_GENERATED_ALWAYS, true, 0);
		else
			menu.addMenu("date", "Today", "date", null, "date", MenuList.MenuType.MT_GENERATED_ALWAYS, true, 0);		
		menu.addMenu("guide", "Guide", "guide", null, "guide", MenuList.MenuType.MT_GENERATED_ALWAYS, true, 0);


		// Applied to the two temple rooms as is and divided by four for the tunnel and chamber,
		// giving them a speed of 0.2.
		float indoorspeed = 0.8f;

		// Bounds run from x 118.3 to 122.2 and from y 72.6 to 78.2; the room's own point,
		// 120.1,75.6, sits inside them.
		roomX = new RoomX();
		roomX.setXY(120.1f, 75.6f);		
		roomX.setLevel(1);
		roomX.setSpeed(indoorspeed);
		roomX.maxx = 122.2f;
		roomX.miny = 72.6f;
		roomX.maxy = 78.2f;
		roomX.minx = 118.3f;
		rooms.add(roomX);

		// With width 1, manCreate scatters each figure up to 0.5 either side of the given centre
		// and turns it to face that centre.
		roomX.man3 = roomX.manCreate("man3", 120.1f, 75.3f, 1, 1);
		roomX.addObject(roomX.man3);
		roomX.man = roomX.manCreate("man", 120.9f, 76.7f, 1, 1);
		roomX.addObject(roomX.man);
		
		// The causeway spans x 44.17 to 118.0, which joins the lower temple's east edge (maxx 44)
		// to the upper temple's west edge (minx 118.3).
		roomY = new RoomY();
		roomY.setXY(91.2f, 53.2f);		
		roomY.setLevel(1);
		roomY.setIndoors(1.0f);
		roomY.minx = 44.17f;
		roomY.maxx = 118.0f;
		roomY.maxy = 73.5f;
		roomY.miny = 41.0f;
		// The Walk End entry sends "walkend", which RoomY.command turns into a scripted walk to
		// whichever end the player is facing away from.
		roomY.addMenu("walk", "Walk End", "walkend");
		rooms.add(roomY);
		// The light is placed at the causeway's own point, so it moves with any change to the
		// setXY above.
		roomY.light = new BaseObject();
		roomY.light.setName3D("light4");
		roomY.light.setXY(roomY.x, roomY.y, 0);
		roomY.addObject(roomY.light);
		
		roomZ = new RoomZ();
		roomZ.setXY(42.4f, 41.07f);		
		roomZ.setLevel(1);
		roomZ.setSpeed(indoorspeed);
		roomZ.maxx = 44;
		roomZ.maxy = 44;
		roomZ.miny = 38.1f;
		roomZ.minx = 40.65f;
		rooms.add(roomZ);
		
		roomZ.headpriest = roomZ.manCreate("headpriest", 42.5f, 41.5f, 1, 1);
		roomZ.addObject(roomZ.headpriest);
		roomZ.man = roomZ.manCreate("man", 42.8f, 41.2f, 1, 1);
		roomZ.addObject(roomZ.man);
		roomZ.man2 = roomZ.manCreate("man2", 42.2f, 41.1f, 1, 1);
		roomZ.addObject(roomZ.man2);
		roomZ.female = new Monster();
		roomZ.female.setName3D("female");
		roomZ.female.setXY(42.3f, 40.7f, 0);
		roomZ.addObject(roomZ.female);
		
		// These exits agree with the layout: the upper temple lies east of the causeway and the
		// lower temple west.
		roomY.addExit(roomX, MathLib.NSEW.EAST);
		roomY.addExit(roomZ, MathLib.NSEW.WEST);
		
		// The ±200 bounds cover every other room's area, which is why gpsmove skips this room
		// while searching and uses it only as a fallback.
		roomA = new RoomA();
		roomA.setXY(3.15f, -0.9f);
		roomA.miny = -200;
		roomA.maxy = 200;
		roomA.minx = -200;
		roomA.maxx = 200;
		rooms.add(roomA);		
		
		// Each weather entry sends a command of the same name that PyramidsPlayer.command maps to
		// a clock hour or a fog toggle.
		roomA.addMenu("weather", "Time", null, "weather");
		roomA.addMenu("weather", "Night", "night");
		roomA.addMenu("weather", "Day", "day");
		roomA.addMenu("weather", "Sunset", "sunset");
		roomA.addMenu("weather", "Fog", "fog");
		roomA.addMenu("fly", "fly", null, "fly");

		// lower
		roomA.addObstacle(121.0f, 63.0f, 11, 12);
		roomA.addObstacle(118.8f, 84.3f, 9, 5);
		roomA.addObstacle(112.3f, 79.9f, 4, 14);
		// upper
		roomA.addObstacle(59.6f, 31.0f, 16, 18);
		roomA.addObstacle(64.7f, 19.5f, 11, 18);
		
		roomA.addObstacle(42.1f, 41.1f, 5.7f, 9);
		
		// The thin walls mark the plateau edges; the x 10.55–39.7, y 26.7–55.6 box in hideTunnel
		// encloses these wall lines.
		float wallwidth = 0.3f;
		// plateau
		roomA.addObstacle(25.4f, 27.1f, 28, wallwidth);
		roomA.addObstacle(11.43f, 41.4f, wallwidth, 28.2f);
		roomA.addObstacle(25.4f, 56.0f, 28, wallwidth);
		// causewaytop
		roomA.addObstacle(39.5f, 52.45f, wallwidth, 7.5f);
		roomA.addObstacle(39.5f, 46.8f, wallwidth, 3);
		
		roomA.addObstacle(39.5f, 30.4f, wallwidth, 6.5f);
		roomA.addObstacle(39.5f, 35.45f, wallwidth, 3);
		
		// water
		roomA.waterObstacle = roomA.addObstacle(132.8f-5.4f, 70+6, 6, 6, true);
		
		// The three walkers are placed near the start point, 134.3,83.4, so a new player sees
		// figures at once.
		roomA.man[0] = roomA.manCreate("man", 127.5f, 81.2f, 1, 1);
		roomA.addObject(roomA.man[0]);
		roomA.man[1] = roomA.manCreate("man2", 119.2f, 80.1f, 1, 1);
		roomA.addObject(roomA.man[1]);
		roomA.man[2] = roomA.manCreate("man3", 134.0f, 81.9f, 1, 1);
		roomA.addObject(roomA.man[2]);		
		
		// The tunnel spans x 25.75 to 37.3; its minx equals the chamber's maxx, and the chamber's
		// door is set at that shared x.
		roomB = new RoomB();
		roomB.setSpeed(indoorspeed/4);
		roomB.setXY(34.07f, 41.2f);
		roomB.setLevel(1);
		roomB.setCenterOnConnect(true);
		roomB.minx = 25.75f;
		roomB.maxx = 37.3f;
		roomB.maxy = 42.0f;
		roomB.miny = 40.0f;
		roomB.setSound("tunnel");
		rooms.add(roomB);		
		roomB.addMenu("walk", "Walk End", "walkend");
			
		float portalwidth = 0.5f;
		// portals
		roomB.addPortal(37.3f, 41.2f, 0.2f, portalwidth, roomA, 39.07f, 41.3f);
		// These two doorways into the upper temple sit at y 77 and 74.3. The two portals back out
		// land one unit east of the temple portals at x 121.5.
		roomA.addPortal(122.18f, 77, portalwidth, portalwidth, roomX, 121, 76.9f);		
		roomA.addPortal(122.18f, 74.3f, portalwidth, portalwidth, roomX, 121, 74.2f);

		
		// No landing point is given here; RoomB has setCenterOnConnect set on it.
		roomA.addPortal(39.3f-1, 41.3f, portalwidth*2.5f, portalwidth, roomB);
		// Kept in a field because setDate and fly disable it in the present-day era, leaving the
		// wider portal into the tunnel as the way in at this spot.
		roomA.palacePortal = roomA.addPortal(39.3f, 41.3f, 0.2f, portalwidth, roomZ, 40.9f, 41.3f);
		
		roomX.addPortal(121.5f, 74.2f, portalwidth, portalwidth, roomA, 121.5f+1, 74.2f);
		roomX.addPortal(121.5f, 76.9f, portalwidth, portalwidth, roomA, 121.5f+1, 76.9f);
		roomX.addPortal(118.3f, 73.1f, portalwidth, portalwidth, roomY);
		roomZ.addPortal(44.17f, 41.19f, portalwidth, portalwidth, roomY);
		roomZ.addPortal(40.65f, 41.3f, portalwidth, portalwidth, roomA, 39.07f, 41.3f);
		
		// The chamber is small, x 24.1–25.75 and y 40.69–41.95. Its only link is the east exit to
		// the tunnel, with a door at x 25.75.
		roomC = new RoomC();
		roomC.setSpeed(indoorspeed/4);
		roomC.setXY(24.95f, 41.2f);
		roomC.setLevel(1);
		roomC.minx = 24.1f;
		roomC.maxx = 25.75f;		
		roomC.miny = 40.69f;
		roomC.maxy = 41.95f;
		
		roomC.setSound("tunnel");
		rooms.add(roomC);

		roomC.addExit(roomB, MathLib.NSEW.EAST);
		
		roomC.addDoor(roomC.exits.getExit(MathLib.NSEW.EAST), new Vector3f(25.75f, 41.3f, 0), 0.3f);

			
			
		// Not added to any room yet; the guide command places it before the camera when asked.
		guide = new Guide();
		guide.setName3D("guide");			
		
		// A returning player resumes in the last room; a new one starts at 134.3,83.4 facing
		// south-west, the point atStart tests.
		RoomObject lastroom = rooms.getLastRoom();
		if (lastroom == null) {
			thisplayer.movePlayer(roomA);
			thisplayer.setXY(134.3f, 83.4f, 0, 0, 0);
			thisplayer.setFacing("sw");
		}
		else
			thisplayer.movePlayer(lastroom);

		((PyramidsPlayer)thisplayer).hideTunnel();
		// This uses the same point and facing that the fresh-start branch above (no last room)
		// gives a first-time player. The intro callout therefore fires only near that start, 10
		// after connecting.
		if (atStart())
			pendingCommands.addCallout("msgInfo", 10);		
	}
	
	/**
	 * Uses the camera's position with a 1.5 radius; for example, standing at 135.3,83.4 is 1.0
	 * away and counts as the start.
	 */
	boolean atStart() {
		return currentroom == roomA && MathLib.vectorDistance(Camera.mudx, Camera.mudy, 134.3f, 83.4f) < 1.5;
	}
	
	/**
	 * setDate returns without doing anything while Space.terrain is null. Calling it here, as well
	 * as on each toggle and on chamber entry, is what applies the saved era.
	 */
	void afterconnect() {
		super.afterconnect();
		System.out.println("afterc"+today);
		setDate();
	}
	
	/**
	 * Precondition: roomA and its palacePortal must exist, so this may only run after connect has
	 * built the rooms.
	 */
	void setDate() {
		if (Space.terrain == null)
			return;
		
		// The temple rooms and causeway belong only to 2500BC, so a present-day switch made inside
		// them moves the player out to the plateau first.
		if (today && (currentroom == roomX || currentroom == roomY || currentroom == roomZ))
			thisplayer.movePlayer(roomA);
			
		// The first travel entry depends on the era, so the menu is rebuilt when the player is on
		// the plateau.
		if (currentroom == roomA)
			roomA.travelMenu();
			
		
		int i;
		for (i=0; i<roomA.portals.size(); i++) {
			Portal portal = roomA.portals.get(i);
			portal.disabled = today && portal.exitroom == roomX;
		}			
		
		for (i=0; i<roomA.obstacles.size(); i++) {
			Obstacle obstacle = roomA.obstacles.get(i);
			obstacle.disabled = today;
		}		
		roomA.palacePortal.disabled = today;

		// Assumes an object named "wall" exists with at least one item. Material 0 is used for the
		// present day and 1 for 2500BC.
		Objects objects = Misc.objectList.getObject("wall");
		ModelItem model = (ModelItem) objects.get(0);
		if (model.groups != null) {
			if (today)
				model.groups[0].materialIndex = 0;
			else
				model.groups[0].materialIndex = 1;
		}
		
		// Matching is by exact name in two places, the stored Position entries of each
		// IntermediatePosition map and the renderer's live objects, so figures already spawned
		// change as well as the stored ones.
		String[] names = {"man", "man2", "man3", "female", "idol", "mummy", "mummy2", "brand","statue","vegtable","fishtable"};
		for (i=0; i<Misc.parentMaps.size(); i++) {
			if (Misc.parentMaps.get(i) instanceof IntermediatePosition) {
				IntermediatePosition ip = (IntermediatePosition) Misc.parentMaps.get(i);
				for (int j=0; j<ip.size(); j++) {
					Position position = ip.get(j);
					for (int k=0; k<names.length; k++) {
						if (position.name.equals(names[k]))
							position.visible = !today;
					}
				}
			}
		}

		for (i=0; i<Renderer.objectsLive.size(); i++) {
			for (int j=0; j<names.length; j++) {
				if (Renderer.objectsLive.get(i).name.equals(names[j]))
					Renderer.objectsLive.get(i).visible = !today;
			}
		}			
		

		// These named terrain groups exist only in 2500BC and are shown just when today is false.
		String[] newitems = { "satellite", "hetepheres", "1", "causewaytop" };
		Space.terrain.setVisibleGroups(newitems, !today);
		// Every group from the one named "new" onward is treated as 2500BC-only. For example, if
		// "new" is group 40, groups 40 and up are hidden when today is true.
		int ind = Space.terrain.model.modelItem.getGroupByName("new");
		for (i=0; i<Space.terrain.model.modelItem.groups.length; i++) {
			if (i >= ind)
				Space.terrain.groups[i].visible = !today;
			// Textures whose name holds "today" or "new" are swapped for the counterpart with that
			// word replaced, for example stone_new.png to stone_today.png in the present day. If
			// no texture has the new name, the material stays as it was.
			if (Space.terrain.model.modelItem.groups[i].materialIndex < Space.terrain.textures.size()) {
				TextureItem textureItem = Space.terrain.textures.get(Space.terrain.model.modelItem.groups[i].materialIndex);
				if (textureItem.texturename.indexOf("today") >= 0 || textureItem.texturename.indexOf("new") >= 0) {
					String shouldtexture = null;
					if (today && textureItem.texturename.indexOf("today") < 0)
						shouldtexture = textureItem.texturename.replaceAll("new", "today");
					else if (!today && textureItem.texturename.indexOf("new") < 0)
						shouldtexture = textureItem.texturename.replaceAll("today", "new");
					if (shouldtexture != null) {
						for (int j=0; j<Space.terrain.textures.size(); j++) {
							if (Space.terrain.textures.get(j).texturename.equals(shouldtexture)) {
								// Both the model's group and the terrain's group get the index, so
								// the two stay in agreement.
								Space.terrain.model.modelItem.groups[i].materialIndex = j;
								Space.terrain.groups[i].materialIndex = j;
							}
						}							
					}
				}
			}
		}			
		
		// The old ground is the reverse of the groups above: it is visible only in the present
		// day. vertexUpdated flags the model after these visibility changes.
		ind = Space.terrain.model.modelItem.getGroupByName("oldground");
		Space.terrain.groups[ind].visible = today;
		Space.terrain.model.vertexUpdated = true;

		// The first level list holds group indices. The oldground index is appended when the
		// present day is on and it is missing, and one entry is removed when it is off and
		// present, so repeated calls add no duplicates.
		Integer[] level = Space.levels.get(0);
		int indold = -1;
		for (i=0; i<level.length; i++) {
			if (level[i] == ind)
				indold = i;
		}
		if (today) {
			if (indold == -1) {
				Integer[] levelnew = new Integer[level.length+1];
				for (i=0; i<level.length; i++) {
					levelnew[i] = level[i];
				}
				levelnew[levelnew.length-1] = ind;
				Space.levels.set(0, levelnew);
			}
		}
		else {
			if (indold >= 0) {
				// This drops the last entry, which is where the append above put oldground.
				Integer[] levelnew = new Integer[level.length-1];
				for (i=0; i<level.length-1; i++) {
					levelnew[i] = level[i];
				}
				Space.levels.set(0, levelnew);
			}
		}
	}
	
	/**
	 * If the player has already left the plateau when the callout fires, nothing is shown and the
	 * callout is not removed here.
	 */
	void msgInfo() {
		if (currentroom == roomA) {
			pendingCommands.removeCallout("msgInfo");
			info.addInfo(null, new String[]{"The Pyramids of Giza allows you to explore the pyramids",
					"allowing you to see the pyramids as they were 2500BC or",
					"as they are today (click 'today' button).",
					"",
					"To the east is the upper mortuary temple of the pharaoh",
					"Khufu and includes a royal causeway that leads to the",
					"lower mortuary temple at the base of the great pyramid.",
					"",
					"To travel to different areas of Giza click on 'travel'",
					"& choose where to travel to such as the 'Sphinx'.",
					"You can click on 'guide' & a guide will appear giving",
					"you information about the area you're in.",
					"",
					"Click on 'time' to change the time of day."
				}, "Ok", null, "", null, "dialogbackground", "t", 0);		
		}
	}
	
	/**
	 * Shared base for every room. Entering any room while off the ground (mudz nonzero) lands the
	 * player, so flight never carries across a room change.
	 */
	class RoomPyramids extends RoomObject {
		
		
		void init() {
			super.init();
			if (Camera.mudz != 0)
				((PyramidsPlayer)thisplayer).fly(false);
		}
		
		/**
		 * Picks a random point in a width-by-width square around the centre and faces it inward.
		 * For example, width 1 around 120.1 gives an x in [119.6, 120.6).
		 */
		Monster manCreate(String name3d, float centerx, float centery, float width, float dist) {
			Monster man = new Monster();
			man.setName3D(name3d);
			man.setWalkingChance(0.05f);
			man.setSpeed(0.1f);
			man.setWalkingDistFromInit(dist);
			float thex = (float) Math.random() * width + centerx - width/2;
			float they = (float) Math.random() * width + centery - width/2;
			man.setXY(thex, they, 0);
			float angle = MathLib.getAngleBetweenPoints(new Vector3f(thex, they, 0), new Vector3f(centerx, centery, 0));
			man.setFacing(MathLib.dirFromAngleStr(angle));				
			return man;
		}			
	}
	
	/**
	 * Arriving from the causeway places the player at 119.7,74, just inside the temple's west
	 * edge.
	 */
	class RoomX extends RoomPyramids{
		Monster man;
		Monster man3;

		void init() {
			super.init();
			ConnectionPyramids.this.stats.addStat("msg", "Mortuary Temple", 0);			
			if (thisplayer.prevroom == roomY) {
				thisplayer.setXY(119.7f, 74, 0, 0, 0);	
			}
		}
	}
	class RoomY extends RoomPyramids {
		BaseObject light;
	
		void init() {
			super.init();
			ConnectionPyramids.this.stats.addStat("msg", "Causeway", 0);
		}
		
		/**
		 * West of centre, it walks to the middle and then to 0.3 east of the upper temple's
		 * causeway portal. Otherwise it walks to 0.3 west of the lower temple's portal. Each walk
		 * starts 2 after the previous one's returned tick.
		 */
		void command(String comm) {
			super.command(comm);
			if (comm.equals("walkend")) {
				if (Camera.mudx < x) {
					Portal portal = roomX.portals.getByExitRoom(this);
					float tick = thisplayer.walkto(x, y, 0, true, 0);
					thisplayer.walkto(portal.x + 0.3f, portal.y, tick + 2, true, 0);	
				}
				else {
					Portal portal = roomZ.portals.getByExitRoom(this);
					float tick = thisplayer.walkto(x, y, 0, true, 0);
					thisplayer.walkto(portal.x - 0.3f, portal.y, tick + 2, true, 0);	
				}
			}	
		}
	}
	class RoomZ extends RoomPyramids{
		Monster man;
		Monster man2;
		Monster man3;
		Monster female;
		Monster headpriest;
		/**
		 * Pitch is cleared before super.init, so the room starts level even after leaving the
		 * sloping tunnel.
		 */
		void init() {
			Camera.defaultpitch = 0;
			Camera.pitch = 0;
			super.init();
			ConnectionPyramids.this.stats.addStat("msg", "Mortuary Temple", 0);
			// Coming in from the tunnel puts the player at 41,41.3, just east of the west portal
			// at 40.65.
			if (thisplayer.prevroom == roomB) {
				thisplayer.setXY(41, 41.3f);	
			}
		}
	}
	class RoomC extends RoomPyramids{
		void init() {
			super.init();
			ConnectionPyramids.this.stats.addStat("msg", "Kings Chamber", 0);
			Camera.defaultpitch = 0;
			Camera.pitch = 0;
			// Entering the chamber reapplies the era, which covers tunnel and chamber visibility
			// after scripted routes.
			setDate();
		}
	}
	class RoomA extends RoomPyramids {
		Obstacle waterObstacle;
		
		/**
		 * Starts at -1 so the first splash always passes the 10-second check in hitObstacle.
		 */
		long lastwade = -1;
		
		Monster[] man = new Monster[3];
		
		/**
		 * The area the camera was last in; placeLabels compares against it, and Guide.speak picks
		 * its speech from it.
		 */
		PlacePos state = PlacePos.PP_NONE;
		Portal palacePortal;

		void init() {
			Camera.defaultpitch = 0;
			Camera.pitch = 0;
			super.init();
			travelMenu();			
			ConnectionPyramids.this.stats.addStat("msg","Giza",0);
			
			((PyramidsPlayer)thisplayer).hideTunnel();
			// slow down briefly when stepping out of the temple or tunnel
			if (thisplayer.prevroom == roomZ || thisplayer.prevroom == roomB) {
				// Drops to a tenth of the speed on stepping out of the temple or tunnel, then
				// restores full speed after 2.
				thisplayer.setSpeedFactor(0.1f, 0);
				thisplayer.setSpeedFactor(1.0f, 2);
			}
		}
		/**
		 * Removing the menu first keeps repeated calls, such as one from each init or setDate,
		 * from stacking duplicate entries. The first entry is Khufu in the present day (tunnel
		 * route) and Mortuary in 2500BC.
		 */
		void travelMenu() {
			ConnectionPyramids.this.menu.removeMenu("travel");
			ConnectionPyramids.this.menu.addMenu("travel", "Travel", null, null, "travel", MenuList.MenuType.MT_GENERATED, true, 0);
			if (today)
				ConnectionPyramids.this.menu.addMenu("travel", "Khufu", "khufu", MenuList.MenuType.MT_GENERATED);
			else
				ConnectionPyramids.this.menu.addMenu("travel", "Mortuary", "mortuary", MenuList.MenuType.MT_GENERATED);
			ConnectionPyramids.this.menu.addMenu("travel", "Kings Chamber", "chamber", MenuList.MenuType.MT_GENERATED);				
			ConnectionPyramids.this.menu.addMenu("travel", "Khafre", "khafre", MenuList.MenuType.MT_GENERATED);
			ConnectionPyramids.this.menu.addMenu("travel", "Menkaure", "menkaure", MenuList.MenuType.MT_GENERATED);
			ConnectionPyramids.this.menu.addMenu("travel", "Sphinx", "sphinx", MenuList.MenuType.MT_GENERATED);
		}
		
		void move(float angle) {
			super.move(angle);
			placeLabels();


		}
		
		/**
		 * The first matching region wins, so order matters. At 47,30 the point is both in the
		 * queens' rectangle and about 25.1 from the Khufu centre (under 30), and it is labelled
		 * Queens Pyramids because that test comes first.
		 */
		void placeLabels() {
			PlacePos newplace = PlacePos.PP_NONE;
			if (Camera.curx > 44.5 && Camera.curx < 50.5 && Camera.cury < 40.5 && Camera.cury > 22.5)
				newplace = PlacePos.PP_QUEENS_PYRAMIDS;
			else if (MathLib.vectorDistance(63.6f, -9.2f, Camera.curx, Camera.cury) < 10)
				newplace = PlacePos.PP_SPHINX;				
			else if (MathLib.vectorDistance(24.45f, 41.05f, Camera.curx, Camera.cury) < 30)
				newplace = PlacePos.PP_CHEOPS;
			else if (MathLib.vectorDistance(-14.4f, 2.62f, Camera.curx, Camera.cury) < 30 || MathLib.vectorDistance(17.3f, -1.47f, Camera.curx, Camera.cury) < 10)
				newplace = PlacePos.PP_KHAFRE;
			else if (MathLib.vectorDistance(-41.8f, -31.3f, Camera.curx, Camera.cury) < 15 || MathLib.vectorDistance(-26, -42.4f, Camera.curx, Camera.cury) < 10)
				newplace = PlacePos.PP_MENKAURE;			
			else if (MathLib.vectorDistance(-47.8f, -54.15f, Camera.curx, Camera.cury) < 10)
				newplace = PlacePos.PP_QUEENS;							

			// Labels and messages go out only on a change of area, so they are not repeated on
			// each move or heartbeat. Returning to PP_NONE has no case, so the old label stays
			// shown.
			if (newplace != state) {
				switch(newplace) {
					case PP_CHEOPS:
						ConnectionPyramids.this.stats.addStat("msg","Pyramid Of Khufu",0);
						ConnectionPyramids.this.msgLine("Built 2560BC");
						break;
					case PP_SPHINX:
						ConnectionPyramids.this.stats.addStat("msg","Sphinx",0);
						ConnectionPyramids.this.msgLine("Built 2558BC");
						break;
					case PP_KHAFRE:
						ConnectionPyramids.this.stats.addStat("msg","Pyramid Of Khafre",0);
						ConnectionPyramids.this.msgLine("Built 2558BC");
						break;
					case PP_MENKAURE:
						ConnectionPyramids.this.msgLine("Built 2490BC");
						ConnectionPyramids.this.stats.addStat("msg","Pyramid Of Menkaure",0);
						break;
					
					case PP_QUEENS:
						ConnectionPyramids.this.msgLine("");
						ConnectionPyramids.this.stats.addStat("msg","Pyramids Of Queens",0);
						break;	
					case PP_QUEENS_PYRAMIDS:
						ConnectionPyramids.this.msgLine("");
						ConnectionPyramids.this.stats.addStat("msg","Queens Pyramids",0);
						break;						
				}
					
				state = newplace;
			}
		}
		
		void heartbeat() {
			super.heartbeat();
			placeLabels();
		}
		
		/**
		 * The wade action plays at most once per 10 seconds. Contacts at 0 s and 4 s give one
		 * wade; another at 11 s gives a second. Other obstacles do nothing here.
		 */
		void hitObstacle(Obstacle obstacle) {
			if (obstacle == waterObstacle) {
				if (System.currentTimeMillis() - lastwade > 10000) {
					thisplayer.action("wade");
					lastwade = System.currentTimeMillis();
				}
			}
		}
		
	}

	class RoomB extends RoomPyramids{
		void init() {
			super.init();
			// Resets the global speed factor on entering the tunnel.
			You.speedfactor = 1.0f;
			ConnectionPyramids.this.stats.addStat("msg", "Tunnel", 0);
			ConnectionPyramids.this.msgLine("");
			((PyramidsPlayer)thisplayer).hideTunnel();
		}
		
		void move(float angle) {
			// keep the player on the tunnel's centre line
			Camera.mudy = y+0.1f;
			Camera.cury = y+0.1f;
			
			// tilt the view up or down the sloping passage depending on the facing
			if (Math.abs(MathLib.angleDifference(-90, Camera.curturn)) < 90) {
				if (Camera.mudx < 34.0f) {
					Camera.pitch = -15;
					Camera.defaultpitch = -15;
				}
				else {
					Camera.pitch = 15;
					Camera.defaultpitch = 15;
				}
			}
			else if (Math.abs(MathLib.angleDifference(90, Camera.curturn)) < 90) {
				if (Camera.mudx >= 34.0f) {
					Camera.pitch = -15;
					Camera.defaultpitch = -15;
				}
				else {
					Camera.pitch = 15;
					Camera.defaultpitch = 15;
				}
			}
			super.move(angle);			
		}
		
		void command(String comm) {
			super.command(comm);	
			if (comm.equals("walkend")) {
				// From the west half it walks to maxx-0.5 = 36.8, by the exit; from the east half
				// to minx+0.5 = 26.25, by the chamber.
				if (Camera.mudx < x)
					thisplayer.walkto(maxx - 0.5f, y+0.1f, 0, true, 0);
				else
					thisplayer.walkto(minx + 0.5f, y, 0, true, 0);	
			}	
		}				
	}	
	
	class Guide extends Monster {
		/**
		 * Turns to the target at the given delay, plays the point action, and turns back to the
		 * old facing 4 later.
		 */
		void point(float atx, float aty, float delay) {
			String oldfacing = facing;
			float angle = MathLib.getAngleBetweenPoints(new Vector3f(mobBase.position.x, mobBase.position.y, 0), new Vector3f(atx, aty, 0));
			setFacing(MathLib.dirFromAngleStr(angle), true, delay);
			action("point", delay);
			setFacing(oldfacing, true, 4 + delay);
		}
		
		/**
		 * Each setCaption returns the tick its caption ends, and the next line is scheduled 2
		 * after it. With no captions, as in rooms not listed, tick stays 0 and the farewell starts
		 * at 2. The guide is repositioned at tick+4, turned at tick+4.1 and removed at tick+8.
		 */
		void speak() {
			float tick = 0;
			ConnectionPyramids.this.msgLine("Your guide arrives.");		
			if (currentroom == roomA) {				
				switch (roomA.state) {
					case PP_NONE:
						// The greeting is only given near the start point; elsewhere tick is set
						// to 4, so the history caption begins at 6 either way when it would have
						// begun there.
						if (atStart())
							tick = setCaption(new String[] {"Hello. I'm your guide.", 
										"Welcome to the Pyramids",
										"of Giza."}, 2, 4);
						else
							tick = 4;						
						tick = setCaption(new String[] {"The pyramids of Giza are",
										"made up of three pyramid",
										"complexes for the 3",
										"pharaohs Khufu Khafre &",
										"Menkaure who lived around",
										"2500 BC. Khafre was Menkaure's",
										"father & Khufu was Menkaure's",
										"father. The sphinx was built",
										"around Khafres time.",
										"The 3 main pyramids were",
										"built as their final",
										"resting place & also housed",
										"their belongings so they could",
										"use them in there after life."
							}, 2, tick + 2);						
						break;						
					case PP_SPHINX:
						tick = setCaption(new String[] {"The sphinx is the largest monolith",
									"statue in the world and was ",
									"built around 2500BC. It it believed",
									"to have been built by pharaoh",
									"Khafre who was the son of the pharaoh",
									"Khufu. Near the Sphinx was the temple of",
									"the Sphinx which served at the mortuary",
									"temple for Khafre similar to the upper",
									"mortuary temple of the Khufu pyramid.",
									"It is unknown who the face of the",
									"Sphinx was modelled on. Also",
									"the sphinx isnt based upon the Greek",
									"mythological sphinx as Sphinx of Greek",
									"mythology came after the",
									"Sphinx was built."
						}, 2, 4);
						break;
					case PP_CHEOPS:
						tick = setCaption(new String[] {"The pyramid of Khufu was built",
									"by the pharaoh Khufu as his place",
									"of burial. It is the largest of the",
									"the 3 pyramids area of Giza and ",
									"the oldest.  It is the oldest of",
									"the seven wonders of the world",
									"and is the only",
									"wonder of the world still intact."
							}, 2, 4);
						point(25.6f, 41.4f, 12);
						break;
					case PP_KHAFRE:
						tick = setCaption(new String[] {"The pyramid of Khafre was built",
									"by the pharaoh Khafre around",
									"2500BC. Khafre was the son of Khufu.",
									"It is smaller than the pyramid of",
									"Khufu. Khafre also built the Sphinx.",
									"The pyramid of Khafre also has the",
									"temple of the Sphinx which was",
									"Khafres mortuary temple."
							}, 2, 4);
						point(-11.9f, 0.5f, 12);
						break;
					case PP_MENKAURE:
						tick = setCaption(new String[] {"The pyramid of Menkaure was",
									"built by the pharaoh Menkaure who",
									"was the son of Khafre and grandson",
									"of Khufu. It was last of the 3",
									"pyramids of Giza to be built &",
									"was the smallest."
							}, 2, 4);
						point(-38.5f, -43.4f, 12);
						break;					
					case PP_QUEENS_PYRAMIDS:
						tick = setCaption(new String[] {"These three pyramids were for",
									"the queens of pharaohs. The",
									"northern most was for pharaoh",
									"Khufus mother. The other 2 were",
									"for two of Khufus wives who",
									"were also his half sisters."
							}, 2, 4);
						point(47.3f, 30.7f, 12);
						break;
				}
			}
			else if (currentroom == roomX) {
				tick = setCaption(new String[] {"The is the upper mortuary temple",
											"for the pharaoh Khufu. The largest",
											"pyramid you see out there is Khufus",
											"pyramid & is his final resting place.",
											"When Khufu died he was embalmed in",
											"this temple before going up the royal",
											"causeway to the lower mortuary temple",
											"further east at the base of Khufus",
											"pyramid."
						}, 2, 4);
				point(118.4f, 73.8f, 16);
			}
			else if (currentroom == roomY) {
				tick = setCaption(new String[] {"The royal causeway was used to transport",
											"the body and posessions of the pharaoh",
											"Khufu to the lower mortuary temple that",
											"is at the base of the great pyramid of Khufu."
						}, 2, 4);
			}
			else if (currentroom == roomZ) {
				tick = setCaption(new String[] {"The is the lower mortuary temple & is",
											"where the priests performed the last",
											"rites & rituals on the mummified body",
											"of the pharaoh Khufu before he was",
											"laid to rest in the Kings Chamber.",
											"Khufus possessions were transported",
											"through the temple also."
						}, 2, 4);
				point(25.6f, 41.4f, 12);
			}
			else if (currentroom == roomB) {
				tick = setCaption(new String[] {"This passage ways is known as grand",
											"gallery and is a fake passage to the",
											"kings chamber to fool thieves. The actual",
											"passageways leading into the Kings",
											"chamber were further north and were",
											"sealed off as the last workers made",
											"there way out of the pyramids before",
											"it was finally fully sealed."
						}, 2, 4);
			}
			else if (currentroom == roomC) {
				tick = setCaption(new String[] {"This is the final resting place",
											"of pharaoh Khufu for whom this",
											"entire pyramid was built. This",
											"room was completely sealed when",
											"Khufu was laid to rest here with",
											"just this sarcophogus. All of",
											"Khufus posessions where placed",
											"in burial chambers near this",
											"chamber. For example furniture",
											"jewellery grooming utensils food",
											"kitchenware."
						}, 2, 4);
			}			
			tick = setCaption(new String[] {"Anyway. Must be off.", "I'll be back any time", "you need me."}, 2, tick+2);
			ConnectionPyramids.this.msgLine("Your guide leaves.", tick+2);
			
			currentroom.placeBeforeCamera(this, 1, false, -999, tick+4, -1);
			setFacing(MathLib.dirFromAngleStr(Camera.mudturn), true, tick + 4.1f);
			currentroom.removeObject(this, tick+8);
		}
		


		/**
		 * Each caption is echoed to the message log with a "Guide: " prefix, except empty ones and
		 * "virgil" in any letter case.
		 */
		float setCaption(String caption, boolean tellroom, float delay) {
			float ret = super.setCaption(caption, tellroom, delay);
			if (caption != null && !caption.equals("") && !caption.toLowerCase().equals("virgil"))
				ConnectionPyramids.this.msgLine("Guide: "+caption, guidespeak, delay);
			return ret;
		}
	}
	
	class PyramidsPlayer extends Player {
		/**
		 * Cache for hideTunnel: oldinside is the last applied state, and donehiddentunnel forces
		 * the first call to apply it.
		 */
		boolean oldinside;
		boolean donehiddentunnel = false;

		/**
		 * Walks to the start point, faces south-west, then walks to the doorway at 122.85,76.85,
		 * planned from the start point. It enters the upper temple 2 after that and walks to its
		 * centre, returning the tick of that last arrival.
		 */
		float goMortuary() {
			float tick = thisplayer.walkto(134.3f, 83.4f, 0, true, 0);	
			thisplayer.setFacing("sw", 2 + tick);
			tick = thisplayer.walkto(122.85f, 76.85f, 2 + tick, true, 0, 134.3f, 83.4f);				
			thisplayer.movePlayer(roomX, 2 + tick);				
			tick = thisplayer.walkto(roomX.x, roomX.y, 4 + tick, true, 0, 122.85f, 76.85f);	
			return tick;
		}
		
		/**
		 * Goes to the tunnel mouth at 37.0 and enters the tunnel, then follows waypoints west
		 * along y 41.3. The last target, 21.1, lies past the chamber's west edge of 24.1, and the
		 * move into the chamber happens at the tick of that last walk.
		 */
		float goTunnelToChamber(float tick, float fromx, float fromy) {
			tick = thisplayer.walkto(37.0f, 41.3f, 2 + tick, true, 0, fromx, fromy);
			thisplayer.movePlayer(roomB, tick);				
			tick = thisplayer.walkto(35.0f, 41.3f, tick, true, 0, 37, 41.3f);
			tick = thisplayer.walkto(33.78f, 41.3f, tick, true, 0, 35.0f, 41.3f);
			tick = thisplayer.walkto(28.67f, 41.3f, tick, true, 0, 33.78f, 41.3f);
			tick = thisplayer.walkto(21.1f, roomC.y, tick, true, 0, 28.67f, 41.3f);
			thisplayer.movePlayer(roomC, tick);	
			return tick;
		}
		
		PyramidsPlayer() {
		}
		void command(String comm) {
			super.command(comm);
				
			if (comm.equals("guide")) {
				// The guide may still be in the room from an earlier call until its scheduled
				// removal, so a second request only reports it.
				if (currentroom.roomobjects.indexOf(guide) >=0 ) {
					ConnectionPyramids.this.msgLine("Your guide is already here.");
				}
				else {
					currentroom.placeBeforeCamera(guide, 1, true, Camera.mudturn + 20, 0, -1);
					currentroom.addObject(guide);
					currentroom.placeBeforeCamera(guide, 0.3f);
					guide.speak();					
				}
			}
			else if (comm.equals("night")) {
				// Hours 0, 12 and 19. disconnect saves Weather.time, so the chosen hour survives a
				// restart.
				time.time(0);
			}
			else if (comm.equals("day")) {
				time.time(12);
				System.out.println("day");
			}
			else if (comm.equals("sunset")) {
				time.time(19);
			}
			else if (comm.equals("fog")) {
				if (Weather.fog == 0)
					Weather.setFog(1);
				else
					Weather.setFog(0);
			}
			else if (comm.equals("khufu")) {
				// The present-day route walks to 38,41.3 beside the tunnel portal, enters the
				// tunnel 2 after arriving, and faces west.
				float tick = thisplayer.walkto(38f, 41.3f, 0, true, 0);
				thisplayer.movePlayer(roomB, 2 + tick);
				thisplayer.setFacing("w", 4 + tick);
				ConnectionPyramids.this.msgLine("To Khufu Pyramid");	
			}	
			else if (comm.equals("chamber")) {				
				// In 2500BC it walks the full ancient route, from the upper temple along the
				// causeway to the lower temple and into the tunnel, chaining ticks. The move into
				// the lower temple is scheduled 2 before arrival at its centre. The present day
				// goes straight to the tunnel.
				if (!today) {
					float tick = goMortuary();
					ConnectionPyramids.this.msgLine("To Kings Chamber");
					tick = thisplayer.walkto(118.4f, 73.5f, 2 + tick, false, 0);
					thisplayer.movePlayer(roomY, 2 + tick);
					tick = thisplayer.walkto(roomY.x, roomY.y, 2 + tick, true, 0, 118.4f, 73.5f);	
					tick = thisplayer.walkto(roomZ.x, roomZ.y, tick, true, 0, roomY.x, roomY.y);	
					thisplayer.movePlayer(roomZ, tick-2);	
					goTunnelToChamber(tick, roomZ.x, roomZ.y);
				}
				else
					goTunnelToChamber(0, -999, -999);
			}
			else if (comm.equals("mortuary")) {
				goMortuary();
				ConnectionPyramids.this.msgLine("To Mortuary");
			}
			
			else if (comm.equals("khafre")) {				
				float tick = thisplayer.walkto(17.3f, -1.47f, 0, true, 0);
				thisplayer.setFacing("w", 2 + tick);	
				ConnectionPyramids.this.msgLine("To Khafre Pyramid");
			}
			else if (comm.equals("menkaure")) {
				float tick = thisplayer.walkto(-26f, -42.4f, 0, true, 0);
				thisplayer.setFacing("w", 2 + tick);	
				ConnectionPyramids.this.msgLine("To Menkaure Pyramid");
			}
			else if (comm.equals("sphinx")) {
				float tick = thisplayer.walkto(73f, -11f, 0, true, 0);
				thisplayer.setFacing("w", 2 + tick);	
				ConnectionPyramids.this.msgLine("To Sphinx");			
			}
			else if (comm.equals("date")) {
				// The menu label is set to the era the button now switches to, the same rule
				// connect uses.
				today = !today;
				if (today)
					menu.addMenu("date", "2500BC", "date", null, "date", MenuList.MenuType.MT_GENERATED_ALWAYS, false, 0);
				else
					menu.addMenu("date", "Today", "date", null, "date", MenuList.MenuType.MT_GENERATED_ALWAYS, false, 0);
				setDate();
			}		
			else if (comm.equals("fly")) {
				if (Camera.mudz <= 0)
					fly(true);
				else
					fly(false);
			}
		}
		
		/**
		 * The wind sound starts only when leaving the ground and stops only when landing from
		 * above it. Height goes to 2, and the move step goes from 0.12 to 0.5.
		 */
		void fly(boolean fly) {
			if (fly) {
				if (Camera.mudz == 0)
					currentroom.playSound("wind");
				thisplayer.setZ(2);
				Movement.moveamt = 0.5f;				
			}
			else {
				if (Camera.mudz > 0)
					currentroom.playSound(null);
				thisplayer.setZ(0);
				Movement.moveamt = 0.12f;
			}
			
			int i;
			// While flying, all of roomA's portals and obstacles are switched off and terrain
			// following stops. Landing restores them to the state the current date gives them.
			for (i=0; i<roomA.portals.size(); i++) {
				Portal portal = roomA.portals.get(i);
				portal.disabled = fly || (today && (portal.exitroom == roomX || portal == roomA.palacePortal));
			}
			
			for (i=0; i<roomA.obstacles.size(); i++) {
				Obstacle obstacle = roomA.obstacles.get(i);
				obstacle.disabled = fly || today;
			}
			// Terrain following is off while airborne, so the fixed height of 2 is kept over the
			// ground.
			Space.terrainstayon = !fly;
		}
		
		void movePlayer(RoomObject room, float delay) {
			super.movePlayer(room, delay);

		}
		
		// show the tunnel and chamber groups only while the player is inside the pyramid area
		void hideTunnel() {
			// Returns early until the terrain model and its groups are loaded; donehiddentunnel
			// stays false, so the first real call still applies.
			if (Space.terrain == null || Space.terrain.model.modelItem == null || Space.terrain.model.modelItem.groups == null)
				return;
			boolean inside;
			if (Camera.mudx > 10.55f && Camera.mudx < 39.7f && Camera.mudy > 26.7f && Camera.mudy < 55.6f)
				inside = true;
			else
				inside = false;
			// Groups are only updated on the first call or when the inside state flips. For
			// example, stepping from x 40 to 39 at y 41 sets inside to true and shows the tunnel.
			if (!donehiddentunnel || inside != oldinside) {
				String[] newitems = { "cheopsbox","kings", "tunnel" };
				Space.terrain.setVisibleGroups(newitems, inside);
				Space.terrain.model.vertexUpdated = true;
				donehiddentunnel = true;
				oldinside = inside;
			}		
			

		}
		
		void move(float angle) {
			super.move(angle);

			hideTunnel();

		}
	}
	
	/**
	 * Takes the last room in list order, other than the plateau, whose bounds contain the point;
	 * the plateau is the fallback because its ±200 bounds contain almost any point. No move
	 * happens if the result is already the current room.
	 */
	void gpsmove(float gpsx, float gpsy) {
		RoomObject foundroom = null;
		for (int i=0; i<rooms.size(); i++) {					
			RoomObject room = rooms.get(i);
			if (room == roomA)
				continue;
			if (room.inRoom(gpsx, gpsy))
				foundroom = room;
		}
		if (foundroom == null)
			foundroom = roomA;			
				
		if (foundroom != currentroom)
			thisplayer.movePlayer(foundroom);				
	}
	
	void disconnect() {
		super.disconnect();
		// Saves the current clock and era so connect restores them next time; commit writes
		// synchronously.
		SharedPreferences.Editor editor = Misc.settings.edit();
		editor.putFloat("weathertime", Weather.time);
		editor.putBoolean("today", today);
		editor.commit();
	}
	
	
	
	/**
	 * Writes the same defaults connect falls back to, midday and 2500BC. The in-memory today flag
	 * is not changed here.
	 */
	void reset() {
		super.reset();
		SharedPreferences.Editor editor = Misc.settings.edit();
		editor.putFloat("weathertime", 12);
		editor.putBoolean("today", false);
		editor.commit();
	}	
}
