/*
 * Runs an asteroid-shooter game on top of the shared 3D scene: it keeps a fixed pool of sprites
 * for the ship, shots, rocks, debris, saucer, homing missile and aliens, each tied to a scene
 * Position. The base class drives it through execute, which advances the game state at most once
 * every DELAY ms, and through touch and key callbacks. Those callbacks only set the ship's
 * rotation, fire shots or raise the thrust flags, which the next update consumes. Game coordinates
 * are centred on the origin and span width by height; setXYPos converts them to renderer
 * coordinates. Finishing a wave counts down, raises the level and, after the optional dialog step,
 * rebuilds the rocks and alien.
 */
package com.evlalix;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class GamePlanetoids extends GameBase {
	/**
	 * Object pools built once in initialise2 and reused for every game; a sprite counts as active
	 * exactly when its Position is visible.
	 */
	AsteroidsSprite photons[],ship,ufo,missile,asteroids[],explosions[];
	Alien aliens[];
	Position shipslefticon[];
	/**
	 * Set by initShip and cleared after the next update, which re-applies the ship's position to
	 * the scene once.
	 */
	boolean initship=false;
	StatItem scoreItem,splashItem,beginItem,levelItem,highscoreItem;
	Handler handler;
	Button btPause,btHyper;
	/**
	 * width is fixed at 800 game units, height follows the screen ratio, and ytop is half the
	 * height, used as the vertical scale in setXYPos.
	 */
	int width,height,ytop;
	boolean full=true;

	SoundItem fireSound,thrustersSound,explosionSmallSound,explosionLargeSound,saucerSound,
		beat1Sound,beat2Sound,beat2_1Sound,beat2_2Sound,crashSound,extrashipSound,hyperspaceSound,introSound,
		levelSound,missileSound;

	/**
	 * Milliseconds between game-state updates; every per-FPS speed and count below assumes one
	 * update per DELAY.
	 */
	int DELAY=20;

	/**
	 * With DELAY 20, FPS is 50, so SCRAP_COUNT and STORM_PAUSE are 100 updates (about 2 s),
	 * HYPER_COUNT is 50 and MISSILE_COUNT is 200 (about 4 s).
	 */
	int
	FPS=Math.round(1000/DELAY),
	MAX_SHOTS=8,
	MIN_ROCKS=4,
	MAX_ROCKS=8,
	MAX_SCRAP=40,
	SCRAP_COUNT=FPS*2,
	HYPER_COUNT=FPS*1,
	MISSILE_COUNT=FPS*4,
	STORM_PAUSE=FPS*2;

	/**
	 * Speeds are game units per update: at 50 FPS rocks move 0.8 to 4.8 units and spin at most
	 * pi/50 radians per update.
	 */
	float  MIN_ROCK_SPEED=(float)40/FPS;
	float  MAX_ROCK_SPEED=(float)240/FPS;
	float  MAX_ROCK_SPIN=(float)Math.PI/FPS;
	int   MAX_SHIPS=3;
	int   UFO_PASSES=3;
	float  SHIP_SPEED_STEP=(float)50/FPS;
	/**
	 * 1.25 times 4.8, so the ship is capped at 6 units per update.
	 */
	float MAX_SHIP_SPEED=1.25f*MAX_ROCK_SPEED;
	float MISSILE_SPEED=(float)150/FPS;
	/**
	 * Chance per update that an active saucer launches a missile: 0.45/50 = 0.009.
	 */
	float MISSILE_PROBABILITY=0.45f/FPS;

	int
	BIG_POINTS=20,
	SMALL_POINTS=60,
	ALIEN_POINTS=150,
	UFO_POINTS=250,
	MISSILE_POINTS=500,
	NEW_SHIP_POINTS=5000,
	NEW_UFO_POINTS=2750;

	/**
	 * newShipScore and newUfoScore are the next score thresholds for a bonus ship and a saucer
	 * wave, and asteroidsLeft counts live rocks, including split pieces.
	 */
	int level,highScore,score,newShipScore,newUfoScore,shipCounter,
	shipsLeft,ufoCounter,ufoPassesLeft,photonIndex,explosionIndex,
	hyperCounter,asteroidsPerLevel,asteroidsCounter,asteroidsLeft,missileCounter;

	/**
	 * showingAdmob marks the step between waves; while it is set, execute only waits to rebuild
	 * the next wave.
	 */
	boolean playing,pause=false,showingAdmob;
	/**
	 * Thrust requests raised by input and cleared after every update, so each press or fling gives
	 * one update's worth of thrust.
	 */
	boolean up=false,down=false;
	float asteroidsSpeed;
	/**
	 * uptick is the time of the last thrust request (-1 when none), used to hide the thruster
	 * model 250 ms later.
	 */
	long uptick=-1,photonTime;

	/**
	 * positionship and positionthruster are two models for the ship; setThruster points
	 * ship.position at one of them.
	 */
	Position backgrounds[],backgrounditems[],positionship,positionthruster;
	int currentbackground=-1;
	/**
	 * Game-space centre of the visible background item; the alien orbits this point.
	 */
	float backgrounditemx,backgrounditemy;
	Alien currentalien;

	/**
	 * Builds the 800-unit-wide world (for a screen ratio of 1.6, height is 500 and ytop 250),
	 * creates every pooled scene object and sound once, and adds the pause and hyperspace buttons
	 * to the activity layout. It ends by initialising a game and then calling setPlaying(false),
	 * so rocks and the alien drift behind the splash screen until the player starts.
	 */
	@Override
	void initialise2() {
		super.initialise2();

		scoreItem=Misc.stats.getStat("score");
		splashItem=Misc.stats.getStat("asteroidtext");
		beginItem=Misc.stats.getStat("begin");
		levelItem=Misc.stats.getStat("level");
		highscoreItem=Misc.stats.getStat("highscore");
		highScore=Misc.settings.getInt("highscore",0);

		width=800;
		height=(int) (width/Misc.renderer.ratio);
		ytop=(int) (height/2);

		positionship=Misc.objectList.createObject("ship");
		positionthruster=Misc.objectList.createObject("shipthruster");
		positionthruster.visible=false;
		
		ship=new AsteroidsSprite(positionship);

		ufo=new AsteroidsSprite(Misc.objectList.createObject("ufo"));

		missile=new AsteroidsSprite(Misc.objectList.createObject("missile"));

		// Shots live in a ring of MAX_SHOTS slots; fire overwrites the oldest when all are in use.
		photons=new AsteroidsSprite[MAX_SHOTS];
		for (int i=0;i<MAX_SHOTS;i++) {
			photons[i]=new AsteroidsSprite(Misc.objectList.createObject("photon"));
		}

		asteroids=new AsteroidsSprite[MAX_ROCKS];
		int type;
		for (int i=0;i<MAX_ROCKS;i++) {
			// MathLib.random(4) picks the model asteroid1..asteroid4; type is stored so split
			// pieces reuse the same model.
			type=MathLib.random(4);
			asteroids[i]=new AsteroidsSprite(Misc.objectList.createObject("asteroid"+(type+1)));
			asteroids[i].type=type;
		}

		explosions=new AsteroidsSprite[MAX_SCRAP];
		for (int i=0;i<MAX_SCRAP;i++) {
			explosions[i]=new AsteroidsSprite(Misc.objectList.createObject("explosion"));
		}

		//ADD BACKGROUND ITEMS!!
		String backgrounditemsstr[]={"planet","planet2","cluster","earth","mars"};
		backgrounditems=new Position[backgrounditemsstr.length];
		for (int i=0;i<backgrounditemsstr.length;i++) {
			backgrounditems[i]=Misc.objectList.createObject(backgrounditemsstr[i]);
			backgrounditems[i].visible=false;
		}
		
		String alienstr[]={"alien","alien2","alien3"};
		aliens=new Alien[alienstr.length];
		for (int i=0;i<alienstr.length;i++) {
			aliens[i]=new Alien(Misc.objectList.createObject(alienstr[i]));
			aliens[i].position.visible=false;
		}

		String backgroundstr[]={"background","background2"};
		backgrounds=new Position[backgroundstr.length];
		for (int i=0;i<backgroundstr.length;i++) {
			backgrounds[i]=Misc.objectList.createObject(backgroundstr[i]);
			setXYPos(backgrounds[i],0,0);
			backgrounds[i].visible=false;
		}
		// Only the first full-screen background shows until initAsteroids picks one at random.
		backgrounds[0].visible=true;

		// initGame needs the pools above, and setPlaying(false) then hides the ship and shows the
		// splash.
		initGame();
		setPlaying(false);

		Camera.mudturn=0f;
		Camera.setXY(0f,0f,0f);
		Camera.setCurXY(0f,0f,0f);
		You.canturn=false;
		Movement.canmove=false;
		Camera.pitch=0f;

		fireSound=Misc.sounds.getSoundItem("fire");
		thrustersSound=Misc.sounds.getSoundItem("thrust");
		explosionSmallSound=Misc.sounds.getSoundItem("explosionsmall");
		explosionLargeSound=Misc.sounds.getSoundItem("explosionlarge");
		saucerSound=Misc.sounds.getSoundItem("saucer");
		beat1Sound=Misc.sounds.getSoundItem("beat1");
		beat2Sound=Misc.sounds.getSoundItem("beat2");
		beat2_1Sound=Misc.sounds.getSoundItem("beat2_1");
		beat2_2Sound=Misc.sounds.getSoundItem("beat2_2");
		crashSound=Misc.sounds.getSoundItem("crash");
		extrashipSound=Misc.sounds.getSoundItem("extraship");
		hyperspaceSound=Misc.sounds.getSoundItem("hyperspace");
		introSound=Misc.sounds.getSoundItem("intro");
		introSound.play();
		levelSound=Misc.sounds.getSoundItem("level");

		btPause=new Button(Misc.mudclient3D);
		btPause.setVisibility(View.GONE);
		btPause.setText("Pause");
		btPause.setTextColor(Color.parseColor("#FFFFFF"));
		btPause.setBackgroundColor(Color.parseColor("#222222"));
		btPause.setFocusable(false);

		FontItem fontItem=Misc.fonts.get(0);
		btPause.setTypeface(fontItem.typeface);

		RelativeLayout dialoglayout=((RelativeLayout) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id","relativeLayout1")));
		dialoglayout.addView(btPause);
		// Pausing only toggles while a game runs; execute skips all updates while pause is set.
		btPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playing) {
					pause=!pause;
					if (pause) {
						Toast.makeText(Misc.mContext,"Game Paused",10).show();
					} 
					
				}
			}
		});

		btHyper=new Button(Misc.mudclient3D);
		btHyper.setVisibility(View.GONE);
		btHyper.setText("H");
		btHyper.setTextColor(Color.parseColor("#FFFFFF"));
		btHyper.setBackgroundColor(Color.parseColor("#222222"));
		btHyper.setFocusable(false);
		btHyper.setTypeface(fontItem.typeface);
		dialoglayout.addView(btHyper);
		RelativeLayout.LayoutParams 
		params = (RelativeLayout.LayoutParams) btHyper.getLayoutParams();
		// The left margin of 100 keeps the hyperspace button from sitting on top of the pause
		// button in the same layout.
		params.setMargins(100,0,0,0);
		btHyper.setLayoutParams(params);
		btHyper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playing) {
					// Starts a 5-update hyperspace countdown; updateShip teleports the ship when
					// it reaches zero, and collisions and missile steering ignore the ship
					// meanwhile.
					hyperCounter=5;
					hyperspaceSound.play();
					
				}
			}
		});

		handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
	}

	/**
	 * Resets score, lives, difficulty and every pool. initAsteroids runs before setLevel(1), so it
	 * uses the level field left from the previous game (0 on the first) when it recomputes
	 * asteroidsPerLevel.
	 */
	public void initGame() {
		setScore(0);
		setShipsLeft(MAX_SHIPS);
		// initAsteroids below adds 0.2 straight away, so a game actually starts with rocks at up
		// to 1.0 units per update.
		asteroidsSpeed=MIN_ROCK_SPEED;
		asteroidsPerLevel=MIN_ROCKS;
		newShipScore=NEW_SHIP_POINTS;
		newUfoScore=NEW_UFO_POINTS;
		initShip();
		initPhotons();
		stopUfo();
		stopMissile();
		initAsteroids();
		initExplosions();
		initAlien();
		setPlaying(true);
		setLevel(1);
		photonTime=System.currentTimeMillis();
	}

	/**
	 * Leaves the rocks running but dims the background to half alpha so the splash stands out.
	 */
	void endGame() {
		setPlaying(false);
		stopShip();
		stopUfo();
		stopMissile();
		setBackgroundAlpha(0.5f);
	}

	/**
	 * Places the ship at the centre, stopped and facing rotation 0, with collision radius 10.
	 */
	void initShip() {
		ship.setActive(true);
		ship.setRotation(0);
		ship.deltaAngle=0;
		ship.setXY(0,0);
		ship.radius=10;
		ship.deltaX=0;
		ship.deltaY=0;
		initship=true;
		hyperCounter=0;
	}

	/**
	 * Applies one update of thrust or drag, caps the speed, moves the ship and runs the hyperspace
	 * and respawn countdowns.
	 */
	public void updateShip() {
		//thrusters
		float dx=(float)(SHIP_SPEED_STEP*-Math.sin(Math.toRadians(ship.rotation-180)));
		float dy=(float)(SHIP_SPEED_STEP*Math.cos(Math.toRadians(ship.rotation-180)));
		if (up) {
			ship.deltaX+=dx;
			ship.deltaY+=dy;
		} else 
			if (down) {
				ship.deltaX-=dx;
				ship.deltaY-=dy;
			} else {
				// With no thrust this update, velocity decays by 1% per update.
				ship.deltaX*=0.99;
				ship.deltaY*=0.99;
			}

		if (up || down) {
			float speed=(float)Math.sqrt(ship.deltaX*ship.deltaX+ship.deltaY*ship.deltaY);
			// Over the cap, velocity is replaced by exactly MAX_SHIP_SPEED along the heading (or
			// opposite it when reversing), so any sideways drift is dropped.
			if (speed>MAX_SHIP_SPEED) {
				dx=(float)(MAX_SHIP_SPEED*-Math.sin(Math.toRadians(ship.rotation-180)));
				dy=(float)(MAX_SHIP_SPEED*Math.cos(Math.toRadians(ship.rotation-180)));
				if (up) {
					ship.deltaX=dx;
				} else {
					ship.deltaX=-dx;
				}
				if (up) {
					ship.deltaY=dy;
				} else {
					ship.deltaY=-dy;
				}
			}
		}

		// Ship movement only happens when the ship is alive; otherwise shipCounter counts down the
		// respawn delay.
		if (ship.getActive()) {
			ship.advance();
			if (hyperCounter>0) {
				hyperCounter--;
				// The teleport picks x in [0, width) and y in [0, height).
				if (hyperCounter<=0) { //do teleport!
					ship.setXY((float)(Math.random()*width),(float)(Math.random()*height));
				}
			}
		} else {
			// stopShip set shipCounter to SCRAP_COUNT, so the respawn or game end comes about 2 s
			// after the crash.
			shipCounter--;
			if (shipCounter<=0) {
				if (shipsLeft>0) {
					initShip();
					hyperCounter=0;
				} else {
					endGame();
				}
			}
		}
	}

	/**
	 * Ends the current ship and uses up a life. With shipsLeft at 1 when the ship dies, it becomes
	 * 0 and updateShip ends the game when the countdown runs out. The guard keeps the count from
	 * going below zero when endGame calls this again.
	 */
	public void stopShip() {
		ship.setActive(false);
		shipCounter=SCRAP_COUNT;
		if (shipsLeft>0) {
			setShipsLeft(shipsLeft-1);
		}
		if (thrustersSound!=null) {
			thrustersSound.stop();
		}
	}

	void initPhotons() {
		for (int i=0;i<MAX_SHOTS;i++) {
			photons[i].setActive(false);
			photons[i].radius=1;
		}
		photonIndex=0;
	}

	/**
	 * Launches the homing missile from the saucer or from the current alien. Velocity starts at
	 * zero; updateMissile steers it on the first update, because the counter is then still above
	 * three quarters.
	 */
	public void initMissile(boolean fromufo) {
		missile.setActive(true);
		missile.setRotation(0);
		missile.deltaAngle=0;
		if (fromufo) {
			missile.setXY(ufo.x,ufo.y);
		} else {
			missile.setXY(currentalien.x,currentalien.y);
		}
		missile.deltaX=0;
		missile.deltaY=0;
		missile.radius=2;
		missileCounter=MISSILE_COUNT;
		if (missileSound!=null) {
			missileSound.play();
		}
		
	}

	/**
	 * Counts down the missile's life. It homes only during the first quarter (counter 200 down to
	 * 151, about 1 s) and then coasts on its last heading. A shot hit scores MISSILE_POINTS, and
	 * only a missile that is still active afterwards can hit the ship.
	 */
	public void updateMissile() {
		if (missile.getActive()) {
			missileCounter--;
			if (missileCounter>0) {
				if (missileCounter>MISSILE_COUNT*3/4) {
					guideMissile();
				}
				missile.position.roll+=3;
				missile.advance();
				for (int i=0;i<MAX_SHOTS;i++) {
					if (missile.getActive() && photons[i].getActive()) {
						if (missile.isColliding(photons[i])) {
							if (crashSound!=null) {
								crashSound.play();
							}
							explode(missile);
							stopMissile();
							photons[i].setActive(false);
							setScore(score+MISSILE_POINTS);
						}
					}
				}
				// Rechecked because a shot in the loop above may already have destroyed the
				// missile.
				if (missile.getActive()) {
					if (ship.getActive() && hyperCounter<=0 && ship.isColliding(missile)) {
						shipDie();
					}
				}
			} else {
				stopMissile();
			}
		}
	}

	/**
	 * Points the missile at the ship at MISSILE_SPEED, unless the ship is dead or in hyperspace;
	 * in that case the old heading stays.
	 */
	public void guideMissile() {
		if (ship.getActive() && hyperCounter<=0) {
			double dx=ship.x-missile.x;
			double dy=ship.y-missile.y;
			double angle;
			if (dx==0) {
				if (dy<0) {
					angle=-Math.PI/2;
				} else {
					angle=Math.PI/2;
				}
			} else {
				// The angle is negated for dy>0 because advance subtracts deltaY. Example: dx=10,
				// dy=10 gives atan(1)=pi/4, then -pi/4, then missile.angle=-3pi/4, so deltaX=+2.12
				// and deltaY=-2.12, and y rises by 2.12 per update toward the ship.
				angle=Math.atan(Math.abs(dy/dx));
				if (dy>0) {
					angle=-angle;
				}
				if (dx<0) {
					angle=Math.PI-angle;
				}
			}

			// The quarter-turn offset matches the (-sin, cos) velocity form: for dx>0, dy=0, angle
			// 0 becomes -pi/2, giving deltaX=3 and deltaY=0.
			missile.angle=(float) (angle-Math.PI/2);
			missile.deltaX=(float)(MISSILE_SPEED*-Math.sin(missile.angle));
			missile.deltaY=(float)(MISSILE_SPEED*Math.cos(missile.angle));
		}
	}

	/**
	 * Also resets missileCounter so updateMissile does nothing until the next launch.
	 */
	public void stopMissile() {
		missile.setActive(false);
		missileCounter=0;
		if (missileSound!=null) {
			missileSound.stop();
		}
	}

	/**
	 * Starts a wave. The first asteroidsPerLevel slots get full-size rocks on a random edge with
	 * random velocity components up to asteroidsSpeed; the rest stay hidden as spare slots for
	 * split pieces. It also raises the difficulty and picks a new background and background item.
	 */
	public void initAsteroids() {
		for (int i=0;i<MAX_ROCKS;i++) {
			asteroids[i].setRadius(asteroids[i].maxradius);
			// Slots beyond asteroidsPerLevel stay inactive so initSmallAsteroids can reuse them.
			asteroids[i].setActive(i<asteroidsPerLevel);
			asteroids[i].setRotation(0);
			asteroids[i].deltaAngle=(float)(Math.random()*2*MAX_ROCK_SPIN-MAX_ROCK_SPIN);
			// Half the rocks start on the left or right edge at a random height, the other half on
			// the top or bottom edge.
			if (Math.random()<0.5) {
				int x;
				if (Math.random()<0.5) {
					x=-(int)(width/2f);
				} else {
					x=(int)(width/2f);
				}
				asteroids[i].setXY(x,(float)(Math.random()*height));
			} else {
				int y;
				if (Math.random()<0.5) {
					y=(int)(height/2f);
				} else {
					y=-(int)(height/2f);
				}
				asteroids[i].setXY((float)Math.random()*width,y);
			}
			// Each velocity component is uniform in [0, asteroidsSpeed) with a random sign.
			asteroids[i].deltaX=(float)Math.random()*asteroidsSpeed;
			if (Math.random()<0.5) {
				asteroids[i].deltaX=-asteroids[i].deltaX;
			}
			asteroids[i].deltaY=(float)Math.random()*asteroidsSpeed;
			if (Math.random()<0.5) {
				asteroids[i].deltaY=-asteroids[i].deltaY;
			}
			asteroids[i].asteroidIsSmall=false;
		}
		asteroidsCounter=STORM_PAUSE;
		asteroidsLeft=asteroidsPerLevel;
		// Speed rises 0.2 per wave. The check happens before the add, so the last step can pass
		// MAX_ROCK_SPEED slightly (for example 4.6 becomes 4.8, and 4.7 becomes 4.9).
		if (asteroidsSpeed<MAX_ROCK_SPEED) asteroidsSpeed+=0.2;
		// The count for the next wave comes from the current level: level 5 gives 4+2=6 rocks, and
		// the count never goes above MAX_ROCKS.
		if (asteroidsPerLevel<MAX_ROCKS) asteroidsPerLevel=Math.min(MAX_ROCKS,MIN_ROCKS+(int)(level/2.0));

		for (int i=0;i<backgrounditems.length;i++) {
			backgrounditems[i].visible=false;
		}
		// initAlien reads currentbackground afterwards, so this must run before it.
		currentbackground=MathLib.random(backgrounditems.length);
		backgrounditemx=MathLib.random(width)-width/2;
		backgrounditemy=MathLib.random(height)-height/2;
		setXYPos(backgrounditems[currentbackground],backgrounditemx,backgrounditemy);
		backgrounditems[currentbackground].visible=true;

		for (int i=0;i<backgrounds.length;i++) {
			backgrounds[i].visible=false;
		}
		int backind=MathLib.random(backgrounds.length);
		backgrounds[backind].visible=true;
		// Picks which of the two beat-sound pairs execute plays during this wave.
		beat1=(Math.random()<0.5);
	}

	/**
	 * Maps screen pixels to game coordinates centred on the origin with y pointing up: the screen
	 * centre maps to (0,0) and the top-left corner to (-width/2, height/2).
	 */
	float[] screenXYtoGameXY(int x,int y) {
		float newx=(float) (width*(x-Renderer.width/2.0)/Renderer.width);
		float newy=(float) (-height*(y-Renderer.height/2.0)/Renderer.height);
		return new float[]{newx,newy};
	}

	/**
	 * Turns the ship toward the touched point.
	 */
	void rotate(int x,int y) {
		float newpos[]=screenXYtoGameXY(x,y);
		float angle=MathLib.getAngleBetweenPoints(new float[]{ship.x,ship.y},newpos);
		ship.setRotation(angle);
	}

	/**
	 * Fires from the ship's centre along its heading at twice MAX_ROCK_SPEED (9.6 units per
	 * update). updatePhotons retires a shot when it wraps off an edge.
	 */
	void fire() {
		if (ship.getActive()) {
			if (fireSound!=null) {
				fireSound.play();
			}
			photonTime=System.currentTimeMillis();
			// The index moves before use, so the first shot of a game goes into slot 1, and the
			// ninth overwrites the oldest.
			photonIndex++;
			if (photonIndex>=MAX_SHOTS) {
				photonIndex=0;
			}
			photons[photonIndex].setActive(true);
			photons[photonIndex].position.roll=-ship.rotation;
			photons[photonIndex].setXY(ship.x,ship.y);
			// Uses the same (sin r, -cos r) heading form as the ship's thrust.
			photons[photonIndex].deltaX=(float) (MAX_ROCK_SPEED*2*-Math.sin(Math.toRadians(ship.rotation-180)));
			photons[photonIndex].deltaY=(float) (MAX_ROCK_SPEED*2*Math.cos(Math.toRadians(ship.rotation-180)));
		}
	}

	@Override
	void onTouch(MotionEvent e) {

	}

	/**
	 * initGame has already called setPlaying(true); this adds the buttons and restores full
	 * background alpha.
	 */
	void startGame() {
		initGame();
		setPlaying(true);
		btPause.setVisibility(View.VISIBLE);
		btHyper.setVisibility(View.VISIBLE);
		setBackgroundAlpha(1);
	}

	/**
	 * During play a tap aims and fires at once; otherwise only a tap that lands on a HUD stat item
	 * starts a game.
	 */
	@Override
	void onDown(MotionEvent e) {

		if (playing) {
			rotate((int) e.getX(),(int) e.getY());
			fire();
		} else {
			// getByTouch returns null when the tap lands outside every stat item, and the tap then
			// does nothing.
			StatItem statItem=Misc.stats.getByTouch((int) e.getX(),(int) e.getY());
			if (statItem!=null) {
				startGame();
			}
			
		}
	}

	@Override
	void onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY) {
		if (playing) {
			rotate((int) e2.getX(),(int) e2.getY());
		}
	}

	@Override
	void onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
		if (playing) {
			float newpos1[]=screenXYtoGameXY((int) e1.getX(),(int) e1.getY());
			float newpos2[]=screenXYtoGameXY((int) e2.getX(),(int) e2.getY());
			float angle=MathLib.getAngleBetweenPoints(newpos1,newpos2);
			ship.setRotation(angle);
			thrustersOn();
		}
	}

	/**
	 * Left and right turn the ship 8 degrees per key press; up and down request one update of
	 * forward or reverse thrust.
	 */
	@Override
	void onKeyDown(int keyCode,KeyEvent msg) {
		float d=8;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			ship.setRotation(ship.rotation-d);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ship.setRotation(ship.rotation+d);
			break;
		// Falls through to KEYCODE_SPACE, so the centre key both starts a game and fires.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (!playing) {
				startGame();
			}
			//no break
		case KeyEvent.KEYCODE_SPACE:
			fire();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			thrustersOn();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			thrustersOnReverse();
			break;
		}
	}

	/**
	 * Saves the best score so initialise2 can read it back next time.
	 */
	@Override
	void onPause() {
		super.onPause();
		SharedPreferences.Editor editor=Misc.settings.edit();
		editor.putInt("highscore",highScore);
		editor.commit();
	}

	@Override
	void configopen() {
		super.configopen();
		pause=true;
	}

	@Override
	void configclose() {
		super.configclose();
		pause=false;
	}

	/**
	 * Clears the stored best score and restarts the game only if one is running.
	 */
	@Override
	void reset() {
		super.reset();
		highScore=0;
		setPlaying(playing);
		if (playing) {
			initGame();
		}
	}

	void setScore(int score) {
		if (scoreItem.hudTextItem!=null) {
			scoreItem.hudTextItem.setText(score+"",null);
		}
		this.score=score;
	}

	void setLevel(int level) {
		if (levelItem.hudTextItem!=null) {
			levelItem.hudTextItem.setText("Level "+level,null);
		}
		this.level=level;
	}

	/**
	 * Rebuilds the lives display: the old icon objects are removed from the scene, then one new
	 * ship model is made per life along the top. Icon i sits at x = -width/2 + 20i + 20, so with
	 * width 800 the first is at -380. With zero lives the old icons are cleared and none are made.
	 */
	void setShipsLeft(int shipsLeft) {
		this.shipsLeft=shipsLeft;
		if (shipslefticon!=null) {
			for (int i=shipslefticon.length-1;i>=0;i--) {
				shipslefticon[i].clearObjectsLive();
			}
		}

		if (shipsLeft>0) {
			shipslefticon=new Position[shipsLeft];
			for (int i=0;i<shipsLeft;i++) {
				shipslefticon[i]=Misc.objectList.createObject("ship");
				setXYPos(shipslefticon[i],-width/2+i*20+20,ytop-70);
			}
		}
	}

	/**
	 * Turns play on or off. Once the splash HUD item exists, it also shows or hides the ship,
	 * splash, start prompt and high score, refreshing the high-score text when play stops.
	 */
	void setPlaying(boolean playing) {
		this.playing=playing;
		if (splashItem!=null && splashItem.hudSpriteItem!=null) {
			ship.setActive(playing);
			splashItem.hudSpriteItem.visible=!playing;
			beginItem.hudTextItem.visible=!playing;
			highscoreItem.hudTextItem.visible=!playing;
			if (!playing) {
				highscoreItem.hudTextItem.setText("High Score "+highScore,null);
			}
			
		}
	}

	/**
	 * A shot lives until it crosses a screen edge; advance reports the wrap.
	 */
	void updatePhotons() {
		for (int i=0;i<MAX_SHOTS;i++) {
			if (photons[i].getActive()) {
				if (photons[i].advance()) {
					photons[i].setActive(false);
				}
			}
		}
	}

	/**
	 * Starts one saucer pass from the top or bottom edge at a random x in [-width, width), at a
	 * speed between 2.4 and 4.8 units per update.
	 */
	void initUfo() {
		ufo.setActive(true);
		float angle=(float) (Math.random()*Math.PI/4-Math.PI/2);
		float speed=(float) (MAX_ROCK_SPEED/2f+Math.random()*(MAX_ROCK_SPEED/2f));
		ufo.deltaY=(float) (speed*-Math.sin(Math.toRadians(angle-180)));
		ufo.deltaX=(float) (speed*Math.cos(Math.toRadians(angle-180)));
		if (Math.random()<0.5) {
			ufo.setXY((float) (Math.random()*2*width-width),height/2f);
			ufo.deltaY=-ufo.deltaY;
		} else {
			ufo.setXY((float) (Math.random()*2*width-width),-height/2f);
		}
		if (saucerSound!=null) {
			saucerSound.play();
		}
		// The pass ends after the number of updates the saucer needs to cover one width
		// horizontally. At deltaX 3 that is 266 updates.
		ufoCounter=(int) Math.abs(width/ufo.deltaX);
	}

	/**
	 * Ends or restarts the pass when its counter runs out (ufoPassesLeft allows up to three passes
	 * in a row), moves the saucer, checks shots, and may launch a missile.
	 */
	void updateUfo() {
		if (ufo.getActive()) {
			ufoCounter--;
			if (ufoCounter<=0) {
				ufoPassesLeft--;
				if (ufoPassesLeft>0) {
					initUfo();
				} else {
					stopUfo();
				}
			}
			if (ufo.getActive()) {
				ufo.advance();
				for (int i=0;i<MAX_SHOTS;i++) {
					if (photons[i].getActive()) {
						if (ufo.isColliding(photons[i])) {
							if (crashSound!=null) {
								crashSound.play();
							}
							photons[i].setActive(false);
							explode(ufo);
							stopUfo();
							setScore(score+UFO_POINTS);
							break;
						}
					}
				}

				// Chebyshev distance: the larger of the x and y gaps.
				int d=(int) Math.max(Math.abs(ufo.x-ship.x),Math.abs(ufo.y-ship.y));
				if (ship.getActive() && hyperCounter<=0) {
					if (ufo.getActive()) {
						// Missiles launch only when the saucer is more than 4.8*50/2 = 120 units
						// away on either axis and no missile is already active.
						if (!missile.getActive() && d>MAX_ROCK_SPEED*FPS/2) {
							if (Math.random()<MISSILE_PROBABILITY) {
								initMissile(true);
							}
						}
					}
				}
			}
		}
	}

	void stopUfo() {
		ufo.setActive(false);
		ufoCounter=0;
		ufoPassesLeft=0;
		if (saucerSound!=null) {
			saucerSound.stop();
		}
	}

	/**
	 * Spawns up to two half-size rocks at rock n's position by reusing inactive slots of the same
	 * type, scanning from slot 0. Rock n was just deactivated, so its own slot can be one of them.
	 * Each piece adds to asteroidsLeft; if no matching slot is free, fewer pieces or none appear.
	 */
	void initSmallAsteroids(int n) {
		int count=0;
		int i=0;
		float tempX=asteroids[n].x;
		float tempY=asteroids[n].y;
		do {
			// The type match keeps the pieces on the same model as the parent rock.
			if (!asteroids[i].getActive() && asteroids[n].type==asteroids[i].type) {
				asteroids[i].setRadius(asteroids[i].maxradius/2);
				asteroids[i].setActive(true);
				asteroids[i].setRotation(0);
				asteroids[i].deltaAngle=(float)(Math.random()*2*MAX_ROCK_SPIN-MAX_ROCK_SPIN);
				asteroids[i].setXY(tempX,tempY);
				asteroids[i].deltaX=(float)(Math.random()*2*asteroidsSpeed-asteroidsSpeed);
				asteroids[i].deltaY=(float)(Math.random()*2*asteroidsSpeed-asteroidsSpeed);
				asteroids[i].asteroidIsSmall=true;
				count++;
				asteroidsLeft++;
			}
			i++;
		} while (i<MAX_ROCKS && count<2);
	}

	/**
	 * Moves each live rock and tests it against every shot and the ship. A large rock scores
	 * BIG_POINTS and splits; a small one scores SMALL_POINTS and is gone.
	 */
	void updateAsteroids() {
		for (int i=0;i<MAX_ROCKS;i++) {
			if (asteroids[i].getActive()) {
				asteroids[i].advance();
				for (int j=0;j<MAX_SHOTS;j++) {
					if (photons[j].getActive()) {
						if (asteroids[i].getActive()) {
							if (asteroids[i].isColliding(photons[j])) {
								// asteroidsLeft drops per hit and rises per new piece, so the wave
								// ends only when every fragment is gone.
								asteroidsLeft--;
								asteroids[i].setActive(false);
								photons[j].setActive(false);
								explode(asteroids[i]);
								if (!asteroids[i].asteroidIsSmall) {
									setScore(score+BIG_POINTS);
									initSmallAsteroids(i);
									explosionLargeSound.play();
								} else {
									setScore(score+SMALL_POINTS);
									explosionSmallSound.play();
								}
							}
						}
					}
				}

				// Rocks cannot hit a ship that is dead or in hyperspace.
				if (ship.getActive() && hyperCounter<=0) {
					if (asteroids[i].getActive()) {
						if (asteroids[i].isColliding(ship)) {
							shipDie();
						}
					}
				}
			}
		}
	}

	/**
	 * Any fatal hit also clears the saucer and missile, so the respawned ship starts without them.
	 */
	void shipDie() {
		if (crashSound!=null) {
			crashSound.play();
		}
		explode(ship);
		stopShip();
		stopUfo();
		stopMissile();
	}

	/**
	 * Clears the 40-slot debris ring.
	 */
	void initExplosions() {
		for (int i=0;i<MAX_SCRAP;i++) {
			explosions[i].setActive(false);
			explosions[i].explosionCounter=0;
		}
		explosionIndex=0;
	}

	/**
	 * Spawns 8 debris pieces into the ring, so five explosions fit before the oldest pieces are
	 * reused. Each piece moves at the average of a random velocity up to MAX_ROCK_SPEED per axis
	 * and the exploding sprite's own velocity.
	 */
	void explode(AsteroidsSprite s) {
		for (int i=0;i<8;i++) {
			explosionIndex++;
			if (explosionIndex>=MAX_SCRAP) {
				explosionIndex=0;
			}
			explosions[explosionIndex].setActive(true);
			explosions[explosionIndex].setXY(s.x,s.y);
			explosions[explosionIndex].deltaAngle=(float)(4*(Math.random()*2*MAX_ROCK_SPIN-MAX_ROCK_SPIN));
			explosions[explosionIndex].deltaX=(float)((Math.random()*2*MAX_ROCK_SPEED-MAX_ROCK_SPEED+s.deltaX)/2);
			explosions[explosionIndex].deltaY=(float)((Math.random()*2*MAX_ROCK_SPEED-MAX_ROCK_SPEED+s.deltaY)/2);
			explosions[explosionIndex].explosionCounter=SCRAP_COUNT;
		}
	}

	/**
	 * Debris disappears when it wraps off an edge or when its counter drops below zero, after 101
	 * updates from SCRAP_COUNT 100.
	 */
	public void updateExplosions() {
		for (int i=0;i<MAX_SCRAP;i++) {
			if (explosions[i].getActive()) {
				if (explosions[i].advance()) {
					explosions[i].setActive(false);
				}
				explosions[i].explosionCounter--;
				if (explosions[i].explosionCounter<0) {
					explosions[i].setActive(false);
				}
			}
		}
	}

	/**
	 * Picks a random alien for the new background item and schedules its appearance 0–40 s ahead
	 * (40% of the time) or 0–90 s ahead.
	 */
	void initAlien() {
		for (int i=0;i<aliens.length;i++) {
			aliens[i].position.visible=false;
		}
		if (currentbackground!=2) { //not cluster
			currentalien=aliens[MathLib.random(aliens.length)];
			if (Math.random() < 0.4) {
				currentalien.movetick=System.currentTimeMillis()+MathLib.random(40000);
			} else {
				currentalien.movetick=System.currentTimeMillis()+MathLib.random(90000);
			}
			currentalien.rotation=MathLib.random(360);
			// The orbit radius scales with the background item's first plane height: a height of
			// 0.15 gives a radius of 35 units.
			currentalien.dist=((PlaneItem) backgrounditems[currentbackground].objectsLive.get(0)).height/0.15f*35f;
			currentalien.dead=false;
			currentalien.position.roll=0;
			currentalien.rotation=0;
			currentalien.canhit=false;
		} else {
			// movetick -1 makes updateAlien hide the alien left over from the previous wave.
			if (currentalien!=null) {
				currentalien.movetick=-1;
			}
		}
	}

	/**
	 * Once movetick has passed, moves the alien outward from the background item's centre, then
	 * lets it circle, fire missiles and take hits. After a kill it runs a 7 s death animation;
	 * when movetick is -1 or still in the future, the alien is hidden.
	 */
	void updateAlien() {
		if (currentalien!=null){

			if (currentalien.position!=null) {
				// movetick acts both as the start time of the current phase and, when -1, as "no
				// alien".
				if (currentalien.movetick>0 && (System.currentTimeMillis()-currentalien.movetick)>0) {
					if (currentalien.dead) {
						// For 7 s after a kill the alien rolls 3 units per update until |roll|
						// reaches |rotation|+90, and it absorbs shots without scoring. The early
						// return skips the rest of the update.
						if (System.currentTimeMillis()-currentalien.movetick<7000) {
							if (Math.abs(currentalien.position.roll)<Math.abs(currentalien.rotation)+90) {
								currentalien.position.roll+=3;
							}
							for (int j=0;j<MAX_SHOTS;j++) {
								if (photons[j].getActive()) {
									if (currentalien.isColliding(photons[j])) {
										photons[j].setActive(false);
									}
								}
							}
							
							return;

						} else {
							currentalien.movetick=-1;
						}
					} else {
						// Distance from the centre grows at 1 unit per 300 ms, so a radius of 35
						// is reached after 10.5 s.
						float dist=(float) ((System.currentTimeMillis()-currentalien.movetick)/300f);
						// Position is only refreshed on about 20% of updates. At the radius cap,
						// the heading drifts by up to 1 per refresh, and the drift direction flips
						// 3% of the time.
						if (Math.random() < 0.2) {
							if (dist>currentalien.dist) {
								dist=currentalien.dist;
								if (Math.random() < 0.03) {
									currentalien.left=!currentalien.left;
								}
								if (currentalien.left) {
									currentalien.rotation+=Math.random();
								} else {
									currentalien.rotation-=Math.random();
								}

								if (Math.random() < 0.02) {
									Misc.sounds.getSoundItem("alien").play();
								}
								
							}
							float[] newpos=MathLib.vectorMoveFoward(backgrounditemx,backgrounditemy,currentalien.rotation,dist);
							currentalien.x=newpos[0];
							currentalien.y=newpos[1];
							setXYPos(currentalien.position,(float)currentalien.x,(float)currentalien.y);
							currentalien.position.visible=true;
							currentalien.position.roll=-currentalien.rotation;
						}
						// This test sees the local dist. On refreshes that hit the cap it equals
						// the orbit radius, so here it passes only on updates where the 20% branch
						// did not run.
						if (dist>currentalien.dist) {
							if (!currentalien.dead) {
								currentalien.canhit=true;
								// The chance per update is level/2 * 20/60000. At level 2 that is
								// 1/3000, roughly one missile per minute at 50 updates per second,
								// and only once the score is over 2000.
								float alienmissileprob=(float) (level/2f);
								if (alienmissileprob>0) {
									if (playing && !missile.getActive() && score>2000) {
										if (Math.random() < alienmissileprob*(DELAY/60000.0)) {
											initMissile(false);
										}
									}
								}
							}
							for (int j=0;j<MAX_SHOTS;j++) {
								if (photons[j].getActive()) {
									if (currentalien.isColliding(photons[j])) {
										currentalien.dead=true;
										currentalien.canhit=false;
										photons[j].setActive(false);
										Misc.sounds.getSoundItem("aliendead").play();
										currentalien.movetick=System.currentTimeMillis();
										setScore(score+ALIEN_POINTS);
										// A kill also gives a 10% chance of a bonus ship, which
										// pushes the score threshold for the next earned ship
										// forward too.
										if (Math.random() < 0.1) {
											newShipScore+=NEW_SHIP_POINTS;
											setShipsLeft(shipsLeft+1);
											extrashipSound.play();
										}
									}
								}
							}
							if (!currentalien.dead && ship.getActive() && hyperCounter<=0) {
								if (currentalien.isColliding(ship)) {
									shipDie();
								}
							}
						} else {
							currentalien.canhit=false;
						}
					}
				} else {
					currentalien.position.visible=false;
				}
			}
		}
	}

	/**
	 * Swaps the ship between its plain and thrusting models. The new model copies the ship's alive
	 * state, and setXY and setRotation are re-applied so it shows at the current pose.
	 */
	void setThruster(boolean visible) {
		boolean alive=ship.getActive();
		if (visible) {
			ship.position=positionthruster;
			ship.position.visible=alive;
			positionship.visible=false;
			// The newly attached Position still holds its old pose until these calls copy x, y and
			// rotation onto it.
			ship.setXY(ship.x,ship.y);
			ship.setRotation(ship.rotation);
		} else {
			ship.position=positionship;
			ship.position.visible=alive;
			positionthruster.visible=false;
			ship.setXY(ship.x,ship.y);
			ship.setRotation(ship.rotation);
		}
	}
	
	/**
	 * up is cleared after the next update, so each call gives one update of thrust. The thruster
	 * model stays until 250 ms pass without another request.
	 */
	void thrustersOn() {
		uptick=System.currentTimeMillis();
		up=true;
		setThruster(true);
		thrustersSound.play();
	}

	void thrustersOnReverse() {
		uptick=System.currentTimeMillis();
		down=true;
		setThruster(true);
		thrustersSound.play();
	}

	/**
	 * Called from execute once 250 ms pass since the last thrust request.
	 */
	void thrustersOff() {
		setThruster(false);
		uptick=-1;
	}

	/**
	 * Converts game coordinates to renderer coordinates: x=400 with width 800 gives rawx -1,
	 * y=ytop gives rawy -1/ratio, and depth is fixed at 2.
	 */
	void setXYPos(Position position, float x, float y) {
		position.rawx=-2*x/width;
		position.rawy=-(y/ytop)*(1/ Misc.renderer.ratio);
		position.rawz=2f;
	}

	/**
	 * Sets the alpha of the first texture of the first live object of each background and
	 * background item, skipping any that have none.
	 */
	void setBackgroundAlpha(float alpha) {
		for (int i=0;i<backgrounds.length;i++) {
			if (backgrounds[i].objectsLive.size()>0) {
				if (backgrounds[i].objectsLive.get(0).textures.size()>0) {
					backgrounds[i].objectsLive.get(0).textures.get(0).alpha=alpha;
				}
			}
		}
		for (int i=0;i<backgrounditems.length;i++) {
			if (backgrounditems[i].objectsLive.size()>0) {
				if (backgrounditems[i].objectsLive.get(0).textures.size()>0) {
					backgrounditems[i].objectsLive.get(0).textures.get(0).alpha=alpha;
				}
			}
		}
	}

	/**
	 * lasttick paces the game updates; nextbeattick and lastbeat1 pace and alternate the
	 * background beat. Both times start at -1, so the first beat and update happen at once.
	 */
	long lasttick=-1,nextbeattick=-1;
	int lastbeat1=0;
	boolean beat1;

	/**
	 * Per-frame entry point. When tick is false and the game is not paused, it plays the beat and,
	 * at most once per DELAY, advances the world. Rocks and the alien also move on the splash
	 * screen; everything else runs only during play. It also hands out bonus ships and saucers and
	 * starts the next wave.
	 */
	@Override
	void execute(boolean tick) {
		super.execute(tick);
		// The step between waves: with full set it rebuilds at once; otherwise it waits until
		// AdMob reports no dialog showing.
		if (showingAdmob) {
			if (full || !AdMob.isShowing()) {
				initAsteroids();
				initAlien();
				showingAdmob=false;
			} 
		} else 
			if (!pause && !tick) {
				if (playing) {
					// The beat interval shrinks as rocks speed up: at speed 1.0 factor is 0.95,
					// giving 960 ms, and at 4.8 it is 200 ms.
					float factor=1f-(asteroidsSpeed-MIN_ROCK_SPEED)/(MAX_ROCK_SPEED-MIN_ROCK_SPEED);
					int beattime=(int) (200+800*factor);
					if (System.currentTimeMillis()-nextbeattick>beattime) {
						if (beat1) {
							beat1Sound.stop();
							beat2Sound.stop();
							if (lastbeat1==0) {
								beat2Sound.play();
							} else if (lastbeat1==1) {
								beat1Sound.play();
							}
						} else {
							beat2_1Sound.stop();
							beat2_2Sound.stop();
							if (lastbeat1==0) {
								beat2_1Sound.play();
							} else if (lastbeat1==1) {
								beat2_2Sound.play();
							}
						}
						// lastbeat1 alternates 0,1,0,1 so the two sounds of the chosen pair take
						// turns.
						lastbeat1++;
						if (lastbeat1>=2) {
							lastbeat1=0;
						}
						nextbeattick=System.currentTimeMillis();
					}
				} else {
					setBackgroundAlpha(0.5f);
				}
				// Game state advances at most once per DELAY ms, in play and out of it.
				if (System.currentTimeMillis()-lasttick>DELAY) {
					updateAsteroids();
					updateAlien(); 
					lasttick=System.currentTimeMillis();
					if (playing) {
						updatePhotons();
						updateExplosions();
						updateShip();
						updateUfo();
						updateMissile();
						// The one-shot re-placement that initShip requested through initship.
						if (initship) {
							ship.setXY(ship.x,ship.y);
							initship=false;
						}

						lasttick=System.currentTimeMillis();

						// uptick is refreshed by each thrust request, so the thruster model stays
						// while requests keep arriving within 250 ms of each other.
						if (uptick>0 && (System.currentTimeMillis()-uptick>250)) {
							thrustersOff();
						}
						// Thrust flags last one update; see thrustersOn.
						up=down=false;

						if (score>highScore) {
							highScore=score;
						}

						// A bonus ship every NEW_SHIP_POINTS (after 5000, 10000, ...). Only one is
						// given per update, even if the score jumped past several thresholds.
						if (score>newShipScore) {
							newShipScore+=NEW_SHIP_POINTS;
							setShipsLeft(shipsLeft+1);
							extrashipSound.play();
						}

						if (playing) {
							// Every NEW_UFO_POINTS a new saucer wave of UFO_PASSES passes begins,
							// but only if no saucer is on screen; otherwise the check repeats on
							// later updates.
							if (score>newUfoScore && !ufo.getActive()) {
								newUfoScore+=NEW_UFO_POINTS;
								ufoPassesLeft=UFO_PASSES;
								initUfo();
							}
						}

						// Once the last fragment is gone, STORM_PAUSE updates (about 2 s) pass
						// before the next wave.
						if (asteroidsLeft<=0) {
							asteroidsCounter--;
							if (asteroidsCounter<=0) {
								// The rocks are rebuilt on a later execute call through
								// showingAdmob, so initAsteroids sees the new level set below.
								showingAdmob=true;
								if (!full) {
									String congrats[]={"Congratulations","Great","Way to go"};
									String msg="<html><b>You've reached level "+(level+1)+".<br><font color='#8888FF'>"+congrats[MathLib.random(congrats.length)]+"!</font></b></html>";
									String msg2=null,msg2url=null;
									int rnd=MathLib.random(5);
									if (rnd==0) {
										msg2="Check out Invaders";
										msg2url="https://play.google.com/store/apps/details?id=com.example.invaders";
									} else if (rnd==1) {
										msg2="Check out Missile Defence";
										msg2url="https://play.google.com/store/apps/details?id=com.example.missile";
									} else if (rnd==2) {
										msg2="Check out Tetra";
										msg2url="https://play.google.com/store/apps/details?id=com.example.tetra";
									} else if (rnd==3) {
										msg2="Check out Android Chomp";
										msg2url="https://play.google.com/store/apps/details?id=com.example.chomp";
									} else if (rnd==4) {
										msg2="Check out Romanov Tetra";
										msg2url="https://play.google.com/store/apps/details?id=com.example.romanov";
									}

									AdMob.dialog(msg,"Check out ad free Planetoids","https://play.google.com/store/apps/details?id=com.example.planetoidsfull",msg2,msg2url,0,true);
								}
								// The level rises before the rocks are rebuilt, so the next wave's
								// rock count comes from the new level.
								setLevel(level+1);
								levelSound.play();
								stopMissile();
							}
						}
					}
				}
			}
	}
	
	/**
	 * An alien sprite with its own state: whether it is killed and whether it can currently be
	 * hit, the time its current phase began, its orbit radius, and which way its heading drifts.
	 */
	class Alien extends AsteroidsSprite {
		boolean dead,canhit;
		long movetick=-1;
		float dist;
		boolean left;
		Alien(Position position) {
			super(position);
		}
	}

	/**
	 * A game object tied to one scene Position. Game-space x, y and rotation are kept here and
	 * mirrored into the Position, and visibility doubles as the active flag.
	 */
	class AsteroidsSprite {
		/**
		 * radius is the collision radius; maxradius is the full size used to scale the model, so a
		 * half-size rock has radius 10.5 and scale 0.5.
		 */
		float x,y,rotation,deltaAngle,deltaX,deltaY,radius=21,maxradius=21,angle;
		Position position;
		int type,explosionCounter;
		boolean asteroidIsSmall;

		AsteroidsSprite(Position position) {
			this.position=position;
		}

		/**
		 * Hiding the Position both removes the sprite from view and marks it inactive.
		 */
		void setActive(boolean active) {
			position.visible=active;
		}

		boolean getActive() {
			return position.visible;
		}

		/**
		 * Keeps the renderer position and the game coordinates in step.
		 */
		void setXY(float x,float y) {
			setXYPos(position,x,y);
			this.x=x;
			this.y=y;
		}

		void setRotation(float rotation) {
			position.roll=-rotation;
			this.rotation=rotation;
		}

		/**
		 * Changing the radius also rescales the model relative to maxradius.
		 */
		void setRadius(float radius) {
			this.radius=radius;
			position.scale=radius/maxradius;
		}

		/**
		 * Moves the sprite one update, wrapping it across screen edges. It returns true when any
		 * wrap happened, which ends shots and debris.
		 */
		boolean advance() {
			angle+=deltaAngle;
			if (angle<0) {
				angle+=2*Math.PI;
			}
			if (angle>2*Math.PI) {
				angle-=2*Math.PI;
			}
			// Both axes are wrapped separately, so a sprite can wrap horizontally and vertically
			// in the same update.
			boolean wrapped=false;
			setXY(x+deltaX,y);
			if (x<-width/2) {
				setXY(x+width,y);
				wrapped=true;
			}
			if (x>width/2) {
				setXY(x-width,y);
				wrapped=true;
			}
			// Positive deltaY moves the sprite toward -y. Only the field changes here; the
			// renderer position picks it up on a wrap below or on the next setXY call.
			y-=deltaY;
			if (y<-height/2) {
				setXY(x,y+height);
				wrapped=true;
			}
			if (y>height/2) {
				setXY(x,y-height);
				wrapped=true;
			}
			return wrapped;
		}

		/**
		 * Circle overlap: the ship (radius 10) and a large rock (21) collide when their centres
		 * are under 31 units apart.
		 */
		boolean isColliding(AsteroidsSprite asteroidSprite) {
			return MathLib.vectorDistance(asteroidSprite.x,asteroidSprite.y,x,y)<radius+asteroidSprite.radius;
		}

	}
}
