/*
 * Holds static state for the current room, shared by all callers. move clears mobs and room menus,
 * records the level, and resets speed and indoors. sound switches or replays the room sound.
 * indoors sets the indoor value and marks the lights for refresh.
 */
package com.evlalix;

public class Room
{

	static String asound;
	static SoundItem soundItem;
	static float indoors = 0;
	static Vector3f mudpos;
	static Vector3f oldpos;
	/**
	 * -999 marks that there is no level, as set when move receives null.
	 */
	static int level = -999;
	static float speed = 1;

	public static void move(MudVector mv)
	{
		Mob.clear();
		Misc.menus.clearRoom(true);
		if(mv != null)
		{
			level = mv.l;
		}
		else
		{
			level = -999;
		}
		speed = 1;
		float oldindoors = indoors;
		indoors = 0;
		// The lights are refreshed only when leaving a room whose indoor value was positive.
		if (oldindoors > 0)
        {
			Misc.lights.refresh = true;
        }
	}

	public static void sound(String asound)
	{
        //play the room sound, or stop room sounds if there is none

        SoundItem asoundItem;
        asoundItem = Misc.sounds.getSoundItem(asound);
        if(asoundItem != null)
		{
            // When the same sound is requested, it is replayed only if nothing is playing or it
            // does not loop, so a running loop carries on without restarting.
            if(soundItem == asoundItem)
            {
                if(Misc.sounds.isPlaying == null || asoundItem.soundmode != SoundMode.SM_LOOP)
                {
                    soundItem.play(soundItem.wait, 0 , 0, -1);
                }
            }
            else
            {
                try {
                    if (soundItem != null) soundItem.stop();
                    soundItem = asoundItem;
                    if (soundItem != null) {
                        soundItem.play(soundItem.wait, 0, 0, -1);
                    } else {
                        if (Misc.sounds.isPlaying != null) Misc.sounds.isPlaying.stop();
                    }
                } catch (Exception e) {

                }
            }
		}
		else
		{
            System.out.println("roomsoundnull");
            // With no room sound, the current sound is stopped only if it is not the item the
            // music player holds, so music keeps playing.
            if(Misc.sounds.isPlaying != null && Misc.sounds.isPlaying != Misc.musics.isPlaying) Misc.sounds.isPlaying.stop();
            if(Misc.sounds.mPlayer2 != null && (Misc.musics.isPlaying == null  || (Misc.musics.isPlaying != null && Misc.sounds.isPlaying2 != Misc.musics.isPlaying))) Misc.sounds.mPlayer2.reset();
            if(soundItem != null)
            {
                soundItem.stop();
                soundItem = null;
            }
		}
	}

	public static void indoors(float theindoors)
	{
	    indoors = theindoors;
	    Misc.lights.refresh = true;
	}
}
