/*
 * Names a sound with a play chance and next-play time, resolving it through Misc.sounds on each
 * call.
 */
package com.evlalix;

class MusicItem 
{
	public String name;
	public float chance=1;
	
	long playnexttick = -1;
	
	SoundItem getSoundItem()
	{
		
		return(Misc.sounds.getSoundItem(name));
	}
}
