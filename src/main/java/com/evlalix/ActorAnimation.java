/*
 * Describes one animation: source file, frame interval with optional random spread, playback mode
 * and count, and the name of a follow-up. joints holds the decoded data once ActorAnimationsItem
 * loads it.
 */
package com.evlalix;

class ActorAnimation
{
   public String name;
   public String filename;
   public int interval;
   public int randomizeinterval;  
   public enum AnimationMode
   {
      AM_LOOP,
      AM_PLAYONCE,
      AM_PLAYONCEBACKWARD,
      AM_PLAYNTIMES
   }
   public AnimationMode animationMode;
   public int playntimes;
   public String next;
   public int totalFrames;
   public MS3DJoint[] joints;
   public ActorAnimationsItem parent;
   ActorAnimation clonedFrom;
   boolean isLoading;
   
   public ActorAnimation()
   {
      interval = 100;
      joints = null;
      isLoading = false;
   }

   public int getInterval()
   {
      int ret = interval;
      if(randomizeinterval>0)
      {
      	// Adds an offset from -r/2 up to r-r/2-1. For example, interval 100 with randomizeinterval
      	// 20 adds 0..19 minus 10, giving 90..109.
      	ret += (int)(Math.random() * randomizeinterval) - randomizeinterval / 2;
      }
      return ret;
   }

   @Override
   public ActorAnimation clone()
   {
      // Copies settings only; joints, parent and clonedFrom stay unset for the caller to assign.
      ActorAnimation actorAnimation = new ActorAnimation();
      actorAnimation.name = name;
      actorAnimation.filename = filename;
      actorAnimation.interval = interval;
      actorAnimation.animationMode = animationMode;
      actorAnimation.playntimes = playntimes;
      actorAnimation.next = next;
      actorAnimation.randomizeinterval = randomizeinterval;
      return actorAnimation;
   }

   public ActorAnimation getNext()
   {
      if(next!=null && !next.equals(""))
      {
         // Resolved within the same item, so among entries sharing that name one is picked at
         // random.
         return parent.getActorAnimation(next);
      }
      else
         return null;
   }
}
