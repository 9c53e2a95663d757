package com.evlalix;

/**
 * The offline Jerusalem temple: one outdoor room over the area GameTemple takes GPS positions in.
 */
public class ConnectionTemple extends ConnectionFakeMud {

	RoomObject temple;

	ConnectionTemple() {
		statlines = new String[] {"msg"};
	}

	void connect() {
		super.connect();
		temple = new RoomObject();
		temple.setXY(0, 0);
		temple.minx = -289;
		temple.maxx = 253;
		temple.miny = -258;
		temple.maxy = 284;
		rooms.add(temple);
		thisplayer.movePlayer(temple);
	}

	/**
	 * Moves the player to a GPS position (game units) inside the temple area.
	 */
	void gpsmove(float x, float y) {
		if (!temple.inRoom(x, y)) return;
		if (currentroom != temple) thisplayer.movePlayer(temple);
		thisplayer.setXY(x, y);
	}
}
