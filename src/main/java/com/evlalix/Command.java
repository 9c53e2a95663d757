/*
 * Parses server command text held in braces and applies it to the client's static world state.
 * doCommand takes the text between the first '{' and the first '}' and picks a branch by its first
 * letter. It then splits the rest into comma-separated fields and reads each field's leading
 * letters as a key. The helpers commandSplit, getCommandVector and getNumber turn field text into
 * tokens, vectors and numbers, and getRandomMobPos supplies a spot near the camera for an added
 * object that lacks coordinates. Results go into Room, Mob, You, Camera, Movement, Weather, Info
 * and Misc menus and stats.
 */
package com.evlalix;

import java.util.ArrayList;

public class Command
{
	/**
	 * Reads a run of key and number pairs starting at pos, such as "x3y-2t0", where each key x, y,
	 * z, t or l is followed by digits, '.' or '-'. Keys not given keep their defaults: x and y get
	 * nullv, z gets 0, t gets -1 and l gets -999, so callers detect an absent coordinate by
	 * comparing with the sentinel they passed.
	 */
	static MudVector getCommandVector(String command, int pos, int nullv)
	{
		float x = nullv;
		float y = nullv;
		float z = 0;
		float t = -1;
		int l = -999;
		
		// The trailing space makes the number scan stop inside the string, and the loop ends on
		// the space because it is not a key letter. Example: "px3y4" at pos 1 reads x=3, then y=4,
		// then pos lands on the space and the loop exits. A key followed directly by another key
		// gives an empty value that Float.valueOf rejects with NumberFormatException.
		command = command + " ";
		while ((command.charAt(pos) == 'x') || (command.charAt(pos) == 'y') || (command.charAt(pos) == 'z') || (command.charAt(pos) == 't') || (command.charAt(pos) == 'l'))
		{
			int i = pos + 1;
			int j;
			for (j = i; (j < command.length()) && (((command.charAt(j) >= '0') && (command.charAt(j) <= '9')) || (command.charAt(j) == '.') || (command.charAt(j) == '-')); ++j){}
			if (j < command.length())
			{
				String valstr = command.substring(i, j);
				float val = Float.valueOf(valstr).floatValue();
				if (command.charAt(pos) == 'x')
					x = val;
				else if (command.charAt(pos) == 'y')
					y = val;
				else if (command.charAt(pos) == 'z')
					z = val;
				else if (command.charAt(pos) == 't')
					t = val;
				else if (command.charAt(pos) == 'l')
					l = (int)val;
			}
			// Moving pos to j puts it on the next key letter, and any character that is not a key
			// ends the loop.
			pos = j;
		}
		
		return new MudVector(x, y, z, t, l);
	}

	/**
	 * Reads an unsigned decimal number at pos, stopping at the first character that is not a digit
	 * or '.'. It returns -1 when pos holds no such character, so -1 also means "absent" to
	 * callers. Unlike getCommandVector, it accepts no minus sign. Example: getNumber("vv2.5", 2)
	 * returns 2.5.
	 */
	static float getNumber(String command, int pos)
	{
		float floatValue = -1;
		int j;
		for (j = pos; (j < command.length()) && (((command.charAt(j) >= '0') && (command.charAt(j) <= '9')) || (command.charAt(j) == '.')); ++j){}
		if (j > pos)
		{
			String valstr = command.substring(pos, j);
			floatValue = Float.valueOf(valstr).floatValue();
		}
		return floatValue;
	}
	
	/**
	 * Picks a point about Mob.defaultobjectdistance from the camera, on the side chosen by the
	 * camera's turn quadrant. It returns the point as a Vector3f whose z holds a facing angle
	 * (SOUTH, WEST, NORTH or EAST per quadrant) rather than a height, and callers move z into
	 * their facing and reset it.
	 */
	static Vector3f getRandomMobPos()
	{
		// Normalizing first lets the quadrant tests use plain 45, 135, 225 and 315 bounds.
		// Example: 350 falls in the first branch, which wraps around zero.
		float camangle = MathLib.setBetween360(Camera.mudturn);
		float xoffset = 0;
		float yoffset = 0;
		float facing = -1;
		if ((camangle > 315) || (camangle <= 45))
		{
			yoffset = Mob.defaultobjectdistance;
			if (facing == -1) facing = MathLib.angleFromDir(MathLib.NSEW.SOUTH);
		}
		else if ((camangle > 45) && (camangle <= 135))
		{
			xoffset = Mob.defaultobjectdistance;
			if (facing == -1) facing = MathLib.angleFromDir(MathLib.NSEW.WEST);
		}
		else if ((camangle > 135) && (camangle <= 225))
		{
			yoffset = -Mob.defaultobjectdistance;
			if (facing == -1) facing = MathLib.angleFromDir(MathLib.NSEW.NORTH);
		}
		else
		{
			xoffset = -Mob.defaultobjectdistance;
			if (facing == -1) facing = MathLib.angleFromDir(MathLib.NSEW.EAST);
		}
		// rndamt lies in (-d/2, d/2] where d is defaultobjectdistance, and only half of it is
		// applied, so each coordinate jitters by up to a quarter of d. Example: d=4 gives an
		// offset in [-1, 1).
		float rndamt = Mob.defaultobjectdistance / 2 - (float)Math.random() * Mob.defaultobjectdistance;
		float x = Camera.mudx + xoffset - .5f * rndamt;
		rndamt = Mob.defaultobjectdistance / 2 - (float)Math.random() * Mob.defaultobjectdistance;
		float y = Camera.mudy + yoffset - .5f * rndamt;
		return new Vector3f(x, y, facing);
	}
	
	/**
	 * Splits on commas. Unless ignoreBrackets is set, commas inside parentheses are swapped for
	 * backticks before the split and restored after, so a group like "(osword,a1,+)" stays one
	 * token. Example: "n,(a,b),c" yields "n", "(a,b)", "c". Brackets do not nest, since the first
	 * ')' ends the shielded region.
	 */
	static String[] commandSplit(String str, boolean ignoreBrackets)
	{
		if (!ignoreBrackets)
		{
			boolean bBracket = false;
			for (int i = 0; i < str.length(); ++i)
			{
				if (str.charAt(i) == '(')
					bBracket = true;
				else if (str.charAt(i) == ')')
					bBracket = false;
				// Replacing one character with one character keeps the length unchanged, so index
				// i stays aligned while the loop runs.
				if ((bBracket) && (str.charAt(i) == ','))
					str = str.substring(0, i) + '`' + str.substring(i + 1);
			}
		}
		// String.split drops trailing empty strings, so "a,," yields only "a". In the
		// bracket-aware mode, a literal backtick in the input comes back as a comma.
		String[] ret = str.split(",");
		if (!ignoreBrackets)
		{
			for (int i = 0; i < ret.length; ++i)
			{
				ret[i] = ret[i].replaceAll("`", ",");
			}
			return ret;
		}
		return ret;
	}
	
	// Parses the command between '{' and '}' and dispatches it by its first letter
	static boolean doCommand(String line)
	{
		// Logging happens before any parsing, so malformed commands are still recorded.
		Misc.log("command", line);
		// If no '{' is present, the text starts at index 0. If no '}' is present, the end index is
		// -1 and substring throws StringIndexOutOfBoundsException.
		String command = line.substring(line.indexOf('{') + 1, line.indexOf('}'));
		// Empty braces are the only case that returns false; every other path, including an
		// unknown leading letter, returns true.
		if (command.length() == 0) return false;

		// Room branch: p is the position, sn the sound name and i the indoors amount. Fields are
		// collected first and then applied in the fixed order move, sound, indoors, whatever order
		// they arrive in.
		if (command.charAt(0) == 'r')
		{
			String val = command.substring(1, command.length());
			String[] vals = commandSplit(val, false);
			String sound = null;
			float indoors = -1;
			MudVector mv = null;
			for (int i = 0; i < vals.length; ++i)
			{
				if (vals[i].charAt(0) == 'p')
				{
					// With nullv -1, a missing x or y reads as -1. Room.mudpos is set here, before
					// Room.move sees the vector.
					mv = getCommandVector(vals[i], 1, -1);
					Room.mudpos = new Vector3f(mv.x, mv.y, 0);
				}
				else if (vals[i].charAt(0) == 's')
				{
					if (vals[i].charAt(1) == 'n')
						sound = vals[i].substring(2, vals[i].length());
				}
				else if (vals[i].charAt(0) == 'i')
				{
					String amt = vals[i].substring(1, vals[i].length());
					indoors = Float.valueOf(amt).floatValue();
				}
			}
			if (mv != null)
				Room.move(mv);
			if (sound != null)
				Room.sound(sound);
			// -1 marks "not given", so an indoors value of exactly -1 cannot be applied.
			if (indoors != -1)
				Room.indoors(indoors);
		}
		else if (command.charAt(0) == 'o')
		{
			String val = command.substring(1, command.length());
			String[] vals = commandSplit(val, false);
			// Needs a name plus at least one field. Most fields are gathered and applied after the
			// loop in this order: wields, state, caption, position, action, texture, scale,
			// facing. The "+" and "-" tokens call addMob and clearMob immediately during the loop.
			if (vals.length >= 2)
			{
				boolean bAdded = false;
				String objectname = vals[0];
				Vector3f pos = null;
				float facing = -1;
				String action = null;
				float scale = -1;
				float scalex = -1;
				float scaley = -1;
				float scalez = -1;
				boolean jump = false;
				float time = -1;
				ArrayList<String> wield = new ArrayList<String>();
				String state = null;
				String caption = null;
				@SuppressWarnings("unused")
				int activatekey = 0;
				String texture = null;
				for (int j = 1; j < vals.length; ++j)
				{
					if (vals[j].charAt(0) == 'p')
					{
						// The -999 sentinel lets "+" find a missing x or y and fill only those
						// from getRandomMobPos. A t of 0 marks a jump, which later becomes time 0
						// in Mob.position, and any other t other than -1 is passed on as the time.
						MudVector vf = getCommandVector(vals[j], 1, -999);
						pos = vf.getPosition();
						if (vf.t != -1)
						{
							if (vf.t == 0)
								jump = true;
							else
								time = vf.t;
						}
						if (vf.l != -999)
							activatekey = vf.l;
					}
					else if (vals[j].charAt(0) == 'f')
					{
						// "fc" sets -2, which differs from the absent value -1, so it still
						// reaches Mob.facing. Otherwise the text is either a number of degrees or
						// a direction short string read by MathLib.shortstrToDir.
						if (vals[j].charAt(1) == 'c')
							facing = -2;
						else
						{
							String facingshort = vals[j].substring(1, vals[j].length());
							if ((facingshort != null) && (!facingshort.equals("")))
							{
								if (Misc.isFloat(facingshort))
									facing = Float.valueOf(facingshort).floatValue();
								else
								{
									MathLib.NSEW dir = MathLib.shortstrToDir(facingshort);
									facing = MathLib.angleFromDir(dir);
								}
							}
						}
					}
					else if (vals[j].charAt(0) == 'a')
						action = vals[j].substring(1, vals[j].length());
					else if (vals[j].charAt(0) == 't')
						texture = vals[j].substring(1, vals[j].length());
					else if (vals[j].charAt(0) == 'z')
						state = vals[j].substring(1, vals[j].length());
					else if (vals[j].charAt(0) == 'c')
						caption = vals[j].substring(1, vals[j].length());
					else if (vals[j].charAt(0) == 'x')
					{
						// "xx2y3"-style tokens give per-axis scale through getCommandVector with
						// -1 defaults, and a missing z reads as 0, which becomes 1. A plain "x1.5"
						// gives uniform scale through getNumber.
						if ((vals[j].charAt(1) == 'x') || (vals[j].charAt(1) == 'y') || (vals[j].charAt(1) == 'z'))
						{
							MudVector v = getCommandVector(vals[j], 1, -1);
							scalex = v.x;
							scaley = v.y;
							scalez = v.z;
							if (scalez == 0) scalez = 1f;
						}
						else
							scale = getNumber(vals[j], 1);
					}
					else if (vals[j].charAt(0) == '(')
					{
						// The parentheses survive as one token because commandSplit was called
						// with false here; its inner commas are split later in the wield loop.
						wield.add(vals[j].substring(1, vals[j].indexOf(')')));
					}
					else if (vals[j].equals("+"))
					{
						// "+" spawns the object. Without a position, both the position and a
						// missing facing come from getRandomMobPos. With a position, only a
						// missing facing or -999 coordinates are filled. bAdded is later passed to
						// Mob.facing.
						bAdded = true;
						if (pos == null)
						{
							pos = getRandomMobPos();
							if (facing == -1) facing = pos.z;
							// z carried the facing from getRandomMobPos, so it is cleared before
							// the vector is used as a position.
							pos.z = 0;
						}
						else
						{
						  if (facing == -1)
						  {
							  Vector3f v = getRandomMobPos();
							  facing = v.z;
						  }
						  if ((pos.x == -999) || (pos.y == -999))
						  {
							  Vector3f v = getRandomMobPos();
							  pos.x = v.x;
							  pos.y = v.y;
						  }
						}
						Mob.addMob(objectname);
					}
					else if (vals[j].equals("-"))
					{
						Mob.clearMob(objectname);
					}
				}
				if (wield != null)
				{
					if (wield.size() > 0)
					{
						//Wield list
						for (int i = 0; i < wield.size(); ++i)
						{
							String wielditem = wield.get(i);
							// A wield item has the form "o<name>,a<action>,+" or "-" and needs the
							// name plus at least one field. With no sign it wields, and when
							// several signs appear the last one wins.
							if (wielditem.charAt(0) == 'o')
							{
								String[] valus = wielditem.split(",");
								if (valus.length >= 2)
								{
									boolean bAdd = true;
									String initaction = null;
									String wieldobjectname = valus[0].substring(1, valus[0].length());
									for (int j = 1; j < valus.length; ++j)
									{
										if (valus[j].charAt(0) == 'a')
											initaction = valus[j].substring(1, valus[j].length());
										else if (valus[j].equals("+"))
											bAdd = true;
										else if (valus[j].equals("-"))
											bAdd = false;
									}
									if (bAdd)
										Mob.wield(objectname, wieldobjectname, initaction);
									else
										Mob.removeWield(objectname, wieldobjectname);
								}
							}
						}
					}
				}
				if (state != null)
					Mob.state(objectname, state);
				if (caption != null)
					Mob.caption(objectname, caption);
				if (pos != null)
				{
					// A jump forces the move time to 0.
					if (jump) time = 0;
					Mob.position(objectname, pos, time);
				}
				if ((action != null) && (!action.equals("")))
					Mob.action(objectname, action);
				if ((texture != null) && (!texture.equals("")))
				{
					// The texture field is expected as "old=new"; without '=', textures[1] throws
					// ArrayIndexOutOfBoundsException.
					String[] textures = texture.split("=");
					Mob.texture(objectname, textures[0], textures[1]);
				}
				// A uniform scale takes precedence over per-axis values.
				if (scale != -1)
					Mob.scale(objectname, scale);
				else if ((scalex != -1) || (scaley != -1) || (scalez != 1))
					Mob.scale(objectname, scalex, scaley, scalez);
				// Facing is applied last, after position and scale.
				if (facing != -1)
					Mob.facing(objectname, facing, bAdded);
			}
		}
		else if (command.charAt(0) == 'u')
		{
			// Player branch: each field is applied to You immediately, in the order it appears.
			String val = command.substring(1, command.length());
			String[] vals = commandSplit(val, false);
			for (int i = 0; i < vals.length; ++i)
			{
				if (vals[i].charAt(0) == 'p')
				{
					boolean bJump = false;
					// Here the 'p' is stripped and parsing starts at 0, which is the same as pos 1
					// on the full token. A t of 0 also snaps the camera through setCurXY, a
					// positive t sets the travel time, and anything else leaves -1.
					MudVector vf = getCommandVector(vals[i].substring(1, vals[i].length()), 0, -999);
					Vector3f pos = vf.getPosition();
					float time = -1;
					if (vf.t == 0)
						bJump = true;
					else if (vf.t > 0)
						time = vf.t;
					You.setXY(pos.x, pos.y, pos.z, time);
					if (bJump)
						Camera.setCurXY(pos.x, pos.y, pos.z);
				}
				else if (vals[i].charAt(0) == 'f')
				{
					String facingshort = vals[i].substring(1, vals[i].length());
					if ((facingshort != null) && (!facingshort.equals("")))
					{
						if (Misc.isFloat(facingshort))
							You.setTurn(Float.valueOf(facingshort).floatValue());
						else
						{
							MathLib.NSEW dir = MathLib.shortstrToDir(facingshort);
							You.setTurn(MathLib.angleFromDir(dir));
						}
					}
				}
				else if (vals[i].charAt(0) == 'o')
				{
					// An empty name clears mobBase; otherwise the new base's position is reset to
					// the origin at Room.level.
					String objectname = vals[i].substring(1, vals[i].length());
					You.setObject(objectname);
					if ((objectname == null) || (objectname.equals("")))
						You.mobBase = null;
					else if (You.mobBase != null)
					{
						if (You.mobBase.position != null)
							You.mobBase.position.setXY(0, 0, 0, Room.level);
					}
				}
				else if (vals[i].charAt(0) == 'a')
				{
					String action = vals[i].substring(1, vals[i].length());
					You.setAction(action);
				}
				else if (vals[i].charAt(0) == 't')
				{
					String texture = vals[i].substring(1, vals[i].length());
					String[] textures = texture.split("=");
					You.texture(textures[0], textures[1]);
				}
				else if (vals[i].charAt(0) == 'c')
				{
					// "cf0" disables turning, and any other third character enables it.
					if (vals[i].charAt(1) == 'f')
						You.canturn = (vals[i].charAt(2) != '0');
				}
				else if (vals[i].charAt(0) == 'v')
				{
					// vv sets the move speed and copies it into You.speed, vs sets moves per
					// second and resets the move wait so the new rate takes effect, and vf sets
					// the speed factor. Missing digits make getNumber supply -1.
					if (vals[i].charAt(1) == 'v')
					{
						Movement.movespeed = getNumber(vals[i], 2);
						You.speed = Movement.movespeed;
					}
					else if (vals[i].charAt(1) == 's')
					{
						Movement.movespersecond = getNumber(vals[i], 2);
						Movement.resetMoveWait();
					}
					else if (vals[i].charAt(1) == 'f')
						You.speedfactor = getNumber(vals[i], 2);
				}
				else if (vals[i].charAt(0) == '(')
				{
					// This bracketed wield is ignored when mobBase is null. Adding passes the full
					// name, while removing passes only the part before '/'. Example:
					// "(osword/steel,-)" removes "sword".
					String valu = vals[i].substring(1, vals[i].indexOf(')'));
					if ((valu.length() > 0) && (valu.charAt(0) == 'o'))
					{
						String[] valus = valu.split(",");
						if (valus.length >= 2)
						{
							if (You.mobBase != null)
							{
								String objectname = valus[0].substring(1, valus[0].length());
								boolean bAdd = true;
								String initaction = null;
								for (int j = 1; j < valus.length; ++j)
								{
									if (valus[j].charAt(0) == 'a')
										initaction = valus[j].substring(1, valus[j].length());
									else if (valus[j].equals("+"))
										bAdd = true;
									else if (valus[j].equals("-"))
										bAdd = false;
								}
								String[] name = objectname.split("/");
								if (bAdd)
									You.setWield(objectname, initaction);
								else
									You.removeWield(name[0]);
							}
						}
					}
				}
			}
		}
		else if (command.charAt(0) == 'm')
		{
			String val = command.substring(1, command.length());
			// Menu branch: the split ignores brackets, so commas split even inside parentheses.
			// Fields are c caption, a action, t for MT_GENERATED instead of MT_GENERATED_ALWAYS,
			// fc, fn and fs for font, li for label icon, '+' for add and '-' for delete. A '-'
			// anywhere overrides the other fields.
			String[] vals = commandSplit(val, true);
			if (vals.length > 0)
			{
				String name = vals[0];
				String caption = null;
				String action = null;
				String fontcolor = null;
				String fontname = null;
				int fontsize = -1;
				String labelicon = null;
				MenuList.MenuType menuType = MenuList.MenuType.MT_GENERATED_ALWAYS;
				boolean delete = false;
				boolean add = false;
				for (int i = 1; i < vals.length; ++i)
				{
					if (vals[i].charAt(0) == 'c')
						caption = vals[i].substring(1, vals[i].length());
					else if (vals[i].charAt(0) == 'a')
						action = vals[i].substring(1, vals[i].length());
					else if (vals[i].charAt(0) == 't')
						menuType = MenuList.MenuType.MT_GENERATED;
					else if (vals[i].charAt(0) == 'f')
					{
						if (vals[i].charAt(1) == 'c')
							fontcolor = vals[i].substring(2, vals[i].length());
						else if (vals[i].charAt(1) == 'n')
							fontname = vals[i].substring(2, vals[i].length());
						else if (vals[i].charAt(1) == 's')
							fontsize = (int)getNumber(vals[i], 2);
					}
					else if (vals[i].charAt(0) == 'l')
					{
						if (vals[i].charAt(1) == 'i')
							labelicon = vals[i].substring(2, vals[i].length());
					}
					else if (vals[i].charAt(0) == '-')
						delete = true;
					else if (vals[i].charAt(0) == '+')
						add = true;
				}
				if (!delete)
					Misc.menus.addGenerated(name, caption, action, fontcolor, fontname, fontsize, labelicon, menuType, add, true);
				else
					Misc.menus.deleteGenerated(name, true);
			}
		}
		else if (command.charAt(0) == 't')
		{
			// "tt6:30" becomes hour 6 plus 30/60, so Weather.setTime(6.5); a value without exactly
			// one ':' is ignored. "tl" reads the day length from index 2 of the whole command.
			if (command.charAt(1) == 't')
			{
				String[] vals = command.substring(2, command.length()).split(":");
				if (vals.length == 2)
				{
					String hourstr = vals[0];
					String minutesstr = vals[1];
					Weather.setTime(Float.valueOf(hourstr).floatValue() + Float.valueOf(minutesstr).floatValue() / 60);
				}
			}
			else if (command.charAt(1) == 'l')
			{
				Weather.daylength = (int)getNumber(command, 2);
			}
		}
		else if (command.charAt(0) == 's')
		{
			// Stat branch: the first token names a stat, '-' hides it, c gives the caption and fc
			// the font color. An unknown name does nothing.
			String val = command.substring(1, command.length());
			String[] vals = commandSplit(val, true);
			if (vals.length > 0)
			{
				String name = vals[0];
				String caption = null;
				String fontcolor = null;
				boolean delete = false;
				for (int i = 1; i < vals.length; ++i)
				{
					if (vals[i].charAt(0) == '-')
						delete = true;
					else if (vals[i].charAt(0) == 'c')
						caption = vals[i].substring(1, vals[i].length());
					else if (vals[i].charAt(0) == 'f')
					{
						if (vals[i].charAt(1) == 'c')
							fontcolor = vals[i].substring(2, vals[i].length());
					}
				}
				StatItem statItem = Misc.stats.getStat(name);
				if (statItem != null)
				{
					if (!delete)
					{
						if (statItem.type == StatType.ST_STORY)
						{
							Misc.storyBoards.enable(statItem.story, caption, true);
							statItem.visible = true;
						}
						else if ((statItem.type == StatType.ST_SCREEN) || (statItem.type == StatType.ST_SCREENSCROLL))
						{
							// An existing hidden clone is only reshown, and its caption is left
							// unchanged.
							if ((statItem.positionclone != null) && (!statItem.positionclone.visible))
							{
								statItem.positionclone.visible = true;
							}
							else
							{
								// Scroll stat names end in one digit. Showing slot N shifts slots
								// N..last down by one so the new caption lands in N. Example:
								// showing msg2 with msg2 to msg5 defined copies msg4 to msg5, msg3
								// to msg4 and msg2 to msg3. A non-digit last character makes
								// Integer.valueOf throw NumberFormatException.
								if (statItem.type == StatType.ST_SCREENSCROLL)
								{
									String lastchar = statItem.name.substring(statItem.name.length() - 1, statItem.name.length());
									int ind = Integer.valueOf(lastchar).intValue();
									String msgname = statItem.name.substring(0, statItem.name.length() - 1);
									int lastind = -1;
									for (int i = ind; i <= 9; ++i)
									{
										if (Misc.stats.getStat(msgname + i) != null)
											lastind = i;
									}
									if (lastind >= 0)
									{
										for (int i = lastind; i > ind; --i)
										{
											StatItem astatItem = Misc.stats.getStat(msgname + i);
											StatItem astatItemprev = Misc.stats.getStat(msgname + (i - 1));
											if (astatItemprev.hudTextItem != null)
											{
												// A target slot without a HUD item gets one created
												// on demand, starting with blank text.
												if ((astatItem.hudTextItem == null) && (astatItemprev.hudTextItem != null))
												{
													astatItem.positionclone = Misc.objectList.createObject(msgname + i);
													astatItem.positionclone.visible = true;
													if (astatItem.positionclone.objectsLive.get(0) instanceof HudTextItem)
													{
														astatItem.hudTextItem = ((HudTextItem)astatItem.positionclone.objectsLive.get(0));
														astatItem.hudTextItem.setText("", null);
													}
												}
												// The predecessor's content moves as either its
												// first texture with its width, or its text and font
												// color.
												if (astatItemprev.hudTextItem.textures.size() > 0)
												{
													if (astatItem.hudTextItem.textures.size() > 0)
														astatItem.hudTextItem.textures.set(0, astatItemprev.hudTextItem.textures.get(0));
													else
														astatItem.hudTextItem.textures.add(astatItemprev.hudTextItem.textures.get(0));
													astatItem.hudTextItem.texturewidth = astatItemprev.hudTextItem.textures.get(0).width;
												}
												else
												{
													astatItem.hudTextItem.text = astatItemprev.hudTextItem.text;
													astatItem.hudTextItem.tmpfontcolor = astatItemprev.hudTextItem.tmpfontcolor;
												}
											}
											else if (astatItem.hudTextItem != null)
											{
												// A slot whose predecessor has no HUD item is
												// hidden, which shortens the visible list.
												astatItem.positionclone.visible = false;
											}
										}
										statItem.hudSpriteItem = null;
									}
								}
								// The display object is created on first show, from the stat's
								// icon name.
								if (statItem.hudTextItem == null)
								{
									statItem.positionclone = Misc.objectList.createObject(statItem.getIconName());
									statItem.positionclone.visible = true;
									if (statItem.positionclone.objectsLive.get(0) instanceof HudTextItem)
										statItem.hudTextItem = ((HudTextItem)statItem.positionclone.objectsLive.get(0));
								}
								if (statItem.hudTextItem != null)
								{
									// An empty caption becomes a single space.
									if ((caption == null) || (caption.equals("")))
										caption = " ";
									Color3f color = null;
									if ((fontcolor != null) && (!fontcolor.equals("")))
										color = Misc.HTMLColorToColor3f(fontcolor);
									statItem.hudTextItem.setText(caption, color);
								}
							}
						}
					}
					else
					{
						// Delete hides a screen stat's clone. For a story stat, it disables the
						// storyboard and marks every story stat invisible.
						if (((statItem.type == StatType.ST_SCREEN) || (statItem.type == StatType.ST_SCREENSCROLL)) && (statItem.positionclone != null))
						{
							statItem.positionclone.visible = false;
						}
						else if (statItem.type == StatType.ST_STORY)
						{
							Misc.storyBoards.disable(true);
							for (int i = 0; i < Misc.stats.size(); ++i)
							{
								StatItem statItem2 = Misc.stats.get(i);
								if (statItem2.type == StatType.ST_STORY)
									statItem2.visible = false;
							}
						}
					}
				}
			}
		}
		else if (command.charAt(0) == 'i')
		{
			// Info panel branch: lc and li set the caption and background icon, sc and sa the send
			// button, qc and qa the quit button, "bavt" top alignment, '+' shows the panel and i
			// appends a line.
			String val = command.substring(1, command.length());
			String[] vals = commandSplit(val, true);
			for (int i = 0; i < vals.length; ++i)
			{
				// Empty tokens are skipped here, which keeps the charAt calls below from failing
				// on them.
				if (vals[i].length() > 0)
				{
					String data;
					data = vals[i].substring(1, vals[i].length());
					if (vals[i].charAt(0) == 'l')
					{
						if (vals[i].charAt(1) == 'c')
							Info.caption = vals[i].substring(2, vals[i].length());
						else if (vals[i].charAt(1) == 'i')
							Info.backgroundicon = vals[i].substring(2, vals[i].length());
					}
					else if (vals[i].charAt(0) == 's')
					{
						if (vals[i].charAt(1) == 'c')
							Info.sendcaption = vals[i].substring(2, vals[i].length());
						else if (vals[i].charAt(1) == 'a')
							Info.sendaction = vals[i].substring(2, vals[i].length());
					}
					else if ((vals[i].charAt(0) == 'q') && (vals[i].length() >= 2))
					{
						if (vals[i].charAt(1) == 'c')
							Info.quitcaption = vals[i].substring(2, vals[i].length());
						else if (vals[i].charAt(1) == 'a')
							Info.quitaction = vals[i].substring(2, vals[i].length());
					}
					else if (vals[i].charAt(0) == 'h')
					{
						@SuppressWarnings("unused")
						int junk = Integer.valueOf(data).intValue();
					}
					else if (vals[i].charAt(0) == 'w')
					{
						@SuppressWarnings("unused")
						int junk = Integer.valueOf(data).intValue();
					}
					else if (vals[i].charAt(0) == 'f')
					{
						if (vals[i].charAt(1) == 'n')
							vals[i].substring(2, vals[i].length());
						else if (vals[i].charAt(1) == 'c')
							vals[i].substring(2, vals[i].length());
					}
					else if (vals[i].charAt(0) == 'b')
					{
						// Only a field starting "bavt" changes alignment; other b fields are
						// ignored.
						if ((vals[i].charAt(1) == 'a') && (vals[i].charAt(2) == 'v') && (vals[i].charAt(3) == 't'))
							Info.valign = Info.BVAlign.BV_TOP;
					}
					else if (vals[i].charAt(0) == '+')
						Info.show(true);
					else if (vals[i].charAt(0) == 'i')
						Info.lines = Info.lines + vals[i].substring(1, vals[i].length()) + "\n";
				}
			}
		}
		else if (command.charAt(0) == 'w')
		{
			// Weather branch: each field is a letter followed by a number (c cloud, f fog, w wind,
			// r rain), and a missing number passes -1 to the setter.
			String val = command.substring(1, command.length());
			String[] vals = commandSplit(val, false);
			for (int i = 0; i < vals.length; ++i)
			{
				float amt = getNumber(vals[i], 1);
				if (vals[i].charAt(0) == 'c')
					Weather.setCloud(amt);
				else if (vals[i].charAt(0) == 'f')
					Weather.setFog(amt);
				else if (vals[i].charAt(0) == 'w')
					Weather.setWind(amt);
				else if (vals[i].charAt(0) == 'r')
					Weather.setRain(amt);
			}
		}
		else if (command.charAt(0) == '*')
		{
			// Everything after '*' is handed unchanged to Misc.game.process.
			String val = command.substring(1, command.length());
			Misc.game.process(val);
		}
		return true;
	}
}
