package com.evlalix;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import android.content.SharedPreferences;

/**
 * The in-app game server of the offline worlds. A subclass (ConnectionArtie, ConnectionZombie ...)
 * builds rooms and objects in connect(). This class runs them: send() takes the player's commands,
 * execute() runs due callouts and the heartbeat, and every change is shown by handing the engine the
 * same {r…}, {o…}, {u…}, {s…} and {m…} commands a real server sends, through Command.doCommand.
 * The info dialog and the time of day are set directly (Info fields, Weather.setTime).
 *
 * send() runs on the GL thread (Movement) and the UI thread (menus, dialogs); execute() on both
 * (Renderer and the timer). They and connect/disconnect/reset are synchronized on this object.
 */
public class ConnectionFakeMud extends ConnectionBase {

	enum AttackMode { AM_NONE, AM_ATTACK, AM_EVADE }

	/**
	 * While false execute() does nothing. AdMob clears it while an ad dialog is up.
	 */
	public boolean isConnected = false;
	Player thisplayer;
	RoomObject currentroom;
	RoomList rooms = new RoomList();
	/**
	 * The objects shown in the current room, in roomobjects order; living holds the Living among
	 * them (never the player).
	 */
	ArrayList<BaseObject> objects = new ArrayList<BaseObject>();
	ArrayList<Living> living = new ArrayList<Living>();
	PendingCommands pendingCommands = new PendingCommands();
	FakeMenu menu = new FakeMenu();
	FakeStats stats = new FakeStats();
	FakeTime time = new FakeTime();
	FakeInfo info = new FakeInfo();
	/**
	 * The stats msgLine writes to.
	 */
	String[] statlines = {"msg"};
	/**
	 * Heartbeat period in ms.
	 */
	int heartbeat = 1000;
	long ticktime;
	float defaultchatchance;
	float defaultattackdist;
	float defaultspeed;
	boolean passive;

	/**
	 * The room whose {r…} was sent last. Objects are on screen only while it is the current room.
	 */
	RoomObject shownroom;
	boolean afterconnectdue = false;
	/**
	 * Texts and colours shown in statlines, for stats that do not scroll by themselves.
	 */
	String[] msgtexts, msgcolors;

	/**
	 * Offline worlds connect at start, by the connect button click MudClient3D performs for it.
	 */
	ConnectionFakeMud() {
		connectonstart = true;
		thisplayer = new Player();
	}

	static String num(float v) {
		return Misc.floatToStr(v);
	}

	/**
	 * Bearing of a facing string: a number, or a compass short form such as "sw".
	 */
	static float facingAngle(String facing) {
		if (facing == null || facing.equals("")) return 0;
		if (Misc.isFloat(facing)) return Float.valueOf(facing).floatValue();
		float angle = MathLib.angleFromDir(MathLib.shortstrToDir(facing));
		return angle == -1 ? 0 : angle;
	}

	static MathLib.NSEW opposite(MathLib.NSEW dir) {
		switch (dir) {
		case NORTH: return MathLib.NSEW.SOUTH;
		case SOUTH: return MathLib.NSEW.NORTH;
		case EAST: return MathLib.NSEW.WEST;
		case WEST: return MathLib.NSEW.EAST;
		case NORTHEAST: return MathLib.NSEW.SOUTHWEST;
		case SOUTHWEST: return MathLib.NSEW.NORTHEAST;
		case NORTHWEST: return MathLib.NSEW.SOUTHEAST;
		case SOUTHEAST: return MathLib.NSEW.NORTHWEST;
		case UP: return MathLib.NSEW.DOWN;
		default: return MathLib.NSEW.UP;
		}
	}

	/**
	 * Subclasses call this first and then build their world. The terrain may not be loaded yet.
	 */
	@Override
	synchronized void connect() {
		super.connect();
		isConnected = true;
		rooms = new RoomList();
		currentroom = null;
		shownroom = null;
		objects.clear();
		living.clear();
		pendingCommands.clear();
		msgtexts = null;
		thisplayer.prevroom = null;
		ticktime = System.currentTimeMillis();
		afterconnectdue = true;
	}

	/**
	 * lastroomx/lastroomy stay: GameBase.disconnected saves them right after.
	 */
	@Override
	synchronized void disconnect() {
		isConnected = false;
		pendingCommands.clear();
	}

	/**
	 * The next connect starts afresh, with a new player state.
	 */
	@Override
	synchronized void reset() {
		SharedPreferences.Editor editor = Misc.settings.edit();
		editor.remove("lastroomx");
		editor.remove("lastroomy");
		editor.commit();
		thisplayer.dead = false;
		thisplayer.hp = 100;
		thisplayer.inv.clear();
		thisplayer.map.clear();
		thisplayer.wielding = null;
		thisplayer.immobile = false;
	}

	@Override
	boolean isConnected() {
		return isConnected;
	}

	@Override
	synchronized void send(String comm) {
		if (comm == null || comm.equals("")) return;
		thisplayer.command(comm);
	}

	/**
	 * Runs afterconnect once the terrain is loaded, the due delayed entries, and every heartbeat
	 * ms the heartbeat of the player, the current room and the objects shown in it.
	 */
	@Override
	synchronized void execute() {
		if (!isConnected) return;
		// currentroom: the subclass's connect, which runs outside the lock, has built the world
		if (afterconnectdue && currentroom != null && Space.terrain != null && Misc.loading != null && !Misc.loading.isLoading()) {
			afterconnectdue = false;
			afterconnect();
		}
		long now = System.currentTimeMillis();
		pendingCommands.runDue();
		if (now - ticktime > heartbeat) {
			thisplayer.heartbeat();
			if (currentroom != null) currentroom.heartbeat();
			for (BaseObject o : new ArrayList<BaseObject>(objects))
				if (objects.contains(o)) o.heartbeat();
			// Timed from the beat's end, so what a beat puts off by one beat (Goering's die2) runs before the next
			ticktime = System.currentTimeMillis();
		}
	}

	/**
	 * Applies the time of day that could not be shown before the terrain existed.
	 */
	void afterconnect() {
		if (time.unapplied >= 0) time.time(time.unapplied);
	}

	//------------------------------------------------------------------------------------------------------------
	// MESSAGE LINES
	//------------------------------------------------------------------------------------------------------------

	void msgLine(String s) {
		msgLine(s, 0);
	}

	void msgLine(final String s, float delay) {
		if (s == null) return;
		pendingCommands.add(delay, null, "msgline", () -> doMsgLine(s));
	}

	void msgLine(String s, String color, float delay) {
		msgLine(s + "," + color, delay);
	}

	void msgLine(String[] lines) {
		msgLine(lines, 2, 0);
	}

	void msgLine(String[] lines, float interval) {
		msgLine(lines, interval, 0);
	}

	/**
	 * Line i at delay + i*interval; a null line is a silent slot.
	 */
	void msgLine(String[] lines, float interval, float delay) {
		for (int i = 0; i < lines.length; i++)
			msgLine(lines[i], delay + i * interval);
	}

	/**
	 * Shows one line now. A trailing ",RRGGBB" is its font colour. A scrolling first stat scrolls
	 * by itself; otherwise the texts move down the statlines here.
	 */
	void doMsgLine(String s) {
		String color = null;
		int comma = s.lastIndexOf(',');
		if (comma >= 0 && s.substring(comma + 1).matches("[0-9a-fA-F]{6}")) {
			color = s.substring(comma + 1);
			s = s.substring(0, comma);
		}
		StatItem first = Misc.stats.getStat(statlines[0]);
		if (first != null && first.type == StatType.ST_SCREENSCROLL) {
			Command.doCommand(statCommand(statlines[0], s, color));
			return;
		}
		if (msgtexts == null || msgtexts.length != statlines.length) {
			msgtexts = new String[statlines.length];
			msgcolors = new String[statlines.length];
		}
		for (int i = statlines.length - 1; i > 0; i--) {
			msgtexts[i] = msgtexts[i - 1];
			msgcolors[i] = msgcolors[i - 1];
		}
		msgtexts[0] = s;
		msgcolors[0] = color;
		for (int i = 0; i < statlines.length; i++)
			if (msgtexts[i] != null) Command.doCommand(statCommand(statlines[i], msgtexts[i], msgcolors[i]));
	}

	/**
	 * Drops the pending lines and blanks the statlines.
	 */
	void msgLineClear() {
		pendingCommands.removeTagged(null, "msgline");
		msgtexts = null;
		StatItem first = Misc.stats.getStat(statlines[0]);
		if (first != null && first.type == StatType.ST_SCREENSCROLL)
			Misc.stats.clearHudTextScroll();
		else
			for (int i = 0; i < statlines.length; i++)
				Command.doCommand(statCommand(statlines[i], "", null));
	}

	static String statCommand(String name, String caption, String color) {
		return "{s" + name + (caption != null ? ",c" + caption : "") + (color != null ? ",fc" + color : "") + "}";
	}

	//------------------------------------------------------------------------------------------------------------
	// DELAYED ENTRIES AND CALLOUTS
	//------------------------------------------------------------------------------------------------------------

	class Pending {
		long due;
		Object owner;
		String tag;
		String callout;
		Runnable run;
	}

	/**
	 * Everything with a delay (seconds) waits here. A delay of 0 or less runs at once.
	 */
	class PendingCommands {
		ArrayList<Pending> list = new ArrayList<Pending>();

		Pending add(float delay, Object owner, String tag, Runnable run) {
			if (delay <= 0) {
				run.run();
				return null;
			}
			Pending p = new Pending();
			p.due = System.currentTimeMillis() + (long)(delay * 1000);
			p.owner = owner;
			p.tag = tag;
			p.run = run;
			// a world's own connect() adds without the connection's lock
			synchronized (this) {
				list.add(p);
			}
			return p;
		}

		/**
		 * Runs, in due order, the entries due now that were queued before this call. Each is
		 * removed before it runs; one removed meanwhile (clear, removeCallout) does not run.
		 */
		synchronized void runDue() {
			long now = System.currentTimeMillis();
			ArrayList<Pending> due = new ArrayList<Pending>();
			for (Pending p : list)
				if (p.due <= now) due.add(p);
			Collections.sort(due, new Comparator<Pending>() {
				public int compare(Pending a, Pending b) { return Long.compare(a.due, b.due); }
			});
			for (Pending p : due) {
				if (!list.remove(p)) continue;
				p.run.run();
			}
		}

		/**
		 * Calls target.method() after delay by reflection.
		 */
		void addCallout(String method, Object target, float delay) {
			callout(method, target, delay, false, null);
		}

		/**
		 * Calls target.method(arg) after delay.
		 */
		void addCallout(String method, Object target, float delay, Object arg) {
			callout(method, target, delay, true, arg);
		}

		/**
		 * Calls a method of the connection itself.
		 */
		void addCallout(String method, float delay) {
			addCallout(method, ConnectionFakeMud.this, delay);
		}

		void callout(final String method, final Object target, float delay, final boolean hasarg, final Object arg) {
			Pending p = add(delay, target, null, () -> invoke(method, target, hasarg, arg));
			if (p != null) p.callout = method;
		}

		void invoke(String method, Object target, boolean hasarg, Object arg) {
			try {
				for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
					for (Method m : c.getDeclaredMethods()) {
						if (!m.getName().equals(method)) continue;
						Class<?>[] params = m.getParameterTypes();
						if (!hasarg && params.length == 0) {
							m.setAccessible(true);
							m.invoke(target);
							return;
						}
						if (hasarg && params.length == 1 && (params[0] == boolean.class ? arg instanceof Boolean
								: params[0] == int.class ? arg instanceof Integer
								: params[0] == float.class ? arg instanceof Float || arg instanceof Integer
								: params[0].isInstance(arg))) {
							m.setAccessible(true);
							m.invoke(target, arg);
							return;
						}
					}
				}
				System.err.println("Callout " + method + " not found");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		synchronized Object findCallout(String method) {
			for (Pending p : list)
				if (method.equals(p.callout)) return p;
			return null;
		}

		synchronized void removeCallout(String method) {
			for (int i = list.size() - 1; i >= 0; i--)
				if (method.equals(list.get(i).callout)) list.remove(i);
		}

		/**
		 * Runs the engine commands, joined by "<br>", after delay if the owner is still on screen:
		 * engine mob names are global and could hit a mob of another room.
		 */
		void addCommand(final String command, final Object owner, float delay) {
			add(delay, owner, null, () -> {
				if (owner instanceof RoomObject && owner != currentroom) return;
				if (owner instanceof BaseObject && ((BaseObject)owner).env() != currentroom) return;
				for (String part : command.split("<br>"))
					Command.doCommand(part);
			});
		}

		synchronized void clear() {
			list.clear();
		}

		synchronized void removeTagged(Object owner, String tag) {
			for (int i = list.size() - 1; i >= 0; i--)
				if (list.get(i).owner == owner && tag.equals(list.get(i).tag)) list.remove(i);
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// MENUS, STATS, TIME, INFO
	//------------------------------------------------------------------------------------------------------------

	static String menuCommand(String name, String caption, String action, String fontcolor, String icon, MenuList.MenuType type, boolean add) {
		return "{m" + name + (caption != null ? ",c" + caption : "") + (action != null && !action.equals("") ? ",a" + action : "")
				+ (fontcolor != null && !fontcolor.equals("") ? ",fc" + fontcolor : "") + (icon != null && !icon.equals("") ? ",li" + icon : "")
				+ (type == MenuList.MenuType.MT_GENERATED ? ",t" : "") + (add ? ",+" : "") + "}";
	}

	class FakeMenu {
		/**
		 * add false only relabels or recolours an existing button. A null action sends the name
		 * (or, for an item, the caption).
		 */
		void addMenu(final String name, final String caption, final String action, final String fontcolor, final String icon, final MenuList.MenuType type, final boolean add, float delay) {
			pendingCommands.add(delay, null, null, () -> Command.doCommand(menuCommand(name, caption, action, fontcolor, icon, type, add)));
		}

		void addMenu(String name, String caption, String action, MenuList.MenuType type) {
			addMenu(name, caption, action, null, null, type, true, 0);
		}

		void addMenu(String name, String caption, MenuList.MenuType type) {
			addMenu(name, caption, null, type);
		}

		void removeMenu(String name) {
			Command.doCommand("{m" + name + ",-}");
		}
	}

	class FakeStats {
		void addStat(String name) {
			Command.doCommand("{s" + name + "}");
		}

		void addStat(final String name, final String caption, float delay) {
			// At 0 a message line waits for the next tick, so it follows what the current command does to the line
			// (Zombie's room entry blanks it); any other stat keeps its place among the commands that follow
			float wait = Arrays.asList(statlines).contains(name) ? Math.max(delay, 0.001f) : delay;
			pendingCommands.add(wait, null, null, () -> Command.doCommand(statCommand(name, caption, null)));
		}

		void setStat(String name, String caption) {
			Command.doCommand(statCommand(name, caption, null));
		}

		void removeStat(String name) {
			removeStat(name, 0);
		}

		void removeStat(final String name, float delay) {
			pendingCommands.add(delay, null, null, () -> Command.doCommand("{s" + name + ",-}"));
		}
	}

	class FakeTime {
		/**
		 * A time Weather could not show yet (no terrain); -1 when none.
		 */
		float unapplied = -1;

		/**
		 * Weather.time is set at once; the sky follows when the terrain exists.
		 */
		void time(float hours) {
			try {
				Weather.setTime(hours);
				unapplied = -1;
			} catch (NullPointerException e) {
				unapplied = hours;
			}
		}
	}

	class FakeInfo {
		void msg(String caption, String[] lines) {
			addInfo(caption, lines, "Ok", "", null, null, null, null, 0);
		}

		/**
		 * The buttons send their action back through send(). valign "t" puts the button on top.
		 */
		void addInfo(final String caption, final String[] lines, final String sendcaption, final String sendaction, final String quitcaption, final String quitaction, final String backgroundicon, final String valign, float delay) {
			pendingCommands.add(delay, null, null, () -> {
				StringBuilder text = new StringBuilder();
				for (String line : lines)
					text.append(line == null ? "" : line).append("\n");
				Info.caption = caption;
				Info.lines = text.toString();
				Info.sendcaption = sendcaption;
				Info.sendaction = sendaction;
				Info.quitcaption = quitcaption;
				Info.quitaction = quitaction;
				Info.backgroundicon = backgroundicon;
				Info.valign = "t".equals(valign) ? Info.BVAlign.BV_TOP : Info.BVAlign.BV_BOTTOM;
				Info.show(true);
			});
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// ROOM GRAPH
	//------------------------------------------------------------------------------------------------------------

	/**
	 * The rooms of the world. The last room is the one GameBase saved the position of.
	 */
	class RoomList extends ArrayList<RoomObject> {
		RoomObject getLastRoom() {
			if (!Misc.settings.contains("lastroomx") || !Misc.settings.contains("lastroomy")) return null;
			float x = Misc.settings.getFloat("lastroomx", 0);
			float y = Misc.settings.getFloat("lastroomy", 0);
			for (RoomObject room : this)
				if (Math.abs(room.x - x) < 0.005f && Math.abs(room.y - y) < 0.005f) return room;
			return null;
		}
	}

	class Exit {
		MathLib.NSEW dir;
		RoomObject room;
		Door door;
	}

	class Exits extends ArrayList<Exit> {
		Exit getExit(MathLib.NSEW dir) {
			for (Exit exit : this)
				if (exit.dir == dir) return exit;
			return null;
		}
	}

	/**
	 * A rectangle of width x height centred on x, y that the player cannot walk into.
	 */
	class Obstacle {
		float x, y, width, height;
		boolean disabled = false;
		boolean passable = false;

		void place(float x, float y, float width, float height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		boolean covers(float px, float py) {
			return Math.abs(px - x) <= width / 2 && Math.abs(py - y) <= height / 2;
		}
	}

	/**
	 * A rectangle that takes the player to exitroom, at tox, toy when given.
	 */
	class Portal extends Obstacle {
		RoomObject exitroom;
		float tox = -999, toy = -999;
	}

	class Portals extends ArrayList<Portal> {
		Portal getByExitRoom(RoomObject room) {
			for (Portal portal : this)
				if (portal.exitroom == room) return portal;
			return null;
		}
	}

	/**
	 * A gap of width centred on pos in the exit of one room's side. A closed door blocks; a closed
	 * door with a key opens for a player carrying the key.
	 */
	class Door {
		Exit exit;
		Vector3f pos;
		float width;
		boolean open = true;
		String key;
		BaseObject doorobject;
		float objectoffsetx, objectoffsety;
		RoomObject room;
		float closedfacing;

		void setOpen(boolean open) {
			setOpen(open, false, 0);
		}

		/**
		 * The door model turns 90 degrees when open.
		 */
		void setOpen(final boolean isopen, boolean silent, float delay) {
			pendingCommands.add(delay, this, null, () -> {
				open = isopen;
				if (doorobject != null && room.isShown())
					doorobject.tell("f" + num(modelFacing()));
			});
		}

		void setKey(String key) {
			this.key = key;
		}

		void wrongKey() {
			msgLine("The door is locked");
		}

		float modelFacing() {
			return open ? closedfacing + 90 : closedfacing;
		}

		void showModel() {
			if (doorobject == null) return;
			doorobject.x = pos.x + objectoffsetx;
			doorobject.y = pos.y + objectoffsety;
			doorobject.z = pos.z;
			doorobject.facing = num(modelFacing());
			doorobject.init();
		}

		/**
		 * Whether the step from f to t crosses the door line in the exit's direction, inside the
		 * gap.
		 */
		boolean crossedBy(float fx, float fy, float tx, float ty) {
			float from, to, line, fromlat, tolat, center;
			switch (exit.dir) {
			case NORTH:
				if (!(fy <= pos.y && ty > pos.y)) return false;
				from = fy; to = ty; line = pos.y; fromlat = fx; tolat = tx; center = pos.x;
				break;
			case SOUTH:
				if (!(fy >= pos.y && ty < pos.y)) return false;
				from = fy; to = ty; line = pos.y; fromlat = fx; tolat = tx; center = pos.x;
				break;
			case EAST:
				if (!(fx <= pos.x && tx > pos.x)) return false;
				from = fx; to = tx; line = pos.x; fromlat = fy; tolat = ty; center = pos.y;
				break;
			case WEST:
				if (!(fx >= pos.x && tx < pos.x)) return false;
				from = fx; to = tx; line = pos.x; fromlat = fy; tolat = ty; center = pos.y;
				break;
			default:
				return false;
			}
			float lat = fromlat + (tolat - fromlat) * (line - from) / (to - from);
			return Math.abs(lat - center) <= width / 2;
		}

		/**
		 * Whether a point past the room edge lies within the gap.
		 */
		boolean lets(float tx, float ty) {
			if (exit.dir == MathLib.NSEW.NORTH || exit.dir == MathLib.NSEW.SOUTH)
				return Math.abs(tx - pos.x) <= width / 2;
			return Math.abs(ty - pos.y) <= width / 2;
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// OBJECTS
	//------------------------------------------------------------------------------------------------------------

	/**
	 * An object of a room, shown in the engine as the mob name3D while its room is current.
	 * Positions and other state are kept here so the object can be shown again on re-entry.
	 */
	class BaseObject {
		String name3D;
		float x = -999, y = -999, z;
		float initx, inity, initz;
		String facing, initfacing;
		float speed;
		boolean dead = false;
		boolean incollide = false;
		MobBase mobBase;
		ArrayList<String> inv = new ArrayList<String>();
		HashMap<String,String> map = new HashMap<String,String>();
		String[] wielding;
		int wieldingpos = 0;

		float collider, colliderw, colliderh;
		boolean collideblock;
		float scaleall = -1, scalex = -1, scaley = -1, scalez = -1;
		String actionstate, actiononinit;
		long walkend;

		/**
		 * Shows this object in the current room with its position, facing, scale, wielded items and
		 * pose.
		 */
		void init() {
			if (name3D == null || name3D.equals("")) return;
			StringBuilder c = new StringBuilder("{o").append(name3D);
			if (x != -999 && y != -999) c.append(",px").append(num(x)).append("y").append(num(y)).append("z").append(num(z));
			if (facing != null && !facing.equals("")) c.append(",f").append(facing);
			if (scaleall > 0) c.append(",x").append(num(scaleall));
			else if (scalex > 0) c.append(",xx").append(num(scalex)).append("y").append(num(scaley)).append("z").append(num(scalez));
			if (wielding != null)
				for (int i = wieldingpos; i < wielding.length; i++)
					if (wielding[i] != null && !wielding[i].equals("")) c.append(",(o").append(wielding[i]).append(",+)");
			if (actionstate != null) c.append(",z").append(actionstate);
			String action = actiononinit != null ? actiononinit : actionstate;
			if (action != null && !action.equals("")) c.append(",a").append(action);
			Command.doCommand(c.append(",+}").toString());
			mobBase = Mob.getMob(name3D);
		}

		void heartbeat() {
		}

		/**
		 * Receives every command the player sends while this object is in the current room.
		 */
		void command(String comm) {
		}

		/**
		 * Called for each player step into the collide zone. true blocks the step.
		 */
		boolean collide(BaseObject who) {
			return collideblock;
		}

		/**
		 * Called once when the player leaves the collide zone, before incollide is cleared.
		 */
		void uncollide(BaseObject who) {
		}

		/**
		 * The room holding this object.
		 */
		RoomObject env() {
			for (RoomObject room : rooms)
				if (room.roomobjects.contains(this)) return room;
			return null;
		}

		boolean onScreen() {
			return shownroom != null && shownroom == currentroom && shownroom.roomobjects.contains(this) && name3D != null;
		}

		void tell(String fields) {
			Command.doCommand("{o" + name3D + "," + fields + "}");
		}

		/**
		 * Where the object is now: the shown mob's position, else the logical one.
		 */
		float[] whereNow() {
			if (mobBase != null && mobBase.position != null && onScreen()) return new float[] {mobBase.position.x, mobBase.position.y};
			return new float[] {x, y};
		}

		void setName3D(String name) {
			name3D = name;
		}

		void setXY(float x, float y, float z) {
			setXY(x, y, z, false, 0, -1);
		}

		void setXY(float x, float y, float z, boolean tellroom) {
			setXY(x, y, z, tellroom, 0, -1);
		}

		void setXY(float x, float y, float z, boolean tellroom, float delay) {
			setXY(x, y, z, tellroom, delay, -1);
		}

		/**
		 * At delay: the position (the first one is also home), shown if tellroom: time -1 at the
		 * engine's speed, 0 at once, else over time seconds.
		 */
		void setXY(final float x, final float y, final float z, final boolean tellroom, float delay, final float time) {
			pendingCommands.add(delay, this, null, () -> placeXY(x, y, z, tellroom, time));
		}

		void placeXY(float nx, float ny, float nz, boolean tellroom, float t) {
			x = nx;
			y = ny;
			z = nz;
			if (initx == 0 && inity == 0) {
				initx = nx;
				inity = ny;
				initz = nz;
			}
			if (tellroom && onScreen()) tell("px" + num(x) + "y" + num(y) + "z" + num(z) + (t >= 0 ? "t" + num(t) : ""));
		}

		void setZ(float z) {
			setZ(z, 0, -1);
		}

		void setZ(float z, float delay) {
			setZ(z, delay, -1);
		}

		void setZ(final float z, float delay, final float time) {
			pendingCommands.add(delay, this, null, () -> placeZ(z, time));
		}

		void placeZ(float nz, float t) {
			z = nz;
			if (onScreen()) tell("pz" + num(z) + (t >= 0 ? "t" + num(t) : ""));
		}

		void resetInitXY() {
			initx = x;
			inity = y;
			initz = z;
		}

		void setToInitXY() {
			setXY(initx, inity, initz);
		}

		void setFacing(String facing) {
			setFacing(facing, true, 0);
		}

		void setFacing(float angle) {
			setFacing(num(angle));
		}

		void setFacing(String facing, boolean tellroom) {
			setFacing(facing, tellroom, 0);
		}

		/**
		 * A compass short form, a bearing in degrees, or "c" to face the camera.
		 */
		void setFacing(final String facing, final boolean tellroom, float delay) {
			pendingCommands.add(delay, this, null, () -> placeFacing(facing, tellroom));
		}

		void placeFacing(String f, boolean tellroom) {
			facing = f;
			if (initfacing == null) initfacing = f;
			if (tellroom && f != null && !f.equals("") && onScreen()) tell("f" + f);
		}

		void faceObject(BaseObject o) {
			faceObject(o, 0);
		}

		void faceObject(final BaseObject o, float delay) {
			pendingCommands.add(delay, this, null, () -> placeFacing(num(MathLib.getBearing(whereNow(), o.whereNow())), true));
		}

		void setSpeed(float speed) {
			this.speed = speed;
		}

		void setScale(float scale) {
			scaleall = scale;
		}

		void setScale(float sx, float sy, float sz) {
			scalex = sx;
			scaley = sy;
			scalez = sz;
		}

		/**
		 * A round collide zone; 0 turns it off.
		 */
		void setCollide(float radius) {
			collider = radius;
			colliderw = 0;
			colliderh = 0;
			collideblock = false;
		}

		/**
		 * A w x h collide zone; block makes collide() stop the player.
		 */
		void setCollide(float w, float h, boolean block) {
			collider = 0;
			colliderw = w;
			colliderh = h;
			collideblock = block;
		}

		boolean touches(float px, float py) {
			float[] here = whereNow();
			if (colliderw > 0) return Math.abs(px - here[0]) <= colliderw / 2 && Math.abs(py - here[1]) <= colliderh / 2;
			return collider > 0 && MathLib.vectorDistance(px, py, here[0], here[1]) <= collider;
		}

		/**
		 * A lasting pose, such as "sittable": no walk animation while it is set.
		 */
		void setActionState(String state) {
			actionstate = state;
			if (state != null && onScreen()) tell("z" + state + ",a" + state);
		}

		void setActionOnInit(String action) {
			actiononinit = action;
		}

		void action(String action) {
			action(action, 0);
		}

		void action(final String action, float delay) {
			pendingCommands.add(delay, this, null, () -> placeAction(action));
		}

		void placeAction(String a) {
			if (a != null && !a.equals("") && onScreen()) tell("a" + a);
		}

		void setWielding(String[] wield) {
			setWielding(wield, true, 0);
		}

		void setWielding(final String[] wield, final boolean tellroom, float delay) {
			pendingCommands.add(delay, this, null, () -> {
				String fields = wieldFields("-") + joinFields(wield, 0, "+");
				wielding = wield;
				wieldingpos = 0;
				if (tellroom && onScreen() && !fields.equals("")) tell(fields.substring(1));
			});
		}

		/**
		 * ",(o<item>,<sign>)" for every wielded item from wieldingpos on.
		 */
		String wieldFields(String sign) {
			return joinFields(wielding, wieldingpos, sign);
		}

		String joinFields(String[] items, int from, String sign) {
			StringBuilder fields = new StringBuilder();
			if (items != null)
				for (int i = from; i < items.length; i++)
					if (items[i] != null && !items[i].equals("")) fields.append(",(o").append(items[i]).append(",").append(sign).append(")");
			return fields.toString();
		}

		/**
		 * Takes every wielded item off the mob; wielding is kept for addWielding.
		 */
		void removeWielding() {
			String fields = wieldFields("-");
			if (onScreen() && !fields.equals("")) tell(fields.substring(1));
		}

		void addWielding() {
			String fields = wieldFields("+");
			if (onScreen() && !fields.equals("")) tell(fields.substring(1));
		}

		/**
		 * Sheds the next wielded piece; empty entries shed nothing.
		 */
		void removeWielding(boolean drop, float delay) {
			pendingCommands.add(delay, this, null, () -> {
				if (wielding == null || wieldingpos >= wielding.length) return;
				String item = wielding[wieldingpos];
				wieldingpos++;
				if (item != null && !item.equals("") && onScreen()) tell("(o" + item + ",-)");
			});
		}

		void unwield() {
			removeWielding();
			wielding = null;
			wieldingpos = 0;
		}

		boolean isWielding() {
			return wielding != null && wielding.length > 0 && wielding[0] != null && !wielding[0].equals("");
		}

		boolean hasInv(String item) {
			return inv.contains(item);
		}

		void setCaption(String caption) {
			setCaption(caption, true, 0);
		}

		void setCaption(String caption, boolean tellroom) {
			setCaption(caption, tellroom, 0);
		}

		/**
		 * A speech bubble at delay; returns delay.
		 */
		float setCaption(final String caption, final boolean tellroom, float delay) {
			pendingCommands.add(delay, this, "caption", () -> {
				if (tellroom && onScreen()) tell("c" + (caption == null ? "" : caption));
			});
			return delay;
		}

		float setCaption(String[] lines) {
			return setCaption(lines, 2, 0);
		}

		float setCaption(String[] lines, float interval) {
			return setCaption(lines, interval, 0);
		}

		/**
		 * Line i at delay + i*interval, then an empty caption; returns when that clears it.
		 */
		float setCaption(String[] lines, float interval, float delay) {
			for (int i = 0; i < lines.length; i++)
				if (lines[i] != null) setCaption(lines[i], true, delay + i * interval);
			return setCaption("", true, delay + lines.length * interval);
		}

		void clearPendingCaptions() {
			pendingCommands.removeTagged(this, "caption");
		}

		float walkto(float x, float y) {
			return walkto(x, y, 0, true, 0);
		}

		float walkto(BaseObject o, float dist) {
			float[] there = o.whereNow();
			return walkto(there[0], there[1], 0, true, dist);
		}

		/**
		 * Walks at delay to dist short of x, y from where the previous walk ends, at speed (else
		 * the default speed). Returns delay plus the walk's time.
		 */
		float walkto(float tx, float ty, float delay, final boolean face, float dist) {
			final float[] from = x == -999 || y == -999 ? whereNow() : new float[] {x, y};
			if (from[0] == -999 || from[1] == -999) {
				from[0] = tx;
				from[1] = ty;
			}
			final float[] to = stopShort(from, tx, ty, dist);
			final float len = MathLib.vectorDistance(from[0], from[1], to[0], to[1]);
			float walkspeed = speed > 0 ? speed : (defaultspeed > 0 ? defaultspeed : Mob.defaultobjectspeed);
			final float duration = len / walkspeed;
			x = to[0];
			y = to[1];
			walkend = Math.max(walkend, System.currentTimeMillis() + (long)((delay + duration) * 1000));
			pendingCommands.add(delay, this, "walk", () -> {
				if (len <= 0) return;
				if (face) placeFacing(num(MathLib.getBearing(from, to)), true);
				if (onScreen()) tell("px" + num(to[0]) + "y" + num(to[1]) + "z" + num(z) + "t" + num(duration));
			});
			return delay + duration;
		}

		float[] stopShort(float[] from, float tx, float ty, float dist) {
			float d = MathLib.vectorDistance(from[0], from[1], tx, ty);
			if (dist <= 0) return new float[] {tx, ty};
			if (d <= dist) return new float[] {from[0], from[1]};
			return MathLib.vectorLerpByDist(from, new float[] {tx, ty}, d - dist);
		}

		/**
		 * Stops a walk where the mob is now.
		 */
		void walkstop() {
			pendingCommands.removeTagged(this, "walk");
			walkend = 0;
			if (mobBase != null && mobBase.position != null && onScreen()) {
				x = mobBase.position.x;
				y = mobBase.position.y;
				tell("px" + num(x) + "y" + num(y) + "t0");
			}
		}

		boolean isWalking() {
			return System.currentTimeMillis() < walkend;
		}
	}

	class Living extends BaseObject {
		int hp = 1;
		int level;
		Living attacker;
		boolean immortal = false;

		void setHP(int hp) {
			this.hp = hp;
		}

		void setLevel(int level) {
			this.level = level;
		}

		void setImmortal(boolean immortal) {
			this.immortal = immortal;
		}

		/**
		 * The attacker is remembered before any die(). Immortals take no damage. At 0 hp it dies
		 * at once.
		 */
		void struck(Living attacker, int damage) {
			if (dead) return;
			this.attacker = attacker;
			if (immortal) return;
			hp -= damage;
			if (hp <= 0) die();
			else action("struck");
		}

		void die() {
			dead = true;
		}
	}

	/**
	 * A living object with a heartbeat: it chats, turns on the player, fights or flees its
	 * attacker, and wanders around its home.
	 */
	class Monster extends Living {
		AttackMode attackMode = AttackMode.AM_NONE;
		float aggressivechance;
		String aggressiveaction;
		String attackaction = "attack";
		float attackdist;
		String dieaction;
		boolean dieonattack = false;
		String chataction;
		float chatchance = defaultchatchance;
		String[] chatmsg;
		float walkingchance;
		float walkdistx, walkdisty;
		float aggressivedelay;
		long aggressivetick;
		long lastattack;
		float[] chasepoint;

		/**
		 * Shows the monster; its aggressive delay starts now.
		 */
		void init() {
			super.init();
			aggressivetick = System.currentTimeMillis() + (long)(aggressivedelay * 1000);
		}

		void heartbeat() {
			super.heartbeat();
			if (dead) return;
			long now = System.currentTimeMillis();
			if (attackMode == AttackMode.AM_ATTACK && attacker == null && !thisplayer.dead && now >= aggressivetick && Math.random() < aggressivechance)
				setAttacker(thisplayer);
			if (attacker != null && !attacker.dead && attackMode != AttackMode.AM_NONE) {
				fight(now);
				return;
			}
			if (Math.random() < chatchance) {
				if (chataction != null && !chataction.equals("")) action(chataction);
				if (chatmsg != null && chatmsg.length > 0) setCaption(chatmsg[MathLib.random(chatmsg.length)]);
			}
			if ((walkdistx > 0 || walkdisty > 0) && !isWalking() && Math.random() < walkingchance)
				walkto(initx + MathLib.randAngle(walkdistx), inity + MathLib.randAngle(walkdisty), 0, true, 0);
		}

		/**
		 * Chases and hits the attacker about once a second, or with AM_EVADE walks away from it.
		 */
		void fight(long now) {
			float[] here = whereNow();
			float[] there = attacker.whereNow();
			float dist = MathLib.vectorDistance(here[0], here[1], there[0], there[1]);
			if (attackMode == AttackMode.AM_EVADE) {
				if (dist < 2 && !isWalking()) {
					float[] away = MathLib.vectorMoveFoward(here[0], here[1], MathLib.getBearing(there, here), 1);
					x = here[0];
					y = here[1];
					walkto(away[0], away[1], 0, true, 0);
				}
				return;
			}
			float range = attackdist > 0 ? attackdist : (defaultattackdist > 0 ? defaultattackdist : 0.3f);
			// A chase ends range short of the target, so a little more still counts as in reach.
			if (dist > range + 0.1f) {
				if (!isWalking() || chasepoint == null || MathLib.vectorDistance(chasepoint[0], chasepoint[1], there[0], there[1]) > 0.2f) {
					chasepoint = there;
					x = here[0];
					y = here[1];
					walkto(there[0], there[1], 0, true, range);
				}
			} else if (now - lastattack >= 1000) {
				lastattack = now;
				attack(attacker);
			}
		}

		void setAttackMode(AttackMode mode) {
			attackMode = mode;
		}

		void setAttacker(Living attacker) {
			this.attacker = attacker;
			if (aggressiveaction != null && !aggressiveaction.equals("")) action(aggressiveaction);
		}

		/**
		 * One blow, for the monster's level in damage (at least 1).
		 */
		void attack(Living target) {
			faceObject(target);
			action(attackaction);
			target.struck(this, Math.max(1, level));
		}

		void struck(Living attacker, int damage) {
			if (!dead && dieonattack) {
				this.attacker = attacker;
				die();
				return;
			}
			super.struck(attacker, damage);
		}

		/**
		 * The corpse stays in the room.
		 */
		void die() {
			super.die();
			walkstop();
			if (dieaction != null && !dieaction.equals("")) action(dieaction);
		}

		void setAggressiveChance(float chance) {
			aggressivechance = chance;
		}

		/**
		 * No aggression until this many seconds after the monster is shown (or from now, when it
		 * is).
		 */
		void setAggressiveDelay(float delay) {
			aggressivedelay = delay;
			aggressivetick = System.currentTimeMillis() + (long)(delay * 1000);
		}

		void setAggressiveAction(String action) {
			aggressiveaction = action;
		}

		void setAttackAction(String action) {
			attackaction = action;
		}

		void setAttackDist(float dist) {
			attackdist = dist;
		}

		void setDieAction(String action) {
			dieaction = action;
		}

		void setDieOnAttack(boolean b) {
			dieonattack = b;
		}

		void setChatAction(String action) {
			chataction = action;
		}

		void setChatChance(float chance) {
			chatchance = chance;
		}

		void setChatMsg(String[] msg) {
			chatmsg = msg;
		}

		void clearChatMsg() {
			chatmsg = null;
		}

		void setWalkingChance(float chance) {
			walkingchance = chance;
		}

		void setWalkingDistFromInit(float dist) {
			setWalkingDistFromInit(dist, dist);
		}

		void setWalkingDistFromInit(float dx, float dy) {
			walkdistx = dx;
			walkdisty = dy;
		}
	}

	/**
	 * The player. Its position is the camera's; its commands come from send().
	 */
	class Player extends Living {
		RoomObject prevroom;
		long lastmovetick;
		boolean immobile = false;

		Player() {
			hp = 100;
		}

		/**
		 * A move string steps the player; every command then goes to the current room and the
		 * objects in it. Facing, quit, shout and version strings are ignored.
		 */
		void command(String comm) {
			if (comm.startsWith(MudStrings.move + " ")) {
				if (!immobile) move(Float.valueOf(comm.substring(MudStrings.move.length() + 1)).floatValue());
			}
			else if (comm.equals(MudStrings.quit) || comm.startsWith("v_") || comm.startsWith(MudStrings.shout + " ")
					|| (MudStrings.facing != null && !MudStrings.facing.equals("") && comm.startsWith(MudStrings.facing + " ")))
				return;
			if (currentroom != null) currentroom.command(comm);
			for (BaseObject o : new ArrayList<BaseObject>(objects))
				o.command(comm);
		}

		void move(float angle) {
			if (dead || currentroom == null) return;
			lastmovetick = System.currentTimeMillis();
			currentroom.move(angle);
		}

		/**
		 * Enters room: it is shown with everything in it. The camera is not moved.
		 */
		void movePlayer(RoomObject room) {
			prevroom = currentroom;
			currentroom = room;
			shownroom = null;
			room.init();
		}

		void movePlayer(final RoomObject room, float delay) {
			pendingCommands.add(delay, this, null, () -> movePlayer(room));
		}

		void youObject(String model) {
			youObject(model, 0);
		}

		/**
		 * The model the player holds or rides; it is also what the player wields.
		 */
		void youObject(final String model, float delay) {
			pendingCommands.add(delay, this, null, () -> {
				boolean none = model == null || model.equals("");
				Command.doCommand("{uo" + (none ? "" : model) + "}");
				wielding = none ? null : new String[] {model};
			});
		}

		void setImmobile(boolean b) {
			immobile = b;
		}

		void setImmobile(final boolean b, float delay) {
			pendingCommands.add(delay, this, null, () -> immobile = b);
		}

		void setSpeedFactor(final float factor, float delay) {
			pendingCommands.add(delay, this, null, () -> Command.doCommand("{uvf" + num(factor) + "}"));
		}

		void setXY(float x, float y) {
			setXY(x, y, Camera.mudz);
		}

		void setXY(float x, float y, float z, float delay) {
			setXY(x, y, z, delay, -1);
		}

		/**
		 * time 0 jumps there, time > 0 moves there in time seconds, -1 glides at the room and
		 * player speed, which is kept.
		 */
		void setXY(float x, float y, float z, float delay, float time) {
			setXY(x, y, z, true, delay, time);
		}

		void placeXY(float nx, float ny, float nz, boolean tellroom, float t) {
			if (t < 0) Camera.setXY(nx, ny, nz);
			else Command.doCommand("{upx" + num(nx) + "y" + num(ny) + "z" + num(nz) + "t" + num(t) + "}");
		}

		void placeZ(float nz, float t) {
			Command.doCommand("{upz" + num(nz) + "}");
		}

		void setFacing(String facing, float delay) {
			setFacing(facing, true, delay);
		}

		void placeFacing(String f, boolean tellroom) {
			facing = f;
			if (f != null && !f.equals("")) Command.doCommand("{uf" + f + "}");
		}

		void placeAction(String a) {
			if (a != null && !a.equals("")) Command.doCommand("{ua" + a + "}");
		}

		float[] whereNow() {
			return new float[] {Camera.mudx, Camera.mudy};
		}

		float walkto(float tx, float ty, float delay, boolean face, float dist) {
			return walkto(tx, ty, delay, face, dist, -999, -999);
		}

		/**
		 * Walks from fromx, fromy (-999: where the previous walk ends, or the camera) at the room
		 * and player speed. Room bounds do not apply.
		 */
		float walkto(float tx, float ty, float delay, final boolean face, float dist, float fromx, float fromy) {
			final float[] from;
			if (fromx != -999 && fromy != -999) from = new float[] {fromx, fromy};
			else if (System.currentTimeMillis() < walkend) from = new float[] {x, y};
			else from = new float[] {Camera.mudx, Camera.mudy};
			final float[] to = stopShort(from, tx, ty, dist);
			float len = MathLib.vectorDistance(from[0], from[1], to[0], to[1]);
			float duration = len / (Room.speed * You.speed);
			x = to[0];
			y = to[1];
			walkend = Math.max(walkend, System.currentTimeMillis() + (long)((delay + duration) * 1000));
			pendingCommands.add(delay, this, "walk", () -> {
				if (face) placeFacing(num(MathLib.getBearing(from, to)), true);
				Camera.setXY(to[0], to[1], Camera.mudz);
			});
			return delay + duration;
		}

		void setHP(int hp) {
			this.hp = hp;
			Command.doCommand("{shealth,c" + hp + "}");
		}

		void struck(Living attacker, int damage) {
			if (dead) return;
			this.attacker = attacker;
			setHP(hp - damage);
			if (hp <= 0) die();
			else action("struck");
		}

		/**
		 * Monsters fighting the player drop it.
		 */
		void die() {
			dead = true;
			hp = 0;
			for (RoomObject room : rooms)
				for (BaseObject o : room.roomobjects)
					if (o instanceof Living && ((Living)o).attacker == this) ((Living)o).attacker = null;
		}
	}

	//------------------------------------------------------------------------------------------------------------
	// ROOMS
	//------------------------------------------------------------------------------------------------------------

	/**
	 * A room: its x, y is the engine room position. An unset bound is NaN: towards an exit it is
	 * the neighbour's edge (or halfway to it), otherwise there is none.
	 */
	class RoomObject {
		float x, y;
		float minx = Float.NaN, maxx = Float.NaN, miny = Float.NaN, maxy = Float.NaN;
		float speed = 1;
		// unset: the first SPACE levels list, as ConnectionPyramids.setDate takes roomA's
		int level = 0;
		float indoors = -1;
		String sound;
		boolean centeronconnect = false;
		Exits exits = new Exits();
		ArrayList<Door> doors = new ArrayList<Door>();
		Portals portals = new Portals();
		ArrayList<Obstacle> obstacles = new ArrayList<Obstacle>();
		ArrayList<BaseObject> roomobjects = new ArrayList<BaseObject>();
		ArrayList<String[]> roommenus = new ArrayList<String[]>();

		boolean isShown() {
			return shownroom == this && currentroom == this;
		}

		/**
		 * Room entry: the engine clears its mobs and room menus, so the room, its menus, objects
		 * and door models are all sent again.
		 */
		void init() {
			StringBuilder c = new StringBuilder("{rpx").append(num(x)).append("y").append(num(y));
			if (level != -999) c.append("l").append(level);
			if (sound != null) c.append(",sn").append(sound.equals("") ? "0" : sound);
			if (indoors != -1) c.append(",i").append(num(indoors));
			Command.doCommand(c.append("}").toString());
			shownroom = this;
			Room.speed = speed;
			objects.clear();
			living.clear();
			for (String[] m : roommenus)
				Command.doCommand(menuCommand(m[0], m[1], m[2], null, m[3], MenuList.MenuType.MT_GENERATED, true));
			for (BaseObject o : new ArrayList<BaseObject>(roomobjects)) {
				// a player who left is in no zone here: the first step into one collides again
				o.incollide = false;
				show(o);
			}
			for (Door door : doors)
				door.showModel();
			if (centeronconnect && thisplayer.prevroom == null) thisplayer.setXY(x, y, Camera.mudz, 0, 0);
		}

		void show(BaseObject o) {
			if (!objects.contains(o)) {
				objects.add(o);
				if (o instanceof Living) living.add((Living)o);
			}
			o.init();
		}

		void heartbeat() {
		}

		void command(String comm) {
		}

		/**
		 * One player step: portals, obstacles, collide zones, doors and room edges, then the
		 * camera moves.
		 */
		void move(float angle) {
			float fx = Camera.mudx, fy = Camera.mudy;
			float[] to = MathLib.vectorMoveFoward(fx, fy, angle, Movement.moveamt * You.speedfactor);
			float tx = to[0], ty = to[1];
			for (Portal portal : new ArrayList<Portal>(portals)) {
				if (!portal.disabled && portal.covers(tx, ty)) {
					if (portal.tox != -999 && portal.toy != -999) thisplayer.setXY(portal.tox, portal.toy, Camera.mudz, 0, 0);
					else Camera.setXY(tx, ty, Camera.mudz);
					thisplayer.movePlayer(portal.exitroom);
					return;
				}
			}
			for (Obstacle obstacle : new ArrayList<Obstacle>(obstacles)) {
				if (!obstacle.disabled && obstacle.covers(tx, ty)) {
					hitObstacle(obstacle);
					if (currentroom != this) return;
					// A player already inside may step out again.
					if (!obstacle.passable && !obstacle.covers(fx, fy)) return;
				}
			}
			for (BaseObject o : new ArrayList<BaseObject>(objects)) {
				if (o.collider <= 0 && o.colliderw <= 0) continue;
				if (o.touches(tx, ty)) {
					// Only a step into the zone collides, not the steps inside it.
					if (o.incollide && o.touches(fx, fy)) continue;
					boolean block = o.collide(thisplayer);
					o.incollide = true;
					// A collide that placed the player ends the step there.
					if (block || currentroom != this || Camera.mudx != fx || Camera.mudy != fy) return;
				} else if (o.incollide) {
					o.uncollide(thisplayer);
					o.incollide = false;
				}
			}
			for (Door door : new ArrayList<Door>(doors)) {
				if (door.exit != null && door.crossedBy(fx, fy, tx, ty)) {
					leave(door.exit, tx, ty);
					return;
				}
			}
			MathLib.NSEW dir = null;
			if (ty > bound(MathLib.NSEW.NORTH) && ty > fy) dir = MathLib.NSEW.NORTH;
			else if (ty < bound(MathLib.NSEW.SOUTH) && ty < fy) dir = MathLib.NSEW.SOUTH;
			else if (tx > bound(MathLib.NSEW.EAST) && tx > fx) dir = MathLib.NSEW.EAST;
			else if (tx < bound(MathLib.NSEW.WEST) && tx < fx) dir = MathLib.NSEW.WEST;
			if (dir != null) {
				Exit exit = exits.getExit(dir);
				if (exit == null) return;
				if (exit.door != null && !exit.door.lets(tx, ty)) return;
				leave(exit, tx, ty);
				return;
			}
			Camera.setXY(tx, ty, Camera.mudz);
		}

		/**
		 * Leaves through exit if the room lets the player go and its door is open or unlocks.
		 */
		void leave(Exit exit, float tx, float ty) {
			if (!canGo(exit.dir)) return;
			Door door = exit.door;
			if (door != null && !door.open) {
				if (door.key == null) return;
				if (!thisplayer.inv.contains(door.key)) {
					door.wrongKey();
					return;
				}
				door.setOpen(true, false, 0);
			}
			Camera.setXY(tx, ty, Camera.mudz);
			thisplayer.movePlayer(exit.room);
		}

		/**
		 * The edge of the room in dir; +/- infinity when it has none.
		 */
		float bound(MathLib.NSEW dir) {
			boolean north = dir == MathLib.NSEW.NORTH, east = dir == MathLib.NSEW.EAST;
			boolean ns = north || dir == MathLib.NSEW.SOUTH;
			float value = north ? maxy : dir == MathLib.NSEW.SOUTH ? miny : east ? maxx : minx;
			if (!Float.isNaN(value)) return value;
			Exit exit = exits.getExit(dir);
			if (exit == null) return (north || east) ? Float.POSITIVE_INFINITY : Float.NEGATIVE_INFINITY;
			RoomObject next = exit.room;
			float nextedge = north ? next.miny : dir == MathLib.NSEW.SOUTH ? next.maxy : east ? next.minx : next.maxx;
			if (!Float.isNaN(nextedge)) return nextedge;
			return ns ? (y + next.y) / 2 : (x + next.x) / 2;
		}

		/**
		 * Called only when the player tries to leave in dir.
		 */
		boolean canGo(MathLib.NSEW dir) {
			return true;
		}

		void hitObstacle(Obstacle o) {
		}

		/**
		 * Inside the set bounds.
		 */
		boolean inRoom(float px, float py) {
			return (Float.isNaN(minx) || px >= minx) && (Float.isNaN(maxx) || px <= maxx)
					&& (Float.isNaN(miny) || py >= miny) && (Float.isNaN(maxy) || py <= maxy);
		}

		void setXY(float x, float y) {
			this.x = x;
			this.y = y;
		}

		void setMinX(float v) {
			minx = v;
		}

		void setMaxX(float v) {
			maxx = v;
		}

		void setMinY(float v) {
			miny = v;
		}

		void setMaxY(float v) {
			maxy = v;
		}

		void setSpeed(float s) {
			speed = s;
			if (isShown()) Room.speed = s;
		}

		void setLevel(int l) {
			level = l;
		}

		void setIndoors(float i) {
			indoors = i;
		}

		void setCenterOnConnect(boolean b) {
			centeronconnect = b;
		}

		void setSound(String s) {
			setSound(s, true, 0);
		}

		/**
		 * The room's lasting sound, sent on entry; "" or "0" is silence, null keeps what plays.
		 */
		void setSound(final String s, final boolean tellroom, float delay) {
			pendingCommands.add(delay, this, null, () -> {
				sound = s;
				if (tellroom && s != null && isShown()) Command.doCommand("{rsn" + (s.equals("") ? "0" : s) + "}");
			});
		}

		void playSound(String s) {
			playSound(s, 0);
		}

		/**
		 * Switches the room sound channel once; the room's own sound is unchanged.
		 */
		void playSound(final String s, float delay) {
			pendingCommands.add(delay, this, null, () -> {
				if (isShown()) Command.doCommand("{rsn" + (s == null || s.equals("") ? "0" : s) + "}");
			});
		}

		void addMenu(String name, String caption) {
			addMenu(name, caption, null, null);
		}

		void addMenu(String name, String caption, String action) {
			addMenu(name, caption, action, null);
		}

		/**
		 * A menu shown while the player is in this room; a repeated name adds an item to it.
		 */
		void addMenu(String name, String caption, String action, String icon) {
			roommenus.add(new String[] {name, caption, action, icon});
			if (isShown()) Command.doCommand(menuCommand(name, caption, action, null, icon, MenuList.MenuType.MT_GENERATED, true));
		}

		void addExit(RoomObject room, MathLib.NSEW dir) {
			addExit(room, dir, true);
		}

		void addExit(RoomObject room, MathLib.NSEW dir, boolean twoway) {
			linkExit(room, dir);
			if (twoway) room.linkExit(this, opposite(dir));
		}

		void linkExit(RoomObject room, MathLib.NSEW dir) {
			Exit exit = exits.getExit(dir);
			if (exit == null) {
				exit = new Exit();
				exit.dir = dir;
				exits.add(exit);
			}
			exit.room = room;
		}

		Door addDoor(Exit exit, Vector3f pos, float width) {
			return addDoor(exit, pos, width, null, new Door());
		}

		Door addDoor(Exit exit, Vector3f pos, float width, BaseObject doorobject) {
			return addDoor(exit, pos, width, doorobject, new Door());
		}

		/**
		 * door gets its own copy of the model object.
		 */
		Door addDoor(Exit exit, Vector3f pos, float width, BaseObject doorobject, Door door) {
			door.exit = exit;
			door.pos = pos;
			door.width = width;
			door.room = this;
			if (doorobject != null) {
				door.doorobject = new BaseObject();
				door.doorobject.name3D = doorobject.name3D;
				door.closedfacing = facingAngle(doorobject.facing);
			}
			if (exit != null) exit.door = door;
			doors.add(door);
			return door;
		}

		Portal addPortal(float x, float y, float w, float h, RoomObject room) {
			return addPortal(x, y, w, h, room, -999, -999);
		}

		Portal addPortal(float x, float y, float w, float h, RoomObject room, float tox, float toy) {
			Portal portal = new Portal();
			portal.place(x, y, w, h);
			portal.exitroom = room;
			portal.tox = tox;
			portal.toy = toy;
			portals.add(portal);
			return portal;
		}

		Obstacle addObstacle(float x, float y, float w, float h) {
			return addObstacle(x, y, w, h, false);
		}

		/**
		 * A passable obstacle only calls hitObstacle.
		 */
		Obstacle addObstacle(float x, float y, float w, float h, boolean passable) {
			Obstacle obstacle = new Obstacle();
			obstacle.place(x, y, w, h);
			obstacle.passable = passable;
			obstacles.add(obstacle);
			return obstacle;
		}

		void addObject(BaseObject o) {
			addObject(o, 0);
		}

		/**
		 * Puts o in this room, shown at once when the room is on screen.
		 */
		void addObject(final BaseObject o, float delay) {
			pendingCommands.add(delay, this, null, () -> {
				if (!roomobjects.contains(o)) roomobjects.add(o);
				if (isShown() && !objects.contains(o)) show(o);
			});
		}

		void removeObject(BaseObject o) {
			removeObject(o, 0, true);
		}

		void removeObject(BaseObject o, float delay) {
			removeObject(o, delay, true);
		}

		/**
		 * Takes o out of this room and off the screen.
		 */
		void removeObject(final BaseObject o, float delay, boolean tellroom) {
			pendingCommands.add(delay, this, null, () -> {
				boolean shown = o.onScreen() && isShown();
				roomobjects.remove(o);
				if (isShown()) {
					objects.remove(o);
					living.remove(o);
				}
				if (shown) o.tell("-");
			});
		}

		/**
		 * A random point inside the bounds (the room's x or y where unset).
		 */
		void setRandomPosition(BaseObject o) {
			float nx = Float.isNaN(minx) || Float.isNaN(maxx) ? x : minx + (float)Math.random() * (maxx - minx);
			float ny = Float.isNaN(miny) || Float.isNaN(maxy) ? y : miny + (float)Math.random() * (maxy - miny);
			o.setXY(nx, ny, o.z);
			o.resetInitXY();
		}

		void setRandomPosition(BaseObject o, float dist) {
			o.setXY(x + MathLib.randAngle(dist), y + MathLib.randAngle(dist), o.z);
			o.resetInitXY();
		}

		float placeBeforeCamera(BaseObject o, float dist) {
			return placeBeforeCamera(o, dist, false, -999, 0, -1);
		}

		float placeBeforeCamera(BaseObject o, float dist, boolean b) {
			return placeBeforeCamera(o, dist, b, -999, 0, -1);
		}

		/**
		 * Puts o dist ahead of the camera (along angle, -999 the camera's turn), facing it. A shown
		 * object walks there at delay (in time seconds if time >= 0). Returns when it arrives.
		 */
		float placeBeforeCamera(BaseObject o, float dist, boolean b, float angle, float delay, float time) {
			float[] there = MathLib.vectorMoveFoward(Camera.mudx, Camera.mudy, angle == -999 ? Camera.mudturn : angle, dist);
			if (!o.onScreen()) {
				o.setXY(there[0], there[1], o.z);
				o.setFacing("c", false);
				return delay;
			}
			float tick;
			if (time < 0) tick = o.walkto(there[0], there[1], delay, true, 0);
			else {
				o.setXY(there[0], there[1], o.z, true, delay, time);
				tick = delay + time;
			}
			o.setFacing("c", true, tick);
			return tick;
		}
	}
}
