/*
 * Holds the background music entries read from an XML element, and schedules and starts them. The
 * constructor reads the startup delays and adds one entry for each MUSIC descendant. initialise
 * picks one entry by weighted chance and sets its playnexttick to a future time. execute is called
 * repeatedly: once any entry's time has passed, it plays a uniformly random entry, records it in
 * isPlaying and clears that time.
 */
package com.evlalix;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Musics extends ArrayList<MusicItem> {

	SoundItem isPlaying;
	public float playonstartup, randplayonstartup;
	
	Musics(Element musicsxml) {
		if (musicsxml == null) return;
		playonstartup = XML.getFloatAttribute(musicsxml, "playonstartup", -1.0f);
		randplayonstartup = XML.getFloatAttribute(musicsxml, "randplayonstartup", -1.0f);

		NodeList musics = musicsxml.getElementsByTagName("MUSIC");
		for (int i = 0; i < musics.getLength(); i++) {
			Element musicelement = (Element) musics.item(i);
			MusicItem musicItem = new MusicItem();
			musicItem.name = XML.getAttribute(musicelement, "name", "");
			musicItem.chance = XML.getFloatAttribute(musicelement, "chance", 1);
			if (musicItem.name!="") add(musicItem);
		}
	}
	
	void initialise() {
		if (this.size()>0) {
			if ( Misc.sounds.masterVolume>0 && playonstartup>=0) {
				// schedule the first music
				MusicItem musicItem = getNext();
				if (musicItem == null) return;
				Misc.sounds.getSoundItem(musicItem.name);
				float delay = playonstartup;
				// The delay is in seconds and becomes milliseconds below, e.g. playonstartup 2 and
				// randplayonstartup 3 give a start between 2 and 5 seconds from now.
				if (randplayonstartup>0) delay += Math.random()*randplayonstartup;
				musicItem.playnexttick=System.currentTimeMillis() + (long)(delay*1000);
			}
		}
	}
	
	MusicItem getNext() {
		float sumprob = 0;
		for (int i=0; i<size(); i++) {
			sumprob += get(i).chance;
		}
		// Weighted pick, e.g. chances 1 and 3 sum to 4, so a draw below 1 returns the first entry
		// and a draw from 1 up to 4 returns the second; if all chances are 0 the draw is 0, no
		// entry passes and null is returned.
		float chance = (float) (sumprob*Math.random());
		sumprob = 0;
		for (int i=0; i<size(); i++) {
			sumprob += get(i).chance;
			if (chance<sumprob) {
				return get(i);
			}
		}
		return null;
	}
	
	MusicItem getMusicItem(String name) {
		for (int i=0; i<size(); i++) {
			if (get(i).name.equals(name)) return get(i); 
		}
		return null;
	}
	
	void execute() {
		for (int i=0; i<size(); i++) {
			if (get(i).playnexttick>0)
				if (System.currentTimeMillis()>get(i).playnexttick) {
					// play a random MusicItem
					SoundItem soundItem;
					// The track played is drawn uniformly from all entries, ignoring chance and
					// ignoring which entry's time expired.
					soundItem = Misc.sounds.getSoundItem( get( (int) (Math.random()*size()) ).name);
					if (soundItem!=null) {
						soundItem.play(0, 0, 0, -1);
						isPlaying = soundItem;
					}
					get(i).playnexttick=-1;
				}
		}
	}
	
}
