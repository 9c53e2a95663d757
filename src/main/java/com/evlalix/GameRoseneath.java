/*
 * Maps GPS fixes to game coordinates with a fixed scale and offset per axis and moves the camera
 * at most once per second. The walking direction sets the heading, and the compass replaces it
 * when enabled.
 */
package com.evlalix;

//specific to roseneath game
public class GameRoseneath extends GameBase {

	//attributes
	long lasttick = -1;
	float lastcompassx = -999, lastcompassy = -999;

	//constructor
	public GameRoseneath() {
		
	}
	
	void connected() {
		super.connected();

		// Clears the stored turn before applying the camera's current turn.
		You.lastmudturn = null;
		You.setTurn(Camera.curturn);
	}
	
	void execute(boolean tick) {	
		super.execute(tick);
		
		//gps
		if (GPS.hasCoordinates() && System.currentTimeMillis()-lasttick > 1000) {
			//fixed scale and offsets from gps to game coordinates
			double m = 10673.553719004934;
			// At about 10674 units per degree, 0.0001 degrees of longitude is roughly 1.07 game
			// units.
			float gamex = (float)(m*(GPS.longitude-170.600401)+3.67);
			m = 15036.231884085273;
			float gamey = (float)(m*(GPS.latitude- -45.826037)+34.7);
			Camera.setXY(gamex,gamey,0);

			if (lasttick == -1)
				Camera.setCurXY(gamex, gamey, 0);
				// This runs on every fix, because the if above governs only setCurXY.
				if (lastcompassx == -999) {
					lastcompassx = gamex;
					lastcompassy = gamey;
				}
				else
				if (MathLib.vectorDistance(gamex,gamey,lastcompassx,lastcompassy) > 1) {
					Camera.mudturn = MathLib.getBearing(new float[] {lastcompassx,lastcompassy},new float[] {gamex,gamey});
					lastcompassx = gamex;
					lastcompassy = gamey;
				}
			Misc.log("gps","gamexy"+gamex+" "+gamey);
			lasttick = System.currentTimeMillis();
		}

		//use compass to set turn
		if (GPS.usecompass && Compass.turn != -999) {
			Camera.mudturn = Compass.turn;
		}
	}
	
}
