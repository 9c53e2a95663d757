/*
 * Holds one named group of animations plus its loading flags. Lookup picks randomly among entries
 * with the requested name and falls back to the first entry for a null or empty name.
 * loadAnimations decodes each entry's file through MS3DModel once. While Misc.loading reports busy
 * it only sets pendingload, so ActorAnimations.execute can retry.
 */
package com.evlalix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class ActorAnimationsItem extends ArrayList<ActorAnimation>
{
	public String name;
	public ActorAnimations parent;
	boolean loaded = false;
	boolean loading = false;
	boolean pendingload = false;

	public ActorAnimation getActorAnimation(String name)
	{
	   ArrayList<ActorAnimation> anims = new ArrayList<ActorAnimation>();
		for(int i=0; i<size(); i++)
		{
			if(get(i).name.equals(name))
            anims.add(get(i));
		}
		// A random pick gives variety when several entries share a name.
		if(anims.size()>0)
			return anims.get((int)(Math.random() * anims.size()));
		else
		{
	     	if((name==null || name.equals("")) && size() > 0)
		        return get(0);
			else
			   return null;
		}
	}

   @Override
   public ActorAnimationsItem clone()
   {
      // The item's parent is not copied; each cloned entry is reparented to the new item.
      ActorAnimationsItem actorAnimationsItem = new ActorAnimationsItem();
      actorAnimationsItem.name = name;
      for(int i=0; i<size(); i++)
      {
         ActorAnimation actorAnimation = get(i).clone();
         actorAnimation.parent = actorAnimationsItem;
         actorAnimationsItem.add(actorAnimation);
      }
      return actorAnimationsItem;
   }
   
   void loadAnimations()
   {
      // Runs at most once; loaded becomes true even if some files fail to open or decode.
      if(!loaded && !loading)
      {
         if(!Misc.loading.isLoading())
         {
            for(int i=0; i<size(); i++)
            {
               ActorAnimation actorAnimation = get(i);
               // isLoading keeps an entry from being started twice while a decode is underway.
               if(actorAnimation.joints==null && !actorAnimation.isLoading)
               {
                  actorAnimation.isLoading = true;
                  System.out.println("preloaded" + actorAnimation.filename);
                  MS3DModel model = new MS3DModel();
                  model.is3D = (Misc.fileExtension(actorAnimation.filename).equals("3d"));
                  // For a cloned entry the model is given the source entry, so decoded data goes
                  // there.
                  if(actorAnimation.joints==null && actorAnimation.clonedFrom!=null)
                     model.animation = actorAnimation.clonedFrom;
                  else
                     model.animation = actorAnimation;
                  
                  Misc.log("model", "animprel" + actorAnimation.filename);
                  InputStream is = Resource.getResourceAsStream(actorAnimation.filename);
                  if(is != null)
                  {
                     try
                     {
                        model.decodeMS3DModel(is);
                     }
                     catch(IOException e)
                     {
                        e.printStackTrace();
                     }
                     finally
                     {
                        try
                        {
                           is.close();
                        }
                        catch(IOException e)
                        {
                        }
                     }
                  }
                  // Cleared whether or not the resource stream could be opened.
                  actorAnimation.isLoading = false;
               }
            }
            pendingload = false;
            loading = false;
            loaded = true;
         }
         else
         {
            //loading is busy, retry later from ActorAnimations.execute()
            pendingload = true;            
         }      
      }
   }
   
}
