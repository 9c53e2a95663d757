package com.evlalix;

import java.util.ArrayList;

class ActionType extends ArrayList<Action>
{
   public String name;
	
   //based on the type, speed, wielding, turning and state parameters a matching action is selected
   public Action getAction(String name, ActionTypes type, float speed, ArrayList<String> wielding, boolean turning, String state)
   {
       Action action = null;
       ArrayList<Action> actions = new ArrayList<Action>();

       //calling with wielding as null means we don't wield anything
       //try to resolve based on with exact state
       if(state!=null && !state.equals(""))
       {
          // Wield "" matches actions loaded without a wield attribute, because the loader stores
          // "" rather than null.
          action = getActionExact(name, type, speed, "", turning, state);
          if(action!=null)
             return action;
       }
       //try to resolve based on exact speed
       if(wielding==null || wielding.size()==0)
       {
          action = getActionExact(name, type, speed, "", turning, state==null ? "" : state);
          if(action!=null)
             return action;
       }

       boolean hasspeed = false;
       for(int i=0; i<size(); i++)
       {
          // AT_ANY on either side matches any type. Otherwise only AT_YOU with AT_YOU and
          // AT_OBJECT with AT_OBJECT match.
          if(get(i).name.equals(name) && (type==ActionTypes.AT_ANY || get(i).type==ActionTypes.AT_ANY || (type==ActionTypes.AT_YOU && get(i).type==ActionTypes.AT_YOU) || (type==ActionTypes.AT_OBJECT && get(i).type==ActionTypes.AT_OBJECT)))
          {
             actions.add(get(i));
             if(get(i).speed>0.0f)
                hasspeed=true;
          }
       }
       if(actions.size()>0)
       {  
          //try to pick a turning action if one exists
          if(turning && ((hasspeed && speed==0.0f) || !hasspeed))
          {
             for(int i=0; i<actions.size(); i++)
                if(actions.get(i).turning)
                   return actions.get(i);
          }
          
          String usewield = "";
          // Only used while moving. When several wielded items have actions, the last match in
          // loop order wins.
          if(wielding!=null && wielding.size()>0 && speed>0.0f)
          {
          	for(int i=0; i<actions.size(); i++)
          	{
          		for(int j=0; j<wielding.size(); j++)
          		{
          			if(actions.get(i).name.equals(name))
          			{
          				if(actions.get(i).wield!=null && actions.get(i).wield.equals(wielding.get(j)))
          					usewield = wielding.get(j);
          			}
          		}
          	}
          }
          
          //return the exact speed match, otherwise the slowest action faster than the requested speed
          int closestind = -1;
          // Upper bound for the search, so speeds of 999 or more are never chosen as closest.
          // Example: speeds 1, 3 and 5 with 2 requested gives 3.
          float closestspeed = 999.0f;
          for(int i=0; i<actions.size(); i++)
          {
          	if(actions.get(i).name.equals(name) && (usewield.equals("") || (!usewield.equals("") && actions.get(i).wield!=null && actions.get(i).wield.equals(usewield))) && actions.get(i).speed>=speed)
          	{
          		if(actions.get(i).speed==speed)
          			return actions.get(i);
          		else if(actions.get(i).speed<closestspeed)
          		{
          			closestspeed = actions.get(i).speed;
          			closestind = i;
          		}
          	}
          }
          if(closestind!=-1)
             action = actions.get(closestind);
          else
             action = actions.get((int)(Math.random() * actions.size()));
       }
       return action;
   }

   //get action matching exactly the criteries specified, if there are multiple actions matching these randomly choose one of them
   public Action getActionExact(String name, ActionTypes type, float speed, String wield, boolean turning, String state)
   {
       ArrayList<Action> actions = new ArrayList<Action>();
       for(int i=0; i<size(); i++)
       {
          Action action = get(i);
          if(action.name.equals(name) && (action.type==ActionTypes.AT_ANY || action.type==type) && action.speed==speed && (action.wield==null ? wield==null : action.wield.equals(wield)) && action.turning==turning && (((state==null || state.equals("")) && (action.state==null || action.state.equals(""))) || (state!=null && action.state.equals(state))))
             actions.add(get(i));
       }
       if(actions.size()>0)
         return actions.get((int)(Math.random() * actions.size()));
       return null;
   }

   /**
    * Ignores the type and the name, and returns the first action whose speed is exactly equal.
    */
   public Action getActionBySpeed(ActionTypes type, float speed)
   {
      for(int i=0; i<size(); i++)
      {
         if(get(i).speed==speed)
            return get(i);
      }
      return null;
   }
}
