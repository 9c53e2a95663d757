/*
 * Keeps a shared list of mobs and moves them over time. The constructor reads tuning values from
 * an XML element, falling back to built-in defaults, and creates an empty list, so it must run
 * before any other method here. addMob loads a MobBase and appends it. The per-name command
 * methods find a mob by name and pass the call to it, and do nothing when no mob matches. execute
 * moves each mob along its path according to elapsed time, eases its turn toward its target
 * facing, fires queued actions and drops expired action objects, then records lasttick for the
 * next call.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class Mob 
{

	/**
	 * Mobs in the order they were added; each call to the constructor replaces it with a new empty
	 * list.
	 */
	public static ArrayList<MobBase> mobObjects;
	public static float defaultobjectdistance=.7f;
	public static float defaultobjectspeed=.2f;
	public static float defaultobjectturnspeed=1.0f;
	/**
	 * Time of the previous execute call, or -1 before the first one; while it is not positive,
	 * execute snaps turns straight to their target.
	 */
	public static long lasttick=-1l;
	/**
	 * Speed multiplier used by execute when the remaining move has a vertical part, that is, when
	 * the 2D distance is shorter than the 3D distance.
	 */
	public static float gravity=6.0f;
	/**
	 * Added to z for a wielded object without a bone; it stays 0 when no XML is given, and is
	 * taken from You.wieldheightoffset when the attribute is missing.
	 */
	public static float wieldheightoffset;

	Mob(Element mobxml)
	{
		if (mobxml!=null)
		{
			defaultobjectdistance=XML.getFloatAttribute(mobxml,"defaultobjectdistance",0.7f);
			defaultobjectspeed=XML.getFloatAttribute(mobxml,"defaultobjectspeed",0.2f);
			defaultobjectturnspeed=XML.getFloatAttribute(mobxml,"defaultobjectturnspeed",1.0f);
			gravity=XML.getFloatAttribute(mobxml,"gravity",6.0f);
			wieldheightoffset=XML.getFloatAttribute(mobxml,"wieldheightoffset",You.wieldheightoffset);
		}
		mobObjects=new ArrayList<MobBase>();
	}

	static void addMob(String objectname)
	{
		MobBase mobBase;

		if ((mobBase=new MobBase())!=null)
		{
			mobBase.loadObject(objectname);
			mobObjects.add(mobBase);
		}
	}

	/**
	 * Searches from the end, so the most recently added mob with that name wins; returns null when
	 * there is no match.
	 */
	public static MobBase getMob(String objectname)
	{
		for (int i=mobObjects.size()-1;i>=0;i--)
		{
			if (mobObjects.get(i).position.name3D.equals(objectname))
			{
				return mobObjects.get(i);
			}
		}
		return null;
	}

	/**
	 * Takes the mob out of the list before clearing its body and any boneless wield from the
	 * scene, then asks the lights to refresh.
	 */
	public static void clearMob(String objectname)
	{
		MobBase mobBase;
		mobBase=getMob(objectname);

		if (mobBase!=null)
		{
			mobObjects.remove(mobBase);
			mobBase.position.clearObjectsLive();
			if (mobBase.wieldmobnobone!=null&&mobBase.wieldmobnobone.objectsLive!=null)
			{
				mobBase.wieldmobnobone.clearObjectsLive();
			}
			Misc.lights.refresh=true;
		}
	}

	/**
	 * Walks backward so removing index i leaves lower indexes unchanged.
	 */
	public static void clear()
	{
		MobBase mobBase;
		for (int i=mobObjects.size()-1;i>=0;i--)
		{
			if (i<mobObjects.size())
			{
				mobBase=mobObjects.get(i);
				mobBase.position.clearObjectsLive();
				if (mobBase.wieldmobnobone!=null&&mobBase.wieldmobnobone.objectsLive!=null)
				{
					mobBase.wieldmobnobone.clearObjectsLive();
				}
			}
			if (i<mobObjects.size())
			{
				mobObjects.remove(i);
			}
		}
	}

	public static void wield(String objectname,String wieldname,String initaction)
	{
		MobBase mobBase=getMob(objectname);
		if (mobBase!=null)
		{
			mobBase.wield(wieldname, initaction);
		}
	}

	public static void removeWield(String objectname,String wieldname)
	{
		MobBase mobBase=getMob(objectname);
		if (mobBase!=null)
		{
			mobBase.removeWield(wieldname);
		}
	}

	public static void action(String objectname,String actionname)
	{
		MobBase mobBase=getMob(objectname);
		if (mobBase!=null&&actionname!=null)
		{
			mobBase.action(actionname);
		}
	}

	public static void texture(String objectname,String texture,String replace)
	{

		MobBase mobBase=getMob(objectname);
		if (mobBase!=null)
		{
			mobBase.texture(texture,replace);
		}
	}


	public static void position(String objectname,Vector3f pos,float time)
	{
		MobBase mobBase=getMob(objectname);
		if (mobBase!=null)
		{
			mobBase.position(pos,time);
		}
	}


	public static void state(String objectname,String state)
	{
		MobBase mobBase=getMob(objectname);
		if (mobBase!=null)
		{
			// An empty string or "0" clears the state to null, and a null state lets position()
			// start the walk animation.
			mobBase.state=state!=null&&(state.equals("")||state.equals("0"))?null:state;
		}
	}

	public static void caption(String objectname,String caption)
	{
		MobBase mobBase=getMob(objectname);
		// The caption is taken to be the second live object when that is a FlatTextItem; a null or
		// empty caption is shown as a single space.
		if (mobBase!=null&&mobBase.position.objectsLive.size()>1)
		{
			if (mobBase.position.objectsLive.get(1) instanceof FlatTextItem)
			{
				FlatTextItem flatText=(FlatTextItem)mobBase.position.objectsLive.get(1);
				flatText.setText(caption==null||caption.equals("")?" ":caption,null);
			}
		}
	}


	public static void facing(String objectname,float facing,boolean jump)
	{
		MobBase mobBase=getMob(objectname);
		if (mobBase!=null)
		{
			// A facing of -2 means face the camera, using the angle from the camera's mud position
			// to the mob, less 180.
			if (facing==-2f)
			{
				facing=MathLib.getAngleBetweenPoints(new Vector3f(Camera.mudx,Camera.mudy,Camera.mudz),new Vector3f(mobBase.position.x, mobBase.position.y, mobBase.position.z))-180;
			}

			// A jump sets the turn at once; otherwise only mudturn changes, and execute eases the
			// turn toward it.
			if (jump)
			{
				mobBase.position.turn=facing;
				if (mobBase.wieldmobnobone!=null&&mobBase.wieldmobnobone.objectsLive!=null) mobBase.wieldmobnobone.turn=facing;
			}

			mobBase.mudturn=facing;
		}
	}

	public static void scale(String objectname,float scalex,float scaley,float scalez)
	{
		MobBase mobBase=getMob(objectname);
		if (mobBase!=null)
		{
			// An axis value of zero or less leaves that axis unchanged, so scale(name,0,2,0)
			// changes only y.
			if (scalex>0.0f) mobBase.position.scalex=scalex;
			if (scaley>0.0f) mobBase.position.scaley=scaley;
			if (scalez>0.0f) mobBase.position.scalez=scalez;
		}
	}

	public static void scale(String objectname,float scale)
	{
		MobBase mobBase=getMob(objectname);
		if (mobBase!=null)
		{
			mobBase.position.scale=scale;
		}
	}

	public static void execute()
	{

		float shoulddist;
		float dist,xydist;
		float turnspeed;
		MobBase mobBase;
		float objectspeed;

		/*** move objects ***/

		for (int i=0;i<mobObjects.size();i++)
		{
			mobBase=mobObjects.get(i);
			if (mobBase.mobpos!=null)
			{
				// A stop deferred by stop() finishes here, before any more movement.
				if (mobBase.stoppendingtick>0)
				{
					mobBase.stopreal();
				}
				else if (mobBase.actor==null||mobBase.actor.pendingAnimation==null)
				{
					dist=MathLib.vectorDistance(mobBase.mobpos.x, mobBase.mobpos.y, mobBase.mobpos.z, mobBase.position.x, mobBase.position.y, mobBase.position.z);
					xydist=MathLib.vectorDistance(mobBase.mobpos.x, mobBase.mobpos.y, mobBase.position.x, mobBase.position.y);

					// Within .001 of the target counts as arrived.
					if (dist>.001f)
					{
						long timediff;
						/*** get time since the move started ***/

						if (mobBase.mobposfromtime<0)
						{
							// The first pass after position() starts the clock, so progress begins
							// at zero.
							mobBase.mobposfromtime=System.currentTimeMillis();
							timediff=0l;
						}
						else timediff=System.currentTimeMillis()-mobBase.mobposfromtime;

						/*** work out how far we should be travelling - remember gravity slowdown ***/

						float factor=1.0f;
						if (xydist<dist)
						{
							factor=Mob.gravity;
						}

						if (mobBase.object3D.movespeed>0.0f) objectspeed=mobBase.object3D.movespeed;
						else objectspeed=mobBase.objectspeed;

						// Example: speed 0.5 units/s, 2000 ms elapsed and factor 1 give 1.0; with
						// mobposdist 4, lerp is 0.25, a quarter of the way from mobposfrom. With a
						// vertical part and gravity 6 the distance becomes 6.0, so lerp is 1.5 and
						// the mob snaps to the target and stops.
						shoulddist=factor*objectspeed*timediff/1000f;

						float lerp;
						// A zero mobposdist makes the ratio infinite or NaN; both fail the < 1
						// test and take the snap branch.
						if ((lerp=shoulddist/mobObjects.get(i).mobposdist)<1.0f)
						{
							// While the model loads, the position is held but the clock keeps
							// running, so the mob can jump ahead once the model has loaded.
							if (mobBase.actor==null||mobBase.actor!=null&&!mobBase.actor.model.isLoading)
							{
								float [] pos;

								pos=MathLib.vectorLerp(new float[]{mobBase.mobposfrom.x,mobBase.mobposfrom.y,mobBase.mobposfrom.z}, new float[]{mobBase.mobpos.x,mobBase.mobpos.y,mobBase.mobpos.z}, lerp);

								mobBase.position.setXY(pos[0],pos[1],pos[2],Room.level);
								if (mobBase.wieldmobnobone!=null&&mobBase.wieldmobnobone.objectsLive!=null)
								{
									mobBase.wieldmobnobone.setXY(pos[0],pos[1],pos[2]+wieldheightoffset,Room.level);
								}
							}
						}
						else
						{
							mobBase.position.setXY(mobBase.mobpos.x, mobBase.mobpos.y, mobBase.mobpos.z,Room.level);
							mobBase.stop();
						}
					}
					else
					{
						mobBase.stop();
					}
				}
			}

			/*** if not on the correct turn ***/

			if (mobBase.position.turn!=mobBase.mudturn)
			{
				if (lasttick>0)
				{
					// Each call turns by turnspeed times the seconds since lasttick (at most 1) of
					// the remaining difference. With turnspeed 1 and 100 ms, a tenth of the
					// remaining difference is closed per call; within .01 it snaps.
					float diff=MathLib.angleDifference(mobBase.mudturn, mobBase.position.turn);
					if (Math.abs(diff)>.01f)
					{
						/*** calculate turn speed ***/

						if (mobBase.object3D.turnspeed!=-1f)
						{
							turnspeed=mobBase.object3D.turnspeed;
						}
						else turnspeed=defaultobjectturnspeed;

						float prop=turnspeed*((System.currentTimeMillis()-lasttick)/1000f);
						if (prop>1.0f) prop=1.0f;

						mobBase.position.turn=mobBase.position.turn+(diff*prop);
					}
					else mobBase.position.turn=mobBase.mudturn;
				}
				else mobBase.position.turn=mobBase.mudturn;

				if (mobBase.wieldmobnobone!=null&&mobBase.wieldmobnobone.objectsLive!=null)
				{
					mobBase.wieldmobnobone.turn=mobBase.position.turn;
				}
			}

			// nextaction is cleared before action() runs, so that call can queue a new follow-up.
			if (mobBase.nextaction!=null&&System.currentTimeMillis()>=mobBase.nextactiontick)
			{
				String nextaction=mobBase.nextaction.name;
				mobBase.nextaction=null;
				mobBase.action(nextaction);
			}

			if (mobBase.actionobject!=null&&mobBase.actionobjecttick>0&&System.currentTimeMillis()>mobBase.actionobjecttick)
			{
				mobBase.actionobject.clearObjectsLive();
				mobBase.actionobject=null;
			}
		}
		// Recorded after all mobs are handled, so the next call's turn step measures the whole
		// interval.
		Mob.lasttick=System.currentTimeMillis();
	}
}
