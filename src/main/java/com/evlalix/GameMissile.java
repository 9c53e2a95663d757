/*
 * Runs a missile-defence game on a playfield fixed at 800 units wide, with a height that follows
 * the renderer's aspect ratio; every object is placed through setXYPos. execute runs each frame
 * and acts on state: a splash demo, a four-second start screen, play, a tally of leftover missiles
 * and then of surviving cities, and game over, after which the splash returns. During play, enemy
 * shots, splitters, planes, UFOs and bombs live in screenObjects and explosions live in
 * detonations. Each frame draws them, removes finished ones, turns finished missiles into
 * detonations and tests every detonation against every enemy. The shared clock seconds advances
 * only inside execute and fakeContinue, so all drawables freeze while paused.
 */
package com.evlalix;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Vector;

public class GameMissile extends GameBase {

	enum GameState {GS_SPLASH, GS_START, GS_PLAYING, GS_MISSILES, GS_CITIES, GS_GAMEOVER}
	
	boolean full = true;
	/**
	 * Time in ms when the current state began; the splash flashing, the four-second start delay
	 * and the restart after the wave dialog are all measured from it.
	 */
	long statetick = -1;
	RelativeLayout dialoglayout;
	Button btPause;
	/**
	 * True while the between-wave dialog is up; execute does nothing else until it closes.
	 */
	boolean showingAdmob;
	StatItem bonuscitiesItem;
	SoundItem fireSound, clickSound, click2Sound, explosionSound, levelSound, ufoSound, planeSound;
	/**
	 * Live explosions, kept apart from screenObjects so that each one can be tested against every
	 * enemy.
	 */
	Vector<Drawable> detonations;
	Vector<Drawable> screenObjects;
	Handler handler;
	long oldTimer;
	long timer;
	/**
	 * Game clock in seconds that every drawable reads through getTime; it grows only by the frame
	 * lapse added in execute and fakeContinue.
	 */
	double seconds;
	double missilePerSecond;
	GameState state;
	int level;
	int score;
	int highScore;
	/**
	 * Score multiplier set by setLevel: 1 for waves 1 and 2, 2 for 3 to 5, 3 for 6 and 7, 4 for 8
	 * and 9, and 5 after that.
	 */
	int pointfactor;
	/**
	 * Bombs dropped in this wave; wave 7 allows only one.
	 */
	int donebombs;
	int enemy_fires_left; // in current level
	SoundItem lowSound;
	SoundItem introSound;
	ImageButton imageButton1;
	ImageButton imageButton2;
	StatItem points1textItem;
	StatItem defendtextItem;
	StatItem pointstextItem;
	StatItem scoreItem;
	StatItem highscoreItem;
	StatItem bonusItem;
	StatItem bonusmissilesItem;
	StatItem beginItem;
	StatItem gameOverStat;
	int MISSILES_PER_BASE = 12;
	boolean donemissilecolor;

	boolean[] activeBases = new boolean[3]; 
	/**
	 * Missiles left per base, kept in step with the visible rack icons by setActiveBaseMissiles.
	 */
	int [] activeBaseMissiles = new int[3];

	/**
	 * Base x positions, filled in initialise2 as 75, 370 and 750 on the 800-wide field.
	 */
	int [] basepos = new int[3];
	/**
	 * Pairs of (x, y offset) for the six cities; the offset is added to cityy.
	 */
	int [] citypos = new int[] { 
		140, 7, 230,7, 300,7, 
		460, 7, 560, 7, 650, 7
	};
	/**
	 * Object count that tooMany tests against: level/2+8, which gives 8 at wave 1 and 10 at wave
	 * 5.
	 */
	int maxperlevel;
	int size = 3;
	Position terrain;
	
	int width, height;
	
	/**
	 * Tally count from the previous frame, so a click sounds only when the count changes.
	 */
	int prevnumdone = -1;
	
	Position [] backgrounds; 
	Position plane;
	Position [] domes;
	Position [] domesdestroyed;
		
	/**
	 * Missile icons per base, shown as a rack next to each dome.
	 */
	Position [][] bases = new Position[3][MISSILES_PER_BASE];
	Position [] cities = new Position[6];
	Position [] citiesdestroyed = new Position[6];
	/**
	 * Arrows placed 40 units above each city, flashed during the splash demo.
	 */
	Position [] downarrows = new Position[6];
	Position crosswhite;
	Position crossblue;
	
	/**
	 * y of the city row, height + fudgey(-45), which is 0.91 of the height.
	 */
	float cityy;
	StatItem pluscitiestextItem;
	StatItem bonuscitytextItem;
	StatItem [] citytextItem = new StatItem[size];
	boolean[] activeCities = new boolean[6];
	
	Color3f terraincolordefault = new Color3f(0f, 0.8f, 0f);
	Color3f terraincolor = Color3f.GREEN;
	Color3f missilecolor = Color3f.CYAN;
	Color3f bonuscolor;
	Color3f scorecolor;
	Color3f backgroundcolor;
	Color3f pausecolor;
	Color3f friendlyfiretrailcolor;
	Color3f missiletrailcolor;
	boolean pause = false;
	/**
	 * Time a shot was fired; the blue cross shows for 300 ms from it.
	 */
	long firetick = -1;
	/**
	 * Start of the 600 ms white-cross blink that follows the blue cross.
	 */
	long firewhitetick = -1;
	/**
	 * Time the last city fell; the game-over animation and the return to the splash are timed from
	 * it.
	 */
	long gameovertick = -1;
	/**
	 * Start of the bonus tally; the tally states derive how many items to count from the ms
	 * elapsed since it.
	 */
	long nextleveltick = -1;
	
	/**
	 * Sets both stamps to now, so the next frame's lapse starts from zero and time spent paused or
	 * waiting is never added to seconds.
	 */
	void pauseOff() {
		oldTimer = System.currentTimeMillis();
		timer = System.currentTimeMillis();
	}
	
	/**
	 * Picks a target x for an enemy: 5% of the time one of the bases, otherwise one of the six
	 * city slots whether or not that city still stands, jittered by up to 15 units either way. For
	 * example, the slot at 460 yields a value between 445 and 475.
	 */
	float pickRandCityBase() {
		float diff = 30;
		if (Math.random()<0.05) {
			return basepos[MathLib.random(3)]+(float)(Math.random()*diff)-diff/2;
		} else {
			return (float) citypos[MathLib.random(activeCities.length)*2] + (float) (Math.random() * diff) - diff / 2;
		}
	}
	
	/**
	 * Prepares the wave: multiplier, quota of enemy shots, full racks, plane or UFO schedule, bomb
	 * count, object limit and background. Wave 3 gets a quota of 7+2 = 9 shots, and the background
	 * cycles through the three images, so wave 4 reuses the first one.
	 */
	void setLevel(int level)
	{
		this.level = level;
		nextplanetick = -1;
		nextufotick = -1;
		
		int numpointfactor = 0;
		
		if (level == 1 || level == 2) numpointfactor = 1;
		else if (level == 3 || level == 4 || level == 5) numpointfactor = 2;
		else if (level == 6 || level == 7) numpointfactor = 3;
		else if (level == 8 || level == 9) numpointfactor = 4;
		else numpointfactor = 5;

		pointfactor = numpointfactor;
		
		// The handler reapplies the multiplier text and colours once the textures exist.
		handler.sendEmptyMessage(0);

		enemy_fires_left =ENEMY_FIRES_PER_LEVEL+(level-1);
		
		oldTimer = 0;
		timer = System.currentTimeMillis();

		for (int i=0; i<activeBases.length; i++) {
			setActiveBaseMissiles(i, MISSILES_PER_BASE);
			setActiveBase(i, true);
		}

		setBaseCityPositions();
		
		// From wave 2 a plane is due at once, and from wave 5 a coin toss picks a plane or a UFO.
		// The tick is only checked during play, so the craft appears when the start screen ends.
		if (level == 2) {
			nextplanetick = System.currentTimeMillis();
		} else if (level==3 || level==4) {
			nextplanetick = System.currentTimeMillis();
		} else if (level >= 5) {
			if (Math.random()<0.5) {
				nextplanetick = System.currentTimeMillis();
			} else {
				nextufotick = System.currentTimeMillis();
			}
		}
		donebombs = 0;
		donemissilecolor = false;
		maxperlevel = level/2+8;
		
		for (int i=0; i<backgrounds.length; i++) {
			backgrounds[i].visible = false;
		}
		backgrounds[(level-1)%backgrounds.length].visible = true;
	}

	/**
	 * Starts a new game at wave 1 with all six cities restored and a zero score. setLevel must run
	 * before setStart, because setStart shows the pointfactor that setLevel computes.
	 */
	private void restartGame()
	{
		clearAllScreenObjects();

		for(int i = 0; i < activeCities.length; i++)
		{
			setActiveCity(i, true);
		}

		missilePerSecond = 0.5;
		seconds = 0;
		setScore(0);
		
		setLevel(1);
		setStart();
	}
	
	/**
	 * Puts cities, ruins and arrows back in their slots and rebuilds each base rack; the tally
	 * states move these objects, so this runs at every new wave.
	 */
	void setBaseCityPositions() {
		for (int i=0; i<6; i++) {
			setXYPos(cities[i], citypos[i*2], cityy+citypos[i*2+1]);
			setXYPos(citiesdestroyed[i], citypos[i*2], cityy+citypos[i*2+1]);

			setXYPos(downarrows[i], citypos[i*2], cityy+citypos[i*2+1]-40);
		}

		int offset = 55;
		for (int i = 0; i < activeBases.length; i++)
		{
			for(int j = 0; j < MISSILES_PER_BASE; j++)
			{
				// Icons pair up in columns 4 units apart: j=0 and 1 sit at the base x, j=2 and 3
				// at +4, and so on up to +20. The first six step up one unit each (height-65,
				// height-66, ...), and the last six step down from height-69 to height-64.
				int xint = ((j / 2) * 4);
				if (j < MISSILES_PER_BASE/2) setXYPos(bases[i][j], basepos[i]+xint, height - 10 - j - offset);
				else setXYPos(bases[i][j], basepos[i]+xint, height - 20 + j - offset);
			}
		}
		
	}

	int ENEMY_FIRES_PER_LEVEL=7; 
	
	/**
	 * Draws a trail as one stretched object: it is centred on the midpoint, its length is scaled
	 * by the end-to-end distance relative to width, and it is rolled to the angle between the
	 * ends.
	 */
	void drawLine(Position line, float x1, float y1, float x2, float y2) {

		setXYPos(line, (x1+x2)/2, (y1+y2)/2);
		
		line.objectsLive.get(0).scalex = 0.013f;
		line.objectsLive.get(0).scalez = (MathLib.vectorDistance(x1, y1, x2, y2)*2) / width;

		float angle = MathLib.getAngleBetweenPoints(new float[] {x1, y1}, new float[] {x2, y2});
		line.roll = angle;

		line.visible = true;
	}
	
	boolean tooMany() {
		return (screenObjects.size() > maxperlevel);
	}
	
	/**
	 * The scale is the radius relative to width, so a radius of 80 gives 0.1.
	 */
	void drawDisk(Position disk, float x, float y, float radius)
	{
		disk.visible = true;
		setXYPos(disk, x, y);
		disk.scale = radius/width;
	}
	
	/**
	 * Detaches the drawable's render objects and marks them for deletion before dropping it from
	 * the list. Callers walk the lists backwards, so a removal does not skip the next item.
	 */
	void removeObject(Vector<Drawable> list, Drawable d) {
		d.positionclone.clearObjectsLive();
		d.positionclone.delete = true;
		if (d.positionclone2 != null) {
			d.positionclone2.clearObjectsLive();
			d.positionclone2.delete = true;
		}
		list.remove(d);
	}
	
	/**
	 * Maps 0..500 design units onto the playfield width: fudgex(500) is 800 and fudgex(146) is
	 * 233.6.
	 */
	float fudgex(float x) {
		return width*x/500;
	}

	/**
	 * The same mapping for height: fudgey(450) is 0.9 of the height.
	 */
	float fudgey(float y) {
		return height*y/500;
	}

	void setActiveCity(int ind, boolean active) {
		cities[ind].visible = active;
		citiesdestroyed[ind].visible = !active;
		activeCities[ind] = active;
	}

	/**
	 * Deactivating also empties the rack, so setActiveBaseMissiles labels the base as gone.
	 */
	void setActiveBase(int ind, boolean active) {
		if (!active)
			setActiveBaseMissiles(ind, 0);
		
		activeBases[ind] = active;
		domes[ind].visible = active;
		domesdestroyed[ind].visible = !active;
	}
	
	/**
	 * Shows the first missiles icons and updates the base label. A count of zero also marks the
	 * base inactive, which makes FriendlyFire skip it. The warning sound plays only when the count
	 * is set to exactly 3, so a falling count sounds it once.
	 */
	void setActiveBaseMissiles(int ind, int missiles) { 
		
		for (int i=0; i<MISSILES_PER_BASE; i++) {
			bases[ind][i].visible = (i<missiles);
		}
		if (missiles<=0) {
			activeBases[ind] = false;
			citytextItem[ind].hudTextItem.setText("GONE", null);
		} else if (missiles<=3) {
			citytextItem[ind].hudTextItem.setText("LOW", null);
			if (missiles == 3) lowSound.play();
		} else {
			citytextItem[ind].hudTextItem.setText(" ", null);
		}
		activeBaseMissiles[ind] = missiles;
	}
	
	/**
	 * Shows the wave intro with its multiplier and stamps statetick; execute switches to play 4
	 * seconds later. The arrows are hidden here because they only flash in the splash demo.
	 */
	void setStart() {
		state = GameState.GS_START;
		scoreItem.hudTextItem.visible = true;
		highscoreItem.hudTextItem.visible = true;
		beginItem.hudSpriteItem.visible = false;
		
		pointstextItem.hudTextItem.visible = true;
		points1textItem.hudTextItem.visible = true;
		points1textItem.hudTextItem.setText(""+pointfactor, null);

		defendtextItem.hudTextItem.visible = true;
		pluscitiestextItem.hudTextItem.visible = true;
			
		setXYPos(crossblue, width/2, height/2);
		
		for (int i=0; i<6; i++) {
			downarrows[i].visible = false;
		}

		setScore(score);
		setHighScore(highScore);
		
		statetick = System.currentTimeMillis();
		
		setBackgroundAlpha(1f);
	}
	
	/**
	 * Sets alpha on the first texture of each background and skips any that are not loaded yet;
	 * 0.5 dims the screen for the tally and for game over.
	 */
	void setBackgroundAlpha(float alpha) {
		for (int i=0; i<backgrounds.length; i++) {
			if (backgrounds[i].objectsLive.size()>0 && backgrounds[i].objectsLive.get(0).textures.size()>0) {
				backgrounds[i].objectsLive.get(0).textures.get(0).alpha = alpha;
			}
		}
	}
	
	void clearAllScreenObjects() {
		for (int i=screenObjects.size()-1; i>=0; i--) {
			removeObject(screenObjects, screenObjects.get(i));
		}
		for (int i=detonations.size()-1; i>=0; i--) {
			removeObject(detonations, detonations.get(i));
		}
		
		crossblue.visible = false;
		crosswhite.visible = false;
	}
	
	/**
	 * Resets colours to their defaults, clears every shot and explosion, and shows full racks and
	 * all cities for the demo. The demo itself starts in execute once all icons have textures.
	 */
	void setSplash() {
		
		state = GameState.GS_SPLASH;
		beginItem.hudSpriteItem.visible = true;

		pointstextItem.hudTextItem.visible = false;
		points1textItem.hudTextItem.visible = false;
		bonuscitytextItem.hudTextItem.visible = false;
		defendtextItem.hudTextItem.visible = true;
		pluscitiestextItem.hudTextItem.visible = true;
				
		missiletrailcolor = Color3f.RED;
		friendlyfiretrailcolor = Color3f.NAVY;
		scorecolor = Color3f.RED;
		terraincolor = terraincolordefault;
		bonuscolor = Color3f.BLUE;
		backgroundcolor = Color3f.BLACK;
		missilecolor = Color3f.CYAN;
		pausecolor = Color3f.BLUE;
		
		clearAllScreenObjects();
		
		for (int i = 0; i < activeBases.length; i++)
		{
			domes[i].visible = true;
			domesdestroyed[i].visible = false;
			
			for(int j = 0; j < MISSILES_PER_BASE; j++) {
				bases[i][j].visible = true;
			}
			setActiveBase(i, true);
			setActiveBaseMissiles(i, MISSILES_PER_BASE);
		}

		for (int i=0; i<6; i++) {
			cities[i].visible = true;
			citiesdestroyed[i].visible = false;
		}

		statetick = System.currentTimeMillis();
		handler.sendEmptyMessage(0);
		
	}

	public double getTime() {
		return seconds;
	}
	
	/**
	 * Spawns an enemy shot from the top; about 30% of them are Splitters.
	 */
	public void enemyFire() {

		if (Math.random() > 0.7) {
			screenObjects.add(new Splitter());
		} else {
			screenObjects.add(new EnemyFire());
		}
	}

	/**
	 * Spawns an enemy shot from a given point; planes and splitters use this.
	 */
	public void enemyFire(float x, float y) {
		screenObjects.add(new EnemyFire(x, y));
	}
	
	/**
	 * Destroys any active base or city whose centre lies within basewidth/2, which is 40 units, of
	 * x; y is not checked. Detonations call this once, halfway through, when they start at ground
	 * level.
	 */
	public void testForImpact(float x, float y) {
		for (int i = 0; i < 3; i++)
		{
			if (x > (basepos[i] - basewidth/2) && x < (basepos[i] + basewidth/2) && activeBases[i])
			{
				setActiveBase(i, false);
			}
		}
		
		for (int i = 0; i < 6; i++)
		{
			if (x > (citypos[i*2] - basewidth/2) && x < (citypos[i*2] + basewidth/2) && activeCities[i])
			{
				setActiveCity(i, false);
			}
		}
	}
	
	boolean isBaseActive(int i) {
		return activeBases[i];
	}
	
	@Override
	void onTouch(MotionEvent e) 
	{
	}

	/**
	 * Converts the touch to game units and ignores it below height + fudgey(-75), the bottom 15%
	 * of the screen. The blue cross marks the target, and firetick starts its 300 ms display.
	 */
	void fire(int x, int y)  {
		
		float[] newpos = screenXYtoGameXY(x, y);
		if (newpos[0]<width && newpos[1]<height+fudgey(-75)) {
			crossblue.visible = true;
			crosswhite.visible = false;
			firetick = System.currentTimeMillis();
			setXYPos(crosswhite, newpos[0], newpos[1]);
			setXYPos(crossblue, newpos[0], newpos[1]);
			screenObjects.add(new FriendlyFire(newpos[0], newpos[1]));
		}
	}
	
	@Override
	void onDown(MotionEvent e) 
	{
		// Touches fire only during play. On the splash, a touch on any HUD stat starts a new game;
		// in other states touches do nothing.
		if (state==GameState.GS_PLAYING) {
			fire((int)e.getX(), (int)e.getY());
		} else {
			StatItem b = Misc.stats.getByTouch((int)e.getX(), (int)e.getY());
			if (b!=null) {
				if (state==GameState.GS_SPLASH) {
					restartGame();
				}
			}
		}
	}
	
	@Override
	void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
	}
	
	@Override
	void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
	}
	
	@Override
	void onKeyDown(int keyCode, KeyEvent msg) 
	{
	}

    /**
     * Writes the high score to shared preferences; initialise2 reads it back under the same key.
     */
    @Override
	void onPause()
	{
		super.onPause();
		
		SharedPreferences.Editor editor = Misc.settings.edit();
		editor.putInt("highscore", highScore);
		editor.commit();	
	}
	
	@Override
	void configopen() {
		super.configopen();
		pause = true;
	}

	/**
	 * pauseOff keeps the time spent in the config screen out of the next lapse.
	 */
	@Override
	void configclose() {
		super.configclose();

		pause = false;
		pauseOff();
	}
	
	/**
	 * Clears only the in-memory best; the stored value changes at the next onPause.
	 */
	@Override
	void reset() {
		super.reset();
		highScore = 0;
	}
	
	/**
	 * Skips the HUD when its text item is missing but still stores the value.
	 */
	void setScore(int score) {
		if (scoreItem.hudTextItem!=null) scoreItem.hudTextItem.setText(""+score, this.scorecolor);
		this.score = score;
	}

	void setHighScore(int score) {
		if (highscoreItem.hudTextItem!=null) highscoreItem.hudTextItem.setText(""+score, this.scorecolor);
		this.highScore = score;
	}
	
	
	/**
	 * Maps game units to render space. x runs from +1 at the left edge to -1 at the right, so
	 * x=400 gives 0. y runs from -1/ratio at the top to +1/ratio at the bottom, at a fixed depth
	 * of 2. Exceptions are printed and swallowed.
	 */
	void setXYPos(Position p, float x, float y) {
		try {
			p.rawx = (-2*((x/width)-0.5f));
			p.rawy = -2*((((height-y)/height)-0.5f))/Misc.renderer.ratio;
			p.rawz = 2;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Error: " + e.getMessage());
		}
	}
	
	/**
	 * Scales a touch from renderer pixels to game units; on a renderer 1600 pixels wide, x=800
	 * maps to 400.
	 */
	float [] screenXYtoGameXY(int x, int y) {
		float newx = ((float)width*x)/Renderer.width;
		float newy = ((float)height*y)/Renderer.height;
		return new float[] {newx, newy};
	}

	/**
	 * Returns true only when every rack icon has a live object with at least one texture; it
	 * changes nothing.
	 */
	boolean setMissileColor() {

		boolean donemissile = true;
		for (int i=0; i<activeBases.length; i++) {
			for (int j=0; j<MISSILES_PER_BASE; j++) {
				if (bases[i][j].objectsLive.size()>0 &&  bases[i][j].objectsLive.get(0).textures.size()>0) {
					
				} else {
					donemissile = false;
				}
			}
		}
		return donemissile;
	}
	
	long lastsplashtick = -1;
	@Override
	void execute(boolean tick) {

		super.execute(tick);
		
		// While the dialog is up nothing moves. Once it closes, or at once when full is set, the
		// background is restored and statetick restarts, so the start screen gets its full 4
		// seconds.
		if (showingAdmob) {
			if (full || !AdMob.isShowing()) {
				showingAdmob = false;
				setBackgroundAlpha(1f);
				statetick = System.currentTimeMillis();

				levelSound.play();
			}
		
		} else {
			
			// gameovertick is -1 outside game over, but gameOverStat is set only 6 to 9 s into
			// game over, so this fires 15 s after the last city falls and returns to the splash.
			if (System.currentTimeMillis()-gameovertick >= 15000 && gameOverStat!=null) {
				Misc.storyBoards.disable(true);
				setBackgroundAlpha(0.5f);
				gameOverStat = null;
				gameovertick = -1;
				setSplash();
			}
			
			if (!tick) {
				if (state==GameState.GS_SPLASH) {
					if (donemissilecolor) {
						
						boolean flash;
						// Arrows flash with a one-second on and one-second off rhythm.
						if (((int)(((System.currentTimeMillis()-statetick)/1000f))%2)==0) flash = true; else flash = false;
						for (int i=0; i<activeCities.length; i++) {
							downarrows[i].visible = flash;
						}
						
						// dist is elapsed ms / 8, so the cross moves 125 units per second toward
						// its target whatever the frame rate.
						float dist = (System.currentTimeMillis()-lastsplashtick)/8f;
						float [] newpos = MathLib.vectorLerpByDist(new float[] {crossbluex, crossbluey}, new float [] {crossbluetox, crossbluetoy}, dist);
						crossbluex = newpos[0];
						crossbluey = newpos[1];
						setXYPos(crossblue, crossbluex, crossbluey);

						// Within 5 units of its target, the cross fires a demo shot there and
						// picks a new target in the top 80% of the screen. FriendlyFire spends
						// missiles only during play, so the racks stay full.
						if (MathLib.vectorDistance(crossbluex,  crossbluey, crossbluetox, crossbluetoy)<5) {
							crossbluetox = (float)Math.random()*width;
							crossbluetoy = (float)Math.random()*height*0.8f;

							lastcrossbluex = crossbluex;
							lastcrossbluey = crossbluey;

							screenObjects.add(new FriendlyFire(crossbluex, crossbluey));
							setXYPos(crosswhite, lastcrossbluex, lastcrossbluey);
						}

						// lastcrossbluex stays -1 until the first demo shot, so the white cross
						// only blinks, in 100 ms steps, after one.
						if (lastcrossbluex>0) {
							if (((int)(((System.currentTimeMillis()-statetick)/100f))%2)==0) flash = true; else flash = false;
							crosswhite.visible = flash;
						}
						
						fakeContinue(true);
						
						lastsplashtick = System.currentTimeMillis();
						return;
					} else {
						// Until every icon has a texture this check repeats each frame. Once they
						// are ready, the racks and cities are placed, the cross gets a random
						// start and target, and the clock restarts from zero.
						donemissilecolor = setMissileColor();
						if (donemissilecolor) {
								setBaseCityPositions();
								for (int i=0; i<activeCities.length; i++) {
									downarrows[i].visible = true;
								}
								
								donemissilecolor = true;

								crossblue.visible = true;
								crossbluex = (float)Math.random()*width;
								crossbluey = (float)Math.random()*height*0.8f;
								setXYPos(crossblue, crossbluex, crossbluey);
								
								crossbluetox = (float)Math.random()*width;
								crossbluetoy = (float)Math.random()*height*0.8f;

								lastsplashtick = System.currentTimeMillis();
								lastcrossbluex = -1;
								lastcrossbluey = -1;
								crosswhite.visible = false;
								
								seconds = 0;
								timer = System.currentTimeMillis();
								return;
						}
					}
				} else if (state==GameState.GS_START) {

					// After 4 s the intro text hides and play starts; pauseOff keeps the wait from
					// counting as frame time.
					if (System.currentTimeMillis()-statetick>4000) {
						
						state = GameState.GS_PLAYING;
						pauseOff();
						
						pointstextItem.hudTextItem.visible = false;
						points1textItem.hudTextItem.visible = false;
						defendtextItem.hudTextItem.visible = false;
						pluscitiestextItem.hudTextItem.visible = false;
					}
				} else if (state == GameState.GS_CITIES) {
					
					// One surviving city moves to the centre row every 500 ms, 60 units apart, and
					// the bonus shown is pointfactor*100 per city counted; 4 cities at multiplier
					// 2 show 800.
					int shouldnum = (int)((float)(System.currentTimeMillis()-nextleveltick)/500);
					int numdone = 0;
					int tot = 0;
					
					for (int i=0; i<activeCities.length; i++) {
						if (cities[i].visible) {
							if (numdone<shouldnum) {
								if (!bonuscitytextItem.hudTextItem.visible) {
									setXYPos(cities[i], width/2+numdone*60-40, height/2+55);
								}
								numdone++;
							}
							tot++;
						}
					}
					
					if (!bonuscitytextItem.hudTextItem.visible) {
						bonuscitiesItem.hudTextItem.setText(""+(pointfactor*numdone*100), scorecolor);
					}
					
					// Once all are counted, the destroyed city with the highest index is restored
					// as a bonus and the bonus text is shown, once per tally. Otherwise, or once
					// shouldnum reaches tot+5 (2.5 s after the count ends), the tally finishes.
					if (numdone>=tot) {
						int notactiveind = -1;
						for (int i=0; i<activeCities.length; i++) {
							if (!activeCities[i]) {
								notactiveind = i;
							}
						}
						if (notactiveind>=0 && shouldnum<tot+5) {
							if (!bonuscitytextItem.hudTextItem.visible) {
								bonuscitytextItem.hudTextItem.visible = true;
								setActiveCity(notactiveind, true);
							}
						} else {
							
							// The restored city is visible, so it was counted too. Taking one off
							// keeps it out of the bonus, so 4 survivors plus one restored city
							// still pay for 4.
							if (bonuscitytextItem.hudTextItem.visible) {
								numdone--;
							}
							
							setScore(score+pointfactor*numdone*100);
							
							statetick = System.currentTimeMillis();
							bonusItem.hudTextItem.visible = false;
							bonusmissilesItem.hudTextItem.visible = false;
							bonuscitiesItem.hudTextItem.visible = false;
							bonuscitytextItem.hudTextItem.visible = false;
							
							nextleveltick = -1;
							
							// setLevel also puts the counted cities and icons back through
							// setBaseCityPositions.
							setLevel(level + 1);
							
							setStart();
							
							if (!full) {
								
								
								// When full is not set, the dialog names the wave just cleared and
								// the next one, since setLevel has already advanced level, and
								// adds one of five random links; execute waits on it through
								// showingAdmob.
								showingAdmob = true;
								
								String msg = "<html><b>You've destroyed wave "+(level-1)+"!<br><font color='#8888FF'>Here comes wave "+(level)+".</font></b></html>";
								String msg2 = null;
								String msg2url = null;
								int rnd = MathLib.random(5);
								if (rnd==0) {
									msg2 = "Check out Megaroids";
									msg2url = "https://play.google.com/store/apps/details?id=com.example.megaroids";
								} else if (rnd==1) {
									msg2 = "Check out Invaders";
									msg2url = "https://play.google.com/store/apps/details?id=com.example.invaders";
								} else if (rnd==2) {
									msg2 = "Check out Android Chomp";
									msg2url = "https://play.google.com/store/apps/details?id=com.example.chomp";
								} else if (rnd==3) {
									msg2 = "Check out Tetra";
									msg2url = "https://play.google.com/store/apps/details?id=com.example.tetra";
								} else if (rnd==4) {
									msg2 = "Check out Romanov Tetra";
									msg2url = "https://play.google.com/store/apps/details?id=com.example.romanov";
								}
								AdMob.dialog(msg, "Check out ad free Missile Defence", "https://play.google.com/store/apps/details?id=com.example.missilefull", msg2, msg2url, 0, true);
							}
						}
					} else {
						// Click only when the count changes and the tally is not yet complete.
						if (prevnumdone!=numdone && numdone<tot) {
							click2Sound.play();
						}
					}
					prevnumdone = numdone;
					return;
				} else if (state == GameState.GS_MISSILES) {

					// One leftover icon moves every 100 ms into a row at height/2-35, 10 units
					// apart, worth pointfactor*10 each; 20 missiles at multiplier 2 give 400. When
					// all are counted, the score is added and the city tally starts from a fresh
					// nextleveltick.
					int shouldnum = (int)((float)(System.currentTimeMillis()-nextleveltick)/100);
					int numdone = 0;
					int tot = 0;
					for (int i=0; i<activeBases.length; i++) {
						for (int j=0; j<MISSILES_PER_BASE; j++) {
							if (bases[i][j].visible) {
								if (numdone<shouldnum) {
									setXYPos(bases[i][j], width/2+numdone*10-60, height/2-35);
									numdone++;
								}
								tot++;
							}
						}
					}
					
					bonusmissilesItem.hudTextItem.setText(""+(pointfactor*numdone*10), scorecolor);

					if (numdone>=tot) {
						setScore(score+pointfactor*numdone*10);
						
						state = GameState.GS_CITIES; 
						nextleveltick = System.currentTimeMillis();
					} else {
						if (prevnumdone!=numdone && numdone<tot) {
							clickSound.play();
						}
					}
					prevnumdone = numdone;
					return;
				} else if (state==GameState.GS_PLAYING) {
					
					if (pause==false) {

						// Bombs appear only from wave 7, and only while the wave still has enemy
						// shots to spend.
						if (level>=7 && enemy_fires_left>0) {
	
							// Here timer and oldTimer still hold the previous frame's stamps, so
							// prob is the last frame length in seconds.
							float prob = ((timer-oldTimer)/1000f);
							float div = (30-(level-7)*5);
							if (div<10) div = 10;
							
							// donebombs counts bombs, so level 7 drops at most one. The divisor
							// falls by 5 per level: 30 at level 7, 20 at level 9, and it stays at
							// 10 from level 11.
							if (Math.random()<prob/div && ((level==7&&donebombs==0) || level>7)) {
								screenObjects.add(new Bomb());
								donebombs++;
							}
						}
	
						// A scheduled craft launches once its tick passes; clearing the tick makes
						// it a one-off until it is rescheduled.
						if (nextplanetick>0 && System.currentTimeMillis()>nextplanetick && enemy_fires_left>0) {
							screenObjects.add(new Plane());
							nextplanetick = -1;
						}
						
						if (nextufotick>0 && System.currentTimeMillis()>nextufotick && enemy_fires_left>0) {
							screenObjects.add(new Ufo());
							nextufotick = -1;
						}
						
						// The white cross blinks in 100 ms steps for 600 ms after the blue cross
						// hides.
						if (firewhitetick>0) {
							if (System.currentTimeMillis()-firewhitetick>600) {
								crosswhite.visible = false;
								firewhitetick = -1;
							} else {
								crosswhite.visible = ((int)((System.currentTimeMillis()-firewhitetick)/100))%2 == 0;
							}
						}
	
						// The blue cross shows for 300 ms after a shot, then hands over to the
						// white blink.
						if (firetick>0) {
							if (System.currentTimeMillis()-firetick>300) {
								crossblue.visible = false;
								crosswhite.visible = true;
								firewhitetick = System.currentTimeMillis();
								firetick = -1;
							}
						}
						
						// Finished missiles, player shots included, explode where they ended; a
						// Splitter ends by splitting, so it gets no explosion. Each object is
						// guarded, so one failure does not stop the rest.
						for (int i = screenObjects.size()-1; i >= 0; i--) {
							try {
								Drawable m = screenObjects.get(i);
								
								if (m.isFinished()) {
									if (m instanceof Missile && !(m instanceof Splitter)) {
										explosionSound.play();
										detonations.add(new Detonation(((Missile)m).getX(), ((Missile)m).getY()));
									} else if (m instanceof Bomb) {
										explosionSound.play();
										detonations.add(new Detonation(((Bomb)m).x, ((Bomb)m).y));
									}
									removeObject(screenObjects, m);
								} else {
									m.draw();
								}
							} catch (Exception e) {
								e.printStackTrace();
								System.err.println("Error: " + e.getMessage());
							}
						}
						
						// New detonations are appended while the list is walked from its end, so
						// those from chain reactions are first tested on the next frame.
						for (int i = detonations.size()-1; i >= 0; i--) {
							try {
								Detonation d = (Detonation)detonations.get(i);
								if (d.isFinished()) {
									removeObject(detonations, d);
								} else {
									d.draw();
									
									for (int j = screenObjects.size()-1; j >= 0; j--) {
										
										if (screenObjects.get(j) instanceof Missile) {
											Missile m = (Missile)screenObjects.get(j);
		
											float tx = m.getX();
											float ty = m.getY();
											
											// Only enemy shots are hit; player shots pass through.
											// Each kill starts a new detonation, which chains, and
											// scores 25 per multiplier point.
											if (d.hit(tx, ty) && m instanceof EnemyFire) {
												explosionSound.play();
												detonations.add(new Detonation(tx, ty));
												setScore(score+pointfactor*25);
												removeObject(screenObjects, m);
											}
										} else if (screenObjects.get(j) instanceof Plane) {
											Plane p = (Plane) screenObjects.get(j);

											// A plane or UFO caught in a blast scores 200 per
											// multiplier point.
											if (d.hit(p.x, p.y)) {
												explosionSound.play();
												detonations.add(new Detonation(p.x, p.y));
												setScore(score+pointfactor*200);
												removeObject(screenObjects, p);
											}
											
											if (enemy_fires_left>0) {
												if (level==3 || level==4) {
													nextplanetick = System.currentTimeMillis()+6000+MathLib.random(15000);
												} else if (level>4) {
													if (Math.random()<0.5) {
														nextplanetick = System.currentTimeMillis()+6000+MathLib.random(15000);
													} else {
														nextufotick = System.currentTimeMillis()+6000+MathLib.random(15000);
													}
												}
											}
										} else if (screenObjects.get(j) instanceof Bomb) {
											Bomb b = (Bomb) screenObjects.get(j);
											if (d.hit(b.x, b.y)) {
												// A bomb in the outer third of the blast (distance
												// over 0.66 of r) is pushed r/3 away from the centre
												// instead of being destroyed; hit must run first
												// because it sets distfromhit. A closer hit destroys
												// it for 625 per multiplier point.
												if (d.r>0 && d.distfromhit/d.r>0.66) {
													if (b.x<d.x) {
														b.x -= d.r/3;
													} else {
														b.x += d.r/3;
													}
												} else {
													explosionSound.play();
													detonations.add(new Detonation(b.x, b.y));
													setScore(score+pointfactor*625);
													removeObject(screenObjects, b);
												}
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								System.err.println("Error: " + e.getMessage());
							}
						}
							
						oldTimer = timer;
						timer = System.currentTimeMillis();
						double lapse = (timer - oldTimer) / 1000.0;
						seconds += lapse;
												
						boolean stillactive = false;
						Drawable m;
						for (int i = screenObjects.size()-1; i >= 0; i--) {
							m = screenObjects.get(i);
							if (m instanceof EnemyFire && !m.isFinished()) stillactive = true;
						}
						
						// Enemies stop spawning once no base can shoot, and the shots already in
						// the air keep falling.
						boolean anybases = false;
						for (int i=0; i<activeBases.length; i++) {
							if (activeBases[i] == true)
								anybases = true;
						}

						// The rate grows by 0.2 per wave: 0.5 at wave 1, 1.5 at wave 6.
						missilePerSecond = 0.5f + (level-1) * 0.2f;
						// Chance per frame is missilePerSecond times the frame time; at level 1, a
						// 0.016 s frame gives 0.5 * 0.016 = 0.008. Spawning stops once the quota
						// of enemy shots is used up.
						if (Math.random() < missilePerSecond * lapse && anybases && (enemy_fires_left>0) && !tooMany()) 
						{
							enemyFire();
							enemy_fires_left--;
						}
						
						// The wave ends when its quota is spent and both lists are empty; leftover
						// missiles are tallied first, over a dimmed background.
						if (enemy_fires_left<=0 && !stillactive && screenObjects.size() == 0 && detonations.size()==0) {
							nextleveltick = System.currentTimeMillis();
							state = GameState.GS_MISSILES;
							
							setBackgroundAlpha(0.5f);
	
							bonusmissilesItem.hudTextItem.visible = true;
							bonusmissilesItem.hudTextItem.setText("0", scorecolor);
							bonuscitiesItem.hudTextItem.visible = true;
							bonuscitiesItem.hudTextItem.setText("0", scorecolor);
						}
						
						int countCities = 0;
						for (int i = 0; i < 6; i++) {
							if (activeCities[i]) countCities++;
						}
						
						// Losing every city ends the game; this is checked only while still
						// playing, so a tally is never cut short. The high score updates at once
						// and is saved at the next onPause.
						if (countCities == 0 && state==GameState.GS_PLAYING) {
							state = GameState.GS_GAMEOVER;
							gameovertick = System.currentTimeMillis();

							if (score > highScore) {
								setHighScore(score);
							}
						}
	
						return;
					}
				} else {
					
					// Objects already in flight keep moving and finishing, but finished ones make
					// no new explosions.
					fakeContinue(false);
					
					// Between 6 and 9 s into game over, the splash image blinks (30 repeats of a
					// 100 ms fade-in), the game-over story board starts and the terrain turns
					// black; the gameOverStat check makes this run once.
					if (System.currentTimeMillis()-gameovertick>6000 && System.currentTimeMillis()-gameovertick<9000) {

						if (gameOverStat==null) {
							AnimationSet set = new AnimationSet(true);

							AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
							animation.setDuration(100);
							animation.setRepeatCount(30);
					        set.addAnimation(animation);

					        int splashimage = Resource.getResourceIdentifier("id", "splashimage");
					        ImageView splashimg = (ImageView) Misc.mudclient3D.findViewById(splashimage);
					        splashimg.setAnimation(set);
							    							
							gameOverStat = Misc.stats.getStat("gameover");
							
							Misc.storyBoards.enable(gameOverStat.story, null, true);
							
							terraincolor = Color3f.BLACK;
							handler.sendEmptyMessage(0);
						}
					}
				}
			}
		}
	}

	/**
	 * Advances the clock and draws or removes objects with no collisions, spawning or scoring. The
	 * splash passes true so demo shots explode; game over passes false.
	 */
	void fakeContinue(boolean adddetonations) {
		oldTimer = timer;
		timer = System.currentTimeMillis();
		
		double lapse = (timer - oldTimer) / 1000.0;
		seconds += lapse;

		Drawable m;
		for (int i = screenObjects.size()-1; i >= 0; i--) {
			m = screenObjects.get(i);
			
			if (m.isFinished()) {
				if (adddetonations) {
					detonations.add(new Detonation(((Missile)m).getX(), ((Missile)m).getY()));
				}
				removeObject(screenObjects, m);
			} else {
				m.draw();
			}
		}

		Detonation d;
		for (int i = detonations.size()-1; i >= 0; i--) {
			d = (Detonation)detonations.get(i);
			if (d.isFinished()) {
				removeObject(detonations, d);
			} else {
				d.draw();
			}
		}
	}
	
	/**
	 * Times for the next plane or UFO, -1 when none is due.
	 */
	long nextplanetick = -1;
	long nextufotick = -1;
	/**
	 * Splash demo state: where the cross last fired, plus its current and target positions.
	 */
	float lastcrossbluex;
	float lastcrossbluey;
	float crossbluex;
	float crossbluey;
	float crossbluetox;
	float crossbluetoy;
	
	/**
	 * Sets up once: HUD stats, the stored high score, playfield size and base positions, all
	 * render objects, sounds, the pause button and the handler, then enters the splash. The
	 * objects must exist before setSplash, which shows and hides them.
	 */
	@Override
	void initialise2() {
		
		super.initialise2();

		state = GameState.GS_SPLASH;

		scoreItem = Misc.stats.getStat("score");
		scoreItem.hudTextItem.visible = true;
		
		bonusItem = Misc.stats.getStat("bonus");
		bonusItem.hudTextItem.visible = false;

		bonusmissilesItem = Misc.stats.getStat("bonusmissiles");
		bonusmissilesItem.hudTextItem.visible = false;
		
		bonuscitiesItem = Misc.stats.getStat("bonuscities");
		bonuscitiesItem.hudTextItem.visible = false;
		
		beginItem = Misc.stats.getStat("begin");
		beginItem.hudSpriteItem.visible = true;
		
		highscoreItem = Misc.stats.getStat("highscore");

	    highScore = Misc.settings.getInt("highscore", 0);

		pointstextItem = Misc.stats.getStat("points");
		pointstextItem.hudTextItem.visible = false;

		points1textItem = Misc.stats.getStat("points1");
		points1textItem.hudTextItem.visible = false;

		defendtextItem = Misc.stats.getStat("defend");
		
		pluscitiestextItem = Misc.stats.getStat("pluscities");
		bonuscitytextItem = Misc.stats.getStat("bonuscity");

		citytextItem[0] = Misc.stats.getStat("citytext0");
		citytextItem[1] = Misc.stats.getStat("citytext1");
		citytextItem[2] = Misc.stats.getStat("citytext2");
		
		// With a ratio of 1.6, for example, height becomes 500.
		width = 800;
		height = (int) (width / Misc.renderer.ratio);

		basepos[0] = 75;
		basepos[1] = width/2-10-20;
		basepos[2] = width-40-10;

		crossblue = Misc.objectList.createObject("crossblue");
		crossblue.visible = false;

		crosswhite = Misc.objectList.createObject("crosswhite");
		crosswhite.visible = false;

		terrain = Misc.objectList.createObject("terrain");
		setXYPos(terrain, width/2, height+fudgey(-46));

		domes = new Position[size];
		domesdestroyed = new Position[size];
		
		for (int i = 0; i < activeBases.length; i++)
		{
			domes[i] = Misc.objectList.createObject("dome");
			setXYPos(domes[i], basepos[i] + 10, height - 60);
			domes[i].visible = false;

			domesdestroyed[i] = Misc.objectList.createObject("domedestroyed");
			setXYPos(domesdestroyed[i], basepos[i] + 10, height - 60);
			domesdestroyed[i].visible = false;
			
			// Create the missile objects of this base
			for(int j = 0; j < MISSILES_PER_BASE; j++)
			{
				bases[i][j] = Misc.objectList.createObject("missile");
				bases[i][j].visible = false;
				bases[i][j].scalex = 1.2f;
				bases[i][j].scalez = 3.5f;
			}
		}
		
		for (int i=0; i<6; i++) {
			Position p;
			
			p = Misc.objectList.createObject("city");
			p.visible = false;
			cities[i] = p;

			p = Misc.objectList.createObject("citydestroyed");
			p.visible = false;
			citiesdestroyed[i] = p;

			p = Misc.objectList.createObject("downarrow");
			p.visible = false;
			downarrows[i] = p;
		}
				
		Camera.mudturn = 0;
		Camera.setXY(0, 0, 0);
		Camera.setCurXY(0, 0, 0);
		You.canturn = false;
		Movement.canmove = false;
		Camera.pitch = 0;
				
		fireSound = Misc.sounds.getSoundItem("fire");
		clickSound = Misc.sounds.getSoundItem("click");
		click2Sound = Misc.sounds.getSoundItem("click2");
		explosionSound = Misc.sounds.getSoundItem("explosion");
		levelSound = Misc.sounds.getSoundItem("level");
		ufoSound = Misc.sounds.getSoundItem("ufo");
		planeSound = Misc.sounds.getSoundItem("plane");
		lowSound = Misc.sounds.getSoundItem("low");
		introSound = Misc.sounds.getSoundItem("intro");
		introSound.play();
		
		screenObjects = new Vector<Drawable>();
		detonations = new Vector<Drawable>();
		
		dialoglayout = (RelativeLayout) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "relativeLayout1"));
		imageButton2 = (ImageButton) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "imageButton2"));
		imageButton2.setBackgroundDrawable(null);
		imageButton1 = (ImageButton) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "imageButton1"));
		imageButton1.setBackgroundDrawable(null);
	
		// The pause button is added to the layout hidden; the handler shows it once the textures
		// load.
		btPause = new Button(Misc.mudclient3D);
		btPause.setText("Pause");
		btPause.setTextColor(Color.WHITE);
		btPause.setBackgroundDrawable(null);
		btPause.setFocusable(false);

		dialoglayout = (RelativeLayout) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "relativeLayout1"));
		btPause.setTypeface(Misc.fonts.get(0).typeface);
		btPause.setTextSize(20);
		setHighScore(highScore);
		
		dialoglayout.addView(btPause);
		btPause.setVisibility(View.GONE);
		
		btPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Pause toggles only during play; unpausing resets the timer stamps so the paused
				// time is not added.
				if (state==GameState.GS_PLAYING) {
					
					pause = !pause;
					if (pause == false) {
						pauseOff();
					} else {
						Toast.makeText(Misc.mContext, "Game Paused", 10).show();
					}
				}
			}
		});

		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				
				// Until the terrain has a texture the handler reposts itself, retrying on each
				// pass of its queue.
				if (terrain.objectsLive.size()==0 || terrain.objectsLive.get(0).textures.size()==0) {
					handler.sendEmptyMessage(0);
				} else {
		
					bonuscitiesItem.hudTextItem.setText("0", scorecolor);
					bonusmissilesItem.hudTextItem.setText("0", scorecolor);
					points1textItem.hudTextItem.setText("1", null);
					Misc.renderer.setClearColor(backgroundcolor);
					
					btPause.setVisibility(View.VISIBLE);
					
					dialoglayout.invalidate();
					dialoglayout.postInvalidate();

					setMissileColor();
					
					points1textItem.hudTextItem.setText(pointfactor+"", null);
					setScore(score);
					setHighScore(highScore);
				}
			}
		};
		
		// cityy depends on height, so it is set after height is known.
		cityy = height+fudgey(-45);
		
		String [] backgroundstr = {"background", "background2", "background3"};
		backgrounds = new Position[backgroundstr.length];
		for (int i=0; i<backgroundstr.length; i++) {
			backgrounds[i] = Misc.objectList.createObject(backgroundstr[i]);
			backgrounds[i].visible = false;
			setXYPos(backgrounds[i], width/2, height/2);
		}
		// The first background shows until setLevel picks the one for the wave.
		backgrounds[0].visible = true;
		
		setSplash();
		
		levelSound.play();
	}

	/**
	 * An explosion whose radius r rises from 0 to its peak at the middle of its 1.5 s life and
	 * falls back to 0, following 1-|t/length-0.5|*2. With radius = fudgex(35) = 56, r is 28 at
	 * 0.375 s and 56 at 0.75 s. One that starts below fudgey(450) is a ground hit and calls
	 * testForImpact once, at the halfway point; enemy shots end at fudgey(460), so theirs always
	 * are.
	 */
	public class Detonation extends Drawable
	{
		double length;
		float radius;
		float r;
		Color3f colors[];
		float x;
		float y;
		double startTime;
		float distfromhit;
		boolean impact;
		
		public Detonation(float x, float y)
		{
			super();
			length = 1.5;
			radius = fudgex(35);
			r = 0;
			distfromhit = -1;
			colors = new Color3f[] { Color3f.RED, Color3f.YELLOW, Color3f.GREEN, Color3f.BLUE, Color3f.WHITE, Color3f.BLACK };
			
			this.x = x;
			this.y = y;
			startTime = getTime();
			if (y>fudgey(450)) impact = true; else impact = false;

			positionclone = Misc.objectList.createObject("disk1");
			positionclone.visible = false;
		}
		
		/**
		 * Stores the distance in distfromhit for the bomb push rule; r is 0 before the first draw,
		 * so nothing is hit then.
		 */
		boolean hit(float qx, float qy) {
			distfromhit = MathLib.vectorDistance(qx, qy, x, y);
			return distfromhit < r;
		}
		
		boolean isFinished() {
			return (startTime+length < getTime());
		}
		
		public void draw()
		{
			super.draw();
			
			r = (int) ((double)radius * (1-Math.abs(((getTime()-startTime)/length-0.5))*2));
			
			float f = (int) ((double)radius*1.05 * (1-Math.abs(((getTime()-startTime)/length-0.5))*2));
			
			if (startTime+(length/2) < getTime() && impact) {
				testForImpact(x, y);
				impact = false;
			}
	
			drawDisk(positionclone, x, y, r*2);

			// A random colour every frame makes the blast flicker.
			if (textureItem != null) textureItem.color = colors[MathLib.random(colors.length)];
		}
	}
	
	/**
	 * A straight shot from start to goal at speed units per second. Nothing is timed until the
	 * first draw calls recalculate; after that, setOrigin, setDestination and setSpeed are
	 * ignored.
	 */
	class Missile extends Drawable {

		float startX;
		float startY;
		float goalX;
		float goalY;
		float cx;
		float cy;
		double startTime;
		double totalTime;
		boolean fired = false;
		float dx, dy;
		float length;
		float speed;
		Color3f trail = Color3f.RED;
		Color3f head = Color3f.YELLOW;
		
		public Missile(float sx, float sy, float gx, float gy, float speed)
		{
			super();
			startX = sx;
			startY = sy;
			goalX = gx;
			goalY = gy;
			this.speed = speed;
			
			if (!(this instanceof FriendlyFire)) {
				positionclone = Misc.objectList.createObject("line1");
				positionclone.visible = false;
				positionclone2 = Misc.objectList.createObject("missile3");
			} else {
				positionclone2 = Misc.objectList.createObject("missile2");
			}
			positionclone2.visible = false;
			
			trail = missiletrailcolor;
		}
		
		public void setOrigin(float sx, float sy) {
			if (!fired) {
				startX = sx;
				startY = sy;
			}
		}
		
		public void setDestination(float targetx, float targety) {
			if (!fired) {
				goalX = targetx;
				goalY = targety;
			}
		}
		
		public void setSpeed(float s) {
			if (!fired) {
				speed = s;
			}
		}
		
		public float getX()
		{
			return cx;
		}
		
		public float getY()
		{
			return cy;
		}
		
		/**
		 * The position snaps to the goal, so the explosion lands exactly there.
		 */
		boolean isFinished() {
			boolean res = false;
			if (fired) {
				if (totalTime+startTime < getTime()) {
					cx = goalX;
					cy = goalY;
					res = true;
				}
			}
			return res;
		}
		
		/**
		 * With totalTime at zero, the next isFinished is true because startTime already lies in
		 * the past.
		 */
		public void setFinished() {
			totalTime = 0;
		}
		
		/**
		 * totalTime = length / speed: a player shot at fudgex(500) = 800 units/s covering 400
		 * units takes 0.5 s. A zero-length path leaves totalTime as it was.
		 */
		public void recalculate() {

			startTime = getTime();
			
			dx = goalX-startX;
			dy = goalY-startY;
			length = (float) Math.sqrt((dx*dx)+(dy*dy));
			
			if (length>0) {
				totalTime = length / (speed);
			}
			fired = true;
		}
		
		public void draw()
		{
			super.draw();

			// Runs once, after the textures load: it tints the trail and rolls the head to face
			// along the path.
			if (textureitemfirstset) {
				textureItem.ambient = this.trail;
				if (positionclone2!=null) {
					float r = MathLib.getAngleBetweenPoints(new float[] {startX, startY}, new float[] {goalX, goalY});
					positionclone2.roll = 180+r;
				}
				textureitemfirstset = false;
			}

			if (fired == false) {
				positionclone.visible = true;
				recalculate();
			}
			
			double time = getTime() - startTime;

			// Linear progress: at half of totalTime the head sits midway between start and goal.
			if (time < totalTime) {

	    		cx = startX + (float)(time/totalTime)*dx;
	    		cy = startY + (float)(time/totalTime)*dy;

	    		drawLine(positionclone, startX, startY, cx, cy);
	    		positionclone2.visible = true;
	    		setXYPos(positionclone2, cx, cy);
			} 
		}
	}
	
	/**
	 * Half of this, 40 units, is the reach around a base or city centre that destroys it in
	 * testForImpact.
	 */
	int basewidth = 80;
	
	/**
	 * Player shot flying at 800 units/s from the nearest base that can still fire.
	 */
	class FriendlyFire extends Missile
	{
		int left[] = new int[] {0, 1, 2};
		int middle[] = new int[] {1, 0, 2};
		int right[] = new int[] {2, 1, 0};

		public FriendlyFire(float targetx, float targety)
		{
			super(0, fudgey(500), targetx, targety, fudgex(500));
			positionclone = Misc.objectList.createObject("line2");
			positionclone.visible = false;
			
			// Shoot from a closer base
			
			int[] tower;
			int selected = -1;
			
			// The thirds split at fudgex(146) = 233.6 and fudgex(353) = 564.8. The left third
			// tries bases 0, 1, 2, the middle 1, 0, 2 and the right 2, 1, 0. A base with no
			// missiles is inactive and skipped.
			if(targetx < fudgex(146))
				tower = left;
			else if(targetx > fudgex(353))
				tower = right;
			else
				tower = middle;
			
			for(int i = 0; i < tower.length; i++)
			{
				if(isBaseActive(tower[i]))
				{
					selected = tower[i];
					break;
				}
			}
			
			if(selected > -1)
			{
				setOrigin(basepos[selected], fudgey(453)); 
				// Only real play spends a missile and plays the sound; the splash demo fires
				// freely.
				if (state==GameState.GS_PLAYING) {
					fireSound.play();
					setActiveBaseMissiles(selected, activeBaseMissiles[selected] - 1);
					float r = MathLib.getAngleBetweenPoints(new float[] {startX, startY}, new float[] {targetx, targety});
					positionclone2.roll = 180+r;
				}
			} else {
				// With no base available, the shot follows a 1-unit path far off screen, so it
				// finishes at once where its blast cannot reach the field.
				setOrigin(-1000, -1000);
				setDestination(-1000, -1001);
			}
			
			trail = friendlyfiretrailcolor;
			head = Color3f.RED;
			
		}

		public void draw() {
			super.draw();

		}
	}
	
	/**
	 * Falls at 50 units per second toward a city or base on cityy. It starts moving only once its
	 * second render part has a texture, since lastTime stays 0 until then. At cityy, 0.91 of the
	 * height, it finishes below fudgey(450), so its explosion is a ground hit.
	 */
	class Bomb extends Drawable {
		float x;
		float y;
		float destx;
		float desty;
		TextureItem textureItem2;
		double lastTime;
		
		Bomb() {
			super();
			
			positionclone = Misc.objectList.createObject("bomb");
			positionclone.visible = false;
			
			x = (float) Math.random()*width;
			y = 0;
			
			destx = pickRandCityBase();
			desty = cityy;
			
			ufoSound.play();
		}

		boolean isFinished() {
			return y >= desty;
		}
		
		void draw() {
			super.draw();
			
			positionclone.visible = true;
			
			if (textureItem!=null && textureItem2==null && positionclone.objectsLive.size()>1 && positionclone.objectsLive.get(1).textures.size()>0) {
				textureItem2 = positionclone.objectsLive.get(1).textures.get(0);
				lastTime = getTime();
			}
			
			float dist;
			if (lastTime>0) {
				dist = (float) (50.0*(getTime()-lastTime));
			} else {
				dist = 0;
			}
			float [] newpos = MathLib.vectorLerpByDist(new float[] {x, y}, new float [] {destx, desty}, dist);
			x = newpos[0];
			y = newpos[1];
			setXYPos(positionclone, x, y);

			if (textureItem2!=null) {
				// Flickers between white and the score colour each frame.
				if (Math.random()<0.5) {
					textureItem2.color = Color3f.WHITE;
				} else {
					textureItem2.color = scorecolor;
				}
			}
			lastTime = getTime();
		}
	}
	
	/**
	 * Crosses the full width in 20 s in either direction and drops one enemy shot when it passes
	 * splitposx, a random x. Its clock starts on the first draw after its texture is ready, so
	 * isFinished stays false until then.
	 */
	class Plane extends Drawable {		
		float x;
		float y;
		float startX, startY, dx, dy;
		double totalTime;
		double startTime;
		float splitposx;
		
		Plane() {
			super();
			
			if (Math.random()<0.5) {
				startX = 0;
				dx = width;
			} else {
				startX = width;
				dx = -width;
			}
			
			if (!(this instanceof Ufo)) {
				if (dx>0) {
					positionclone = Misc.objectList.createObject("planer");
				} else {
					positionclone = Misc.objectList.createObject("plane");
				}
				planeSound.play();
				positionclone.visible = false;
			} else {
				ufoSound.play();
			}

			dy = 0;
			setXYPos(positionclone, -1, 0);
			splitposx = (float) Math.random()*width;
		      
		    // The two height/2 terms cancel, so startY is MathLib.random(height/2).
		    startY = height/2+MathLib.random(height/2)-height/2;

			totalTime = 20;
			startTime = -1;
		}
		
		boolean isFinished() {
			return startTime != -1 && getTime()-startTime>totalTime;
		}

		void draw() {
			super.draw();
			
			positionclone.visible = true;
			
			if (startTime == -1 && textureitemfirstset) {
				textureitemfirstset = false;
				startTime = getTime();
			} else if (startTime > 0) {
				
				double time = getTime() - startTime;

				x = startX + (float)(time/totalTime)*dx;
				y = startY + (float)(time/totalTime)*dy;

				setXYPos(positionclone, x, y);

				// drop a missile once the split position is passed
				if (splitposx>=0) {
					if (dx<0 && splitposx>x) {
						enemyFire(x, y);
						splitposx = -1;
					} else if (dx>0 && splitposx<x) {
						enemyFire(x, y);
						splitposx = -1;
					}
				}
			}
		}
	}
	
	/**
	 * Flies like a Plane but uses its own object, created after the base constructor.
	 */
	class Ufo extends Plane {
		Ufo() {
			super();
			
			positionclone = Misc.objectList.createObject("ufo");
			positionclone.visible = false;
		}
	}
	
	/**
	 * Enemy shot aimed at a target from pickRandCityBase at ground level fudgey(460). Its speed is
	 * (level-1)*8 plus 30 to 50, capped at 100: wave 1 gives 30 to 50 units/s, and wave 9 gives 94
	 * to 114, capped to 94 to 100.
	 */
	public class EnemyFire extends Missile
	{
		public EnemyFire()
		{
			super(0, 0, 0, 0, 0);
			// Starts at a random x across the full width at the top edge.
			float dx = (float) Math.random() * 500;
			dx = fudgex(dx);
			
			setup(dx, 0);
		}

		public EnemyFire(float x, float y)
		{
			super(0, 0, 0, 0, 0);
			setup(x, y);
		}
		
		private void setup(float ox, float oy) {
			float dx = pickRandCityBase();
			setOrigin(ox, oy);
			setDestination(dx, fudgey(460));
			float usespeed = (level-1)*8+((float) Math.random()*20)+30;
			if (usespeed>100) usespeed = 100;
			setSpeed(usespeed);		
		}
	}
	
	/**
	 * Splits when it passes splitY, which lies between fudgey(50) and fudgey(200). It then starts
	 * 2 to 6 new shots at its position, each only while tooMany allows, and finishes without
	 * exploding.
	 */
	class Splitter extends EnemyFire {
		
		boolean split = false;
		float splitY;
		
		public Splitter() {
			super();
			splitY = fudgey((float)(Math.random()*150)+50);
		}
		@Override
		public void draw()
		{
			super.draw();
			
			if (getY()>splitY && !split) {
				
				split = true;
				int n = (int)(Math.random()*5)+2;
				for (int i=0; i<n; i++) {
					if (!tooMany()) {
						enemyFire(getX(), getY());
					}
				}
				setFinished();
			}
			
		}
				
	}
	
	/**
	 * Base for every screen object; subclasses set positionclone and, if needed, positionclone2.
	 * draw picks up their first textures once they load and raises textureitemfirstset at that
	 * moment: when positionclone's texture appears for one-part objects, or positionclone2's for
	 * two-part ones. Subclasses use the flag for one-off setup.
	 */
	class Drawable {
		
		Position positionclone;
		Position positionclone2;
		TextureItem textureItem;
		TextureItem textureItem2;
		boolean textureitemfirstset = false;
		boolean isFinished() {
			return true;
		}

		void draw() {
			
			if (textureItem==null && positionclone.objectsLive.size()>0 && positionclone.objectsLive.get(0).textures.size()>0) {
				textureItem = positionclone.objectsLive.get(0).textures.get(0);
				if (positionclone2==null) {
					textureitemfirstset = true;
				}
			}
			if (textureItem!=null && positionclone2!=null && textureItem2==null && positionclone2.objectsLive.size()>0 && positionclone2.objectsLive.get(0).textures.size()>0) {
				textureItem2 = positionclone2.objectsLive.get(0).textures.get(0);
				textureitemfirstset = true;
			}
		}
	}
		
}
