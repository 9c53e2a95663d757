/*
 * Converts GPS fixes to game coordinates for a Berlin model with a per-axis linear mapping, moves
 * the camera at most once a second and derives the heading from movement. From the camera position
 * it builds a list of names and shows the terrain groups that match. gpsfound and gpsstop set the
 * travel button and Space.terrainstayon in opposite directions. execute keeps the last checked
 * position and the last applied list, so groups are updated only after the camera moves more than
 * half a unit and the list differs, or force is set.
 */
package com.evlalix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

public class GameGermania extends GameBase
{
	long lasttick=-1;
	float lastcompassx=-999;
	float lastcompassy=-999;
    boolean force=false;

    // Berlin
    double referencegamex=-3.57;
    double referencegamey=362.7;
    double referencegpsx=13.350055;
    double referencegpsy=52.514471;
    double referencegamex2=149.92;
    double referencegamey2=407.96;
    double referencegpsx2=13.376062;
    double referencegpsy2=52.518623;

    /**
     * Camera position at the last visibility check, starting at -1, -1.
     */
    float lastposx=-1;
    float lastposy=-1;
    /**
     * Include list from the last applied pass, null until the first one.
     */
    ArrayList<String> lastinclude;

	void connected()
	{
    	super.connected();
		You.lastmudturn=null;
		You.setTurn(Camera.curturn);
	}

    boolean gpsfound()
    {
		boolean r=true;
        float[] newpos=gpsToXY(GPS.longitude,GPS.latitude);
        float newgpsx=newpos[0];
        float newgpsy=newpos[1];
        // Outside the bounds GPS is turned off, a dialog is shown and false is returned; inside
        // them the travel button is hidden and terrainstayon is cleared, and gpsstop undoes both.
        if ((newgpsx<-118)||(newgpsx>303)||(newgpsy>677)||(newgpsy<-77))
        {
            GPS.enable(false);
            Info.caption="Berlin out of range";
            Info.lines="Unfortunately you are not within\nrange of Berlin to use GPS.\nWhen in Berlin walk near the Reichstag.\n";
            Info.sendcaption="Ok";
            Info.quitcaption=null;
            Info.show(false);
			r=false;
        }
		else
		{
			MenuList menu=Misc.menus.getMenuByName("travel");
			if (menu!=null)
				menu.button.setVisibility(View.INVISIBLE);
			Space.terrainstayon=false;
		}
		return r;
    }


    void gpsstop()
    {
		MenuList menu=Misc.menus.getMenuByName("travel");
		if (menu!=null)
			menu.button.setVisibility(View.VISIBLE);
		Space.terrainstayon=true;
    }

    /**
     * Example: the fix (13.350055, 52.514471) maps to (-3.57, 362.7) and (13.376062, 52.518623)
     * maps to (149.92, 407.96); other fixes scale linearly from these, with no rotation.
     */
    float[] gpsToXY(double gpsx,double gpsy)
    {
        double mx=(referencegamex-referencegamex2)/(referencegpsx-referencegpsx2);
        float gamex=(float)((gpsx-referencegpsx)*mx+referencegamex);
        double my=(referencegamey-referencegamey2)/(referencegpsy-referencegpsy2);
        float gamey=(float)((gpsy-referencegpsy)*my+referencegamey);
		return new float[]{gamex,gamey};

    }

    /**
     * Reciprocal of gpsToXY, built from the same reference pairs.
     */
    float[] XYtoGPS(double gamex,double gamey)
    {
        double mx=(referencegpsx-referencegpsx2)/(referencegamex-referencegamex2);
        float gpsx=(float)((gamex-referencegamex)*mx+referencegpsx);
        double my=(referencegpsy-referencegpsy2)/(referencegamey-referencegamey2);
        float gpsy=(float)((gamey-referencegamey)*my+referencegpsy);
        return new float[]{gpsx,gpsy};
    }


    void googleMapShow()
    {
        super.googleMapShow();
		float[] newpos=XYtoGPS(Camera.mudx,Camera.mudy);

		// The ll parameter takes latitude before longitude, hence newpos[1] comes first.
		Intent intent=new Intent("android.intent.action.VIEW",Uri.parse("http://maps.google.com/?ll="+newpos[1]+","+newpos[0]+"&t=h&z=19"));
		intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
		Misc.mudclient3D.startActivity(intent);
    }

    void execute(boolean tick)
    {
        super.execute(tick);

        // At most one GPS move per second; the first fix, when lasttick is -1, also snaps the
        // current camera position.
        if ((GPS.hasCoordinates())&&(System.currentTimeMillis()-lasttick>1000))
		{
            float[] newpos=gpsToXY(GPS.longitude,GPS.latitude);
            float newgpsx=newpos[0];
            float newgpsy=newpos[1];
            Camera.setXY(newgpsx,newgpsy,0);

			// send the gps position to the server
			if (Misc.connection instanceof ConnectionGermania)
			{
				ConnectionGermania connection=(ConnectionGermania)Misc.connection;
			    connection.gpsmove(newgpsx,newgpsy);
			}

			if (lasttick==-1)
            	Camera.setCurXY(newgpsx,newgpsy,0);

            // impose a higher level of accuracy then the gps - in case we are facing a different way
            if (lastcompassx==-999)
            {
            	lastcompassx=newgpsx;
            	lastcompassy=newgpsy;
            }
            else
            if (MathLib.vectorDistance(newgpsx,newgpsy,lastcompassx,lastcompassy)>1)
            {
            	Camera.mudturn=MathLib.getBearing(new float[]{lastcompassx,lastcompassy},new float[]{newgpsx,newgpsy});
             	lastcompassx=newgpsx;
            	lastcompassy=newgpsy;
            }

			Misc.log("gps","gamexy"+newgpsx+" "+newgpsy+"gpsx"+GPS.longitude+" "+GPS.latitude);
			lasttick=System.currentTimeMillis();
		}

		// Groups are checked only after more than half a unit of camera movement; lastposx and
		// lastposy are updated after each check, even when nothing changes.
		if ((MathLib.vectorDistance(Camera.curx,Camera.cury,lastposx,lastposy)>0.5f)) 
		{
			ArrayList<String> include=new ArrayList<String>();
			// Example: cury 400 and curx 100 give o, v_entrance, reich, palace, courtyard and
			// courtdropped; ronde, brand and inside fall outside their ranges.
			if (Camera.cury<435.7)
			{
				include.add("o");
				if (Camera.cury>326)
					include.add("v_entrance");
				if (Camera.cury>389.6)
				{
					include.add("reich");
					include.add("palace");
					include.add("courtyard");
				}
				if (Camera.cury>317)
					include.add("courtdropped");
			}
			if ((Camera.cury>283.2f)&&(Camera.cury<311.5f))
			{
				include.add("ronde");
			}
			else
			if ((Camera.cury>323)&&(Camera.cury<389.6))
			{
				include.add("brand");
				include.add("victory");
				if (Camera.curx<150)
					include.add("w_palace");
				if (Camera.curx<93.6f)
					include.add("w_steps");
			}
			if (Camera.cury>428)
				include.add("inside");

			boolean hideshow=false;
		
			// The lists are compared in order, element by element; a different size alone counts
			// as a change.
			if ((lastinclude==null)||(lastinclude.size()!=include.size()))
				hideshow=true;
			else
			for (int i=0;i<include.size();i++)
			{
				if (lastinclude.get(i).equals(include.get(i))==false)
					hideshow=true;
			}

			// force is cleared only when a pass runs, and it is read only after movement past the
			// half-unit threshold.
			if ((hideshow)||(force))
			{			
				// new positions
				for (int i=0;i<Space.terrain.model.modelItem.groups.length;i++)
				{
					String name=Space.terrain.model.modelItem.groups[i].name;
					// upper case groups are always visible, the rest match by name or prefix
					if ((name.charAt(0)>='A')&&(name.charAt(0)<='Z'))
						Space.terrain.groups[i].visible=true;
					else
					{
						boolean visible=false;
						for (int j=0;j<include.size();j++)
						{
							String includestr=include.get(j);
							// An include entry also matches any longer name that starts with it,
							// so "o" shows every lowercase group beginning with o.
							if ((name.equals(includestr))||((includestr.length()<name.length())&&(name.substring(0,includestr.length()).equals(includestr))))
								visible=true;
						}
						Space.terrain.groups[i].visible=visible;
					}
				}
				Space.terrain.model.vertexUpdated=true;
				lastinclude=include;		
				force=false;
			}		
			lastposx=Camera.curx;
			lastposy=Camera.cury;
		}   		
	}
}
