/*
 * Runs a scripted zombie escape game on top of ConnectionFakeMud. connect() builds a fixed chain
 * of rooms and fills them with doors, props and zombies, then either starts fresh in roomZ or
 * resumes in the last saved room. Each room subclass overrides init, move and heartbeat to run its
 * own scene. Objects react through collide and through callouts queued on pendingCommands by
 * method name, so renaming a method such as open, getup or shit silently breaks its timer. The
 * outer fields (the room references, score, boatspeed, oldinside) are shared by every inner class,
 * so connect() must run before any room or object code reads roomC, roomE and the others.
 */
package com.evlalix;

import android.content.SharedPreferences;

/**
 * Keeps one field per room so inner classes can reach each other's rooms directly; all of them are
 * assigned in connect(), and inner code reads them with no null checks.
 */
public class ConnectionZombie extends ConnectionFakeMud {
    RoomZ roomZ;
    RoomA roomA;
    RoomAB roomAB;
    RoomB roomB;
    RoomTV roomTV;
    RoomC roomC;
    RoomD roomD;
    RoomE roomE;
    RoomF roomF;
    RoomFinish roomFinish;

    boolean completed = false;
    /**
     * Running score: each zombie death adds that zombie's level, then the "score" stat is
     * rewritten from this value; connect() zeroes it only on a fresh start.
     */
    int score;
    float pushx = -0.35f;
    /**
     * Y coordinate the player is walked to in the TV room death scene in ZombiePlayer.die.
     */
    float pushy = .95f;
    /**
     * Last inside/outside result from hideGroups; groups are only re-toggled when a new result
     * differs from this one, or when the call is forced.
     */
    boolean oldinside = true;
    /**
     * Stages of the car's engine start: NONE until a random first turnover, TURNOVER and TURNOVER2
     * count beats in wt, TURNOVER3 starts the engine sound for one beat, and STARTED chases the
     * camera.
     */
    enum CarState{
        CS_NONE, CS_TURNOVER, CS_TURNOVER2, CS_TURNOVER3, CS_STARTED
    }
    /**
     * Boat speed in units per second; RoomF.heartbeat scales it by heartbeat/1000, so with its
     * 1000 ms beat the boat moves 0.2 units per beat.
     */
    float boatspeed = 0.2f;

    /**
     * Base for every room here. connect() casts the resumed room to this type, and Zombie.die
     * casts currentroom to it, so each room must extend it.
     */
    class RoomZombie extends RoomObject{
        boolean hasblood = false;
        /**
         * Number of blood decals the shotgun has added in this room; ZombiePlayer stops adding
         * once it reaches 10.
         */
        int bloodnum = 0;
        /**
         * Read by connect() on resume: when true the shotgun is wielded again on entry. connect()
         * sets it false only for roomF.
         */
        boolean hasshotgun = true;
        /**
         * Hook called from Zombie.die with the dying monster; empty here, so a room only overrides
         * it when a death should trigger something.
         */
        void die(Monster monster) {
        }
    }
    class RoomZ extends RoomZombie{
        void init(){
            super.init();
            // The shower zombie figures are placed through Command strings only while the shotgun
            // is not yet in the inventory, so re-entering after pickup does not add them again.
            if (thisplayer.inv.indexOf("shotgun")==-1){
                Command.doCommand("{ozombie,(ozombiehead,+),px3.6y0.53,fs,+}");
                Command.doCommand("{ozombie,px3.6y-0.8}");
            }

        }
        /**
         * Removes the shower zombie object through the same Command syntax used to place it.
         */
        void removezombie(){
            Command.doCommand("{ozombie,-}");
        }
    }
    class RoomA extends RoomZombie{
        ZombieDoor zombie;
        Door door;
        BaseObject bed;
        void init(){
            super.init();
            // The west door stays shut while this room's zombie lives; on every entry with no
            // zombie or a dead one the door is opened, so progress holds across re-entry.
            if (zombie == null || zombie.dead){
                door.setOpen(true);
            }
        }
    }
    class RoomB extends RoomZombie{
        ZombieDoor zombie;
        Door door;
        void init(){
            super.init();
            if (zombie == null || zombie.dead){
                door.setOpen(true);
            }
        }
        /**
         * After the normal death handling, shows a dialog announcing the TV room, which lies
         * through this room's west exit.
         */
        void die(Monster monster) {
            super.die(monster);
            AdMob.dialog("<html><b><font color='red'>That was brutal.</font><br>You are now about to enter the TV room.<br>You might need to put<br>your thinking cap on to get past this one.</b><br></html>", null, null, null, null, 4f, true);
        }
    }
    /**
     * Zombie that guards a door. The defaults are level 2 and 2 HP, and connect() raises HP and
     * level for the room instances.
     */
    class ZombieDoor extends Zombie{
        ZombieDoor() {
            super();
            setLevel(2);
            setHP(2);
        }

        /**
         * After the base damage is applied, removeWielding is called when hp is 1 and wieldingpos
         * is 0, or when hp is above 1 and wieldingpos is above 0; for example, a hit leaving 3 hp
         * with wieldingpos 1 triggers it.
         */
        void struck(Living attacker, int damage) {
            super.struck(attacker, damage);
            if (hp==1 && wieldingpos == 0){
                removeWielding(true, 0f);
            }else
            if (hp > 1 && wieldingpos > 0){
                removeWielding(true, 0f);
            }
        }
        /**
         * The dead check keeps a second call from scoring again.
         */
        void die() {
            if (dead)
                return;

            score +=  level;
            stats.setStat("score", Integer.toString(score));
            stats.setStat("msg", "Zombie dies");
            action("die");
            // The room's first door is opened later, so only rooms with at least one door schedule
            // the callout.
            if (env().doors.size()>0){
                // The callout is looked up by the name "open" and fires between 4 and 8 seconds
                // later (4 + random*4).
                pendingCommands.addCallout("open", this, 4f+ (float)Math.random()*4f);
            }
            super.die();
        }

        void open() {
            // The door opens only if this zombie is still listed in its current room's objects
            // when the callout fires.
            if (currentroom.roomobjects.indexOf(this)>=0){
                env().doors.get(0).setOpen(true);
            }

        }
    }
    class ZombieHut extends ZombieDoor{
        /**
         * The first touch while not already colliding and with no attacker makes this zombie fully
         * aggressive. This always returns false.
         */
        boolean collide(BaseObject who) {
            if (!incollide && attacker == null){
                setAggressiveChance(1f);
            }
            return false;
        }
    }
    class RoomAB extends RoomZombie{
        ZombieDoor zombie;
        Door door;
        void init(){
            super.init();
            if (zombie == null || zombie.dead){
                door.setOpen(true);
            }
        }

    }
    class RoomTV extends RoomZombie{
        BaseObject couch;
        ZombieTV zombie;
        ZombieTV zombie2;
        FirstAid firstaid;
        Toilet toilet;
        TV tv;
        /**
         * Set by Toilet.shit when the zombies leave; it stops the toilet scene from running a
         * second time.
         */
        boolean openeddoor = false;
        void init(){
            super.init();

        }

    }
    class RoomC extends RoomZombie{
        ZombieMotorbike zombie;
        FirstAid firstaid;
        Vw vw;
        /**
         * Time in milliseconds of the last move in this room while carrying the motorbike; RoomD
         * compares against it to decide the jump. -1 means no such move yet.
         */
        long lastmove = -1;

        void init(){
            // While riding, the room's ambient sound becomes the motorbike.
            if (thisplayer.inv.indexOf("motorbike") >=0){
                setSound("motorbike");
            }
            // The zombie is created bare in connect(), so an empty name3D means it was never
            // placed; reset() positions and configures it, which sets the name, so later entries
            // reuse the same zombie.
            if (zombie.name3D == null || zombie.name3D.equals("")){
                zombie.reset();

                addObject(zombie);
            }
            super.init();
        }
        /**
         * ZombieMotorbike.die decrements numberleft before its super.die reaches this hook, so
         * after the last of its three lives this sees 0 and lets the car chase.
         */
        void die(Monster monster) {
            super.die(monster);
            monster.action("die");
            if (zombie.numberleft == 0)
                vw.dochase = true;
        }
        /**
         * Only moves made while carrying the motorbike refresh lastmove.
         */
        void move(float angle) {
            super.move(angle);
            if (thisplayer.inv.indexOf("motorbike") >=0){
                lastmove = System.currentTimeMillis();
            }


        }
    }
    class Vw extends BaseObject{
        boolean hasstruck = false;
        CarState state = CarState.CS_NONE;
        int wt = 0;
        /**
         * Set to false in the constructor and not read by any shown code.
         */
        boolean shouldchase;
        boolean dochase; // allowed to chase

        Vw() {
            super();
            setName3D("vw");
            setSpeed(0.4f);
            shouldchase = false;
            dochase = false;
        }
        /**
         * Does nothing until dochase is true; after that each beat advances the CarState machine
         * or, once started, steers and drives toward the camera.
         */
        void heartbeat() {
            super.heartbeat();
            if (dochase){
                // About a 5% chance per beat of gaining 0.02 speed, so the car speeds up the
                // longer it chases.
                if (Math.random() < 0.05){
                    speed += 0.02f;
                }
                if (state == CarState.CS_NONE){
                    // 20% chance per beat to make the first turnover attempt.
                    if (Math.random()<0.2){
                        action("turnover");
                        state = CarState.CS_TURNOVER;
                    }
                } else if (state == CarState.CS_TURNOVER){
                    // wt goes 0 to 1 to 2 on two beats, and on the third beat the second turnover
                    // plays.
                    if (wt == 2){
                        action("turnover");
                        state = CarState.CS_TURNOVER2;
                        wt = 0;
                    }else{
                        wt ++;
                    }
                } else if (state == CarState.CS_TURNOVER2){
                    // Trace: wt 0 to 1, 1 to 2, turnover at 2 and wt becomes 3, then 3 to 4, and
                    // on the fifth beat wt is 4 and the state moves on.
                    if (wt == 4){
                        state = CarState.CS_TURNOVER3;
                        wt = 0;
                    } else if (wt == 2){
                        action("turnover");
                        wt ++;
                    }else{
                        wt ++;
                    }
                } else if (state == CarState.CS_TURNOVER3){
                    wt = 0;
                    // Engine sound starts in roomC; struck() clears it again when the car stalls.
                    roomC.setSound("car", true, 2f);
                    state = CarState.CS_STARTED;
                } else if (state == CarState.CS_STARTED){
                    // Distance from the car to the camera, which stands for the player's position.
                    float dist = MathLib.vectorDistance(mobBase.position.x, mobBase.position.y, Camera.curx, Camera.cury);
                    // Within 0.8 units the car kills the player once. The hasstruckoff callout
                    // clears hasstruck after 20 seconds, so the car can hit again.
                    if (!hasstruck && dist < .8f){
                        hasstruck = true;
                        pendingCommands.addCallout("hasstruckoff", this, 20f);

                        action("thump");
                        thisplayer.youObject(null);
                        thisplayer.die();
                        Camera.setPitch(-20f);
                    }else{
                        // Distance for this beat; for example speed 0.4 with a 500 ms beat moves
                        // 0.4*500/1000 = 0.2 units.
                        float moveamt = speed*heartbeat/1000f;
                        // After a hit the car keeps its heading and drives straight on instead of
                        // steering.
                        if (!hasstruck){
                            float angle = MathLib.getAngleBetweenPoints(new Vector3f(mobBase.position.x, mobBase.position.y, 0), new Vector3f(Camera.curx, Camera.cury, 0));
                            // Facing is set to the bearing toward the camera, pushed one more
                            // degree in the direction of the turn.
                            float diff = MathLib.angleDifference(angle, mobBase.mudturn);
                            if (diff < 0){
                                angle -= 1f;
                            }
                            else
                                angle += 1f;
                            setFacing(Misc.floatToStr(angle), true, 0f);
                        }

                        // Steps forward along the current heading by moveamt.
                        float[] newpos = MathLib.vectorMoveFoward(mobBase.position.x, mobBase.position.y, mobBase.mudturn, moveamt);
                        setXY(newpos[0], newpos[1], 0f, true);
                    }

                }
            }

        }
        /**
         * A shotgun hit stalls the car and silences it. 70% of the time it restarts from TURNOVER2
         * (five beats); otherwise it restarts from TURNOVER, which first waits three beats and
         * then needs the five more.
         */
        void struck(){
            roomC.setSound(null, true, 0f);
            action("stall");
            wt = 0;
            if (Math.random() < 0.7){
                state = CarState.CS_TURNOVER2;
            }else{
                state = CarState.CS_TURNOVER;
            }
        }
        /**
         * Callout target scheduled 20 seconds after the car hits the player.
         */
        void hasstruckoff(){
            hasstruck = false;
        }
    }
    class RoomD extends RoomZombie{
        boolean fallenbike = false;
        /**
         * X coordinate the rider must cross for the jump check.
         */
        float fallenoverx = -17.3f;
        Motorbike motorbike;
        ZombieMotorbike zombie;

        void init(){

            super.init();
        }
        void move(float angle) {
            super.move(angle);

            // The check runs once per crossing: the player is west of the threshold, riding, not
            // already fallen and not yet flagged as winner.
            if (Camera.mudx < fallenoverx && thisplayer.inv.indexOf("motorbike") >=0 && !fallenbike && thisplayer.map.get("winner") == null){
                // The jump succeeds only if the last riding move in roomC was under 6450 ms ago;
                // for example, a last move at t and a crossing at t+5000 gives 5000 < 6450, so it
                // counts as a win.
                if (roomC.lastmove > 0 && System.currentTimeMillis() - roomC.lastmove < 6450){
                    // The winner flag is read by canGo, RoomE.init and ZombiePlayer.heartbeat,
                    // which walks the player west until x passes -23.6.
                    thisplayer.map.put("winner", "true");
                    thisplayer.setImmobile(true);
                    // Sets this room's beat interval to 200 ms, and one player heartbeat is run at
                    // once so the walk west starts without waiting.
                    heartbeat = 200;
                    thisplayer.setZ(1f);
                    thisplayer.heartbeat();
                }else{
                    System.out.println("missed"+ (System.currentTimeMillis() - roomC.lastmove));

                    // Failed jump: fallenbike blocks re-checks until getup, the bike is dropped in
                    // front of the camera, and getup is scheduled 16 seconds later.
                    fallenbike = true;
                    thisplayer.youObject(null);
                    thisplayer.setImmobile(true);
                    thisplayer.setZ(-0.15f);
                    thisplayer.action("die");
                    placeBeforeCamera(motorbike, 0.5f);
                    motorbike.setFacing(Camera.curturn);
                    addObject(motorbike);
                    motorbike.action("over");
                    pendingCommands.addCallout("getup", this, 16f);
                    msgLine("You fall off your bike");
                    // The cleared inventory means the player is no longer riding; the bike must be
                    // touched again to remount.
                    thisplayer.inv.clear();
                }
            }
        }
        void getup(){
            msgLine("You get up");
            thisplayer.setImmobile(false);
            thisplayer.setZ(0f);
            motorbike.action("idle");
            // The bike is put back 1 unit east of the threshold at the player's y, and fallenbike
            // is reset so another run can be tried.
            motorbike.setXY(fallenoverx + 1f, Camera.cury, 0f, true, 0f, 0f);
            fallenbike = false;
        }
        boolean canGo(MathLib.NSEW dir) {
            // West is blocked unless the winner flag is set, so the jump is the only way into
            // roomE.
            return dir != MathLib.NSEW.WEST || thisplayer.map.get("winner") != null;
        }
    }
    class RoomE extends RoomZombie{
        ZombieBoat zombie;
        ZombieBoat zombie2;
        ZombieMotorbike zombie3;
        Motorbike motorbike;
        Boat boat;
        void init(){
            super.init();
            if (thisplayer.inv.indexOf("motorbike") >=0){
                // Arriving on the bike offers Dismount, which ZombiePlayer.command handles.
                menu.addMenu("dismount", "Dismount", MenuList.MenuType.MT_GENERATED);
            }
            // A successful jump lands here: fanfare, a message and a dialog, and the player is
            // freed from the immobility set in RoomD.
            if (thisplayer.map.get("winner") != null){
                setSound("fanfare");
                msgLine("You jump to safety!");
                AdMob.dialog("<html><b>You escape the Zombie compound through<br>your skill on a motorbike.<br>Is this the last trial before you make it free?</b><br></html>", null, null, null, null, 6f, true);
                thisplayer.setImmobile(false);
            }
        }
        void heartbeat() {
            super.heartbeat();

            // The boat zombies' collide radius is 1 when on foot and 5 when riding.
            if (thisplayer.inv.indexOf("motorbike") == -1){
                zombie.setCollide(1);
                zombie2.setCollide(1);
            }else{
                zombie.setCollide(5f);
                zombie2.setCollide(5f);
            }
            // Once both boat zombies are dead, a single motorbike zombie spawns; the zombie3 null
            // check keeps this to one spawn.
            if (zombie != null && zombie.dead && zombie2 != null && zombie2.dead && zombie3 == null){
                zombie3 = new ZombieMotorbike();
                zombie3.numberleft = 1;
                zombie3.dist = 1f;
                // Resetting lastmovetick makes reset() use the full offset angle, because now
                // minus -1 is far above 500 ms.
                You.lastmovetick = -1;
                zombie3.reset();
                zombie3.setHP(10);
                zombie3.setLevel(6);
                zombie3.setSpeed(0.3f);
                addObject(zombie3);
            }
        }
    }

    class ZombieMotorbike extends Zombie{
        /**
         * Number of deaths before the zombie stops coming back; each death re-places the same
         * object.
         */
        int numberleft = 3;
        /**
         * Base spawn distance; reset() places the zombie between dist and 2*dist away.
         */
        float dist = 3f;
        float angle = 45f;
        ZombieMotorbike (){
            super();
        }
        /**
         * The spawn angle is the camera heading plus or minus angle, halved when the player moved
         * within the last 500 ms, plus MathLib.randAngle(20); for example angle 45 while moving
         * gives an offset of 22.5 either side.
         */
        void reset(){
            float factor = 1f;
            if (System.currentTimeMillis() - You.lastmovetick < 500){
                factor = 0.5f;
            }
            float camturn;
            if (Math.random() < 0.5){
                camturn = Camera.mudturn - (angle*factor);
            }else{
                camturn = Camera.mudturn + (angle*factor);
            }
            camturn += MathLib.randAngle(20f);

            currentroom.placeBeforeCamera(this, ((float)Math.random()+1f)*dist, true, camturn, 0f, -1f);
            setFacing(MathLib.randomDir());
            setName3D("zombie");
            setAttackMode(AttackMode.AM_ATTACK);
            setActionOnInit("zombie");
            setSpeed(0.2f);
            // Level is 1 or 2, so each kill adds 1 or 2 to score.
            setLevel((int)(2*Math.random())+1);
            setHP(2);
            // Clears dead so the re-placed zombie counts as alive again.
            dead = false;
            if (Math.random() < 0.5){
                setWielding(new String[]{"zombiehead", "zombiearmright"});
            }else{
                setWielding(new String[]{"zombiehead2", "zombiearmright"});
            }
            setAggressiveChance(1f);
        }
        void die(){
            score +=  level;
            stats.setStat("score", Integer.toString(score));
            stats.setStat("msg", "Zombie dies");
            action("die");
            // The body is removed from the room after 6 seconds.
            currentroom.removeObject(this, 6f, false);
            // other zombie is arriving
            numberleft--;
            // Respawns are scheduled 10 to 20 seconds after death until numberleft reaches 0.
            if (numberleft > 0){
                pendingCommands.addCallout("zombieagain", this, 10f+(float)Math.random()*10f);
            }
            super.die();
        }
        void zombieagain(){
            // Reuses the same object: re-places it relative to the camera and adds it back to the
            // room.
            reset();
            currentroom.addObject(this);
        }
    }
    class FirstAid extends BaseObject{
        boolean collide(BaseObject who) {
            // Heals to 100 only on the first touch while not already colliding, then the kit is
            // removed after 1 second. This always returns true.
            if (!incollide){
                msgLine(new String[]{"You find a First Aid Kit.", "You feel much better."});
                thisplayer.setHP(100);
                thisplayer.action("firstaid");

                currentroom.removeObject(this, 1f);
            }
            return true;
        }
    }
    class ZombieSea extends Zombie{
        /**
         * Time in milliseconds when this zombie grabbed the boat; -1 while free. RoomF drops a
         * grab after 8 seconds.
         */
        long havereachedtick = -1;
        ZombieSea() {
            super();
            setLevel(2);
            setHP(2);
        }

    }
    class RoomF extends RoomZombie{
        ZombieSea[] zombies;
        boolean hasinit = false;
        boolean admob = false;
        /**
         * Zombies are never placed at or west of this x, so the last stretch of sea is free of
         * them.
         */
        float zombiexlimit = -53;
        float startx = -28.6f;
        void init(){
            // A 1000 ms beat makes boatspeed and the zombies' 0.06 steps apply once per second.
            heartbeat = 1000;
            for (int i = 0; i < zombies.length;i++){
                addObject(zombies[i]);
            }
            // Start position is set both before and after super.init(), so the boat starts at
            // startx,10 whatever super.init() does to the camera or player.
            Camera.setCurXY(startx, 10f, 0f);
            Camera.setXY(startx, 10f, 0f);
            thisplayer.setXY(startx, 10f, 0f, 0f, 0f);
            super.init();
            // On the boat the shotgun fire menu and crosshair are removed, and the wield offsets
            // are changed to suit the boat model.
            menu.removeMenu("shotgun");
            stats.removeStat("centershotgun");
            You.wieldheightoffset = 0.06f;
            You.wielddist = 0.37f;
            thisplayer.youObject("boat");
            Camera.setCurXY(startx, 10f, 0f);
            Camera.setXY(startx, 10f, 0f);
            thisplayer.setXY(startx, 10f, 0f, 0f, 0f);
            thisplayer.setFacing("w");

            hasinit = true;
        }

        /**
         * Any eastward gain in camera x is undone, so the player can only steer west, north or
         * south.
         */
        void move(float angle){
            float oldx = Camera.mudx;
            super.move(angle);
            if (oldx < Camera.mudx){
                Camera.setXY(oldx, Camera.mudy, 0);
            }
        }


        void heartbeat(){
            super.heartbeat();
            if (hasinit){
                // Past x -39.7 the full-version offer is shown once, the zombies keep swimming
                // toward the player's y, the camera is held at -39.7, and the rest of the beat is
                // skipped.
                if (Camera.mudx < -39.7){
                    if (!admob){
                        fullversion();
                        admob = true;
                        menu.addMenu("restart", "Restart", MenuList.MenuType.MT_GENERATED);
                        menu.addMenu("fullversion", "Full Version", MenuList.MenuType.MT_GENERATED);
                    }

                    for (int i = 0; i < zombies.length;i++){
                        if (zombies[i].y > Camera.mudy){
                            zombies[i].setXY(zombies[i].x, zombies[i].y - 0.06f, -0.15f, true);
                        }else{
                            zombies[i].setXY(zombies[i].x, zombies[i].y + 0.06f, -0.15f, true);
                        }
                        zombies[i].action("swim");
                    }
                    Camera.setXY(-39.7f, Camera.mudy, 0f);
                    return;
                }

                // The boat drifts forward each beat while the player lives and the camera is east
                // of the room's minx.
                if (Camera.mudx > minx && !thisplayer.dead){
                    float moveamt = boatspeed*heartbeat/1000f;

                    float newpos[] = MathLib.vectorMoveFoward(Camera.mudx, Camera.mudy, Camera.mudturn, moveamt);
                    // Clamps the step so drift never carries the boat east.
                    if (newpos[0] > Camera.mudx)
                        newpos[0] = Camera.mudx;

                    thisplayer.setXY(newpos[0], newpos[1], 0f, 0f, heartbeat/1000f);

                    // Finish zone: x between -63 and -54.1 and y between 8.1 and 12.7. East of
                    // -59.6 it moves the player to roomFinish; otherwise x is held at -63.2.
                    if (Camera.mudx < -54.1 && Camera.mudy < 12.7 && Camera.mudy > 8.1 && Camera.mudx > -63f){
                        if (Camera.mudx > -59.6){
                            System.out.println("reached");
                            thisplayer.movePlayer(roomFinish);
                        }
                        else{
                            Camera.setXY(-63.2f, Camera.mudy, 0f);
                        }
                    }else
                    for (int i = 0; i < zombies.length;i++){
                        // A zombie is handled here if it has been placed (x not -999), is free or
                        // has held the boat for at most 8 seconds, and lies between 6 units behind
                        // and 1 unit ahead; with the camera at -35 that is x from -41 to -34.
                        if (zombies[i].x != -999f && (zombies[i].havereachedtick <= 0 || (System.currentTimeMillis() - zombies[i].havereachedtick <= 8000)) && !(zombies[i].x > Camera.mudx + 1f) && !( zombies[i].x < Camera.mudx - 6f)){
                            if ( zombies[i].havereachedtick > 0){
                               // A grabbing zombie trails 0.2 units behind the boat with a little
                               // jitter and attacks every beat.
                               float thex = (Camera.mudx - 0.2f + MathLib.randAngle(0.15f));
                               if (thex > zombiexlimit){
                                zombies[i].setXY(thex, Camera.mudy, 0.07f, true, 0f, heartbeat/1000f);

                                 zombies[i].attack(thisplayer);
                               }
                            }else if (MathLib.vectorDistance(zombies[i].x, zombies[i].y, Camera.mudx, Camera.mudy) < 0.4){
                                zombies[i].havereachedtick = System.currentTimeMillis();
                                thisplayer.action("struck");
                                zombies[i].setXY(Camera.mudx - 0.3f, Camera.mudy, 0.07f, true, 0f, heartbeat/1000f);

                            }else{
                                // Otherwise the zombie swims 0.06 per beat toward the player's y,
                                // ignoring gaps of 0.1 or less.
                                if (Math.abs(zombies[i].y - Camera.mudy) > 0.1){
                                    if (zombies[i].y > Camera.mudy){
                                        zombies[i].setXY(zombies[i].x, zombies[i].y - 0.06f, -0.15f, true);
                                    }else{
                                        zombies[i].setXY(zombies[i].x, zombies[i].y + 0.06f, -0.15f, true);
                                    }
                                    zombies[i].action("swim");
                                }
                            }
                        }else{
                            // The zombie is respawned west of the boat: y is the player's y offset
                            // by randAngle(2) and 0.5 either side, and x is 4 units west of the
                            // boat (or of maxx on first placement) plus randAngle(3); with the
                            // camera at -35 that gives roughly -39.
                            if (Camera.mudx > zombiexlimit){
                                float they = MathLib.randAngle(2f);
                                if (Math.random() < 0.5){
                                    they -= 0.5f;
                                }else{
                                    they += 0.5f;
                                }
                                they += Camera.mudy;
                                float thex;
                                if (zombies[i].x == -999f)
                                    thex = maxx;
                                else
                                    thex = Camera.mudx;
                                thex += (-4f + MathLib.randAngle(3f));
                                if (thex > zombiexlimit){
                                    zombies[i].setXY(thex, they, -0.15f, true, 0f, 0f);
                                    zombies[i].map.put("struck", null);
                                    zombies[i].action("swim");
                                }
                            }
                            // Resetting the tick ends any grab, so a zombie that held on for 8
                            // seconds lets go and is respawned.
                            zombies[i].havereachedtick = -1;
                        }
                    }
                }
            }
        }
    }
    class RoomFinish extends RoomZombie{
        BaseObject boat;
        ZombieHut zombie;
        ZombieMotorbike zombie2;
        void init(){
            // Runs once on arrival when the player wields exactly one item: leaves a boat prop at
            // the landing spot, steps the player 0.2 units west and wields the shotgun again.
            if (boat == null && thisplayer.wielding != null && thisplayer.wielding.length == 1){
                boat = new BaseObject();
                boat.setName3D("boat");
                boat.setXY(Camera.mudx, Camera.mudy, 0f);
                thisplayer.setXY(Camera.mudx - 0.2f, Camera.mudy,0f);
                boat.setFacing("e");
                addObject(boat);
                ((ZombiePlayer)thisplayer).wield("shotgun");
            }
            // The hut zombie is created once, sitting, with 4 HP and level 4; its collide turns it
            // aggressive on first contact.
            if (zombie == null){
                zombie = new ZombieHut();
                zombie.setCollide(2f);
                zombie.setName3D("zombie");
                zombie.setXY(-56.9f, 9.9f, 0f);
                zombie.setWielding(new String[]{"zombiehead","zombiearmright"});
                zombie.setFacing("e");
                zombie.setActionState("sitidle");
                zombie.setHP(4);
                zombie.setLevel(4);
                addObject(zombie);
            }
            super.init();
        }
        void move(float angle){
            super.move(angle);
            // The west edge at -59.6 is the exit: it is crossed only once, and only after both the
            // hut zombie and zombie2 are dead; otherwise the camera is held at the edge.
            if (Camera.mudx < -59.6){
                if (thisplayer.map.get("winner2") == null && zombie.dead && zombie2 != null && zombie2.dead){
                    stats.setStat("msg", "You escape!");
                    Misc.displayurl("http://game-studio.example/zombiewin.php", 17f, true);
                    setSound("fanfare");
                    // The winner2 flag keeps the win sequence from repeating.
                    thisplayer.map.put("winner2", "true");
                    menu.addMenu("restart", "Restart", MenuList.MenuType.MT_GENERATED);
                }else
                    Camera.setXY(-59.6f, Camera.mudy, 0f);
            }

        }
        void heartbeat() {
            super.heartbeat();
            // The hut zombie's death spawns one motorbike zombie with a single life, 5 HP and
            // level 5.
            if (zombie != null && zombie.dead && zombie2 == null){
                zombie2 = new ZombieMotorbike();
                zombie2.numberleft = 1;
                zombie2.dist = 1f;
                You.lastmovetick = -1;
                zombie2.reset();
                zombie2.setHP(5);
                zombie2.setLevel(5);
                zombie2.setSpeed(0.3f);
                addObject(zombie2);
            }
        }
    }

    class Boat extends BaseObject{
        boolean collide(BaseObject who) {
            // Only reacts on foot. If both boat zombies and the later motorbike zombie are dead,
            // the player is moved to roomF; otherwise the first unprovoked zombie is made
            // aggressive. This always returns false.
            if (thisplayer.inv.indexOf("motorbike") == -1){
                if (roomE.zombie.dead && roomE.zombie2.dead ){
                    if ( roomE.zombie3 != null && roomE.zombie3.dead){
                        thisplayer.movePlayer(roomF);
                    }
                }else if (roomE.zombie.attacker == null){
                    roomE.zombie.setAggressiveChance(1f);
                    roomE.zombie.setAggressiveAction("zombie");
                    msgLine("Zombie wont let you ride boat.");
                }else if (roomE.zombie.dead && roomE.zombie2.attacker == null){
                    roomE.zombie2.setAggressiveAction("zombie");
                    roomE.zombie2.setAggressiveChance(1f);
                    msgLine("Zombie wont let you ride boat.");
                }
            }
            return false;
        }

        boolean onboat(){
            // True once the boat is no longer among roomE's objects.
            return roomE.roomobjects.indexOf(this) == -1;
        }
    }
    class Motorbike extends BaseObject{
        Motorbike() {
        }
        boolean collide(BaseObject who) {
            // The first touch lazily spawns roomD's guard zombie, 1 unit away and 30 degrees off
            // the heading, with its default three lives.
            if (roomD.zombie == null){
                roomD.zombie = new ZombieMotorbike();
                roomD.zombie.dist = 1f;
                roomD.zombie.angle = 30f;
                roomD.zombie.reset();
                roomD.addObject(roomD.zombie);
            }
            // Riding stays blocked until every life of the guard is used up.
            if (roomD.zombie.numberleft > 0){
                msgLine("Zombie stops you riding the motorbike.");
            }else{
                roomD.removeObject(this);
                thisplayer.youObject("motorbike");
                roomD.setSound("motorbike", true, 0f);
                // Riding triples movement speed, removes the shotgun UI and leaves the motorbike
                // as the only inventory item, which is the flag the other rooms check.
                You.speedfactor = 3f;
                menu.removeMenu("shotgun");
                stats.removeStat("centershotgun");
                thisplayer.inv.clear();
                thisplayer.inv.add("motorbike");
            }
            return false;
        }
    }

    class ZombieBoat extends Zombie{
        ZombieBoat() {
            super();
            setLevel(2);
            setHP(2);
        }
        void die(){
            score +=  level;
            stats.setStat("score", Integer.toString(score));
            stats.setStat("msg", "Zombie dies");
            action("die");
            super.die();
            // The motorbike parked in roomE by dismount is removed, so the rider cannot remount
            // there.
            if (roomE.motorbike != null){
                if (roomE.roomobjects.indexOf(roomE.motorbike)>=0){
                    roomE.removeObject(roomE.motorbike);
                }
            }
            // While either boat zombie is not dead, Boat.collide is re-run, which provokes the
            // survivor if it has no attacker and the player is on foot.
            if (!roomE.zombie2.dead || !roomE.zombie.dead){
                roomE.boat.collide(thisplayer);
            }
        }

        boolean collide(BaseObject who) {
            // Same as ZombieHut: the first contact with no attacker makes it fully aggressive, and
            // this returns false.
            if (!incollide && attacker == null){
                setAggressiveChance(1f);
            }
            return false;
        }
    }

    class Zombie extends Monster{
        Zombie() {
            super();
            setAttackMode(AttackMode.AM_ATTACK);
            setSpeed(0.2f);
            setChatAction("zombie");
        }
        /**
         * Forwards every zombie death to the room's die hook; the cast requires the current room
         * to be a RoomZombie.
         */
        void die(){
            super.die();
            ((RoomZombie)currentroom).die(this);
        }

    }

    class ZombiePlayer extends Player{
        /**
         * Time of the last shot; shots closer together than 500 ms are ignored.
         */
        long shotguntick = -1;
        void command(String comm){
            super.command(comm);
            // Each command is handled after the base class, so menu entries added here reach the
            // code by their id string.
            if (comm.equals("fullversion")){
                ConnectionZombie.this.fullversion();
            } else if (comm.equals("dismount")){
                // Dismount puts back the surf sound, normal speed and the shotgun, and drops the
                // motorbike in front of the camera, creating it on first use.
                thisplayer.youObject(null);
                roomE.setSound("surf", true, 0f);
                You.speedfactor = 1f;
                menu.removeMenu("dismount");
                thisplayer.inv.clear();
                wield("shotgun");
                if (roomE.motorbike == null){
                    roomE.motorbike = new Motorbike();
                    roomE.motorbike.setName3D("motorbike");
                    roomE.motorbike.setFacing("w");
                    roomE.placeBeforeCamera(roomE.motorbike, 0.5f);
                    roomE.addObject(roomE.motorbike);
                }else{
                    roomE.placeBeforeCamera(roomE.motorbike, 0.5f);
                }
            } else if (comm.equals("restart")){
                // Restart removes the lastroomx and lastroomy preference keys before connecting
                // again; commit writes them out before connect() runs.
                disconnect();
                SharedPreferences.Editor editor = Misc.settings.edit();
                editor.remove("lastroomx");
                editor.remove("lastroomy");
                editor.commit();
                connect();
            } else if (comm.equals("shotgun")){
                // A shot needs the cooldown passed, the shotgun as the only wielded item, and a
                // living player.
                if (System.currentTimeMillis() - shotguntick > 500 && thisplayer.wielding != null && thisplayer.wielding.length == 1 && thisplayer.wielding[0].equals("shotgun") && !dead){
                    shotguntick = System.currentTimeMillis();
                    action("shotgun");
                    float smallestanglediff = 999f;
                    int smallestind = -1;
                    float dist = -1f;
                    Zombie zombie;
                    // The target is the live Zombie, TV or Vw whose bearing from the camera is
                    // closest to the camera heading; its distance is kept for the tolerance below.
                    for (int i = 0; i < objects.size();i++){
                        if (!objects.get(i).dead && (objects.get(i) instanceof Zombie || objects.get(i) instanceof TV || objects.get(i) instanceof Vw)){
                            MobBase mobBase = objects.get(i).mobBase;
                            float angle = MathLib.getAngleBetweenPoints(new Vector3f(Camera.curx, Camera.cury, 0), new Vector3f(mobBase.position.x, mobBase.position.y, 0));
                            float anglediff = Math.abs(MathLib.angleDifference(angle, Camera.curturn));
                            if (anglediff < smallestanglediff){
                                smallestind = i;
                                smallestanglediff = anglediff;
                                dist =  MathLib.vectorDistance(Camera.mudx, Camera.mudy, mobBase.position.x, mobBase.position.y);
                            }
                        }
                    }
                    float smallest;
                    // Aim tolerance widens up close: 20 degrees under 0.7 units, 10 under 1.5,
                    // else 5. For example, a zombie 1.0 away and 8 degrees off is hit, but at 2.0
                    // away it is missed.
                    if (dist < 0.7)
                        smallest = 20f;
                    else if (dist < 1.5f)
                        smallest = 10f;
                    else
                        smallest = 5f;
                    if (smallestind != -1 && smallestanglediff < smallest){
                        if (objects.get(smallestind) instanceof Zombie){
                            zombie = (Zombie)objects.get(smallestind);
                            // Setting the attacker before one point of damage lets the zombie know
                            // who hit it.
                            zombie.attacker = thisplayer;
                            zombie.struck(thisplayer, 1);
                            if (((RoomZombie)currentroom).hasblood && ((RoomZombie)currentroom).bloodnum < 10){
                                BaseObject blood = new BaseObject();
                                blood.setName3D("bloodwall");
                                float bloodx = -999f;
                                float bloody = -999f;

                                // The decal goes on the wall the camera faces, chosen by the
                                // heading's 90-degree sector: near 180 uses the miny wall, near 0
                                // the maxy wall, near 270 the minx wall, and near 90 the maxx
                                // wall.
                                if (Math.abs(MathLib.angleDifference(180, Camera.mudturn)) < 45f ){
                                    blood.setFacing("n");
                                    bloodx = zombie.mobBase.position.x + MathLib.randAngle(0.3f);
                                    bloody = currentroom.miny -0.05f + MathLib.randAngle(0.05f);
                                }else if (Math.abs(MathLib.angleDifference(0, Camera.mudturn)) < 45f ){
                                    blood.setFacing("s");
                                    bloodx = zombie.mobBase.position.x + MathLib.randAngle(0.3f);
                                    bloody = currentroom.maxy + 0.05f + MathLib.randAngle(0.05f);
                                }else if (Math.abs(MathLib.angleDifference(270, Camera.mudturn)) < 45f ){
                                    blood.setFacing("e");
                                    bloodx = currentroom.minx - 0.05f + MathLib.randAngle(0.05f);
                                    bloody = zombie.mobBase.position.y + MathLib.randAngle(0.3f);
                                    // roomAB uses a fixed spot instead of its minx wall.
                                    if (currentroom == roomAB){
                                        bloody = -1.05f + MathLib.randAngle(0.3f);
                                        bloodx = 1.8f + MathLib.randAngle(0.05f);
                                    }
                                }else if (Math.abs(MathLib.angleDifference(90, Camera.mudturn)) < 45f ){
                                    blood.setFacing("w");
                                    bloodx = currentroom.maxx + 0.05f;
                                    bloody = zombie.mobBase.position.y + MathLib.randAngle(0.3f);
                                }
                                // A decal is added only when that wall point lies within 0.5 units
                                // of the zombie, so zombies away from a wall leave no blood;
                                // bloodx and bloody stay at -999 when no sector matched.
                                if (MathLib.vectorDistance(zombie.mobBase.position.x, zombie.mobBase.position.y, bloodx, bloody)< .5f){
                                    blood.setXY(bloodx, bloody, 0.2f + MathLib.randAngle(0.35f));
                                    currentroom.addObject(blood);
                                    ((RoomZombie) currentroom).bloodnum++;
                                }
                            }
                        }else if (objects.get(smallestind) instanceof TV){
                            // Shooting the TV turns it off after 1 second; ZombieTV may later turn
                            // it back on.
                            roomTV.tv.setOn(false, 1f);
                        }else{
                            // The only remaining target type is the car, which stalls.
                            roomC.vw.struck();
                        }
                    }
                }
            }
        }
        void die(){
            super.die();
            // Death in the TV room runs a scene instead of a plain death: both couch zombies go
            // back to their seats, and the player is walked to the couch, lowered and turned with
            // delays chained from walkto's returned tick.
            if (currentroom == roomTV){
                youObject("arm");
                if (currentroom != roomTV){
                    movePlayer(roomTV);
                    thisplayer.setXY(0.36f, -1.161f, 0f );
                }
                // Each entry in living is cast to ZombieTV and sent back to its seat.
                for (int i = 0; i < living.size(); i++){
                    ((ZombieTV)living.get(i)).sitcouch(0);
                }
                action("grunt", 2f);
                float tick = walkto(-0.117f,pushy, 8f, true, 0f);

                setZ(-0.025f, tick+2f);
                setFacing("sw", 4f+tick);
                stats.setStat("msg", "You love to watch TV");
                menu.addMenu("restart", "Restart", MenuList.MenuType.MT_GENERATED);
                setImmobile(true);
            } else{
                // Elsewhere the health stat is swapped for the death stat, and Restart is offered.
                stats.removeStat("health");
                stats.addStat("death", null, 0f);
                action("die", 0.5f);
                // In roomF the avatar is kept, and any zombie still grabbing is moved to 0,0, away
                // from the boat.
                if (currentroom != roomF){
                    setZ(-0.1f);
                    youObject(null);
                }else{
                    setZ(-0.1f);
                    for (int i = 0; i< roomF.zombies.length;i++){
                        if (roomF.zombies[i].havereachedtick > 0)
                            roomF.zombies[i].setXY(0f, 0f, 0f, true);
                    }
                }
                stats.setStat("msg", "You die horribly.");
                menu.addMenu("restart", "Restart", MenuList.MenuType.MT_GENERATED);
            }
        }
        void movePlayer(RoomObject room) {
            // Clears the message line on every room change.
            stats.setStat("msg", "");
            super.movePlayer(room);
        }
        /**
         * The menu entry's id is the wielded name, so wield("shotgun") adds a Fire entry that
         * sends the "shotgun" command handled above.
         */
        void wield(String wield){
            You.wieldheightoffset = .15f;
            You.wielddist = .06f;
            thisplayer.youObject(wield);
            thisplayer.action("shotgunclick");
            menu.addMenu(wield, "Fire", MenuList.MenuType.MT_GENERATED_ALWAYS);
            stats.addStat("centershotgun");
            thisplayer.inv.add("shotgun");
        }
        void heartbeat() {
            super.heartbeat();
            // While the winner flag is set, the player is walked west each beat; past x -23.6 it
            // is cleared and the beat goes back to 2000 ms.
            if (thisplayer.map.get("winner") != null){
                if (Camera.mudx > -23.6){
                    thisplayer.setFacing("w");
                    thisplayer.move(Camera.mudturn);
                }else{
                    thisplayer.setZ(0f);
                    thisplayer.map.put("winner", null);
                    heartbeat = 2000;
                }
            }
        }

        void move(float angle){
            super.move(angle);
            // Checks after every move whether the camera crossed between inside and outside.
            hideGroups(false);
        }

    }

    class Shotgun extends BaseObject{
        boolean collide(BaseObject who) {
            ((ZombiePlayer)thisplayer).wield("shotgun");

            roomZ.removeObject(this);

            return true;
        }
    }
    class TV extends BaseObject{
        boolean on = true;

        /**
         * Swaps the "tvon" and "tv" objects at this position and changes the room sound through a
         * delayed command string; nothing happens when the state is unchanged.
         */
        void setOn(boolean on, float delay){
            if (on != this.on){
                if (!on){
                    pendingCommands.addCommand("{otvon,-}<br>{otv,px"+x+"y"+y+",f-135,+}<br>{rsn0}", this, delay);
                }else{
                    pendingCommands.addCommand("{otvon,px"+x+"y"+y+",f-135,+}<br>{otv,-}<br>{rsntv}", this, delay);
                }
                this.on = on;
            }
        }

    }
    class Toilet extends BaseObject{
        long shittick = -1;
        /**
         * Sitting down snaps the player onto the toilet, brings out the newspaper and schedules
         * the first shit callout 4 to 10 seconds later.
         */
        boolean collide(BaseObject who) {
            thisplayer.setXY(x, y);
            thisplayer.setFacing("n", 2f);
            thisplayer.youObject("newspaper", 4f);
            thisplayer.action("newspaper", 4f);
            pendingCommands.addCallout("shit", this, 4f+(float)Math.random()*6f);
            return false;
        }
        void shit(){
            // Records the time of the first callout; after 15 seconds from then, the next callout
            // always triggers the scene.
            if (shittick == -1)
                shittick = System.currentTimeMillis();
            // Runs only while the player stays on the toilet, the TV room's first door is closed,
            // and the scene has not happened yet.
            if (incollide && !roomTV.doors.get(0).open && !roomTV.openeddoor){
                thisplayer.action("shit");
                roomTV.zombie.action("poo", 2f+(float)Math.random()*6f);
                // Each callout has a 20% chance to end the wait; for example, with a first callout
                // at t0, any callout after t0+15 s ends it.
                if (Math.random() < 0.2 || System.currentTimeMillis() - shittick > 15 * 1000){
                    roomTV.openeddoor = true;
                    thisplayer.action("newspaper");
                    thisplayer.youObject("");
                    thisplayer.setFacing("n");
                    currentroom.setSound("fanfare");
                    // Each walkto returns when it finishes, and later steps are delayed from it:
                    // zombie walks to its seat front, then the door, bends, opens the door and
                    // leaves 5 units north, and zombie2 repeats this from the same tick.
                    float tick = roomTV.zombie.walkto(roomTV.zombie.initx, roomTV.zombie.inity - 0.2f, 0f, true, 0f);
                    tick = roomTV.zombie.walkto(roomTV.doors.get(0).pos.x, roomTV.doors.get(0).pos.y -0.1f, tick+2f, true, 0f);
                    roomTV.zombie.setFacing("n", true, tick+2f);
                    roomTV.zombie.action("bendover", 2.2f+ tick);
                    roomTV.doors.get(0).setOpen(true, false, tick+2f);
                    roomTV.zombie.walkto(roomTV.doors.get(0).pos.x, roomTV.doors.get(0).pos.y + 5f, tick+4f, true, 0f);
                    tick = roomTV.zombie2.walkto(roomTV.zombie2.initx, roomTV.zombie2.inity - 0.2f, tick, true, 0f);
                    tick = roomTV.zombie2.walkto(roomTV.doors.get(0).pos.x, roomTV.doors.get(0).pos.y -0.1f, tick+2f, true, 0f);
                    roomTV.zombie2.setFacing("n", true, tick+2f);
                    roomTV.zombie2.action("bendover", 2.2f+ tick);

                    tick = roomTV.zombie2.walkto(roomTV.doors.get(0).pos.x, roomTV.doors.get(0).pos.y + 5f, tick+4f, true, 0f);
                    msgLine("Zombie leaves the room", 4f);
                    msgLine("The smell is too much", 8f);
                    // Both zombies are removed 2 seconds after zombie2's last walk ends.
                    roomTV.removeObject( roomTV.zombie, tick+2f, false);
                    roomTV.removeObject( roomTV.zombie2, tick+2f, false);
                    AdMob.dialog("<html>You made it out of the TV room.<br>Thats only the beginning for<br>whats in store for you.<br></html>", null, null, null, null, 18f, true);

                }else{
                    msgLine(new String[]{"Push it!", "Push!", "Push one out!"}[(int)(Math.random()*3)]);
                    // Otherwise a random prompt is shown and the callout is scheduled again 4 to
                    // 10 seconds later.
                    pendingCommands.addCallout("shit", this, 4f+(float)Math.random()*6f);
                }
            }
        }
        void uncollide(BaseObject who) {
            // Standing up brings the shotgun back.
            thisplayer.youObject("shotgun");
            thisplayer.action("shotgunclick");
        }
    }
    class ZombieTV extends Zombie{
        public void sitcouch(float delay){
            // Walks back to the spawn point and faces the spawn direction, then checks the seat 4
            // seconds after arriving.
            float tick = walkto( initx, inity, delay, true, 0f);
            setFacing( initfacing, true, 2f+ tick);
            pendingCommands.addCallout("sittable", this, 4f + tick);
        }

        public void sittable(){
            // Sits only if within 0.1 of the seat, so a zombie pulled away in between stays
            // standing.
            if (MathLib.vectorDistance(mobBase.position.x, mobBase.position.y, initx, inity) < 0.1f){
                action("sittable");
            }
        }

        void attack(Living obj){
            super.attack(obj);
            // Each attack has a 20% chance to kill the target outright.
            if (Math.random() < 0.2){
                obj.die();
            }
        }
        void struck(Living Attacker, int damage){
            // super.struck is not called, so the damage is ignored and only a reaction plays.
            if (!dead){
                action("struck");
            }
        }
        void heartbeat(){
            super.heartbeat();
            // Each beat an attacking zombie has a 20% chance to give up and go back to the couch.
            if (attacker != null && Math.random() < 0.2){
                attacker = null;
                sitcouch(0f);
            }else if (!roomTV.tv.on && wielding != null && wielding.length > 0 && wielding[0].equals("zombiehead2") && Math.random() < 0.2){
                float tick = walkto(roomTV.tv.x, roomTV.tv.y, 0f, true, 0.2f);
                action("bendover", 2f+tick);
                roomTV.tv.setOn(true, 3f+tick);
                sitcouch(6f+tick);

            }
        }
    }
    void fullversion(){
        // Shows the purchase prompt as an info entry with a purchase button and a "Next Time"
        // option.
        info.addInfo(null, new String[]{"<html>You are on your way to escape to the island.<br>To continue this adventure you can<br>purchase the full version of Zombie TV.<br>This version will always have newest levels.<br></html>"}, "Purchase full version", "https://play.google.com/store/apps/details?id=com.evlalix.zombiefull", "Next Time", null, "fullversion", null, 0f);
    }
    ConnectionZombie(){
        thisplayer = new ZombiePlayer();
        statlines = new String[]{"msg"};
        // The status area shows only the "msg" line.
        defaultattackdist = 0.3f;
    }
    void connect(){
        super.connect();
        float roomspeed = 0.5f;
        // make blood disable by default
        for (int i = 0;i < Space.terrain.model.modelItem.groups.length;i++){
            String groupname = Space.terrain.model.modelItem.groups[i].name;
            if (groupname.length() > 5 && groupname.substring(0, 5).equals("blood")){
                Space.terrain.groups[i].visible = false;
            }
        }
        // Flags the terrain model as changed so the visibility edits take effect.
        Space.terrain.model.vertexUpdated = true;
        // Shifts the x coordinates of roomZ and roomA, and roomAB's maxx.
        float roomoffset = 1.6f;
        roomZ = new RoomZ();
        roomZ.setXY(4.65f, 0.42f);
        roomZ.setSound("shower");
        roomZ.minx = 2.29f + roomoffset;
        roomZ.miny = 0.26f;
        roomZ.maxy = 0.51f;
        roomZ.setIndoors(1f);
        roomZ.setSpeed(roomspeed);
        rooms.add(roomZ);

        roomA = new RoomA();
        roomA.setXY(3.59f, -0.18f);
        roomA.minx = 1.77f + roomoffset;
        roomA.maxx = 2.23f + roomoffset;
        roomA.maxy = 0.375f;
        roomA.miny = -1.12f;
        roomA.setIndoors(1f);
        roomA.hasblood = true;
        roomA.setSpeed(roomspeed);
        rooms.add(roomA);

        roomA.bed = new BaseObject();
        roomA.bed.setName3D("bed");
        roomA.bed.setFacing("e");
        roomA.bed.setXY(2.15f+roomoffset, -1.14f, 0f);
        roomA.bed.setCollide(0.4f, 0.2f, true);
        roomA.addObject(roomA.bed);


        roomA.addExit(roomZ, MathLib.NSEW.EAST);

        roomA.zombie = new ZombieDoor();
        roomA.zombie.setName3D("zombie");
        roomA.zombie.setHP(4);
        roomA.zombie.setWalkingChance(0.5f);
        roomA.zombie.setWalkingDistFromInit(.3f);
        roomA.zombie.setWielding(new String[]{"zombiehead", "zombiearmright"});
        roomA.zombie.setFacing(MathLib.randomDir());
        roomA.zombie.setActionOnInit("zombie");
        // roomA's zombie turns aggressive after a random 10 to 20 seconds.
        roomA.zombie.setAggressiveDelay(10f+(float)Math.random()*10f);
        roomA.zombie.setXY(1.99f+roomoffset, -0.78f, 0f);
        roomA.addObject(roomA.zombie);

        roomAB = new RoomAB();
        roomAB.setXY(2.56f, -0.92f);
        roomAB.maxy = -0.77f;
        roomAB.miny = -1.12f;
        roomAB.minx = 1.77f;
        roomAB.maxx = 1.67f+roomoffset;
        roomAB.hasblood = true;
        roomAB.setIndoors(1f);
        roomAB.setSpeed(roomspeed);
        rooms.add(roomAB);

        roomAB.addExit(roomA, MathLib.NSEW.EAST);
        roomAB.zombie = new ZombieDoor();
        roomAB.zombie.setName3D("zombie");
        roomAB.zombie.setWielding(new String[]{"zombiehead2","zombiearmright"});
        roomAB.zombie.setFacing(MathLib.randomDir());
        roomAB.zombie.setAggressiveChance(0.3f);
        roomAB.zombie.setHP(6);
        roomAB.zombie.setLevel(4);
        roomAB.zombie.setXY(1.9f, -0.92f, 0f);
        roomAB.addObject(roomAB.zombie);

        roomB = new RoomB();
        roomB.setXY(1.14f, -0.92f);
        roomB.maxy = -0.77f;
        roomB.miny = -1.12f;
        roomB.minx = 0.46f;
        roomB.maxx = 1.67f;
        roomB.setIndoors(1f);
        roomB.hasblood = true;
        roomB.setSpeed(roomspeed);
        rooms.add(roomB);

        roomB.addExit(roomAB, MathLib.NSEW.EAST);
        roomB.zombie = new ZombieDoor();
        roomB.zombie.setName3D("zombie");
        roomB.zombie.setWielding(new String[]{"zombiehead2","zombiearmright"});
        roomB.zombie.setFacing(MathLib.randomDir());
        roomB.zombie.setAggressiveChance(0.6f);
        roomB.zombie.setHP(8);
        roomB.zombie.setLevel(6);
        roomB.zombie.setXY(0.54f, -0.72f, 0f);
        roomB.addObject(roomB.zombie);

        roomTV = new RoomTV();
        roomTV.setSound("tv");
        roomTV.setXY(0f, .59f);
        roomTV.setIndoors(1f);
        roomTV.setSpeed(roomspeed);
        roomTV.hasblood = true;
        roomTV.miny = -1.12f;
        roomTV.maxy = 1.08f;
        roomTV.minx = -0.45f;
        roomTV.maxx = 0.46f;
        roomTV.addObstacle(-.304f, -0.86f, 0.45f, 1.3f);
        roomTV.addObstacle(-.3f, -0.11f, 0.1f, 0.27f);

        roomTV.addExit(roomB, MathLib.NSEW.EAST);
        rooms.add(roomTV);

        roomTV.couch = new BaseObject();
        roomTV.couch.setName3D("couch");
        roomTV.couch.setFacing("n");
        roomTV.couch.setXY(-.1f, 1f, 0f);
        roomTV.addObject(roomTV.couch);

        roomTV.toilet = new Toilet();
        roomTV.toilet.setName3D("toilet");
        roomTV.toilet.setFacing("n");
        roomTV.toilet.setCollide(0.3f);
        roomTV.toilet.setXY(-0.43f, -0.11f, 0f);
        roomTV.addObject(roomTV.toilet);

        roomTV.zombie = new ZombieTV();
        roomTV.zombie.setName3D("zombie");
        roomTV.zombie.setWielding(new String[]{"zombiehead","zombiearmright"});
        roomTV.zombie.setFacing("200");
        roomTV.zombie.setXY(-0.034f, 0.947f, 0f);
        roomTV.zombie.setActionState("sittable");
        roomTV.addObject(roomTV.zombie);

        roomTV.firstaid = new FirstAid();
        roomTV.firstaid.setName3D("firstaid");
        roomTV.firstaid.setFacing("n");
        roomTV.firstaid.setCollide(0.3f);
        roomTV.firstaid.setXY(0.07f, 1.1f, 0f);
        roomTV.addObject(roomTV.firstaid);

        roomTV.zombie2 = new ZombieTV();
        roomTV.zombie2.setName3D("zombie2");
        roomTV.zombie2.setWielding(new String[]{"zombiehead2","zombiearmright"});
        roomTV.zombie2.setFacing("s");
        roomTV.zombie2.setXY(-0.2f, 0.947f, 0f);
        roomTV.zombie2.setActionState("sittable");
        roomTV.addObject(roomTV.zombie2);

        roomTV.tv = new TV();
        roomTV.tv.setName3D("tvon");
        roomTV.tv.setFacing("-135");
        roomTV.tv.setXY(-.315f, .59f, 0f);
        roomTV.addObject(roomTV.tv);

        roomC = new RoomC();
        roomC.setXY(-0.45f, 2.3f);
        roomC.miny = 1.08f;
        roomC.minx = -10f;
        roomC.maxx = 11.4f;
        roomC.maxy = 17f;
        rooms.add(roomC);
        roomC.addExit(roomTV, MathLib.NSEW.SOUTH);

        roomC.vw = new Vw();
        roomC.vw.setFacing("sw");
        // The car starts at a random x from -15 to 5 and y from 10 to 15.
        roomC.vw.setXY((float)(Math.random()*20-15), (float)(Math.random()*5)+10f, 0f);
        roomC.addObject(roomC.vw);
        roomC.vw.dochase = true;


        // Left unconfigured on purpose: RoomC.init places it on first entry.
        roomC.zombie = new ZombieMotorbike();
        roomC.firstaid = new FirstAid();
        roomC.firstaid.setName3D("firstaid");
        roomC.firstaid.setFacing("n");
        roomC.firstaid.setCollide(0.3f);
        roomC.addObject(roomC.firstaid);
        roomC.setRandomPosition(roomC.firstaid);

        roomD = new RoomD();
        roomD.addExit(roomC, MathLib.NSEW.EAST);

        roomD.minx = -19.8f;
        roomD.maxx = -10f;
        roomD.miny = 15f;
        roomD.maxy = 17f;
        roomD.setXY(-13.5f, 16.15f);
        rooms.add(roomD);

        roomD.motorbike = new Motorbike();
        roomD.motorbike.setName3D("motorbike");
        roomD.motorbike.setFacing("sw");
        roomD.motorbike.setXY(-11.53f, 16.8f, 0f);
        roomD.motorbike.setCollide(0.5f);
        roomD.addObject(roomD.motorbike);

        roomE = new RoomE();
        roomE.setSound("surf");
        roomE.minx = -28.5f;
        roomE.maxx = -19.8f;
        roomE.miny = 5f;
        roomE.maxy = 27f;
        roomE.setXY(-23.3f, 16.5f);
        rooms.add(roomE);
        roomE.addExit(roomD, MathLib.NSEW.EAST);
        roomE.boat = new Boat();
        roomE.boat.setCollide(1f);
        roomE.boat.setName3D("boat");
        roomE.boat.setSpeed(boatspeed);
        roomE.boat.setXY(-28.4f, 10f, 0f);
        roomE.boat.setFacing("w");
        roomE.addObject(roomE.boat);

        roomE.zombie = new ZombieBoat();
        roomE.zombie.setName3D("zombie");
        roomE.zombie.setWielding(new String[]{"zombiehead","zombiearmright"});
        roomE.zombie.setAttackMode(AttackMode.AM_ATTACK);
        roomE.zombie.setFacing("w");
        roomE.zombie.setXY(-26.7f, 10f, -.02f);
        roomE.zombie.setActionState("layidle");
        roomE.zombie.setAggressiveAction("zombie");
        roomE.zombie.setChatAction(null);
        roomE.zombie.setHP(4);
        roomE.zombie.setLevel(4);
        roomE.addObject(roomE.zombie);

        roomE.zombie2 = new ZombieBoat();
        roomE.zombie2.setName3D("zombie2");
        roomE.zombie2.setWielding(new String[]{"zombiehead2","zombiearmright"});
        roomE.zombie2.setAttackMode(AttackMode.AM_ATTACK);
        roomE.zombie2.setFacing("w");
        roomE.zombie2.setXY(-26.7f, 11f, -.02f);
        roomE.zombie2.setActionState("layidle");
        roomE.zombie2.setAggressiveAction("zombie");
        roomE.zombie2.setChatAction(null);
        roomE.zombie2.setHP(4);
        roomE.zombie2.setLevel(4);
        roomE.addObject(roomE.zombie2);


        roomF = new RoomF();
        roomF.setSound("sail");
        roomF.hasshotgun = false;
        roomF.minx = -72f;
        roomF.maxx = -28.5f;
        roomF.miny = 5f;
        roomF.maxy = 15f;
        roomF.setXY(-33f, 10f);
        rooms.add(roomF);
        roomF.zombies = new ZombieSea[2];
        // Two sea zombies with no position set; RoomF.heartbeat treats an x of -999 as unplaced
        // and places it relative to maxx.
        for (int i = 0;i < roomF.zombies.length;i++){
            roomF.zombies[i] = new ZombieSea();
            if (i == 0){
                roomF.zombies[i].setName3D("zombie");
            }else{
                roomF.zombies[i].setName3D("zombie2");
            }
            roomF.zombies[i].setFacing("e");
            roomF.zombies[i].setActionState("swim");
            roomF.zombies[i].setWielding(new String[]{"zombiehead","zombiearmright"});
            roomF.zombies[i].setChatChance(.025f);
        }


        roomFinish = new RoomFinish();
        roomFinish.setSound("surf");
        roomFinish.minx = -63.6f;
        roomFinish.maxx = -54.3f;
        roomFinish.miny = 7.7f;
        roomFinish.maxy = 13.3f;
        roomFinish.setXY(-57.3f, 10f);
        rooms.add(roomFinish);
        // add doors
        BaseObject door = new BaseObject();
        door.setName3D("door");
        door.setFacing("n");
        Door thedoor = roomZ.addDoor(roomZ.exits.getExit(MathLib.NSEW.WEST), new Vector3f(2.29f + roomoffset, 0.36f, 0), 0.6f);
        thedoor.objectoffsetx = -0.1f;
        roomA.door = roomA.addDoor(roomA.exits.getExit(MathLib.NSEW.WEST), new Vector3f(1.77f + roomoffset, -1.161f, 0), 0.6f, door);
        // These doors start closed; the room init and ZombieDoor.open open them once the guarding
        // zombie dies.
        roomA.door.open = false;
        roomA.door.objectoffsetx = -0.1f;

        roomA.addDoor(roomA.exits.getExit(MathLib.NSEW.EAST), new Vector3f(2.23f+ roomoffset, 0.36f, 0), 0.4f);
        roomAB.door = roomAB.addDoor(roomAB.exits.getExit(MathLib.NSEW.WEST), new Vector3f(1.77f, -0.9f, 0), 0.4f, door);
        roomAB.door.open = false;
        roomAB.door.objectoffsetx = -0.1f;
        roomB.door = roomB.addDoor(roomB.exits.getExit(MathLib.NSEW.WEST), new Vector3f(0.46f, -1.161f, 0), 0.4f, door);
        roomB.door.open = false;
        roomB.door.objectoffsetx = -0.1f;
        // The TV room's north door stays shut until the toilet scene opens it.
        thedoor = roomTV.addDoor(roomTV.exits.getExit(MathLib.NSEW.NORTH), new Vector3f(-0.39f, 1.08f, 0), 0.4f, door);
        thedoor.open = false;
        thedoor.objectoffsety = 0.1f;
        thedoor.objectoffsetx = 0.06f;
        roomTV.addDoor(roomTV.exits.getExit(MathLib.NSEW.EAST), new Vector3f(0.46f, -1.161f, 0), 0.4f);
        roomC.addDoor(roomC.exits.getExit(MathLib.NSEW.SOUTH), new Vector3f(-0.39f, 1.08f, 0), 0.4f);
        roomC.addDoor(roomC.exits.getExit(MathLib.NSEW.WEST), new Vector3f(-10, 16.25f, 0f), 0.6f);

        RoomObject lastroom = rooms.getLastRoom();
        // A fresh start happens with no saved room or when the last room was roomF or roomZ: the
        // state is reset and the shotgun is placed again. Any other room is resumed directly, with
        // the shotgun wielded if that room allows it.
        if (lastroom == null || lastroom == roomF || lastroom == roomZ){
            stats.removeStat("death");
            Camera.pitch = 0f;
            thisplayer.setZ(0f);
            thisplayer.dead = false;
            score = 0;
            thisplayer.setImmobile(false);
            thisplayer.setHP(100);
            Shotgun shotgun = new Shotgun();
            shotgun.setName3D("shotgun");
            shotgun.setXY(2.57f+roomoffset, 0.55f, 0.14f);
            shotgun.setFacing("sw");
            shotgun.setCollide(0.4f);
            stats.addStat("msg", "You find yourself in a shower", 0f);
            stats.addStat("msg", "The water is running", 6f);
            roomZ.addObject(shotgun);
            thisplayer.movePlayer(roomZ);
            thisplayer.setXY(3.04f+roomoffset, 0.42f, 0f, 0f, 0f);
            thisplayer.setFacing("w");
        }else{
            thisplayer.movePlayer(lastroom);

            if (((RoomZombie)lastroom).hasshotgun){
                ((ZombiePlayer)thisplayer).wield("shotgun");
            }
        }
        stats.addStat("health", null, 0f);
        stats.addStat("score", "0", 0f);
        // Forces the first inside/outside pass so the groups match the starting position.
        hideGroups(true);
    }
    void hideGroups(boolean force){
        boolean inside = false;
        // Inside means camera y below 1.08, the line between roomTV and roomC.
        if (Camera.mudy < 1.08f){
            inside = true;
        }

        if (force || inside != oldinside){
            // Outside scenery is hidden while inside.
            Position position = Renderer.objectsLive.getByName("vistaday");
            if (position != null)
                position.visible = !inside;
            int start = Space.terrain.model.modelItem.getGroupByName("5tv");
            int end = Space.terrain.model.modelItem.getGroupByName("22walls");
            int l =  Space.terrain.model.modelItem.getGroupByName("2");
            int m =  Space.terrain.model.modelItem.getGroupByName("3");
            int n = Space.terrain.model.modelItem.getGroupByName("22wallsalways");
            // Groups from "5tv" through "22walls", and group "3", are shown only inside, and other
            // groups only outside; "2" and "22wallsalways" are left as they are.
            for (int i = 0;i < Space.terrain.model.modelItem.groups.length;i++){
                if (i == l || i == n){
                    // these groups keep their visibility
                }else if ((i >= start && i <= end) || i == l || i == m){
                    Space.terrain.model.modelItem.groups[i].visible = inside;
                }
                else{
                    Space.terrain.model.modelItem.groups[i].visible = !inside;
                }
            }
            Space.terrain.model.vertexUpdated = true;
            oldinside = inside;
        }
    }
}
