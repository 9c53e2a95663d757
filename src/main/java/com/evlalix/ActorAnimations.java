/*
 * Parses animation sets from XML; each ACTORANIMATIONSITEM becomes an ActorAnimationsItem of
 * ActorAnimation entries. An item with an inherit attribute first receives clones of an already
 * added item's entries. Its own ACTORANIMATION elements then replace entries of equal name or are
 * appended. The set-wide loadmethod, or an item's own "preloadall", loads joints immediately.
 * Items whose load was deferred are retried by execute. Lookups fall back to the first item for a
 * null or empty name.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActorAnimations extends ArrayList<ActorAnimationsItem>
{
	public String defaultanimation;
	/**
	 * Remains as-needed when the attribute is absent or unrecognized.
	 */
	LoadMethod loadmethod = LoadMethod.LM_ASNEEDED;
	
	ActorAnimations(Element actoranimationsxml)
	{
		if(actoranimationsxml != null)
		{
			defaultanimation = XML.getAttribute(actoranimationsxml, "defaultanimation", "");
			String loadmethodstr = XML.getAttribute(actoranimationsxml, "loadmethod", "");
			if(loadmethodstr.equals("asneeded"))
				loadmethod = LoadMethod.LM_ASNEEDED;
			else if(loadmethodstr.equals("preloadall"))
				loadmethod = LoadMethod.LM_PRELOADALL;
			else if(loadmethodstr.equals("preloadperactor"))
				loadmethod = LoadMethod.LM_PRELOADPERACTOR;
			
			NodeList actorAnimationsItems = actoranimationsxml.getElementsByTagName("ACTORANIMATIONSITEM");
			for(int i=0; i<actorAnimationsItems.getLength(); i++)
			{
				Element actorAnimationsItemelement = (Element)actorAnimationsItems.item(i);			
				// Per-item override; only "preloadall" is acted on below.
				loadmethodstr = actorAnimationsItemelement.getAttribute("loadmethod");

				ActorAnimationsItem actorAnimationsItem = new ActorAnimationsItem();
				actorAnimationsItem.name = actorAnimationsItemelement.getAttribute("name");
				actorAnimationsItem.parent = this;
				add(actorAnimationsItem);

				boolean bInherit = actorAnimationsItemelement.hasAttribute("inherit");				
				if(bInherit)
				{
					String inherit = XML.getAttribute(actorAnimationsItemelement, "inherit", "");
					for(int j=0; j<size(); j++)
					{
						if(get(j).name.equals(inherit))
						{
							ActorAnimationsItem inheritActorAnimationsItem = get(j);
							for(int k=0; k<inheritActorAnimationsItem.size(); k++)
							{
								ActorAnimation inheritActionAnimation = inheritActorAnimationsItem.get(k).clone();
								// clonedFrom lets loading decode into the source entry instead of
								// this copy.
								inheritActionAnimation.clonedFrom = inheritActorAnimationsItem.get(k);
								inheritActionAnimation.parent = actorAnimationsItem;
								actorAnimationsItem.add(inheritActionAnimation);
							}
						}
					}
				}
				
				// Collects descendants, so animations of a nested item are also added here.
				NodeList actorAnimationItems = actorAnimationsItemelement.getElementsByTagName("ACTORANIMATION");
				for(int j=0; j<actorAnimationItems.getLength(); j++)
				{
					Element actorAnimationelement = (Element)actorAnimationItems.item(j);
					ActorAnimation actorAnimation = new ActorAnimation();
					actorAnimation.name = actorAnimationelement.getAttribute("name");
					actorAnimation.filename = actorAnimationelement.getAttribute("filename");
					actorAnimation.interval = XML.getIntegerAttribute(actorAnimationelement, "interval", 100);
					actorAnimation.randomizeinterval = XML.getIntegerAttribute(actorAnimationelement, "randomizeinterval", 0);
					String animationMode = XML.getAttribute(actorAnimationelement, "animationmode", "");					
					if(animationMode.equals("playonce"))
						actorAnimation.animationMode = ActorAnimation.AnimationMode.AM_PLAYONCE;
					else if(animationMode.equals("playoncebackward"))
						actorAnimation.animationMode = ActorAnimation.AnimationMode.AM_PLAYONCEBACKWARD;
					else if(animationMode.equals("playntimes"))
						actorAnimation.animationMode = ActorAnimation.AnimationMode.AM_PLAYNTIMES;
					else
						actorAnimation.animationMode = ActorAnimation.AnimationMode.AM_LOOP;
					actorAnimation.playntimes = XML.getIntegerAttribute(actorAnimationelement, "playntimes", 1);
					actorAnimation.next = XML.getAttribute(actorAnimationelement, "next", "");
					actorAnimation.parent = actorAnimationsItem;
					boolean doAdd = true;
					// Replacement happens only for inheriting items; otherwise duplicate names are
					// all kept and lookup picks one at random.
					if(bInherit)
					{
						for(int k=0; k<actorAnimationsItem.size(); k++)
						{
							// Every entry with this name is replaced by the same new object,
							// including inherited ones, so duplicates become one shared entry.
							if(actorAnimationsItem.get(k).name.equals(actorAnimation.name))
							{
								actorAnimationsItem.set(k, actorAnimation);
								doAdd = false;
							}
						}
					}
					if(doAdd)
						actorAnimationsItem.add(actorAnimation);
				}
				// Preloads when either the set-wide method or this item's own attribute says
				// "preloadall".
				if(loadmethod==LoadMethod.LM_PRELOADALL || (loadmethodstr!=null && loadmethodstr.equals("preloadall")))
					actorAnimationsItem.loadAnimations();
			}
		}
	}
	
	public ActorAnimationsItem getActorAnimations(String name)
	{
		ActorAnimationsItem actorAnimationsItem = null;
		// Without a break in the loop, the last item with a matching name wins.
		if((name==null || name.equals("")) && size() > 0)
			actorAnimationsItem = get(0);
		else
		{
			for(int i=0; i<size(); i++)
				if(get(i).name.equals(name))
					actorAnimationsItem = get(i);
		}
		return actorAnimationsItem;
	}
	
	public ActorAnimation getActorAnimation(String name, String animname)
	{
	   ActorAnimationsItem actorAnimationsItem = getActorAnimations(name);
	   
	   if(actorAnimationsItem != null)
	   {
	      return actorAnimationsItem.getActorAnimation(animname);
	   }
	   else
	   {
         return null;
	   }
	}
	
	/**
	 * Retries items whose load was deferred because global loading was busy; it must be called
	 * again until none remain pending.
	 */
	public void execute()
	{
	   for(int i=0; i<size(); i++)
	   {
	      if(get(i).pendingload)
	      {
	         get(i).loadAnimations();
	      }
	   }	   
	}
	
}
