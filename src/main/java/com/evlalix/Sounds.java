/*
 * Loads SOUND elements into SoundItem entries and owns the players and SoundPool that those items
 * share through Misc.sounds. A lookup by name picks at random among entries that share the name.
 * The master volume gates all playback: zero releases every player, and a later positive value
 * rebuilds the pool.
 */
package com.evlalix;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// stores sound list and methods to add
public class Sounds extends ArrayList<SoundItem> {
	public float radius;
	public float masterVolume = 1.0f;
	MediaPlayer mPlayer;
	MediaPlayer mPlayer2;
	SoundItem isPlaying;
	SoundItem wasPlaying;
	SoundItem isPlaying2;
	SoundPool soundPool;
	/**
	 * Number of simultaneous pool streams; the poolstreams attribute replaces the default of 4.
	 */
	int poolstreams = 4;
	/**
	 * Maps each pooled item's poolnum to the sample id returned by SoundPool.load.
	 */
	HashMap<Integer, Integer> soundsMap;
	
	// read in settings from XML file
	Sounds(Element soundsxml) {
		if (soundsxml != null) {
			boolean haspool = false;
			radius = XML.getFloatAttribute(soundsxml, "radius", 8.0f);
			poolstreams = XML.getIntegerAttribute(soundsxml, "poolstreams", 4);
			NodeList sounds = soundsxml.getElementsByTagName("SOUND");
			for (int i = 0; i < sounds.getLength(); i++) {
				Element soundelement = (Element) sounds.item(i);
				SoundItem soundItem = new SoundItem();
				soundItem.name = soundelement.getAttribute("name");
				soundItem.filename = soundelement.getAttribute("filename");
				soundItem.playntimes = XML.getIntegerAttribute(soundelement, "playntimes", 1);
				soundItem.volume = XML.getFloatAttribute(soundelement, "volume", (float) 1.0);				
				soundItem.wait = XML.getFloatAttribute(soundelement, "wait", (float) 0.0);				
				soundItem.randomwait = XML.getFloatAttribute(soundelement, "randomwait", (float) 0.0);
				soundItem.streamlength = XML.getIntegerAttribute(soundelement, "streamlength", 0);
				soundItem.soundmode = SoundMode.SM_PLAYONCE;
				String soundmode = soundelement.getAttribute("soundmode");
				if (soundmode != null) {
					if (soundmode.equals("loop"))
						soundItem.soundmode = SoundMode.SM_LOOP;
					else if (soundmode.equals("playntimes"))
						soundItem.soundmode = SoundMode.SM_PLAYNTIMES;
				}
				soundItem.pool = XML.getBooleanAttribute(soundelement, "pool", false);
				if (soundItem.pool)
					haspool = true;
				soundItem.parent = this;
				add(soundItem);
			}
			// The pool is built once, after every item is read, and only when some item uses it.
			if (haspool)
				setPool();
		}
		// Created even without XML so that SoundItem can query mPlayer.isPlaying.
		mPlayer = new MediaPlayer();
	}

	void setPool() {
		// create sound pool
		soundPool = new SoundPool(poolstreams, 3, 100);
		soundsMap = new HashMap<Integer, Integer>();
		// Pooled items are numbered from 1 in list order while others keep poolnum -1; for items
		// [A pooled, B not, C pooled], A gets 1 and C gets 2. Each pooled filename is looked up as
		// a raw resource name.
		int poolstart = 1;
		for (int i = 0; i < size(); i++) {
			final SoundItem soundItem = get(i);
			if (soundItem.pool) {
				soundItem.poolnum = poolstart;
				soundsMap.put(poolstart, soundPool.load(Misc.mudclient3D,
						Resource.getResourceIdentifier("raw", soundItem.filename), 1));
				poolstart++;
			}
		}
	}

	// read master volume from settings
	void initialise() {
		// The setting key is the name from Misc.getName followed by "volume"; 1 is used when the
		// setting is absent.
		Misc.sounds.setMasterVolume(Misc.settings.getFloat(Misc.getName() + "volume", 1));
	}

	/**
	 * Entries with the same name act as variants: with three such entries, each is returned with
	 * chance one third. Returns null when no name matches.
	 */
	public SoundItem getSoundItem(String name) {
		ArrayList<Integer> arr = new ArrayList<Integer>();
		for (int i = 0; i < size(); i++) {
			if (get(i).name.equals(name))
				arr.add(new Integer(i));
		}
		if (arr.size() > 0) {
			int ind = (int)(Math.random() * (double)arr.size());
			return get(arr.get(ind));
		} else
			return null;
	}

	public void mute() {
		try {
			if (mPlayer != null)
				mPlayer.release();
			if (mPlayer2 != null)
				mPlayer2.release();
			if (soundPool != null)
				soundPool.release();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sndstop" + e);								
		}
	}

	public void execute() {
	}
	
	/**
	 * Zero releases the players; raising the volume from zero makes the released pool again.
	 */
	public void setMasterVolume(float volume) {
		// The pool is rebuilt only if one existed before.
		if (masterVolume == 0 && volume > 0 && soundPool != null)
			setPool();
		masterVolume = volume;
		if (masterVolume == 0)
			mute();
	}	
}
