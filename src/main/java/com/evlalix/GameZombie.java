/*
 * Adds two options-menu entries to the base game and opens a store page or a website when one is
 * chosen; the ids 0 and 1 given in onCreateOptionsMenu are the cases switched on in
 * onOptionsItemSelected.
 */
package com.evlalix;

import android.view.Menu;
import android.view.MenuItem;

public class GameZombie extends GameBase
{
	GameZombie()
	{
	}

	@Override
	boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, 0, 0, "Full Version");
		menu.add(Menu.NONE, 1, 0, "Website");
		return true;
	}
	
	@Override    
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
            case 0: // Full version
				Misc.displayurl("https://play.google.com/store/apps/details?id=com.example.zombiefull", 0, true);
                break;
			case 1:
				Misc.displayurl("http://games.example/android/zombie", 0, true);
				break;

		}
    
		// true is returned for every id, including ones the switch does not handle.
		return true;
	}

	void execute(boolean tick)
	{
		super.execute(tick);
	}
}
