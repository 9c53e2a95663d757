/*
 * Queue of models being loaded; add also shows the wait message and marks the client as loading.
 */
package com.evlalix;

import java.util.ArrayList;

public class Loading extends ArrayList<MS3DModel>
{
	public boolean isLoading()
	{
		int i = 0;
		/* While Misc.start is set, assume we're still loading everything */
		if(Misc.start <= 0L)
		{
			// Walking backwards keeps unvisited indices valid after remove(i); null or finished
			// models are dropped and exceptions are ignored.
			for(i = size() -1 ; i >= 0; i--)
			{
				try
				{
					if(get(i) == null || !get(i).isLoading) remove(i);
					else return true;
				}
				catch(Exception e)
				{
				}
			}
			return false;
		}
		return true;
	}
	
	@Override
	public boolean add(MS3DModel newValue)
	{
		Movement.waitMsgVisible(true);
		Misc.mudclient3D.wasLoading = true;
		return super.add(newValue);
	}
}
