/*
 * Base class for per-game behaviour: the client calls these hooks on lifecycle, connection, GPS,
 * touch, key, menu and per-frame events. Each hook here does nothing or returns a fixed value,
 * except disconnected, so a subclass overrides only the hooks it needs.
 */
package com.evlalix;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

public class GameBase
{
    /**
     * Connection progress shared with the code that drives this object; it starts at CS_NONE.
     */
    ConnectionState connectionState=ConnectionState.CS_NONE;
    boolean wait=false;  
    int hasinitialised2=0;

    void initialise()
    {
    }

    void initialise2()
    {
    }

    void connectbefore()
    {
    }

    void connectedfirst()
    {
    }

    void connected()
    {
    }

    /**
     * Saves the last room position in the shared settings under lastroomx and lastroomy, and skips
     * the write when no position is known; commit writes synchronously before it returns.
     */
    void disconnected()
    {
        // save the position
        if (Room.mudpos!=null)
        {
            SharedPreferences.Editor editor=Misc.settings.edit();
            editor.putFloat("lastroomx",Room.mudpos.x);
            editor.putFloat("lastroomy",Room.mudpos.y);
            editor.commit();
        }
    }

    void reset()
    {
    }

    void onResume()
    {
    }

    void onResumeEveryTime()
    {
    }

    void onPause()
    {
    }

    void setPlayer()
    {
    }

    void process(String command)
    {
    }

    /**
     * The default GPS hooks report success, so a game without GPS handling never blocks a start or
     * rejects a fix.
     */
    boolean gpstart()
    {
        return true;
    }

    boolean gpsfound()
    {
        return true;
    }

    void gpsstop()
    {
    }

    void googleMapShow()
    {
    }

    void onTouch(MotionEvent event)
    {
    }

    void onDown(MotionEvent event)
    {
    }

    void onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
    }

    void onFling(MotionEvent event1, MotionEvent event2, float velocityX,float velocityY)
    {
    }

    void onKeyDown(int keyCode, KeyEvent msg)
    {
    }

    void configopen()
    {
    }

    void configclose()
    {
    }

    void skinhaturlopen()
    {

    }

    boolean onCreateOptionsMenu(Menu menu)
    {
    	return false;
    }
    
    boolean onOptionsItemSelected(android.view.MenuItem item)
    {
    	return false;
    }

    void execute(boolean tick)
    {
    }
}
