/*
 * Holds the program's shared objects as static fields and provides static helpers for colour
 * parsing, vector distance, number checks and formatting, string trimming, encryption wrappers and
 * URL display.
 */
package com.evlalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.evlalix.billing.util.SimpleCrypto;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Misc{  
	static DecimalFormat fmt;
    static long start;
	static String url;
	public static ConnectionBase connection;
	public static GameBase game;
	public static MudClient3D mudclient3D;
	public static Context mContext;
	public static TextureList textures;
	public static Sounds sounds;
	public static Musics musics;
	public static Renderer renderer;
	public static Actions actions;
	public static ObjectList objectList;
	public static ActorAnimations actorAnimations;
	public static Loading loading;
	public static Lights lights;
	public static Menus menus;
	public static Stats stats;
	public static Fonts fonts;
	public static Handler handler;
	public static Billing billing;
	public static SharedPreferences settings;
	public static Skeletons skeletons;
	public static Maps maps;
	public static ParentMaps parentMaps;
	public static Effects effects;
	public static StoryBoards storyBoards;
	public static DisplayMetrics metrics;

	/**
	 * Expects at least six hex digits without '#'. Each pair is divided by 256, so "FF" gives
	 * 255/256 ≈ 0.996, never 1.0.
	 */
	public static Color3f HTMLColorToColor3f(String htmlcolor)
	{
		return new Color3f(Integer.valueOf(htmlcolor.substring( 0, 2 ),16).intValue()/256.0f, 
			      Integer.valueOf(htmlcolor.substring( 2, 4 ),16).intValue()/256.0f, 
			      Integer.valueOf(htmlcolor.substring( 4, 6 ),16).intValue()/256.0f);
	}

	public static float vectorDistance(Vector3f v1, Vector3f v2) 
	{
		return (float) Math.sqrt((v1.x-v2.x)*(v1.x-v2.x)+
			(v1.y-v2.y)*(v1.y-v2.y)+
			(v1.z-v2.z)*(v1.z-v2.z));
	}
	
	/**
	 * A null or non-numeric string makes parseInt throw NumberFormatException, which yields false.
	 */
	static public boolean isInteger(String input)
	{
	   boolean result = false;
	   try
	   {
	      Integer.parseInt(input);
	      result = true;
	   }
	   catch(NumberFormatException e)
	   {
	      result = false;
	   }
	   return result;
	}
	
	static public boolean isFloat(String input)
	{
	   boolean result = false;
	   try
	   {
	      Float.parseFloat(input);
	      result = true;
	   }
	   catch(NumberFormatException e)
	   {
	      result = false;
	   }
	   return result;
	}

	public static String floatToStr(float txt)
	{
		return String.valueOf(roundfloat(txt));
	}

	/**
	 * Rounds to three decimals. For example, 1.23456 × 1000 = 1234.56 rounds to 1235, giving
	 * 1.235.
	 */
	public static float roundfloat(float txt)
	{
		return Math.round(txt*1000.0f)/1000.0f;
	}

	
	/**
	 * Rounds the given array in place and returns the same array.
	 */
	public static float[] roundfloatarr(float[] txt)
	{
		for (int i=0;i<txt.length;i++)
			txt[i]=roundfloat(txt[i]);
		return txt;
	}
	
	public static String floatToStr2(float txt)
	{
		// Uses at most two decimals and always a '.' separator, whatever the locale. For example,
		// 3.0 gives "3" and 2.5 gives "2.5".
		DecimalFormat temp = new DecimalFormat("0.##");
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		temp.setDecimalFormatSymbols(symbols);
		return temp.format(txt);
	}

	
	public static String fileExtension(String path)
	{
		// With no dot, lastIndexOf gives -1 and the whole path is returned. "a.tar.gz" gives "gz".
		int dotposition = path.lastIndexOf(".");
		return path.substring(dotposition+1,path.length());
	}
	
	public static String getName()
	{
		// Returns the last dot-separated segment of the package name.
		String tmp[]=mContext.getPackageName().split("\\.");
		return tmp[tmp.length-1];
	}
	
	public static String stripNums(String name)
	{
		int i = name.length()-1;
		// The loop stops at index 1, so the first character is never removed. "room12" gives
		// "room", "123" gives "1", and "" gives "".
		while (i > 0 && name.charAt(i) >= '0'&& name.charAt(i) <= '9') {
			i--;
		}
		
		return name.substring(0, i+1);
	}

	public static String capitalize(String str)
	{
	  // For example, "hELLO" becomes "Hello"; an empty string is returned unchanged.
	  return str.length() > 0 ? new StringBuilder(str.substring(0, 1).toUpperCase()).append(str.substring(1).toLowerCase()).toString() : str;
	}	
	
	/**
	 * Returns null if SimpleCrypto throws; the exception is only printed.
	 */
	public static String encrypt(String plain)
	{
		String encrypted = null;
		try {
			encrypted = SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", plain);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	public static String decrypt(String encrypted)
	{
		String decrypted = null;
		try {
			decrypted = SimpleCrypto.decrypt("CRYPTO_SEED_PLACEHOLDER", encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}
	
	/**
	 * -999 is mapped to 0; every other level passes through unchanged.
	 */
	static public int getLevel(int lvl)
	{
		if (lvl == -999)
			return 0;
		else
			return lvl;
	}
	
	public static void log(String tag, String text)
	{
    }
	

	/**
	 * The threaded path posts a "displayurl" request, immediately when time is 0. Otherwise the
	 * view intent is started directly.
	 */
	public static void displayurl(String url, float time, boolean threaded)
	{
		if (threaded)
		{
			Message msg = new Message();
			final Bundle b = new Bundle();
			b.putString("type", "displayurl");
			b.putString("url", url);
			msg.setData(b);
			// The multiply applies before the cast, so 2.7 seconds becomes 2700 ms.
			if (time == 0.0f)
				handler.sendMessage(msg);
			else
				handler.sendMessageDelayed(msg, (long)(time*1000));
		}
		else
		{
			Uri uri = Uri.parse(url);
			Misc.mudclient3D.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * Returns the first matching index, or -1 for no match or a null array.
	 */
	static int indexOf(int toFind, int[] array)
	{
		if (array == null) {
			return -1;
		}
		int length = array.length;
		for (int i = 0; i < length; i++) {
			if (toFind == array[i]) {
				return i;
			}
		}
		return -1;
	}
	
	static boolean isHTMLString(String str)
	{
		// Strictly longer than six characters and case-sensitive, so "<html>" alone or "<HTML>x"
		// returns false.
		return str.length() > 6 && str.substring(0, 6).equals("<html>");
	}

}
