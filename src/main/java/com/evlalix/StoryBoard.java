package com.evlalix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

class StoryBoard extends ArrayList<StoryItem>
{
String name;
StoryBoards parent;

boolean enabled = false;
/**
 * -1 means the board has not started.
 */
int current = -1;
float interval;
long starttime;

public void execute(float deltatime)
{
	if (enabled)
	{
		// Compared against the cumulative time of scenes 0..current. With intervals 2000 and 3000,
		// scene 0 ends at 2000 and scene 1 at 5000.
		if (current == -1 || System.currentTimeMillis() - starttime > nextInterval())
		{
			//No current scene yet, or its interval has passed
			current++;
			// Running past the last scene turns the board off, which brings back the game view.
			if (current >= size()) enable(false);
			else enable(true);
		}
	}
}

public int nextInterval()
{
	//Total Intervals of all scenes up to next scene
	if (current >= 0)
	{
		int i = 0;
		for (int i1 = 0; i1 <= current; i1++)
		{
			i += get(i1).getInterval();
		}
		return i;
	}
	else return -1;
}

public void enable(boolean doenabled)
{
	RelativeLayout relativeLayoutsplash = (RelativeLayout)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "relativeLayoutsplash"));
	ImageView splashimage = (ImageView)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "splashimage"));
	TextView splashtext = (TextView)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "splashtext"));
	
	if (doenabled)
	{
		// Enabling a board that is off starts it at the first scene, so an empty board throws here;
		// while it runs, execute calls this to show the scene it has stepped to.
		if (!enabled)
		{
			current = 0;
			starttime = System.currentTimeMillis();
		}
		
		//Show scene
		String filename = get(current).filename;
		InputStream is = Resource.getResourceAsStream(filename);
		Bitmap bitmap  = BitmapFactory.decodeStream(is);
		Resource.closeStream(is);
		splashimage.setImageBitmap(bitmap);
		
		//Show layout
		relativeLayoutsplash.setVisibility(View.VISIBLE);
		
		// Caption, process newlines
		String caption = get(current).caption;
		char[] arr = caption.toCharArray();
		// Scans right to left so that replacing the two characters backslash and n with a newline
		// never moves an index still to be checked; starting at length-2 keeps arr[i+1] in bounds.
		for(int i = arr.length - 2; i >= 0; i--)
		{
			if(arr[i] == '\\' && i < arr.length && arr[i+1] == 'n')
			{
				String temp = caption.substring(0, i)+"\n";
				String temp2;
				if(i+2 < arr.length) temp2 = caption.substring(i+2, caption.length());
				else temp2 = "";
				caption = temp + temp2;
			}
		}
		
		// Set text		
		splashtext.setTextColor(Color.parseColor("#"+get(current).fontcolor));
		splashtext.setText(caption);
		
		// Position text
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
        lp.setMargins(0, 0, 0, 0);  
        splashtext.setLayoutParams(lp);
        
        // Hide the mView and clear the rootlayout background
        Misc.mudclient3D.mView.setVisibility(View.GONE);
        Misc.mudclient3D.rootlayout.setBackgroundDrawable(null);
	}
	else
	{
		//Hide layout
		relativeLayoutsplash.setVisibility(View.GONE);
		Misc.mudclient3D.mView.setVisibility(View.VISIBLE);
		Misc.mudclient3D.rootlayout.setBackgroundDrawable(Misc.mudclient3D.bitmapDrawable);
	}
	// The flag is set only after the views have been switched.
	enabled = doenabled;
}
}
