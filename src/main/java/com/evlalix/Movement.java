/*
 * Turns touch-HUD input into player movement, using static state shared by all callers: arrow
 * buttons, a centre button, an on-screen ball used as a joystick, drags and flings. Gesture
 * handlers call the no-argument forward, backward, left, right and center, which only add to
 * counters. execute drains those counters through the boolean variants with false, and those
 * variants do the real step, turn or server send. execute also turns a held arrow or a displaced
 * ball into more queued steps, once each movewait milliseconds. The XML constructor must run
 * before initialise, and execute calls initialise2 once after each initialise, when the game has
 * started.
 */
package com.evlalix;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import org.w3c.dom.Element;

public class Movement
{
	/**
	 * When true, a held up or down arrow queues movenum steps per tick instead of one.
	 */
	public static boolean accelerate = false;
	
	public static float initmovespeed;
	public static float movespeed;
	/**
	 * Distance of one forward step; backward uses it negated.
	 */
	public static float moveamt;
	/**
	 * Turn per left or right step, scaled by Room.speed.
	 */
	public static float turnamt;
	
	/**
	 * Steps per second; resetMoveWait turns this into movewait.
	 */
	public static float movespersecond;
	public static float keyspersecond;
	
	public static float initmovespersecond;
	
	public static String upstat;
	public static String centerstat;
	public static String downstat;
	public static String leftstat;
	public static String rightstat;
	public static String ballstat;
	public static String ballbackgroundstat;
	
	public static int hudextrawidth = 0;
	public static int hudextraheight = 0;
	
	/**
	 * -1 means not configured, so initialise2 derives it from the ball background sprite, or falls
	 * back to 32.
	 */
	public static int circleradius = -1;
	
	/**
	 * When false, forward and backward only show the wait message and ballmove ignores touches;
	 * turning still works.
	 */
	public static boolean canmove = true;
	
	static boolean arrowsvisible = true;

	static StatItem centerstatItem;
	static StatItem ballstatItem;
	static StatItem ballbackgroundstatItem;
	
	/**
	 * Starts at -1 so the first execute always passes the movewait check.
	 */
	static long ticktime = -1;
	
	static boolean hasinit2 = false;
	
	public static float oldstickx = -1;
	public static float oldsticky = -1;
	
	/**
	 * Milliseconds between repeat ticks in execute; 100 matches the default of 10 moves per
	 * second.
	 */
	static int movewait = 100;
	static int keywait = -1;
	static boolean keywaitset = false;
	
	static long movediff = 0;
	
	/**
	 * onFling needs both the vertical travel and the vertical velocity to exceed these.
	 */
	public static final float FLING_MIN_DISTANCE = 5;
	public static final float FLING_MIN_VELOCITY = 5;
	
	/**
	 * Queued step counts, raised by the no-argument methods and zeroed by execute.
	 */
	static int forward, backward, left, right, center;
	
	/**
	 * Direction name ("up", "down", "left" or "right", or "center") of the control being held;
	 * null when none, so execute does not repeat.
	 */
	static String activestat;
	static long activestattick;
	
	/**
	 * Order is up, down, left, right, center, ball; setArrows and initialise walk it in that
	 * order.
	 */
	static String[] stats;
	
	static String[] ballstats;
	
	
	Movement()
	{
		hasinit2 = false;
	}
	
	Movement(Element movementxml)
	{
		hasinit2 = false;
		
		turnamt = XML.getFloatAttribute(movementxml, "turnamt", 5);
		moveamt = XML.getFloatAttribute(movementxml, "moveamt", 1);
		movespeed = XML.getFloatAttribute(movementxml, "movespeed", 1);
		
		initmovespeed = movespeed;
		
		upstat = XML.getAttribute(movementxml, "upstat", "");
		downstat = XML.getAttribute(movementxml, "downstat", "");
		leftstat = XML.getAttribute(movementxml, "leftstat", "");
		rightstat = XML.getAttribute(movementxml, "rightstat", "");
		centerstat = XML.getAttribute(movementxml, "centerstat", "");
		ballstat = XML.getAttribute(movementxml, "ballstat", "");
		ballbackgroundstat = XML.getAttribute(movementxml, "ballbackgroundstat", "");
		
		movespersecond = XML.getFloatAttribute(movementxml, "movespersecond", 10);
		keyspersecond = XML.getFloatAttribute(movementxml, "keyspersecond", -1);
		
		// keyspersecond defaults to -1, so keywait follows movewait unless the XML gives a
		// positive rate.
		keywaitset = (keyspersecond > 0);
		
		initmovespersecond = movespersecond;
		
		accelerate = XML.getBooleanAttribute(movementxml, "accelerate", false);
		
		hudextrawidth = XML.getIntegerAttribute(movementxml, "hudextrawidth", 0);
		hudextraheight = XML.getIntegerAttribute(movementxml, "hudextraheight", 0);
		
		circleradius = XML.getIntegerAttribute(movementxml, "circleradius", -1);
		
		// Must come after movespersecond and keyspersecond are read, because the waits are derived
		// from them.
		resetMoveWait();
		
		stats = new String[6];
		stats[0] = upstat;
		stats[1] = downstat;
		stats[2] = leftstat;
		stats[3] = rightstat;
		stats[4] = centerstat;
		stats[5] = ballstat;
		
		ballstats = new String[2];
		ballstats[0] = ballstat;
		ballstats[1] = ballbackgroundstat;
	}
	
	/**
	 * Example: movespersecond 10 gives movewait 100 ms; keyspersecond 4 gives keywait 250 ms. A
	 * rate of 0 gives an infinite float, which the int cast turns into Integer.MAX_VALUE.
	 */
	static void resetMoveWait()
	{
		movewait = (int)(1000f/movespersecond);
		
		if( ! keywaitset)
			keywait = movewait;
		else
			keywait = (int)(1000f/keyspersecond);
	}
	
	static void initialise()
	{
		Misc.stats.initialise();
		
		arrowsvisible = Misc.settings.getBoolean("arrows", true);
		
		// Registers every configured stat. The item whose name equals centerstat is kept, and the
		// last match wins.
		for(int i=0; i < stats.length; i++)
		{
			StatItem statItem = Misc.stats.setStat(stats[i]);
			
			if(centerstat != null && stats[i].equals(centerstat))
				centerstatItem = statItem;
		}
		
		for(int i=0; i < ballstats.length; i++)
		{
			StatItem statItem = Misc.stats.setStat(ballstats[i]);
			
			if(ballstat != null && ballstats[i].equals(ballstat))
				ballstatItem = statItem;
			else if(ballbackgroundstat != null && ballstats[i].equals(ballbackgroundstat))
				ballbackgroundstatItem = statItem;
		}

		// Applies the saved "arrows" setting, default visible, to the sprites just registered.
		setArrows(arrowsvisible);
		
		// Clearing this makes execute run initialise2 again once the game has started.
		hasinit2 = false;
	} 
	
	static void initialise2()
	{
	    if(ballbackgroundstatItem != null)
	    {
	    	// Half the scaled background width. Example: width 128, scale 1, hudscalemetric 1
	    	// gives a radius of 64.
	    	if(circleradius == -1)
	    		circleradius = (int)(Misc.objectList.hudscalemetric*ballbackgroundstatItem.hudSpriteItem.bitmapwidth*ballbackgroundstatItem.hudSpriteItem.scale/2f);

	    	// Centre the ball background around the ball when no position was given
	    	if(ballstatItem != null && ballbackgroundstatItem.hudSpriteItem.x == 0)
	    	{
	    	    // Offsets are half the background size minus half the ball size. Example:
	    	    // background 128 and ball 64, both at scale 1, give 32, so the background sits at
	    	    // ball x − 32 and ball y + 32.
	    	    int xdiff = (int)(ballbackgroundstatItem.hudSpriteItem.bitmapwidth*ballbackgroundstatItem.hudSpriteItem.scale/2);
	    	    xdiff -= (int)(ballstatItem.hudSpriteItem.bitmapwidth*ballstatItem.hudSpriteItem.scale/2);
	    	    
	    	    int ydiff = (int)(ballbackgroundstatItem.hudSpriteItem.bitmapheight*ballbackgroundstatItem.hudSpriteItem.scale/2);
	    	    ydiff -= (int)(ballstatItem.hudSpriteItem.bitmapheight*ballstatItem.hudSpriteItem.scale/2);

	    	    ballbackgroundstatItem.hudSpriteItem.x = ballstatItem.hudSpriteItem.x - xdiff;
		    	ballbackgroundstatItem.hudSpriteItem.y = ballstatItem.hudSpriteItem.y + ydiff;
		    	
	    	    ballbackgroundstatItem.hudSpriteItem.onsurfacechanged = false;
	    	}
	    }
		
	    if(circleradius == -1)
	    	circleradius=32;
		
		// While loading, wasLoading stays set so waitMsg does not show the message again.
		// Otherwise the wait message is hidden.
		if(Misc.loading.isLoading())
			Misc.mudclient3D.wasLoading = true;
		else
		{
			waitMsgVisible(false);
			
			Misc.mudclient3D.wasLoading = false;
		}

	}
	
	/**
	 * Posts a "wait" message to the UI handler with visibility "visible" or "invisible"; nothing
	 * happens while Misc.handler is null.
	 */
	static void waitMsgVisible(boolean visible)
	{
		if(Misc.handler != null)
		{			
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("type", "wait");
			if(visible)
				b.putString("visibility", "visible");
			else
				b.putString("visibility", "invisible");
			msg.setData(b);
			
			Misc.handler.sendMessage(msg);
		}		
	}
	
	/**
	 * Shows the wait message only once: wasLoading is set after the first blocked move while
	 * connected, so repeated presses do not resend it.
	 */
	static void waitMsg()
	{
		if(! Misc.mudclient3D.wasLoading && Misc.connection.isConnected())
		{
			Misc.connection.slowstart();
			
			waitMsgVisible(true);
			
			Misc.mudclient3D.wasLoading = true;
		}
	}
	
	/**
	 * True only when connected, the connection is not a ConnectionFakeMud, and sendxy is
	 * non-empty.
	 */
	static boolean issendxy()
	{
		return (Misc.connection.isConnected() && !(Misc.connection instanceof ConnectionFakeMud) && MudStrings.sendxy != null && ! MudStrings.sendxy.equals(""));
	}
	
	/**
	 * With bundle true, only queues a step. With sendxy active the count is pinned to 1, so many
	 * presses between two execute calls give one step. With false, the step is done: nothing for a
	 * base connection, a local move when offline, a checked coordinate send with sendxy, or else a
	 * move command with the heading.
	 */
	static void forward(boolean bundle)
	{
		if(Misc.loading == null || Misc.loading.isLoading() || Movement.canmove == false)
			waitMsg();
		else
		{
			if(bundle)
			{
				if(issendxy())
					forward = 1;
				else
					forward++;
			}
			else
			{
				if(! Misc.connection.isBase())
				{
					if(! Misc.connection.isConnected())
						You.moveForward(moveamt);
					else if(issendxy())
					{
						float[] newpos = MathLib.vectorMoveFoward(Camera.mudx, Camera.mudy, Camera.mudturn, moveamt);
						
						// The step is sent and applied only when the collision height is not -999;
						// otherwise the player stays put.
						if(Space.getCollisionHeight(newpos[0], newpos[1], Room.level, true) !=  -999)
						{
							Misc.connection.send(MudStrings.sendxy+" "+newpos[0]+","+newpos[1]);
							
							Camera.setXY(newpos[0], newpos[1], Camera.mudz);
						}
					}
					else if(MudStrings.move != null && ! MudStrings.move.equals(""))				
						Misc.connection.send(MudStrings.move+" " + Camera.mudturn);
					
					// The map, move time and pitch are updated even when the collision check
					// refused the step.
					Misc.maps.setXY(Camera.mudx, Camera.mudy, false, true);
					
					You.lastmovetick = System.currentTimeMillis();
					
					Camera.setPitch(Camera.defaultpitch);
				}
			}
		}
	}
	
	static void forward()
	{
		forward(true);
	}
	
	/**
	 * Mirrors forward with -moveamt, and with a move command heading of mudturn − 180.
	 */
	static void backward(boolean bundle)
	{
		if(Misc.loading == null || Misc.loading.isLoading() || Movement.canmove == false)
			waitMsg();
		else
		{
			if(bundle)
			{
				if(issendxy())
					backward = 1;
				else
					backward++;
			}
			else
			{
				if(! Misc.connection.isBase())
				{
					if(! Misc.connection.isConnected())
						You.moveForward(-moveamt);
					else if(issendxy())
					{
						float[] newpos = MathLib.vectorMoveFoward(Camera.mudx, Camera.mudy, Camera.mudturn, -moveamt);
						
						if(Space.getCollisionHeight(newpos[0], newpos[1], Room.level, true) != -999)
						{
							Misc.connection.send(MudStrings.sendxy+" "+newpos[0]+","+newpos[1]);
							
							Camera.setXY(newpos[0], newpos[1], Camera.mudz);
						}
					}
					else if(MudStrings.move != null && ! MudStrings.move.equals(""))
						Misc.connection.send(MudStrings.move+" " + (Camera.mudturn-180));
					
					Misc.maps.setXY(Camera.mudx, Camera.mudy, false, true);
					
					You.lastmovetick = System.currentTimeMillis();
					
					Camera.setPitch(Camera.defaultpitch);
				}
			}
		}
	}
	
	static void backward()
	{
		backward(true);
	}
	
	/**
	 * Unlike forward and backward, canmove does not block turning. Example: turnamt 5 and
	 * Room.speed 1 turn the heading from 90 to 85.
	 */
	static void left(boolean bundle)
	{
		if(Misc.loading == null || Misc.loading.isLoading())
				waitMsg();
		else
		{
			if(bundle)
				left++;
			else
			{
				if(! Misc.connection.isBase())
				{
					if(You.canturn)
						You.setTurn(Camera.mudturn-turnamt*Room.speed);
					
					Camera.setPitch(Camera.defaultpitch);
				}
			}
		}
	}
	
	static void left()
	{
		left(true);
	}
	
	/**
	 * Mirrors left with the turn added. Example: turnamt 5 and Room.speed 1 turn from 90 to 95.
	 */
	static void right(boolean bundle)
	{
		if(Misc.loading == null || Misc.loading.isLoading())
				waitMsg();
		else
		{
			if(bundle)
				right++;
			else
			{
				if(! Misc.connection.isBase())
				{
					
					if(You.canturn)
						You.setTurn(Camera.mudturn+turnamt*Room.speed);
					
					Camera.setPitch(Camera.defaultpitch);
				}
			}
		}
	}
	
	static void right()
	{
		right(true);
	}
	
	/**
	 * A performed centre press sends the centerbutton command, only while connected and only if it
	 * is set.
	 */
	static void center(boolean bundle)
	{
		if(Misc.loading == null || Misc.loading.isLoading())
				waitMsg();
		else
		{
			if(bundle)
				center++;
			else
			{
				if(Misc.connection.isConnected() && MudStrings.centerbutton != null && ! MudStrings.centerbutton.equals(""))
					Misc.connection.send(MudStrings.centerbutton);
			}
		}
	}
	
	static void center()
	{
		center(true);
	}
	
	public static void setArrows(boolean visible)
	{
		arrowsvisible = visible;
		
		for(int i=0; i < stats.length; i++)
		{
			if(stats[i] != null && ! stats[i].equals(""))
			{
		    	String usestat = stats[i];
		    	
		    	if(usestat != null)
				{
			    	StatItem statItem = Misc.stats.getStat(usestat);
			    	
					if(statItem.hudSpriteItem != null)
						statItem.hudSpriteItem.visible = visible;
				}
			}
		}
		
		for(int i=0; i < ballstats.length; i++)
		{
			// Ball stats go through setStat, not getStat, so they are registered if still missing.
			StatItem statItem = Misc.stats.setStat(ballstats[i]);
			
			if(statItem != null && statItem.hudSpriteItem != null)
				statItem.hudSpriteItem.visible = visible;
		}
	}
	
	/**
	 * Maps a direction name to its configured stat. Only an ST_SCREEN stat that is touched at x,y
	 * counts. Returns the direction name rather than the stat name; an unknown direction or an
	 * unset stat gives null.
	 */
	public static String touchHud(String stat, int x, int y)
	{
		if(stat != null && ! stat.equals(""))
		{
	    	HudSpriteItem hudItem = null;
	    	StatItem statItem = null;
	    	String usestat = null;
	    	
			if(stat.equals("up"))
				usestat = upstat;
			else if(stat.equals("down"))
				usestat = downstat;
			else if(stat.equals("left"))
				usestat = leftstat;
			else if(stat.equals("right"))
				usestat = rightstat;
			else if(stat.equals("center"))
				usestat = centerstat;
			
			if(usestat != null && ! usestat.equals(""))
			{
		    	statItem = Misc.stats.getStat(usestat);
		    	
				if(statItem.type == StatType.ST_SCREEN)
					hudItem = statItem.hudSpriteItem;
			}
				                      
	        if(statItem != null && hudItem != null)
	        {
	        	if(statItem.isTouched(x, y))
	        	{
	        		return(stat);
	        	}
	        }
		}
		
		return(null);
	}
	
		
	/**
	 * Checks up, down, left, right, then center, and the first hit wins.
	 */
	public static String touchedStat(MotionEvent e)
	{
		String stat = touchHud("up", (int)e.getX(), (int)e.getY());
		
		if(stat == null)
		{
			stat = touchHud("down", (int)e.getX(), (int)e.getY());
			
			if(stat == null)
			{
				stat = touchHud("left", (int)e.getX(), (int)e.getY());
				
				if(stat == null)
				{
					stat = touchHud("right", (int)e.getX(), (int)e.getY());
					
					if(stat == null)
						stat = touchHud("center", (int)e.getX(), (int)e.getY());
				}
			}
		}
		
		return(stat);
	}
	
	public static void onDown(MotionEvent e)
	{	    
		if(centerstatItem != null)
		{
			boolean donecenter = false;
			
			// Checks every pointer, but fires center at most once per event.
			for(int i=0; i < e.getPointerCount(); i++)
			{
				if( ! donecenter && centerstatItem.isTouched((int)e.getX(i), (int)e.getY(i)))
				{
					donecenter = true;
					
					center();
				}
			}
		}
		
		// The ball follows only the first pointer.
		if(ballstatItem != null && (ballmoving() || inCircle((int)e.getX(), (int)e.getY())))
		{
			ballmove((int)e.getX(), (int)e.getY());
		}
		
		String stat = touchHud("up", (int)e.getX(), (int)e.getY());
		
		if(stat != null)
		{
			forward();
			activestat = stat;
		}
		else
		{
			stat = touchHud("down", (int)e.getX(), (int)e.getY());

			if(stat != null)
			{
				backward();
				activestat = stat;
			}
			else
			{
				stat = touchHud("left", (int)e.getX(), (int)e.getY());
				
				if(stat != null)
				{
					left();
					activestat = stat;
				}
				else
				{
					stat = touchHud("right", (int)e.getX(), (int)e.getY());
					
					if(stat != null)
					{
						right();
						activestat = stat;
					}
					else
					{
						stat = touchHud("center", (int)e.getX(), (int)e.getY());
						
						if(stat != null)
						{
							// center already fired through the pointer loop when centerstatItem
							// exists, so it is called here only otherwise, to avoid a double
							// press.
							if(centerstatItem == null)
								center();
							activestat = stat;
						}
					}
				}
			}
		}
		
		if(stat != null)
			activestattick = System.currentTimeMillis();
    }
	
	public static void onTouch(MotionEvent e)
	{			    
	    if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
		{
	    	if(ballstatItem != null)
	    	{
	    		// Releasing snaps the ball back, which makes ballmoving false and stops the
	    		// joystick motion in execute.
	    		ballstatItem.hudSpriteItem.screenx = ballstatItem.hudSpriteItem.origscreenx;
	    		ballstatItem.hudSpriteItem.screeny = ballstatItem.hudSpriteItem.origscreeny;
	    	}
	    	
			activestat = null;
		}
	    else
	    {
			String touchedstat = touchedStat(e);
			
	    	// Moving within the same control does not re-fire it; only entering a different one
	    	// does. A first touch goes to onDown through the gesture detector alone.
	    	if((activestat == null || ! activestat.equals(touchedstat)) && e.getAction() != MotionEvent.ACTION_DOWN)
	    		onDown(e);
	    }
	}
	
	/**
	 * Sprite y counts from the bottom while touch y counts from the top, hence Renderer.height
	 * minus origscreeny. A point exactly on the radius counts as inside.
	 */
	public static boolean inCircle(int x, int y)
	{
		if(ballstatItem != null && 
		  (MathLib.vectorDistance(x, y, (ballstatItem.hudSpriteItem.origscreenx), Renderer.height - (ballstatItem.hudSpriteItem.origscreeny)) <= circleradius))
			return(true);
		else
			return(false);
	}
	
	public static boolean ballmoving()
	{
		if(ballstatItem != null && (ballstatItem.hudSpriteItem.screenx != ballstatItem.hudSpriteItem.origscreenx || ballstatItem.hudSpriteItem.screeny != ballstatItem.hudSpriteItem.origscreeny))
			return(true);
		else
			return(false);
	}
	
	/**
	 * Outside points are pulled to circleradius from the centre, at the angle MathLib gives from
	 * centre to touch. The stored screeny converts back to bottom-up.
	 */
	public static void ballmove(int x, int y)
	{
		if(canmove)
		{
			int centerx = ballstatItem.hudSpriteItem.origscreenx;
			int centery = Renderer.height - (ballstatItem.hudSpriteItem.origscreeny);
			
			// Clamp the ball to the edge of the circle
			if(! inCircle(x, y))
			{
				float angle = MathLib.getAngleBetweenPoints(new Vector3f(centerx, centery, 0), new Vector3f(x, y, 0));
	
				float[] vect = MathLib.vectorMoveFoward(centerx, centery, angle, circleradius);
				
				x = (int)vect[0];
				y = (int)vect[1];
			}
			
			ballstatItem.hudSpriteItem.screenx = x;
			ballstatItem.hudSpriteItem.screeny = Renderer.height - y;
		}
	}
	
	public static void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// A drag that starts on the ball or continues moving it drives the ball. Any other drag
		// turns and pitches by a fifth of distanceX and distanceY.
		if(ballstatItem != null && (ballmoving() || inCircle((int)e2.getX(), (int)e2.getY())))
			ballmove((int)e2.getX(), (int)e2.getY());
		else if( ! ballmoving() && You.canturn)
		{
			You.setTurn(Camera.mudturn-distanceX/5);
			Camera.setPitch(Camera.pitch-distanceY/5);
		}
	}
	
	public static void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{		
		// The finger moving up the screen (e1 y greater than e2 y) queues one forward step, and
		// moving down queues one backward step.
		if(e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY)
		{
			System.out.println("flingup");
			forward();
		}
		else if(e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY)
		{
			System.out.println("flingdown");
			backward();
		}
	}
	
	/**
	 * Turns are drained before moves, so steps use the new heading. Steps queued later in this
	 * call are carried out on the next call.
	 */
	public static void execute()
	{		
		for(int i=0; i < left; i++)
			left(false);
		left=0;
		
		for(int i=0; i < right; i++)
			right(false);
		right=0;
		
		for(int i=0; i < forward; i++)
			forward(false);
		forward=0;
		
		for(int i=0; i < backward; i++)
			backward(false);
		backward=0;
		
		for(int i=0; i < center; i++)
			center(false);
		center=0;
		
		if(System.currentTimeMillis()-ticktime > movewait)
		{
			// initialise2 waits for Misc.start to fall below -5 with no connection in progress.
			// hasinit2 then blocks further runs until initialise.
			if( ! hasinit2 && Misc.start < -5 && Misc.game.connectionState == ConnectionState.CS_NONE)
			{					
				initialise2();
				
				hasinit2 = true;
			}
			
			if(Movement.ballmoving() && ! Misc.connection.isBase())
			{
				// Screen y grows upward, so pushing the ball up gives a positive speed and forward
				// steps. Example: radius 32 and a displacement of 11 give 0.5, so forward. A
				// displacement of 6 gives 0.27, inside the 0.3 dead zone, so no step.
				float speed = ((float)(ballstatItem.hudSpriteItem.screeny - ballstatItem.hudSpriteItem.origscreeny)/((float)circleradius-10f));
				if(speed < -1f)
					speed = -1;
				else if(speed > 1f)
					speed = 1;
				else if(Math.abs(speed) < .3)
					speed = 0;
				
				// Catches up on missed ticks, capped at 3. Example: movewait 100 with 250 ms
				// elapsed gives 2 steps.
				int num = (int)(System.currentTimeMillis() - ticktime)/movewait;
				if(num < 1)
					num = 1;
				else if(num > 3)
					num = 3;
				if(speed > 0)
				{
					for(int i=0; i < num; i++)
						forward();
				}
				else if(speed < 0)
				{
					for(int i=0; i < num; i++)
						backward();
				}

				float tspeed = Room.speed * (float)(ballstatItem.hudSpriteItem.screenx - ballstatItem.hudSpriteItem.origscreenx) / (float)circleradius;
				
				int tnum = (int)(System.currentTimeMillis() - ticktime)/movewait;
				if(tnum > 3)
					tnum = 3;
				else if(tnum < 1)
					tnum = 1;
				
				// Example: Room.speed 1, a sideways offset of 16 and radius 32 give tspeed 0.5, so
				// 8 × 0.5 = 4; with tnum 2 that is 8, capped to 7 right turns.
				int numi = Math.abs((int)(8f*tspeed))*tnum;
				if(numi > 7)
					numi = 7;
				if(tspeed < 0)
				{
					for(int i=0; i < numi; i++)
						left();
				}
				else if(tspeed > 0)
				{
					for(int i=0; i < numi; i++)
						right();
				}
			}
			else if(activestat != null)
			{
				// Grows with how long the arrow has been held, from 1 to 7. Example: 500 ms at
				// movewait 100 gives 5 turn steps per tick.
				long num = (System.currentTimeMillis() - activestattick)/movewait;
				if(num < 1)
					num = 1;
				else if(num > 7)
					num = 7;
				
				long movenum;
				
				// A real connection gets at most one accelerated step per tick, while offline or
				// fake connections move num steps.
				if(Misc.connection != null && !(Misc.connection instanceof ConnectionFakeMud))
				 	movenum = 1;
				else
					movenum = num;
				
				long turnnum = num;
				
				try
				{
					if(activestat != null)
					{
						if(activestat.equals("up"))
						{
							if( ! accelerate)
								forward();
							else
							{
								for(int i=0; i < movenum; i++)
									forward();
							}
						}
						else if(activestat.equals("down"))
						{
							if( ! accelerate)
								backward();
							else
							{
								for(int i=0; i < movenum; i++)
									backward();
							}
						}
						else if(activestat.equals("left"))
						{
							for(int i=0; i < turnnum; i++)
								left();
						}
						else if(activestat.equals("right"))
						{
							for(int i=0; i < turnnum; i++)
								right();
						}
					}					
				}
				catch(Exception e)
				{
					System.err.println("Error: Movmentend"+e.getMessage());
				}
			}
			
			// Updated only when a tick ran, so the elapsed time keeps growing between ticks.
			ticktime = System.currentTimeMillis();
		}
	}
}
