/*
 * Drives the player's own body in the scene: an optional body model, its wielded items and action
 * objects, and how they follow the camera. setXY and setTurn push position and heading into the
 * camera and, while connected to a server, report changes of facing. Each execute call compares
 * the camera with the last values it saw, places the body ahead of the camera, starts or stops the
 * walk animation, and carries Weather's rain object along. The body's position snaps to its
 * target, while its heading eases toward the target turn by elapsed milliseconds.
 */
package com.evlalix;

import org.w3c.dom.Element;

public class You {
	/**
	 * Height offset added to the camera height when placing the body and action objects.
	 */
	public static float wieldheightoffset = 0.115f;
	
	public static float wielddist = 0.06f; //distance were first person items are placed
	
	static boolean canturn = true; //wether the player can turn themselves
		
	static float origspeed, speed;
	static float speedfactor = 1;
	
	/**
	 * Set on the first setXY made while connected, so the handling for a refused position runs
	 * only once.
	 */
	static boolean hassetxy = false;
	
	/**
	 * lastmove is -1 while idle and otherwise the time of the latest movement, which lets execute
	 * start the walk animation once and stop it after 500 ms without movement.
	 */
	static long lastmove = -1, lastmovetick;
	/**
	 * The -999 values differ from any real camera value, so the first execute treats the camera as
	 * having moved.
	 */
	static float lastcurx = -999, lastcury = -999;
	static float lastcurturn = -999;
	static String lastmudturn;//the mudturn last sent to the mud server
	
	/**
	 * force makes the next execute reposition the body even when the camera has not moved; flip
	 * holds the millisecond time a flip began, or -1.
	 */
	static boolean force; 
	static long flip = -1;

	static float mudturn = -999; //the angle the player should be facing (towards the camera)
	
	static Vector3f mobbasepos; //the target position of the player's mobBase to be lerped towards
	
	static MobBase mobBase;

	static long lasttick = -1;
	
	/**
	 * With an element, a zero wielddist combined with a positive third-person distance is raised
	 * to 0.01, so the body still sits a little ahead of the camera.
	 */
	You(Element youxml) {
		speed = Movement.movespeed;
		if (youxml != null) {
			wieldheightoffset = XML.getFloatAttribute(youxml, "wieldheightoffset", 0.115f);
			wielddist = XML.getFloatAttribute(youxml, "wielddist", 0.06f);
			if ((wielddist == 0) && (Camera.thirdpersondist > 0)) {
				wielddist = 0.01f;
			}
		}
	}

	/**
	 * With a body, the body performs the action; without one, only the sound of the matching
	 * player action is played.
	 */
	public static void setAction(String actionname) {
		if (mobBase != null) {
			mobBase.action(actionname);
		} else {
			Action action = Misc.actions.getAction("", actionname, ActionTypes.AT_YOU, 0, null, false, null);
			if ((action != null) && (action.sound != null) && (!action.sound.equals(""))) {
				SoundItem youSoundItem = Misc.sounds.getSoundItem(action.sound);
				if (youSoundItem != null) {
					youSoundItem.play(0, 0, 0, -1);
				}
			}
		}
	}
	
	/**
	 * The old body's live objects are cleared first. An empty name or "0" sets a first-person
	 * camera distance; any other name loads a new body and restores the third-person distance, and
	 * force makes the next execute place it.
	 */
	public static void setObject(String objectname) {
		if ((mobBase != null) && (mobBase.position != null)) {
			mobBase.position.clearObjectsLive();
		}
		
		if ((objectname == null) || objectname.equals("") || objectname.equals("0")) {
			Camera.usethirdpersondist = 0;
		} else {
			mobBase = new MobBase();
			mobBase.loadObject(objectname);
			Camera.usethirdpersondist = Camera.thirdpersondist;
		}
		force = true;
	}
	
	public static void setWield(String objectname, String initaction) {
		if (mobBase != null) {
			mobBase.wield(objectname, initaction);
		}
	}
	
	public static void removeWield(String objectname) {
		if (mobBase != null) {
			mobBase.removeWield(objectname);
		}
	}

	public static void texture(String texture, String replace) {
		if (mobBase != null) {
			mobBase.texture(texture, replace);
		}
	}

	/**
	 * For example, moving 2 units with time 4 gives speed 0.5, while a time of 0 or -1 resets
	 * speed to the default move speed.
	 */
	public static void setXY(float xi, float yi, float zi, float time) { //time=-1 is instant
		boolean ok = Camera.setXY(xi, yi, zi);
		// If the camera refuses the first placement after connecting, the server position is set
		// to -999.
		if (!hassetxy && Misc.connection.isConnected()) {
			if (!ok) {
				Camera.mudx = -999;
				Camera.mudy = -999;
			}
			hassetxy = true;
		}
		if (time > 0) {
			speed = MathLib.vectorDistance(xi, yi, Camera.curx, Camera.cury) / time;
		} else {
			speed = Movement.movespeed;
		}
	}
	
	public static void setXY(float xi, float yi, float zi) {
		setXY(xi, yi, zi, -1);
	}
		
	/**
	 * Unlike setTurn, this sends the facing command on every call, without touching the camera or
	 * checking the connection.
	 */
	public static void doTurn(float turni) {
		if ((MudStrings.facing != null) && !MudStrings.facing.equals("")) {
			String mudturn = MathLib.dirFromAngleStr(turni);
			Misc.connection.send(MudStrings.facing + " " + mudturn);
		}
	}
	
	/**
	 * The facing command goes out only over a real server connection with a known room, and only
	 * when the direction string changes, so small turns within one direction send nothing.
	 */
	public static void setTurn(float turni) {
		Camera.setTurn(turni);
		if ((Misc.connection != null) && Misc.connection.isConnected()) {
			if (Room.mudpos != null) {
				if (!(Misc.connection instanceof ConnectionFakeMud)) {
					if ((MudStrings.facing != null) && !MudStrings.facing.equals("")) {
						String mudturn = MathLib.dirFromAngleStr(turni);
						if (!mudturn.equals(lastmudturn)) {
							Misc.connection.send(MudStrings.facing + " " + mudturn);
							lastmudturn = mudturn;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Steps from the server-side position along the server-side heading, not from the camera's
	 * current position.
	 */
	static void moveForward(float dist) {
		float newpos[] = MathLib.vectorMoveFoward(Camera.mudx, Camera.mudy, Camera.mudturn, dist);
		setXY(newpos[0], newpos[1], Camera.mudz);
	}

	public static void execute() {
		
		// An action object is removed once its expiry time passes, and the lights are asked to
		// refresh.
		if ((mobBase != null) && (mobBase.actionobject != null)) {
			if (System.currentTimeMillis() > mobBase.actionobjecttick) {
				mobBase.actionobject.clearObjectsLive();
				Misc.lights.refresh = true;
				mobBase.actionobject = null;
			}
		}
		
		if (force || (flip > 0) || (lastcurx != Camera.curx) || (Camera.cury != lastcury) || (lastcurturn != Camera.curturn)) {
			force = false;
			
			if ((mobBase != null) && (mobBase.position != null)) {
				float objectwieldx, objectwieldy, objectwieldz;
				float objectwieldturn;
				if (mobBase.object3D != null) {
					objectwieldx = mobBase.object3D.wieldx;
					objectwieldy = mobBase.object3D.wieldy;
					objectwieldz = mobBase.object3D.wieldz;
					objectwieldturn = mobBase.object3D.wieldturn;
				} else {
					objectwieldx = 0; objectwieldy = 0; objectwieldz = 0;
					objectwieldturn = 0;
				}
							
				// During a flip the body faces 180 degrees the other way for one second, after
				// which flip goes back to -1.
				if (flip > 0) {
					mudturn = 180 + Camera.curturn + objectwieldturn;
					if (System.currentTimeMillis() - flip > 1000) {
						flip = -1;
					}
				} else {
					mudturn = Camera.curturn + objectwieldturn;	
				}
				
				// The walk animation starts only on the first move after being idle; later moves
				// just refresh lastmove.
				if ((Camera.curx != lastcurx) || (Camera.cury != lastcury)) {
					if (lastmove == -1) {
						mobBase.move();
					}
					lastmove = System.currentTimeMillis();
				}
				
				// The body's target is wielddist plus the model's wieldy ahead of the camera along
				// its heading; an action object with a positive objecty is instead placed objecty
				// plus wieldy ahead, at body height.
				float newpos[] = MathLib.vectorMoveFoward(Camera.curx, Camera.cury,
						Camera.curturn, wielddist + objectwieldy);
				mobbasepos = new Vector3f(newpos[0], newpos[1], 0);
				
				if ((mobBase != null) && (mobBase.actionobject != null) && (mobBase.action != null) && (mobBase.action.objecty > 0)) {
					newpos = MathLib.vectorMoveFoward(Camera.curx, Camera.cury, Camera.curturn, mobBase.action.objecty + objectwieldy);				
					mobBase.actionobject.setXY(newpos[0], newpos[1],
							wieldheightoffset + objectwieldz + Camera.curz, Room.level);
				}
			}
			
			// The rain object is kept one unit in front of the camera.
			if (Weather.rainposition != null) {
				float newpos[] = MathLib.vectorMoveFoward(Camera.curx, Camera.cury,
						Camera.curturn, 1);
				Weather.rainposition.setXY(newpos[0], newpos[1],
						Camera.curz, Room.level);			
			}
			lastcurx = Camera.curx;
			lastcury = Camera.cury;
			lastcurturn = Camera.curturn;
		} else {
			// nothing has moved: stop the walking animation after half a second
			if ((lastmove > 0) && (System.currentTimeMillis() - lastmove > 500)) {
				if ((mobBase != null) && (mobBase.position != null)) {
					mobBase.stopreal();
					lastmove = -1;
				}
			}
		}
		
		if ((mobbasepos != null) && (mobBase != null) && (mobBase.position != null)) {
			if ((mobBase.position.x != mobbasepos.x) ||
					(mobBase.position.y != mobbasepos.y) ||
					(mudturn != mobBase.position.turn)) {
				float lerp;
				
				lerp = 0.1f * MathLib.vectorDistance(mobBase.position.x, mobBase.position.y, mobbasepos.x, mobbasepos.y) *
					(System.currentTimeMillis() - lasttick);
				lerp = 1;
		
				// With lerp at 1, the body lands on its target in a single step.
				float pos[] = MathLib.vectorLerp(new float[]{mobBase.position.x, mobBase.position.y}, new float[]{mobbasepos.x, mobbasepos.y}, lerp);
				
				float objectwieldz;
				if (mobBase.object3D != null) {
					objectwieldz = mobBase.object3D.wieldz;
				} else {
					objectwieldz = 0;
				}
				
				// With the fake server connection, the body's raw height comes from the camera's
				// raw height scaled by Space.rawscale; otherwise its height is the camera height
				// plus the wield offsets.
				if ((Misc.connection != null) && (Misc.connection instanceof ConnectionFakeMud)) {
					mobBase.position.setXY(pos[0], pos[1], 0, Room.level);
					mobBase.position.rawy = (Camera.rawy - Space.rawscale * (You.wieldheightoffset + objectwieldz - Camera.heightoffset));
				} else {
					mobBase.position.setXY(pos[0], pos[1],
						You.wieldheightoffset + objectwieldz + Camera.curz, Room.level);
				}
			}

		
		}
		
		// Each call turns the heading by 0.03 of the remaining angle per elapsed millisecond,
		// capped at all of it: 20 ms covers 60 percent and 34 ms or more covers the whole gap. On
		// the first call lasttick is -1, so the full difference is applied, and a target of -999
		// is copied straight across.
		if ((mobBase != null) && (mobBase.position != null)) {
			if (mudturn != mobBase.position.turn) {
				if (mudturn == -999) {
					mobBase.position.turn = mudturn;
				} else {
					float lerp;
					float diff = MathLib.angleDifference(mudturn, mobBase.position.turn);
					if (lasttick > 0) {
						lerp = 0.03f;
						lerp = lerp * (System.currentTimeMillis() - lasttick);
						if (lerp > 1) {
							lerp = 1;
						}
						diff = diff * lerp;
					}
					
					mobBase.position.turn += diff;
				}
			}
		}
		
		// Recorded last, so the next call measures the time since this one.
		lasttick = System.currentTimeMillis();
		
	}

}
