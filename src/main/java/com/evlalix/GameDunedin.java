/*
 * Maps a phone's GPS fix onto a city model's coordinates, moves the camera there at most once a
 * second and derives the heading from movement. It then shows or hides named terrain groups
 * according to the zone the camera stands in. gpsToXY and XYtoGPS share the reference pairs and
 * the rotation angle. execute keeps the zone flags between calls, so visibility is recomputed only
 * when a zone changes or force is set. The connection hooks send version and login lines and, with
 * otagoversion, hide several controls.
 */
package com.evlalix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class GameDunedin extends GameBase
{
	/**
	 * Time of the last GPS update; -1 lets the first fix through the one-second throttle and
	 * triggers the camera snap.
	 */
	long lasttick=-1;
	/**
	 * -999 marks that no heading reference point has been stored yet.
	 */
	float lastcompassx=-999;
	float lastcompassy=-999;
    /**
     * Degrees by which the linear GPS mapping is rotated to line up with the model.
     */
    float angle=22.5f;
    String version="4";

    boolean force=false;

    boolean otagoversion=true;

    /**
     * Two matched points, in game units and GPS degrees (x is longitude, y is latitude), set a
     * separate scale and offset per axis in the unrotated frame.
     */
    double referencegamex=-28.1f;
    double referencegamey=-13.2;
    double referencegpsx=170.503612;
    double referencegpsy=-45.874154;
    double referencegamex2=-32.7;
    double referencegamey2=-24.6;
    double referencegpsx2=170.501695;
    double referencegpsy2=-45.877543;

	/**
	 * Zone flags from the previous execute, compared with the new ones to detect a change.
	 */
	boolean lastexchange;
	boolean lastoe;
	boolean lastoctogon;
	boolean lastgeorge;
	boolean lastgeorgefar;
	boolean lastso;
	boolean lasts;

	GameDunedin()
	{
		Movement.arrowsvisible=false;
	}

    void connectedfirst()
    {
		super.connectedfirst();
        // With version "4" this sends "v_4".
        Misc.connection.send("v_"+version);
	}

	void connected()
	{
		// The fake connection gets no login lines; a real one gets "client" and then "guest"
		// before the base hook runs.
		if (Misc.connection instanceof ConnectionFakeMud==false)
		{
			Misc.connection.send("client");		    
			Misc.connection.send("guest");
		}
    	super.connected();
		You.lastmudturn=null;		
		You.setTurn(Camera.curturn);

        if (otagoversion)
        {
            ImageButton im=(ImageButton)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id","btConnect"));
            im.setVisibility(View.GONE);
            ImageButton im2=(ImageButton)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id","btGPS"));
            im2.setVisibility(View.GONE);
            StatItem state=Misc.stats.getStat("state");
            state.setVisible(false);
            Movement.setArrows(false);
            // Turn step used by Movement once the arrow controls are hidden.
            Movement.turnamt=1.5f;
        }
	}

    void skinhaturlopen()
    {
        super.skinhaturlopen();
        if (otagoversion)
        {
            TextView im=(TextView)Misc.mudclient3D.dialog.findViewById(Resource.getResourceIdentifier("id","bannermsg"));
            im.setVisibility(View.GONE);
        }
    }

    /**
     * Scales each axis so that the reference fixes land on their game points, then rotates about
     * the origin by angle. Example: the first reference fix scales to (-28.1, -13.2), which the
     * 22.5 degree rotation turns into about (-20.9, -22.9).
     */
    float[] gpsToXY(double gpsx,double gpsy)
    {
        double mx=(referencegamex-referencegamex2)/(referencegpsx-referencegpsx2);
        float gamex=(float)((gpsx-referencegpsx)*mx+referencegamex);
        double my=(referencegamey-referencegamey2)/(referencegpsy-referencegpsy2);
        float gamey=(float)((gpsy-referencegpsy)*my+referencegamey);
        float newgamex=(float)(gamex*Math.cos(Math.toRadians(angle))-gamey*Math.sin(Math.toRadians(angle)));
        float newgamey=(float)(gamex*Math.sin(Math.toRadians(angle))+gamey*Math.cos(Math.toRadians(angle)));
        return new float[]{newgamex,newgamey};
    }

    /**
     * Inverse of gpsToXY: it rotates back by -angle first and then applies the reciprocal per-axis
     * scale, so a round trip returns the fix up to float rounding.
     */
    float[] XYtoGPS(double gamex,double gamey)
    {
        float newgamex=(float)(Math.cos(Math.toRadians(-angle))*gamex-Math.sin(Math.toRadians(-angle))*gamey);
        float newgamey=(float)(Math.sin(Math.toRadians(-angle))*gamex+Math.cos(Math.toRadians(-angle))*gamey);
        double mx=(referencegpsx-referencegpsx2)/(referencegamex-referencegamex2);
        float gpsx=(float)((newgamex-referencegamex)*mx+referencegpsx);
        double my=(referencegpsy-referencegpsy2)/(referencegamey-referencegamey2);
        float gpsy=(float)((newgamey-referencegamey)*my+referencegpsy);
        return new float[]{gpsx,gpsy};
    }


    void googleMapShow()
    {
        super.googleMapShow();
		float[] newpos=XYtoGPS(Camera.mudx,Camera.mudy);

		// The ll parameter takes latitude before longitude, hence newpos[1] comes first; z=19 sets
		// the zoom level.
		Intent intent=new Intent("android.intent.action.VIEW",Uri.parse("http://maps.google.com/?ll="+newpos[1]+","+newpos[0]+"&t=h&z=19"));
		intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
		Misc.mudclient3D.startActivity(intent);
    }

    boolean gpsfound()
    {
		boolean r=true;
        float[] newpos=gpsToXY(GPS.longitude,GPS.latitude);
        float newgpsx=newpos[0];
        float newgpsy=newpos[1];
        // The bounds are in rotated game units; a fix outside them turns GPS off, shows an info
        // dialog with only an Ok button and reports failure.
        if ((newgpsx<-289)||(newgpsx>253)||(newgpsy>284)||(newgpsy<-258))
        {
            GPS.enable(false);
            Info.caption="Jerusalem out of range";
            Info.lines="Unfortunately you are not within\nrange of Jerusalem\nin Isreal.\n";
            Info.sendcaption="Ok";
            Info.quitcaption=null;
            Info.show(false);
			r=false;
        }
		else
		{
			// Inside the bounds the travel menu button is hidden, if that menu exists.
			MenuList menu=Misc.menus.getMenuByName("travel");
			if (menu!=null)
				menu.button.setVisibility(View.INVISIBLE);
		}
		return r;
    }

    void execute(boolean tick)
    {
        super.execute(tick);

        // GPS-driven moves happen at most once a second; the camera target is set each time, but
        // the current position snaps to it only on the first fix.
        if ((GPS.hasCoordinates())&&(System.currentTimeMillis()-lasttick>1000))
		{
            float[] newpos=gpsToXY(GPS.longitude,GPS.latitude);
            float newgpsx=newpos[0];
            float newgpsy=newpos[1];
            Camera.setXY(newgpsx,newgpsy,0);

			// if temple, send to server
			if (Misc.connection instanceof ConnectionTemple)
			{
				ConnectionTemple connection=(ConnectionTemple)Misc.connection;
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



		boolean exchange;
		boolean oe;
		boolean octogon;
		boolean george;
		boolean georgefar;
		boolean so;
		boolean s;

		// Zones overlap at their edges: cury -24.7 sets oe, and also octogon when curx < -18,
		// while cury -21 sets george, and also octogon if curx < -18.
		if (Camera.cury<-34)
			exchange=true;
		else
			exchange=false;
		if ((Camera.cury>=-34)&&(Camera.cury<-24.5))
			oe=true;
		else
			oe=false;
		if ((Camera.cury>-25)&&(Camera.cury<-20)&&(Camera.curx<-18))
			octogon=true;
		else
			octogon=false;
		if (Camera.cury>=-21)
			george=true;
		else
			george=false;
		if (Camera.cury>-16.5)
			georgefar=true;
		else
			georgefar=false;
		if ((Camera.curx>-19.8)&&(Camera.curx<-10.7))
			so=true;
		else
			so=false;
		if (Camera.curx>=-10.7)
			s=true;
		else
			s=false;

		// The group visibility is rebuilt only on a zone change or when force is set; force is
		// cleared at the end of every call either way.
		if ((force)||(lastexchange!=exchange)||(lastoe!=oe)||(lastoctogon!=octogon)||(lastgeorge!=george)||(lastgeorgefar!=georgefar)||(lastso!=so)||(lasts!=s))
		{
			// new positions
			ArrayList<String>include=new ArrayList<String>();
			// Each zone adds its own group and its neighbours', and duplicates do no harm because
			// only membership is tested. Example: cury -22 and curx -20 set only octogon, giving
			// exchange, oe, octogon, george and so.
			if (exchange)
			{
				include.add("exchange");
				include.add("oe");
			}
			if (oe)
			{
				include.add("exchange");
				include.add("oe");
				include.add("octogon");
			}
			if (octogon)
			{
				include.add("exchange");
				include.add("oe");
				include.add("octogon");
				include.add("george");
				include.add("so");
			}
			// When georgefar is set only george's group is added; nearer in, octogon is added as
			// well.
			if (georgefar)
			{
				include.add("george");
			}
			else
			if (george)
			{
				include.add("octogon");
				include.add("george");
			}
			if (so)
			{
				include.add("octogon");
				include.add("so");
				include.add("s");
			}
			if (s)
			{	
				include.add("so");
				include.add("s");
			}
			for (int i=0;i<Space.terrain.model.modelItem.groups.length;i++)
			{
				String name=Space.terrain.model.modelItem.groups[i].name;
				// upper case groups are always visible
				boolean visible=false;
				// Each group name must be non-empty, since its first character is read.
				if (Character.isUpperCase(name.charAt(0)))
					visible=true;
				else
				if (include.indexOf(name)>=0)
					visible=true;
				Space.terrain.groups[i].visible=visible;
			}
			lastexchange=exchange;
			lastoe=oe;
			lastoctogon=octogon;
			lastgeorge=george;
			lastgeorgefar=georgefar;
			lastso=so;
			lasts=s;
			// Marks the terrain model so that the new visibility is applied.
			Space.terrain.model.vertexUpdated=true;
		}
		force=false;
	}
}
