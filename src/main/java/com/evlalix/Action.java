/*
 * Plain data record for one action variant. Actions fills it from an ACTION element. ActionType
 * picks records by name, type, speed, wield, turning and state. The remaining fields describe the
 * animation, the sound, a spawned object with random offsets, and a follow-up action with its
 * timing.
 */
package com.evlalix;

class Action
{
   public String name;
   public ActionTypes type;
   public float speed;
   public String wield;
   public boolean turning;
   //requires the actor to be in state defined by string
   public String state;
   public String animation;
   public float delay;
   public float randdelay;
   public String sound;
   public float sounddelay;
   public String object;
   public float objectx;
   public float objectrandx;
   public float objecty;
   public float objectrandy;
   public float objectz;
   public float objectrandz;
   public float objectturn;
   public float objectpitch;
   public float objectroll;
   public float objecttime;
   public float objectscale; //initial object scale
   public float objectrandscale; //object random scale
   public float objectrandomvisibility;
   public boolean objectclear;
   public String effect;        
   public String next;
   public float nexttime;
   public float randnexttime;
   public float x;
   public float y;
   public float z;
   public float turn;
   public float pitch;
   public float roll;
}
