/*
 * Runs a maze-chase game on the base game class. Text maze rows are decoded into screendata, a
 * grid of one bitmask per cell for walls and items. Pacman and Ghost move in pixels and choose
 * turns only at cell corners by reading those bits. execute is the per-frame driver: a state
 * machine over timestamp fields, where -1 means inactive, that steps the game at the level's fps
 * and draws by placing pooled sprites through setXYPos. Input handlers only set a requested
 * direction. Calls run in this order: constructor, initialise2, startGame, gameInit, levelInit,
 * levelContinue.
 */
package com.evlalix;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class GameChomp extends GameBase {

	/**
	 * Which looping background sound setSiren keeps running; S_NONE leaves all three silent.
	 */
	static enum Siren {S_NONE, S_SIREN, S_POWER, S_EYES};
	
	/**
	 * Facing used by Ghost.setDir to pick sprite frames; Ghost.move falls back to NODIR only if
	 * the chosen step vector matches no direction.
	 */
	static enum Dir {NODIR, LEFT, RIGHT, UP, DOWN};

	/**
	 * When true, execute skips the ad dialog between levels and sets wasshowingAdmob at once, so
	 * the next playing frame reloads the level.
	 */
	boolean full = true;
	
	/**
	 * Game coordinates are pixels on a grid of 24 px cells, 30 columns wide; initialise2 sets
	 * nblocksheight from the maze row count. offsetdud and offsetxdud move the default spawn
	 * points one cell down and one cell right.
	 */
	int blocksize = 24, nblockswidth = 30, nblocksheight, offsetdud = 1, offsetxdud = 1;
	/**
	 * Set in initialise2. width covers nblockswidth - widthdiff columns, 24 * 23 = 552, and
	 * setXYPos, fillRect and drawLine all scale against width and height.
	 */
	int width, height, ytop;
	
	/**
	 * Settings for one level. initialise2 builds the table by cloning defaultlevel and overriding
	 * fruit, score, fps, scaredtime and intermission.
	 */
	class Level {
		/**
		 * Flat pixel x,y pairs, one pair per ghost; levelContinue places only as many ghosts as
		 * there are pairs.
		 */
		int[] ghostpositions;
		/**
		 * Pairs of rows: even index holds wall codes, odd index holds item codes, each split on
		 * commas into nblockswidth two-character cells.
		 */
		String[] maze;
		int pacmanx, pacmany;
		/**
		 * Seconds; Ghost.move multiplies it by 1000 to compare with millisecond ticks.
		 */
		int scaredtime;
		String fruit;
		int fruitscore;
		/**
		 * Cell coordinates, not pixels: Pacman.move compares them with x / blocksize.
		 */
		int fruitx, fruity;
		boolean intermission = false;
		/**
		 * Game frames per second that execute tries to keep up with.
		 */
		int fps;
		
		Level(String[] maze, int[] ghostpositions, int pacmanx, int pacmany, int scaredtime, String fruit, int fruitscore, int fruitx, int fruity, boolean intermission, int fps) {
			this.ghostpositions = ghostpositions;
			this.maze = maze;
			this.pacmanx = pacmanx;
			this.pacmany = pacmany;
			this.scaredtime = scaredtime;
			this.fruit = fruit;
			this.fruitscore = fruitscore;
			this.fruitx = fruitx;
			this.fruity = fruity;
			this.intermission = intermission;
			this.fps = fps;
		}
		/**
		 * Copies the scalar fields, but the clone refers to the same maze and ghostpositions
		 * arrays. Changing an element of either through any clone changes every level; only
		 * reassigned scalars are independent.
		 */
		Level cloneLevel() {
			return new Level(maze, ghostpositions, pacmanx, pacmany, scaredtime, fruit, fruitscore, fruitx, fruity, intermission, fps);
		}
	}
	Level defaultlevel, levels[];
	Level currentlevel;
	
	/**
	 * Builds the default level and resets counters and tick fields. Sprites, sounds and the level
	 * table are only set up later in initialise2.
	 */
	public GameChomp() {
		//Rows come in pairs: a wall row (|, -, _, =) followed by a dot row (., o, 3h, 3v, 2h, 2v)
		String mazedata[] = {"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  , |,|-,==,==,==,==,--,==,==,==,==,==,-|,| , |,|-,==,==,==,==,==,--,==,==,==,==,-|,| ,  ",
				"  ,  ,. ,  ,3h,  ,. ,. ,2h,  ,  ,3h,  ,. ,  ,  ,. ,  ,3h,  ,2h,  ,. ,  ,3h,  ,. ,. ,  ,  ",
				"  , |,||,|-,--,--,-|,||,|-,--,--,--,-|,||,| , |,||,|-,--,--,--,-|,||,|-,--,--,-|,||,| ,  ",
				"  ,  ,. ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,. ,  ,  ",
				"  , |,||,| ,  ,  , |,||,| ,  ,  ,  , |,||,| , |,||,| ,  ,  ,  , |,||,| ,  ,  , |,||,| ,  ",
				"  ,  ,o ,  ,  ,  ,  ,3v,  ,  ,  ,  ,  ,3v,  ,  ,3v,  ,  ,  ,  ,  ,3v,  ,  ,  ,  ,o ,  ,  ",
				"  , |,||,|_,__,__,_|,||,|_,__,__,__,_|,||,|_,_|,||,|_,__,__,__,_|,||,|_,__,__,_|,||,| ,  ",
				"  ,  ,. ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,. ,  ,  ",
				"  , |,| ,==,==,==,==,  ,==,==,--,==,==,__,==,==,__,==,==,--,==,==,  ,==,==,==,==, |,| ,  ",
				"  ,  ,. ,  ,3h,  ,. ,. ,2h,  ,. ,2h,  ,. ,2h,  ,. ,2h,  ,. ,2h,  ,. ,. ,  ,3h,  ,. ,  ,  ",
				"  , |,||,|-,--,--,-|,||,|-,-|,||,|-,--,--,--,--,--,--,-|,||,|-,-|,||,|-,--,--,-|,||,| ,  ",
				"  ,  ,2v,  ,  ,  ,  ,2v,  ,  ,2v,  ,  ,  ,  ,  ,  ,  ,  ,2v,  ,  ,2v,  ,  ,  ,  ,2v,  ,  ",
				"  , |,||,|_,__,__,_|,||,| , |,||,|_,__,__,  ,  ,__,__,_|,||,| , |,||,|_,__,__,_|,||,| ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  , |,|_,==,==,==,==, |,| , |,|_,==,==,-|,| , |,|-,==,==,_|,| , |,| ,==,==,==,==,_|,| ,  ",
				"  ,  ,. ,  ,3h,  ,. ,. ,  ,  ,. ,2h,  ,. ,  ,  ,. ,2h,  ,. ,  ,  ,. ,. ,  ,3h,  ,. ,  ,  ",
				"  ,  ,--,--,--,--,-|,||,| ,  ,--,--,-|,||,| , |,||,|-,--,--,  , |,||,|-,--,--,--,--,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  , |,||,| ,  ,__,__,_|,||,|_,_|,||,|_,__,__,  , |,||,| ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,3v,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,3v,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  , |,||,| , |,|-,==,==,__,==,==,__,==,==,-|,| , |,||,| ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  , |,||,| , |,||,|-,--,-|,  ,  ,|-,--,-|,||,| , |,||,| ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,2v,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,2v,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,__,__,__,__,_|,||,|_,_|,||,  ,|-,--,| , |,--,-|,  ,||,|_,_|,||,|_,__,__,__,__,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ",
				"==,==,==,==,==,==,==,  ,==,==, |,  ,| ,  ,| , |,  , |,  ,| ,==,==,  ,==,==,==,==,==,==,==",
				"  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,--,--,--,--,-|,||,|-,-|,||,  ,|_,__,|_,_|,__,_|,  ,||,|-,-|,||,|-,--,--,--,--,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  , |,||,| , |,||,|_,__,__,__,__,__,__,_|,||,| , |,||,| ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  , |,||,| , |,| ,==,==,==,==,==,==,==,==, |,| , |,||,| ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,3v,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,3v,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  , |,||,| , |,||,|-,--,--,--,--,--,--,-|,||,| , |,||,| ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,__,__,__,__,_|,||,|_,_|,||,|_,__,__,  ,  ,__,__,_|,||,|_,_|,||,|_,__,__,__,__,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,. ,  ,  ,  ,  ,  ,  ,  ",
				"  , |,|-,==,==,==,==,  ,==,==,__,==,==,-|,| , |,|-,==,==,__,==,==,  ,==,==,==,==,-|,| ,  ",
				"  ,  ,. ,  ,3h,  ,. ,. ,  ,3h,  ,2h,  ,. ,  ,  ,. ,2h,  ,  ,3h,  ,. ,. ,  ,3h,  ,. ,  ,  ",
				"  , |,||,|-,--,--,-|,||,|-,--,--,--,-|,||,| , |,||,|-,--,--,--,-|,||,|-,--,--,-|,||,| ,  ",
				"  ,  ,2v,  ,  ,  ,  ,2v,  ,  ,  ,  ,  ,2v,  ,  ,2v,  ,  ,  ,  ,  ,2v,  ,  ,  ,  ,2v,  ,  ",
				"  , |,||,|_,__,  , |,||,|_,__,__,__,_|,||,|_,_|,||,|_,__,__,__,_|,||,| ,  ,__,_|,||,| ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  , |,|_,==,-|,| , |,| ,==,==,--,==,==,__,==,==,__,==,==,--,==,==, |,| , |,|-,==,_|,| ,  ",
				"  ,  ,o ,. ,. ,  ,  ,. ,2h,  ,. ,2h,  ,. ,2h,  ,. ,2h,  ,. ,2h,  ,. ,  ,  ,. ,. ,o ,  ,  ",
				"  ,  ,--,-|,||,| , |,||,|-,-|,||,|-,--,--,--,--,--,--,-|,||,|-,-|,||,| , |,||,|-,--,  ,  ",
				"  ,  ,  ,  ,2v,  ,  ,2v,  ,  ,2v,  ,  ,  ,  ,  ,  ,  ,  ,2v,  ,  ,2v,  ,  ,2v,  ,  ,  ,  ",
				"  ,  ,__,_|,||,|_,_|,||,| , |,||,|_,__,__,  ,  ,__,__,_|,||,| , |,||,|_,_|,||,|_,__,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  , |,|-,==,__,==,==,_|,| , |,|_,==,==,-|,| , |,|-,==,==,_|,| , |,|_,==,==,__,==,-|,| ,  ",
				"  ,  ,. ,. ,. ,2h,  ,. ,  ,  ,. ,2h,  ,. ,  ,  ,. ,2h,  ,. ,  ,  ,. ,2h,  ,. ,. ,. ,  ,  ",
				"  , |,||,|-,--,--,--,--,  ,  ,--,--,-|,||,| , |,||,|-,--,--,  ,  ,--,--,--,--,-|,||,| ,  ",
				"  ,  ,2v,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,2v,  ,  ,2v,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,2v,  ,  ",
				"  , |,||,|_,__,__,__,__,__,__,__,__,_|,||,|_,_|,||,|_,__,__,__,__,__,__,__,__,_|,||,| ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  , |,|_,==,==,==,==,==,==,==,==,==,==,__,==,==,__,==,==,==,==,==,==,==,==,==,==,_|,| ,  ",
				"  ,  ,. ,  ,3h,  ,  ,3h,  ,  ,3h,  ,. ,. ,2h,  ,. ,. ,  ,3h,  ,  ,3h,  ,  ,3h,  ,. ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ",
				"  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  ,  "};
		// Spawn pixels: ghost 0 at (15*24-12, 15*24) = (348, 360), ghosts 1 and 2 two cells left
		// and right of it, ghost 3 at (348, 288). The half-cell x offset means each ghost moves
		// two 6 px steps before its first turn decision.
		int ghostpositions[] = {(offsetxdud+14) * blocksize - blocksize/2, (offsetdud+14) * blocksize,
				(offsetxdud+12) * blocksize - blocksize/2, (offsetdud+14) * blocksize,
				(offsetxdud+16) * blocksize - blocksize/2, (offsetdud+14) * blocksize,
				(offsetxdud+14) * blocksize - blocksize/2, (offsetdud+11) * blocksize};
		// Pacman starts at (15*24, 24*24) = (360, 576), exactly on a cell corner, so Pacman.move
		// reads its cell on the first frame. The fruit sits at cell (15, 18), ghosts stay scared 7
		// s, and play runs at 27 fps.
		defaultlevel = new Level(mazedata, ghostpositions, (offsetxdud+14) * blocksize, (offsetdud+15) * blocksize + 8 * blocksize,
				7, "cupcake", 100, nblockswidth / 2, offsetdud + 9 + 8, false, 27);
		
		// maxghosts sprite sets are loaded, but only the first numghosts ghosts move, draw or
		// collide.
		maxghosts = 12;
		pacmanspeed = 6;
		ghostspeed = 6;
		animdelay = 8;
		ghostanimpos = 0;
		numghosts = 4;
		// animcount starts at animdelay, so animGhosts advances the ghost frame once every 8
		// calls.
		animcount = animdelay;
		ghostanimcount = 2;
		playing = false;
		pause = false;
		wasshowingAdmob = false;
		lines = new ArrayList<Position>();
		dotsred = new ArrayList<Position>();
		dotsgreen = new ArrayList<Position>();
		dotsblue = new ArrayList<Position>();
		dots3h = new ArrayList<Position>();
		dots3v = new ArrayList<Position>();
		dots2h = new ArrayList<Position>();
		dots2v = new ArrayList<Position>();
		mazefromimage = true;
		// Every tick field uses -1 for inactive; execute tests each with > 0 to see whether its
		// phase is running.
		starttick = -1;
		totalframes = 1;
		fruitgonetick = -1;
		introsongtick = -1;
		ghostkills = 0;
		pointtick = -1;
		nextleveltick = -1;
		intermissiontick = -1;
		continuetick = -1;
		lastnotmovetick = -1;
		pacmandyingtick = -1;
		gameovertick = -1;
		firstscreentick = -1;
	}
	
	int maxghosts;
	/**
	 * One chasing enemy. It moves in pixels, decides its direction only at cell corners, and swaps
	 * between normal, blue, white and eyes sprites as its state changes.
	 */
	class Ghost {
		/**
		 * Frame pairs indexed in dirs order: 0 up, 1 down, 2 left, 3 right. setDir and the attract
		 * and intermission animations depend on this order.
		 */
		Position ghostdir1[], ghostdir2[];
		Position eyesup, eyesdown, eyesleft, eyesright;
		Position ghostwhite1, ghostwhite2;
		Position ghostblue1, ghostblue2;
		/**
		 * The two frames now shown. Animation alternates them, and the scared, white and eyes
		 * states repoint them to other sprites.
		 */
		Position ghost1, ghost2;
		String dirs[] = {"up", "down", "left", "right"};
		int animpos = 0;
		
		boolean scared = false, white = false, eyes = false;

		/**
		 * Time in ms when the ghost became scared, or -1; Ghost.move measures the blue and white
		 * phases from it.
		 */
		long scaredtick = -1;
		//In pixels:
		int x, y, startx, starty;
		//Direction and speed:
		int dx, dy, speed;
		/**
		 * Scratch list of open exits found in move; four entries are enough because a cell has
		 * four sides.
		 */
		int dxa[], dya[];
		
		/**
		 * Loads sprites named prefix + direction + frame number. If a direction's first frame is
		 * missing, that direction's second frame stays null. If the up frame is missing, no blue,
		 * white or eyes sprites are made, and the null checks in setScared, setWhite and setEyes
		 * then skip their sprite swaps.
		 */
		void initialise(String ghostnamestart) {
			ghostdir1 = new Position[dirs.length];
			ghostdir2 = new Position[dirs.length];
			
			dxa = new int[4];
			dya = new int[4];
			
			for (int j=0; j < dirs.length; j++) {
				String ghostname = ghostnamestart + dirs[j];
				ghostdir1[j] = createObjectScaled(ghostname + "1");
				if (ghostdir1[j] != null) {
					ghostdir1[j].visible = false;
					ghostdir2[j] = createObjectScaled(ghostname + "2");
					ghostdir2[j].visible = false;
				}
			}
			// Starts on the up frames to match the initial dir of UP.
			ghost1 = ghostdir1[0];
			ghost2 = ghostdir2[0];
			if (ghostdir1[0] != null) {
				ghostblue1 = createObjectScaled("ghostblue1");
				ghostblue1.visible = false;
				ghostblue2 = createObjectScaled("ghostblue2");
				ghostblue2.visible = false;
				
				ghostwhite1 = createObjectScaled("ghostwhite1");
				ghostwhite1.visible = false;
				ghostwhite2 = createObjectScaled("ghostwhite2");
				ghostwhite2.visible = false;
				
				eyesup = createObjectScaled("eyesup");
				eyesup.visible = false;
				eyesdown = createObjectScaled("eyesdown");
				eyesdown.visible = false;
				eyesleft = createObjectScaled("eyesleft");
				eyesleft.visible = false;
				eyesright = createObjectScaled("eyesright");
				eyesright.visible = false;
			}
		}
		
		/**
		 * Stores the position and draws both frames 10 px right of and below the cell-space
		 * coordinate.
		 */
		void setXY(int x, int y) {
			this.x = x;
			this.y = y;
			setXYPos(ghost1, x+10,  y+10);
			setXYPos(ghost2, x+10,  y+10);
		}
		/**
		 * Shows ghost1 on frame 0 and ghost2 on frame 1, then re-places them at the stored
		 * position.
		 */
		void setAnimPos(int animpos) {
			this.animpos = animpos;
			ghost1.visible = animpos == 0;
			ghost2.visible = animpos == 1;
			setXY(x, y);
		}
		
		Dir dir = Dir.UP;
		/**
		 * A scared ghost keeps its blue sprites because unforced calls change nothing while
		 * scared. The dir field is still updated at the end, so a later forced call picks frames
		 * for the latest direction.
		 */
		void setDir(Dir dir, boolean force) {
			if (force || (this.dir != dir && !scared)) {
				ghost1.visible = false;
				ghost2.visible = false;
				
				if (dir == Dir.UP) {
					if (!eyes) {
						ghost1 = ghostdir1[0];
						ghost2 = ghostdir2[0];
					}
					else {
						ghost1 = eyesup;
						ghost2 = eyesup;
					}
				}
				else if (dir == Dir.DOWN) {
					if (!eyes) {
						ghost1 = ghostdir1[1];
						ghost2 = ghostdir2[1];
					}
					else {
						ghost1 = eyesdown;
						ghost2 = eyesdown;
					}
				}
				else if (dir == Dir.LEFT) {
					if (!eyes) {
						ghost1 = ghostdir1[2];
						ghost2 = ghostdir2[2];
					}
					else {
						ghost1 = eyesleft;
						ghost2 = eyesleft;
					}
				}
				else if (dir == Dir.RIGHT) {
					if (!eyes) {
						ghost1 = ghostdir1[3];
						ghost2 = ghostdir2[3];
					}
					else {
						ghost1 = eyesright;
						ghost2 = eyesright;
					}
				}
				// An eyes ghost has one sprite in both slots, so setAnimPos is skipped for it;
				// animGhosts shows ghost1 again on each animation step.
				if (!eyes) {
					setAnimPos(animpos);
				}
				else {
					ghost1.visible = true;
					ghost2.visible = false;
				}
			}
			this.dir = dir;
		}

		void setDir(Dir dir) {
			setDir(dir, false);
		}
		
		/**
		 * poptoblock runs first because leaving or entering the scared state changes the speed.
		 * Snapping down to a cell corner keeps x and y multiples of the new step, so the x %
		 * blocksize == 0 test in move still fires.
		 */
		void setScared(boolean scared) {
			poptoblock();

			this.scared = scared;
			white = false;
			if (scared) {
				scaredtick = System.currentTimeMillis();
				
				if (ghostblue1 != null) {
					ghost1.visible = false;
					ghost2.visible = false;
					ghost1 = ghostblue1;
					ghost2 = ghostblue2;
					setAnimPos(animpos);
				}
			}
			else {
				scaredtick = -1;
				// Forced because dir usually equals this.dir here, and an unforced call would then
				// keep the blue sprites.
				setDir(dir, true);
				poptoblock();
			}
		}
		
		/**
		 * ghost1 becomes white and ghost2 stays blue, so the normal two-frame animation makes the
		 * ghost flash white and blue near the end of the scared time.
		 */
		void setWhite() {
			if (ghostblue1 != null) {
				ghost1.visible = false;
				ghost2.visible = false;
				
				ghost1 = ghostwhite1;
				ghost2 = ghostblue1;
				
				setAnimPos(animpos);
			}
			white = true;
		}
		
		/**
		 * Entering eyes puts the same eyes sprite in both slots. Leaving resets to frame 0; move
		 * then calls setScared(false), whose forced setDir restores the body frames.
		 */
		void setEyes(boolean eyes) {
			poptoblock();

			this.eyes = eyes;
			if (eyes) {
				if (eyesup != null) {
					ghost1.visible = false;
					ghost2.visible = false;
					ghost1 = eyesup;
					ghost2 = eyesup;
					ghost1.visible = true;
					ghost2.visible = true;
				}
			}
			else {
				poptoblock();
				
				setAnimPos(0);
			}
		}
		
		/**
		 * An eyes ghost moves at full speed and a scared one at half: with ghostspeed 6, a scared
		 * ghost moves 3 px a frame.
		 */
		int getSpeed() {
			return eyes ? speed : scared ? speed/2 : speed;
		}
		
		/**
		 * Integer division rounds down to the cell corner: x = 354 becomes (354/24)*24 = 336.
		 */
		void poptoblock() {

			setXY((x/blocksize)*blocksize, (y/blocksize)*blocksize);
		}
		
		/**
		 * Chooses a new direction at each cell corner, steps, wraps sideways, and then handles
		 * returning home, scared timeouts and contact with Pacman, in that order.
		 */
		void move()
		{
			if (x % blocksize == 0 && y % blocksize == 0) {
				// The grid is row-major, nblockswidth cells per row.
				int pos = x / blocksize + nblockswidth * (y / blocksize);
				
				int count = 0;
				
				Dir pacmandir;
				// Target is the axis with the larger gap, with ties going vertical. A ghost at
				// (360, 288) with Pacman at (360, 576) has gaps 0 and 288, so it picks DOWN.
				if (!eyes) {
					if (Math.abs(x-pacman.x) > Math.abs(y-pacman.y)) {
						if (pacman.x < x)
							pacmandir = Dir.LEFT;
						else
							pacmandir = Dir.RIGHT;
					}
					else {
						if (pacman.y < y)
							pacmandir = Dir.UP;
						else
							pacmandir = Dir.DOWN;
					}
				}
				else {
					// Eyes head for ghost 0's start point, which acts as the shared home for every
					// ghost.
					if (Math.abs(x-ghost[0].startx) > Math.abs(y-ghost[0].starty)) {
						if (ghost[0].startx < x)
							pacmandir = Dir.LEFT;
						else
							pacmandir = Dir.RIGHT;
					}
					else {
						if (ghost[0].starty < y)
							pacmandir = Dir.UP;
						else
							pacmandir = Dir.DOWN;
					}
				}
				
				// An exit counts when its wall bit is clear and it is not the exact reverse of the
				// current motion; dx != 1 stops a ghost moving right from choosing left. usecount
				// records which candidate points toward the target.
				int usecount = -1;
				if ((screendata[pos] & 1) == 0 && dx != 1) {
					if (pacmandir == Dir.LEFT)
						usecount = count;
					dxa[count] = -1;
					dya[count] = 0;
					count++;
				}
				if ((screendata[pos] & 2) == 0 && dy != 1) {
					if (pacmandir == Dir.UP)
						usecount = count;
					dxa[count] = 0;
					dya[count] = -1;
					count++;
				}
				if ((screendata[pos] & 4) == 0 && dx != -1) {
					if (pacmandir == Dir.RIGHT)
						usecount = count;
					dxa[count] = 1;
					dya[count] = 0;
					count++;
				}
				if ((screendata[pos] & 8) == 0 && dy != -1) {
					if (pacmandir == Dir.DOWN)
						usecount = count;
					dxa[count] = 0;
					dya[count] = 1;
					count++;
				}

				// No candidates means a dead end. A cell walled on all four sides (bits 1|2|4|8 =
				// 15) stops the ghost; otherwise the only way out is back, so it reverses.
				if (count == 0) {
					if ((screendata[pos] & 15) == 15) {
						dx = 0;
						dy = 0;
					}
					else {
						dx = -dx;
						dy = -dy;
					}
				}
				else {

					// Chance of a random exit grows with distance. At dist 276 px with width 552,
					// rnd = 0.5 + 0.2 = 0.7; from about 442 px it reaches 1 and every choice is
					// random. Eyes use 0, so they always take the target exit when it exists.
					float dist = Math.max(Math.abs(x - pacman.x), Math.abs(y - pacman.y));
					float rnd = dist / width + 0.2f;

					if (eyes) {
						rnd = 0;
					}
					
					// A random exit is also taken when no candidate points at the target or the
					// ghost is scared.
					if (usecount == -1 || scared || Math.random() < rnd) {
						usecount = (int)(Math.random()*count);
					}
					if (usecount > 3) {
						usecount = 3;
					}
					// Converts the chosen step vector back to a Dir so the sprite only changes
					// when the heading changes.
					Dir newdir = Dir.NODIR;
					if (dxa[usecount] == 0 && dya[usecount] == 1) {
						newdir = Dir.DOWN;
					}
					else if (dxa[usecount] == 0 && dya[usecount] == -1) {
						newdir = Dir.UP;
					}
					else if (dxa[usecount] == 1 && dya[usecount] == 0) {
						newdir = Dir.RIGHT;
					}
					else if (dxa[usecount] == -1 && dya[usecount] == 0) {
						newdir = Dir.LEFT;
					}
					dx = dxa[usecount];
					dy = dya[usecount];
					
					if (newdir != dir) {
						setDir(newdir);
					}
				}
			}
			
			int ghostx = x + dx*getSpeed();
			int ghosty = y + dy*getSpeed();
			
			// Only horizontal movement wraps: past 30 * 24 = 720 px the ghost reappears at 0, and
			// below 0 it reappears at 696, the last column.
			if (ghostx >= blocksize * nblockswidth) {
				ghostx = 0;
			} else if (ghostx < 0) {
				ghostx = blocksize * nblockswidth - blocksize;
			}
			
			// Eyes revert when within 3 cells (72 px) of home on both axes. The ghost then snaps
			// to home's cell corner, (336, 360) for start (348, 360), so later decisions stay
			// grid-aligned.
			if (eyes) {
				float dist = Math.max(Math.abs(ghostx - ghost[0].startx), Math.abs(ghosty - ghost[0].starty));
				if (dist <= 3 * blocksize) {
					setEyes(false);
					setScared(false);
					ghostx = blocksize * (ghost[0].startx / blocksize);
					ghosty = blocksize * (ghost[0].starty / blocksize);
				}
			}
			setXY(ghostx,  ghosty);

			// With scaredtime 7 the ghost turns white after 3500 ms and returns to normal after
			// 7000 ms. Once white, only the second test can pass.
			if (scared) {
				if (!white && !eyes && System.currentTimeMillis() - scaredtick > 0.5f * currentlevel.scaredtime * 1000) {
					setWhite();
				}
				else if (System.currentTimeMillis() - scaredtick > currentlevel.scaredtime * 1000) {
					setScared(false);
				}
			}
			
			// Contact is an 18 px box (3/4 of a cell) on each side of the ghost position; eyes
			// never collide.
			int factor = 3 * blocksize / 4;
			if (!eyes && (pacman.x > x - factor && pacman.x < x + factor 
					&& pacman.y > y - factor && pacman.y < y + factor)) {
				if (scared) {
					setEyes(true);
					
					eatghostSound.play();
					setSiren(Siren.S_EYES);
					
					// Points double per ghost eaten since the last power pill: 200, 400, 800,
					// 1600. These all appear in pointsarr, so setPoints has a sprite for each.
					int killscore = (int)Math.pow(2,  ghostkills)*200;
					ghostkills++;

					setPoints(killscore, x, y);
					setScore(score + killscore);
				}
				else {
					setSiren(Siren.S_NONE);
					chompSound.pause();
					
					deathSound.play();
					pacman.setDying(true);
					hideGhosts();
					// lives counts spare lives. The intro leaves 2 spares; deaths take them to 1
					// and then 0, and the third death starts game over instead.
					if (lives >= 1) {
						setLives(lives-1);
					}
					else {
						gameovertick = System.currentTimeMillis();
					}
				}
			}

		}
		
	}
	/**
	 * maxghosts entries are created, but the loops only use indices below numghosts.
	 */
	Ghost ghost[];
	int numghosts;
	
	Position maze;
	
	Pacman pacman;
	/**
	 * The player sprite. It keeps a requested direction from input and applies it only when the
	 * wall bits of its current cell allow it.
	 */
	class Pacman {
		Position pacmandead;
		
		Position pacman2left;
		Position pacman2right;
		Position pacman2up;
		Position pacman2down;
		
		Position pacman3left;
		Position pacman3right;
		Position pacman3up;
		Position pacman3down;

		Position pacman1;
		Position list[];
		
		Position currentpacman;
		
		//In pixels:
		int x, y;
		//In cells:
		int dx, dy;
		/**
		 * Requested step from the go* methods, kept until a cell corner lets it through.
		 */
		int reqdx, reqdy;
		/**
		 * Facing used for the sprite; it keeps the last direction after dx and dy drop to 0 at a
		 * wall.
		 */
		int viewdx, viewdy;
		
		int currentspeed = 3;

		int animpos = 0;
		
		boolean dying = false;
		
		void initialise() {
			pacman1 = createObjectScaled("pacman");
			pacman1.visible = false;
			pacman2down = createObjectScaled("pacman2down");
			pacman2down.visible = false;
			pacman2left = createObjectScaled("pacman2left");
			pacman2left.visible = false;
			pacman2right = createObjectScaled("pacman2right");
			pacman2right.visible = false;
			pacman2up = createObjectScaled("pacman2up");
			pacman2up.visible = false;
			pacman3down = createObjectScaled("pacman3down");
			pacman3down.visible = false;
			pacman3left = createObjectScaled("pacman3left");
			pacman3left.visible = false;
			pacman3right = createObjectScaled("pacman3right");
			pacman3right.visible = false;
			pacman3up = createObjectScaled("pacman3up");
			pacman3up.visible = false;

			// Collects every live frame so draw can hide them all before showing one.
			list = new Position[] {pacman1, pacman2down, pacman2left, pacman2right, pacman2up,
					pacman3down, pacman3left, pacman3right, pacman3up};

			pacmandead = createObjectScaled("pacmandead");
			pacmandead.visible = false;
		}
		
		/**
		 * Hides all frames, then shows one chosen from the facing and animpos. While dying it
		 * shows pacmandead instead and spins it.
		 */
		void draw() {
			if (!dying) {
				for (int i=0; i < list.length; i++) {
					list[i].visible = false;
				}
				
				// A stopped Pacman uses frame 1 whatever anim set.
				if (dx == 0 && dy == 0) {
					animpos = 1;
				}
				if (viewdx == -1) {
					drawPacmanLeft();
				} else if (viewdx == 1) {
					drawPacmanRight();
				} else if (viewdy == -1) {
					drawPacmanUp();
				} else if (viewdy == 1) {
					drawPacmanDown();
				}
				else {
					// Facing is 0,0 right after levelContinue, so the neutral sprite is used until
					// the first move.
					currentpacman = pacman1;
				}
				currentpacman.visible = true;
				setXYPos(currentpacman, x+10, y+10);
			}
			else {
				currentpacman.visible = true;
				// Spins for the first 270 ms of dying at one degree per 3 ms, reaching about 89
				// degrees, then holds that roll.
				if (System.currentTimeMillis() - pacmandyingtick < 270) {
					int roll = (int)((System.currentTimeMillis() - pacmandyingtick) / 3) % 360;
					currentpacman.roll = roll;
				}
				setXYPos(currentpacman, x+10, y+10);
			}
		}
		void drawPacmanUp() {
			switch (animpos) {
				case 1:
					currentpacman = pacman2up;
					break;
				case 2:
					currentpacman = pacman3up;
					break;
				default:
					currentpacman = pacman1;
					break;
			}
		}
		void drawPacmanDown() {
			switch (animpos) {
				case 1:
					currentpacman = pacman2down;
					break;
				case 2:
					currentpacman = pacman3down;
					break;
				default:
					currentpacman = pacman1;
					break;
			}
		}
		void drawPacmanLeft() {
			switch (animpos) {
				case 1:
					currentpacman = pacman2left;
					break;
				case 2:
					currentpacman = pacman3left;
					break;
				default:
					currentpacman = pacman1;
					break;
			}
		}
		void drawPacmanRight() {
			switch (animpos) {
				case 1:
					currentpacman = pacman2right;
					break;
				case 2:
					currentpacman = pacman3right;
					break;
				default:
					currentpacman = pacman1;
					break;
			}
		}
		
		/**
		 * Alternates every 100 ms since starttick: 0–99 ms gives frame 2, 100–199 ms gives frame
		 * 1. It never sets 0, so the default cases in the drawPacman methods only show before the
		 * first call.
		 */
		void anim() {
			if ((System.currentTimeMillis() - starttick) / 100 % 2 == 0) {
				animpos = 2;
			}
			else {
				animpos = 1;
			}
		}
		
		/**
		 * Time of the last item eaten; move uses it to keep the chomp sound running for 400 ms.
		 */
		long lastchomp = -1;
		void move() {
			// A straight reversal is taken at once, even between cells; every other turn waits for
			// a cell corner.
			if (reqdx == -dx && reqdy == -dy) {
				dx = reqdx;
				dy = reqdy;
				viewdx = dx;
				viewdy = dy;
			}
			
			if (x % blocksize == 0 && y % blocksize == 0) {
				// The % wraps the column so a wrapped x always maps inside the row.
				int pos = (x / blocksize) % nblockswidth + nblockswidth * (y / blocksize);
				short ch = screendata[pos];

				int olddotseaten = dotseaten;
				// Item scoring: dot (16) 10 points counting 1, strips 64/128 30 points counting 3,
				// strips 256/512 20 points counting 2. dotseaten feeds only the fruit thresholds.
				if ((ch & 16) != 0) {
					// Masking with 15 keeps the four wall bits and clears every item bit in the
					// cell.
					screendata[pos] = (short) (ch & 15);
					setScore(score + 10);
					lastchomp = System.currentTimeMillis();
					dotseaten++;
				}
				if ((ch & 64) != 0 || (ch & 128) != 0) {
					screendata[pos] = (short) (ch & 15);
					setScore(score + 30);
					lastchomp = System.currentTimeMillis();
					dotseaten += 3;
				}
				if ((ch & 256) != 0 || (ch & 512) != 0) {
					screendata[pos] = (short) (ch & 15);
					setScore(score + 20);
					lastchomp = System.currentTimeMillis();
					dotseaten += 2;
				}
				if (fruitgame.visible && (x / blocksize == currentlevel.fruitx && y / blocksize == currentlevel.fruity)) {
					fruitgame.visible = false;
					setScore(score + currentlevel.fruitscore);
					setPoints(currentlevel.fruitscore, currentlevel.fruitx * blocksize, currentlevel.fruity * blocksize);
					eatfruitSound.play();
					fruitgonetick = -1;
				}
				// Testing a crossing rather than equality catches jumps of 2 or 3; going from 68
				// to 71 still passes 70. The fruit then shows for 10 s at each of the two
				// thresholds.
				if ((olddotseaten < 70 && dotseaten >= 70)
						|| (olddotseaten < 140 && dotseaten >= 140)) {
					fruitgonetick = System.currentTimeMillis() + 10000;
					fruitgame.visible = true;
				}
				// A power pill scares every ghost not already eyes and restarts the 200-point
				// doubling.
				if ((ch & 32) != 0) {
					for (int i=0; i < numghosts; i++) {
						if (!ghost[i].eyes) {
							ghost[i].setScared(true);
						}
					}
					ghostkills = 0;
					screendata[pos] = (short) (ch & 15);
					setScore(score + 50);
					
					setSiren(Siren.S_POWER);
				}
				// The request is honoured only if the cell has no wall on that side; otherwise it
				// stays pending for a later cell.
				if ((reqdx != 0 || reqdy != 0)
						&& !((reqdx == -1 && reqdy == 0 && (ch & 1) != 0)
							|| (reqdx == 1 && reqdy == 0 && (ch & 4) != 0)
							|| (reqdx == 0 && reqdy == -1 && (ch & 2) != 0)
							|| (reqdx == 0 && reqdy == 1 && (ch & 8) != 0))) {
					dx = reqdx;
					dy = reqdy;
					viewdx = dx;
					viewdy = dy;
				}
				
				// Check for standstill
				if ((dx == -1 && dy == 0 && (ch & 1) != 0)
						|| (dx == 1 && dy == 0 && (ch & 4) != 0)
						|| (dx == 0 && dy == -1 && (ch & 2) != 0)
						|| (dx == 0 && dy == 1 && (ch & 8) != 0)) {
					dx = 0;
					dy = 0;
				}
			}
			// As with ghosts, only x wraps: x reaching 720 becomes 0, and a negative x becomes
			// 696.
			x += pacmanspeed * dx;
			if (x >= blocksize * nblockswidth) {
				x = 0;
			} else if (x < 0) {
				x = blocksize * nblockswidth - blocksize;
			}
			y += pacmanspeed * dy;	
			// The chomp loop runs while eating continues and pauses 400 ms after the last item.
			if (System.currentTimeMillis() - lastchomp < 400) {
				chompSound.resume();
			}
			else if (System.currentTimeMillis() - lastchomp > 400) {
				chompSound.pause();
			}
		}
		
		/**
		 * Entering dying hides the current frame, switches to pacmandead and stamps
		 * pacmandyingtick, which execute waits on for 3 s. Leaving hides the dead sprite only if
		 * it was dying.
		 */
		void setDying(boolean dying) {
			if (dying) {
				if (currentpacman != null) {
					currentpacman.visible = false;
				}
				currentpacman = pacmandead;
				pacmandyingtick = System.currentTimeMillis();
			}
			else {
				if (this.dying) {
					currentpacman.visible = false;
				}
			}
			this.dying = dying;
		}
	}
	
	Position icecream;
	Position icecream2;
	Position icecreamanim;
	Position froyo;
	Position froyo2;
	Position gingerbread;
	Position gingerbreadup;
	Position honeycomb;
	
	/**
	 * fruitgame is the bonus item inside the maze; fruitbot holds the row of collected fruit icons
	 * beside it, indexed by level.
	 */
	Position fruitgame;
	Position fruitbot[];
	
	Position ready;
	Position gameover;
	Position currentpoints;
	/**
	 * Sprites parallel to pointsarr; setPoints finds an index by value.
	 */
	Position points[];
	
	Position background;
	
	Position ghostboxbar;
	
	SoundItem introSound;
	SoundItem chompSound;
	SoundItem eatfruitSound;
	SoundItem eatghostSound;
	SoundItem deathSound;
	SoundItem startgameSound;
	SoundItem extrapacSound;

	SoundItem intermissionSound;
	
	SoundItem sirenSound;
	SoundItem powersirenSound;
	SoundItem eyessirenSound;
	
	/**
	 * currentsiren is the loop setSiren last resumed, and siren its kind; the pause button pauses
	 * and resumes this one.
	 */
	SoundItem currentsiren;
	Siren siren;
	
	/**
	 * Attract-screen texts, shown one at a time in array order by execute.
	 */
	StatItem initscreenItems[];
	StatItem highscoreItem;
	StatItem scoreItem;
	StatItem beginItem;
	
	StatItem bigdot2textItem;
	
	StatItem upItem, downItem, leftItem, rightItem;
	
	ImageButton btJoystick;

	Button btPause;
	
	//Settings
	int animdelay;
	int ghostanimpos;
	int ghostanimcount;
	int animcount;
	int pacmanspeed;
	int ghostspeed;

	int highScore;
	
	int score;
	/**
	 * dotseaten counts items eaten this level for fruit timing; lives counts spare lives shown as
	 * icons.
	 */
	int dotseaten, lives;
	
	/**
	 * dotsleft is recounted by every drawDots call and dotstot is fixed by levelInit; their ratio
	 * drives the siren pitch.
	 */
	int dotsleft, dotstot;
	boolean playing, pause;
	
	/**
	 * showingAdmob is true while the between-level dialog is open; wasshowingAdmob tells the next
	 * playing frame to reload the level.
	 */
	boolean showingAdmob, wasshowingAdmob;
	
	ArrayList<Position> lines;
	ArrayList<Position> dotsred, dotsgreen, dotsblue, dots3h, dots3v, dots2h, dots2v;
	
	/**
	 * Per-cell bits: 1 left, 2 top, 4 right and 8 bottom walls; 16 dot, 32 power pill, 64 and 128
	 * horizontal and vertical triple strips, 256 and 512 horizontal and vertical double strips.
	 */
	short screendata[];
	
	boolean mazefromimage;
	
	/**
	 * Frame clock: the frames owed equal elapsed ms since starttick times fps / 1000, minus
	 * totalframes.
	 */
	long starttick, totalframes;
	long pointtick, nextleveltick, intermissiontick, continuetick, pacmandyingtick, lastnotmovetick, gameovertick, fruitgonetick, introsongtick, firstscreentick;
	
	int ghostkills;

	int level;
	
	/**
	 * Point values that have sprites; setPoints shows nothing for any other value.
	 */
	int[] pointsarr = {100, 200, 300, 400, 500, 700, 800, 1600, 1000, 2000, 3000, 5000};

	Position[] liveItems;
	
	/**
	 * Loads HUD items, the saved high score, the 13-level table, every sprite and sound, and the
	 * pause button. Grid sizes are derived here because they depend on the maze row count.
	 */
	@Override
	void initialise2() {
		super.initialise2();
		
		scoreItem = Misc.stats.getStat("score");
		highscoreItem = Misc.stats.getStat("highscore");
		beginItem = Misc.stats.getStat("begin");
		beginItem.setVisible(true);
		
		bigdot2textItem = Misc.stats.getStat("bigdot2text");
		
		upItem = Misc.stats.getStat("up");
		downItem = Misc.stats.getStat("down");
		leftItem = Misc.stats.getStat("left");
		rightItem = Misc.stats.getStat("right");
		
		
		String initscreenstr[] = {"shadow", "shadowtext", "shadow2text", "pinky", "pinkytext", "pinky2text", "bashful", "bashfultext", "bashful2text",
				"pokey", "pokeytext", "pokey2text", "dottext", "tentext", "bigdot2text", "fiftytext"};
		initscreenItems = new StatItem[initscreenstr.length];
		for (int i=0; i < initscreenstr.length; i++) {
			initscreenItems[i] = Misc.stats.getStat(initscreenstr[i]);
		}
		
		// Read from preferences under "highscore", default 0; onPause writes it back.
		highScore = Misc.settings.getInt("highscore", 0);
		highscoreItem.hudTextItem.setText(String.valueOf(highScore), null);		

		// levelInit uses the last entry for any level past 12.
		levels = new Level[13];
		levels[0] = defaultlevel;
		Level levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "donut";
		levelnext.fruitscore = 300;
		levelnext.intermission = true;
		levelnext.fps = 29;
		levels[1] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "eclair";
		levelnext.fruitscore = 500;
		levelnext.fps = 29;
		levels[2] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "eclair";
		levelnext.fruitscore = 500;
		levelnext.fps = 29;
		levels[3] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "froyobot";
		levelnext.fruitscore = 700;
		levelnext.intermission = true;
		levelnext.fps = 29;
		levels[4] = levelnext;

		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "froyobot";
		levelnext.fruitscore = 700;
		levelnext.fps = 32;
		levelnext.scaredtime = 5;
		levels[5] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "gingerbot";
		levelnext.fruitscore = 1000;
		levelnext.fps = 32;
		levelnext.scaredtime = 5;
		levels[6] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "gingerbot";
		levelnext.fruitscore = 1000;
		levelnext.fps = 32;
		levelnext.scaredtime = 5;
		levels[7] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "honeycombbot";
		levelnext.fruitscore = 2000;
		levelnext.fps = 32;
		levelnext.scaredtime = 5;
		levelnext.intermission = true;
		levels[8] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "honeycombbot";
		levelnext.fruitscore = 2000;
		levelnext.fps = 32;
		levelnext.scaredtime = 5;
		levels[9] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "icecreambot";
		levelnext.fruitscore = 3000;
		levelnext.fps = 32;
		levelnext.scaredtime = 5;
		levels[10] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "icecreambot";
		levelnext.fruitscore = 3000;
		levelnext.fps = 32;
		levelnext.scaredtime = 5;
		levels[11] = levelnext;
		
		levelnext = defaultlevel.cloneLevel();
		levelnext.fruit = "jellybean";
		levelnext.fruitscore = 5000;
		levelnext.fps = 32;
		levelnext.scaredtime = 5;
		levels[12] = levelnext;
		
		fruitbot = new Position[levels.length];
		
		
		// Rows come in pairs, so the grid has half as many rows as the maze array.
		nblocksheight = levels[0].maze.length / 2;
		width = blocksize*(nblockswidth - widthdiff);
		height = blocksize*nblocksheight;
		ytop = height / 2;

		// The view is fixed: no camera turn or pitch, and player movement from the base class is
		// disabled.
		Camera.mudturn = 0;
		Camera.setXY(0, 0f, 0f);
		Camera.setCurXY(0, 0f, 0f);
		You.canturn = false;
		Movement.canmove = false;
		Camera.pitch = 0;
		
		pacman = new Pacman();
		pacman.initialise();
		
		introSound = Misc.sounds.getSoundItem("intro");
		chompSound = Misc.sounds.getSoundItem("chomp");
		sirenSound = Misc.sounds.getSoundItem("siren");
		powersirenSound = Misc.sounds.getSoundItem("powersiren");
		eyessirenSound = Misc.sounds.getSoundItem("eyessiren");
		eatfruitSound = Misc.sounds.getSoundItem("eatfruit");
		eatghostSound = Misc.sounds.getSoundItem("eatghost");
		deathSound = Misc.sounds.getSoundItem("death");
		startgameSound = Misc.sounds.getSoundItem("startgame");
		extrapacSound = Misc.sounds.getSoundItem("extrapac");

		intermissionSound = Misc.sounds.getSoundItem("intermission");
		
		// Sprites are named ghost1 to ghost12.
		ghost = new Ghost[maxghosts];
		for (int i=0; i < maxghosts; i++) {
			ghost[i] = new Ghost();
			ghost[i].initialise("ghost" + (i+1));
		}

		// With mazefromimage, walls are one prebuilt maze sprite stretched over the grid and
		// drawMaze is skipped.
		if (mazefromimage) {
			maze = Misc.objectList.createObject("maze");
			maze.scalex = (float)nblockswidth / (nblockswidth - widthdiff);
			maze.scalez = (2 * ((height - nblocksheight) / height - 0.5f) / ((height + 0) / height - 0.5f))
					* ((float)(nblocksheight-offsetdud-heightenddiff) / nblocksheight) / Misc.renderer.ratio;
			maze.visible = false;
			setXYPos(maze, blocksize * nblockswidth / 2, blocksize * (offsetdud+nblocksheight-heightenddiff) / 2);
		}
		background = Misc.objectList.createObject("background");
		background.scalex = 2.35f;
		background.scalez = 2.35f * ((height - nblocksheight) / height - 0.5f) / ((height + 0) / height - 0.5f) / Misc.renderer.ratio;
		background.visible = true;
		setXYPos(background, blocksize * nblockswidth / 2, blocksize * nblocksheight / 2);
		
		// The ghost-box door is a green dot sprite stretched to 1.5 cells by 2 px.
		ghostboxbar = Misc.objectList.createObject("dotgreen");
		fillRect(ghostboxbar, nblockswidth * blocksize / 2 - blocksize,
				((nblocksheight-offsetdud-heightenddiff) * blocksize - 4 * blocksize) / 2 - 1, 1.5f * blocksize, 2);
		ghostboxbar.visible = false;
		
		icecream = createObjectScaled("icecream");
		icecream.visible = false;
		icecreamanim = createObjectScaled("icecreamanim");
		icecreamanim.visible = false;
		icecream2 = createObjectScaled("icecream2");
		icecream2.visible = false;
		froyo = createObjectScaled("froyo");
		froyo.visible = false;
		froyo2 = createObjectScaled("froyo2");
		froyo2.visible = false;
		gingerbread = createObjectScaled("gingerbread");
		gingerbread.visible = false;
		gingerbreadup = createObjectScaled("gingerbreadup");
		gingerbreadup.visible = false;
		honeycomb = createObjectScaled("honeycomb");
		honeycomb.visible = false;

		ready = createObjectScaled("ready");
		fillRect(ready, nblockswidth * blocksize / 2 - 3 * blocksize,
				(nblocksheight-offsetdud-heightenddiff) * blocksize / 2 + 2.5f * blocksize,
				6 * blocksize, 1.5f * blocksize);
		ready.visible = false;

		gameover = createObjectScaled("gameover");
		fillRect(gameover, nblockswidth * blocksize / 2 - 4 * blocksize,
				(nblocksheight-offsetdud-heightenddiff) * blocksize / 2 + 2.5f * blocksize,
				8 * blocksize, 1.5f * blocksize);
		gameover.visible = false;

		points = new Position[pointsarr.length];
		for (int i=0; i < pointsarr.length; i++) {
			points[i] = createObjectScaled(String.valueOf(pointsarr[i]));
		}
		
		// Starts the attract-screen timeline in execute.
		firstscreentick = System.currentTimeMillis();
		
		btPause = new Button(Misc.mudclient3D);
		btPause.setVisibility(View.GONE);
		
		btPause.setText("Pause");
		
		LinearLayout layout = (LinearLayout)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "layoutchomp"));
		layout.addView(btPause);

		ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams)btPause.getLayoutParams();
		llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		btPause.setLayoutParams(llp);
		
		// Keeps focus off the button so D-pad presses reach onKeyDown.
		btPause.setFocusable(false);
		
		// Toggles pause only while playing. On resume, restartFrames stops paused time from
		// counting as owed frames; on pause the siren and chomp loops are silenced.
		btPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (playing) {
					pause = !pause;
					if (!pause) {
						restartFrames();
						if (currentsiren != null)
							currentsiren.resume();
					}
					else {
						Toast.makeText(Misc.mContext,  "Game Paused",  10).show();
						if (currentsiren != null)
							currentsiren.pause();
						chompSound.pause();
					}
				}
			}
		});
	}

	/**
	 * Starts a new game: level 0, 3 lives, score 0, then the intro song. The intro phase in
	 * execute runs for 10 s from introsongtick.
	 */
	void gameInit() {

		level = 0;
		
		setLives(3);
		setScore(0);
		
		maze.visible = true;
		beginItem.setVisible(false);
		ghostboxbar.visible = true;
		ready.visible = true;
		numghosts = 4;
		
		pacman.currentspeed = 3;
		
		introSound = Misc.sounds.getSoundItem("intro");
		introSound.play();
		introsongtick = System.currentTimeMillis();
		
		// The attract and intermission animations repoint ghost frames to left or blue sprites, so
		// the up frames are restored.
		for (int i=0; i < maxghosts; i++) {
			ghost[i].ghost1 = ghost[i].ghostdir1[0];
			ghost[i].ghost2 = ghost[i].ghostdir2[0];
		}
		
		levelInit();
	}
	
	/**
	 * Rebuilds screendata from the current level's maze, refreshes the fruit shelf and bonus item,
	 * and redraws dots. It then starts the 2 s hold through continuetick and places the actors.
	 */
	void levelInit() {
		
		btPause.setVisibility(View.VISIBLE);
		
		if (level < levels.length) {
			currentlevel = levels[level];
		}
		else {
			currentlevel = levels[levels.length-1];
		}
		// Cells not reached by the decode loop stay all zero: no walls and no items.
		String leveldatastr[] = new String[nblockswidth * nblocksheight];

		for (int i=0; i < leveldatastr.length; i++) {
			leveldatastr[i] = "00000000";
		}
		screendata = new short[leveldatastr.length];

		dotstot = 0;
		for (int i=0; i < currentlevel.maze.length / 2; i++) {

			String lines[] = currentlevel.maze[i*2].split(",");
			String dots[] = currentlevel.maze[i*2+1].split(",");

			// Each split row needs at least nblockswidth cells of two characters; charAt(1) on a
			// shorter cell throws.
			for (int j=0; j < nblockswidth; j++) {
				// Ten binary digits, where index 9 is the lowest bit: index 9 is 1, 8 is 2, 7 is
				// 4, 6 is 8, 5 is 16, down to index 0 at 512.
				StringBuilder bits = new StringBuilder("0000000000");
				if (lines[j].charAt(0) == '|') {
					bits.setCharAt(9,'1');
				}
				if (lines[j].charAt(1) == '|') {
					bits.setCharAt(7,'1');
				}
				// '-' sets the top wall and '_' the bottom; "|-" becomes 1 | 2 = 3, "-|" becomes 4
				// | 2 = 6, and "==" becomes 2 | 8 = 10.
				if (lines[j].charAt(0) == '-' || lines[j].charAt(1) == '-') {
					bits.setCharAt(8,'1');
				}
				if (lines[j].charAt(0) == '_' || lines[j].charAt(1) == '_') {
					bits.setCharAt(6,'1');
				}
				if (lines[j].charAt(0) == '=' || lines[j].charAt(1) == '=') {
					bits.setCharAt(8,'1');
					bits.setCharAt(6,'1');
				}
				
				// dotstot uses the same weights as dotsleft in drawDots: 1 for '.' and 'o', 3 for
				// strips starting with '3', 2 for those starting with '2'.
				if (dots[j].charAt(0) == '.') {
					dotstot++;
					bits.setCharAt(5, '1');
				}
				if (dots[j].charAt(0) == 'o') {
					bits.setCharAt(4, '1');
					dotstot++;
				}
				if (dots[j].charAt(0) == '3') {
					if (dots[j].charAt(1) == 'h') {
						bits.setCharAt(3, '1');
					}
					else if (dots[j].charAt(1) == 'v') {
						bits.setCharAt(2, '1');
					}
					dotstot += 3;
				}
				if (dots[j].charAt(0) == '2') {
					if (dots[j].charAt(1) == 'h') {
						bits.setCharAt(1, '1');
					}
					else if (dots[j].charAt(1) == 'v') {
						bits.setCharAt(0, '1');
					}
					dotstot += 2;
				}

				leveldatastr[i*nblockswidth + j] = bits.toString();
			}
			
		}
		// For example "0000010101" parses to 16 + 4 + 1 = 21: a dot cell with left and right
		// walls.
		for (int i=0; i < leveldatastr.length; i++) {
			screendata[i] = (short)Integer.parseInt(leveldatastr[i], 2);
		}

		if (fruitbot != null) {
			for (int i=0; i < fruitbot.length; i++) {
				if (fruitbot[i] != null)
					fruitbot[i].visible = false;
			}
		}
		
		// Only the first level in a run of equal fruit gets an icon. At level 3, levels 0, 1 and 2
		// give icons at y = 144, 216 and 288 px; level 3 repeats level 2's fruit and adds none.
		// Icons are created once and cached in fruitbot.
		int ind=0;
		for (int i=0; i < level+1 && i < levels.length; i++) {
			if (i == 0 || (i >= 1 && !levels[i].fruit.equals(levels[i-1].fruit))) {
				if (fruitbot[i] == null)
					fruitbot[i] = Misc.objectList.createObject(levels[i].fruit);
				setXYPos(fruitbot[i], (nblockswidth+1) * blocksize, (ind+2) * 3 * blocksize);
				ind++;
			}
			if (fruitbot[i] != null)
				fruitbot[i].visible = true;
		}
		
		// The bonus sprite is recreated each level because the fruit name can change; the old one
		// is cleared first.
		if (fruitgame != null) {
			fruitgame.clearObjectsLive();
		}
		fruitgame = createObjectScaled(currentlevel.fruit);
		setXYPos(fruitgame, currentlevel.fruitx * blocksize + blocksize/2, currentlevel.fruity * blocksize + blocksize/2);
		fruitgame.visible = false;

		dotseaten = 0;
		drawDots();

		// continuetick makes execute hold the board still for 2 s before play.
		continuetick = System.currentTimeMillis();
		levelContinue();
	}
	
	/**
	 * Resets actors to their spawn points without touching screendata. It runs at level start and
	 * again 3 s after each death.
	 */
	void levelContinue() {
		playing = true;
	
		int i;
		// Starting directions alternate right and left: ghosts 0 and 2 go right, 1 and 3 go left.
		int dx = 1;
		for (i = 0; i < numghosts; i++) {
			if (i < currentlevel.ghostpositions.length / 2) {
				int startx = currentlevel.ghostpositions[i*2];
				int starty = currentlevel.ghostpositions[i*2+1];
				ghost[i].startx = startx;
				ghost[i].starty = starty;
				ghost[i].setXY(startx, starty);
				ghost[i].dy = 0;
				ghost[i].dx = dx;
				dx = -dx;
				ghost[i].speed = ghostspeed;
				// Clears the flag directly rather than through setScared, so no block snap or
				// sprite swap happens here.
				ghost[i].scared = false;
			}
		}
		
		pacman.x = currentlevel.pacmanx;
		pacman.y = currentlevel.pacmany;
		pacman.dx = 0;
		pacman.dy = 0;
		pacman.reqdx = 0;
		pacman.reqdy = 0;
		pacman.viewdx = 0;
		pacman.viewdy = 0;
		pacman.setDying(false);

		if (!mazefromimage)
			drawMaze();
		
		// Restarts the frame clock so time spent before this point is not owed as frames.
		restartFrames();
	}

	/**
	 * Counts down animcount and acts once every animdelay calls, cycling ghostanimpos through 0
	 * and 1.
	 */
	void animGhosts() {
		animcount--;
		if (animcount > 0) {
			return;
		}
		animcount = animdelay;
		
		ghostanimpos++;
		if (ghostanimpos >= ghostanimcount)
			ghostanimpos = 0;
		for (int i = 0; i < numghosts; i++) {
			if (!ghost[i].eyes)
				ghost[i].setAnimPos(ghostanimpos);
			else {
				// Eyes ghosts have one frame, so they are only re-placed and re-shown.
				ghost[i].setXY(ghost[i].x, ghost[i].y);
				ghost[i].ghost1.visible = true;
			}
		}
	}

	void moveGhosts() {
		for (int i=0; i < numghosts; i++) {
			ghost[i].move();
		}
	}
	
	void hideGhosts() {
		for (int i=0; i < numghosts; i++) {
			ghost[i].ghost1.visible = false;
			ghost[i].ghost2.visible = false;
		}
	}

	/**
	 * Gives the step Pacman's request would take from the cell under it: {0,0} when there is no
	 * request or a wall blocks that side, otherwise the request itself.
	 */
	int[] pacmadxy() {

		int pos = (pacman.x / blocksize) % nblockswidth + nblockswidth * (pacman.y / blocksize);
		short ch = screendata[pos];

		return (pacman.reqdx == 0 && pacman.reqdy == 0)
				|| (pacman.reqdx == -1
						&& pacman.reqdy == 0
						&& (ch & 1) != 0)
				|| (pacman.reqdx == 1
					&& pacman.reqdy == 0
					&& (ch & 4) != 0)
				|| (pacman.reqdx == 0
					&& pacman.reqdy == -1
					&& (ch & 2) != 0)
				|| (pacman.reqdx == 0
					&& pacman.reqdy == 1
					&& (ch & 8) != 0) ?
			new int[] {0, 0} : new int[]{pacman.reqdx, pacman.reqdy};
	}

	/**
	 * Pool of wall segments: the first hidden one is reused, otherwise a new one is made. Callers
	 * must hide segments before redrawing, as drawMaze does, or the pool keeps growing.
	 */
	Position getLine()
	{
		for (int j=0; j < lines.size(); j++) {
			if (!lines.get(j).visible) {
				Position newstone = lines.get(j);
				return newstone;
			}
		}
		//All lines in use, create a new one
		Position newstone = Misc.objectList.createObject("line");
		newstone.scale /= Misc.renderer.ratio;
		lines.add(newstone);
		return newstone;
	}
	
	/**
	 * Hides every segment, then draws one line per wall bit along the matching edge of each 24 px
	 * cell.
	 */
	void drawMaze() {
		int i=0;
		
		for (int j=0; j < lines.size(); j++) {
			lines.get(j).visible = false;
		}

		for (int y = 0; y < nblocksheight * blocksize; y+=blocksize) {
			for (int x = 0; x < nblockswidth * blocksize; x+=blocksize) {
				if ((screendata[i] & 1) != 0) {  //Block left
					drawLine(getLine(), x, y, x, blocksize + y);
				}
				if ((screendata[i] & 2) != 0) { //Block top
					drawLine(getLine(), x, y, blocksize + x, y);
				}
				if ((screendata[i] & 4) != 0) { //Block right
					drawLine(getLine(), blocksize + x, y, blocksize + x, blocksize + y);
				}
				if ((screendata[i] & 8) != 0) { //Block bottom
					drawLine(getLine(), x, blocksize + y, blocksize + x, blocksize + y);
				}
				i++;
			}
		}
	}
	
	/**
	 * Same pooling as getLine. drawDots calls hideDots first, so each frame reuses the same
	 * objects.
	 */
	Position getDotRed()
	{
		for (int j=0; j < dotsred.size(); j++) {
			if (!dotsred.get(j).visible) {
				Position newstone = dotsred.get(j);
				return newstone;
			}
		}
		//All dots in use, create a new one
		Position newstone = Misc.objectList.createObject("dotred");
		newstone.scale /= scalefactor * Misc.renderer.ratio;
		dotsred.add(newstone);
		return newstone;
	}
	/**
	 * Pool for dots whose hash in drawDots gives 1.
	 */
	Position getDotGreen()
	{
		for (int j=0; j < dotsgreen.size(); j++) {
			if (!dotsgreen.get(j).visible) {
				Position newstone = dotsgreen.get(j);
				return newstone;
			}
		}
		//All dots in use, create a new one
		Position newstone = Misc.objectList.createObject("dotgreen");
		newstone.scale /= scalefactor * Misc.renderer.ratio;
		dotsgreen.add(newstone);
		return newstone;
	}
	/**
	 * Pool for dots whose hash gives 2.
	 */
	Position getDotBlue()
	{
		for (int j=0; j < dotsblue.size(); j++) {
			if (!dotsblue.get(j).visible) {
				Position newstone = dotsblue.get(j);
				return newstone;
			}
		}
		//All dots in use, create a new one
		Position newstone = Misc.objectList.createObject("dotblue");
		newstone.scale /= scalefactor * Misc.renderer.ratio;
		dotsblue.add(newstone);
		return newstone;
	}
	/**
	 * Pool for horizontal triple strips, bit 64.
	 */
	Position getDot3h()
	{
		for (int j=0; j < dots3h.size(); j++) {
			if (!dots3h.get(j).visible) {
				Position newstone = dots3h.get(j);
				return newstone;
			}
		}
		//All dots in use, create a new one
		Position newstone = Misc.objectList.createObject("dot3h");
		newstone.scale /= scalefactor * Misc.renderer.ratio;
		dots3h.add(newstone);
		return newstone;
	}
	/**
	 * Pool for vertical triple strips, bit 128.
	 */
	Position getDot3v()
	{
		for (int j=0; j < dots3v.size(); j++) {
			if (!dots3v.get(j).visible) {
				Position newstone = dots3v.get(j);
				return newstone;
			}
		}
		//All dots in use, create a new one
		Position newstone = Misc.objectList.createObject("dot3v");
		newstone.scale /= scalefactor * Misc.renderer.ratio;
		dots3v.add(newstone);
		return newstone;
	}
	/**
	 * Pool for horizontal double strips, bit 256.
	 */
	Position getDot2h()
	{
		for (int j=0; j < dots2h.size(); j++) {
			if (!dots2h.get(j).visible) {
				Position newstone = dots2h.get(j);
				return newstone;
			}
		}
		//All dots in use, create a new one
		Position newstone = Misc.objectList.createObject("dot2h");
		newstone.scale /= scalefactor * Misc.renderer.ratio;
		dots2h.add(newstone);
		return newstone;
	}
	/**
	 * Pool for vertical double strips, bit 512.
	 */
	Position getDot2v()
	{
		for (int j=0; j < dots2v.size(); j++) {
			if (!dots2v.get(j).visible) {
				Position newstone = dots2v.get(j);
				return newstone;
			}
		}
		//All dots in use, create a new one
		Position newstone = Misc.objectList.createObject("dot2v");
		newstone.scale /= scalefactor * Misc.renderer.ratio;
		dots2v.add(newstone);
		return newstone;
	}
	
	/**
	 * Hides every pooled item and every power-pill sprite so drawDots can redraw from screendata.
	 */
	void hideDots() {
		int j;
		for (j=0; j < dotsred.size(); j++) {
			dotsred.get(j).visible = false;
		}
		for (j=0; j < dotsgreen.size(); j++) {
			dotsgreen.get(j).visible = false;
		}
		for (j=0; j < dotsblue.size(); j++) {
			dotsblue.get(j).visible = false;
		}
		for (j=0; j < dots3h.size(); j++) {
			dots3h.get(j).visible = false;
		}
		for (j=0; j < dots3v.size(); j++) {
			dots3v.get(j).visible = false;
		}
		for (j=0; j < dots2h.size(); j++) {
			dots2h.get(j).visible = false;
		}
		for (j=0; j < dots2v.size(); j++) {
			dots2v.get(j).visible = false;
		}
		icecream.visible = false;
		icecream2.visible = false;
		froyo.visible = false;
		froyo2.visible = false;
		gingerbread.visible = false;
		gingerbreadup.visible = false;
		honeycomb.visible = false;
	}
	
	/**
	 * Redraws all remaining items from screendata and recounts dotsleft on every call. When the
	 * count reaches 0, it silences the loops and starts the next-level sequence.
	 */
	void drawDots() {
		hideDots();

		int i = 0;
		dotsleft = 0;
		for (int y = 0; y < nblocksheight * blocksize; y+= blocksize) {
			for (int x = 0; x < nblockswidth * blocksize; x+= blocksize) {

				if ((screendata[i] & 16) != 0) {
					Position dot = null;
					// The hash depends only on the cell index, so each dot keeps its colour every
					// frame. For i = 5: 25 + 5 + 2 + 2 = 34, and 34 % 3 = 1, so the dot is green.
					int hash = i * i + i + i / 2 + (int)Math.sqrt(i);
					int mod = hash % 3; 
					if (mod == 0)
						dot = getDotRed();
					else if (mod == 1)
						dot = getDotGreen();
					else if (mod == 2)
						dot = getDotBlue();
					
					// Green and blue dots draw 7x6 px and red dots 8x4 px, offset 11 px into the
					// cell.
					if (mod == 1 || mod == 2)
						fillRect(dot, x+11, y+11, 7, 6);
					else
						fillRect(dot, x+11, y+11, 8, 4);
					
					dotsleft++;
				}
				// The power-pill sprite depends on where the cell lies: x and y are each compared
				// with 360 px, half of 30 * 24.
				if ((screendata[i] & 32) != 0) {
					if (x > nblockswidth * blocksize / 2 && y < nblockswidth * blocksize / 2) {
						// The two frames swap every 400 ms of the frame clock; the third pair
						// swaps every 500 ms.
						icecream.visible = ((System.currentTimeMillis() - starttick) / 400) % 2 == 0;
						icecream2.visible = !icecream.visible;
						setXYPos(icecream, x + 8, y + 8);
						setXYPos(icecream2, x + 8, y + 8);
					}
					else if (x < nblockswidth * blocksize / 2 && y < nblockswidth * blocksize / 2) {
						froyo.visible = ((System.currentTimeMillis() - starttick) / 400) % 2 == 0;
						froyo2.visible = !froyo.visible;
						setXYPos(froyo, x + 8, y + 8);
						setXYPos(froyo2, x + 8, y + 8);
					}
					else if (x < nblockswidth * blocksize / 2 && y > nblockswidth * blocksize / 2) {
						gingerbread.visible = ((System.currentTimeMillis() - starttick) / 500) % 2 == 0;
						gingerbreadup.visible = !gingerbread.visible;
						setXYPos(gingerbreadup, x + 8, y + 8);
						setXYPos(gingerbread, x + 8, y + 8);
					}
					else {
						setXYPos(honeycomb, x + 8, y + 8);
						honeycomb.visible = true;
					}
					
					dotsleft++;
				}
				if ((screendata[i] & 64) != 0) {
					Position dot = getDot3h();
					// Strips span 1.5 cells (36 px) and start 2 px before the cell, so they reach
					// into the next cell.
					fillRect(dot, x-2, y+5, 1.5f * blocksize, 13);
					dotsleft += 3;
				}
				if ((screendata[i] & 128) != 0) {
					Position dot = getDot3v();
					fillRect(dot, x+5, y-2, 18, 1.5f * blocksize);
					dotsleft += 3;
				}
				if ((screendata[i] & 256) != 0) {
					Position dot = getDot2h();
					fillRect(dot, x+16, y+5, 0.8f * blocksize, 18);
					dotsleft += 2;
				}
				if ((screendata[i] & 512) != 0) {
					Position dot = getDot2v();
					fillRect(dot, x+5, y+5, 23, 1.0f * blocksize);
					dotsleft += 2;
				}
				
				
				i++;
			}
		}
		// Setting nextleveltick here moves execute into its level-clear branch on the next call.
		if (dotsleft == 0) {
			setSiren(Siren.S_NONE);
			chompSound.pause();
			
			nextleveltick = System.currentTimeMillis();
		}
	}
	
	int block(int val) {
		return val / blocksize;
	}
	
	/**
	 * Places a thin sprite at the segment midpoint, scales its length by 2 * length / height and
	 * rotates it by the angle between the endpoints.
	 */
	void drawLine(Position line, float x1, float y1, float x2, float y2) {
		setXYPos(line, (x1 + x2) / 2, (y1 + y2) / 2);
		line.objectsLive.get(0).scalex = 0.009f;
		line.objectsLive.get(0).scalez = 2*MathLib.vectorDistance(x1, y1, x2, y2) / height;
		
		float angle = MathLib.getAngleBetweenPoints(new float[]{x1, y1}, new float[]{x2, y2});
		line.roll = angle;
		line.visible = true;
	}
	/**
	 * Centres the sprite on the rectangle and scales both sides against width. A 24 px side scales
	 * to 2 * 24 / 552, about 0.087.
	 */
	void fillRect(Position line, float x, float y, float owidth, float oheight) {
		setXYPos(line, x + owidth / 2f, y + oheight / 2f);
		line.objectsLive.get(0).scalex = Math.abs(2 * owidth / width);
		line.objectsLive.get(0).scalez = Math.abs(2 * oheight / width);
		line.visible = true;
	}
	
	/**
	 * Maps the touch into game pixels and sets a request by the angle from Pacman to that point,
	 * in 90-degree sectors. If that request is blocked at the current cell, lastnotmovetick lets
	 * execute replace it with the current direction after 300 ms.
	 */
	void goTouch(int x, int y) {
		float newpos[] = screenXYtoGameXY(x, y);
		float angle = MathLib.getAngleBetweenPoints(new float[]{pacman.x, pacman.y}, newpos);
		// Angles in (45, 135] go right, (135, 225] up, (225, 315] left, and everything else down.
		if (angle > 45 && angle <= 135) {
			goRight();
		}
		else if (angle > 135 && angle <= 225) {
			goUp();
		}
		else if (angle > 225 && angle <= 315) {
			goLeft();
		}
		else {
			goDown();
		}
		int thedx[] = pacmadxy();
		if (thedx[0] == 0 && thedx[1] == 0) {
			lastnotmovetick = System.currentTimeMillis();
		}
	}
	
	@Override
	void onTouch(MotionEvent e) {
		if (playing) {
			goTouch((int) e.getX(), (int) e.getY());
		}
	}
	
	/**
	 * Clears the attract screen, the points sprite, Pacman and the ghosts, then starts a fresh
	 * game.
	 */
	void startGame() {
		for (int i=0; i< initscreenItems.length; i++) {
			initscreenItems[i].setVisible(false);
		}
		beginItem.setVisible(false);
		// A negative value only hides the points sprite.
		setPoints(-1,  -1,  -1);
		if (pacman != null && pacman.currentpacman != null)
			pacman.currentpacman.visible = false;
		
		hideGhosts();
		
		startgameSound.play();
		
		gameInit();
	}
	
	/**
	 * When not playing, a touch on the begin item starts the game.
	 */
	@Override
	void onDown(MotionEvent e) {
		if (!playing) {
			StatItem thestat = Misc.stats.getByTouch((int) e.getX(), (int) e.getY());
			if (thestat == beginItem) {
				startGame();
			}
		}
	}
	
	@Override
	void onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
	}
	@Override
	void onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
	}

	/**
	 * The go methods only set the request; Pacman.move applies it at the next cell corner where
	 * the wall bits allow.
	 */
	void goUp() {
		pacman.reqdx = 0;
		pacman.reqdy = -1;
	}
	void goDown() {
		pacman.reqdx = 0;
		pacman.reqdy = 1;
	}
	void goLeft() {
		pacman.reqdx = -1;
		pacman.reqdy = 0;
	}
	void goRight() {
		pacman.reqdx = 1;
		pacman.reqdy = 0;
	}
	
	
	
	@Override
	void onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			goLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			goRight();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			goUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			goDown();
			break;
		// The centre key starts a game only while the begin prompt is showing.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (beginItem.visible) {
				startGame();
			}
			break;
		}
	}
	
	/**
	 * commit writes the high score synchronously, so it is stored before the app can be stopped.
	 */
	@Override
	void onPause() {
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
	 * restartFrames comes first so the time the settings were open is not owed as frames.
	 */
	@Override
	void configclose() {
		super.configclose();
		restartFrames();
		pause = false;
	}
	
	/**
	 * Clears the high score only in memory; onPause saves the cleared value.
	 */
	@Override
	void reset() {
		super.reset();
		highScore = 0;
	}
	
	void setScore(int score) {
		// Awards one extra life when the score first crosses 10000; later gains above 10000 do not
		// repeat it.
		if (score >= 10000 && this.score < 10000) {
			extrapacSound.play();
			setLives(lives + 1);
		}
		if (score > highScore) {
			highScore = score;
			highscoreItem.hudTextItem.setText(String.valueOf(highScore), null);		
		}
		if (scoreItem.hudTextItem != null)
			scoreItem.hudTextItem.setText(String.valueOf(score), null);
		this.score = score;
	}
	
	/**
	 * Shows the sprite matching pointsval, 54x18 px (24 * 3 * 0.75 by 24 * 0.75), at the given
	 * pixel spot. Any non-negative value stamps pointtick, which makes execute hold play for 300
	 * ms even if no sprite matched.
	 */
	void setPoints(int pointsval, int blockx, int blocky) {
		
		if (currentpoints != null) {
			currentpoints.visible = false;
		}
		if (pointsval >= 0) {
			for (int i=0; i < pointsarr.length; i++) {
				if (pointsarr[i] == pointsval) {
					currentpoints = points[i];
					currentpoints.visible = true;
					fillRect(currentpoints,  blockx,  blocky, (int)(blocksize * 3 * 0.75f), (int)(blocksize * 0.75f));
				}
			}
			pointtick = System.currentTimeMillis();
		}
	}
	
	/**
	 * Rebuilds the spare-life icons from scratch: old ones are cleared and one icon is made per
	 * life, 48 px apart, starting 48 px left of game x 0.
	 */
	void setLives(int lives) {
		if (liveItems != null) {
			for (int i=liveItems.length-1; i >= 0; i--) {
				liveItems[i].clearObjectsLive();
			}
		}
		liveItems = new Position[lives];
		for (int i=0; i < lives; i++) {
			liveItems[i] = Misc.objectList.createObject("pacman2left");
			setXYPos(liveItems[i], (i+1) * -2 * blocksize, (nblocksheight-4) * blocksize);
		}
		this.lives = lives;
	}
	
	/**
	 * Maps game pixels to renderer coordinates. x = 0 gives rawx = -2/1.84 * -0.5, about 0.54, and
	 * x = width gives about -0.54, so larger game x maps to smaller rawx. y is scaled by height
	 * and divided by the renderer aspect ratio.
	 */
	void setXYPos(Position position, float x, float y) {
		position.rawx = -2/widthfactor * (x / width - 0.5f);
		position.rawy = -2 * ((height - y) / height - 0.5f) / Misc.renderer.ratio;
		position.rawz = 2.0f;
	}
	
	/**
	 * Sizing constants shared by the drawing methods: widthdiff removes 7 columns from the visible
	 * width, and heightenddiff trims 2 rows when placing maze-relative sprites.
	 */
	float scalefactor = 0.9f;
	float widthfactor = 1.84f;
	int widthdiff = 7;
	float theobjectscaled = 0.75f;
	
	int heightenddiff = 2;
	
	/**
	 * Inverse of the horizontal mapping used for touches. The screen centre maps to width/2 = 276,
	 * and the left edge gives 276 - 1.84 * 0.5 * 552, about -232. Vertical mapping is a plain
	 * scale by height.
	 */
	float[] screenXYtoGameXY(int x, int y) {
		float diff = (float)(Renderer.width/2 - x) / Renderer.width;
		float newx = width /2 - widthfactor * (diff) * width;
		float newy = (float)height * (float)y / Renderer.height;
		return new float[]{newx, newy};
	}
	
	/**
	 * Finds the first screen column whose game x exceeds x by scanning width columns; it stays -1
	 * if none does.
	 */
	float[] gameXYtoScreenXY(int x, int y) {
		int newx = -1;
		for (int i=0; i < width; i++) {
			int screenx = (int)((float)Renderer.width * i / width);
			float[] newpos = screenXYtoGameXY(screenx, 0);
			if (newpos[0] > x && newx == -1) {
				newx = screenx;
			}
		}
		float newy = (float)Renderer.height * (float)y / height;
		return new float[]{newx, newy};
	}
	
	/**
	 * Any code that stops stepping for a while calls this afterwards, so the owed-frame count
	 * starts again from zero.
	 */
	void restartFrames() {
		starttick = System.currentTimeMillis();
		totalframes = 0;
	}
	
	/**
	 * Acts only on a change: it pauses all three loops, then resumes the one matching the new
	 * kind. Repeated calls with the same kind do nothing.
	 */
	void setSiren(Siren siren) {
		if (siren != this.siren) {
			currentsiren = null;
			sirenSound.pause();
			powersirenSound.pause();
			eyessirenSound.pause();
			this.siren = siren;
			if (siren == Siren.S_SIREN)
				currentsiren = sirenSound;
			else if (siren == Siren.S_POWER)
				currentsiren = powersirenSound;
			else if (siren == Siren.S_EYES)
				currentsiren = eyessirenSound;
			
			if (currentsiren != null) {
				currentsiren.resume();
			}
		}
	}
	
	/**
	 * Shared scale for game sprites; a missing sprite name returns null without scaling.
	 */
	Position createObjectScaled(String name) {
		Position pos = Misc.objectList.createObject(name);
		if (pos != null)
			pos.scale = theobjectscaled / Misc.renderer.ratio;
		return pos;
	}
	
	/**
	 * Opens the between-level dialog and marks it open; execute waits for it to close and then
	 * reloads the level.
	 */
	void showAdmob() {
		showingAdmob = true;
		String congrats[] = {"Congratulations", "Great", "Way to go"};
		String msg = "<html><b>You've reached level " + (level+1) + ".<br><font color='#8888FF'>"+congrats[MathLib.random(congrats.length)]+"!</font></b></html>";
		String msg2 = null, msg2url = null;
		// MathLib.random(4) picks one of four promotion lines; any other value leaves both null.
		int rnd = MathLib.random(4);
		if (rnd == 0) {
			msg2 = "Check out Megaroids";
			msg2url = "https://play.google.com/store/apps/details?id=com.evlalix.megaroids";
		}
		else if (rnd == 1) {
			msg2 = "Check out Missile Defence";
			msg2url = "https://play.google.com/store/apps/details?id=com.evlalix.missile";
		}
		else if (rnd == 2) {
			msg2 = "Check out Invaders";
			msg2url = "https://play.google.com/store/apps/details?id=com.evlalix.invaders";
		}
		else if (rnd == 3) {
			msg2 = "Check out Tetra";
			msg2url = "https://play.google.com/store/apps/details?id=com.evlalix.tetra";
		}
		AdMob.dialog(msg, "Check out ad free Android Chomp", "https://play.google.com/store/apps/details?id=com.evlalix.chompfull", msg2, msg2url, 0, true);
	}
	
	/**
	 * Per-call driver. While the ad dialog is open it only polls for closing. Otherwise it ignores
	 * tick calls and paused state, then runs exactly one phase, chosen in priority order:
	 * intermission, game over, start hold, level clear, intro, points hold, normal play. When not
	 * playing it runs the attract screen.
	 */
	@Override
	void execute(boolean tick) {
		super.execute(tick);

		if (showingAdmob) {
			if (!AdMob.isShowing()) {
				wasshowingAdmob = true;
				showingAdmob = false;
			}
		}
		else {
			if (tick)
				return;
			if (pause)
				return;
			
			if (playing) {

				// Set after the dialog or after an intermission. level has already been
				// incremented, so levelInit loads the next level with the maze colour restored.
				if (wasshowingAdmob) {
					setSiren(Siren.S_SIREN);
					maze.objectsLive.get(0).textures.get(0).color = Color3f.WHITE;
					levelInit();
					wasshowingAdmob = false;
				}
				else if (lastnotmovetick > 0) {
					int thedx[] = pacmadxy();
					if (thedx[0] == 0 && thedx[1] == 0) {
						if (System.currentTimeMillis() - lastnotmovetick > 300) {
							pacman.reqdx = pacman.dx;
							pacman.reqdy = pacman.dy;
							lastnotmovetick = -1;
						}
					}
					else {
						lastnotmovetick = -1;
					}
				}

				// Intermission timeline in tenths of a second. Up to 7.9 s Pacman runs left from x
				// = 648 + 20 * 15 = 948 at 15 px per tenth, with a ghost 43 px behind. It ends at
				// 16.9 s.
				if (intermissiontick > 0) {
					int num = (int) (System.currentTimeMillis() - intermissiontick) / 100;
					
					if (num < 80) {
						if (pacman.currentpacman != null) {
							pacman.currentpacman.visible = false;
						}
						if (num % 2 == 0) {
							pacman.currentpacman = pacman.pacman2left;
						}
						else {
							pacman.currentpacman = pacman.pacman3left;
						}
						pacman.currentpacman.visible = true;
						pacman.currentpacman.scale = 1;
						hideGhosts();

						setXYPos(pacman.currentpacman, blocksize * 27 - ((num-20) * 15), blocksize * 20);
						
						ghost[0].ghost1 = ghost[0].ghostdir1[2];
						ghost[0].ghost2 = ghost[0].ghostdir2[2];
						ghost[0].ghost1.visible = num % 2 == 0;
						ghost[0].ghost2.visible = num % 2 == 1;
						setXYPos(ghost[0].ghost1, blocksize * 27 + 3 + 40 - ((num-20) * 15), blocksize * 20);
						setXYPos(ghost[0].ghost2, blocksize * 27 + 3 + 40 - ((num-20) * 15), blocksize * 20);
					}
					else {
						// From 8 s Pacman, drawn at double scale, runs right from (80 - 110) * 10
						// = -300 px, chasing the blue ghost that starts at 0 and moves 7 px per
						// tenth.
						if (num < 169) {
							ghost[0].ghost1.visible = false;
							ghost[0].ghost2.visible = false;

							if (pacman.currentpacman != null) {
								pacman.currentpacman.visible = false;
							}
							if (num % 2 == 0) {
								pacman.currentpacman = pacman.pacman2right;
							}
							else {
								pacman.currentpacman = pacman.pacman3right;
							}
							pacman.currentpacman.scale = 2;
							pacman.currentpacman.visible = true;
							setXYPos(pacman.currentpacman, ((num-110) * 10), blocksize * 20);
							
							ghost[0].ghost1 = ghost[0].ghostblue1;
							ghost[0].ghost2 = ghost[0].ghostblue2;
							ghost[0].ghost1.visible = num % 2 == 0;
							ghost[0].ghost2.visible = num % 2 == 1;
							setXYPos(ghost[0].ghost1, ((num-80) * 7), blocksize * 19);
							setXYPos(ghost[0].ghost2, ((num-80) * 7), blocksize * 19);
						}
						else if (num >= 169) {
							intermissionSound.stop();
							setLives(lives);
							intermissiontick = -1;
							maze.visible = true;
							ghostboxbar.visible = true;
							for (int i=0; i < pacman.list.length; i++) {
								pacman.list[i].scale = theobjectscaled / Misc.renderer.ratio;
								pacman.list[i].visible = false;
							}
							hideGhosts();
							if (!full) {
								showAdmob();
							}
							else {
								wasshowingAdmob = true;
							}
						}
					}
				}
				else if (gameovertick > 0) {
					
					// The game-over text appears 3 s after the last death; at 6 s everything is
					// hidden and the attract screen restarts.
					if (System.currentTimeMillis() - gameovertick > 3000 && !gameover.visible) {
						fruitgame.visible = false;
						gameover.visible = true;
					}
					
					if (System.currentTimeMillis() - gameovertick > 6000) {
						pacman.currentpacman.visible = false;
						playing = false;
						maze.visible = false;
						ghostboxbar.visible = false;
						beginItem.setVisible(true);
						hideGhosts();
						hideDots();
						for (int i=0; i< fruitbot.length; i++) {
							if (fruitbot[i] != null) {
								fruitbot[i].visible = false;
							}
						}
						gameover.visible = false;
						gameovertick = -1;
						firstscreentick = System.currentTimeMillis();
						return;
					}
					
					// Keeps drawing the dead Pacman during the game-over wait.
					pacman.anim();
					pacman.draw();
				}
				else if (continuetick > 0) {
					if (System.currentTimeMillis() - continuetick > 2000) {
						continuetick = -1;
						restartFrames();
					}
				}
				else if (nextleveltick > 0) {
					// The maze flashes blue and white every 50 ms from 1.5 s; at 4 s the level
					// number advances.
					if (System.currentTimeMillis() - nextleveltick > 1500) {
						if ((System.currentTimeMillis() - nextleveltick)/50 % 2 == 0)
							maze.objectsLive.get(0).textures.get(0).color = Color3f.BLUE;
						else
							maze.objectsLive.get(0).textures.get(0).color = Color3f.WHITE;
					}
					if (System.currentTimeMillis() - nextleveltick > 4000) {
						level++;
						nextleveltick = -1;

						// currentlevel is still the cleared level here, so its intermission flag
						// decides whether the cut scene plays before the next level.
						if (currentlevel.intermission) {
							maze.objectsLive.get(0).textures.get(0).color = Color3f.WHITE;
							intermissiontick = System.currentTimeMillis();
							intermissionSound.play();
							maze.visible = false;
							ghostboxbar.visible = false;
							for (int i=0; i < fruitbot.length; i++) {
								if (fruitbot[i] != null)
									fruitbot[i].visible = false;
							}
							fruitgame.visible = false;
							hideGhosts();
							for (int i=0; i < liveItems.length; i++) {
								liveItems[i].visible = false;
							}
							pacman.currentpacman.visible = false;
							return;
						}
						else {
							if (!full) {
								showAdmob();
							}
							else {
								wasshowingAdmob = true;
							}
						}
					}
				}
				else {
					// During the 10 s intro the dots are drawn and ghosts appear after 2.5 s. Then
					// play begins and one life moves from the spares into play.
					if (introsongtick > 0) {
						for (int i=0; i < numghosts; i++) {
							ghost[i].ghost1.visible = System.currentTimeMillis() - introsongtick > 2500;
						}
						drawDots();
						if (System.currentTimeMillis() - introsongtick > 10000) {
							ready.visible = false;
							pacman.draw();
							setSiren(Siren.S_SIREN);
							introsongtick = -1;
							restartFrames();
							setLives(lives-1);
							icecreamanim.visible = false;
						}
						return;
					}
					// Holds play for 300 ms while a points sprite shows, then restarts the frame
					// clock so the hold is not owed as frames.
					if (pointtick > 0) {
						if (System.currentTimeMillis() - pointtick > 300) {
							setPoints(-1,  -1,  -1);
							pointtick = -1;
							restartFrames();
						}

						drawDots();

						pacman.draw();
						return;
					}

					// The level sets the frame rate: at 27 a second, after 1000 ms with 25 frames
					// done, 2 are owed. At
					// most 3 run per call, so a long stall does not produce a burst of moves.
					int fps = currentlevel.fps;
					
					int totalshould = (int)((System.currentTimeMillis() - starttick) * fps / 1000.0f);
					int num = totalshould - (int)totalframes;
					if (num > 3) {
						num = 3;
					}
					// Within a frame Pacman moves and eats before drawDots, so an eaten item
					// vanishes that frame. Ghosts move last, so their contact test uses Pacman's
					// new position.
					for (int i=0; i < num; i++) {
						if (pacman.dying) {
							pacman.draw();
						} else {
							pacman.anim();
							animGhosts();
							pacman.move();
							drawDots();

							pacman.draw();
							moveGhosts();
						}
						totalframes++;
					}
					// 3 s after death the actors respawn. If that death set gameovertick, the
					// game-over branch runs first on later calls instead.
					if (pacman.dying) {
						if (pacmandyingtick > 0 && System.currentTimeMillis() - pacmandyingtick > 3000) {
							levelContinue();
							setSiren(Siren.S_SIREN);
							pacmandyingtick = -1;
						}
					}

					// Hides the bonus 10 s after it appeared unless Pacman ate it.
					if (fruitgonetick > 0 & System.currentTimeMillis() > fruitgonetick) {
						fruitgame.visible = false;
						fruitgonetick = -1;
					}
					
					// Eyes ghosts stay scared until they reach home, so the eyes loop lasts until
					// then, falls back to the power loop, and then to the normal siren.
					if (siren == Siren.S_POWER || siren == Siren.S_EYES) {
						boolean anyscared = false;
						for (int i=0; i < numghosts; i++) {
							if (ghost[i].scared)
								anyscared = true;
						}
						
						if (!anyscared) {
							setSiren(Siren.S_SIREN);
						}
						else if (siren == Siren.S_EYES) {
							boolean anyeyes = false;
							for (int i=0; i < numghosts; i++) {
								if (ghost[i].eyes)
									anyeyes = true;
							}
							
							if (!anyeyes) {
								setSiren(Siren.S_POWER);
							}
						}
						
					}
					else {
						// The pitch rises once half the items are gone. With dotstot 200 and
						// dotsleft 50 it is 1 + 0.7 * 0.25 = 1.175, approaching 1.35 near the end;
						// setRate is only called when the value changes.
						float pitch;
						if (dotsleft <= dotstot/2 && dotsleft != 0)
							pitch = 1 + 0.7f * (0.5f - (float)dotsleft/dotstot);
						else
							pitch = 1;
						
						if (sirenSound.pitch != pitch) {
							sirenSound.pitch = pitch;
							Misc.sounds.soundPool.setRate(sirenSound.currentpool, pitch);
						}
					}
				}
				
			} else {
				
				
			// Non-playing state
			
			
			if (!beginItem.visible) {
				// The attract screen runs only while the begin prompt is visible.
				return;
			}
			
			
			// Each text appears 0.5 s after the previous one, so 16 texts take 8 s. From num 90
			// onward a 10 s chase loop repeats.
			int num = (int) (System.currentTimeMillis() - firstscreentick) / 100;
			if (num/5 < initscreenItems.length) {
				initscreenItems[num/5].setVisible(true);
			}
			else if (num/5 > initscreenItems.length + 1) {

			// Position in the 10 s loop in tenths of a second; at num2 exactly 58 neither chase
			// branch runs.
			int num2 = (int) (System.currentTimeMillis() - firstscreentick) / 100 % 100;

			// Toggles every 100 ms, driving the big-pill flash and its caption.
			boolean flash;
			if (num2 % 2 == 0) {
				flash = true;
			}
			else {
				flash = false;
			}

			boolean doflashbig = true;
			
			setPoints(-1, -1, -1);

			// Ghosts chase Pacman leftward. Pacman's x is 648 - (num2 - 20) * 15, so 633 at num2
			// 21; ghost i follows (i + 1) * 40 + 3 px behind.
			if (num2 > 20 && num2 < 58) {

				if (pacman.currentpacman != null) {
					pacman.currentpacman.visible = false;
				}
				if (num2 % 2 == 0) {
					pacman.currentpacman = pacman.pacman2left;
				}
				else {
					pacman.currentpacman = pacman.pacman3left;
				}
				pacman.currentpacman.visible = true;

				setXYPos(pacman.currentpacman, blocksize * 27 - ((num2-20) * 15), blocksize * 28);
				
				for (int i=0; i < numghosts; i++) {
					ghost[i].ghost1 = ghost[i].ghostdir1[2];
					ghost[i].ghost2 = ghost[i].ghostdir2[2];
					ghost[i].ghost1.visible = num2 % 2 == 0;
					ghost[i].ghost2.visible = num2 % 2 == 1;
					setXYPos(ghost[i].ghost1, blocksize * 27 + 3 + (i+1) * 40 - ((num2-20) * 15), blocksize * 28);
					setXYPos(ghost[i].ghost2, blocksize * 27 + 3 + (i+1) * 40 - ((num2-20) * 15), blocksize * 28);
				}
			}
			else if (num2 > 58) {
				// Pacman turns and runs right from 78 px at 15 px per tenth while the blue ghosts
				// move at 10 px, so he catches them one by one.
				doflashbig = false;

				for (int j=0; j < dotsred.size(); j++) {
					dotsred.get(j).visible = false;
				}

				if (pacman.currentpacman != null) {
					pacman.currentpacman.visible = false;
				}

				if (num2 % 2 == 0) {
					pacman.currentpacman = pacman.pacman2right;
				}
				else {
					pacman.currentpacman = pacman.pacman3right;
				}
				pacman.currentpacman.visible = true;
				boolean animpause = false;
				// At the four eating moments Pacman and the ghosts hold still for one tenth.
				if ((num2 > 62 && num2 <= 63) || (num2 > 68 && num2 <= 69) || (num2 > 76 && num2 <= 77) || (num2 > 84 && num2 <= 85)) {
					animpause = true;
				}
				
				if (!animpause)
					setXYPos(pacman.currentpacman, blocksize * 27 - 570 + ((num2 - 58) * 15), blocksize * 28);

				
				for (int i=0; i < numghosts; i++) {
					ghost[i].ghost1.visible = false;
					ghost[i].ghost2.visible = false;
					ghost[i].ghost1 = ghost[i].ghostblue1;
					ghost[i].ghost2 = ghost[i].ghostblue2;
					ghost[i].ghost1.visible = num2 % 2 == 0;
					ghost[i].ghost2.visible = num2 % 2 == 1;
					if (!animpause) {
						// setXY also records the ghost position, which the setPoints calls below
						// use to place the score.
						ghost[i].setXY(blocksize * 27 + 3 + (i+1) * 40 - 570 + ((num2 - 58) * 10), blocksize * 28);
						setXYPos(ghost[i].ghost1, blocksize * 27 + 3 + (i+1) * 40 - 570 + ((num2 - 58) * 10), blocksize * 28);
						setXYPos(ghost[i].ghost2, blocksize * 27 + 3 + (i+1) * 40 - 570 + ((num2 - 58) * 10), blocksize * 28);
					}
				}
				// Each ghost is eaten at its tenth (62, 68, 76, 84) and shows 200, 400, 800 or
				// 1600 for two tenths, then stays hidden for the rest of the loop.
				if (num2 > 62) {
					if (num2 <= 64) {
						setPoints(200, ghost[0].x, ghost[0].y);
					}
					ghost[0].ghost1.visible = false;
					ghost[0].ghost2.visible = false;
				}
				if (num2 > 68) {
					if (num2 <= 70) {
						setPoints(400, ghost[1].x, ghost[1].y);
					}
					ghost[1].ghost1.visible = false;
					ghost[1].ghost2.visible = false;
				}
				if (num2 > 76) {
					if (num2 <= 78) {
						setPoints(800, ghost[2].x, ghost[2].y);
					}
					ghost[2].ghost1.visible = false;
					ghost[2].ghost2.visible = false;
				}
				if (num2 > 84) {
					if (num2 <= 86) {
						setPoints(1600, ghost[3].x, ghost[3].y);
					}
					ghost[3].ghost1.visible = false;
					ghost[3].ghost2.visible = false;
				}
			}

			// The big pill flashes only during the leftward chase, after which Pacman has eaten
			// it.
			if (flash) {
				if (doflashbig) {
					fillRect(icecreamanim, blocksize * 3, blocksize * 28, 38, 38);
				}
				bigdot2textItem.setVisible(true);
			}
			else {
				icecreamanim.visible = false;
				bigdot2textItem.setVisible(false);
			}

			
			}

		}
		
		

		}
		
		
	}
	
}
