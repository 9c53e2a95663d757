/*
 * Converts the player's GPS fix into game coordinates around the pyramids and drives the camera
 * from it. gpsToXY and XYtoGPS are inverse linear mappings, one per axis, fitted through two
 * reference points that pair a game position with a longitude (x) and a latitude (y). gpstart
 * shows an explanation, and gpsfound rejects fixes outside the playable box and hides the travel
 * menu, which gpsstop shows again. execute applies at most one fix per second, and googleMapShow
 * maps the camera position back to GPS for a map view.
 */
package com.evlalix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

//specific to pyramids game
public class GamePyramids extends GameBase {

	//attributes
	long lasttick = -1;
	/**
	 * -999 marks that no heading anchor has been recorded yet.
	 */
	float lastcompassx = -999, lastcompassy = -999;
	
	//reference coordinates
	double referencegamex = 25.6;
	double referencegamey = 41.4;
	double referencegpsx = 31.134306;
	double referencegpsy = 29.979156;
	double referencegamex2 = -38.5;
	double referencegamey2 = -43.4;
	double referencegpsx2 = 31.128341;
	double referencegpsy2 = 29.972483;
	
	//constructor
	public GamePyramids() {
		
		
	}

	//gps start
	boolean gpstart() {
		Info.caption = "GPS";
		Info.lines = "If you are in Egypt\n"+
		"near the pyramids of Giza\n"+
		"then you will be able to walk\n"+
		"around the Pyramids &\n"+
		"see what it was like 2500BC\n"+
		"as you walk around.\n"+
		"This app will use GPS to find\n"+
		"your location then translate it\n"+
		"into game coordinates.\n";
		Info.sendcaption = "Ok";
		Info.quitcaption = null;
		Info.show(false);
		return(true);
	}
	
	//gps found
	boolean gpsfound() {
		//adjust to game coordinates
		float[] xy = gpsToXY(GPS.longitude,GPS.latitude);
		
		//if the pyramids aren't there then return
		if (xy[0] < -289 || xy[0] > 253 || xy[1] > 284 || xy[1] < -258) {
			// The box is x from -289 to 253 and y from -258 to 284 in game units. A fix outside it
			// switches GPS off and returns false.
			GPS.enable(false);
			Info.caption = "Pyramids out of range";
			Info.lines = "Unfortunately you are not within\n"+
			"range of the Pyramids of Giza\n"+
			"in Egypt.\n";
			Info.sendcaption = "Ok";
			Info.quitcaption = null;
			Info.show(false);
			return(false);
		}
		MenuList menulist = Misc.menus.getMenuByName("travel");
		if (menulist != null)
			menulist.button.setVisibility(View.INVISIBLE);
		return(true);
	}

	void gpsstop() {	
		MenuList menulist = Misc.menus.getMenuByName("travel");
		if (menulist != null)
			menulist.button.setVisibility(View.VISIBLE);
	}

	//gps to game
	float[] gpsToXY(double gpsx, double gpsy) {
		//use the variables for interpolation
		double m = (referencegamex - referencegamex2) / (referencegpsx - referencegpsx2);
		// The slope is the game distance between the references divided by their GPS distance:
		// 64.1 / 0.005965 is about 10746 units per degree of longitude.
		float gamex = (float)(m*(gpsx-referencegpsx)+referencegamex);
		m = (referencegamey - referencegamey2) / (referencegpsy - referencegpsy2);
		// For latitude the slope is 84.8 / 0.006673, about 12708 units per degree.
		float gamey = (float)(m*(gpsy-referencegpsy)+referencegamey);
		return(new float[] {gamex,gamey});
	}
	
	//game to gps
	float[] XYtoGPS(double gamex, double gamey) {
		//use the variables for interpolation
		double m = (referencegpsx - referencegpsx2) / (referencegamex - referencegamex2);
		float gpsx = (float)(m*(gamex-referencegamex)+referencegpsx);
		m = (referencegpsy - referencegpsy2) / (referencegamey - referencegamey2);
		float gpsy = (float)(m*(gamey-referencegamey)+referencegpsy);
		return(new float[] {gpsx,gpsy});
	}
	
	void googleMapShow() {
		super.googleMapShow();
		
		//build uri
		float[] xy = XYtoGPS(Camera.mudx,Camera.mudy);
		// The query puts latitude (xy[1]) before longitude, the reverse of the array order.
		String uri = "http://maps.google.com/?q=You@"+xy[1]+","+xy[0]+"&t=h&z=17";
		Intent i =  new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri));
		i.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
		Misc.mudclient3D.startActivity(i);
	}
	
	void execute(boolean tick) {	
		super.execute(tick);
		
		//gps
		if (GPS.hasCoordinates() && System.currentTimeMillis()-lasttick > 1000) {
			//use the variables for interpolation
			float[] xy = gpsToXY(GPS.longitude,GPS.latitude);
			Camera.setXY(xy[0],xy[1],0);
			if (Misc.connection instanceof ConnectionPyramids) {
				ConnectionPyramids connectionpyramids = (ConnectionPyramids) Misc.connection;
				connectionpyramids.gpsmove(xy[0],xy[1]);
			}
			// Only on the first applied fix, while lasttick is still -1, is setCurXY also called
			// with the same point.
			if (lasttick == -1)
				Camera.setCurXY(xy[0],xy[1],0);
			//update turn
			if (lastcompassx == -999) {
				lastcompassx = xy[0];
				lastcompassy = xy[1];
			}
			else
			if (MathLib.vectorDistance(xy[0],xy[1],lastcompassx,lastcompassy) > 1) {
				// The heading is recomputed only after moving more than 1 unit from the anchor, so
				// fixes within that distance leave the turn unchanged.
				Camera.mudturn = MathLib.getBearing(new float[] {lastcompassx,lastcompassy},new float[] {xy[0],xy[1]});
				lastcompassx = xy[0];
				lastcompassy = xy[1];
			}
			Misc.log("gps","gamexy"+xy[0]+" "+xy[1]+"gpsx"+GPS.longitude+" "+GPS.latitude);
			lasttick = System.currentTimeMillis();
		}
	}

}
