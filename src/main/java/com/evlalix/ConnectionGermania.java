/*
 * Builds a walkable city game mode on top of ConnectionFakeMud. connect() creates three rooms: the
 * outdoor RoomA, the Volkshalle RoomDome and RoomPalace. It links them with exits and doors and
 * puts the player in the last saved room or at a start point. GermaniaPlayer.command handles every
 * menu command: travel walks, weather, flying and the escort game. Starting the game sets the
 * shared goering field and seeds citizens along his route, one of them an assassin. Goering's
 * heartbeat then walks him out of the dome into RoomA, and the die() overrides decide the outcome.
 */
package com.evlalix;

import android.content.SharedPreferences;

public class ConnectionGermania extends ConnectionFakeMud
{
	/**
	 * The named area of RoomA the camera is in; RoomA.havemoved picks one from the camera position
	 * and uses PT_NONE when no test matches.
	 */
	enum PlaceType
	{
		PT_NONE,
		PT_REICHSTAG,
		PT_VOLKSHALLE,
		PT_AVENUE,
		PT_ARCH,
		PT_BRANDENBERG,
		PT_RONDE,
		PT_VICTORY,
		PT_PALACE
	}

	/**
	 * Null whenever no escort game is running; inGame() tests exactly this, startgame sets it and
	 * "decline" clears it again.
	 */
	Goering goering;
	/**
	 * Sound name handed to RoomDome in connect().
	 */
	String dome = "dome";

	RoomA roomA;
	RoomDome roomDome;
	RoomPalace roomPalace;

	ConnectionGermania()
	{
		// Must be a GermaniaPlayer, because RoomA.havemoved casts thisplayer to that type.
		thisplayer=new GermaniaPlayer();

		statlines = new String[1];
		statlines[0] = "msg";
	}

	/**
	 * Spawns two guards, each one unit from the player at camera turn minus 160 and minus 200,
	 * placed before the camera 20 either side of the turn. Both walk to the player's position. It
	 * then shows the caption as a 7-second "prison" stat and sets goering.prison, which halts
	 * Goering's heartbeat walking; goering must be non-null here.
	 */
	void prison(String caption)
	{
		Monster guard = new Monster();
		guard.setName3D("guard/2");
		float[] newpos = MathLib.vectorMoveFoward(Camera.mudx,Camera.mudy, Camera.mudturn-160, 1.0f);
		guard.setXY(newpos[0],newpos[1],0.0f);
		guard.setFacing(MathLib.dirFromAngleStr(Camera.mudturn));
		currentroom.addObject(guard);
		currentroom.placeBeforeCamera(guard,0.5f,false,Camera.mudturn-20, 0.3f, 2.0f);
		guard.walkto(Camera.mudx,Camera.mudy,4.0f,true,0.0f);

		Monster guard2 = new Monster();
		guard2.setName3D("guard2/2");
		newpos = MathLib.vectorMoveFoward(Camera.mudx,Camera.mudy, Camera.mudturn-200, 1.0f);
		guard2.setXY(newpos[0],newpos[1],0.0f);
		guard2.setFacing(MathLib.dirFromAngleStr(Camera.mudturn));
		currentroom.addObject(guard2);
		currentroom.placeBeforeCamera(guard2,0.5f,false,Camera.mudturn+20, 0.3f, 2.0f);
		guard2.walkto(Camera.mudx,Camera.mudy,4.0f,true,0.0f);

		stats.addStat("prison",caption,7.0f);
		goering.prison=true;
	}

	@Override void connect()
	{
		super.connect();

		menu.addMenu("game","Game","begingame",null,"game",MenuList.MenuType.MT_GENERATED_ALWAYS,true,0.0f);

		// Restores the saved weather clock, 0 on first run; disconnect() stores Weather.time under
		// the same key and reset() zeroes it.
		time.time(Misc.settings.getFloat("weathertime", 0.0f));
		menu.addMenu("fly","Fly","fly",null,"fly",MenuList.MenuType.MT_GENERATED_ALWAYS,true,0.0f);

		// City outdoors
		{
			roomA=new RoomA();
			roomA.setXY(126.88f,297.44f);
			roomA.setMinY(0.0f); roomA.setMaxY(434.0f);
			roomA.setMinX(-10.0f); roomA.setMaxX(160.0f);
			// Sizes the citizens array, which GermaniaRoom allocates from citizencount only while
			// it is still null.
			roomA.citizencount=10;
			rooms.add(roomA);

			roomA.addMenu("weather", "Weather", null, "weather");
			roomA.addMenu("weather","Night","night");
			roomA.addMenu("weather","Day","day");
			roomA.addMenu("weather","Sunset","sunset");
			roomA.addMenu("weather","Fog","fog");

			roomA.addMenu("travel", "Travel", null, "travel");
			roomA.addMenu("travel","Volkshalle","volkshalle");
			roomA.addMenu("travel","Reichstag","reichstag");
			roomA.addMenu("travel","Hitlers Palace","palace");
			roomA.addMenu("travel","Place Ronde","ronde");
			roomA.addMenu("travel","Triumphal Arch","arch");
			roomA.addMenu("travel","Brandenberg Gate","brandenberg");
			roomA.addMenu("travel","Victory Column","victory");

			roomA.blimp=new Blimp();
			roomA.blimp.setName3D("blimp");
			roomA.blimp.setXY(90.07f,442.9f,10.0f);
			roomA.blimp.setFacing("n");
			roomA.blimp.setSpeed(0.1f);
			roomA.addObject(roomA.blimp);

			// Created but not added to the room; RoomA.heartbeat adds and removes it as the player
			// enters and leaves the Brandenberg area.
			roomA.marching = new Monster();
			roomA.marching.setName3D("marching2");
			roomA.marching.setFacing("w");

			roomA.addObstacle(143.7f,408.0f,2.0f,4.5f); 
			roomA.addObstacle(145.0f,408.0f,2.0f,12.0f);
		}
		// Hitlers Palace
		{
			roomPalace=new RoomPalace();
			roomPalace.setXY(102.2f,407.3f);
			roomPalace.setIndoors(1.0f);
			// The palace sets its bounds through the fields directly instead of the setters used
			// for the other rooms.
			roomPalace.maxx=104.1f;
			roomPalace.miny=406.6f;
			rooms.add(roomPalace);

			roomPalace.addExit(roomA,MathLib.NSEW.EAST);

			roomPalace.hitler = new Hitler();
			roomPalace.hitler.setName3D("hitler");
			roomPalace.hitler.setWielding(new String[] {"newspaperopen"} );
			roomPalace.hitler.setXY(102.16f,406.45f,0.0f);
			roomPalace.hitler.setFacing("n");
			roomPalace.hitler.setCollide(0.7f);
			roomPalace.hitler.setActionState("sitchairhandsupidle");
			roomPalace.hitler.setChatAction("shit");
			roomPalace.addObject(roomPalace.hitler);
		}
 
		// Volkshalle
		{
			roomDome = new RoomDome();
			roomDome.setXY(126.0f,446.5f);
			roomDome.setSpeed(0.2f);
			roomDome.setSound(dome);
			roomDome.setIndoors(1.0f);
			roomDome.setMinX(100.0f); roomDome.setMaxX(150.0f);
			roomDome.setMinY(434.0f); roomDome.setMaxY(460.0f);
			roomDome.citizencount=7;
			rooms.add(roomDome);

			roomDome.addExit(roomA,MathLib.NSEW.SOUTH);

			// Creates the dome's seven citizens now; startgame later repositions the first four of
			// them.
			roomDome.citizensCreate(125.5f, 447.8f, 10.0f, 10.0f, 1.0f);
		}

		// Runs only after the palace and dome have added their exits to roomA, since it looks up
		// roomA's north and west exits.
		roomA.addDoor(roomA.exits.getExit(MathLib.NSEW.NORTH), new Vector3f(125.6f,434.0f,0.0f), 1.5f);
		roomA.addDoor(roomA.exits.getExit(MathLib.NSEW.WEST), new Vector3f(104.1f,407.2f,0.0f), 1.0f);

		// Null on first start, so the player begins at the fixed point in roomA; otherwise the
		// saved room is resumed.
		RoomObject lastroom = rooms.getLastRoom();
		if(lastroom == null)
		{
			thisplayer.movePlayer(roomA);
			thisplayer.setXY(128.0f, 289.0f, 0.0f, 0.0f, 0.0f);
			thisplayer.setFacing("n");
		}
		else
		{
			thisplayer.movePlayer(lastroom);
		}
	}

	@Override void reset()
	{
		super.reset();

		// commit() writes the preference synchronously before returning.
		SharedPreferences.Editor ed = Misc.settings.edit();
		ed.putFloat("weathertime",0.0f);
		ed.commit();
	}

	@Override void disconnect()
	{
		super.disconnect();

		SharedPreferences.Editor ed = Misc.settings.edit();
		ed.putFloat("weathertime",Weather.time);
		ed.commit();
	}

	/**
	 * Chooses the last room other than roomA whose inRoom accepts the point, falling back to roomA
	 * when none does. The player is moved only when that room differs from the current one, so
	 * repeated fixes inside one room cause no re-entry.
	 */
	void gpsmove(float gpsx,float gpsy)
	{
		RoomObject foundroom = null;
		for(int i=0;i<rooms.size();i++)
		{
			RoomObject room = rooms.get(i);
			if(room == roomA) continue;
			if(room.inRoom(gpsx,gpsy))
			{
				foundroom=room;
			}
		}
		if(foundroom == null) foundroom=roomA;
		if(foundroom != currentroom)
		{
			thisplayer.movePlayer(foundroom);
		}
	}

	class Hitler extends Monster
	{
		/**
		 * Plays one of two actions with equal chance on every collision and returns false in both
		 * cases.
		 */
		@Override boolean collide(BaseObject who)
		{
			if(Math.random()<0.5f)
				action("snell");
			else
				action("raus");
			return false;
		}
	}

	class GermaniaPlayer extends Player
	{
		/**
		 * Time in milliseconds of the last rifle shot; -1 lets the first shot pass the 500 ms
		 * check.
		 */
		long shotguntick = -1;

		/**
		 * If the camera x lies outside 123.5..129.5, walks the player to x=126 at the current y
		 * and returns the tick walkto gives back; otherwise returns 0. Travel commands start their
		 * next walk from this tick, e.g. from x=120 the player first steps to (126, y).
		 */
		float tocenter()
		{
			float tick=0.0f;
			if(Camera.mudx < 123.5f || Camera.mudx > 129.5f)
			{
				tick = thisplayer.walkto(126.0f, Camera.mudy, 0.0f, true, 0.0f);
			}
			return tick;
		}

		boolean inGame()
		{
			if(goering != null) return true;
			return false;
		}

		@Override void command(String comm)
		{
			super.command(comm);

			// Commands are still passed to the base class first, but nothing below runs while the
			// player is dead.
			if(thisplayer.dead) return;

			if(comm.equals("decline"))
			{
				goering.setSpeed(0.6f);
				// Goering walks back to 3 left and 3 up from his start and is removed 2 after
				// arriving; clearing goering lets "begingame" offer a new game.
				float tick = goering.walkto(goering.initx-3.0f,goering.inity+3.0f,0.0f,true,0.0f);
				roomDome.removeObject(goering,tick+2.0f);
				goering=null;
			}
			else if(comm.equals("rifle"))
			{
				// Fires at most once per 500 ms, and only while the single wielded item is the
				// rifle.
				if(System.currentTimeMillis()-shotguntick > 500)
					if(thisplayer.wielding != null && thisplayer.wielding.length==1 && thisplayer.wielding[0].equals("rifle"))
						if(!dead)
						{
							shotguntick=System.currentTimeMillis();

							action("rifle");

							// Find what to shoot at

							float smallestanglediff=999.0f;
							int smallestind=-1;
							float dist=-1;

							for(int i=0;i<objects.size();i++)
							{
								if(objects.get(i).dead) continue;
								MobBase mobBase = objects.get(i).mobBase;
								float angle=MathLib.getAngleBetweenPoints(new Vector3f(Camera.curx,Camera.cury,0.0f), new Vector3f(mobBase.position.x,mobBase.position.y,0.0f));
								float anglediff = Math.abs(MathLib.angleDifference(angle, Camera.curturn));
								if(anglediff < smallestanglediff)
								{
									smallestind=i;
									smallestanglediff=anglediff;
									dist = MathLib.vectorDistance(Camera.mudx, Camera.mudy, mobBase.position.x, mobBase.position.y);
								}
							}

							// The angle tolerance widens as the target nears: under 0.7 units it
							// is 20, under 1.5 it is 10, else 5. A target 1.0 away and 8 off is
							// hit; the same target 2.0 away is missed.
							float smallest;
							if(dist < 0.7)
								smallest=20.0f;
							else if(dist < 1.5f)
								smallest=10.0f;
							else
								smallest=5.0f;

							if(smallestind != -1 && smallestanglediff < smallest)
							{
								Monster monster = (Monster)objects.get(smallestind);
								monster.struck(thisplayer,1);
							}
							else
							{
								goering.setCaption(new String[] {"Woah cowboy","Save your ammo"});
							}
						}
			}
			else if(comm.equals("game"))
			{
				// Accepting the offer hands over the rifle and starts Goering's walk after 6. It
				// swaps the room sound for the "valkyries" music, lands the player at z=0 with
				// speed 10 and removes the Fly menu for the rest of the game.
				goering.action("give");
				thisplayer.youObject("rifle", 1.0f);

				goering.setCaption(new String[] {"Heres a rifle","Lets go!"},4.0f);
				goering.startwalk(6.0f);
				stats.addStat("centerrifle");
				currentroom.playSound(null);
				SoundItem soundItem = Misc.musics.getMusicItem("valkyries").getSoundItem();
				soundItem.play(0.0f,0.0f,0.0f,-1);
				Misc.musics.isPlaying=soundItem;

				thisplayer.setZ(0.0f);
				You.speed=10.0f;
				menu.removeMenu("fly");
			}
			else if(comm.equals("begingame"))
			{
				// startgame runs through a callout 1 later, and inGame() keeps a second Goering
				// from being created.
				if(!inGame()) pendingCommands.addCallout("startgame", this, 1.0f);
				else msgLine(new String[] {"Your in a","game already"});
			}
			else if(comm.equals("night"))
			{
				// The night, day and sunset commands set the weather clock to 0, 12 and 19.
				time.time(0.0f);
			}
			else if(comm.equals("day"))
			{
				time.time(12.0f);
			}
			else if(comm.equals("sunset"))
			{
				time.time(19.0f);
			}
			else if(comm.equals("fog"))
			{
				// Toggles fog between 0 and 1; any value other than exactly 0 switches it off.
				if(Weather.fog==0.0f)
					Weather.setFog(1.0f);
				else
					Weather.setFog(0.0f);
			}
			else if(comm.equals("fly"))
			{
				// Toggles flight: at or below ground the player rises to z=2 with speed 30,
				// otherwise drops to 0 with speed 10.
				if(Camera.mudz <= 0.0f)
				{
					thisplayer.setZ(2.0f);
					You.speed=30.0f;
				}
				else
				{
					thisplayer.setZ(0.0f);
					You.speed=10.0f;
				}
			}
			else if(comm.equals("volkshalle"))
			{
				// After centring, walks north to (126.6, 422.8), short of the dome door at y=434.
				float tick = tocenter();
				thisplayer.setFacing("n",tick);
				tick = thisplayer.walkto(126.6f, 422.8f, tick, true, 0.0f);
				thisplayer.setFacing("n",tick+2.0f);
				msgLine("To Volkshalle");
			}
			else if(comm.equals("reichstag"))
			{
				float tick = tocenter();
				thisplayer.setFacing("e",tick+2.0f);
				// Each leg starts 2 after the tick the previous one returned, first up the avenue
				// to y=408.7, then east to the Reichstag.
				tick = thisplayer.walkto(126.0f, 408.7f, tick+2.0f, true, 0.0f);
				tick = thisplayer.walkto(137.0f, 407.9f, tick+2.0f, true, 0.0f);
				thisplayer.setFacing("e",tick+2.0f);
				msgLine("To Reichstag");
			}
			else if(comm.equals("palace"))
			{
				float tick = tocenter();
				thisplayer.setFacing("w",tick+2.0f);
				tick = thisplayer.walkto(126.0f, 408.7f, tick+2.0f, true, 0.0f);
				tick = thisplayer.walkto(109.3f, 407.0f, tick+2.0f, true, 0.0f);
				thisplayer.setFacing("w",tick+2.0f);
				msgLine("To Hitlers Palace");
			}
			else if(comm.equals("ronde"))
			{
				float tick = tocenter();
				tick = thisplayer.walkto(128.0f, 289.0f, tick+2.0f, true, 0.0f);
				thisplayer.setFacing("n",tick+2.0f);
				msgLine("To Place Ronde");
			}
			else if(comm.equals("arch"))
			{
				float tick = tocenter();
				tick = thisplayer.walkto(128.0f, 101.7f, tick+2.0f, true, 0.0f);
				thisplayer.setFacing("s",tick+2.0f);
				msgLine("To Triumphal Arch");
			}
			else if(comm.equals("brandenberg"))
			{
				float tick = 0.0f;
				// Inside the band 326 < y < 389.6 the player is already level with the gate, so
				// centring and the first leg are skipped. At y=350 the only walk is east to (154,
				// 383).
				if(!(Camera.mudy > 326.0f && Camera.mudy < 389.6f))
				{
					tick = tocenter();
					tick = thisplayer.walkto(127.42f, 381.8f, tick+2.0f, true, 0.0f);
				}
				thisplayer.setFacing("e",tick+2.0f);
				tick = thisplayer.walkto(154.0f, 383.0f, tick+2.0f, true, 0.0f);
				thisplayer.setFacing("e",tick+2.0f);
				msgLine("To Brandenberg Gate");
			}
			else if(comm.equals("victory"))
			{
				float tick = 0.0f;
				// Uses the same y band as the Brandenberg route, then walks west to (5.12, 364.3).
				if(!(Camera.mudy > 326.0f && Camera.mudy < 389.6f))
				{
					tick = tocenter();
					tick = thisplayer.walkto(127.42f, 381.8f, tick+2.0f, true, 0.0f);
				}
				thisplayer.setFacing("w",tick+2.0f);
				tick = thisplayer.walkto(5.12f, 364.3f, tick+2.0f, true, 0.0f);
				thisplayer.setFacing("w",tick+2.0f);
				msgLine("To Victory Column");
			}
		}

		/**
		 * Puts Goering in the dome at (125.6, 445.2) facing south and the player just south of him
		 * facing north; setDieOnAttack lets a single hit kill him.
		 */
		void startgame()
		{
			goering = new Goering();
			goering.setName3D("goering");
			goering.setXY(125.6f,445.2f,0.0f);
			goering.setFacing("s");
			goering.setLevel(1);
			goering.setSpeed(0.6f);
			goering.setDieOnAttack(true);
			roomDome.addObject(goering);
			thisplayer.movePlayer(roomDome);
			thisplayer.setXY(125.6f,444.58f,0.0f,0.0f,0.0f);
			thisplayer.setFacing("n");

			// The first four dome citizens are scattered about x=125.6 with y uniform between
			// destinationdomey+1 and 444. A random 0.5 gives 435 + 0.5*9 = 439.5, so they stand
			// between Goering and the dome exit.
			int roomdomenum=4;
			int i;
			for(i=0;i<roomdomenum;i++)
			{
				float newx = 125.6f + MathLib.randAngle(0.3f);
				float newy;
				{
					float northstart = 444.0f;
					newy = (float) (Math.random()*(northstart-(goering.destinationdomey+1)) + (goering.destinationdomey+1));
				}
				roomDome.citizens[i].setXY(newx,newy,0.0f,true,0.0f,0.0f);
				roomDome.citizens[i].resetInitXY();
				roomDome.citizens[i].setWalkingDistFromInit(0.2f,1.0f);
				roomDome.citizens[i].setFacing(MathLib.randomDir(),true);
			}
			// Replaces roomA's citizens around (124, 410). The first seven are then put at random
			// points on the line from the dome exit, x jittered, to (144, 408), which is Goering's
			// route through roomA.
			roomA.citizensClear();
			roomA.citizensCreate(124.0f, 410.0f, 15.0f, 15.0f, 1.0f);
			roomA.setSpeed(0.2f);
			int roomanum=7;
			for(i=0;i<roomanum;i++)
			{
				float newpos[]=MathLib.vectorLerp(new float[] {goering.destinationdomex+MathLib.randAngle(1.0f),goering.destinationdomey},new float[] {goering.destinationax,goering.destinationay} ,(float) Math.random());
				roomA.citizens[i].setXY(newpos[0],newpos[1],0.0f);
				roomA.citizens[i].resetInitXY();
				roomA.citizens[i].setWalkingDistFromInit(0.2f,1.0f);
				roomA.citizens[i].setFacing(MathLib.randomDir(),true);
			}

			Citizen assassin;
			{
				// With 40% chance the assassin is a dome citizen, otherwise a roomA citizen. Each
				// room also gets one thermos carrier, passed true in the assassin's room and false
				// in the other.
				if(Math.random() < 0.4)
				{
					int ind = MathLib.random(roomdomenum);
					assassin = roomDome.citizens[ind];
					Citizen thermosdome = roomDome.citizens[MathLib.random(roomdomenum,ind)];
					Citizen thermosa = roomA.citizens[MathLib.random(roomanum)];
					thermosdome.setWielding(new String[] {"thermos"},true,0.0f);
					thermosa.setWielding(new String[] {"thermos"},false,0.0f);
				}
				else
				{
					int ind = MathLib.random(roomanum);
					assassin = roomA.citizens[ind];
					Citizen thermosa = roomA.citizens[MathLib.random(roomanum,ind)];
					Citizen thermosdome = roomDome.citizens[MathLib.random(roomdomenum)];
					thermosa.setWielding(new String[] {"thermos"},true,0.0f);
					thermosdome.setWielding(new String[] {"thermos"},false,0.0f);
				}
			}
			assassin.assassin=true;

			// The Accept and Decline buttons send the "game" and "decline" commands back into
			// command().
			info.addInfo(
				"Goering",
				new String[] {"<html>My bodyguard has just fallen ill","and I have an urgent meeting in the","Reichstag. Theres been reports of","assassins in Berlin as we speak.","Will you help protect me as I walk","there?</html>"},
				"Accept","game","Decline","decline","goering"
				, null, 10.0f);
		}

		@Override void move(float angle)
		{
			super.move(angle);
		}
	}

	class Goering extends Monster
	{
		/**
		 * Waypoints of the escort route: the dome exit and the end point in roomA; startgame also
		 * places citizens from them.
		 */
		float destinationdomex=125.6f;
		float destinationdomey=434.0f;
		float destinationax=144.0f;
		float destinationay=408.0f;

		/**
		 * -999 marks "no walk target"; heartbeat moves Goering only while walkingtox differs from
		 * it.
		 */
		float walkingtox=-999.0f;
		float walkingtoy=-999.0f;

		boolean assassindead=false;
		boolean prison=false;

		void startwalk(float delay)
		{
			if(!dead)
			{
				// Two short steps starting after the given delay, then startwalk2 at the arrival
				// tick hands the rest of the route to heartbeat.
				float tick = walkto(initx-0.3f,inity-0.5f,delay,true,0.0f);
				tick = walkto(initx,inity-1.0f,tick,true,0.0f);
				pendingCommands.addCallout("startwalk2",this,tick);
			}
		}

		void startwalk2()
		{
			if(!dead)
			{
				walkingtox=destinationdomex;
				walkingtoy=destinationdomey;
			}
		}

		@Override void heartbeat()
		{
			super.heartbeat();

			if(!dead)
				if(!assassindead)
					if(!prison)
					{
						if(walkingtox!=-999.0f)
						{
							// Step length is speed * room speed * seconds per beat; with speed
							// 0.6, room speed 0.2 and a 500 ms beat that is 0.06 units.
							float dist=speed * currentroom.speed * heartbeat/1000.0f;
							float disttoend=MathLib.vectorDistance(mobBase.position.x,mobBase.position.y,walkingtox,walkingtoy);
							float newpos[]=MathLib.vectorLerpByDist(new float[]{mobBase.position.x,mobBase.position.y},new float[]{walkingtox,walkingtoy},dist);
							setXY(newpos[0],newpos[1],0.0f,true,0.0f,heartbeat/1000);
							if(currentroom == roomDome)
							{
								// When one step covers the rest of the distance to the dome exit,
								// Goering is moved from roomDome into roomA and targets (144,
								// 408).
								if(dist>=disttoend)
								{
									roomDome.removeObject(this);
									roomA.addObject(this);
									walkingtox=destinationax;walkingtoy=destinationay;
									setFacing("se");
								}
							}
							else if(currentroom == roomA) {
								if (dist >= disttoend) {
									// Arriving in roomA clears the target, so heartbeat stops
									// moving him.
									walkingtox = -999.0f;
									walkingtoy = -999.0f;
									System.out.println("readched");
								}
							}
						}
				}
		}

		@Override void die()
		{
			msgLine("Goering is shot.",0.0f);
			// The assassin sets attacker to itself before calling die(), so only other killers
			// send the player to prison; the base die follows 1 later in die2.
			if(!(attacker instanceof Citizen))
				prison("You shot Goering.\nYou are now in prison.");
			pendingCommands.addCallout("die2",this,1.0f);
		}

		void die2()
		{
			action("die");
			super.die();
		}
	}

	class Citizen extends Monster
	{
		boolean assassin=false;
		boolean doneheil=false;

		/**
		 * Acts only while Goering exists and is alive, comparing y positions as he walks south.
		 */
		@Override void heartbeat()
		{
			super.heartbeat();

			if(goering!=null)
				if(!goering.dead)
				{
					if(assassin)
					{
						// An assassin draws the pistol once its y exceeds Goering's y minus 1 and
						// fires once it exceeds his y. At y=440 it draws when he passes below 441
						// and shoots below 440, which leaves the player a window.
						if(wielding != null && wielding.length != 0)
						{
							if(mobBase.position.y > goering.mobBase.position.y)
							{
								faceObject(goering);
								action("pistol",1.0f);
								action("pistol",2.0f);
								action("pistol",3.0f);
								goering.attacker=this;
								msgLine(new String[] {"Goering is assassinated","by an assailant"},2.0f,4.0f);
								stats.addStat("funeral", null, 12.0f);
								goering.die();
								Misc.musics.getMusicItem("funeral").getSoundItem().play(0.0f,0.0f,0.0f,-1);
							}
						}
						else
						{
							if(mobBase.position.y > goering.mobBase.position.y-1.0f)
							{
								setWielding(new String[] {"pistol"},true,0.0f);
							}
						}
					}
					else
					{
						// Other citizens salute once when Goering's y falls below theirs plus 1,
						// then stand still facing north. Afterwards they turn toward him whenever
						// he is more than 0.5 north of them.
						if(mobBase.position.y > goering.mobBase.position.y-1.0f && !doneheil)
						{
							action("heil",(float)Math.random()*3.0f);
							setFacing("n", true);
							setWalkingChance(0.0f);
							walkstop();
							doneheil=true;
						}
						else if(doneheil && mobBase.position.y < goering.mobBase.position.y-0.5f)
						{
							faceObject(goering);
						}
					}
				}
		}

		@Override void die()
		{
			// Killing a bystander sends the player to prison and halts Goering; killing the
			// assassin while Goering lives is the win. The base die runs in every case.
			if(!assassin)
			{
				msgLine("Man dies",0.0f);
				prison("You go to prison for shooting an innocent bystander.");
				goering.faceObject(thisplayer);
				goering.setCaption(new String[] {"You shot an","innocent person"});
				Misc.musics.getMusicItem("funeral").getSoundItem().play(0.0f,0.0f,0.0f,-1);
				goering.walkstop();
			}
			else if(!goering.dead)
			{
				msgLine("Assassin dies",0.0f);
				goering.setCaption(new String[] {"Thanks!","You saved","my life"},2.0f,4.0f);
				goering.assassindead=true;
				goering.faceObject(thisplayer);
				stats.addStat("win", null, 12.0f);
				currentroom.playSound("cheer",4.0f);
			}
			super.die();
		}
	}

	class GermaniaRoom extends RoomObject
	{
		/**
		 * Allocated once from citizencount, default 3, when still null; init does this before
		 * super.init.
		 */
		Citizen citizens[];
		int citizencount=3;

		@Override void init()
		{
			if(citizens == null)
				citizens = new Citizen[citizencount];
			super.init();
		}

		void citizensCreate(float centerx,float centery,float width,float height, float dist)
		{
			int nummodels=5;
			// Cycles through five models from a random start, named "man", then "man2" to "man5".
			// Entries from index 5 get "/2". With start 3, i=0 gives "man4", i=2 gives "man" and
			// i=5 gives "man4/2".
			int startmodel=(int) (Math.random()*nummodels);

			if(citizens == null)
				citizens = new Citizen[citizencount];
			for(int i=0;i<citizens.length;i++)
			{
				// Overwrites array entries without removing earlier objects, so RoomA calls
				// citizensClear first.
				citizens[i]=new Citizen();
				int model = (i+startmodel)%nummodels;
				String name3d;
				if(model==0)
					name3d="man";
				else
					name3d="man"+(model+1);
				if(i>=nummodels) name3d+="/2";
				citizens[i].setName3D(name3d);
				citizens[i].setWalkingChance(0.05f);
				citizens[i].setSpeed(0.2f);
				citizens[i].setDieAction("die");
				citizens[i].setDieOnAttack(true);
				citizens[i].setWalkingDistFromInit(dist);
				// Position is uniform within a width-by-height rectangle centred on (centerx,
				// centery).
				citizens[i].setXY(((float) Math.random()*width+centerx)-width/2,((float) Math.random()*height+centery)-height/2,0.0f);
				citizens[i].setFacing(MathLib.randomDir());
				addObject(citizens[i]);
			}
		}
	}

	class RoomA extends GermaniaRoom
	{
		Blimp blimp;
		Monster marching;
		PlaceType placeType=PlaceType.PT_NONE;

		boolean isMarching=false;
		float marchingpos=-1.0f;

		@Override void init()
		{
			// Running havemoved here sets placeType and its citizens as soon as the room is
			// entered.
			super.init();
			havemoved();
		}

		void citizensClear()
		{
			// Removes the citizens from the room but keeps the array entries, which citizensCreate
			// later overwrites.
			if(citizens != null)
				for(int i=citizens.length-1;i>=0;i--)
				{
					if(citizens[i] != null) removeObject(citizens[i]);
				}
		}

		void havemoved()
		{
			PlaceType newPlaceType = PlaceType.PT_NONE;
			// The first matching test wins, so order matters. At (140, 405) the Reichstag test,
			// distance 5, wins, although the point is also 31.3 from the Volkshalle centre. At
			// (128, 289) Place Ronde matches at about 8.06.
			if(MathLib.vectorDistance(157.1f,383.0f,Camera.mudx,Camera.mudy)<20.0f && Camera.mudy<396.0f) newPlaceType=PlaceType.PT_BRANDENBERG;
			else if(MathLib.vectorDistance(143.0f,409.0f,Camera.mudx,Camera.mudy)<10.0f) newPlaceType=PlaceType.PT_REICHSTAG;
			else if(MathLib.vectorDistance(102.2f,407.3f,Camera.mudx,Camera.mudy)<10.0f) newPlaceType=PlaceType.PT_PALACE;
			else if(MathLib.vectorDistance(127.0f,297.0f,Camera.mudx,Camera.mudy)<17.0f) newPlaceType=PlaceType.PT_RONDE;
			else if(MathLib.vectorDistance(-5.3f,365.1f,Camera.mudx,Camera.mudy)<20.0f) newPlaceType=PlaceType.PT_VICTORY;
			else if(MathLib.vectorDistance(126.0f,433.0f,Camera.mudx,Camera.mudy)<45.0f) newPlaceType=PlaceType.PT_VOLKSHALLE;
			else if(Camera.mudx<137.1f && Camera.mudy<386.0f && Camera.mudy>102.0f) newPlaceType=PlaceType.PT_AVENUE;
			else if(Camera.mudy<102.0f) newPlaceType=PlaceType.PT_ARCH;

			// Messages and repopulation happen only on entering a new area, not on every move.
			if(newPlaceType != placeType)
			{
				if(newPlaceType == PlaceType.PT_BRANDENBERG)
				{
					msgLine("Brandenberg Gate");
					citizensClear();
				}
				else if(newPlaceType == PlaceType.PT_REICHSTAG)
				{
					msgLine("Reichstag");
				}
				else if(newPlaceType == PlaceType.PT_PALACE)
				{
					msgLine("Hitlers Palace");
				}
				else if(newPlaceType == PlaceType.PT_RONDE)
				{
					msgLine("Place Ronde");
					citizensClear();
					citizensCreate(127.0f,297.0f,10.0f,10.0f,1.0f);
				}
				else if(newPlaceType == PlaceType.PT_VICTORY)
				{
					msgLine("Victory Column");
					citizensClear();
					citizensCreate(-3.2f,362.7f,4.0f,4.0f,1.0f);
				}
				else if(newPlaceType == PlaceType.PT_VOLKSHALLE)
				{
					msgLine("Volkshalle");
				}
				else if(newPlaceType == PlaceType.PT_AVENUE)
				{
					msgLine("Avenue Of Splendours");
					citizensClear();
				}
				else if(newPlaceType == PlaceType.PT_ARCH)
				{
					msgLine("Triumphal Arch");
					citizensClear();
					citizensCreate(128.0f,63.2f,10.0f,10.0f,1.0f);
				}

				// Entering the Reichstag/Volkshalle/Palace area from elsewhere repopulates it
				if(!((GermaniaPlayer)thisplayer).inGame())
				{
					// The in-game check keeps the citizens startgame placed along Goering's route
					// in this area.
					if((newPlaceType == PlaceType.PT_REICHSTAG || newPlaceType == PlaceType.PT_VOLKSHALLE || newPlaceType == PlaceType.PT_PALACE) && !(placeType == PlaceType.PT_REICHSTAG || placeType == PlaceType.PT_VOLKSHALLE || placeType == PlaceType.PT_PALACE))
					{
						citizensClear();
						citizensCreate(124.0f,410.0f,30.0f,15.0f,1.0f);
					}
				}
				placeType=newPlaceType;
			}
		}

		@Override void move(float angle)
		{
			super.move(angle);
			havemoved();
		}

		@Override void heartbeat()
		{
			super.heartbeat();

			float marchingtime;
			float marchingstartx=162.4f;
			float marchingstarty=383.9f;
			// The marching column is in the room only while placeType is PT_BRANDENBERG. Leaving
			// removes it but keeps marchingpos, so the start position and sound are set only on
			// the first entry.
			if(isMarching)
				if(placeType != PlaceType.PT_BRANDENBERG)
				{
					playSound(null);
					removeObject(marching);
					isMarching=false;
				}
				else
				{}
			else
				if(placeType == PlaceType.PT_BRANDENBERG)
				{
					if(marchingpos==-1.0f)
					{
						marching.setXY(marchingstartx,marchingstarty,0.0f);
						marchingpos=0.0f;

						if(Misc.sounds.mPlayer2.isPlaying())
							playSound("march");
					}
					addObject(marching);
					isMarching=true;
				}

			if(isMarching)
			{
				// Advances 0.007 of the path per beat, about 143 beats from (162.4, 383.9) to
				// (138.2, 380.7). It then wraps to 0 with a zero move time, so the column jumps
				// back instead of sliding.
				marchingpos += 0.007f * 1.0f;

				if(marchingpos>1.0f)
				{
					marchingpos=0.0f;
					marchingtime=0.0f;
				}
				else
					marchingtime=heartbeat/1000;

				float newpos[]=MathLib.vectorLerp(new float[]{marchingstartx,marchingstarty},new float[]{138.2f,380.7f},marchingpos);
				marching.setXY(newpos[0],newpos[1],0.0f,true,0.0f,marchingtime);
			}
		}

		void marchingStart()
		{
		}
	}

	class RoomDome extends GermaniaRoom
	{
		@Override void init()
		{
			super.init();
			msgLine("Volkshalle");
		}
	}

	class RoomPalace extends GermaniaRoom
	{
		Hitler hitler;

		@Override void init()
		{
			super.init();
			msgLine("Hitlers Palace");
		}
	}

	class Blimp extends BaseObject
	{
		@Override void heartbeat()
		{
			super.heartbeat();

			// Jumps with chance 0.2 per 2000 ms, scaled by the beat: a 500 ms beat gives 0.2/4 =
			// 0.05. The new spot is offset 0 to 8 in x and y from the start.
			if(Math.random()<0.2/(2000/heartbeat))
			{
				setXY(initx+(float)(Math.random()*8),inity+(float)(Math.random()*8),initz,true);
				setFacing(MathLib.randomDir(),true);
			}
		}
	}
}
