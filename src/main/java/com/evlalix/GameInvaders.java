/*
 * Runs a fixed-step space-invaders game on a playfield 800 units wide, built from a player, a UFO,
 * one player shot, a pool of ten alien shots, five rows of eleven aliens and four bunkers of
 * twenty pieces. initialise2 creates the scene objects, buttons and sounds once, and startGame
 * resets the board through resetGame and starts a score flash. After the flash, execute advances a
 * wall-clock frame counter at 30 frames per second, calling updateInGameScreen once per owed
 * frame. That method runs shooting, movement, collisions and explosions in that order. Touch, key
 * and button handlers only set flags that the next frame reads. An entity's position visibility
 * and its frame index together mark it as live, dying or gone, and every update step relies on
 * them.
 */
package com.evlalix;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class GameInvaders extends GameBase {
	int HEIGHT = 480;
	int FRAMES_PER_SECOND = 30;
	int LIVES = 3;
	int FRAMES_PER_IMAGE = 3;
	int PLAYER_SPEED = 200;
	int PLAYER_SHOT_SPEED = 600;
	int ALIEN_SPEED = 200;
	int UFO_SPEED = 75;
	int ALIEN_SHOT_SPEED = 150;
	int ALIEN_SHOT_FREQ = 1000; // ms
	int BOTTOM_LINE_POS = 462;
	int PLAYER_Y_POS = 416;
	int UFO_Y_POS = 60;
	int ALIENS_X_POS = 68;
	int ALIENS_Y_POS = 75;
	int BUNKERS_Y_POS = 330;
	/**
	 * Milliseconds left before the UFO next appears; it counts down only while the UFO is hidden.
	 */
	private int ufoCntDown;
	/**
	 * Number of aliens still alive (visible with a frame below 2), recounted every frame by
	 * updateCollisions; zero ends the level.
	 */
	private int alienCtr;
	/**
	 * Signed horizontal alien speed: the sign gives the direction and the size grows by 25 each
	 * level.
	 */
	private float alienSX;
	boolean playing;
	/**
	 * Indexed [row][column]; initialise2 fills row 0 with e3 objects, rows 1 and 2 with e2 and
	 * rows 3 and 4 with e1.
	 */
	private Entity[][] aliens = new Entity[5][11];
	/**
	 * Each bunker is a 4 x 5 grid of pieces stored at index y * 5 + x, so all 20 slots are used.
	 */
	private Entity[][] bunkers = new Entity[4][20];
	/**
	 * Pool of alien shots; a shot is in flight while its position is visible, and getFreeAlienShot
	 * hands out hidden ones.
	 */
	private Entity[] alienShots = new Entity[10];
	private Entity playerShot;
	private Entity player;
	private Entity ufo;
	int width;
	int height;
	int ytop, lastex, lastey;
	Position[] backgrounds;
	int bunkerwidth = 40;
	int bunkerminy;
	int ufowidth = 32;
	int alienwidth = 32;
	int alienheight = 32;
	boolean splashclear = false;
	StatItem scoreItem;
	int score;
	StatItem highscoreItem;
	int highScore;
	StatItem gameOverItem;
	StatItem scoreadvancetextItem;
	StatItem livesItem;
	StatItem pushItem;
	int lives1;
	int level;
	Position[] liveItems;
	private boolean leftKey;
	private boolean rightKey;
	private boolean backKey;
	private boolean spaceKey;

	StatItem ufosplashItem, ufotextItem;
	StatItem e3splashItem, e3textItem;
	StatItem e2splashItem, e2textItem;
	StatItem e1splashItem, e1textItem;

	/**
	 * initialise3 asks execute to start the frame clock once textures are loaded; hasinitialise3
	 * stays true while the clock runs.
	 */
	boolean initialise3 = false;
	boolean hasinitialise3 = false;
	/**
	 * Base of the catch-up loop in execute: frames owed are the milliseconds since starttick times
	 * 30 / 1000, minus totalframes.
	 */
	long starttick = -1;
	long totalframes = -1;
	long lastsplash = -1;

	boolean keydown = false;

	private boolean enterKey;

	private long frameCtr;
	/**
	 * Milliseconds since the last alien shot, compared against shot_freq, which shrinks by 10% per
	 * level.
	 */
	private long shootCtr;
	private boolean escKey;
	Button btFire, btPause;

	boolean showingAdmob;

	SoundItem introSound, plyShotSound;
	SoundItem invHitSound, plyHitSound;
	SoundItem ufoSound, ufoHitSound;
	SoundItem beat1Sound, beat2Sound, beat3Sound, beat4Sound;
	private int soundCtr;
	long shot_freq;
	
	float alienspeed;

	/**
	 * Time and index of the next marching beat (1 to 4); -1 means no beat has played yet.
	 */
	long nextbeattick = -1;
	int nextbeat = -1;
	/**
	 * Set to the time a level was cleared; while positive, execute holds the board empty for 3000
	 * ms before refilling it.
	 */
	long nextleveltick = -1;

	/**
	 * Remaining score blinks before play starts; each blink lasts 100 ms.
	 */
	int scoreflashes = -1;
	long lastscoreflash = -1;

	/**
	 * Time of game over; after 2000 ms execute clears the board. -1 means no clear is pending.
	 */
	long clearalienstick = -1;

	boolean hasloaded = false;
	
	boolean pause = false;

	/**
	 * Wraps a scene Position with a centre point (x, y), a w x h box for checkCollision and an
	 * index into a horizontal strip of sprite frames. Game code treats frame 0 as the normal image
	 * and higher frames as hit or explosion images.
	 */
	public class Entity {
		Position position;
		int frames;
		PlaneItem plane;
		TextureItem textureItem;
		float dx, dy;
		int frame = -1;
		float x, y;
		float initx = -1, inity = -1;
		float sx, sy;
		long cntDown;
		int h, w;

		Entity(Position position1) {
			position = position1;
			position.rawx = -5;
		}

		/**
		 * Treats the first texture as a strip of `image` equal frames, so it scales the texture to
		 * one frame and takes w as a single frame's width; for example, a 96-wide texture with 3
		 * frames gives w = 32.
		 */
		void setImage(int image) {
			frames = image;
			plane = (PlaneItem) position.objectsLive.get(0);
			textureItem = plane.textures.get(0);

			textureItem.scalex = 1f / image;
			w = textureItem.width / image;
			h = textureItem.height;
		}

		void setFrame(int frame1) {
			// Shifts the texture horizontally by frame1 / frames of its width; with 3 frames,
			// frame 1 starts a third of the way along.
			plane.setTextureCoords(frame1/(float)frames, 0);
			frame = frame1;
		}
		
		void setXY(float x1, float y1) {
			x = x1;
			y = y1;
			// Records only the first position ever set, because initx starts at -1.
			if (initx < 0) {
				initx = x1;
				inity = y1;
			}
			setXYPos(position, x1, y1);
		}
	}

	public static boolean checkCollision(Entity entity1, Entity entity2) {
		// Axis-aligned box test on centre points with half sizes w/2 and h/2 (integer halves),
		// counting touching edges as a hit; an entity with w = 32 at x = 100 spans 84..116.
		return ((entity2.x - entity2.w / 2) <= (entity1.x + entity1.w / 2))
				&& ((entity1.x - entity1.w / 2) <= (entity2.x + entity2.w / 2))
				&& ((entity2.y - entity2.h / 2) <= (entity1.y + entity1.h / 2))
				&& ((entity1.y - entity1.h / 2) <= (entity2.y + entity2.h / 2));
	}

	void initialise() {
		super.initialise();

		initialise3 = false;
	}

	@SuppressWarnings("unused")
	void initialise2() {
		super.initialise2();

		playing = false;

		width = 800;
		// The game is always 800 units wide; the height follows the renderer's aspect ratio, so
		// newy rescales the 480-high layout constants to it.
		height = (int) (width / Misc.renderer.ratio);
		ytop = height;

		scoreItem = Misc.stats.getStat("score");
		gameOverItem = Misc.stats.getStat("gameover");
		livesItem = Misc.stats.getStat("lives");
		pushItem = Misc.stats.getStat("push");
		scoreadvancetextItem = Misc.stats.getStat("scoreadvancetext");

		ufosplashItem = Misc.stats.getStat("ufosplash");
		ufotextItem = Misc.stats.getStat("ufotext");
		e1splashItem = Misc.stats.getStat("e1splash");
		e1textItem = Misc.stats.getStat("e1text");
		e2splashItem = Misc.stats.getStat("e2splash");
		e2textItem = Misc.stats.getStat("e2text");
		e3splashItem = Misc.stats.getStat("e3splash");
		e3textItem = Misc.stats.getStat("e3text");

		highscoreItem = Misc.stats.getStat("hiscore");
		// Loads the high score that onPause saved, or 0 if none is stored.
		setHighScore(Misc.settings.getInt("highscore", 0));

		// Pins the camera at the origin with no turn or pitch, and clears the base turning and
		// moving flags.
		Camera.mudturn = 0;
		Camera.setXY(0f, 0f, 0f);
		Camera.setCurXY(0f, 0f, 0f);
		You.canturn = false;
		Movement.canmove = false;
		Camera.pitch = 0f;

		// fire button
		btFire = new Button(Misc.mudclient3D);
		btFire.setText("F");
		btFire.setTextColor(Color.parseColor("#FFFFFF"));
		btFire.setBackgroundColor(Color.parseColor("#000000"));
		btFire.setFocusable(true);
		btFire.requestFocus();
		RelativeLayout layout = (RelativeLayout) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id",
				"relativeLayout1"));
		layout.addView(btFire);

		btFire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When idle the button starts a game; while playing it queues a shot only if none
				// is in flight, and updateShooting fires it.
				if (!playing) {
					// start game again
					startGame();
				} else {
					if ((playing) && !playerShot.position.visible) {
						spaceKey = true;
					}
				}
			}
		});

		// pause button
		btPause = new Button(Misc.mudclient3D);
		btPause.setVisibility(View.GONE);
		btPause.setText("Pause");
		btPause.setTextColor(Color.parseColor("#FFFFFF"));
		btPause.setBackgroundColor(Color.parseColor("#000000"));
		FontItem fontItem = Misc.fonts.get(0);
		btPause.setTypeface(fontItem.typeface);
		
		
		btPause.setFocusable(false);
		RelativeLayout layout1 = (RelativeLayout) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id",
			"relativeLayout1"));
		layout1.addView(btPause);

		btPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause toggles only during play; on resume restartFrames rebases the clock, so
				// the paused time is not caught up as a burst of frames.
				if (!playing)
					return;
				pause = !pause;
				if (pause) {
					Toast.makeText(Misc.mContext, "Game Paused", 10).show();
					if (ufo.position.visible)
						ufoSound.stop();
				} else {
					restartFrames();
					if (ufo.position.visible)
						ufoSound.play();
				}
			}
		});
		
		// sound
		introSound = Misc.sounds.getSoundItem("intro");
		// The intro sound plays every time initialise2 runs.
		introSound.play();
		invHitSound = Misc.sounds.getSoundItem("invhit");
		plyHitSound = Misc.sounds.getSoundItem("plyhit");
		ufoSound = Misc.sounds.getSoundItem("ufo");
		ufoHitSound = Misc.sounds.getSoundItem("ufohit");
		plyShotSound = Misc.sounds.getSoundItem("plyshot");
		beat1Sound = Misc.sounds.getSoundItem("beat1");
		beat2Sound = Misc.sounds.getSoundItem("beat2");
		beat3Sound = Misc.sounds.getSoundItem("beat3");
		beat4Sound = Misc.sounds.getSoundItem("beat4");

		// Scene objects are created only on the first call, so later calls reuse the same
		// entities.
		if (player == null) {
			player = new Entity(Misc.objectList.createObject("player"));
			playerShot = new Entity(Misc.objectList.createObject("playershot"));
			ufo = new Entity(Misc.objectList.createObject("ufo"));

			Position baritem = Misc.objectList.createObject("bar");
			setXYPos(baritem, width / 2, newy(PLAYER_Y_POS + 20));

			// aliens
			for (int y = 0; y < aliens.length; y++) {
				for (int x = 0; x < aliens[y].length; x++) {
					Entity obj = aliens[y][x];
					if (obj == null) {
						if (y == 0) {
							obj = new Entity(Misc.objectList.createObject("e3"));
						} else if (y < 3) {
							obj = new Entity(Misc.objectList.createObject("e2"));
						} else {
							obj = new Entity(Misc.objectList.createObject("e1"));
						}

						aliens[y][x] = obj;
					}
				}
			}
			for (int i = 0; i < alienShots.length; i++) {
				alienShots[i] = new Entity(Misc.objectList.createObject("alienshot"));
			}

			// In each bunker, the top row alternates up and upred pieces on even and odd columns,
			// and the lower rows alternate mm and mmred.
			for (int b = 0; b < bunkers.length; b++) {
				for (int y = 0; y < 4; y++) {
					for (int x = 0; x < 5; x++) {
						Entity obj = bunkers[b][y * 5 + x];
						if (obj == null) {
							if (y == 0) {
								if (x % 2 == 0) {
									obj = new Entity(Misc.objectList.createObject("up"));
								} else {
									obj = new Entity(Misc.objectList.createObject("upred"));
								}
							} else{
								if (x % 2 == 0) {
									obj = new Entity(Misc.objectList.createObject("mm"));
								} else {
									obj = new Entity(Misc.objectList.createObject("mmred"));
								}
							}

							bunkers[b][y * 5 + x] = obj;
						}
					}
				}
			}
		}

		String[] backgroundsstr = { "background", "background2", "background3", "background4", "background5",
				"background6" };
		backgrounds = new Position[backgroundsstr.length];
		for (int i = 0; i < backgroundsstr.length; i++) {
			backgrounds[i] = Misc.objectList.createObject(backgroundsstr[i]);
			backgrounds[i].visible = false;
			setXYPos(backgrounds[i], (width / 2), (height / 2));
		}
		// Level 1 uses the first background; setBackground switches it per level.
		backgrounds[0].visible = true;

		// Asks execute to start the frame clock once textures exist; it takes effect only after
		// playing is true.
		initialise3 = true;
	}

	void initialise3() {
	}

	void onTouch(MotionEvent e) {
		// Releasing the finger clears keydown, so updatePositions stops steering from the last
		// touch point.
		if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
			keydown = false;
		}
		checkTurn((int) e.getX(), (int) e.getY());
	}

	void startGame() {
		// Resets the board, then holds play back: execute blinks the score 27 times at 100 ms
		// intervals before the frame clock starts.
		resetGame();
		playing = true;
		
		clearSplash();
		
		pushItem.positionclone.visible = false;
		scoreflashes = 27; // flash the score before play starts
		hasinitialise3 = false; // wait a bit
		initialise3 = true;
		btPause.setVisibility(View.VISIBLE);
		scoreadvancetextItem.hudTextItem.visible = true;
		scoreadvancetextItem.hudTextItem.setText("     PLAY PLAYER <1>", null);
	}

	/** Notified of a tap on the screen */
	void onDown(MotionEvent e) {
		if (!hasLoaded())
			return; // ignore taps until the textures have loaded
		
		// During play a tap both asks for a shot and steers toward the tap, and keydown keeps that
		// steering active on every frame until release. When idle, a tap that lands on a stat item
		// starts a game.
		if (playing) {
			if (!playerShot.position.visible)
				spaceKey = true;
			checkTurn((int) e.getX(), (int) e.getY());
			keydown = true;
		} else {
			StatItem item = Misc.stats.getByTouch((int) e.getX(), (int) e.getY());
			if (item != null) {
				startGame();
			}
		}
	}

	/**
	 * Converts the touch to game x and sets a direction only when it falls outside the player's
	 * box. With the player at x = 200 and w = 38 the box is 181..219, so x = 150 steers left and x
	 * = 210 sets neither flag.
	 */
	void checkTurn(int x, int y) {
		float[] newpos = screenXYtoGameXY(x, y);
		leftKey = false;
		rightKey = false;
		if (newpos[0] < player.x - player.w / 2 || newpos[0] > player.x + player.w / 2) {
			if (newpos[0] < player.x) {
				leftKey = true;
			} else if (newpos[0] > player.x) {
				rightKey = true;
			}
		}
		lastex = x;
		lastey = y;
	}

	@SuppressWarnings("unused")
	void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		checkTurn((int) e2.getX(), (int) e2.getY());
	}

	void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	}

	/**
	 * Direction flags set here last for one frame, because updatePositions clears them when no
	 * finger is held.
	 */
	void onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			leftKey = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			rightKey = true;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (!playing) {
				// start game
				startGame();
			}
			break;
		case KeyEvent.KEYCODE_SPACE:
			if (playing) {
				if (!playerShot.position.visible)
					spaceKey = true;
			}
			break;
		}
	}

	void onPause() {
		super.onPause();

		SharedPreferences.Editor edit = Misc.settings.edit();
		// Persists the high score that initialise2 reads back under the same key.
		edit.putInt("highscore", highScore);
		edit.commit();
	}

	void reset() {
		super.reset();

		// Ends any game in progress, clears the high score, then hides the game-over text that
		// gameOver shows.
		gameOver();
		setHighScore(0);
		gameOverItem.positionclone.visible = false;
	}

	String padScore(int score) {
		// Pads to at least four digits: 5 gives "0005", 42 gives "0042", and 1234 stays "1234".
		String scoretxt = "";
		if (score <= 999)
			scoretxt += "0";
		if (score <= 99)
			scoretxt += "0";
		if (score <= 9)
			scoretxt += "0";
		scoretxt += score;
		return scoretxt;
	}

	void setScore(int score) {
		// give extra lives at 1500, 3000, 6000 and 12000 points (only one per call)
		if (((this.score < 1500) && (score >= 1500)) || ((this.score < 3000) && (score >= 3000))
				|| ((this.score < 6000) && (score >= 6000)) || ((this.score < 12000) && (score >= 12000))) {
			// Going from 1490 to 1520 crosses 1500 and adds a life; a jump from 1400 to 3100
			// crosses two thresholds but still adds only one.
			setLives(lives1 + 1);
		}

		if (scoreItem.hudTextItem != null)
			scoreItem.hudTextItem.setText(padScore(score), null);

		this.score = score;
	}

	void setHighScore(int score) {
		highscoreItem.hudTextItem.setText(padScore(score) + "", null);
		highScore = score;
	}

	void setLives(int lives) {
		// Removes the old life icons before rebuilding one per life at x = 70 + 38i; 3 lives gives
		// icons at 70, 108 and 146.
		if (liveItems != null) {
			for (int i = liveItems.length - 1; i >= 0; i--) {
				liveItems[i].clearObjectsLive();
			}
		}

		liveItems = new Position[lives];
		for (int i = 0; i < lives; i++) {
			liveItems[i] = Misc.objectList.createObject("player");
			setXYPos(liveItems[i], (i * 38) + 70, newy(PLAYER_Y_POS + 40));
		}

		livesItem.hudTextItem.setText(lives + "", null);
		lives1 = lives;
	}

	void setXYPos(Position obj, float x, float y) {
		// Maps game x to raw x so that x = 0 becomes 1, x = 400 becomes 0 and x = 800 becomes -1.
		// y is mapped the same way, divided by the aspect ratio, and z is fixed at 2.
		obj.rawx = (x / width - 0.5f) * -2;
		obj.rawy = (((height - y) / height) - 0.5f) * -2 / Misc.renderer.ratio; 
		obj.rawz = 2f;
	}

	float[] screenXYtoGameXY(int x, int y) {
		// Scales screen pixels to game units. The y result is negated, and only the x result is
		// read by checkTurn.
		float newx = (float) width * x / Renderer.width;
		float newy = (float) -height * y / Renderer.height;
		return new float[] { newx, newy };
	}

	int newy(int oldgamey) {
		// Rescales a y from the 480-high layout; when height is 480 the value is unchanged, and
		// when height is 600, 416 becomes 520.
		return height * oldgamey / HEIGHT;
	}

	void clearSplash() {
		ufosplashItem.positionclone.visible = false;
		ufotextItem.positionclone.visible = false;

		e3splashItem.positionclone.visible = false;
		e3textItem.positionclone.visible = false;

		e2splashItem.positionclone.visible = false;
		e2textItem.positionclone.visible = false;

		e1splashItem.positionclone.visible = false;
		e1textItem.positionclone.visible = false;
	}
	
	void updateShooting() {
		// The player can fire only when no shot is in flight and the ship is not exploding (frame
		// 0).
		if (spaceKey && !playerShot.position.visible && player.frame == 0) {
			playerShot.position.visible = true;
			playerShot.setXY(player.x, player.y - 10f);
			// 600 * 10 / 30 = 200, rounded and divided by 10, gives an upward speed of 20 units
			// per frame.
			playerShot.sy = -Math.round(PLAYER_SHOT_SPEED * 10f / FRAMES_PER_SECOND) / 10f;
			plyShotSound.play();
			spaceKey = false;
		}
		
		// calculate frame based on time
		shootCtr += 1000 / FRAMES_PER_SECOND;
		if (shootCtr > shot_freq && alienCtr > 0) {
			// shoot
			Entity obj = null;
			// Keeps picking random columns until one has a visible alien, taking the lowest one in
			// that column. This needs at least one visible alien, which the alienCtr check
			// ensures.
			while (obj == null) {
				// get a random x column
				int x = (int) (Math.random() * aliens[0].length);//we know all columns are the same length
				// work up from the bottom to find the first alien in this row
				for (int y = aliens.length - 1; y >= 0 ; y--) {
					if (aliens[y][x].position.visible) {
						obj = aliens[y][x];
						break;
					}
				}
			}

			Entity shot = getFreeAlienShot();
			if (shot != null) {
				shot.position.visible = true;
				// Starts the shot just below the chosen alien, 10 units down; its speed of 150 *
				// 10 / 30 / 10 gives 5 units per frame downward.
				shot.setXY(obj.x + obj.w / 2 - 1f, obj.y + 10);
				shot.w = 2;
				shot.h = 8;
				shot.sy = Math.round(ALIEN_SHOT_SPEED * 10f / FRAMES_PER_SECOND) / 10f;
			}
			shootCtr = 0;
		} 
	}

	Entity getFreeAlienShot() {
		// loop all to find a free one
		int ind = -1;
		// Scans the pool from a random start and wraps around, so with rnd = 7 it checks 7, 8, 9,
		// 0, ..., 6. It returns null when all ten shots are in flight, and that frame's shot is
		// skipped.
		int rnd = MathLib.random(alienShots.length);
		for (int i = 0; i < alienShots.length && ind == -1; i++) {
			int useind;
			if (i + rnd < alienShots.length) {
				useind = i + rnd;
			} else {
				useind = i + rnd - alienShots.length;
			}
			if (!alienShots[useind].position.visible) {
				ind = useind;
			}
		}

		if (ind >= 0) {
			return alienShots[ind];
		} else {
			return null;
		}
	}

	void resetGame() {
		// starttick is set to -1 here; execute replaces it with the real time once loading
		// finishes after the score flash.
		starttick = -1;
		totalframes = 0;
		level = 1;

		setScore(0);
		gameOverItem.positionclone.visible = false;
		scoreadvancetextItem.positionclone.visible = false;
		
		clearSplash();

		soundCtr = 0;

		setLives(LIVES);

		// (int)(random * 4000) falls in 0..3999, so the first UFO comes after 13001..17000 ms.
		ufoCntDown = (2000 - (int) (Math.random() * 4000)) + 15000;
		
		shot_freq = ALIEN_SHOT_FREQ;

		// ufo
		ufo.setImage(FRAMES_PER_IMAGE);
		ufo.setXY(0, newy(UFO_Y_POS));
		ufo.sx = UFO_SPEED;
		ufo.cntDown = 0;
		ufo.setFrame(0);
		ufo.position.visible = false;
		ufoSound.stop();

		// player
		player.setImage(FRAMES_PER_IMAGE);
		player.w = 38;
		player.sx = PLAYER_SPEED;
		player.cntDown = 0;
		player.setFrame(0);
		player.position.visible = true;
		// The player starts with its centre at x = 38, one ship width from the left edge.
		player.setXY(player.w, newy(PLAYER_Y_POS));

		// aliens
		int dx = 40;
		for (int y = 0; y < aliens.length; y++) {
			for (int x = 0; x < aliens[y].length; x++) {
				Entity obj = aliens[y][x];
				obj.setImage(FRAMES_PER_IMAGE);
				obj.w = alienwidth;
				obj.h = alienheight;
				// With w = 32 the offset 20 - 16 = 4 puts columns at x = 72, 112, ..., 472, and
				// rows are spaced by one alien height.
				obj.setXY(ALIENS_X_POS + (x * dx) + (20 - obj.w / 2), newy(ALIENS_Y_POS) + (obj.h * y * 1));
				obj.setFrame(0);
				obj.position.visible = true;
			}
		}
		alienCtr = aliens.length * aliens[0].length;
		alienSX = ALIEN_SPEED;

		// bunkers
		int BUNKER_X = width / 2 - (bunkerwidth * 5 / 3 + 2) * 7 / 2;
		int bunkery;
		bunkerminy = 999;
		for (int b = 0; b < bunkers.length; b++) {
			for (int y = 0; y < 4; y++) {
				for (int x = 0; x < 5; x++) {
					Entity obj = bunkers[b][y * 5 + x];
					obj.setImage(FRAMES_PER_IMAGE);
					obj.w = 12;
					obj.h = 12;
					obj.setFrame(0);
					bunkery = newy(BUNKERS_Y_POS) + obj.h * y;
					// Bunkers are 2.5 * 60 = 150 units apart and pieces are 12 apart, so bunker
					// 3's last column sits at 162 + 450 + 48 = 660.
					obj.setXY(BUNKER_X + 2.5f * b * (obj.w * 5) + obj.w * x, bunkery);
					if (bunkery < bunkerminy)
						bunkerminy = bunkery;
					obj.position.visible = !(y == 3 && x == 2); // missing bit
				}
			}
		}

		// shot
		playerShot.position.visible = false;
		playerShot.w = 2;
		playerShot.h = 8;
		playerShot.setXY(player.x + player.w / 2 - 1f, player.y - 10f);

		for (int i = 0; i < alienShots.length; i++) {
			alienShots[i].position.visible = false;
		}

		// level was set to 1 above, so this shows the first background at full alpha.
		setBackground();
	}

	private void updateExplosions() {
		// update explosions
		if (player.frame != 0 && frameCtr == 0) {
			player.setFrame(3 - player.frame);
		} else if (player.frame != 0) {
			player.cntDown -= 1000 / FRAMES_PER_SECOND;
			if (player.cntDown < 0) {
				player.cntDown = 0;
				player.setFrame(0);
			}
		}
		// A hit UFO shows frame 1 for 1000 ms, then frame 2 for another 1000 ms, then disappears
		// and awards a random 0 to 900 points in steps of 100.
		if (ufo.position.visible && ufo.frame != 0) {
			ufo.cntDown -= 1000 / FRAMES_PER_SECOND;
			if (ufo.cntDown < 0) {
				if (ufo.frame == 1) {
					ufo.cntDown = 1000;
					ufo.setFrame(2);
				} else {
					ufo.position.visible = false;
					ufo.setFrame(0);
					setScore(score + (((int) (Math.random() * 10)) * 100));
				}
			}
		}
	}
	
	void updateCollisions() {
		// Recounted from scratch; aliens on frame 2 are dying and are no longer counted.
		alienCtr = 0;
		for (int y = 0; y < aliens.length; y++) {
			for (int x = 0; x < aliens[y].length; x++) {
				Entity alien = aliens[y][x];
				if (alien.position.visible && alien.frame < 2) {
					boolean visible = playerShot.position.visible;
					if (playerShot.y < alien.y + 16 & visible && checkCollision(playerShot, alien)) {
						// hit alien
						invHitSound.play();
						alien.setFrame(FRAMES_PER_IMAGE - 1);
						playerShot.position.visible = false;
						// Points depend on the object name: e1 scores 10, e2 scores 20 and
						// anything else scores 30.
						if (alien.position.name.equals("e1")) setScore(score + 10);
						else if(alien.position.name.equals("e2")) setScore(score+20);
						else setScore(score+30);
					} else if (player.frame == 0 && player.position.visible && alien.y > player.y && checkCollision(player, alien)) {
							// hit player
							plyHitSound.play();
							invHitSound.play();
							alien.setFrame(FRAMES_PER_IMAGE - 1);
							player.dx = 0;
							player.setFrame(1);
							player.cntDown = 2000;
							// An alien touching the player's box from below its centre costs a
							// life, and reaching zero lives ends the game.
							setLives(lives1 - 1);
							if (lives1 == 0) {
								gameOver();
							}
					} else if (alien.y > bunkerminy) {
						// see if this alien has hit part of the bunker
						for (int b = 0; b < bunkers.length; b++) {
							// An alien that has descended past the top row of bunkers erases every
							// piece it overlaps.
							for (int yy = 0; yy < 4; yy++) {
								for (int xx = 0; xx < 5; xx++) {
									Entity bk = bunkers[b][yy * 5 + xx];
									if (bk.position.visible && checkCollision(alien, bk)) {
										bk.position.visible = false;
									}
								}
							}
						}
					}
					if (alien.position.visible && alien.frame < 2) {
						alienCtr++;
					}
				} else {
					// Dying aliens are hidden only on frames where frameCtr is 0, so the explosion
					// image stays up for up to ten frames.
					if (frameCtr == 0 && alien.frame == FRAMES_PER_IMAGE - 1) {
						alien.position.visible = false;
					}
				}
			}
		}
		// Only a UFO on frame 0 can be hit; frame 1 starts the sequence that updateExplosions
		// runs.
		if (ufo.frame == 0 && ufo.position.visible && playerShot.position.visible && checkCollision(playerShot, ufo)) {
			// hit ufo
			ufo.setFrame(1);
			ufo.cntDown = 1000;
			playerShot.position.visible = false;
			ufoSound.stop();
			ufoHitSound.play();
		}
		for (int i = 0; i < alienShots.length; i++) {
			Entity shot = alienShots[i];
			if (shot.position.visible) {
				if (player.frame == 0 && shot.y > player.y - 16 && checkCollision(shot, player)) {
					// hit player
					shot.setXY(shot.x, height + shot.h);
					plyHitSound.play();
					player.dx = 0;
					player.setFrame(1);
					player.cntDown = 2000;
					setLives(lives1 - 1);
					if (lives1 == 0) {
						gameOver();
					}
					// Stops checking the remaining shots this frame once the player has been hit.
					break;
				}
				boolean bnkHit;
				// Each bunker hit advances the piece one frame and hides it after frame 2, so the
				// third hit removes it; one shot damages at most one piece.
				if (shot.y > bunkerminy) {
					bnkHit = false;
					for (int b = 0; b < bunkers.length && !bnkHit; b++) {
						for (int yy = 0; yy < 4 && !bnkHit; yy++) {
							for (int xx = 0; xx < 5 && !bnkHit; xx++) {
								Entity bnk = bunkers[b][yy * 5 + xx];
								if (bnk.position.visible) {
									if (shot.position.visible && checkCollision(shot, bnk)) {
										shot.setXY(shot.x, height + shot.h);
										bnk.setFrame(bnk.frame + 1);
										if (bnk.frame > 2)
											bnk.position.visible = false;
										bnkHit = true;
									}
								}
							}
						}
					}
				}
			}
		}
		// The player's shot is consumed by the first bunker piece it touches, which takes damage
		// the same way as from alien shots.
		if (playerShot.position.visible && playerShot.y > bunkerminy) {
			boolean bnkHit = false;
			for (int b = 0; b < bunkers.length && !bnkHit; b++) {
				for (int yy = 0; yy < 4 && !bnkHit; yy++) {
					for (int xx = 0; xx < 5 && !bnkHit; xx++) {
						Entity bnk = bunkers[b][yy * 5 + xx];
						if (bnk.position.visible) {
							if (checkCollision(playerShot, bnk)) {
								playerShot.position.visible = false;
								bnk.setFrame(bnk.frame + 1);
								if (bnk.frame > 2)
									bnk.position.visible = false;
								bnkHit = true;
							}
						}
					}
				}
			}
		}
	}
	
	void clearAliens() {
		// clear aliens
		for (int y = 0; y < aliens.length; y++) {
			for (int x = 0; x < aliens[y].length; x++) {
				aliens[y][x].position.visible = false;
			}
		}
	}

	void clearAlienShots() {
		// clear alien shots
		for (int i = 0; i < alienShots.length; i++) {
			alienShots[i].position.visible = false;
		}
	}
	
	void gameOver() {
		playing = false;
		if (score > highScore) {
			setHighScore(score);
		}
		gameOverItem.positionclone.visible = true;
		scoreadvancetextItem.hudTextItem.setText("POINTS", null);
		// Starts the 2000 ms delay after which execute clears the board; the background is dimmed
		// to half alpha until setBackground runs.
		clearalienstick = System.currentTimeMillis();
		if (ufo.position.visible) {
			ufoSound.stop();
			ufo.position.visible = false;
		}
		setBackgroundAlpha(0.5f);
	}
	
	private void updatePositions() {
		// move player
		if (player.frame == 0) {
			// Steering is read only while the ship is not exploding; a hit sets dx to 0, so the
			// exploding ship stays still.
			float delta = 5;
			if (leftKey) {
				player.dx = -delta;
			} else if (rightKey) {
				player.dx = delta;
			} else {
				player.dx = 0;
			}
		}
		player.setXY(player.x + player.dx, newy(PLAYER_Y_POS));
		// A move that would leave the range 0..width - w is undone, so the ship stops at the
		// edges.
		if (player.x < 0 || player.x > width - player.w) {
			player.setXY(player.x - player.dx, newy(PLAYER_Y_POS));
		}
		// Without a held finger the flags are cleared after one move; with one held they are
		// recomputed from the last touch point.
		if (!keydown) {
			leftKey = false;
			rightKey = false;
		} else {
			checkTurn(lastex, lastey);
		}

		// move ufo
		if (ufo.position.visible) {
			if (ufo.frame == 0) {
				// 0.05 * 75 = 3.75 units per frame to the right, until the UFO passes x = 800.
				float delta = 0.05f * ufo.sx;
				if (ufo.x > width) {
					ufo.position.visible = false;
					ufoSound.stop();
				} else {
					ufo.setXY(ufo.x + delta, ufo.y);
				}
			}
		} else {
			// The countdown runs only while the UFO is hidden, and each appearance rearms it to
			// 13001..17000 ms.
			ufoCntDown -= 1000 / FRAMES_PER_SECOND;
			if (ufoCntDown < 0) {
				ufo.setXY(10, ufo.y);
				ufo.position.visible = true;
				ufoCntDown = (2000 - (int) (Math.random() * 4000)) + 15000;
				ufoSound.play();
			}
		}

		// move aliens
		if (alienCtr > 0) {
			// The step shrinks as more aliens are alive: with all 55 it is 0.2 * 200 / 59, about
			// 0.68 units per frame, and with one left it is 40 / 5 = 8.
			float alienDelta = 0.2f * alienSX;
			boolean bounce = false;
			alienDelta /= (float) (alienCtr + 4);// match with beat of sound;
			alienspeed = Math.abs(alienDelta);

			// On a bounce the row does not move sideways this frame; it only drops 10 units and
			// reverses direction below.
			bounce = checkAlienBounce(alienDelta);
			if (bounce) {
				alienDelta = 0; // just drop
			}
			float alienMaxY = 0f;
			for (int y = 0; y < aliens.length; y++) {
				for (int x = 0; x < aliens[y].length; x++) {
					Entity alien = aliens[y][x];
					alien.setXY(alien.x + alienDelta, alien.y);
					// frame check will be done in checkcollisions
					float alienY = alien.y + alien.h;
					if (alien.position.visible && alienY > alienMaxY) {
						alienMaxY = alienY;
					}
				}
			}
			if (bounce) {
				// move all aliens down again
				alienMaxY = 0f;
				// Inside this branch bounce is always true, so the direction always reverses here.
				alienSX = bounce ? -alienSX : alienSX;// do it here, as game over will stop movement
				for (int y = 0; y < aliens.length; y++) {
					for (int x = 0; x < aliens[y].length; x++) {
						Entity alien = aliens[y][x];
						alien.setXY(alien.x, alien.y + 10);
						float alienY = alien.y + alien.h;
						if (alien.position.visible && alienY > alienMaxY) {
							alienMaxY = alienY;
						}
					}
				}
				// A drop that brings any visible alien's bottom to newy(442) ends the game
				// outright, whatever lives are left.
				if (alienMaxY >= newy(BOTTOM_LINE_POS - 20)) {
					// game over
					lives1 = 0;
					plyHitSound.play();
					player.dx = 0;
					player.setFrame(1);
					player.cntDown = 2000;
					gameOver();
				}
			}
		}

		// move shot
		if (playerShot != null) {
			if (playerShot.position.visible) {
				playerShot.setXY(playerShot.x, playerShot.y + playerShot.sy);
				// Player shots vanish above y = -10, and alien shots vanish below height - 55.
				if (playerShot.y < -10) {
					playerShot.position.visible = false;
				}
			}
		}

		// move alien shots
		for (int i = 0; i < alienShots.length; i++) {
			Entity shot = alienShots[i];
			if (shot.position.visible) {
				shot.setXY(shot.x, shot.y + shot.sy);
				if (shot.y > height - 55) {
					shot.position.visible = false;
				}
			}
		}
	}

	private boolean checkAlienBounce(float alienDelta) {
		// work out left/right column, and check it
		Entity alienToCheck;
		// Checks the outermost occupied column in the direction of travel. Every alien moves by
		// the same delta, visible or not, so the bottom-row entity of that column has the column's
		// x even if it is dead.
		if (alienSX > 0) {
			alienToCheck = aliens[aliens.length - 1][getMostRightColumn()];
		} else {
			alienToCheck = aliens[aliens.length - 1][getMostLeftColumn()];
		}

		float newXpos = alienToCheck.x + alienDelta;
		return (int) newXpos < 0 || (int) newXpos > width - alienToCheck.w;
	}

	private void updateInGameScreen() {
		// Movement runs before collisions so that hits are tested at the new positions, and
		// explosions run last so that newly hit entities start their timers.
		updateShooting();
		
		updatePositions();
		
		updateCollisions();
		
		updateExplosions();
		
		// Level complete: nextleveltick makes execute stop the catch-up loop and refill the aliens
		// after 3000 ms.
		if (alienCtr == 0) {
			// level complete
			nextleveltick = System.currentTimeMillis();
			clearAlienShots();

			if (ufo.position.visible) {
				ufoSound.stop();
			}

			level++;

			// While the level dialog is open, execute skips all game updates and restarts the
			// frame clock once the dialog closes.
			if (!showingAdmob) {
				showingAdmob = true;

				// show level dialog
				String[] congrats = { "Congratulations", "Great", "Way to go" };
				String msg = "<html><b>You've reached level " + level + ".<br><font color='#8888FF'>"
						+ congrats[MathLib.random(congrats.length)] + "!</font></b></html>";

				String msg2 = null;
				String msg2url = null;
				int rnd = MathLib.random(4);
				if (rnd == 0) {
					msg2 = "Check out Megaroids";
					msg2url = "https://play.google.com/store/apps/details?id=com.example.megaroids";
				} else if (rnd == 1) {
					msg2 = "Check out Missile Defence";
					msg2url = "https://play.google.com/store/apps/details?id=com.example.missile";
				} else if (rnd == 2) {
					msg2 = "Check out Android Chomp";
					msg2url = "https://play.google.com/store/apps/details?id=com.example.chomp";
				} else if (rnd == 3) {
					msg2 = "Check out Tetra";
					msg2url = "https://play.google.com/store/apps/details?id=com.example.tetra";
				}

				AdMob.dialog(msg, "Check out ad free Invaders",
						"https://play.google.com/store/apps/details?id=com.example.invadersfull", msg2, msg2url, 0,
						true);

			} else {
				// set background
				setBackground();
			}
		}
	}

	private int getMostLeftColumn() {
		// Returns Integer.MAX_VALUE when no alien is visible; getMostRightColumn returns
		// Integer.MIN_VALUE in the same case.
		int column = Integer.MAX_VALUE;
		for (int y = 0; y < aliens.length; y++) {
			for (int x = 0; x < aliens[y].length; x++) {
				if (aliens[y][x].position.visible) {
					column = Math.min(column, x);
				}
			}
		}

		return column;
	}

	private int getMostRightColumn() {
		int column = Integer.MIN_VALUE;
		for (int y = 0; y < aliens.length; y++) {
			for (int x = 0; x < aliens[y].length; x++) {
				if (aliens[y][x].position.visible) {
					column = Math.max(column, x);
				}
			}
		}
		return column;
	}

	boolean hasLoaded() {
		// Once every alien and bunker object has at least one texture, the true result is cached
		// and the scan is not repeated.
		if (!hasloaded) {
			boolean ok = true;
			for (int y = 0; y < aliens.length; y++) {
				for (int x = 0; x < aliens[y].length; x++) {
					if (aliens[y][x].position.objectsLive.get(0).textures.size() == 0) {
						ok = false;
					}
				}
			}
			for (int b = 0; b < bunkers.length; b++) {
				for (int y = 0; y < 4; y++) {
					for (int x = 0; x < 5; x++) {
						if (bunkers[b][y * 5 + x].position.objectsLive.get(0).textures.size() == 0) {
							ok = false;
						}
					}
				}
			}
			hasloaded = ok;
		}

		return hasloaded;
	}

	void restartFrames() {
		// Rebasing the clock drops any frames owed, for example after a pause or the level dialog.
		starttick = System.currentTimeMillis();
		totalframes = 0;
	}
	
	void setBackground() {
		for (int i = 0; i < backgrounds.length; i++) {
			backgrounds[i].visible = false;
		}
		// Cycles through the six backgrounds by level: level 1 uses index 0, level 6 uses index 5
		// and level 7 wraps back to index 0.
		backgrounds[(level - 1) % backgrounds.length].visible = true;
		setBackgroundAlpha(1f);
	}

	void setBackgroundAlpha(float alpha) {
		for (int i = 0; i < backgrounds.length; i++) {
			// Backgrounds whose texture has not loaded yet are skipped.
			if ((backgrounds[i].objectsLive.size() > 0)
					&& (backgrounds[i].objectsLive.get(0).textures.size() > 0))
				backgrounds[i].objectsLive.get(0).textures.get(0).alpha = alpha;
		}
	}

	void execute(boolean tick) {
		// Either waits for the level dialog to close, or runs the idle screen and the frame loop.
		// The score flash and the clock start are handled afterwards on every call.
		super.execute(tick);

		if (showingAdmob) {
			if (!AdMob.isShowing()) {
				showingAdmob = false; // we've just finished reading the dialog
				restartFrames();
				if (ufo.position.visible) {
					ufoSound.play();
				}
				setBackground();
			}
		} else {

			// The idle screen runs only on non-tick calls while no game is in progress.
			if (!playing && !tick) {
				if (clearalienstick == -1) {
					// The push prompt appears only after loading has finished and no board clear
					// is pending.
					pushItem.positionclone.visible = Misc.loading != null && !Misc.loading.isLoading();
				}
				// put stat menu up
				if (clearalienstick > 0 && System.currentTimeMillis() - clearalienstick > 2000) {
					clearAliens();
					for (int b = 0; b < bunkers.length; b++) {
						for (int y = 0; y < 4; y++) {
							for (int x = 0; x < 5; x++) {
								bunkers[b][y * 5 + x].position.visible = false;
							}
						}
					}
					clearAlienShots();
					playing = false;
					clearalienstick = -1;
					player.position.visible = false;
					scoreadvancetextItem.positionclone.visible = true;
				}

				// check for text display
				if (System.currentTimeMillis() - lastsplash > 1500) {
					lastsplash = System.currentTimeMillis();
					if (!ufosplashItem.positionclone.visible) {
						ufosplashItem.positionclone.visible = true;
					} else if (!ufotextItem.positionclone.visible) {
						ufotextItem.positionclone.visible = true;
					} else if (!e3splashItem.positionclone.visible) {
						e3splashItem.positionclone.visible = true;
					} else if (!e3textItem.positionclone.visible) {
						e3textItem.positionclone.visible = true;
					} else if (!e2splashItem.positionclone.visible) {
						e2splashItem.positionclone.visible = true;
					} else if (!e2textItem.positionclone.visible) {
						e2textItem.positionclone.visible = true;
					} else if (!e1splashItem.positionclone.visible) {
						e1splashItem.positionclone.visible = true;
					} else if (!e1textItem.positionclone.visible) {
						e1textItem.positionclone.visible = true;
					} else {
						if (!splashclear) {
							lastsplash = System.currentTimeMillis() + 3000;
							splashclear = true;
						} else {
							splashclear = false;
							clearSplash();
						}
					}
				}
			}

			if (hasinitialise3 && playing && !pause) {
				// update movement and collision detection as normal
				if (nextleveltick > 0) {
					// wait a few seconds with no aliens
					if (System.currentTimeMillis() - nextleveltick > 3000) {
						// re-initialise the aliens for the next level
						int dx = 40;
						// Each level starts the aliens 6 units lower, capped at 180: level 2
						// starts at 81, and level 19 would reach 183 but is held at 180.
						int newypos = ALIENS_Y_POS + ((level - 1) * 6);
						if (newypos > 180)
							newypos = 180;
						for (int y = 0; y < aliens.length; y++) {
							for (int x = 0; x < aliens[y].length; x++) {
								Entity obj = aliens[y][x];
								obj.setXY(ALIENS_X_POS + (x * dx) + (20 - obj.w / 2), newy(newypos) + (obj.h * y * 1));
								obj.setFrame(0);
								obj.position.visible = true;
							}
						}
						alienCtr = aliens.length * aliens[0].length;
						// Adds 25 to the speed in the current direction: 200 becomes 225, and -200
						// becomes -225.
						if (alienSX < 0) {
							alienSX -= 25;
						} else {
							alienSX += 25;
						}
						// Aliens fire 10% more often each level: 1000 ms, then 900, then 810.
						shot_freq = (long)(0.9f * shot_freq);
						nextleveltick = -1;
						restartFrames();
					} else {
						clearAliens();
					}
				} else {
					// play beat sound, timed by the current alien speed
					float percent = alienspeed - 1.37f;
					float percent1 = percent / (16f - 1.37f);
					float percent2 = 1.0f - percent1;

					int beattime = (int) (400f * percent2 + 100f);
					if (System.currentTimeMillis() - nextbeattick > beattime) {
						// Cycles beat1 through beat4. -1 starts the cycle at beat1.
						if (nextbeat == -1 || nextbeat == 1) {
							beat1Sound.play();
							nextbeat = 2;
						} else if (nextbeat == 2) {
							beat2Sound.play();
							nextbeat = 3;
						} else if (nextbeat == 3) {
							beat3Sound.play();
							nextbeat = 4;
						} else if (nextbeat == 4) {
							beat4Sound.play();
							nextbeat = 1;
						}

						// toggle alien frames
						for (int y = 0; y < aliens.length; y++) {
							for (int x = 0; x < aliens[y].length; x++) {
								Entity alien = aliens[y][x];
								if (alien.position.visible && alien.frame < 2) {
									alien.setFrame(1 - alien.frame);
								}
							}
						}
						nextbeattick = System.currentTimeMillis();
					}

					// updatePositions clears both direction flags after each frame unless a finger
					// is held, so these copies let one key press count for up to three catch-up
					// frames.
					boolean oldLeftKey = leftKey;
					boolean oldRightKey = rightKey;

					// Runs one update per owed frame: 100 ms after starttick, 3 frames are owed.
					// The loop stops early if a level completes mid-burst.
					int totalshould = (int) ((float) (System.currentTimeMillis() - starttick) * FRAMES_PER_SECOND / 1000f);
					int j = 0;
					while (totalshould > totalframes && nextleveltick < 0) {
						frameCtr += 1000 / FRAMES_PER_SECOND;
						if (frameCtr > FRAMES_PER_IMAGE * 100)
							frameCtr = 0;

						// restore the keys for the first few catch-up frames
						if (j < 3) {
							leftKey = oldLeftKey;
							rightKey = oldRightKey;
						}

						updateInGameScreen();
						totalframes++;
						j++;
					}
				}
			}
		}

		// Blinks the score every 100 ms: the score is shown on odd counts and hidden on even ones.
		// After the last blink, initialise3 lets the next branch start the clock.
		if (scoreflashes > 0) {
			if (System.currentTimeMillis() - lastscoreflash > 100) {
				scoreItem.positionclone.visible = (scoreflashes % 2 == 1);
				scoreflashes--;
				lastscoreflash = System.currentTimeMillis();
				if (scoreflashes <= 0)
					initialise3 = true; // wait and then start game
			}
		} else if (playing && initialise3 && player.position.objectsLive.get(0).textures.size() > 0) {
			// Play starts only once the player and all aliens and bunkers have textures. Setting
			// starttick here means the time spent waiting is not owed as frames.
			if (hasLoaded()) {
				initialise3();
				starttick = System.currentTimeMillis();
				hasinitialise3 = true;
				initialise3 = false;
			}
		}
	}

}
