/*
 * Builds and runs a jungle level on top of the fake-MUD connection. connect() lays out a chain of
 * rooms linked by exits, most holding one monster, restores score and health from
 * SharedPreferences and places the player. The inner room classes block exits while a hostile
 * monster lives, and the final room either declares victory or kills the player, depending on
 * whether its resident was attacked. JunglePlayer turns menu commands into weapon switching,
 * purchase prompts and shots, at most one per second, aimed at the living object nearest the
 * camera's heading. Kills add the monster's level to score, which disconnect() saves together with
 * the player's hp.
 */
package com.evlalix;

import android.content.SharedPreferences;

import com.evlalix.MathLib.NSEW;
import com.evlalix.MenuList.MenuType;

public class ConnectionJungle extends ConnectionFakeMud {

	/**
	 * Purchase id passed to the billing checks and also the inventory item name used when wielding
	 * it, so both uses must keep the same string.
	 */
	String machinegun="machinegun";
	
	MonsterRoom entryRoom;
	MonsterRoom admobRoom;
	RoomK lionRoom;
	WinRoom winRoom;
	/**
	 * Running total of killed monsters' levels, loaded from and saved to the "junglescore"
	 * setting.
	 */
	int score;
	/**
	 * Set once the win room's victory branch runs; after that JunglePlayer.command ignores input
	 * and the win check does not repeat.
	 */
	boolean completed=false;
	
	ConnectionJungle() {
		thisplayer=new JunglePlayer();
		statlines=new String[] {"msg"};
	}
	
	@Override
	void connect() {
		super.connect();
		stats.addStat("health",null, 0);
		
		// Loaded before any kill can happen, so die() adds onto the stored value when resuming a
		// run.
		score=Misc.settings.getInt("junglescore", 0);
		
		//negro
		MonsterRoom negroRoom=new MonsterRoom();
		negroRoom.setXY(-21.4f, -2.69f);
		negroRoom.setSound("jungle");
		negroRoom.maxy=-1.1f;
		rooms.add(negroRoom);
		
		Negro negro=new Negro();
		negro.setName3D("negro");
		negro.setXY(-21.5f,-1.12f,0.0f);
		negro.setFacing("s");
		negro.setLevel(1);
		negro.setCollide(2.0f);
		negro.setDieOnAttack(true);
		negroRoom.setMonster(negro);
		
		//cliff
		MonsterRoom cliffRoom=new MonsterRoom();
		cliffRoom.setXY(-21.7f, -7.33f);
		cliffRoom.setSound("surf");
		cliffRoom.maxy=-6.08f;
		rooms.add(cliffRoom);
		// Each room is built after the room it links to, so addExit always receives an
		// already-created room; the rooms list order follows the same sequence.
		cliffRoom.addExit(negroRoom,NSEW.NORTH);
		
		Penguin cliffPenguin=new Penguin();
		cliffPenguin.setXY(-18.5f,-7.33f,0.0f);
		cliffPenguin.setFacing("s");
		cliffPenguin.setLevel(1);
		cliffRoom.setMonster(cliffPenguin);
		
		//beach entry
		entryRoom=new MonsterRoom();
		entryRoom.setXY(-13.7f, -7.33f);
		entryRoom.setSound("surf");
		entryRoom.addExit(cliffRoom, NSEW.WEST);
		msgLine("Welcome to Jungle Jim",0);
		
		Penguin entryPenguin=new Penguin();
		entryPenguin.setXY(-12.7f, -7.33f,0.0f);
		entryPenguin.setFacing("s");
		entryPenguin.setLevel(3);
		entryPenguin.setHP(2);
		entryPenguin.setAttackMode(AttackMode.AM_ATTACK);
		entryRoom.setMonster(entryPenguin);
		rooms.add(entryRoom);
		// setRandomPosition is called only after the monster has been added through setMonster.
		entryRoom.setRandomPosition(entryPenguin, 1f);
		
		//beach2
		MonsterRoom beachRoom=new MonsterRoom();
		beachRoom.setXY(-9.79f,-7.33f);
		beachRoom.setSound("surf");
		Penguin beachPenguin=new Penguin();
		beachPenguin.setXY(-9.79f,-7.33f,0.0f);
		beachPenguin.setFacing("e");
		beachPenguin.setLevel(3);
		beachPenguin.setHP(3);
		beachPenguin.setSpeed(0.2f);
		beachPenguin.setAttackMode(AttackMode.AM_ATTACK);
		beachRoom.setMonster(beachPenguin);
		beachRoom.addExit(entryRoom, NSEW.WEST);
		rooms.add(beachRoom);
		beachRoom.setRandomPosition(beachPenguin, 1f);
		
		//beach3
		MonsterRoom edgeRoom=new MonsterRoom();
		edgeRoom.setXY(-5.36f, -7.33f);
		edgeRoom.setSound("surf");
		Penguin edgePenguin=new Penguin();
		edgePenguin.setXY(-5.36f, -7.33f, 0.0f);
		edgePenguin.setLevel(3);
		edgePenguin.setHP(3);
		edgePenguin.setSpeed(0.2f);
		edgePenguin.setAttackMode(AttackMode.AM_ATTACK);
		edgePenguin.setFacing("n");
		edgeRoom.setMonster(edgePenguin);
		edgeRoom.addExit(beachRoom, NSEW.WEST);
		rooms.add(edgeRoom);
		edgeRoom.setRandomPosition(edgePenguin, 1f);
		
		//beach4
		MonsterRoom seagullRoom=new MonsterRoom();
		seagullRoom.setSound("surf");
		seagullRoom.setXY(0.09f, -7.33f);
		JungleMonster seagull=new JungleMonster();
		seagull.setWielding(new String[] {"seagullhead"});
		seagull.setName3D("seagull");
		seagull.setXY(1.12f, -7.33f, 0.0f);
		seagull.setFacing("s");
		seagull.setLevel(2);
		seagull.setHP(2);
		seagull.setSpeed(0.4f);
		seagull.flyonstruckz=0.2f;
		seagull.setAttackMode(AttackMode.AM_ATTACK);
		seagullRoom.setMonster(seagull);
		seagullRoom.addExit(edgeRoom, NSEW.WEST);
		rooms.add(seagullRoom);
		
		//beach5
		MonsterRoom eastRoom=new MonsterRoom();
		eastRoom.setSound("surf");
		eastRoom.setXY(8.20f, -7.33f);
		Penguin eastPenguin=new Penguin();
		eastPenguin.setXY(8.20f, -7.33f,0.0f);
		eastPenguin.setFacing("s");
		eastPenguin.setLevel(1);
		eastRoom.setMonster(eastPenguin);
		eastRoom.addExit(seagullRoom, NSEW.WEST);
		rooms.add(eastRoom);
			
		// room 3
		MonsterRoom birdRoom=new MonsterRoom();
		birdRoom.setSound("surf");
		birdRoom.setXY(0.09f, -0.23f);
		JungleMonster bird=new JungleMonster();
		bird.setWielding(new String[] {"birdhead"});
		bird.setName3D("bird");
		// randdist is set before setXY because JungleMonster.setXY reads it when choosing a random
		// spot around the given point.
		bird.randdist=1.0f;
		bird.setXY(1.12f, -0.23f, 0.0f);
		bird.setFacing(MathLib.randomDir());
		bird.setLevel(2);
		bird.setHP(5);
		bird.setSpeed(0.4f);
		bird.setAttackMode(AttackMode.AM_ATTACK);
		bird.setAggressiveChance(0.25f);
		bird.flyonstruckz=0.2f;
		birdRoom.setMonster(bird);
		birdRoom.addExit(seagullRoom, NSEW.SOUTH);
		rooms.add(birdRoom);
		
		// room 4
		admobRoom=new MonsterRoom();
		// Only this room sets the flag, so MonsterRoom.init shows the ad dialog only on entering
		// here.
		admobRoom.admob=true;
		admobRoom.setSound("jungle");
		admobRoom.setXY(0.09f, 2.82f);
		JungleMonster bird2=new JungleMonster();
		bird2.setWielding(new String[] {"bird2head"});
		bird2.setName3D("bird2");
		bird2.setXY(0.09f, 2.82f,0.0f);
		bird2.setFacing("s");
		bird2.setDieOnAttack(true);
		admobRoom.setMonster(bird2);
		admobRoom.addExit(birdRoom, NSEW.SOUTH);
		rooms.add(admobRoom);
		
		// room monkey
		MonsterRoom monkeyRoom=new MonsterRoom();
		monkeyRoom.setSound("jungle");
		monkeyRoom.setXY(0.09f, 6.85f);
		JungleMonster monkey=new Monkey();
		// The array length matters: JungleMonster.struck removes wielded parts on any hit while
		// more than one entry is wielded, so a monster with this five-entry list sheds parts from
		// its first hit, unlike single-entry penguins.
		monkey.setWielding(new String[] {"monkeyhead","monkeylarm","monkeyrleg",null,null});
		monkey.setName3D("monkey");
		monkey.setChatAction("jump");
		monkey.randdist=2.0f;
		monkey.setXY(0.09f, 6.85f,0.0f);
		monkey.setHP(5);
		monkey.setLevel(2);
		monkey.setSpeed(0.3f);
		monkey.setAttackMode(AttackMode.AM_ATTACK);
		monkey.setFacing(MathLib.randomDir());
		monkey.setAttackDist(0.2f);
		monkeyRoom.setMonster(monkey);
		monkeyRoom.addExit(admobRoom, NSEW.SOUTH);
		rooms.add(monkeyRoom);
		
		// room elephant
		MonsterRoom elephantRoom=new MonsterRoom();
		elephantRoom.setSound("jungle");
		elephantRoom.setXY(0.09f, 10.90f);
		JungleMonster elephant=new JungleMonster();
		elephant.setWielding(new String[] {"elephanthead","","elephantrfrontpaw","","elephantlbackpaw",null,null});
		elephant.setName3D("elephant");
		elephant.setChatAction("elephant");
		elephant.setXY(0.09f, 10.90f,0.0f);
		elephant.setHP(6);
		elephant.setLevel(4);
		elephant.setSpeed(0.4f);
		elephant.setAttackMode(AttackMode.AM_ATTACK);
		elephant.setFacing("s");
		elephantRoom.setMonster(elephant);
		elephantRoom.addExit(monkeyRoom, NSEW.SOUTH);
		rooms.add(elephantRoom);
		
		
		// room tiger
		MonsterRoom tigerRoom=new MonsterRoom();
		tigerRoom.setSound("jungle");
		tigerRoom.setXY(0.09f, 17.0f);
		JungleMonster tiger=new JungleMonster();
		tiger.setWielding(new String[] {"tigerhead","","tigerrfrontpaw","","tigerlbackpaw",null,null});
		tiger.setName3D("tiger");
		tiger.setChatAction("tiger");
		tiger.randdist=1.5f;
		tiger.setXY(0.09f, 17.0f,0.0f);
		tiger.setHP(6);
		tiger.setLevel(4);
		tiger.setSpeed(0.4f);
		tiger.setAttackMode(AttackMode.AM_ATTACK);
		tiger.setAggressiveChance(0.25f);
		tiger.setFacing(MathLib.randomDir());
		tigerRoom.setMonster(tiger);
		tigerRoom.addExit(elephantRoom, NSEW.SOUTH);
		rooms.add(tigerRoom);
		
		// room lion
		RoomK lionRoom=new RoomK();
		lionRoom.setSound("jungle");
		lionRoom.setXY(2.12f, 30.0f);
		JungleMonster
		lion=new JungleMonster();
		lion.setWielding(new String[] {"lionhead","","","lionrfrontpaw","lionlbackpaw","",null});
		lion.setName3D("lion");
		lion.setChatAction("lion");
		lion.randdist=2.0f;
		lion.setXY(2.12f, 30.0f,0.0f);
		lion.setHP(7);
		lion.setLevel(7);
		lion.setSpeed(0.6f);
		lion.setAttackMode(AttackMode.AM_ATTACK);
		lion.setAggressiveChance(0.20f);
		lion.setFacing(MathLib.randomDir());
		lionRoom.setMonster(lion);
		lionRoom.addExit(tigerRoom, NSEW.SOUTH);
		// The first-aid kit is kept on the room so it can be placed with addObject;
		// FirstAid.collide removes it from whatever room is current once it is used.
		lionRoom.firstaid=new FirstAid();
		lionRoom.firstaid.setName3D("firstaid");
		lionRoom.firstaid.setFacing("n");
		lionRoom.firstaid.setCollide(0.8f);
		lionRoom.firstaid.setXY(0.13f, 27.63f, 0.0f);
		lionRoom.addObject(lionRoom.firstaid);
		rooms.add(lionRoom);
		
		// room secondtiger
		MonsterRoom secondTigerRoom=new MonsterRoom();
		secondTigerRoom.setSound("jungle");
		secondTigerRoom.setXY(2.75f, 34.0f);
		JungleMonster secondTiger=new JungleMonster();
		secondTiger.setWielding(new String[] {"tigerhead","tigerrfrontpaw","tigerlbackpaw",null,null,null,null});
		secondTiger.setName3D("tiger");
		secondTiger.setChatAction("tiger");
		secondTiger.randdist=3.0f;
		secondTiger.setXY(2.75f, 34.0f,0.0f);
		secondTiger.setHP(7);
		secondTiger.setSpeed(0.6f);
		secondTiger.setLevel(7);
		secondTiger.setAttackMode(AttackMode.AM_ATTACK);
		secondTiger.setAggressiveChance(0.20f);
		secondTiger.setFacing(MathLib.randomDir());
		secondTigerRoom.setMonster(secondTiger);
		secondTigerRoom.addExit(lionRoom, NSEW.SOUTH);
		rooms.add(secondTigerRoom);
		
		// room last lion
		MonsterRoom secondLionRoom=new MonsterRoom();
		secondLionRoom.setSound("jungle");
		secondLionRoom.setXY(9.36f, 42.79f);
		secondLionRoom.maxx=12.0f;
		secondLionRoom.miny=36.0f;
		secondLionRoom.maxy=48.0f;
		JungleMonster secondLion=new JungleMonster();
		secondLion.setWielding(new String[] {"lionhead","lionrfrontpaw","lionlbackpaw",null,null,null,null,null,null,null});
		secondLion.setName3D("lion");
		secondLion.randdist=3.0f;
		secondLion.setChatAction("lion");
		secondLion.setXY(9.36f, 42.79f,0.0f);
		secondLion.setHP(10);
		secondLion.setLevel(10);
		secondLion.setAttackMode(AttackMode.AM_ATTACK);
		// A chance of 1.0 means MonsterRoom.canGo treats this lion as blocking from the start,
		// until it dies.
		secondLion.setAggressiveChance(1.0f);
		secondLion.setSpeed(0.6f);
		secondLion.setFacing("s");
		secondLionRoom.setMonster(secondLion);
		secondLionRoom.addExit(secondTigerRoom, NSEW.SOUTH);
		secondLionRoom.addExit(secondTigerRoom, NSEW.WEST);
		rooms.add(secondLionRoom);
		
		//win room
		winRoom=new WinRoom();
		winRoom.setSound("jungle");
		winRoom.setXY(17.52f, 47.98f);
		winRoom.addExit(secondLionRoom, NSEW.WEST);
		rooms.add(winRoom);
		
		winRoom.negro=new Negro();
		winRoom.negro.setName3D("negro");
		// A radius of 0 is passed to randPos for this monster, unlike the 1.5 default.
		winRoom.negro.randdist=0.0f;
		winRoom.negro.setXY(16.50f, 47.33f,0.0f);
		winRoom.negro.setLevel(50);
		winRoom.negro.setHP(50);
		winRoom.negro.setSpeed(1.0f);
		winRoom.negro.setAttackMode(AttackMode.AM_ATTACK);
		winRoom.negro.setFacing("sw");
		winRoom.addObject(winRoom.negro);
		
		// The door is attached to the cliff room's north exit, which leads to the room defined
		// first.
		cliffRoom.addDoor(cliffRoom.exits.getExit(NSEW.NORTH), new Vector3f(-21.6f,-6.08f,0.0f), 2.5f);
		
		//start position in room
		JunglePlayer junglePlayer=(JunglePlayer) thisplayer;
		junglePlayer.wield("shotgun");
		// A stored hp of 0 or less is reset to 100 below; the win room sets hp to 0 on completion,
		// so a finished game is saved that way and starts fresh with full health.
		int hp=Misc.settings.getInt("junglehp", 100);
		
		RoomObject lastroom=rooms.getLastRoom();
		if (hp<=0) hp=100;
		
		// A fresh start happens when there is no saved last room or the player last stood in the
		// win room; it resets score, places the player on the cliff facing east and restores full
		// hp, otherwise the player resumes in the saved room with the saved hp.
		if (lastroom==null || lastroom==winRoom) {
			score=0;
			thisplayer.setXY(-20.0f, -7.33f, 0.0f, 0.0f, 0.0f);
			thisplayer.setFacing("e");
			hp=100;
			thisplayer.movePlayer(cliffRoom);
		} else {
			thisplayer.movePlayer(lastroom);
		}
		thisplayer.hp=hp;
		thisplayer.setHP(thisplayer.hp);
		// The score stat is added once the run's score is known, and die() refreshes it.
		stats.addStat("score", Integer.toString(score), 0);
		
		// The Fire menu entry sends the "shotgun" command whichever weapon is wielded;
		// JunglePlayer.command picks the sound from inv.
		menu.addMenu("shotgun","Fire","shotgun",null,"fire",MenuType.MT_GENERATED_ALWAYS,true,0);
		
		checkMachineGun();
	}
	
	/**
	 * Adds the Change Weapon menu only once the machinegun purchase is recorded; it is called on
	 * connect and again after a purchase arrives.
	 */
	void checkMachineGun() {
		if (Misc.billing.hasPurchased(machinegun)) {
			menu.addMenu("change","Change Weapon", MenuType.MT_GENERATED_ALWAYS);
		}
	}
	
	@Override
	void billingPurchasedAdd(String purchase) {
		super.billingPurchasedAdd(purchase);
		AdMob.display(false);
		checkMachineGun();
	}
	
	@Override
	void disconnect() {
		super.disconnect();
		// commit writes synchronously, so both values are stored before disconnect returns.
		SharedPreferences.Editor editor=Misc.settings.edit();
		editor.putInt("junglescore", score);
		editor.putInt("junglehp", thisplayer.hp);
		editor.commit();
	}
	
	class MonsterRoom extends RoomObject {
		
		boolean admob=false;
		
		@Override
		void init() {
			super.init();
			if (admob) {
				AdMob.dialog(true);
			}
		}
		
		void setMonster(Monster monster) {
			// When the room is passive the monster is never added, so it neither appears nor
			// blocks exits.
			if (!passive) {
				roomobjects.add(monster);
			}
		}
		
		// an aggressive or attacked monster that is still alive blocks the exits
		@Override
		boolean canGo(NSEW dir) {
			Monster usemonster=null;
			boolean cango=false;
			if (living.size()==0) {
				cango=true;
			} else if (living.size()>0) {
				Monster monster=(Monster) living.get(0);
				if (monster.dead) {
					cango=true;
				} else if (monster.aggressivechance==0.0f) {
					if (monster.attackMode!=AttackMode.AM_ATTACK) {
						cango=true;
					} else if (monster.attackMode==AttackMode.AM_ATTACK && monster.attacker==null) {
						cango=true;
					}
				}
				if (!cango) {
					usemonster=monster;
					thisplayer.faceObject(usemonster);
				}
			}
			if (!cango && usemonster!=null) {
				msgLine(usemonster.name3D+" wont let you pass",0.0f);
				usemonster.setAggressiveChance(1.0f);
			}
			return cango;
		}
		
	}
	
	class RoomK extends MonsterRoom {
		
		FirstAid firstaid;
		
	}
	
	class Negro extends JungleMonster{
	
		boolean hasstruck=false;
		
		/**
		 * Always reports a collision, and while incollide is false it offers the machinegun
		 * purchase menu, or a greeting if it was already bought.
		 */
		boolean collide(BaseObject who) {
			if (!incollide) {
				action("heymon");
				if (!Misc.billing.hasPurchased(machinegun)) {
					menu.addMenu("buymachinegun","Buy Machinegun",MenuType.MT_GENERATED);
				} else {
					msgLine("Seller:Hows your machine gun going?",0.0f);
				}
			}
			return true;
		}
		
		void struck(Living attacker, int dmg) {
			msgLineClear();
			// The warning lines appear only on the first hit; the message line is cleared on every
			// hit.
			if (!hasstruck) {
				msgLine(new String[] {"Zulu:Why do you attack?","Zulu:You die now!"});
			}
			super.struck(attacker, dmg);
			hasstruck=true;
		}
		
	}
	
	class Penguin extends JungleMonster {
		
		Penguin() {
			setWielding(new String[] {"penguinhead"});
			setName3D("penguin");
			setWalkingChance(0.2f);
			setSpeed(0.1f);
			setChatAction("penguin");
		}
		
	}
	
	/**
	 * Heals the player to 100 hp on first touch, then removes itself from the current room after a
	 * 1.0 delay, so it works only once.
	 */
	class FirstAid extends BaseObject{
		FirstAid() {

		}
		
		boolean collide(BaseObject who) {
			if (!incollide) {
				msgLine(new String[] {"You find a First Aid Kit.","You feel much better."});
				thisplayer.setHP(100);
				thisplayer.action("firstaid");
				currentroom.removeObject(this, 1.0f);
			}
			return true;
		}

	}
	
	class Monkey extends JungleMonster {
		
		@Override
		void struck(Living attacker, int dmg) {
			// The three-step setZ sequence runs only on the first hit; setting hasstruck here also
			// means JungleMonster.struck skips its own single lift.
			if (!hasstruck) {
				setZ(0.0f,0.25f,0.0f);
				setZ(flyonstruckz, 4.0f);
				setZ(0.0f,4.5f,0.0f);
				hasstruck=true;
			}
			super.struck(attacker, dmg);
		}
		
	}
	
	class JungleMonster extends Monster {
		
		boolean hasstruck=false;
		/**
		 * A value above 0 lifts the monster to that height on its first hit and drops it back to 0
		 * on death.
		 */
		float flyonstruckz=0;
		float randdist=1.5f;
		
		void die() {
			// Each kill adds the monster's level: the level 7 lion adds 7 and the level 10 lion
			// adds 10, and the score stat is refreshed right away.
			score+=level;
			stats.addStat("score", Integer.toString(score), 0);
			if (flyonstruckz>0) {
				setZ(0.0f,0.0f,0.0f);
			}
			action("die");
			msgLine(mobBase.object3D.name+" dies",0.0f);
			super.die();
			
		}
		
		void struck(Living attacker, int dmg) {
			super.struck(attacker, dmg);
			if (!hasstruck && flyonstruckz>0) {
				setZ(flyonstruckz);
				hasstruck=true;
			}
			// Wielded parts are removed when the monster is dead or wields more than one entry; a
			// penguin's single head stays until it dies.
			if (dead || (wielding!=null && wielding.length>1)) removeWielding(true, 0.0f);
		}
		
		void setXY(float x, float y, float z, boolean tellroom, float delay, float time) {
			// While initx is 0, the requested point is replaced by a random point within randdist
			// of it, which is how each monster gets a varied spawn position.
			if (initx==0) {
				float[] newpos=MathLib.randPos(x,y,randdist);
				x=newpos[0];
				y=newpos[1];
			}
			super.setXY(x, y, z, tellroom, delay, time);
		}
		
	}
	
	class WinRoom extends RoomObject {
		
		Negro negro;
		
		void init() {
			super.init();
			msgLine(new String[] {"Zulu:Thank you friend!","Zulu:You have killed the beasts","Zulu:that have been terrorizing us","Zulu:Take these golden treasures!"},3,6);
		}
		
		void move(float angle) {
			super.move(angle);
			
			// The point tested is this room's own center. Reaching within 1.0 of it ends the game
			// once: if the resident was never attacked the player wins, and score and hp are
			// zeroed so the next connect restarts; otherwise the player dies.
			if (MathLib.vectorDistance(17.52f, 47.98f, Camera.curx, Camera.cury)<1.0f && !completed) {
				if (negro.attacker==null) {
					stats.addStat("end", null, 10);
					setSound("win");
					thisplayer.hp=0;
					score=0;
					completed=true;
					msgLine("Zulu:You we love you friend.");
				} else {
					thisplayer.die();
				}
			}
		}
		
	}
	
	class JunglePlayer extends Player {

		/**
		 * Time of the last shot in milliseconds; starting at -1 lets the first shot through, and
		 * later shots need more than 1000 ms between them.
		 */
		long shotguntick=-1;
		
		void command(String comm) {
			// The base command runs before the completed or dead check, so only the
			// jungle-specific commands below are blocked after the game ends.
			super.command(comm);

			if (completed || thisplayer.dead) return;
			
			if (comm.equals("buymachinegunmarket")) {
				if (!Misc.billing.purchase(machinegun)) {
					doMsgLine("Cant connect to Android Market");
				}
			} else if (comm.equals("buymachinegun")) {
				if (Misc.billing.billingState==BillingState.BS_NONE) {
					info.msg("Market Not Available", new String[] {"To buy a machinegun you need","the Android market installed.","You can purchase a machinegun","for $US1.57"});
					doMsgLine("Android Market Not Available.");
				} else {
					if (Misc.billing.hasPurchased(machinegun)) {
						msgLine("Seller:You already have a machinegun",0.0f);
					} else {
						info.addInfo("Buy Machingun Proceed?", new String[] {"Want a machinegun instead of","using a shotgun?","You can purchase one from the android market","for $US1.57. You can use the machinegun","for an unlimited amount of time","even after upgrades.","Do you wish to proceed?"}, "Yes", "buymachinegunmarket", "No", null, null, null, 0.0f);
					}
				}
			} else if (comm.equals("change")) {
				// inv always holds exactly one item after wield, so slot 0 is the current weapon
				// and this toggles between the two.
				if (inv.get(0).equals("shotgun")) {
					((JunglePlayer) thisplayer).wield("machinegun");
				} else {
					wield("shotgun");
				}
				action("shotgunclick");
			} else if (comm.equals("shotgun") && System.currentTimeMillis()-shotguntick>1000) {
				shotguntick=System.currentTimeMillis();
				
				if (inv.get(0).equals("shotgun")) {
					action("shotgun");
				} else {
					action("machinegun");
				}
				
				// find closest to camera direction
				float smallestanglediff=999.0f;
				int smallestind=-1;
				float dist=-1;
				// Chooses the living object whose bearing from the camera is closest to the
				// camera's turn, and records the distance to that one only.
				for (int i=0; i<living.size(); i++) {
					
					MobBase mobBase=living.get(i).mobBase;
					
					if (objects.get(i).dead) continue;
					
					float angle=MathLib.getAngleBetweenPoints(new Vector3f(Camera.curx,Camera.cury,0.0f), new Vector3f(mobBase.position.x,mobBase.position.y,0));
					float anglediff=Math.abs(MathLib.angleDifference(angle,Camera.curturn));
					
					if (anglediff<smallestanglediff) {
						dist=MathLib.vectorDistance(Camera.mudx, Camera.mudy, mobBase.position.x, mobBase.position.y);
						smallestind=i;
						smallestanglediff=anglediff;
					}
				}
				
				// allowed angle shrinks with distance
				float smallest;
				// Nearer targets get a wider allowance: at distance 0.5 the bearing may differ by
				// up to 20, at 1.0 by up to 10, and beyond 1.5 by only 5; if none were found dist
				// stays -1 and the widest limit applies, though smallestind is still -1.
				if (dist < 0.7) {
					smallest=20.0f;
				} else if (dist<1.5) {
					smallest=10.0f;
				} else {
					smallest=5.0f;
				}
				
				if (smallestind!=-1 && smallestanglediff<smallest) {
					Monster monster=(Monster) objects.get(smallestind);
					// A hit always deals 1 damage, so a monster with HP 5 needs five hits.
					monster.struck(thisplayer, 1);
				}
				
			}
			
		}
		
		void die() {
			stats.addStat("dead",null,0);
			currentroom.playSound("die");
			super.die();
		}
	
		/**
		 * Removes the previous weapon's "center" stat before adding the new one; for example,
		 * switching from shotgun drops "centershotgun" and adds "centermachinegun".
		 */
		void wield(String str) {
			if (inv.size()>0)
				stats.removeStat("center"+inv.get(0));
			thisplayer.youObject(str);
			thisplayer.inv.clear();
			thisplayer.inv.add(str);
			stats.addStat("center"+str, null, 0);
		}
		
	}
	
}
