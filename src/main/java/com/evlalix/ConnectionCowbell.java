/*
 * Builds a small scripted scene on top of ConnectionFakeMud and plays it back with timed calls.
 * The constructor prepares one cowbell sample and a volume level. connect() then creates three
 * linked rooms, two performers, a door and a looping car. CowbellPlayer turns menu commands into
 * timed actions, messages, menus and sounds for those objects. The roomA, roomC and roomD fields
 * are only set inside connect(), so player commands that use them depend on connect() having run
 * first. The drums counter ties three commands together: playalong resets it, drumstick increments
 * it, and finishsong reads it.
 */
package com.evlalix;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class ConnectionCowbell extends ConnectionFakeMud
{
    /**
     * Shared by the constructor, which loads the sample, and CowbellPlayer.command("drumstick"),
     * which plays it; it allows at most four streams at once.
     */
    SoundPool soundPool;
    /**
     * Maps the local key 1 to the sample ID that SoundPool.load returned, so play() can find the
     * cowbell sample by that key.
     */
    HashMap<Integer, Integer> soundsMap;
    /**
     * A 0..1 gain taken from the music stream's volume and used for both stereo channels when the
     * cowbell plays.
     */
    float volume;
    
    ConnectionCowbell()
    {
        // thisplayer is replaced with CowbellPlayer so that every command and move in this scene
        // goes through its overrides.
        thisplayer = new CowbellPlayer();
        statlines = new String [] { "msg" };
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundsMap = new HashMap<Integer, Integer>();
        soundsMap.put(1, soundPool.load(Misc.mudclient3D, Resource.getResourceIdentifier("raw", "cowbell"), 1));
        AudioManager audioManager = (AudioManager) Misc.mudclient3D.getSystemService(Misc.mudclient3D.AUDIO_SERVICE);
        float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is read only once, here, so later changes to the device volume are not picked
        // up. For example, a current volume of 6 with a maximum of 15 gives 0.4.
        volume = streamVolumeCurrent / streamVolumeMax;
    }
    
    void connect()
    {
        // Calls super.connect() first and only then builds the rooms and adds them to rooms.
        super.connect();
        
        roomA = new RoomA();
        roomA.setXY(0.094f, -0.56f);
        roomA.miny = -0.6f;
        roomA.maxy = 0.6f;
        roomA.minx = -0.31f;
        roomA.maxx = 0.4f;
        rooms.add(roomA);
        // A non-passable block near the top of the studio that surrounds the performers' area.
        roomA.addObstacle(-0.1f, 0.45f, 0.7f, 0.2f, false);
        
        roomA.bruce = new Monster();
        roomA.bruce.setName3D("bruce");
        roomA.bruce.setXY(-0.173f, 0.56f, 0.0f);
        roomA.bruce.setFacing("s");
        roomA.addObject(roomA.bruce);

        roomA.gene = new Monster();
        roomA.gene.setName3D("gene");
        roomA.gene.setXY(0.0f, 0.03f, 0.0f);
        roomA.gene.setFacing("s");
        roomA.gene.setWielding(new String[] { "cowbell", "drumstick" });
        roomA.addObject(roomA.gene);

        roomA.door = new BaseObject();
        roomA.door.setName3D("door");
        roomA.door.setXY(0.25f, 0.5f, 0.0f);
        roomA.door.setFacing("n");
        roomA.addObject(roomA.door);

        roomC = new RoomC();
        roomC.setXY(0.094f, -0.95f);
        roomC.maxy = -0.6f;
        roomC.miny = -1.34f;
        roomC.minx = -0.15f;
        roomC.maxx = 0.84f;
        rooms.add(roomC);
        roomC.addExit(roomA, MathLib.NSEW.NORTH);
        roomC.addObstacle(0.6f, -1.25f, 0.4f, 0.4f, false);
        
        roomD = new RoomD();
        roomD.setSound("traffic");
        roomD.setXY(2.0f, 0.0f);
        roomD.minx = -0.6f;
        // setSpeed(2.0f) on the street room and on the car changes how fast things move there. Its
        // units are defined by the base classes.
        roomD.setSpeed(2.0f);
        roomD.maxx = 5.0f;
        roomD.miny = -5.0f;
        roomD.maxy = 0.85f;
        rooms.add(roomD);
        roomC.addExit(roomD, MathLib.NSEW.EAST);
        // A portal in the street that sends the player back to the foyer.
        roomD.addPortal(0.6f, -0.90f, 0.4f, 0.4f, roomC);
        roomD.addObstacle(0.1f, 0.1f, 2.0f, 1.8f, false);
        roomD.addObstacle(0.094f, -1.05f, 1.0f, 1.0f, false);
        
        roomD.car = new Car();
        roomD.car.setName3D("car");
        roomD.car.setXY(7.0f, -4.0f, 0.0f);
        roomD.car.setFacing("n");
        roomD.car.setSpeed(1.0f);
        roomD.addObject(roomD.car);
        
        roomA.addDoor(roomA.exits.getExit(MathLib.NSEW.SOUTH), new Vector3f(0.13f, -0.6f, 0.0f), 0.3f);
        roomC.addDoor(roomC.exits.getExit(MathLib.NSEW.NORTH), new Vector3f(0.13f, -0.6f, 0.0f), 0.3f);

        // Puts the player back in the last room if one is recorded. Otherwise the player starts at
        // the studio entrance facing north.
        RoomObject lastroom = rooms.getLastRoom();
        if(lastroom == null)
        {
            thisplayer.movePlayer(roomA);
            thisplayer.setXY(0.094f, -0.56f, 0.0f, 0.0f, 0.0f);
            thisplayer.setFacing("n");
        }
        else
            thisplayer.movePlayer(lastroom);
    }
    
    RoomA roomA;
    RoomC roomC;
    RoomD roomD;
    
    class RoomA extends RoomObject
    {
        Monster gene;
        Monster bruce;
        BaseObject door;
        
        /**
         * Entering the studio clears the room sound, puts both performers back at their start
         * positions and adds the Cowbell menu. It then starts the scripted performance, which only
         * runs if the player holds no cowbell.
         */
        void init()
        {
            setSound("");
            gene.setToInitXY();
            bruce.setToInitXY();
            super.init();
            menu.addMenu("cowbell", "Cowbell", "cowbell", null, "cowbellicon", MenuList.MenuType.MT_GENERATED, true, 0.0f);
            geneBruce();
        }
        
        /**
         * False until the first performance. Every later call adds random extra delay to the start
         * time.
         */
        boolean before = false;
        void geneBruce()
        {
            // The script only runs while You has no attached actor, which is the same test the
            // cowbell command uses to tell that the player is not holding the cowbell.
            if(You.mobBase == null || You.mobBase.actor == null)
            {
                // Every scheduled time below is counted from this offset. The first time it is
                // exactly 6, and later it is 6 plus a value in [0,10). For example, with a random
                // value of 0.3 the offset is 9, so "The magic begins" shows at 19 and the menus
                // appear from 51.
                float offset = 6.0f;
                if(before)
                    offset += Math.random() * 10.0f;
                else
                    before = true;
                
                // Removes the replay entry while the performance runs. Returning the cowbell adds
                // it again.
                menu.removeMenu("genebruce");
                setSound("dontfearthereaper", true, offset);
                msgLine("In Studio");
                msgLine("The magic begins", 10.0f + offset);
                msgLine("All", 12.0f + offset);
                msgLine("our times", 14.0f + offset);
                msgLine("have come", 16.0f + offset);
                msgLine("Here", 18.0f + offset);
                msgLine("but now", 20.0f + offset);
                msgLine("there gone", 22.0f + offset);

                gene.action("clap", 2.0f + offset);
                gene.action("clap", 4.0f + offset);
                gene.action("dancecowbell", 6.0f + offset);
                bruce.action("dance", 6.0f + offset);
                bruce.setFacing("e", true, 20.0f + offset);
                bruce.setXY(0.4f, 0.56f, 0.0f, true, 20.0f + offset);
                gene.action("idle", 22.0f + offset);
                // The door turns at 24 + offset. Once its turn is no longer 0, CowbellPlayer.move
                // stops holding the player below y = 0.37.
                door.setFacing("se", true, 24.0f + offset);
                bruce.setXY(0.29f, 0.03f, 0.0f, true, 27.0f + offset);
                bruce.setFacing("s", true, 27.0f + offset);

                bruce.setFacing("c", true, 30.0f + offset);
                bruce.action("prescription", 32.0f + offset);
                gene.setFacing("e", true, 41.0f + offset);
                gene.action("featurethecowbell", 41.0f + offset);
                gene.setFacing("c", true, 48.0f + offset);
                bruce.setFacing("w", true, 50.0f + offset);
                bruce.action("gottahavemorecowbell", 50.0f + offset);
                bruce.setFacing("c", true, 53.0f + offset);
                
                // The Studio, Bruce and Gene menus appear a moment after "featurethecowbell"
                // starts at 41 + offset. The small steps such as 42.05 and 42.06 set the order in
                // which the entries are added.
                menu.addMenu("studio", "Studio", "studio", null, "studio", MenuList.MenuType.MT_GENERATED, true, 42.0f + offset);
                menu.addMenu("bruce", "Bruce", null, null, "bruce", MenuList.MenuType.MT_GENERATED, true, 42.05f + offset);
                menu.addMenu("bruce", "Im Bruce Dickinson", "brucedickinson", null, null, MenuList.MenuType.MT_GENERATED, true, 42.06f + offset);
                menu.addMenu("bruce", "Pants 1 leg", "pantslegtime", null, null, MenuList.MenuType.MT_GENERATED, true, 42.06f + offset);
                menu.addMenu("bruce", "Dynamite", "dynamite", null, null, MenuList.MenuType.MT_GENERATED, true, 42.06f + offset);
                menu.addMenu("gene", "Gene", null, null, "gene", MenuList.MenuType.MT_GENERATED, true, 42.0f + offset);
                menu.addMenu("gene", "Pull it back", "pullitbackalittle", null, null, MenuList.MenuType.MT_GENERATED, true, 42.1f + offset);
                menu.addMenu("gene", "Give him more", "givehimorecowbell", null, null, MenuList.MenuType.MT_GENERATED, true, 42.1f + offset);
            }
        }
    }
    
    class RoomC extends RoomObject
    {
        void init()
        {
            super.init();
            msgLine("Studio Foyer");
        }
    }
    
    class RoomD extends RoomObject
    {
        Car car;
        
        void init()
        {
            super.init();
            msgLine("Outside Studio");
        }
        
        /**
         * Ignores the direction. The player can leave the street only while the camera's x
         * position is above 0.
         */
        boolean canGo(MathLib.NSEW dir)
        {
            return Camera.mudx > 0.0f;
        }
    }
    
    class Car extends BaseObject
    {
        void init()
        {
            super.init();
            // The first pass of the car is scheduled at a random time between 0 and 20 after the
            // room is initialised.
            pendingCommands.addCallout("go", this, (float)Math.random()*20.0f);
        }
        
        /**
         * Each pass puts the car back at its start (7, -4), drives it to (-9, -4) and schedules
         * the next pass once the drive has taken its time plus up to 20 more.
         */
        void go()
        {
            action("carpass");
            setXY(initx, inity, 0.0f, true, 0.0f, 0.0f);
            float tick = walkto(-9.0f, -4.0f, 0.0f, false, 0.0f);
            // Removing the old "go" callout before adding the new one keeps only one pass pending.
            // For example, a walk time of 8 and a random value of 5 schedule the next pass at 13.
            pendingCommands.removeCallout("go");
            pendingCommands.addCallout("go", this, (float)Math.random()*20.0f + tick);
        }
    }
    
    class CowbellPlayer extends Player
    {
        /**
         * Starting at -1 means the first strike always passes the 50 ms gap check.
         */
        long lastdrumstick = -1;
        
        void command(String comm)
        {
            super.command(comm);

            if(comm.equals("genebruce"))
            {
                roomA.geneBruce();
            }
            
            else if(comm.equals("drumstick"))
            {
                if(You.mobBase != null && You.mobBase.actor != null)
                {
                    // Strikes closer together than 50 ms are ignored, so they neither play a sound
                    // nor count toward drums.
                    if (System.currentTimeMillis() - lastdrumstick > 50) 
                    {
                        lastdrumstick = System.currentTimeMillis();
                        ActorAnimation animation = Misc.actorAnimations.getActorAnimation("cowbellstick", "strike");
                        You.mobBase.actor.model.animation = null;
                        You.mobBase.actor.setAnimation(animation);
                        // Plays sample key 1 at the stored volume on both channels, with priority
                        // 100, no looping (0) and normal speed (1.0).
                        soundPool.play(soundsMap.get(1), volume, volume, 100, 0, 1.0f);
                        drums++;
                    }
                }
            }
            
            else if(comm.equals("playalong"))
            {
                // A pending "finishsong" callout means a play-along is already running, so a
                // second request does nothing.
                if(pendingCommands.findCallout("finishsong") == null)
                {
                    float tick = roomA.gene.walkto(roomA.gene.initx, roomA.gene.inity, 0.0f, true, 0.0f);
                    roomA.playSound("dontfearthereaper2", 2.0f + tick);
                    msgLine("Gene:I'll go to the mic", 0.0f);
                    msgLine("Gene:Lets see how you go", 2.0f + tick);
                    roomA.gene.setFacing("s", true, 2.0f + tick);
                    roomA.gene.action("dance", 6.0f + tick);
                    roomA.bruce.action("idle");
                    drums = 0;
                    // After 150 finishsong() judges the strikes counted since drums was reset just
                    // above.
                    pendingCommands.addCallout("finishsong", this, 150);
                }
            }
            
            else if(comm.equals("cowbell"))
            {
                // Having an attached actor means the player is holding the cowbell, so this branch
                // takes it back. The else branch hands it over.
                if(You.mobBase != null && You.mobBase.actor != null)
                {
                    // Clearing pending commands also cancels any play-along finishsong callout
                    // that has not fired yet, along with the remaining scripted steps.
                    pendingCommands.clear();
                    msgLine(new String[] { "Gene:Thanks for returning them." });
                    menu.addMenu("cowbell", "Cowbell", "cowbell", null, "cowbellicon", MenuList.MenuType.MT_GENERATED, false, 0.0f);
                    thisplayer.youObject(null);
                    roomA.gene.setWielding(new String[] { "cowbell", "drumstick" }, true, 0.0f);
                    float tick = roomA.gene.walkto(roomA.gene.initx, roomA.gene.inity, 2.0f, true, 0.0f);
                    roomA.gene.setFacing("s", true, 2.0f + tick);
                    stats.removeStat("centerdrumstick");
                    menu.removeMenu("cowbellplay");
                    
                    roomA.gene.action("idle");
                    roomA.bruce.action("idle");
                    roomA.playSound(null, 2.0f);
                    
                    menu.addMenu("genebruce", "Gene&Bruce", "genebruce", null, "gene", MenuList.MenuType.MT_GENERATED, true, 2.0f);
                }
                else 
                {
                    // The cowbell is only handed over when the player is holding nothing.
                    if(!(thisplayer.wielding == null || thisplayer.wielding.length == 0))
                        return;

                    pendingCommands.clear();
                    float tick = roomA.gene.walkto(thisplayer, 0.3f);
                    roomA.gene.action("give", tick);

                    msgLine(new String[] { "Gene:Hey - take these.", "Gene:Click 'Play Along' to see how you go", "Touch the cowbell right to play cowbell" }, 4.0f, tick);
                    // Two removals, which match the two items Gene was given with setWielding.
                    roomA.gene.removeWielding(false, 2.3f + tick);
                    roomA.gene.removeWielding(false, 2.3f + tick);
                    thisplayer.youObject("cowbellstick", 2.3f + tick);
                    menu.addMenu("cowbellplay", "Play Along", "playalong", "00ff00", "studio", MenuList.MenuType.MT_GENERATED, true, 4.0f + tick);
                    stats.addStat("centerdrumstick", null, 2.3f + tick);
                    menu.addMenu("cowbell", "Return Cowbell", "cowbell", null, "cowbellicon", MenuList.MenuType.MT_GENERATED, false, 0.0f);
                    menu.removeMenu("bruce");
                    menu.removeMenu("gene");
                }                
            }
            
            else if(comm.equals("brucedickinson"))
            {
                roomA.bruce.action("brucedickinson");
            }
            
            else if(comm.equals("pantslegtime"))
            {
                roomA.bruce.action("pantslegtime");
            }

            else if(comm.equals("dynamite"))
            {
                roomA.bruce.action("dynamite");
            }
            
            else if(comm.equals("givehimorecowbell"))
            {
                roomA.gene.action("givehimorecowbell");
            }
            
            else if(comm.equals("pullitbackalittle"))
            {
                roomA.gene.action("pullitbackalittle");
            }
            
            else if(comm.equals("studio"))
            {
                msgLine("Bruce goes back to the studio");
                roomA.bruce.setFacing("n");
                menu.removeMenu("studio");
                menu.removeMenu("bruce");
                menu.removeMenu("gene");
                roomA.bruce.setXY(0.4f, 1.1f, 0.0f, true, 3.0f);
                roomA.bruce.setFacing("n", true, 5.0f);
                roomA.door.setFacing("n", true, 9.0f);
                roomA.bruce.setFacing("w", true, 9.0f);
                roomA.bruce.setXY(0.173f, 0.66f, 0.0f, true, 11.0f);
                roomA.bruce.setFacing("s", true, 13.0f);
                roomA.setSound(null, true, 13.0f);
            }
        }
        
        /**
         * Runs the normal move first and then corrects the camera position when the player is in
         * the studio.
         */
        void move(float dir)
        {
            super.move(dir);
            
            // keep the player out of the studio while its door is shut
            if(currentroom == roomA)
            {
                // A door that has not been created or placed counts as shut, the same as a door
                // whose turn is still 0.
                if(roomA.door == null || 
                    roomA.door.mobBase == null || 
                    roomA.door.mobBase.position == null || 
                    roomA.door.mobBase.position.turn == 0.0f)
                {
                    // A y value above 0.37 is pulled back to 0.37. For example, 0.5 becomes 0.37.
                    if(Camera.mudy > 0.37f)
                    Camera.mudy = 0.37f;
                }
            }
        }
        
        /**
         * Counts cowbell strikes since the last play-along started.
         */
        int drums = 0;
        void finishsong()
        {
            // It takes at least 21 counted strikes to earn praise. Exactly 20 gets the "not even
            // trying" reply.
            if(drums > 20)
            {
                msgLine(new String[] {"Gene:Excellent job!", "Gene:That was great!" });
                roomA.gene.action("clap");
                roomA.bruce.action("clap");
            }
            else
            {
                msgLine(new String[] {"Gene:Hey!", "Gene:You werent even trying." });
                roomA.gene.action("idle");
                roomA.bruce.action("idle");
            }
        }
        
        void movePlayer(RoomObject room)
        {
            // Pending callouts are dropped before the move, so scripted steps for the old room do
            // not fire after the player has left.
            pendingCommands.clear();
            super.movePlayer(room);
        }
    }
}
