/*
 * Builds a two-room scene that plays Revelation chapter 13, plus a step-by-step memorization
 * helper for the same text. connect() creates both rooms and every actor at once, but only the
 * beast and the crowd are placed right away; the dragon, image, second beast, fire and worshipper
 * are added later by timed calls. The scene moves forward through commands: room A's first init
 * schedules adddragon, which offers Verse 3; verse3 walks the beast over and schedules moveroomb;
 * room B's first init runs its own timeline and offers Verse 11, which runs the last one. The
 * helper keeps its place in three shared counters that RevPlayer.command steps forward and back.
 */
package com.evlalix;

public class ConnectionRev extends ConnectionFakeMud {
	
	ConnectionRev(){
		// The player must be a RevPlayer so the memorize and verse commands reach the handler
		// below.
		thisplayer = new RevPlayer();
		statlines = new String[] {"msg0","msg1","msg2"};
	}

	void connect(){
		super.connect();				
		

		// Room A is the shore where the player starts; its bounds are x -50 to 50 and y -7 to 0.1,
		// and its menu entry starts the memorization helper.
		roomA = new RoomA();	
		roomA.setXY(1.21f, -4.66f);
		roomA.setSound("surf");
		roomA.miny = -7f; roomA.maxy = .1f; roomA.minx = -50f; roomA.maxx = 50f;		
		roomA.addMenu("memorize", "Memorize");
		rooms.add(roomA);	
		
		// the following is sort of like creating a global. can remove from any roomobject.
		beast = new Monster();
		beast.setName3D("beast");
		beast.setWielding(new String[] {"blood"});
		beast.setFacing("ne");
		beast.setXY(-2f,-15f,-.2f);
		roomA.addObject(beast);

				
		// The dragon is set up here but joins room A only when the adddragon callout runs, 20
		// after the room is first entered.
		dragon = new Monster();
		dragon.setName3D("dragon");
		dragon.setWielding(new String[] {"blood"});
		dragon.setFacing("ne");
		dragon.setXY(.3f,-6.38f,0f);
		
		// Room B lies north of room A; its y range begins at 0.1, where room A's ends.
		roomB = new RoomB();		
		roomB.setXY(-.28f, 7.36f);
		rooms.add(roomB);
		roomB.addExit(roomA, MathLib.NSEW.SOUTH);	
		roomB.miny = .1f; roomB.maxy = 18f; roomB.minx = -4.6f; roomB.maxx = 6f;
		
		// create a crowd just to cheer on the beast.
        roomB.crowd = new BaseObject();
        roomB.crowd.setName3D("crowd");
        roomB.crowd.setXY(.001f,0f,-.4f);
        roomB.crowd.setFacing("n");
        roomB.addObject(roomB.crowd);

		// an image of the beast that is later made to move and roar
        roomB.image = new BaseObject();
        roomB.image.setXY(-.23f, 17.3f, .1f);
        roomB.image.setName3D("image");
        roomB.image.setFacing("s");

        // a second beast that rises up during verse 11
        roomB.beast2 = new Monster();
        roomB.beast2.setName3D("beast2");
        roomB.beast2.setXY(0f, 10f, -.2f);
        roomB.beast2.setFacing("s");

        // fire that comes down from above
        roomB.fire = new BaseObject();
        roomB.fire.setName3D("fire");
        roomB.fire.setXY(-.23f, 17.3f,9f);
        
        // a person in the crowd that worships the image
        roomB.worshipper = new Monster();
        roomB.worshipper.setName3D("worshipper");
        roomB.worshipper.setXY(2.06f,22f,0f);
        roomB.worshipper.setFacing("s");
        
        
		// The player starts at room A's own coordinates.
		thisplayer.movePlayer(roomA);
		thisplayer.setXY(1.21f,-4.66f,0,0,0);
		thisplayer.setFacing("s");
	}
	
    // Revelation chapter 13 in three sections, one spoken line per entry.
    
    String[][] revs = new String[][] {
      {"And I stood upon the sand of the sea", 
       "and saw a beast rise up out of the sea",
       "having seven heads and ten horns",
       "and upon his horns ten crowns",
       "and upon his heads the name of blasphemy.",
       "And the beast which I saw",
       "was like unto a leopard",
       "and his feet were as the feet of a bear",
       "and his mouth as the mouth of a lion",
       "and the dragon gave him his power",
       "and his seat and great authority."},
         
      {"And I saw one of his heads",
       "as it were wounded to death",
       "and his deadly wound was healed",
       "and all the world wondered after the beast",
       "And they worshipped the dragon which",
       "gave power unto the beast",
       "and they worshipped the beast say",
       "Who is like unto the beast?",
       "who is able to make war with him?",
       "And there was given unto him a",
       "mouth speaking great things and blasphemies",
       "and power was given unto him to",
       "continue forty and two months.",
       "And he opened his mouth",
       "in blasphemy against God",
       "to blaspheme his name",
       "and his tabernacle",
       "and them that dwell in heaven.",
       "And it was given unto him to",
       "make war with the saints",
       "and to overcome them",
       "and power was given him over all",
       "kindreds and tongues and nations",
       "And all that dwell upon",
       "the earth shall worship him",
       "whose names are not written",
       "in the book of life of the Lamb",
       "slain from the foundation of the world.",
       "If any man have an ear",
       "let him hear.",
       "He that leadeth into captivity",
       "shall go into captivity",
       "he that killeth with the sword",
       "must be killed with the sword.",
       "Here is the patience and",
       "the faith of the saints."},
         
      {"And I beheld another beast",
       "coming up out of the earth",
       "and he had two horns like a lamb",
       "and he spake as a dragon.",
       "And he exerciseth all the power",
       "of the first beast before him",
       "and causeth the earth and them",
       "which dwell therein to",
       "worship the first beast",
       "whose deadly wound was healed.",
       "And he doeth great wonders",
       "so that he maketh fire come",
       "down from heaven on the",
       "earth in the sight of men",
       "And deceiveth them that dwell",
       "on the earth by the means of those",
       "miracles which he had power to do in",
       "the sight of the beast",
       "saying to them that dwell on the earth",
       "that they should make an",
       "image to the beast",
       "which had the wound by a sword",
       "and did live.",
       "And he had power to give life",
       "unto the image of the beast",
       "that the image of the",
       "beast should both speak",
       "and cause that as many as",
       "would not worship the image",
       "of the beast should be killed.",
       "And he causeth all",
       "both small and great",
       "rich and poor",
       "free and bond to receive",
       "a mark in their right hand",
       "or in their foreheads",
       "And that no man might buy or sell",
       "save he that had the mark",
       "or the name of the beast",
       "or the number of his name",
       "Here is wisdom",
       "Let him that hath understanding",
       "count the number of the beast",
       "for it is the number of a man",
       "and his number is",
       "Six hundred threescore and six"
      }      
    };
    /**
     * revpos2 counts the screens already shown for the current line: 0 shows the new line alone, 1
     * shows every line so far, 2 asks for them from memory, and 3 means the line is done.
     */
    int revpos0, revpos, revpos2; // section, line within section, step within line
    
	
	/**
	 * Player whose command handler drives the memorization helper and both verse timelines; the
	 * base class handles each command first.
	 */
	class RevPlayer extends Player {
	    /**
	     * Commands sent back through the helper's Next and Back buttons.
	     */
	    String nextmemorize = "nextmemorize";
	    String backmemorize = "backmemorize";
	    String fontcolor = "#6666ff";
		void command(String comm){
			super.command(comm);

		    
		    // Back undoes two steps because revpos2 was already incremented after the screen now
		    // shown; with screen 1 shown revpos2 is 2, so going back leaves 0 and the same line's
		    // screen 0 shows again.
		    if(comm.equals(backmemorize)){
		        revpos2-=2; // second pass resees last line.	     
		        // From screen 0, revpos2 becomes -1, so the previous line's screen 0 is shown
		        // instead.
		        if(revpos2 < 0){revpos--; revpos2=0;}
		        // Stepping back past the first line of section 1 or 2 lands on the last line of
		        // the previous section.
		        if(revpos < 0 && revpos0 > 0){revpos0--; revpos=revs[revpos0].length-1; revpos2=0;}
		        if(revpos >= 0){
		            // Turning the command into nextmemorize makes the block below show the
		            // restored position in this same call.
		            comm = nextmemorize;
		        }
		    }
		    if(comm.equals(nextmemorize)){
		        // After the third screen the helper moves on to the next line.
		        if(revpos2 >= 3){revpos++; revpos2=0;}
		        if(revpos < revs[revpos0].length){
                    if(revpos2 == 0){
                        String backaction;
                        // On the first practiced line of section 0, Back sends memorize, which
                        // restarts the helper from its intro screen.
                        if(revpos0 == 0 && revpos == 1) backaction = "memorize";
                        else backaction = backmemorize;              
                        // Each screen pairs its button labels with the commands that come back
                        // into this method.
                        info.addInfo(null, new String[] {"<html>Next say the following out loud:",
                                "<b><font color='"+fontcolor+"'>"+revs[revpos0][revpos]+"</font></b>",
                                null,
                                "Once you said it repeat the above line",
                                "without looking at the text.",
                                "Then click next.</html>"
                                }, "Next", nextmemorize, "Back", backaction, null, null, 0f);                      
                    }
                    else if(revpos2 == 1){
                        // Room for the header, revpos+1 lines, a null entry and three instruction
                        // lines; with revpos 2 that is 8 entries: lines at 1 to 3, null at 4, text
                        // at 5 to 7.
                        String[] msgs = new String[revpos+6];
                        msgs[0] = "<html>Next say the following out loud:";
                        for(int i=0; i <= revpos; i++)
                            msgs[i+1] = "<b><font color='"+fontcolor+"'>"+revs[revpos0][i]+"</font></b>";
                        msgs[revpos+1+1] = null;
                        msgs[revpos+2+1] = "Once you said it repeat the above lines";
                        msgs[revpos+3+1] = "without looking at the text.";
                        msgs[revpos+4+1] = "Then click next.</html>";                     
                        info.addInfo(null, msgs, "Next", nextmemorize, "Back", backmemorize, null, null, 0f);                  
                    }
                    else if(revpos2 == 2){
                        info.addInfo(null, new String[] {"<html>Can you remember the previous "+(revpos+1)+" lines?",
                                "If so repeat them and click 'Next' otherwise",
                                "click back and try again.</html>"
                                }, "Next", nextmemorize, "Back", backmemorize, null, null, 0f);                    
                    } 
		            // Counting the shown screen here is what the Back arithmetic above relies on.
		            revpos2++;
		        }
		        else{
		            // Past the last line: move to the next section, or finish after the third.
		            revpos0++;
		            if(revpos0 <= 2){
		                String[] msg = new String[] {"<html><b>Congrats</b>",
		                        "You've memorized the first third of",
		                        "Chapter 13. Lets move to the second third.",
		                        "",
                                "Say the following out loud:",
		                        "<b><font color='"+fontcolor+"'>"+revs[revpos0][0]+"</font></b>",
		                        null,
		                        "Once you said it repeat the above line",
		                        "without looking at the text.",
		                        "Then click next.</html>"
		                        };
		                // The same congrats text serves both section changes, with entries 1 and 2
		                // rewritten when entering the last section.
		                if(revpos0 == 2){
		                    msg[1] = "You've memorized the second third of";
		                    msg[2] = "Chapter 13. Lets move to the last third.";		                    
		                }
		                // Back gets an empty label and no command on this screen.
		                info.addInfo(null, msg, "Next", nextmemorize, "", null, null, null, 0f);
		                revpos = 1;
		                revpos2 = 0;
		            }
		            else{
		                // Both buttons get empty labels and null commands, so no further helper
		                // command is sent from here.
		                info.addInfo(null, new String[] {
		                        "<html><b>Congratulations!</b>",
		                        "You've memorized revelations!",
	                            "Now try all three sections",
	                            "together. You are on your way",
	                            "to impressing your friends!</html>"
		                        }, "", null, "", null, null, null, 0f);		
		            }
		        }
		    }
		    else if(comm.equals("memorize")){
		        revpos0 = 0;
                revpos = 1;
                revpos2 = 0;
                info.addInfo(null, new String[] {
	                        "<html><b>Memorization helper</b>",
	                        "Want to impress your friends & be",
	                        "able to recite Revelations from memory?",
	                        "Nothing would impress your friends more.",
	                        "",
	                        "Say the following out loud:",
	                        "<b><font color='"+fontcolor+"'>"+revs[revpos0][0]+"</font></b>",
	                        null,
	                        "Once you said it repeat the above line",
	                        "without looking at the text.",
	                        "Then click next.</html>"
	                        }, "Next", nextmemorize, "", null, null, null, 0f);
		    }
		    else if(comm.equals("verse3")){
                // Removing the menu entry keeps the verse from being started twice.
                menu.removeMenu("verse3");
                thisplayer.setFacing("n");
                // The value returned by the first walkto is the start for the later moves, offset
                // by 2 for the beast and 4 for the player.
                beast.setSpeed(1f);
                // first walk to the center of the room
                float tick = beast.walkto(-2f, 0, 0f, true, 0f);
                // then walk to the island
                beast.walkto(-.48f, 8f, tick+2f, true, 0f);
                thisplayer.walkto(-.28f, 1f, tick+4f, true, 0f); // move the player out of the way.
                // moveroomb below is scheduled by name and runs after 20.
                pendingCommands.addCallout("moveroomb", this, 20); // move the player.
            }
            else if(comm.equals("verse11")){
                menu.removeMenu("verse11");
                roomB.setSound("rev11");
                // The beast goes to where the image will stand, so the swap at 4 keeps the spot
                // filled.
                beast.setXY(-.23f, 17.3f, 0, true);
                roomB.removeObject(beast, 4); // remove the beast once it is there
                roomB.addObject(roomB.image, 4); // put the image in its place
                roomB.addObject(roomB.beast2, 6); // put a second beast in place
                roomB.beast2.setZ(0, 8); // raise the second beast up at 8 seconds
                roomB.beast2.setXY(-.14f, 8.74f, 0, true, 10, -1); // crawl to end of island  first
                roomB.crowd.action("worship", 12);
                // Fire falls twice: added at 16, lowered from height 9 to 0 by 18, removed at 20,
                // then raised at x 1 and lowered again from 22 to 24 before leaving at 26.
                roomB.addObject(roomB.fire, 16);
                roomB.fire.setXY(-.23f, 17.3f, 0, true, 18, -1);
                roomB.removeObject(roomB.fire, 20);
                roomB.fire.setXY(1f, 17.3f, 9, true, 22, -1);
                roomB.addObject(roomB.fire, 22.1f);
                roomB.fire.setXY(1f, 17.3f, 0, true, 24, -1);
                roomB.removeObject(roomB.fire, 26);
                // From 30 the image moves and roars, while the player is stepped north toward it
                // at 42, 44 and 48 and the worshipper bows.
                roomB.image.action("move", 30);
                roomB.image.action("move", 32);
                roomB.image.action("lion", 34);
                roomB.image.action("lion", 36);
                roomB.image.action("move", 38);
                roomB.image.action("move", 40);
                roomB.addObject(roomB.worshipper, 42);
                thisplayer.setXY(1.13f, 11.38f, 0f, 42);
                roomB.removeObject(roomB.beast2, 44); // disappear you.
                thisplayer.setXY(1.11f, 13.5f, 0f, 44);
                roomB.image.action("move", 46);
                roomB.worshipper.action("worship", 46);
                thisplayer.setXY(1.13f, 15f, 0f, 48);
                roomB.worshipper.action("worship", 50);
                roomB.image.action("move", 52);
                roomB.worshipper.setXY(2.06f,21f,0f, true, 54, -1);
                // Third section's lines are shown starting at 0, as this verse's sound is set at
                // once.
                msgLine(revs[2],1.5f, 0);
            }
		}

		/**
		 * Runs from the callout set by verse3 and places the player at room B's own coordinates.
		 */
		void moveroomb(){
            thisplayer.movePlayer(roomB);
            thisplayer.setXY(-.28f, 7.36f, 0);		    
		}
	}
	
	
	RoomA roomA;
	
	/**
	 * Opening room; its first init starts the first verse and schedules the dragon.
	 */
	class RoomA extends RoomObject {
		/**
		 * Keeps the opening from replaying when the player returns from room B.
		 */
		boolean havedone = false;
		
		void init(){
			super.init();
			if(!havedone){
				beast.z=0f;
				beast.walkto(1.21f,-5.35f,0f,true,0f);
				
				// Zero walking chance and distance keep the dragon in place until it is added.
				dragon.setWalkingChance(0);
				dragon.setSpeed(.1f);
				dragon.setWalkingDistFromInit(0);
				// Sound and messages both start at 4 so the spoken verse lines up with the text.
				setSound("rev1-2", true, 4);
                pendingCommands.addCallout("adddragon", this, 20); 
				
                msgLine(revs[0], heartbeat/1000, 4);
				havedone = true;
			}
		}
		
		/**
		 * Called by name from the callout; the Verse 3 menu appears 4 after the dragon arrives.
		 */
		void adddragon(){
		    roomA.addObject(dragon);
			beast.setFacing("n");
			
			dragon.walkto(.44f,-6.38f,0f,true,0f);
			menu.addMenu("verse3", "Verse 3", "verse3", null, null, MenuList.MenuType.MT_GENERATED, true, 4);
		}
	}
	
	/**
	 * Shared by every inner class; the beast and dragon move from room A to room B.
	 */
	Monster beast, dragon;
	RoomB roomB;
	
	/**
	 * Arena room whose first init brings in the beast and dragon and runs the timeline for verses
	 * 3 to 10.
	 */
	class RoomB extends RoomObject {	    
	    boolean havedone = false;
	    Monster beast2,worshipper;
	    BaseObject crowd, fire, image;
	    
	    
	    void init(){
	        if(!havedone){ //moved here because we removeObject(beast)
	            setSound(null);
	            // Both leave room A here, so they are no longer there when room B adds them below.
	            roomA.removeObject(beast);
	            roomA.removeObject(dragon);
	        }
	        super.init();
            if(!havedone){
                thisplayer.setXY(-.28f, 1f, 0);
                thisplayer.setFacing("n");
    	
    			dragon.setXY(1.77f,12.22f,0f);
    			// Resetting the initial point centers the one-unit wander below on this new spot.
    			dragon.resetInitXY();
    			beast.setXY(-.48f, 8f, 0f);
    			beast.setFacing("n");
                roomB.addObject(beast);
                roomB.addObject(dragon,4);
                

    			dragon.setWalkingChance(.1f);
    			dragon.setSpeed(.1f);
    			dragon.setWalkingDistFromInit(1); // wander near its starting point
    			// now we can play the sound
                
    			setSound("crowd", true, 12);
                setSound("rev3-10", true, 14);
                setSound("crowd", true, 16);
                // From 18 the beast turns, roars as a lion every 6 from 24 to 36 with the crowd
                // worshipping each time, breathes fire at 42 and 44 while wielding fire, and drops
                // it at 58.
                beast.setFacing("s", true, 18);
                crowd.action("worship", 20);
                beast.removeWielding(false, 22);
                beast.setFacing("n",true,24);
                beast.action("lion", 24);
                crowd.action("worship", 24);
                beast.action("lion", 30);
                crowd.action("worship", 30);
                beast.action("lion", 36);
                crowd.action("worship", 36);
                beast.action("fireroar", 42);
                beast.action("fireroar", 44);
                beast.setWielding(new String[] {"fire"},true, 44);
                beast.action("lion", 48);
                crowd.action("worship", 48);
                beast.action("lion", 54);
                crowd.action("worship", 54);
                beast.removeWielding(false, 58);
                // offer the next verse
                menu.addMenu("verse11", "Verse 11", "verse11", null, null, MenuList.MenuType.MT_GENERATED, true, 68);

                // Second section's lines start at 14, together with the rev3-10 sound.
                msgLine(revs[1],1.6f, 14);
                
                havedone = true;
            }
		}
	}
}
