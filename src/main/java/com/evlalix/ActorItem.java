/*
 * Plays skeletal animations on a model placed in the scene, with its settings read from XML
 * attributes. initialise can preload the named animation set and then picks a starting animation.
 * Each draw call moves currentFrame forward by the time since the last tick and refreshes the
 * vertex and texture buffers of the model and of any wielded items. When the animation ends, draw
 * moves to the next animation in a sequence, loops, replays, or falls back to idle. setAnimation
 * is the only switch point: it holds the request in beforecreateanimation or pendingAnimation
 * until the model and the data are ready, and otherwise installs the animation, decoding it from a
 * resource if it has no joints yet.
 */
package com.evlalix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

class ActorItem extends ModelItem {
   /**
    * Stores an animation requested while model was still null; initialise applies it before any
    * other choice.
    */
   public ActorAnimation beforecreateanimation;
   /**
    * A float frame position that draw advances and setAnimation resets to 0 once an animation is
    * ready.
    */
   public float currentFrame;
   
   public ActorAnimation idleanimation;
   /**
    * Set when setAnimation has to defer. draw retries it after each frame once neither the model
    * nor the animation is loading, and a successful switch sets it back to null.
    */
   public ActorAnimation pendingAnimation;
   /**
    * -1 means there is no timing baseline yet, so the first draw only records the time.
    */
   long lasttick=-1;
   /**
    * Becomes true the first time a frame is advanced; until then super.draw is skipped and the
    * item is not rendered.
    */
   boolean doneanimation=false;
   String animations;
   String animation;
   String skeleton;
   
   ActorItem() {}
   
   ActorItem(Element objectitemxml) {
      super(objectitemxml);
      
      // The empty default makes initialise skip the lookup by name at the end of its priority
      // chain.
      animations=XML.getAttribute(objectitemxml,"animations","");
      animation=XML.getAttribute(objectitemxml,"animation","");
      skeleton=XML.getAttribute(objectitemxml,"skeleton","");
   }
   
   @Override
   public void initialise(GL10 gl) {
      super.initialise(gl);
      
      // Preloading happens only under the per-actor load method, and an unknown set name (null) is
      // ignored.
      if (Misc.actorAnimations.loadmethod==LoadMethod.LM_PRELOADPERACTOR) {
         ActorAnimationsItem actorAnimations=Misc.actorAnimations.getActorAnimations(animations); 
         if (actorAnimations!=null) actorAnimations.loadAnimations();
      }
      
      // Picks the starting animation in this order: one requested before the model existed, then a
      // pending one, then idle, then the one named in XML.
      if (beforecreateanimation!=null) {
         setAnimation(beforecreateanimation);
      } else if (pendingAnimation!=null) {
         setAnimation(pendingAnimation);
      } else if (idleanimation!=null) {
         setAnimation(idleanimation);
      } else if (!animation.equals("")) {
         ActorAnimation actorAnimation=Misc.actorAnimations.getActorAnimation(animations,animation);
         if (actorAnimation!=null) setAnimation(actorAnimation);
      }
   }
   
   @Override
   public void draw(GL10 gl,float turn,boolean updateTexBuffer) {
      if (model.animation!=null && !model.isLoading) {
         if (lasttick > 0) {
            // Nothing moves until at least one interval has passed. lasttick is reset only after a
            // frame is drawn or a loop wraps, so elapsed time builds up over slow calls.
            if ((System.currentTimeMillis() - lasttick) >= model.interval) {
               doneanimation=true;
               //advance by the number of whole intervals elapsed since the last tick
               currentFrame+=((System.currentTimeMillis() - lasttick)/model.interval);
               // Frames up to and including totalFrames are shown; anything beyond that takes the
               // end-of-animation branch below.
               if (!(currentFrame > model.animation.totalFrames)) {
                  if ((model.animation.animationMode == ActorAnimation.AnimationMode.AM_LOOP) && (currentFrame > model.animation.totalFrames)) {
                     //keep as float
                     currentFrame = currentFrame % (float)model.animation.totalFrames;
                  }
                  // The pose is set and the vertices are recomputed before being copied into
                  // per-group buffers. The buffer index i follows vertexArray, and -1 is passed
                  // for the actor's own buffers.
                  model.setFrame(currentFrame);
                  model.updateVertices();    
                  int i;
                  for (i=0; i < vertexArray.size(); i++) {
                     if (updateTexBuffer) {
                        model.updateTexBuffer(texArray.get(i),i,-1);
                     } 
                     model.updateVertexBuff(vertexArray.get(i),i,-1);
                  }
                  // Wielded items get their buffers from this model's current frame, with the
                  // wield list index j passed so they follow the animation.
                  if (model.wieldList!=null) {
                     for (int j=0; j < model.wieldList.size(); j++) {  
                        ModelItem modelItem=model.wieldList.get(j);
                        if (modelItem.vertexArray!=null) {
                           for (i=0; i < modelItem.vertexArray.size(); i++) {
                              if (updateTexBuffer) {
                                 model.updateTexBuffer(modelItem.texArray.get(i),i,j);
                              } 
                              model.updateVertexBuff(modelItem.vertexArray.get(i),i,j);
                           }
                        }
                     }
                  }      
                  lasttick = System.currentTimeMillis();
               } else {
                  //reached end of animation
                  
                  //if sequence then play next animation
                  ActorAnimation nextAnimation=model.animation.getNext();        
                  if (nextAnimation!=null) {
                     setAnimation(nextAnimation);
                  } else {
                     //loop or replay, otherwise fall back to idle
                     if ((model.animation.animationMode == ActorAnimation.AnimationMode.AM_LOOP) || ((model.animation.animationMode == ActorAnimation.AnimationMode.AM_PLAYNTIMES) && (model.ntimes > 1))) {
                        //keep as float
                        currentFrame = currentFrame % (float)model.animation.totalFrames;
                        model.setFrame(currentFrame);
                        lasttick = System.currentTimeMillis();
                        if (model.animation.animationMode == ActorAnimation.AnimationMode.AM_PLAYNTIMES) {
                           model.ntimes--;
                        }
                     } else {
                        // With no idle animation, later draws keep entering this end branch and
                        // the last drawn frame stays on screen.
                        if ((model.animation.animationMode != ActorAnimation.AnimationMode.AM_LOOP) && (idleanimation!=null)) {
                           setAnimation(idleanimation);
                        }
                     }
                  }
               }
            }         
         } else {
            lasttick = System.currentTimeMillis();
         }
      }
            
      // Skipped until the first frame advance, so nothing is drawn with an unposed model.
      if (doneanimation) super.draw(gl,turn,updateTexBuffer);
      
      // Runs after drawing so that a deferred switch takes effect on the first frame where both
      // the model and the animation have finished loading.
      if (pendingAnimation!=null && !model.isLoading && !pendingAnimation.isLoading) setAnimation(pendingAnimation);
  }
   
   public void setAnimation(ActorAnimation animation) {  
      if (model==null) {
         //model not created yet, apply on initialise
         beforecreateanimation=animation;
      } else {
         // Does nothing when the request is already current, either directly or through the
         // animation it was cloned from, so repeated calls do not restart playback.
         if (model.animation!=animation && ((animation.clonedFrom==null ||
               (animation.clonedFrom!=null && model.animation!=animation.clonedFrom)))) {  
            // Defers while the model is loading, the item is not live, the global loader is busy
            // or the parent animation set is loading. A null Misc.loading only skips that one
            // test.
            if (model.isLoading || !live || Misc.loading!=null && Misc.loading.isLoading() || animation.parent.loading) pendingAnimation=animation;
            else {
               pendingAnimation=null;
               
               Misc.log("animation",animation.filename);
               
               model.is3D=Misc.fileExtension(animation.filename).equals("3d");
               
               // A clone shares its source's frame data, so model.animation points at the source,
               // while the interval and play mode still come from the requested clone.
               if (animation.clonedFrom!=null) {
                  model.animation=animation.clonedFrom;
               } else {  
                  model.animation=animation;
               }
               model.interval=animation.getInterval();
                                                   
               // Joints already present mean the data is decoded and only needs setting up. If the
               // animation is flagged as loading, the frame is not reset here.
               if (model.animation.joints != null && model.animation.joints.length!=0) {
                  if (!animation.isLoading) {
                     model.SetupJoints();     
                     model.setFrame(0);
                     currentFrame=0;     
                     if (animation.animationMode == ActorAnimation.AnimationMode.AM_PLAYNTIMES) {
                        model.ntimes=animation.playntimes;
                     }                     
                  }
               } else {
                  // The flag is raised while the MS3D data is decoded synchronously below, and the
                  // model is registered with the global loader.
                  model.animation.isLoading=true;
                                                                      
                  Misc.log("model","anim2"+model.animation.filename);
                  Misc.loading.add(model);
                  
                  // If the stream is null or decoding throws IOException, the loading flags are
                  // still cleared, but currentFrame and ntimes are left unchanged.
                  InputStream is = Resource.getResourceAsStream(model.animation.filename);
                  if (is!=null) {
                     try {
                        model.decodeMS3DModel(is);
                                                                               
                        model.setFrame(0);   
                        currentFrame=0;  
                        if (animation.animationMode == ActorAnimation.AnimationMode.AM_PLAYNTIMES) {
                           model.ntimes=animation.playntimes;
                        }    
                     } catch (IOException exception) {
                        System.out.println(animation.filename+"animation err");
                        exception.printStackTrace();
                     } finally {
                        try {is.close();} catch (IOException ignore) {}
                     }
                  }
                                    
                  model.animation.isLoading=false;
                  animation.isLoading=false;
               }
            }
         }
      }
   }
   
   @Override
   protected ActorItem clone() {
      // cloneScene fills the new instance with the shared scene fields; the lines after it copy
      // the model-file and actor settings. Animation state is not copied, so the clone chooses its
      // animation again in initialise.
      ActorItem sceneObjectItem=new ActorItem();
      
      ActorItem sceneObjectItem2=(ActorItem)cloneScene(sceneObjectItem);
         
         
      sceneObjectItem2.filename=this.filename;
      sceneObjectItem2.hidegroups=this.hidegroups;
      sceneObjectItem2.showgroupsanglediff=this.showgroupsanglediff;
      sceneObjectItem2.animations=this.animations;
      sceneObjectItem2.animation=this.animation;
      sceneObjectItem2.skeleton=this.skeleton;   
      sceneObjectItem2.mirroru=this.mirroru;
      sceneObjectItem2.randommirroru=this.randommirroru;
               
      return sceneObjectItem2;
   }
}
