/*
 * Builds a playable twelve-key keyboard on screen from the pitch table and registers sounds in the
 * shared Misc.sounds list: a sample for each key, looped backing sounds and one-shot vocal clips.
 * It also wires radio buttons, buttons and two images to those sounds and pages. onResume creates
 * the views and sound entries and must run before execute, which reads the key buttons;
 * onResumeEveryTime resets both radio groups and rebuilds the sound pool. Touch handlers and a
 * timed demo both call NoteItem.press to highlight a key, and execute clears the highlight after
 * 100 ms. execute also rotates four image pairs every 10 seconds and steps the demo tune every 500
 * ms until a key is touched.
 */
package com.evlalix;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

public class GameViolin extends GameBase
{
	/**
	 * Key width and black-key height in pixels; onResume replaces these starting values from the
	 * display size.
	 */
	int buttonwidth = 30;
	int buttonheight = 100;
	int buttonmargin = 5;
	/**
	 * Backing loops, paired by index with volume; each entry other than "none" becomes a looped
	 * SoundItem, and "r" + entry names its radio button.
	 */
	String sounds[] = {"none", "violin", "drum", "sparkle"};
	float volume[] = {0, 0.4f, 0.5f, 0.5f};
	/**
	 * A second radio group of loops, with "none2" as its silent option, so its names and radio ids
	 * differ from the first group's.
	 */
	String soundsv[] = {"none2", "oh", "ooh"};
	float volumev[] = {0, 0.5f, 0.5f};
	/**
	 * One-shot clips, each played by the button named "bt" + entry.
	 */
	String vocals[] = {"hearbells", "soundofdrums"};
	/**
	 * With lastad at -1 the first execute rotates at once, so currentad goes from 0 to 1 and the
	 * first image pair shown is index 1.
	 */
	long lastad = -1;
	int currentad = 0;
	/**
	 * Demo tune as indexes into pitch: 1, 3, 8 and 5 are Db, Eb, Ab and F.
	 */
	int[] vidanotes = new int[] {1, 1, 3, 3, 8, 8, 5, 5};
	/**
	 * vidapos starts at -1 so the first demo step lights vidanotes[0]; vidago turns false on the
	 * first audible key touch, which stops the demo.
	 */
	int vidapos = -1;
	long vidalast = -1;
	boolean vidago = true;

	/**
	 * One entry per table step from C upward; color sets white or black key layout, and a non-null
	 * filename names the key's own sample, while null keys get a sample from another entry with a
	 * pitch ratio.
	 */
	NoteItem[] pitch = {
		new NoteItem(32.70f, "C", Color.WHITE, null),
		new NoteItem(34.65f, "Db", Color.BLACK,"db"),
		new NoteItem(36.71f, "D", Color.WHITE, null),
		new NoteItem(38.89f, "Eb", Color.BLACK, "eb"),
		new NoteItem(41.20f, "E", Color.WHITE, null),
		new NoteItem(43.65f, "F", Color.WHITE, "fm"),
		new NoteItem(46.25f, "Gb", Color.BLACK, null),
		new NoteItem(49.00f, "G", Color.WHITE, null),
		new NoteItem(51.91f, "Ab", Color.BLACK, "ab"),
		new NoteItem(55.00f, "A", Color.WHITE, null),
		new NoteItem(58.27f, "Bb", Color.BLACK, null),
		new NoteItem(61.74f, "B", Color.WHITE, null)
	};
	/**
	 * Close to the ratio of neighbouring pitch entries, e.g. 34.65 / 32.70 ≈ 1.0596, so each power
	 * of factor moves a sample up one table step.
	 */
	float factor = 1.0595504f;

	class NoteItem {
		float pitch;
		String name;
		int color;
		String filename;
		Button button;
		/**
		 * Press time in milliseconds, or -1 when the key shows its normal color; execute restores
		 * the color after 100 ms.
		 */
		long hittick = -1;

		NoteItem(float Pitch, String Name, int Color, String Filename) {
			pitch = Pitch;
			name = Name;
			color = Color;
			filename = Filename;
		}

		/**
		 * Only highlights the key, light gray for white keys and dark gray for black, and stamps
		 * hittick; it plays nothing, so the demo can call it silently.
		 */
		void press()
		{
			hittick = System.currentTimeMillis();
			if (color == Color.WHITE)
				button.setBackgroundColor(Color.LTGRAY);
			else
				button.setBackgroundColor(Color.DKGRAY);
		}
	}

	GameViolin()
	{
	}

	void onResume()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		Misc.mudclient3D.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int num = 0;
		int i;
		
		// Counts the white keys, seven in this table, because only they take horizontal space;
		// black keys are laid over them.
		for (i = 0; i < pitch.length; i++)
		{
			if (pitch[i].color == Color.WHITE)
				num++;
		}
		
		// E.g. a 1280 px wide display gives (1280 - 50) / 7 - 5 = 170 px per key; black keys are a
		// third of the screen height.
		buttonwidth = (displaymetrics.widthPixels - 50) / num - buttonmargin;
		buttonheight = displaymetrics.heightPixels / 3;
		
		RelativeLayout.LayoutParams llp = null;
		RelativeLayout tl = (RelativeLayout)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "tableLayoutbuttons"));
		
		// left is the x offset of the current white key.
		int left = 0;
		SoundItem soundItem = null;
		for (i = 0; i < pitch.length; i++)
		{
			// Adds key samples only while the shared list holds fewer than pitch.length items, so
			// a later call skips them; the "s" + index name is what the touch handler looks up.
			if (Misc.sounds.size() < pitch.length)
			{
				soundItem = new SoundItem();
				soundItem.name = "s" + i;
				if (pitch[i].filename != null)
				{
					soundItem.filename = pitch[i].filename;
					soundItem.pitch = 1;
				}
				else if (i <= 3)
				{
					soundItem.filename = "db";
					soundItem.pitch = pitch[i].pitch / pitch[1].pitch;
				}
				else if (i == 4)
				{
					soundItem.filename = "eb";
					soundItem.pitch = factor;
				}
				else if (i == 6)
				{
					soundItem.filename = "fm";
					soundItem.pitch = factor;
				}
				else if (i == 7)
				{
					soundItem.filename = "fm";
					soundItem.pitch = factor * factor;
				}
				else if (i > 8)
				{
					soundItem.filename = "ab";
					soundItem.pitch = (float)Math.pow(factor, i - 8);
				}
				soundItem.pool = true;
				Misc.sounds.add(soundItem);
			}

			pitch[i].button = new Button(Misc.mudclient3D);
			tl.addView(pitch[i].button);
			llp = (RelativeLayout.LayoutParams) pitch[i].button.getLayoutParams();
			pitch[i].button.setBackgroundColor(pitch[i].color);
			// Black keys are only buttonheight tall with white text; white keys fill the layout's
			// height.
			if (pitch[i].color == Color.BLACK)
			{
				llp.height = buttonheight;
				pitch[i].button.setTextColor(Color.WHITE);

				// E.g. with 170 px keys, Db follows C at left 0 and starts at 85, straddling C and
				// D; D then starts at 175.
				llp.setMargins(buttonwidth / 2 + left, 0 , 0, 0);
			}
			else
			{
				llp.height = RelativeLayout.LayoutParams.FILL_PARENT;
				llp.setMargins(left, 0 , 0, 0);
			}
			// left advances only when the next key is white, so a black key shares the preceding
			// white key's offset plus half a width.
			if (i < pitch.length - 1)
			{
				if (pitch[i + 1].color == Color.WHITE)
					left += buttonwidth + buttonmargin;
			}
			llp.width = buttonwidth;
			pitch[i].button.setLayoutParams(llp);
			// The tag carries the key index so the shared listener body can find its NoteItem.
			pitch[i].button.setTag(i);
			pitch[i].button.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						int i = (Integer)((Button)v).getTag();
						// Reacts to down-type events only: move and up are ignored, and action
						// codes of 100 or more are skipped.
						if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_UP && event.getAction() < 100)
						{
							// White keys only sound below the level of the black keys
							if (pitch[i].color == Color.BLACK || (pitch[i].color == Color.WHITE && event.getY() > buttonheight))
							{
								SoundItem soundItem = Misc.sounds.getSoundItem("s" + i);
								pitch[i].press();
								soundItem.play();
								// Any audible key touch ends the demo tune.
								vidago = false;
							}
						}
						
						return true; //false to make onclick still fire 
					}
				});
		}

		for (i = 0; i < sounds.length; i++)
		{
			if (sounds[i].equals("none") == false)
			{
				soundItem = new SoundItem();
				soundItem.name = sounds[i];
				soundItem.filename = sounds[i];
				soundItem.pool = true;
				soundItem.volume = volume[i];
				soundItem.soundmode = SoundMode.SM_LOOP;
				Misc.sounds.add(soundItem);
			}

			// Only entries whose radio id lookup returns above 0 are wired, which may include the
			// silent option.
			int idviolin = Resource.getResourceIdentifier("id", "r" + sounds[i]);
			if (idviolin > 0)
			{
				RadioButton rd = (RadioButton)Misc.mudclient3D.findViewById(idviolin);
				rd.setTag(sounds[i]);
				rd.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							RadioButton rd = (RadioButton)v;
							String tag = (String)rd.getTag();
							// Stops every other loop of this group before playing or stopping the
							// chosen one, so picking a loop silences the rest; "none" has no
							// SoundItem and is skipped.
							for (int i = 0; i < sounds.length; i++)
							{
								if (tag.equals(sounds[i]) == false && sounds[i].equals("none") == false)
								{
									Misc.sounds.getSoundItem(sounds[i]).stop();
								}
							}
							if (tag.equals("none") == false)
							{
								if (rd.isChecked())
									Misc.sounds.getSoundItem(tag).play();
								else
									Misc.sounds.getSoundItem(tag).stop();
							}
						}
					});
			}
		}

		
		// Same wiring as the first group, but over soundsv with "none2" as the silent entry.
		for (i = 0; i < soundsv.length; i++)
		{
			if (soundsv[i].equals("none2") == false)
			{
				soundItem = new SoundItem();
				soundItem.name = soundsv[i];
				soundItem.filename = soundsv[i];
				soundItem.pool = true;
				soundItem.volume = volumev[i];
				soundItem.soundmode = SoundMode.SM_LOOP;
				Misc.sounds.add(soundItem);
			}

			int idviolin = Resource.getResourceIdentifier("id", "r" + soundsv[i]);
			if (idviolin > 0)
			{
				RadioButton rd = (RadioButton)Misc.mudclient3D.findViewById(idviolin);
				rd.setTag(soundsv[i]);
				rd.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							RadioButton rd = (RadioButton)v;
							String tag = (String)rd.getTag();
							for (int i = 0; i < soundsv.length; i++)
							{
								if (tag.equals(soundsv[i]) == false && soundsv[i].equals("none2") == false)
									Misc.sounds.getSoundItem(soundsv[i]).stop();
							}
							if (tag.equals("none2") == false)
							{
								if (rd.isChecked())
									Misc.sounds.getSoundItem(tag).play();
								else
									Misc.sounds.getSoundItem(tag).stop();
							}
						}
					});
			}
		}

		// Vocal clips are added without SM_LOOP, so they get poolpriority 100 below.
		for (i = 0; i < vocals.length; i++)
		{
			soundItem = new SoundItem();
			soundItem.name = vocals[i];
			soundItem.filename = vocals[i];
			soundItem.pool = true;
			soundItem.volume = 0.4f;
			Misc.sounds.add(soundItem);

			int idviolin = Resource.getResourceIdentifier("id", "bt" + vocals[i]);
			if (idviolin > 0)
			{
				Button button = (Button)Misc.mudclient3D.findViewById(idviolin);
				button.setTag(vocals[i]);
				button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Misc.sounds.getSoundItem((String)v.getTag()).play();
						}
					});
			}
		}

		// Black keys are brought to the front so they draw over the full-height white keys they
		// overlap.
		for (i = 0; i < pitch.length; i++)
		{
			if (pitch[i].color == Color.BLACK)
			{
				pitch[i].button.bringToFront();
			}
		}
		// The pool is built only after every entry is added; looped sounds then get poolpriority 0
		// and all others 100.
		Misc.sounds.poolstreams = 6;
		Misc.sounds.setPool();
		for (i = 0; i < Misc.sounds.size(); i++)
		{
			if (Misc.sounds.get(i).soundmode == SoundMode.SM_LOOP)
				Misc.sounds.get(i).poolpriority = 0;
			else
				Misc.sounds.get(i).poolpriority = 100;
		}

		int id = Resource.getResourceIdentifier("id", "imad");
		ImageView imad = (ImageView)Misc.mudclient3D.findViewById(id);
		imad.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// currentad, advanced in execute, picks which of four pages the image opens,
					// matching the picture execute set.
					if (currentad == 0)
						Misc.displayurl("https://store.example/band/album-cd", 0, true);
					else if (currentad == 1)
						Misc.displayurl("http://shortlink.example/itunes", 0, true);
					else if (currentad == 2)
						Misc.displayurl("https://store.example/band/album-vinyl", 0, true);
					else if (currentad == 3)
						Misc.displayurl("https://store.example/band/album-popup", 0, true);
				}
			}
		);

		id = Resource.getResourceIdentifier("id", "imcp");
		ImageView imcp = (ImageView)Misc.mudclient3D.findViewById(id);
		imcp.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Misc.displayurl("http://www.band.example", 0, true);
				}
			}
		);
	}

	void onResumeEveryTime()
	{
		// Checks the silent option of both radio groups, then releases the existing pool before
		// setPool builds a new one.
		super.onResumeEveryTime();
		// Turn off most of the radio buttons
		int id = Resource.getResourceIdentifier("id", "rnone");
		RadioButton rd = (RadioButton)Misc.mudclient3D.findViewById(id);
		rd.setChecked(true);
		
		id = Resource.getResourceIdentifier("id", "rnone2");
		RadioButton rd1 = (RadioButton)Misc.mudclient3D.findViewById(id);
		rd1.setChecked(true);

		Misc.sounds.soundPool.release();
		Misc.sounds.setPool();
	}

	void connected()
	{
		super.connected();
	}

	void execute(boolean tick)
	{
		super.execute(tick);

		for (int i = 0; i < pitch.length; i++)
		{
			// Restores a key's color once more than 100 ms have passed since press; -1 marks keys
			// with nothing to restore.
			if (pitch[i].hittick > 0 && System.currentTimeMillis() - pitch[i].hittick > 100)
			{
				pitch[i].button.setBackgroundColor(pitch[i].color);
				pitch[i].hittick = -1;
			}
		}

		// Every 10 s the index cycles 0..3 and both images switch to the matching pair, keeping
		// imad in step with the page its click opens.
		if (System.currentTimeMillis() - lastad > 10000)
		{
			currentad++;
			if (currentad >= 4)
				currentad = 0;

			int id = Resource.getResourceIdentifier("id", "imcp");
			ImageView imcp = (ImageView)Misc.mudclient3D.findViewById(id);
			id = Resource.getResourceIdentifier("id", "imad");
			ImageView imad = (ImageView)Misc.mudclient3D.findViewById(id);
			if (currentad == 0)
			{
				imcp.setImageResource(Resource.getResourceIdentifier("drawable", "cp1"));
				imad.setImageResource(Resource.getResourceIdentifier("drawable", "home_mylo_cd"));
			}
			else if (currentad == 1)
			{
				imcp.setImageResource(Resource.getResourceIdentifier("drawable", "cp2"));
				imad.setImageResource(Resource.getResourceIdentifier("drawable", "home_mylo_itunes"));
			}
			else if (currentad == 2)
			{
				imcp.setImageResource(Resource.getResourceIdentifier("drawable", "cp3"));
				imad.setImageResource(Resource.getResourceIdentifier("drawable", "home_mylo_vinyl"));
			}
			else if (currentad == 3)
			{
				imcp.setImageResource(Resource.getResourceIdentifier("drawable", "cp4"));
				imad.setImageResource(Resource.getResourceIdentifier("drawable", "home_mylo_popup"));
			}
			lastad = System.currentTimeMillis();
		}
		// Demo: light up the keys of a short tune until the user touches a key
		if (vidago && System.currentTimeMillis() - vidalast > 500)
		{
			vidapos++;
			// Wraps to 0 after the last note, so the eight-note tune repeats every 4 s.
			if (vidapos >= vidanotes.length)
				vidapos = 0;
			
			pitch[vidanotes[vidapos]].press();
			
			vidalast = System.currentTimeMillis();
		}
		
	}
}
