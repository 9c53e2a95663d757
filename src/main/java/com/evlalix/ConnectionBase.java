package com.evlalix;

class ConnectionBase {

	static StatItem onlinestat;		// stat to indicate status of online /offline

	static boolean online	= false;
	/**
	 * Read once when the class loads.
	 */
	static String name		= XML.connectionxml.getAttribute("name");
	boolean connectonstart	= false;

	void connect() {

		Mob.clear();
		Misc.menus.clear();

		You.canturn			= true;
		You.speedfactor		= 1;
		Misc.stats.clearHudTextScroll();

		Movement.movespeed	= Movement.initmovespeed;
		You.speed			= Movement.movespeed;
		Movement.movespersecond	= Movement.initmovespersecond;
		Movement.resetMoveWait();
	}

	static void initialise() {

		// A non-empty name selects a local fake connection class instead of a real one.
		if (name != null && !name.equals(""))
			createFakeConnection();
		else
			Misc.connection	= new Connection(XML.connectionxml);

		online	= XML.getBooleanAttribute(XML.connectionxml, "online", false);

		String stat	= XML.getAttribute(XML.connectionxml, "onlinestat", "");
		if (stat != null && !stat.equals("")) {
			onlinestat	= Misc.stats.getStat(stat);
			// The clone is built only while no hud item is linked. If its first live object is not
			// a HudTextItem, the link stays null.
			if (onlinestat.hudTextItem == null) {
				onlinestat.positionclone	= Misc.objectList.createObject(onlinestat.name);
				onlinestat.positionclone.visible	= true;
				if (onlinestat.positionclone.objectsLive.get(0) instanceof HudTextItem)
					onlinestat.hudTextItem	= (HudTextItem)onlinestat.positionclone.objectsLive.get(0);
			}
		}
	}

	// instantiates the fake connection class named by the connection xml, e.g. ConnectionArtie
	static void createFakeConnection() {

		try {
			// The name is used as a class-name suffix, so "Artie" loads
			// com.evlalix.ConnectionArtie, which needs a no-arg constructor.
			Class<?> c	= Class.forName("com.evlalix.Connection"+name);
			Misc.connection	= (ConnectionBase)c.newInstance();
		} catch (Exception e) {
			// On failure the message is printed; a real connection is kept for a reconnect, anything
			// else falls back to a plain ConnectionBase.
			System.err.println("Error: "+ e.getMessage());
			if (!(Misc.connection instanceof Connection)) Misc.connection	= new ConnectionBase();
		}
	}

	void disconnect() {

	}

	boolean isConnected() { return false; };

	void send(String comm) {}

	void execute() {}

	void slowstart() {}

	void slowend() {}

	void billingPurchasedAdd(String arg) {}

	void mapShow() {}

	void reset() {}

	boolean isBase() { return name.equals("Base"); }
}
