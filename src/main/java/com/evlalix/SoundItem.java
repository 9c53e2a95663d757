/*
 * Describes one sound and plays it by one of three routes: a SoundPool stream when pool is set, a
 * MediaPlayer on a raw resource when the filename has no dot, or a MediaPlayer on an asset file
 * otherwise. The players, the pool and the records of which item is playing live in the shared
 * Misc.sounds, so every item works on the same players. When an asset sound starts over a looped
 * asset sound that is still playing, that loop is saved in wasPlaying; onCompletion restarts it
 * when the new sound ends, and stop drops it if the stopping item is the saved loop.
 */
package com.evlalix;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

class SoundItem implements MediaPlayer.OnCompletionListener {
	public String name;
	public String filename;
	public boolean pool;
	public int playntimes;
	public float volume = 1.0f;
	public float pitch = 1.0f;
	public float wait;
	public float randomwait;
	public SoundMode soundmode;
	public Sounds parent;
	public int poolnum = -1; // key into the sound pool map
	public int currentpool = -1; // stream id returned by play so we can stop
	public int poolpriority = 100;
	public float waitingdelay;
    public int tmpon;
    public int tmpoff;
    public float tmpvolume;
    public float waitingpos;
    public float waitingoverridefadin;
    public float waitingoverridefadeout;
    public int streamlength;
    AssetFileDescriptor afd;
    public boolean waitingtoplay;
	
	/**
	 * Zero or less stops the sound; a positive value restarts it from the start only when the
	 * shared asset player is idle.
	 */
	void setVolume(float volume) {
		this.volume = volume;
		if (volume <= 0 && Misc.sounds.mPlayer.isPlaying())
			stop();
		else if (volume > 0 && !Misc.sounds.mPlayer.isPlaying())
			play(0,0,0,0);
	}
	
	/**
	 * Does nothing while master volume is 0. The delay is in seconds and converted to
	 * milliseconds, so 1.5 waits 1500 ms.
	 */
	public void play(final float delay, final float overridefadein, final float overridefadeout, final float pos) {
		if (Misc.sounds.masterVolume > 0) {
			// A delayed play re-enters play with zero delay, so the master volume check runs again
			// when the timer fires.
			if (delay > 0) {
				final Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						play(0,overridefadein,overridefadeout,pos);
					}
			    }, (int)(delay * 1000));
			} else
				if (pool) {
					int loop = 0; // play once only
					if (soundmode == SoundMode.SM_LOOP)
						loop = -1; // continue to loop
					// soundsMap turns poolnum into the pool's sample id; the returned stream id is
					// kept so stop and pause can address it.
					currentpool = Misc.sounds.soundPool.play(Misc.sounds.soundsMap.get(poolnum),
							volume, volume, poolpriority, loop, pitch);
				} else
					if (filename.indexOf('.') < 0) { // if no suffix then look up resource
						try {
							int id = Resource.getResourceIdentifier("raw", filename);
							// Only one resource player exists at a time; the previous one is reset
							// and released before a new one is made.
							if (Misc.sounds.mPlayer2 != null) {
								Misc.sounds.mPlayer2.reset();
								Misc.sounds.mPlayer2.release();
							}
							Misc.sounds.mPlayer2 = MediaPlayer.create(Misc.mContext, id);
							if (Misc.sounds.mPlayer2 != null) {
								Misc.sounds.mPlayer2.start();
								if (Misc.sounds.mPlayer2 != null) {
									Misc.sounds.mPlayer2.setLooping(soundmode == SoundMode.SM_LOOP);
									if (Misc.sounds.mPlayer2 != null) {
										Misc.sounds.mPlayer2.setVolume(volume, volume);
									}
								}
							}
							Misc.sounds.isPlaying2 = this;
						} catch (Exception e) {
							System.out.println("snderr" + e);
						}
					} else // else it is a filename
						try {
							System.out.println("mplayer" + filename);
							try {
								if (Misc.sounds.isPlaying != null && Misc.sounds.isPlaying.soundmode == SoundMode.SM_LOOP &&
										Misc.sounds.mPlayer.isPlaying()) // if we have an existing playing loop
									Misc.sounds.wasPlaying = Misc.sounds.isPlaying; // remember which one to resume when this finishes
								Misc.sounds.mPlayer.reset();
								Misc.sounds.mPlayer.release();
							} catch (Exception e) {
								System.out.println("snderr" + e);								
							}
							// A fresh player is made for each asset play with this item as
							// completion listener, so onCompletion runs when this sound ends.
							Misc.sounds.mPlayer = new MediaPlayer();
							Misc.sounds.mPlayer.setOnCompletionListener(this);
							afd = Misc.mContext.getAssets().openFd(filename);
							Misc.sounds.mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							afd.close();
							// prepare blocks until the file is ready, which start requires.
							Misc.sounds.mPlayer.prepare();
							Misc.sounds.mPlayer.setVolume(volume, volume);
							Misc.sounds.mPlayer.start();
							Misc.sounds.mPlayer.setLooping(soundmode == SoundMode.SM_LOOP);
							Misc.sounds.isPlaying = this;
						} catch (Exception e) {
							System.out.println("snderr" + e);
						}
		}
	}

    /**
     * Plays at once with no fade overrides and pos -1.
     */
    public void play() {
		play(0, 0, 0, -1);
    }

    public void stop() {
    	try {
    		// Chooses the same player that play used, by the dot in the filename, and resets it
    		// only while it is playing.
    		if (!pool) {
	    		if (filename.indexOf('.') < 0) { // if no suffix then look up resource
					if (Misc.sounds.mPlayer2 != null && Misc.sounds.mPlayer2.isPlaying())
						Misc.sounds.mPlayer2.reset();
	    		} else
				if (Misc.sounds.mPlayer.isPlaying())
					Misc.sounds.mPlayer.reset();
    		}
	    	if (Misc.sounds.wasPlaying == this) // no longer resume this loop
	    		Misc.sounds.wasPlaying = null;
			// Resetting currentpool to -1 makes isPlaying false and makes resume start the sound
			// afresh.
			if (currentpool >= 0) {
				Misc.sounds.soundPool.stop(currentpool);
				currentpool = -1;
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    		System.out.println("sndstop" + e);								
    	}
    }

    /**
     * Reports only pool streams; sounds played through MediaPlayer always give false.
     */
    boolean isPlaying() {
    	return pool && (currentpool >= 0);
    }

	void pause() {
		if (currentpool >= 0)
			Misc.sounds.soundPool.pause(currentpool);
	}

	void resume() {
		if (currentpool >= 0)
			Misc.sounds.soundPool.resume(currentpool);
		else
			play();
	}

	/**
	 * Only these fields are copied; pool, poolnum, pitch, playntimes and the rest keep their
	 * defaults, so a clone plays through MediaPlayer even when its source was pooled.
	 */
	@Override
	public SoundItem clone()
	{
		SoundItem soundItem = new SoundItem();
		soundItem.name = this.name;
		soundItem.filename = this.filename;
		soundItem.wait = this.wait;
		soundItem.randomwait = this.randomwait;
		soundItem.soundmode = this.soundmode;
		soundItem.volume = this.volume;
		soundItem.streamlength = this.streamlength;
		soundItem.parent = this.parent;
		return soundItem;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Restarts the saved loop from its beginning and forgets it, so it is resumed only once.
		if (Misc.sounds.wasPlaying != null) { // if previous loop then replay to finish
    		Misc.sounds.wasPlaying.play(0,0,0,-1);
    		Misc.sounds.wasPlaying = null;
		}
	}

}
