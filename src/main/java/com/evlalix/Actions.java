/*
 * Builds per-type action lists from an XML element. Each ACTIONTYPE becomes an ActionType holding
 * the Action records parsed from its ACTION elements, with defaults for absent attributes. A type
 * with an inherit attribute copies in actions from an already added type of that name, unless it
 * already has an exactly matching action. The copies are inserted at a position tied to
 * blank-named actions. Lookups resolve a type by name, falling back to the first type for a null
 * or empty name, then hand selection to that ActionType.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Actions extends ArrayList<ActionType>
{
    Actions(Element actionsxml)
    {
        if(actionsxml != null)
        {
            // getElementsByTagName returns all descendants in document order, so nested ACTIONTYPE
            // elements are collected too.
            NodeList actionTypes = actionsxml.getElementsByTagName("ACTIONTYPE");

            for(int i=0; i<actionTypes.getLength(); i++)
            {
                Element actionTypeelement = (Element)actionTypes.item(i);
                ActionType actionType = new ActionType();
                actionType.name = actionTypeelement.getAttribute("name");

                add(actionType);

                // This also collects descendants, so ACTION elements inside a nested ACTIONTYPE
                // land in the outer type as well.
                NodeList actionItems = actionTypeelement.getElementsByTagName("ACTION");

                // Stays -1 until an action with an empty name is seen, then records size()+1 at
                // that moment, one past that action's index. For example, a blank-named third
                // action (size 2) is stored at index 2 and sets blank to 3.
                int blank=-1;
                for(int j=0; j<actionItems.getLength(); j++)
                {
                    Element actionelement = (Element)actionItems.item(j);
                  
                    Action action = new Action();
                    // An empty name, the default, marks a blank action.
                    action.name = XML.getAttribute(actionelement, "name", "");
                    action.animation = actionelement.getAttribute("animation");
                    action.sound = actionelement.getAttribute("sound");
                    action.delay = XML.getFloatAttribute(actionelement, "delay", 0.0f);
                    action.randdelay = XML.getFloatAttribute(actionelement, "randdelay", 0.0f);
                    action.sounddelay = XML.getFloatAttribute(actionelement, "sounddelay", 0.0f);                                        
                    action.object = XML.getAttribute(actionelement, "object", "");
                    action.objectx = XML.getFloatAttribute(actionelement, "objectx", 0.0f);
                    action.objectrandx = XML.getFloatAttribute(actionelement, "objectrandx", 0.0f);
                    action.objecty = XML.getFloatAttribute(actionelement, "objecty", 0.0f);
                    action.objectrandy = XML.getFloatAttribute(actionelement, "objectrandy", 0.0f);
                    action.objectz = XML.getFloatAttribute(actionelement, "objectz", 0.0f);
                    action.objectrandz = XML.getFloatAttribute(actionelement, "objectrandz", 0.0f);
                    action.objectturn = XML.getFloatAttribute(actionelement, "objectturn", 0.0f);
                    action.objectpitch = XML.getFloatAttribute(actionelement, "objectpitch", 0.0f);  
                    action.objectroll = XML.getFloatAttribute(actionelement, "objectroll", 0.0f);
                    action.objecttime = XML.getFloatAttribute(actionelement, "objecttime", 0.0f);
                    // Scale and random visibility default to 1 rather than 0, unlike the other
                    // object values.
                    action.objectscale = XML.getFloatAttribute(actionelement, "objectscale", 1.0f);
                    action.objectrandscale = XML.getFloatAttribute(actionelement, "objectrandscale", 0.0f);
                    action.objectrandomvisibility = XML.getFloatAttribute(actionelement, "objectrandomvisibility", 1.0f);
                    action.objectclear = XML.getBooleanAttribute(actionelement, "objectclear", false);                    
                    action.next = XML.getAttribute(actionelement, "next", "");
                    action.nexttime = XML.getFloatAttribute(actionelement, "nexttime", 0.0f);
                    action.randnexttime = XML.getFloatAttribute(actionelement, "randnexttime", 0.0f);                                        
                    // Stays AT_ANY unless the type attribute is exactly "you" or "object".
                    action.type = ActionTypes.AT_ANY;
                    String actiontype = actionelement.getAttribute("type");
                    if(actiontype!=null)
                    {
                        if(actiontype.equals("you"))
                            action.type = ActionTypes.AT_YOU;
                        else if(actiontype.equals("object"))
                            action.type = ActionTypes.AT_OBJECT;
                    }
                    action.x = XML.getFloatAttribute(actionelement, "x", 0.0f);
                    action.y = XML.getFloatAttribute(actionelement, "y", 0.0f);
                    action.z = XML.getFloatAttribute(actionelement, "z", 0.0f);
                    action.turn = XML.getFloatAttribute(actionelement, "turn", 0.0f);
                    action.pitch = XML.getFloatAttribute(actionelement, "pitch", 0.0f);
                    action.roll = XML.getFloatAttribute(actionelement, "roll", 0.0f);
                    // An absent speed becomes -1. Selection treats only speeds above zero as real
                    // speeds.
                    action.speed = XML.getFloatAttribute(actionelement, "speed", -1.0f);
                    // Wield and state default to the empty string, not null, and getActionExact
                    // compares them with equals.
                    action.wield = XML.getAttribute(actionelement, "wield", "");
                    action.turning = XML.getBooleanAttribute(actionelement, "turning", false);
                    action.state = XML.getAttribute(actionelement, "state", "");
                    action.effect = XML.getAttribute(actionelement, "effect", "");

                    if(action.name.equals(""))
                        blank = actionType.size() + 1;

                    actionType.add(action);
                }
                // If any blank-named action was seen, an extra unnamed AT_ANY action is appended
                // at the end. Its speed is 0 and its wield and state are null, Java defaults.
                if(blank>=0)
                {
                    Action action = new Action();
                    action.name = "";
                    action.animation = "";
                    action.objectrandomvisibility = 1.0f;
                    action.type = ActionTypes.AT_ANY;
                    actionType.add(action);
                }
                
                boolean bInherit = actionTypeelement.hasAttribute("inherit");
                if(bInherit)
                {
                	// Only types already in this list are searched.
                	String inherit = XML.getAttribute(actionTypeelement, "inherit", "");
                	for(int j=0; j<size(); j++)
                	{
                		if(get(j).name.equals(inherit))
                		{
                			ActionType inheritActionType = get(j);
                			// With no blank action, inherited actions go to the front of the list.
                			if(blank<0)
                			{
                				blank=0;
                			}
                			// Walking backward and inserting each item at the same index keeps
                			// source order. For example, A then B inherited at index 0: B is
                			// inserted first, then A before it, giving A, B.
                			for(int k=inheritActionType.size()-1; k>=0; k--)
                			{
                				// Skipped when this type already has an action matching name,
                				// type, speed, wield, turning and state, so the type's own
                				// definitions win. Inherited Action objects are shared with the
                				// source type, not copied.
                				if(actionType.getActionExact(inheritActionType.get(k).name, inheritActionType.get(k).type, inheritActionType.get(k).speed, inheritActionType.get(k).wield, inheritActionType.get(k).turning, inheritActionType.get(k).state)==null)
                					actionType.add(blank, inheritActionType.get(k));	// insert the inherited item at the blank position
                			}
                		}
                	}
                }
                
            }
        }
    }

    //based on object type and wielding the matching action is selected
    public Action getAction(String name, String actionname, ActionTypes type, float speed, ArrayList<String> wielding, boolean turning, String state)
    {
        ActionType actionType = getActionType(name);
        if(actionType!=null)
            return actionType.getAction(actionname, type, speed, wielding, turning, state);
        else
            return null;
    }

    /**
     * A null or empty name returns the first type; otherwise the first type with an equal name;
     * null if none matches or the list is empty.
     */
    public ActionType getActionType(String name)
    {
        if((name==null || name.equals("")) && size()>0)
            return get(0);
        else
        {
            for(int i=0; i<size(); i++)
            {
                if(get(i).name.equals(name))
                    return get(i);
            }
        }
        return null;
    }

    /**
     * Delegates to the named type, which returns its first action whose speed equals the given
     * speed exactly.
     */
    public Action getActionBySpeed(String name, ActionTypes type, float speed)
    {
        ActionType actionType = getActionType(name);
        if(actionType!=null)
            return actionType.getActionBySpeed(type, speed);
        else
            return null;
    }
}
