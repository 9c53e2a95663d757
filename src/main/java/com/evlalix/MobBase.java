/*
 * Holds one mob's state: its live Position, its template Objects, an optional actor, the current
 * and queued actions, the fields of a timed move and any wielded items. position() either sets up
 * a timed move that Mob.execute advances or places the mob at once. stop and stopreal end a move,
 * and with an actor stop defers the work to the next execute. action() applies an action's pose,
 * sound, animation and temporary object, and queues a follow-up that execute fires. wield either
 * creates a separate boneless Position or binds a model to a skeleton bone on the actor.
 * loadObject has to run first, because the other methods read position and object3D.
 */
package com.evlalix;

import java.util.ArrayList;
import java.util.Arrays;

public class MobBase
{
	Objects object3D;
	Position position;
	ActorItem actor;
	SoundItem mobSoundItem;
	Action action;
	Action nextaction;
	/**
	 * Time in ms after which Mob.execute runs nextaction.
	 */
	long nextactiontick;
	Position actionobject;
	/**
	 * Time in ms when actionobject expires; it is set only when objecttime is positive, so
	 * otherwise the object stays until it is replaced.
	 */
	long actionobjecttick;
	/**
	 * Start of the current move. It is set by every immediate placement, and position() starts a
	 * timed move only when it is non-null, so a mob's first placement is always immediate.
	 */
	Vector3f mobposfrom;
	/**
	 * Target of the move; non-null means the mob is moving.
	 */
	Vector3f mobpos;
	/**
	 * -1 until execute starts the clock for the current move.
	 */
	long mobposfromtime;
	Position wieldmobnobone;
	/**
	 * Length of the whole path, used as the denominator for progress.
	 */
	float mobposdist;
	/**
	 * A positive value means a stop waits for the next execute; move() and a stateful position()
	 * cancel it by setting -1.
	 */
	long stoppendingtick;
	/**
	 * A non-null state keeps timed moves from starting the walk animation.
	 */
	String state;
	float mudturn;
	/**
	 * Units per second for the current move; execute uses object3D.movespeed instead when that is
	 * positive.
	 */
	float objectspeed;

	MobBase()
	{
		mobposfrom=mobpos=null;
		mobposfromtime=-1l;
		mudturn=-1f;
		nextaction=null;
		actionobject=null;
		nextactiontick=actionobjecttick=-1l;
		mobSoundItem=null;
		object3D=null;
		stoppendingtick=-1l;
		objectspeed=Mob.defaultobjectspeed;
	}


	/*** is a mob moving at the moment? ***/

	boolean moving()
	{
		if (mobpos!=null) return true;
		else return false;
	}

	/**
	 * Picks the walk action for the object's action type at speed 0.1 and cancels any pending
	 * stop. It records the action only when the animation resolves, but plays the sound either
	 * way.
	 */
	void move()
	{
		/*** start walk animation ***/

		Action action2;

		if (actor!=null&&object3D!=null&&!object3D.actiontype.equals(""))
		{
			if ((action2=Misc.actions.getActionBySpeed(object3D.actiontype, ActionTypes.AT_OBJECT, 0.1f))!=null)
			{
				stoppendingtick=-1l;

				if (action2.animation!=null&&!action2.animation.equals(""))
				{
					ActorAnimation actorAnimation=Misc.actorAnimations.getActorAnimation(actor.animations, action2.animation);
					if (actorAnimation!=null)
					{
						actor.setAnimation(actorAnimation);
						action=action2;
					}
				}

				if (action2.sound!=null&&!action2.sound.equals(""))
				{
					SoundItem soundItem=Misc.sounds.getSoundItem(action2.sound);
					if (soundItem!=null)
					{
						soundItem.play(0.0f, 0.0f, 0.0f, -1.0f);
					}
				}
			}
		}
	}

	void stopreal()
	{
		mobpos=null;
		// Goes back to idle only when the current action is a movement action (speed > 0) or has
		// no animation, so a one-off animated action is not cut short.
		if (actor!=null&&actor.idleanimation!=null&&(action==null||(action!=null&&(action.speed>0.0f||(action.animation==null||action.animation.equals("")))))) 
		{
			actor.setAnimation(actor.idleanimation);

			if (action!=null)
			{
				if (action.sound!=null&&!action.sound.equals(""))
				{
					SoundItem soundItem=Misc.sounds.getSoundItem(action.sound);
					if (soundItem!=null)
					{
						soundItem.stop();
					}
				}
				action=null;
			}
		}

		stoppendingtick=-1l;
	}

	/**
	 * With an actor, the stop is deferred so that a new move starting before the next execute can
	 * cancel it.
	 */
	void stop()
	{
		if (actor!=null)
		{
			stoppendingtick=System.currentTimeMillis();
		}
		else stopreal();
	}


	/*** get default action by speed ***/

	public Action defaultaction(float speed)
	{
		Action action2;

		if (!object3D.actiontype.equals(""))
		{
			if ((action2=Misc.actions.getActionBySpeed(object3D.actiontype, ActionTypes.AT_OBJECT, speed))!=null)
			{
				return action2;
			}
		}
		return null;
	}

	/**
	 * When createObject returns null or has no live objects, no field is set. The first live item
	 * decides whether the mob is an actor or a plain model. The idle animation comes from
	 * defaultaction(0), and under per-actor preloading all animations load unless they are already
	 * loading.
	 */
	void loadObject(String objectname)
	{
		Action action2;
		Position positionclone;

		positionclone=Misc.objectList.createObject(objectname);
		if (positionclone!=null&&positionclone.objectsLive!=null)
		{
			/*** store position ***/

			position=positionclone;

			/*** load model ***/

			if (positionclone.objectsLive.get(0) instanceof ActorItem)
			{
				actor=(ActorItem)positionclone.objectsLive.get(0);
				actor.loadModel();
			}
			else if (positionclone.objectsLive.get(0) instanceof ModelItem)
			{
				((ModelItem)positionclone.objectsLive.get(0)).loadModel();
			}

			object3D=Misc.objectList.getObject(objectname);

			/*** store idle animation for actor ***/

			if (actor!=null&&(action2=defaultaction(0.0f))!=null&&action2.animation!=null&&!action2.animation.equals(""))
			{
				ActorAnimation actorAnimation=Misc.actorAnimations.getActorAnimation(actor.animations, action2.animation);
				if (actorAnimation!=null)
				{
					actor.idleanimation=actorAnimation;
				}
			}

			/*** preload animations for the actor ***/

			if (positionclone.objectsLive.get(0) instanceof ActorItem)
			{
				actor=(ActorItem)positionclone.objectsLive.get(0);

				if (Misc.actorAnimations.loadmethod==LoadMethod.LM_PRELOADPERACTOR)
				{
					ActorAnimationsItem actorAnimations;
					actorAnimations=Misc.actorAnimations.getActorAnimations(actor.animations);
					if (actorAnimations!=null&&actorAnimations.loading==false)
					{
						actorAnimations.loadAnimations();
						System.out.println("preloadmob"+actorAnimations.name);
					}
				}
			}
		}

	}

	public void action(String actionname)
	{
		// Any exception is printed and swallowed, so a failed action leaves the fields set up to
		// that point.
		try
		{
			Action action2;
			String actiontype;

			actiontype="";
			if (object3D!=null) actiontype=object3D.actiontype;

			if ((action2=Misc.actions.getAction(actiontype,actionname,ActionTypes.AT_OBJECT,0.0f,null,false,null))!=null)
			{
				// Zero pitch or roll in the action leaves the current value unchanged.
				if (action2.pitch!=0.0f) position.pitch=action2.pitch;
				if (action2.roll!=0.0f) position.roll=action2.roll;

				/*** do sound on action ***/

				if (action2.sound!=null&&!action2.sound.equals(""))
				{
					this.mobSoundItem=Misc.sounds.getSoundItem(action2.sound);
					if (this.mobSoundItem!=null)
					{
						this.mobSoundItem.play(0.0f,0.0f,0.0f,-1.0f);
					}

				}
				else if (this.mobSoundItem!=null)
				{
					/*** remove non-looped sound if no next sound ***/

					this.mobSoundItem.stop();
					this.mobSoundItem=null;
				}

				/*** do animation on action ***/

				if (action2.animation!=null&&!action2.animation.equals(""))
				{
					ActorAnimation actorAnimation=Misc.actorAnimations.getActorAnimation(actor.animations, action2.animation);
					if (actorAnimation!=null)
					{
						actor.setAnimation(actorAnimation);
					}
				}

				/*** do sprite on action ***/

				if (action2.object!=null&&!action2.object.equals(""))
				{
					if (actionobject!=null)
					{
						actionobject.clearObjectsLive();
						actionobject=null;
					}

					if ((actionobject=Misc.objectList.createObject(action2.object))!=null&&position!=null)
					{
						float [] newpos;
						float usez;

						if (action2.objecty!=0.0f)
						{
							// The object is placed objecty ahead along mudturn.
							newpos=MathLib.vectorMoveFoward(position.x, position.y, this.mudturn, action2.objecty);
						}
						else newpos=new float []{position.x,position.y};

						// z is position.z + objectz plus a random offset in [-objectrandz/2,
						// objectrandz/2); with objectz 1 and objectrandz 0.4 it falls between
						// z+0.8 and z+1.2.
						usez=position.z+action2.objectz+(float)Math.random()*action2.objectrandz-action2.objectrandz/2.0f;

						actionobject.setXY(newpos[0],newpos[1],usez,Room.level);
						actionobject.scale*=action2.objectscale+(float)Math.random()*action2.objectrandscale-action2.objectrandscale/2.0f;

						if (action2.objectpitch!=0.0f)
						{
							actionobject.pitch=action2.objectpitch;
						}


						if (action2.objecttime>0.0f)
						{
							this.actionobjecttick=(int)(action2.objecttime*1000f)+System.currentTimeMillis();
						}
					}
				}

				/*** do next action ***/

				this.action=action2;
				if (action2.next!=null&&!action2.next.equals(""))
				{
					this.nextaction=Misc.actions.getAction(object3D.actiontype,action2.next,ActionTypes.AT_OBJECT,0.0f,null,false,null);
					// With nexttime 2 and randnexttime 1, the follow-up fires 2000 to 3000 ms from
					// now.
					nextactiontick=System.currentTimeMillis()+(int)(action2.nexttime*1000f)+(int)(Math.random()*action2.randnexttime*1000.0);
				}
				else this.nextaction=null;

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.err.println("Action Error: "+e.getMessage());
		}
	}

	/**
	 * Only models with no textures list are changed. Without '*' it updates or appends the entry
	 * "texture=replace". With '*' it matches existing entries by the first character of the name,
	 * and a '*' in replace appends replace without the stars to the old name: "skin=skin", "s*"
	 * and "*_red" give "skin=skin_red".
	 */
	public void texture(String texture,String replace)
	{
		SceneObjectItem sceneObjectItem;
		boolean hasstar;

		for (int i=0;i<position.objectsLive.size();i++)
		{
			if ((sceneObjectItem=position.objectsLive.get(i)) instanceof ModelItem)
			{
				ModelItem modelItem=(ModelItem)sceneObjectItem;
				if (modelItem.textures==null||modelItem.textures.size()==0)
				{
					hasstar=texture.indexOf("*")>=0?true:false;
					if (!hasstar&&(modelItem.texturereplace==null||modelItem.texturereplace.length==0))
					{
						modelItem.texturereplace=new String [] {texture+"="+replace};
					}
					else
					{
						String [] vals;
						boolean found=false;
						for (int j=0;modelItem.texturereplace!=null&&j<modelItem.texturereplace.length;j++)
						{
							vals=modelItem.texturereplace[j].split("=");
							if ((!hasstar&&vals[0].equals(texture))||(hasstar&&vals[0].charAt(0)==texture.charAt(0)))
							{
								found=true;
								if (replace.indexOf("*")>=0)
								{
									modelItem.texturereplace[j]=vals[0]+"="+vals[0]+replace.replaceAll("\\*","");
								}
								else
								{
									modelItem.texturereplace[j]=vals[0]+"="+replace;
								}
							}
						}
						if (!hasstar&&!found)
						{
							modelItem.texturereplace=Arrays.copyOf(modelItem.texturereplace,modelItem.texturereplace.length+1);
							modelItem.texturereplace[modelItem.texturereplace.length-1]=texture+"="+replace;
						}
					}
				}
			}
		}
	}

	public void position(Vector3f pos,float time)
	{
		/*** special handling for using -999 in x or y means don't change ***/

		if (pos.x==-999.0f) pos.x=position.x;
		if (pos.y==-999.0f) pos.y=position.y;

		if (time!=0.0f&&mobposfrom!=null)
		{
			mobpos=new Vector3f(pos.x,pos.y,pos.z);
			mobposfrom=new Vector3f(position.x,position.y,position.z);

			mobposfromtime=-1l;
			mobposdist=MathLib.vectorDistance(mobpos.x, mobpos.y, mobpos.z, mobposfrom.x, mobposfrom.y, mobposfrom.z);

			// A positive time sets the speed so the move takes that long: 10 units over 5 s gives
			// 2 units/s. A negative time uses the default speed.
			if (time>0.0f) objectspeed=mobposdist/time;
			else objectspeed=Mob.defaultobjectspeed;

			if (state==null) move();
			else stoppendingtick=-1l;
		}
		else
		{
			position.setXY(pos.x, pos.y, pos.z, Room.level);
			mobposfrom=new Vector3f(pos.x,pos.y,pos.z);

			/**** move wielded items ****/

			if (wieldmobnobone!=null&&wieldmobnobone.objectsLive!=null)
			{
				wieldmobnobone.setXY(pos.x, pos.y, pos.z+Mob.wieldheightoffset,Room.level);
			}

			// Only time 0 stops the mob; a first placement with a nonzero time does not.
			if (time==0.0f)
			{
				stop();
			}
		}

	}

	/**
	 * Removes wieldList entries whose object name matches, but drops the boneless wield whatever
	 * its name.
	 */
	void removeWield(String wieldname)
	{
		if (actor!=null&&actor.model.wieldList!=null)
		{
			for (int i=actor.model.wieldList.size()-1;i>=0;i--)
			{
				if (((Objects)actor.model.wieldList.get(i).object).name.equals(wieldname)) actor.model.wieldList.remove(i);
			}
		}
		if (wieldmobnobone!=null&&wieldmobnobone.objectsLive!=null)
		{
			wieldmobnobone.clearObjectsLive();
			wieldmobnobone=null;
		}
	}

	void removeWieldAll()
	{
		if (actor!=null&&actor.model.wieldList!=null)
		{
			for (int i=actor.model.wieldList.size()-1;i>=0;i--)
			{
				actor.model.wieldList.remove(i);
			}
		}
	}


	/*** wield object ***/

	public void wield(String wieldname,String initaction)
	{
		Objects object;
		SkeletonItem skeletonItem;
		String skeletonstr;
		String wieldbonestr;
		int wieldbone;

		if ((object=Misc.objectList.getObject(wieldname))!=null)
		{
			for (int i=0;i<object.size();i++)
			{
				SceneObjectItem sc=object.get(i).clone();

				if (sc instanceof ActorItem)
				{
					if (wieldmobnobone!=null&&wieldmobnobone.objectsLive!=null) wieldmobnobone.clearObjectsLive();
					wieldmobnobone=Misc.objectList.createObject(wieldname);
					if (initaction!=null)
					{
						if (wieldmobnobone.objectsLive.get(0) instanceof ActorItem)
						{
							ActorItem ai=(ActorItem)wieldmobnobone.objectsLive.get(0);

							Action action;
							if ((action=Misc.actions.getAction(object.actiontype, initaction, ActionTypes.AT_OBJECT, 0.0f, null, false,null))!=null&&action.animation!=null&&!action.animation.equals(""))
							{
								ActorAnimation actorAnimation=Misc.actorAnimations.getActorAnimation(((ActorItem)sc).animations, action.animation);
								if (actorAnimation!=null)
								{
									ai.setAnimation(actorAnimation);
								}
							}
						}
					}
				}
				else if (sc instanceof ModelItem)
				{
					if (actor!=null)
					{
						// get current skeleton for the actor //

						skeletonstr=actor.skeleton;
						if (skeletonstr==null||skeletonstr.equals("")) skeletonItem=null;
						else skeletonItem=Misc.skeletons.getSkeletonItem(skeletonstr);

						// if no skeleton set for this actor, use the first one in the list //
						// will be most used if only one skeleton in the list //

						if (skeletonItem==null) skeletonItem=Misc.skeletons.get(0);
						wieldbone=-1;

						// if a wieldbone has been given, look for it in the skeleton //

						 wieldbonestr=object.wieldbone;
						if (!wieldbonestr.equals(""))
						{
							BoneItem boneItem=skeletonItem.getBoneItem(wieldbonestr);
							if (boneItem!=null) wieldbone=boneItem.bone;
						}

						// if we cant find it - or null for default then just use the first one //

						if (wieldbone==-1) wieldbone=skeletonItem.get(0).bone;

						ModelItem modelItem=(ModelItem)sc;
						modelItem.object=object;
						modelItem.loadModel();

						if (modelItem.model.modelItem.vertexLocation!=null)
						{
							// bind every vertex of the wielded model to the wield bone //
							for (int j=0;j<modelItem.model.modelItem.vertexLocation.length;j++)
							{
								modelItem.model.modelItem.vertexBoneId [j]=wieldbone;
							}

							if (actor!=null&&actor.model!=null)
							{
								if (actor.model.wieldList==null)
								{
									actor.model.wieldList=new ArrayList<>();
								}

								actor.model.wieldList.add(modelItem);

							}
						}
					}
				}
			}
		}
	}

	/**
	 * The move target while moving, otherwise a copy of the current position.
	 */
	Vector3f getMobPos()
	{
		if (mobpos!=null) return mobpos;
		else return new Vector3f(position.x,position.y,position.z);
	}

	/**
	 * Prefers a copy of the current position; mobpos is returned as the stored vector itself, so
	 * changing the result changes the target.
	 */
	Vector3f getPos()
	{
		if (position!=null) return new Vector3f(position.x,position.y,position.z);
		else if (mobpos!=null) return mobpos;
		else return null;
	}

}
