/*
 * Plays a rock-shooting arcade game in an 800-unit-wide world centred on the origin, drawn through
 * Position objects from the shared object list. initialise2 creates every sprite once, and shots,
 * rocks, fragments, saucer and missile reuse those objects for the rest of the session. Each call
 * to execute advances the world at most once per DELAY milliseconds, in the order rocks, shots,
 * fragments, ship, saucer, missile, and then applies scoring, bonus ships, saucer spawns and level
 * changes. Touch, fling and key handlers only set rotation, fire, or raise the up/down flags,
 * which the next tick consumes and clears. While playing is false, only the rocks keep moving
 * behind the splash texts.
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

public class GameAsteroids extends GameBase {

	/**
	 * With DELAY at 20 ms, FPS is 50, so the tick counts below are SCRAP_COUNT 100 (2 s),
	 * HYPER_COUNT 50, MISSLE_COUNT 200 and STORM_PAUSE 100. Speeds are world units per tick: rocks
	 * move from 0.8 to 4.8 and the ship at most 6.
	 */
	int DELAY = 20;
	int FPS = Math.round(1000/DELAY);
	int MAX_SHOTS = 8;
	int MIN_ROCKS = 4;
	int MAX_ROCKS = 8;
	int MAX_SCRAP = 40;
	int SCRAP_COUNT = FPS * 2;
	int HYPER_COUNT = FPS;
	int MISSLE_COUNT = FPS * 4;
	int STORM_PAUSE = FPS * 2;
	float MIN_ROCK_SPEED = 40/(float)FPS;
	float MAX_ROCK_SPEED = 240/(float)FPS;
	float MAX_ROCK_SPIN = 3.1415926535f/(float)FPS;
	int MAX_SHIPS = 3;
	int UFO_PASSES = 3;
	float SHIP_SPEED_STEP = 50/(float)FPS;
	float MAX_SHIP_SPEED = 1.25f*MAX_ROCK_SPEED;
	/**
	 * 0.45/50 = 0.009 is the chance per tick that an eligible saucer launches a missile, so one
	 * launch comes about every 111 ticks on average.
	 */
	float MISSLE_PROBABILITY = 0.45f/(float)FPS;
	/**
	 * asteroidsLeft counts live rocks, split pieces included, and the wave ends when it reaches
	 * zero. asteroidsCounter then counts down ticks before the next wave.
	 */
	int asteroidsLeft;
	int asteroidsCounter;
    int asteroidsPerLevel;
    float asteroidsSpeed;
	int level;
	/**
	 * width is fixed at 800 and height follows the renderer's aspect ratio. ytop is half the
	 * height and is used to map y to the screen.
	 */
	int width;
	int height;
	int ytop;

    int highScore;
    StatItem beginItem;
    StatItem highscoreItem;
    StatItem scoreItem;
    StatItem splashItem;
    
    Button btPause;
    Button btHyper;
    
	SoundItem crashSound;
	SoundItem fireSound;
	SoundItem thrustersSound;
	SoundItem explosionSmallSound;
	SoundItem explosionLargeSound;
	SoundItem extrashipSound;
	SoundItem beat1Sound;
	SoundItem beat2Sound;
	SoundItem saucerSound;
	SoundItem missleSound;
	SoundItem hyperspaceSound;

	int BIG_POINTS = 25;
	int SMALL_POINTS = 50;
	int UFO_POINTS = 250;
	int MISSLE_POINTS = 500;
	/**
	 * Each threshold is raised by its step once passed. Extra ships therefore come above 5000,
	 * 10000 and so on, and saucers above 2750, 5500 and so on.
	 */
	int newShipScore;
	int NEW_SHIP_POINTS  = 5000;
	int newUfoScore;
	int NEW_UFO_POINTS = 2750;
	
	/**
	 * photonIndex and explosionIndex are ring cursors into photons and explosions, so the next
	 * slot used replaces the oldest one.
	 */
	long photonTime;
	int photonIndex;
	int explosionIndex;
	int score;
	int shipsLeft;
	/**
	 * shipCounter counts respawn-delay ticks after a death. missleCounter and ufoCounter are
	 * remaining lifetime ticks. While hyperCounter is above zero the ship cannot be hit and the
	 * missile stops steering.
	 */
	int shipCounter;
	int missleCounter;
	int ufoCounter;
	int ufoPassesLeft;
    int hyperCounter;
	boolean showingAdmob;
	
	AsteroidsSprite ufo;
    AsteroidsSprite missle;
	/**
	 * When full is true, the between-level wait ends on the next call and no dialog is shown.
	 */
	boolean full = true;
	boolean playing;
	boolean pause = false;
	/**
	 * up and down are one-tick thrust requests cleared after each update. uptick is when thrust
	 * last began, or -1, and is used to drop the thruster image after 250 ms.
	 */
	boolean up = false;
	boolean down = false;
	long uptick = -1;
	
	AsteroidsSprite ship;
	/**
	 * These are two drawable shapes for the one ship. setThruster points ship.position at one of
	 * them and hides the other.
	 */
	Position positionship;
	Position positionthruster;
	AsteroidsSprite[] photons = new AsteroidsSprite[MAX_SHOTS];
    AsteroidsSprite[] asteroids = new AsteroidsSprite[MAX_ROCKS];
    Position[] shipslefticon ;
    AsteroidsSprite[] explosions = new AsteroidsSprite[MAX_SCRAP];

    @Override
    void initialise2() {
    	// Loads the HUD stats and the saved high score, creates one object per sprite, then starts
    	// a game and at once stops it, so the splash shows over drifting rocks. The camera is
    	// pinned at the origin and player turning and moving are disabled. The two buttons are
    	// added hidden, and startGame shows them.
    	super.initialise2();

    	scoreItem = Misc.stats.getStat("score");
    	splashItem = Misc.stats.getStat("asteroidtext");
    	beginItem = Misc.stats.getStat("begin");
    	highscoreItem = Misc.stats.getStat("highscore");
    	highScore = Misc.settings.getInt("highscore",0);
    	width = 800;
    	// Example: with a ratio of 1.6, height is 500 and ytop is 250, so y runs from -250 to 250.
    	height = (int) (  width / Misc.renderer.ratio );
    	ytop = height/2;
    	
    	positionship = Misc.objectList.createObject("ship");
    	positionthruster = Misc.objectList.createObject("shipthruster");
    	positionthruster.visible = false;
        ship = new AsteroidsSprite(positionship);
        ufo = new AsteroidsSprite(Misc.objectList.createObject("ufo"));
        missle = new AsteroidsSprite(Misc.objectList.createObject("missle"));
        
        int i;
    	for (i=0;i<MAX_SHOTS;i++) {
    		photons[i]=new AsteroidsSprite(Misc.objectList.createObject("photon"));
    	}
    	for (i=0;i<MAX_ROCKS;i++) {
    		asteroids[i]=new AsteroidsSprite(Misc.objectList.createObject("asteroid"));
    	}
    	for (i=0;i<MAX_SCRAP;i++) {
    		explosions[i]=new AsteroidsSprite(Misc.objectList.createObject("explosion"));
    	}
    	
        initGame();
        // initGame sets playing to true. Calling setPlaying(false) right after it leaves the
        // sprites reset but switches to the idle splash.
        setPlaying(false);  
        
        Camera.mudturn = 0;
        Camera.setXY(0, 0, 0);
        Camera.setCurXY(0, 0, 0);
        You.canturn = false;
        Movement.canmove = false;
        Camera.pitch = 0;
    	fireSound = Misc.sounds.getSoundItem("fire");
    	thrustersSound = Misc.sounds.getSoundItem("thrust");
    	explosionSmallSound = Misc.sounds.getSoundItem("explosionsmall");
    	explosionLargeSound = Misc.sounds.getSoundItem("explosionlarge");
    	saucerSound = Misc.sounds.getSoundItem("saucer");
    	beat1Sound = Misc.sounds.getSoundItem("beat1");
    	beat2Sound = Misc.sounds.getSoundItem("beat2");
    	crashSound = Misc.sounds.getSoundItem("crash");
    	extrashipSound = Misc.sounds.getSoundItem("extraship");
    	hyperspaceSound = Misc.sounds.getSoundItem("hyperspace");
    	
        btPause = new Button(Misc.mudclient3D );
        btPause.setVisibility(View.GONE);
        btPause.setText("Pause");
        btPause.setTextColor(Color.parseColor("#FFFFFF"));
        btPause.setBackgroundColor(Color.parseColor("#222222"));
        btPause.setFocusable(false);
        RelativeLayout dialoglayout = (RelativeLayout)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "relativeLayout1"));
        dialoglayout.addView(btPause);
        btPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Pausing toggles only while playing, and execute returns early while pause is
        		// set.
        		if (playing) {
        			pause = !pause;
        			if (pause){
        				Toast.makeText(Misc.mContext,"Game Paused",10).show();
        			}
        		}
            }
        });

        btHyper = new Button(Misc.mudclient3D );
        btHyper.setVisibility(View.GONE);
        btHyper.setText("H");
        btHyper.setTextColor(Color.parseColor("#FFFFFF"));
        btHyper.setBackgroundColor(Color.parseColor("#222222"));
        btHyper.setFocusable(false);
        dialoglayout.addView(btHyper);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btHyper.getLayoutParams();
        params.setMargins(100, 0, 0, 0);
        btHyper.setLayoutParams(params);

        btHyper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (playing){
            		// Five ticks of hyperspace: the ship cannot be hit for about 100 ms, and then
            		// updateShip moves it to a random spot.
            		hyperCounter = 5;
                	hyperspaceSound.play();
            	}
            }
        });

    }

        
    public void initGame() {
        
        // Resets the score, lives, rock speed, rock count and bonus thresholds, then clears every
        // sprite pool. initAsteroids runs before level is set to 1, so when it sizes the next wave
        // it sees the previous game's level, which is 0 on the first game.
        setScore(0);
        setShipsLeft(MAX_SHIPS);
        asteroidsSpeed = MIN_ROCK_SPEED;
        asteroidsPerLevel = MIN_ROCKS;
        newShipScore = NEW_SHIP_POINTS;
        newUfoScore =NEW_UFO_POINTS; 
        
        initShip();
        initPhotons();
        stopUfo();
        stopMissle();
        initAsteroids();
        initExplosions();
        
    	setPlaying(true);
    	level=1;
    	photonTime = System.currentTimeMillis();
    }
    
    void endGame() {
        // Hides the ship, saucer and missile. stopShip also takes a life if any remain and
        // restarts shipCounter.
        setPlaying(false);
        stopShip();
        stopUfo();
        stopMissle();
    }


    
    
    /**
     * Pairs one drawable Position with game-space state. x and y are world units with the origin
     * at the centre, and rotation is in degrees, stored negated in position.roll. radius drives
     * both collision and the drawn scale relative to maxradius.
     */
    class AsteroidsSprite {
    	Position position;
        float x,y,angle,rotation,deltaX,deltaY,deltaAngle,radius=21,maxradius=21;
        int explosionCounter;
        boolean asteroidIsSmall;
    	
    	AsteroidsSprite(Position p) {
    		position = p;
    	}
    	
    	void setActive(boolean active){
    		position.visible = active;
    	}
    	boolean getActive(){
    		return position.visible;
    	}

    	void setXY(float x, float y) {
    		// All movement goes through this method, which keeps the drawn object and the game
    		// coordinates in step.
    		setXYPos(position, x, y);
    		this.x = x;
    		this.y = y;
    	}

    	void setRotation(float r) {
    		position.roll = -r;
    		rotation = r;
    	}

    	void setRadius(float r) {
    		radius = r;
    		// With the default maxradius of 21, a radius of 10.5 draws at half size.
    		position.scale = r/maxradius;
    	}

    	/**
    	 * Moves by deltaX and deltaY once and wraps across the edges, so leaving one side enters
    	 * the opposite one. Example: at x = 399 with deltaX 3, x becomes 402, exceeds 400, and is
    	 * moved to -398. The angle spins by deltaAngle and is kept within 0 to 2π.
    	 */
    	boolean advance() {
    		
    		// returns true if object has wrapped around 
    		
            angle += deltaAngle;
            if ( angle < 0 ) 
                angle += Math.PI * 2;
            if ( angle > Math.PI * 2 ) 
                angle -= Math.PI * 2; 
            
            boolean wrapped = false;
            
			setXY(x+deltaX,y);

			if (x < -width/2) {
				setXY(x+width,y);
				wrapped = true;
            }
			if (x > width/2) {
				setXY(x-width,y);
				wrapped = true;
            }		

			// y drops by deltaY, so a positive deltaY moves down. Unless y wraps, the drawn object
			// picks up the new y at the first setXY of the next advance.
			y -= deltaY;

			if (y < -height/2)	{
				setXY(x,y+height);
				wrapped = true;
            }
			if (y > height/2) {
				setXY(x,y-height);
				wrapped = true;
            }
			
			return wrapped;
		}

		boolean isColliding(AsteroidsSprite s2)	{
			// returns true if the two sprites are colliding 
			return ( MathLib.vectorDistance( s2.x, s2.y, x, y ) < 
                    ( radius + s2.radius ) );
		}

    }

        
    void initShip() {
        // Centres the ship facing rotation 0 with no speed or spin. radius is set directly to 10,
        // not through setRadius, so the drawn scale is unchanged. initship asks execute to write
        // the position once more on the next tick.
        ship.setActive(true);
        ship.setRotation(0);
        ship.deltaAngle = 0;
        ship.setXY(0,0);   
        ship.radius = 10 ;
        ship.deltaX = 0;
        ship.deltaY = 0;
        initship = true;
        hyperCounter = 0;
    }

    
    public void updateShip() {
        
    	// Thrust adds one SHIP_SPEED_STEP (1 unit) along the facing, and with no input the speed
    	// decays by 1% per tick. At rotation 0, dx is 0 and dy is -1, and since advance subtracts
    	// deltaY, the ship moves toward positive y.
    	float dx = (float)(SHIP_SPEED_STEP * -Math.sin( Math.toRadians( ship.rotation - 180 ) ));
    	float dy = (float)(SHIP_SPEED_STEP * Math.cos(  Math.toRadians( ship.rotation - 180 ) ));
    	
        if ( up ) {
            ship.deltaX += dx; 
            ship.deltaY += dy; 
        }
        else if ( down ) {
            ship.deltaX -= dx; 
            ship.deltaY -= dy; 
        } 
        else {
           ship.deltaX *= .99;
           ship.deltaY *= .99;
        }
        
        if ( up || down) {
            float speed = (float)Math.sqrt( ship.deltaX * ship.deltaX +  
                                   ship.deltaY * ship.deltaY );
            // Above MAX_SHIP_SPEED (6), the whole velocity is replaced by 6 along the facing, or
            // against it when reversing, so any sideways drift is dropped.
            if ( speed > MAX_SHIP_SPEED ) {
               	dx = (float)(MAX_SHIP_SPEED * -Math.sin( Math.toRadians( ship.rotation - 180 ) ));
            	dy = (float)(MAX_SHIP_SPEED * Math.cos(  Math.toRadians( ship.rotation - 180 ) ));
            	
            	if (up) ship.deltaX = dx;
            	else ship.deltaX = -dx;

            	if (up) ship.deltaY = dy;
            	else ship.deltaY = -dy;
            }
        }
        
        if ( ship.getActive() ) {
            ship.advance();
            
            // Every collision check requires hyperCounter <= 0, so the ship cannot be hit while
            // this counts down. When it reaches zero the ship jumps to a random spot, which also
            // happens after a respawn.
            if (hyperCounter>0){
            	hyperCounter--;
            	if (hyperCounter<=0){
            		ship.setXY((float)(Math.random() * width), (float)(Math.random() * height));
            	}
            }
        }
        else {
            // While the ship is dead, this counts down the 100-tick delay, then respawns with
            // HYPER_COUNT (50 ticks) of hyperspace or ends the game when no lives are left.
            // Starting from MAX_SHIPS 3, stopShip lowers shipsLeft to 2, 1 and then 0, so with no
            // bonus ships the third death ends the game.
            if ( --shipCounter <= 0 ) {
                if ( shipsLeft > 0 ) {
                    initShip();
                    hyperCounter = HYPER_COUNT;
                }
                else {
                	endGame();
                }
            }
        }
    }

    
    
    public void stopShip() { 
        // Marks the ship dead, starts the respawn countdown and takes a life, never going below
        // zero.
        ship.setActive(false);
        shipCounter = SCRAP_COUNT;
        if (shipsLeft>0) setShipsLeft(shipsLeft-1);
		if (thrustersSound != null) thrustersSound.stop();
    }
    
    
    void initPhotons() {
        // Hides every shot and gives it a 1-unit collision radius. The cursor restarts at 0, so
        // fire uses slot 1 first.
        for (int i = 0; i < MAX_SHOTS; i++) {
            photons[i].setActive(false);
            photons[i].radius = 1 ;
        }
        photonIndex = 0;
    }
    
    
    public void initMissle() {
        // Launches from the saucer's current position with no speed, and guideMissle sets the
        // velocity on its first tick. The missile lives for MISSLE_COUNT (200) ticks.
        missle.setActive(true);
        missle.setRotation(0);
        missle.deltaAngle = 0;
        missle.setXY(ufo.x, ufo.y);
        missle.deltaX = 0;
        missle.deltaY = 0;
        missle.radius = 1;
        missleCounter = MISSLE_COUNT;
		if (missleSound != null) missleSound.play();
    }

    public void updateMissle() {
        // The lifetime is decremented before moving, so a launch with 200 moves on 199 ticks. A
        // shot hit removes both and scores 500. Touching a ship that is not in hyperspace destroys
        // the ship, saucer and missile.
        if ( missle.getActive() ) {
        	
           if (--missleCounter > 0) {
                guideMissle();
                missle.advance();
                for (int i = 0; i < MAX_SHOTS; i++) {
                    if ( missle.getActive() && photons[i].getActive()) {
                        if ( missle.isColliding( 
                                photons[i] ) ) {
                    		if (crashSound!=null) crashSound.play();
                            explode(missle);
                            
                            stopMissle();
                            photons[i].setActive(false);
                            setScore(score + MISSLE_POINTS);
                        }
                    }
                }
                if ( missle.getActive() && ship.getActive() && hyperCounter<=0) {
                    if ( ship.isColliding( missle ) ) {
                		if (crashSound!=null) crashSound.play();
                        explode(ship);
                        stopShip();
                        stopUfo();
                        stopMissle();
                    }
                }
            }
            else stopMissle();
        }
        
    }

        
    public void guideMissle() {

		// Re-aims every tick at the ship's current position, at 0.75 of MAX_ROCK_SPEED (3.6 units
		// per tick). Example: dx = 1, dy = 1 gives atan 1 = π/4, negated to -π/4, then -3π/4, so
		// deltaX ≈ 2.55 and deltaY ≈ -2.55, which advance turns into +2.55 in y, toward the ship.
		// When the ship is dead or in hyperspace, the previous velocity is kept.
		if (ship.getActive() && hyperCounter<=0){
		    
        	double dx = ship.x - missle.x;
        	double dy = ship.y - missle.y;
        	double angle = 0.0;
        	
        	if (dx != 0) {
        		angle = Math.atan((Math.abs(dy)/Math.abs(dx)));
    			if (dy > 0) angle=-angle;
    			if (dx < 0) angle = Math.PI - angle; 
        	} else // Prevent Divide By Zero
            {
                if (dy < 0) {
                    angle = -0.5*Math.PI;
                } else {
                    angle = 0.5*Math.PI;
                }
            }
            angle = angle - 0.5*Math.PI;
     
            missle.angle = (float)angle;
            missle.deltaX = (float)(0.75 * MAX_ROCK_SPEED * -Math.sin(missle.angle) );
            missle.deltaY = (float)(0.75 * MAX_ROCK_SPEED * (Math.cos(missle.angle)) );
				
		}
    }

    public void stopMissle() {
        missle.setActive(false);
        missleCounter = 0;
        if (missleSound != null) missleSound.stop();
    }

    
    public void initAsteroids() {
        
        // The first asteroidsPerLevel slots become full-size rocks and the rest are hidden. Half
        // the rocks start at x = ±400 with y in [0, height), the others at y = ±height/2 with x in
        // [0, 800). Each velocity component is uniform in [0, asteroidsSpeed) with a random sign.
        for (int i = 0; i < MAX_ROCKS; i++) {
            asteroids[i].setRadius(asteroids[i].maxradius); 
            asteroids[i].setActive(i < asteroidsPerLevel); 
            asteroids[i].setRotation(0);
            asteroids[i].deltaAngle = (float)Math.random() * 2 * MAX_ROCK_SPIN - MAX_ROCK_SPIN;
       
		    if (Math.random() < .5) {
		    	int x=0;
		    	if (Math.random() < 0.5) x=-(int) (width/2f);
		    	else x=(int) (width/2f);
		    	asteroids[i].setXY(x,(float)Math.random() * height);		        	
		    }
		    else {
		    	int y=0;
		    	if (Math.random() < 0.5) y=(int) (height/2f);
		    	else y=-(int) (height/2f);
		    	asteroids[i].setXY((float)Math.random() * width, y);
		    }
            
            asteroids[i].deltaX = (float)Math.random() * asteroidsSpeed;
            if (Math.random() < 0.5) asteroids[i].deltaX = -asteroids[i].deltaX;
            asteroids[i].deltaY = (float)Math.random() * asteroidsSpeed;
            if (Math.random() < 0.5) asteroids[i].deltaY = -asteroids[i].deltaY;
            
            asteroids[i].asteroidIsSmall = false;
        }
        asteroidsCounter = STORM_PAUSE;
        asteroidsLeft = asteroidsPerLevel;
        // After the wave is placed, speed rises by 0.2 per wave until it reaches MAX_ROCK_SPEED.
        // The count for the next wave becomes 4 + level/2, capped at 8, so level 3 gives 5.
        if ( asteroidsSpeed < MAX_ROCK_SPEED ) {
            asteroidsSpeed+=.2;
        }
        if ( asteroidsPerLevel < MAX_ROCKS) {
            asteroidsPerLevel = Math.min(MAX_ROCKS, MIN_ROCKS + (int) (level / 2.0));
        }
    }
    
	@Override
	void onTouch(MotionEvent e) {
	}

	void rotate(int x,int y){
		// Turns the ship to face the touched point, converted to world units.
		float[] newpos = screenXYtoGameXY(x,y);
    	float angle = MathLib.getAngleBetweenPoints(new float[]{ship.x,ship.y},newpos);
    	ship.setRotation(angle);
	}
    float[] screenXYtoGameXY(int x,int y){
		// Maps pixels to world units, with the screen centre at the origin and y flipped. Example:
		// on a 1080-pixel-wide screen, x = 1080 gives 800·540/1080 = 400, the right edge. y = 0,
		// the top, gives +height/2.
		float newx = width  * (float) (x-Renderer.width/2.0)/Renderer.width;
		float newy = -height * (float) (y-Renderer.height/2.0) /Renderer.height;
		return new float[]{newx,newy};
    }
    
    void fire(){
    	// Shots reuse an 8-slot ring, so a ninth shot replaces the oldest one still flying. Each
    	// leaves the ship's centre at twice MAX_ROCK_SPEED (9.6 units per tick) along the same
    	// facing that thrust uses.
    	if (fireSound!=null) fireSound.play();
    	
        photonTime = System.currentTimeMillis();
    	
    	photonIndex++;
        if (photonIndex >= MAX_SHOTS) {
            photonIndex = 0;
        }
        photons[photonIndex].setActive(true);
		photons[photonIndex].setXY(ship.x,ship.y);
		photons[photonIndex].deltaX = MAX_ROCK_SPEED * 2 * -(float)Math.sin( Math.toRadians( ship.rotation - 180 ) );
		photons[photonIndex].deltaY = MAX_ROCK_SPEED * 2 * (float)Math.cos( Math.toRadians( ship.rotation - 180 ) );
    }
    
    void startGame(){
		// initGame already sets playing; this also shows the pause and hyperspace buttons.
		initGame();
		setPlaying(true);
		btPause.setVisibility(View.VISIBLE);
		btHyper.setVisibility(View.VISIBLE);
    }

	@Override
	void onDown(MotionEvent e) {
    	// While playing, a tap aims and fires. When idle, a tap on any HUD stat item starts a
    	// game.
    	if (playing){
    		rotate((int)e.getX(),(int)e.getY());
            fire();
    	}
    	else {
    		StatItem statItem = Misc.stats.getByTouch((int)e.getX(),(int)e.getY());
			if (statItem != null){
				startGame();
			}
    	}
	}

	@Override
	void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	if (playing){
    		rotate((int)e2.getX(),(int)e2.getY());
    	}
	}

	@Override
	void onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
    	// A fling sets the facing along the swipe, from its start point to its end point, and
    	// thrusts for one tick.
    	if (playing){
    		float newpos1[] = screenXYtoGameXY((int)e1.getX(),(int)e1.getY());
    		float newpos2[] = screenXYtoGameXY((int)e2.getX(),(int)e2.getY());
        	float angle = MathLib.getAngleBetweenPoints(newpos1,newpos2);
        	ship.setRotation(angle);
        	thrustersOn();
    	}
	}

	@Override
	void onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
        // Each press of left or right turns the ship by 8 degrees.
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	ship.setRotation(ship.rotation+8);
        	break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        	ship.setRotation(ship.rotation-8);
        	break;
        case KeyEvent.KEYCODE_DPAD_UP:
        	thrustersOn();
        	break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        	thrustersOnReverse();
        	break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
    		// There is no break here: centre starts a game when idle and then falls through to
    		// fire.
    		if (!playing) startGame();
        case KeyEvent.KEYCODE_SPACE:
            fire();
    		break;
        }	
	}

	@Override
	void onPause() {
		// Saves the high score whenever the game pauses, so initialise2 can read it back later.
		super.onPause();
        SharedPreferences.Editor editor = Misc.settings.edit();
        editor.putInt("highscore", highScore);
        editor.commit();
	}

	@Override
	void reset() {
		// Clears the high score, refreshes the splash text through setPlaying, and restarts a game
		// that is running.
		super.reset();
        highScore = 0;
        setPlaying(playing);
        if (playing) initGame();
	}


	void setScore(int score){
		// The score text changes only when the stat has a HUD text item, but the field is always
		// set.
		if (scoreItem.hudTextItem!=null) scoreItem.hudTextItem.setText(""+score,null);
		this.score = score;
	}

	void setShipsLeft(int shipsLeft){
		// Clears the old life icons with clearObjectsLive. It then creates one ship object per
		// life, 20 units apart from x = -380 and 70 units below the top. With zero lives no new
		// icons are made.
		this.shipsLeft = shipsLeft;
		if (shipslefticon != null) {
            for (int i = shipslefticon.length-1; i >=0; --i) {
            	shipslefticon[i].clearObjectsLive() ;
            }
		}

		if (shipsLeft>0){
    		shipslefticon = new Position[shipsLeft];
    		for (int i=0;i<shipsLeft;i++){
    			shipslefticon[i] = Misc.objectList.createObject("ship");
    			setXYPos(shipslefticon[i],-width/2 + i*20 + 20,ytop-70);
    		}
		}
	}
	void setPlaying(boolean playing){
		// The ship is shown only while playing, and the splash, begin and high-score texts only
		// while idle. The method returns early when the splash stat is missing, and then ship
		// visibility is left unchanged.
		this.playing = playing;
    	
    	if (splashItem == null) return;
    	if (splashItem.hudSpriteItem !=null) {
        	ship.setActive(playing);
        	splashItem.hudSpriteItem.visible = !playing;
        	beginItem.hudTextItem.visible = !playing;
        	highscoreItem.hudTextItem.visible = !playing;
        	if (!playing) highscoreItem.hudTextItem.setText("High Score " + highScore,null);
    	}
	}
    

    void updatePhotons() {
        
        for (int i = 0; i < MAX_SHOTS; i++) {
            if ( photons[i].getActive() ) {
                // A shot vanishes as soon as it wraps across an edge, so its range is one crossing
                // of the world.
                if ( photons[i].advance() ) {
                	photons[i].setActive(false);
                }
        	 }
        }
	}
    
    
    void initUfo() {
        // Starts one saucer pass from the top or bottom edge at a random x in [-800, 800), at a
        // speed from 2.4 to 4.8. A pass that starts at the top has its deltaY negated. ufoCounter
        // is the ticks needed to cover one world width at the horizontal speed, so deltaX 3 gives
        // 266.
        ufo.setActive(true);
        
        float angle = (float)(Math.random()*Math.PI/4-Math.PI/2);
        float speed =  (float)(MAX_ROCK_SPEED / 2.0f + Math.random() * (MAX_ROCK_SPEED / 2.0f));
        ufo.deltaY = (float)(speed*-Math.sin(Math.toRadians(angle-180)));
        ufo.deltaX = (float)(speed*Math.cos(Math.toRadians(angle-180)));

	    if (Math.random() < .5) {
	    	ufo.setXY((float)(2 * Math.random() * width -width),height/2f);
	        ufo.deltaY = -ufo.deltaY;
	    }
	    else {
	    	ufo.setXY((float)(2 * Math.random() * width -width),-height/2f);
	    }

        if ( saucerSound != null ) {
        	saucerSound.play();
        }

        ufoCounter = (int)Math.abs(width/ufo.deltaX);
    }



    void updateUfo() {
    	
        // When a pass runs out of ticks, another pass starts until ufoPassesLeft, which is 3 when
        // execute spawns the saucer, is used up. A shot hit scores 250. A missile may launch only
        // when none is active, the ship is alive and not in hyperspace, and the saucer is more
        // than 120 units (4.8·50/2) away along x or y. Even then it launches with probability
        // 0.009 per tick.
        if ( ufo.getActive() ) {
           if (--ufoCounter <= 0) {
               if (--ufoPassesLeft > 0) {
                    initUfo();
               }
               else {
                    stopUfo();
               }
            
            }
           
            if ( ufo.getActive() ) {
                ufo.advance();
                for (int i = 0; i < MAX_SHOTS; i++) {
                    if ( ufo.getActive() && photons[i].getActive() ) {
                        if (ufo.isColliding( photons[i] ) ) {
                        	if (crashSound!=null) crashSound.play();
                            explode(ufo);
                            stopUfo();
                            photons[i].setActive(false);
                            setScore(score + UFO_POINTS);
                        }
                    }
                }
                
                int d = (int)Math.max( Math.abs( ufo.x - ship.x ), 
                                   Math.abs( ufo.y - ship.y ) );
                if ( ship.getActive() && hyperCounter<=0 && ufo.getActive() && 
                        !missle.getActive() &&
                        d > MAX_ROCK_SPEED * FPS/2.0f && 
                        Math.random() < MISSLE_PROBABILITY ) {
                    initMissle();
                }
            }
        }
    }
    
    
    void stopUfo() {
        // Hides the saucer and cancels any remaining passes.
        ufo.setActive(false);
        ufoCounter = 0;
        ufoPassesLeft = 0;
        if (saucerSound!=null) saucerSound.stop();
    }


    void initSmallAsteroids(int n) {
      // Splits rock n into up to two half-size rocks at its position, using the first inactive
      // slots. The caller has already hidden rock n, so its own slot can be reused. With fewer
      // free slots, fewer pieces appear. Each piece adds to asteroidsLeft, so a big rock with two
      // free slots gives a net +1.
      int count = 0;
        float tempX = asteroids[n].x;
        float tempY = asteroids[n].y;
        
        for (int i = 0; i < MAX_ROCKS && count < 2; i++) {
            if ( !asteroids[i].getActive() ) {
                asteroids[i].setRadius(asteroids[i].maxradius /2.0f); 
                asteroids[i].setActive(true); 
                asteroids[i].setRotation(0);
                asteroids[i].deltaAngle = (float)(Math.random() * 2 * MAX_ROCK_SPIN - MAX_ROCK_SPIN);
                asteroids[i].setXY(tempX,tempY);
                asteroids[i].deltaX = (float)(Math.random() * 2 * asteroidsSpeed - asteroidsSpeed);
                asteroids[i].deltaY = (float)(Math.random() * 2 * asteroidsSpeed - asteroidsSpeed);
                asteroids[i].asteroidIsSmall = true;
                count++;
                asteroidsLeft++;
            }
        }
    }

    
    void updateAsteroids() {
        
        // For each live rock, this moves it, tests every shot and then tests the ship. Big rocks
        // score 25 and split, small rocks score 50 and are gone. It also runs while idle, so rocks
        // drift behind the splash.
        for (int i = 0; i < MAX_ROCKS; i++) {
            if ( asteroids[i].getActive() ) {
                asteroids[i].advance();
                
                for (int j = 0; j < MAX_SHOTS; j++) {
                    if ( photons[j].getActive() ) {
                        if ( asteroids[i].getActive() && 
                                asteroids[i].isColliding( photons[j] ) ) {
                            asteroidsLeft--;
                            asteroids[i].setActive(false);
                            photons[j].setActive(false);
                            explode(asteroids[i]);
                            
                            if ( !asteroids[i].asteroidIsSmall ) {
                            	setScore(score + BIG_POINTS);
                                initSmallAsteroids(i);
                                explosionLargeSound.play();
                            }
                            else {
                            	setScore(score + SMALL_POINTS);
                            	explosionSmallSound.play();
                            }
                        }
                    }
                }
                
                // A rock kills the ship only outside hyperspace, and the saucer and missile are
                // cleared along with it.
                if ( ship.getActive() && hyperCounter<=0 && asteroids[i].getActive() ) {
                    if ( asteroids[i].isColliding( ship ) ) {
                		if (crashSound!=null) crashSound.play();
                        explode(ship);
                        stopShip();
                        stopUfo();
                        stopMissle();
                    }
                }
            }
        }
    }

    
    void initExplosions() {
        // Hides all 40 fragments and resets the ring cursor.
        for (int i = 0; i < MAX_SCRAP; i++) {
            explosions[i].setActive(false);
            explosions[i].explosionCounter = 0;
        }
        explosionIndex = 0;
    }
    

    void explode(AsteroidsSprite s) {
        // Sends out 8 fragments from the 40-slot ring, so a fifth overlapping explosion starts
        // reusing the first one's pieces. Each velocity component is the average of a random value
        // in [-4.8, 4.8] and the source's own velocity, so the pieces drift with the destroyed
        // object.
        for (int i = 0; i < 8; i++) {
            explosionIndex++;
            if (explosionIndex >= MAX_SCRAP) {
                explosionIndex = 0;
            }
            explosions[explosionIndex].setActive(true);
            explosions[explosionIndex].setXY(s.x,s.y);
            explosions[explosionIndex].deltaAngle = (float)(4 * (Math.random() * 2 * MAX_ROCK_SPIN - MAX_ROCK_SPIN));
            explosions[explosionIndex].deltaX = (float)((Math.random() * 2 * MAX_ROCK_SPEED - MAX_ROCK_SPEED + s.deltaX) / 2.0);
            explosions[explosionIndex].deltaY = (float)((Math.random() * 2 * MAX_ROCK_SPEED - MAX_ROCK_SPEED + s.deltaY) / 2.0);
            explosions[explosionIndex].explosionCounter = SCRAP_COUNT;
        }
    }
    


    public void updateExplosions() {
          // A fragment disappears when it wraps, or when its counter drops below zero, which is
          // after 101 updates from SCRAP_COUNT 100.
          for (int i = 0; i < MAX_SCRAP; i++) {
            if (explosions[i].getActive() ) {
                if ( explosions[i].advance() ) {
                	explosions[i].setActive(false);
                }
                if (--explosions[i].explosionCounter < 0) {
                	explosions[i].setActive(false);
                }
            }
        }
    }

	void setThruster(boolean active){
		// Swaps which Position draws the ship. The newly used one gets the current alive state and
		// has x, y and rotation written in, because each Position keeps its own placement. The
		// other Position is hidden.
		boolean alive = ship.getActive();
		if (active){
			ship.position = positionthruster;
			ship.position.visible = alive;
			positionship.visible =false;
		ship.setXY(ship.x,ship.y);
		ship.setRotation(ship.rotation);
		
		}
		else {
			ship.position = positionship;
			ship.position.visible = alive;
			positionthruster.visible = false;
		ship.setXY(ship.x,ship.y);
		ship.setRotation(ship.rotation);
		}
	}
	void thrustersOn(){
		// Thrust is a one-tick impulse: up is cleared after the next update, and execute switches
		// the thruster image off 250 ms after uptick.
		uptick = System.currentTimeMillis();
		up = true;
		setThruster(true);
		thrustersSound.play();
	}
	void thrustersOnReverse(){
		uptick = System.currentTimeMillis();
		down = true;
		setThruster(true);
		thrustersSound.play();

	}
	void thrustersOff(){
		setThruster(false);
		// Setting uptick to -1 stops execute from checking the thrust timeout.
		uptick = -1;
	}
	
	void setXYPos(Position position,float x,float y){
		// x is scaled by 2/width and negated, so x = 400 maps to -1. y is divided by ytop and by
		// the renderer ratio, then negated. Depth is fixed at 2.
		position.rawx = (-2 * x / width) ;
		position.rawy = -( y / ytop) * (1/Misc.renderer.ratio);
		position.rawz = 2;
	}
	
	/**
	 * initship requests one extra position write on the tick after initShip. lasttick gates
	 * updates at DELAY, and nextbeattick and lastbeat1 drive the alternating two-note beat.
	 */
	boolean initship = false;
	long lasttick = -1;
	long nextbeattick = -1;
	boolean lastbeat1 = false;
    @Override
	void execute(boolean byUITick) {
    	super.execute(byUITick);

        // While the between-level flag is set, each call only waits. Once the dialog is gone, or
        // none was shown, the next wave is placed.
        if (showingAdmob){
        	if (full || !AdMob.isShowing()){
            	showingAdmob = false;
        		initAsteroids();
        	}
        	return;
    	}
        
    	if (pause) return;
    	
    	if (playing ) {
    		// as asteroids get faster, heart beat gets faster
    		float factor = 1 - (asteroidsSpeed - MIN_ROCK_SPEED ) / (MAX_ROCK_SPEED - MIN_ROCK_SPEED );
        	if (System.currentTimeMillis() - nextbeattick > (int) (factor*800 + 200)) {
        		if (lastbeat1) {
        			beat1Sound.stop();
        			beat2Sound.play();
        		} 
        		else {
        			beat2Sound.stop();
        			beat1Sound.play();
                }
        		lastbeat1 = !lastbeat1;
        		nextbeattick = System.currentTimeMillis();
        	}
    	}

        // updateAsteroids runs even while idle; the other updates run only during play.
        if (System.currentTimeMillis() - lasttick > DELAY) {
            updateAsteroids();
            lasttick = System.currentTimeMillis();

        	if (playing){
	            updatePhotons();
	            updateExplosions();
                updateShip();
                updateUfo();
                updateMissle();
                if ( initship) {
                    ship.setXY(ship.x,ship.y);
                    initship = false;
                }
        		lasttick = System.currentTimeMillis();

                // The thruster image stays on for 250 ms after the last input. up and down are
                // cleared, so each input adds only one speed step.
                if ((uptick >0) && (System.currentTimeMillis() - uptick > 250)){
                	thrustersOff();
                }
                up = false;
                down = false;

                if ( score > highScore ) {
                    highScore = score;
                }

                // At most one extra ship is given per tick, and then the threshold moves up by
                // 5000.
                if ( score > newShipScore ) {
                    newShipScore += NEW_SHIP_POINTS;
                    setShipsLeft(shipsLeft+1);
                    extrashipSound.play();
                }
                
                // A saucer appears only when none is flying, and it gets three passes.
                if ( playing && score > newUfoScore && !ufo.getActive()) {
                    newUfoScore += NEW_UFO_POINTS; 
                    ufoPassesLeft = UFO_PASSES;
                    initUfo();
                }

                // After the last rock is destroyed, STORM_PAUSE (100 ticks) passes. Then the
                // between-level flag makes execute wait before initAsteroids builds the next wave,
                // and level goes up by one.
                if ( asteroidsLeft <= 0 ) {
                    if ( --asteroidsCounter <= 0 ) {
                    	showingAdmob=true;
                    	if (!full) {
                    		String[] congrats = new String[]{"Congratulations","Great","Way to go"};
                    		AdMob.dialog("<html><b>You made it past level " + level + ".<br>" + congrats[MathLib.random(congrats.length)] + "!</b><br></html>","Check out the ad free version","https://play.google.com/store/apps/details?id=com.example.asteroidsfull","Check out Classic Invaders","https://play.google.com/store/apps/details?id=com.example.invaders",0,true);
                    	}
                        level++;
                    }
                }
        	}
        }
	}


}
