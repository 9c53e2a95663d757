/*
 * Builds a grid of sound buttons each time the game resumes, with one button per loaded sound and
 * six buttons per table row. It counts clicks so that an ad dialog appears periodically. connected
 * and execute only defer to the base class.
 */
package com.evlalix;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

public class GameCubism extends GameBase
{
	/**
	 * Clicks since the last onResume, read and incremented by the button listeners.
	 */
	int fartcount;

	GameCubism()
	{
	}

    void onResume()
    {
    	fartcount=0;
        TableLayout tl = ( TableLayout )Misc.mudclient3D.findViewById( Resource.getResourceIdentifier("id","tableLayoutbuttons") );
        TableRow tr=null;
        for (int i=0;i<Misc.sounds.size();i++)
        {
            // A row starts at indices 0, 6, 12 and so on, so tr is set before the first button is
            // added; each resume appends rows to the table.
            if ((i%6)==0)
            {
                tr=new TableRow(Misc.mudclient3D);
                tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tl.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            Button button=new Button(Misc.mudclient3D);
            button.setText("Fart "+(i+1));
            SoundItem sounditem=Misc.sounds.get(i);
            if (sounditem.filename.indexOf("aweful")>=0)
                button.getBackground().setColorFilter(new LightingColorFilter(0x000000, Color.parseColor("#FF0000")));
            tr.addView(button);
            // The tag "fartN" is the key used to look the sound up again when the button is
            // clicked.
            button.setTag("fart"+(i+1));
        	button.setOnClickListener(new View.OnClickListener() 
        	{
        		public void onClick(View v) 
        		{
        			String fart=(String)((Button)v).getTag();
                    Misc.sounds.getSoundItem(fart).play();
                	fartcount++;
                	// True on the 29th, 59th, 89th click and so on, which is once every 30 clicks.
                	if (fartcount%30==29)
                	{
                		AdMob.dialog(true);
                	}
        		}
        	});
        }
    }

    void connected()
    {
    	super.connected();
	}

	void execute(boolean tick)
	{
		super.execute(tick);
	}
}
