/*
 * Runs a falling-block puzzle on a 10-by-20 grid of color codes, where the moving stone is written
 * into the grid and lifted out again around each move. Touch, swipe and d-pad handlers only queue
 * input in counters and flags. execute, called each frame, drains that input at fixed rates,
 * applies gravity and calls moveDown, moveLeft, moveRight and rotate. Each of those ends in
 * redrawGame, which rebuilds the sprites from the grid and asks the handler to refresh the
 * next-stone preview. A landed stone clears full rows, updates score, lines and level, then spawns
 * the next stone, and a blocked spawn ends the game.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Random;

public class GameTetra extends GameBase {

	/**
	 * Shared grid that every Stone writes into; it is static so Stone.place, take and mayPlace can
	 * reach it, and they do nothing or report false while it is null.
	 */
	static Board board;
	boolean playing = false;
	boolean pause = false;
	boolean initship = false;

	/**
	 * Timestamps in milliseconds of the last gravity step, fast drop, rotation and sideways move;
	 * starting at -1 lets the first time check in execute pass at once.
	 */
	long lasttick = -1;
	long downtick = -1;
	long uptick = -1;
	long leftrighttick = -1;

	/**
	 * Pending moves queued by keys and gestures; execute spends one per allowed step, and a
	 * landing stone clears them all.
	 */
	int leftKeys = 0;
	int rightKeys = 0;
	int downKeys = 0;
	// Rows the current swipe has queued, so each scroll or fling event queues only new rows.
	int swipeRows = 0;
	boolean upKey = false;
	
	/**
	 * Size of one grid cell in game units, so the 10-wide board spans 460 units of the game width.
	 */
	int piecewidth = 46;
	int pieceheight = 46;

	Stone currentStone;
	Stone fakestone;
	Stone nextStone;
	int stones;
	int score;
	int lines;
	int highScore;
	/**
	 * Sprite pools, one list per stone color 1 to 7 stored at index color-1, reused by getStone
	 * across redraws.
	 */
	ArrayList<Position> stonepositions[];

	StatItem scoreItem;
	StatItem beginItem;
	StatItem gameoverItem;
	StatItem linesItem;
	StatItem highscoreItem;
	StatItem levelItem;
	
	/**
	 * Game coordinate space used by setXYPos and screenXYtoGameXY; initialise2 fixes height and
	 * derives width from the renderer ratio.
	 */
	int width;
	int height;

	int ytop;
	boolean donegameover = false;
	
	SoundItem introSound;
	SoundItem gameoverSound;
	SoundItem lineSound;
	SoundItem spinSound;

	/**
	 * While true, execute skips all game updates until the level-up dialog has closed.
	 */
	boolean showingAdmob;
	
	Button btPause;
	Handler handler;
	
	Position positionship;

	void initialise2() {
		super.initialise2();

		scoreItem = Misc.stats.getStat("score");
		beginItem = Misc.stats.getStat("begin");
		gameoverItem = Misc.stats.getStat("gameover");
		linesItem = Misc.stats.getStat("lines");
		levelItem = Misc.stats.getStat("level");
		highscoreItem = Misc.stats.getStat("highscore");
		highScore = Misc.settings.getInt("highscore", 0);

		// Height fixes the game space and width follows the screen ratio, so a ratio of 0.6 gives
		// a width of 555.
		height = 925;
		width = (int) (height * Misc.renderer.ratio);
		ytop = height/2;
		
		Camera.mudturn = 0;
		Camera.setXY(0, 0, 0);
		Camera.setCurXY(0, 0, 0);
		You.canturn = false;
		Movement.canmove = false;
		Camera.pitch = 0;

		introSound = Misc.sounds.getSoundItem("intro");
		introSound.play();
		lineSound = Misc.sounds.getSoundItem("line");
		spinSound = Misc.sounds.getSoundItem("spin");
		gameoverSound = Misc.sounds.getSoundItem("gameover");

		// Score and lines are set through the setters so the HUD text is updated too; creating a
		// Stone before the board exists is fine because a Stone only touches the board when
		// placed.
		stones = 0;
		setScore(0);
		setHighScore(highScore);
		setLines(0);
		nextStone = new Stone();
		board = new Board(10, 20);

		stonepositions = new ArrayList[7];
		for (int i=0;i<stonepositions.length;i++) {
			stonepositions[i] = new ArrayList<Position>();
		}

		// Both marker lines sit at mid-height just right of the 10 cells: one at 46*11 = 506 and
		// one at 46*10 = 460.
		Position line = Misc.objectList.createObject("line");
		setXYPos(line, piecewidth * (board.width+1), height/2);
		Position linewhite = Misc.objectList.createObject("linewhite");
		setXYPos(linewhite, piecewidth * (board.width), height/2);
		
		btPause = new Button(Misc.mudclient3D);
	    btPause.setText("Pause");
	    btPause.setTextSize(8);
	    btPause.setTextColor(Color.parseColor("#FFFFFF"));
	    btPause.setBackgroundColor(Color.parseColor("#000000"));
	    btPause.setFocusable(false);
	    
	    LinearLayout dialoglayout = (LinearLayout) Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id", "layouttetra"));
	    dialoglayout.addView(btPause);
	    
	    // The button toggles pause only during play; configopen and configclose also set the flag.
	    btPause.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            if (playing) {
		            pause = !pause;
		            if (pause) {
		            	Toast toast = Toast.makeText(Misc.mContext, "Game Paused", 10);
		    			toast.show();
		            }
	            }
	        }
	    });
	    
	    // A Handler made with no arguments is bound to the looper of the thread that creates it,
	    // so redrawGame can send a message and the preview ImageView is updated on that thread
	    // with the drawable named "stone" plus the next stone's color.
	    handler = new Handler() {
	    	public void handleMessage(Message msg) {
				int idstone = Resource.getResourceIdentifier("id", "imstone");
				ImageView img = (ImageView)Misc.mudclient3D.findViewById(idstone);
				img.setImageResource(Resource.getResourceIdentifier("drawable", "stone" + nextStone.color));
			}
		};
	}

	void onTouch(MotionEvent event) {
	}

	float scaleMetric(float dist) {
		return(dist / Misc.metrics.density);
	}

	/**
	 * Scales screen pixels to game coordinates in proportion; a tap at the screen center maps to
	 * (width/2, height/2).
	 */
	float[] screenXYtoGameXY(int x, int y) {
		float newx = (float) width * x / Renderer.width;
		float newy = (float) height * y / Renderer.height;
		return new float[] {newx, newy};
	}

	/**
	 * A new touch resets swipeRows so the next swipe counts its rows from zero; while idle,
	 * touching any stat item starts a game.
	 */
	void onDown(MotionEvent e) {
		swipeRows = 0;
		if (!playing) {
			StatItem statItem = Misc.stats.getByTouch((int)e.getX(), (int)e.getY());
			if (statItem != null) {
				newGame();
			}
		}
	}

	/**
	 * Horizontal motion sets one pending left or right step whatever the distance, while a
	 * downward drag queues one drop per 50 pixels of travel since touch down. Example: scroll
	 * events at 120 and then 170 pixels give dist 2 then 3, so 2 drops and then 1 more are queued,
	 * with no row counted twice.
	 */
	void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			if ((e2.getX() - e1.getX() > 5) && (Math.abs(distanceX) > 5)) { // right key
				rightKeys = 1;
			} else {
				if ((e2.getX() - e1.getX() < -5) && (Math.abs(distanceX) > 5)) { // left key
					leftKeys = 1;
				}
			}
		} else {
			if ((e1.getY() - e2.getY() > 5) && (Math.abs(distanceY) > 5)) { // up key
				upKey = true;
			} else {
				if ((e2.getY() - e1.getY() > 5) && (Math.abs(distanceY) > 5)) { // down key
					int dist = (int)(Math.abs((e2.getY() - e1.getY()))/50);
					downKeys += Math.max(0, dist - swipeRows);
					swipeRows = Math.max(swipeRows, dist);
				}
			}
		}
	}

	/**
	 * Same rule as onScroll, but only during play and chosen by velocity; sharing swipeRows stops
	 * a fling that follows a scroll from queuing rows the scroll already counted.
	 */
	void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (playing) {
			if (Math.abs(velocityX) < Math.abs(velocityY)) {
				if ((e1.getY() - e2.getY() > 5) && (Math.abs(velocityY) > 5)) { // up fling is ignored
				} else {
					if ((e2.getY() - e1.getY() > 5) && (Math.abs(velocityY) > 5)) { // down key
						int dist = (int)(Math.abs((e2.getY() - e1.getY()))/50);
						downKeys += Math.max(0, dist - swipeRows);
						swipeRows = Math.max(swipeRows, dist);
					}
				}
			} else {
				if ((e2.getX() - e1.getX() > 5) && (Math.abs(velocityX) > 5)) { // right key
					rightKeys = 1;
				} else {
					if ((e2.getX() - e1.getX() < -5) && (Math.abs(velocityX) > 5)) { // left key
						leftKeys = 1;
					}
				}
			}
		}
	}

	/**
	 * Keys add to the same queues as gestures, so repeated presses stack moves that execute then
	 * spends at its own rate.
	 */
	void onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP: // up
			upKey = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN: // down
			downKeys++;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT: // left
			leftKeys++;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: // right
			rightKeys++;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER: // center
			if (!playing) {
				newGame();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the high score to settings whenever the game pauses.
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

	@Override
	void configclose() {
		super.configclose();
		pause = false;
	}

	/**
	 * Clears the high score as well before restarting.
	 */
	void reset() {
		super.reset();
		setHighScore(0);
		newGame();
	}

	/**
	 * The high score is raised before the score field is stored, so the HUD high score is never
	 * below the shown score.
	 */
	void setScore(int score) {
		if (scoreItem.hudTextItem != null) {
			scoreItem.hudTextItem.setText("Score: " + score, null);
		}
		if (score > highScore) {
			setHighScore(score);
		}
		this.score = score;
	}

	void setHighScore(int highScore) {
		if (highscoreItem.hudTextItem != null) {
			highscoreItem.hudTextItem.setText("HiScore: " + highScore, null);
		}
		this.highScore = highScore;
	}

	/**
	 * Maps game x from 0 to width onto rawx 1 down to -1, and game y from 0 at the top to height
	 * at the bottom onto -1/ratio up to 1/ratio, at depth 2. Example: x = width/2 gives rawx 0,
	 * and y = 0 gives rawy -1/ratio.
	 */
	void setXYPos(Position position, float x, float y) {
		position.rawx = ((float)(x / (float)width) - 0.5f) * -2f;
		position.rawy = ((float)((height - y)/ (float)height) - 0.5f) * -2f / Misc.renderer.ratio;
		position.rawz = 2;
	}

	/**
	 * Grid of color codes indexed field[y][x], with row 0 at the top and 0 meaning empty.
	 */
	public class Board {
		int width;
		int height;
		int [][] field;

		public Board(int width, int height) {
			setWidth(width);
			setHeight(height);
			field = new int[height][width];
			clearField();
		}

		public boolean lineFull(int y) {
			for (int x=0; x<width; x++) {
				if (field[y][x] == 0) {
					return false;
				}
			}
			return true;
		}

		public void copyLine(int srcY,int destY) {
			for (int x=0; x<width; x++) {
				field[destY][x] = field[srcY][x];
			}
		}

		/**
		 * Shifts every row above y down by one, overwriting row y, then blanks the top row.
		 */
		public void removeLine(int y) {
			for( int cY=y; cY>0; cY-- ) {
				copyLine(cY - 1, cY);
			}
			for (int x=0; x<width; x++) {
				field[0][x] = 0;
			}
		}

		/**
		 * Scans upward from the bottom row; after a removal, y++ cancels the loop's y-- so the
		 * same row, now holding the row that was above it, is checked again. Example: with rows 18
		 * and 19 full, both are removed while y stays 19, and the method returns 2.
		 */
		public int removeFullLines() {
			int lines = 0;
			for( int y=height-1; y>0; y-- ) {
				if (lineFull(y)) {
					removeLine(y);
					lines++;
					y++;
				}
			}
			return lines;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public void setHeight(int i) {
			height = i;
		}

		public void setWidth(int i) {
			width = i;
		}

		public void clearField() {
			for (int y=0; y<height; y++) {
				for (int x=0; x<width; x++) {
					field[y][x] = 0;
				}
			}
		}

		public void setField(int x, int y, int color) {
			if (x>=0 && x<width && y>=0 && y<height) {
				field[y][x] = color;
			}
		}

		/**
		 * Cells outside the grid read as 1, so mayPlace treats the walls, the floor and the rows
		 * above the top as occupied.
		 */
		public int getField(int x, int y) {
			if (x>=0 && x<width && y>=0 && y<height) {
				return field[y][x];
			} else {
				return 1;
			}
		}
	}

	/**
	 * A 5-by-5 shape that reuses Board storage and is placed on the shared board with its top-left
	 * corner at posX, posY.
	 */
	public class Stone extends Board {
		int type;
		int stones [][][];
		int newField[][];
		int color;
		int posX;
		int posY;

		public Stone() {
			super(5,5);
			// Seven shapes in 5-by-5 cells, each with an empty top row, so a stone spawned at posY
			// -1 puts its first filled row into board row 0 and never tests the out-of-range row
			// above it.
			stones = new int [][][] {
					{
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 },
							{ 1, 1, 1, 1, 0 },
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }
					},
					{
							{ 0, 0, 0, 0, 0 },
							{ 0, 1, 1, 0, 0 },
							{ 0, 1, 1, 0, 0 },
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }
					},
					{
							{ 0, 0, 0, 0, 0 },
							{ 0, 1, 1, 1, 0 },
							{ 0, 0, 0, 1, 0 },
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }
					},
					{
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 1, 0 },
							{ 0, 1, 1, 1, 0 },
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }
					},
					{
							{ 0, 0, 0, 0, 0 },
							{ 0, 1, 1, 0, 0 },
							{ 0, 0, 1, 1, 0 },
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }
					},
					{
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 1, 1, 0 },
							{ 0, 1, 1, 0, 0 },
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 }
					},
					{
							{ 0, 0, 0, 0, 0 },
							{ 0, 0, 0, 0, 0 },
							{ 0, 1, 1, 1, 0 },
							{ 0, 0, 1, 0, 0 },
							{ 0, 0, 0, 0, 0 }
					}
			};
			// Scratch grid for rotate, so a rotation never reads a cell it has already
			// overwritten.
			newField = new int [5][5];
			setRandomType();
			// Colors run from 1 to 7, matching the sprite pools and the preview drawables, which
			// keeps 0 free to mean an empty cell.
			color = type + 1;
			posX = 0;
			posY = 0;
		}

		public void setType(int nr) {
			type = nr;
			for (int y=0; y<field.length; y++) {
				for (int x=0; x<field[y].length; x++) {
					field[y][x] = stones[nr][y][x];
				}
			}
		}

		public void setRandomType() {
			Random r = new Random();
			setType(r.nextInt(stones.length));
		}

		/**
		 * Writes the color into each board cell under a filled shape cell; Board.setField skips
		 * any cell outside the grid.
		 */
		public void place() {
			if (board != null) {
				for (int y=0; y<field.length; y++) {
					for (int x=0; x<field[y].length; x++) {
						int val = field[y][x];
						if (val != 0 ) {
							board.setField(posX + x, posY + y, color);
						}
					}
				}
			}
		}

		/**
		 * Reverse of place: empties the same board cells. Callers take first, then test a move, so
		 * the stone never collides with itself.
		 */
		public void take() {
			if (board != null) {
				for (int y=0; y<field.length; y++) {
					for (int x=0; x<field[y].length; x++) {
						int val = field[y][x];
						if (val != 0 ) {
							board.setField(posX + x, posY + y, 0);
						}
					}
				}
			}
		}

		/**
		 * Fails if any filled shape cell would land on a nonzero board cell or outside the grid;
		 * empty shape cells may hang off the edges.
		 */
		public boolean mayPlace(int nX, int nY) {
			if (board != null) {
				for (int y=0; y<field.length; y++) {
					for (int x=0; x<field[y].length; x++) {
						int val = field[y][x];
						if (val != 0) {
							if (board.getField(nX + x, nY + y)!= 0) {
								return false;
							}
						}
					}
				}
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Each pass sends cell (x, y) to row 4-x, column y, a quarter turn counterclockwise with
		 * row 0 on top. amt 1 does one pass and any other value does three, which is a quarter
		 * turn clockwise.
		 */
		public void rotate(int amt) {
			int rot = amt == 1 ? 1 : 3;
			for (int i=0;i<rot;i++) {		
				for (int y=0; y<field.length; y++) {
					for (int x=0; x<field[y].length; x++) {
						newField[4-x][y] = field[y][x];
					}
				}
				for (int y=0; y<field.length; y++) {
					for (int x=0; x<field[y].length; x++) {
						field[y][x] = newField[y][x];
					}
				}
			}
		}

		public int getColor() {
			return color;
		}

		public int[][] getField() {
			return field;
		}

		public void setColor(int i) {
			color = i;
		}

		public void setField(int[][] is) {
			field = is;
		}

		public Board getBoard() {
			return board;
		}
	}

	/**
	 * Resets the counters, clears the board, spawns the first stone, hides the start and game-over
	 * text and drops queued input before play resumes.
	 */
	public void newGame() {
		stones = 0;
		setScore(0);
		setLines(0);
		board.clearField();
		createStone();

		beginItem.hudTextItem.visible = false;
		gameoverItem.hudTextItem.visible = false;
		
		rightKeys = 0;
		leftKeys = 0;
		upKey = false;
		downKeys = 0;
		
		playing = true;
		gameoverSound.stop();
	}

	/**
	 * Promotes the preview stone to current at column 3, so its five cells span columns 3 to 7 in
	 * the middle of the ten, and makes a new preview stone.
	 */
	public boolean createStone() {
		stones++;
		currentStone = nextStone;
		currentStone.posX = 3;
		currentStone.posY = -1;
		nextStone = new Stone();

		boolean placed;
		if (currentStone.mayPlace(currentStone.posX, currentStone.posY)) {
			currentStone.place();
			placed = true;
		} else {
			// No room for the new stone; the caller ends the game
			placed = false;
		}

		return placed ;
	}

	public void moveLeft() {
		currentStone.take();
		if (currentStone.mayPlace(currentStone.posX - 1 , currentStone.posY)) {
			currentStone.posX -= 1;
		}
		currentStone.place();
		redrawGame();
	}

	public void moveRight() {
		currentStone.take();
		if (currentStone.mayPlace(currentStone.posX + 1 , currentStone.posY)) {
			currentStone.posX += 1;
		}
		currentStone.place();
		redrawGame();
	}

	/**
	 * The stone is lifted so mayPlace sees only other blocks, then put back at the new or the old
	 * row; a failed step means the stone has landed.
	 */
	public boolean moveDown() {
		currentStone.take();
		boolean mayPlace = currentStone.mayPlace(currentStone.posX , currentStone.posY + 1);
		if (mayPlace) {
			currentStone.posY += 1;
		}
		currentStone.place();

		if (!mayPlace) {
			// Scores 40, 100, 300 or 1200 by cleared rows, multiplied by the level and again by
			// the rows, plus 1 for every landing. Example: 2 rows at level 1 give 1*100*2 + 1 =
			// 201, and a landing with no rows gives 1.
			int scored;
			int lines = board.removeFullLines();
			if (lines == 1) {
				scored = 40;
			} else
				if (lines == 2) {
					scored = 100;
				} else
					if (lines == 3) {
						scored = 300;
					} else
						if (lines >= 4) {
							scored = 1200;
						} else {
							scored = 0;
						}

			if (lines > 0) {
				lineSound.play();				
			}
			setScore(score + getLevel() * scored * lines + 1);
			// The level is read before and after adding the lines, so the dialog fires once per
			// change. Example: 9 lines plus 1 cleared makes 10 lines, and level 1 becomes 2.
			int oldlevel = getLevel();
			setLines(this.lines + lines);
			if (oldlevel != getLevel()) {
				// Sets showingAdmob so execute halts the game while the dialog is shown, then
				// builds a level message with one of three random phrases and one of four random
				// extra links.
				showingAdmob = true;
				String congrats[] = {"Congratulations", "Great", "Way to go"};
				String msg = "<html><b>You've reached level " + getLevel() + ".<br><font color='#8888FF'>" + congrats[MathLib.random(congrats.length)] + "!</font></b></html>";
				String msg2 = null;
				String msg2url = null;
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
					msg2 = "Check out Andriod Chomp";
					msg2url = "https://play.google.com/store/apps/details?id=com.evlalix.chomp";			
				}
				AdMob.dialog(msg, "Check out ad free Tetra", "https://play.google.com/store/apps/details?id=com.evlalix.tetrafull", msg2, msg2url, 0, true);
			}
			
			// The next stone spawns only after the rows are cleared, so its spawn test sees the
			// cleaned board.
			if (!createStone()) {
				gameOver();
			}
		}
		
		// When the stone lands, any queued input is dropped, so one key or swipe never carries over
		// to the next stone.
		if (!mayPlace) {
			rightKeys = 0;
			leftKeys = 0;
			downKeys = 0;
			upKey = false;
		}
		
		redrawGame();
		return mayPlace;
	}

	/**
	 * If the turned stone overlaps or leaves the grid, three more turns in the same direction
	 * complete a full cycle back to the start. Returns true and plays the spin sound even when the
	 * turn was undone.
	 */
	public boolean rotate(int amt) {
		currentStone.take();
		currentStone.rotate(amt);
		if (!currentStone.mayPlace(currentStone.posX, currentStone.posY)) {
			// If it won't fit, rotate back to the original orientation
			currentStone.rotate(amt);
			currentStone.rotate(amt);
			currentStone.rotate(amt);
		}
		currentStone.place();
		spinSound.play();
		redrawGame();
		return true;
	}

	/**
	 * Stops play and sets donegameover, which also stops the idle demo in execute.
	 */
	public void gameOver() {
		playing = false;
		beginItem.hudTextItem.visible = true;
		gameoverItem.hudTextItem.visible = true;
		gameoverSound.play();
		
		donegameover = true;
	}

	/**
	 * One level per 10 lines, starting at 1: 0 to 9 lines give level 1 and 10 to 19 give level 2.
	 */
	public int getLevel() {
		return(lines/10 + 1);
	}

	void setLines(int lines) {
		this.lines = lines;
		if (linesItem.hudTextItem != null) {
			linesItem.hudTextItem.setText("Lines: " + lines, null);
		}
		if (levelItem.hudTextItem != null) {
			levelItem.hudTextItem.setText("Level: " + getLevel(), null);
		}
	}
	
	/**
	 * Returns the first hidden sprite of that color, or else creates, scales and pools a new one,
	 * so a pool only grows and is reused after redrawGame hides it.
	 */
	Position getStone(int color) {
		for (int j=0; j<stonepositions[color-1].size(); j++) {
			if (!stonepositions[color-1].get(j).visible) {
				return stonepositions[color-1].get(j);
			}
		}

		Position newstone = Misc.objectList.createObject("stone" + color);
		newstone.scale /= Misc.renderer.ratio;
		stonepositions[color-1].add(newstone);
		return newstone;
	}

	/**
	 * Hides every pooled sprite, then shows one per nonzero cell, so moved and removed blocks
	 * disappear without being tracked. Cell (x, y) is drawn with its x-center at 46*(x+0.5) and y
	 * at 46*y.
	 */
	void redrawGame() {
		for (int i=0; i<stonepositions.length; i++) {
			for (int j=0; j<stonepositions[i].size(); j++) {
				stonepositions[i].get(j).visible = false;
			}
		}

		handler.sendEmptyMessage(0);
		
		int uwidth = board.getWidth();
		int uheight = board.getHeight();
		int cnt = 0;
		for (int y=0; y<uheight; y++) {
			for (int x=0; x<uwidth; x++) {
				if (board.field[y][x] != 0) {
					Position stone = getStone(board.field[y][x]);
					stone.visible = true;
					setXYPos(stone, piecewidth * ((float)x + 0.5f), pieceheight * y);
					cnt++;
				}
			}
		}
		
	}

	/**
	 * Runs game logic only on calls with tick false and while not paused. A queued drop runs at
	 * most every 50 ms and replaces gravity for that call. Rotation runs at most every 500 ms and
	 * clears queued drops; otherwise sideways moves run at most every 200 ms, left first, and each
	 * cancels the opposite queue.
	 */
	@Override
	void execute(boolean tick) {
		super.execute(tick);

		if (showingAdmob) {
			if (!AdMob.isShowing()) {
				showingAdmob = false;
			}
		} else {
			if (!tick && !pause) {
				if (playing) {
					if (downKeys > 0 && System.currentTimeMillis() - downtick > 50) {
						downKeys--;
						moveDown();
						downtick = System.currentTimeMillis();
						upKey = false;
					} else {
						// The gravity interval shrinks by 10% per level: 720 ms at level 1 and 648
						// ms at level 2.
						int ticki = (int) (800 * Math.pow(0.9, getLevel()));
						if (System.currentTimeMillis() - lasttick > ticki) {
							moveDown();
							lasttick = System.currentTimeMillis();
						}						
					}

					if (upKey && System.currentTimeMillis() - uptick > 500) {
						rotate(1);
						uptick = System.currentTimeMillis();
						upKey = false;
						downKeys = 0;
					} else {
						if (System.currentTimeMillis() - leftrighttick > 200) {
							if (leftKeys > 0) {
								moveLeft();
								leftKeys--;
								rightKeys = 0;
							} else {
								if (rightKeys > 0) {
									moveRight();
									rightKeys--;
									leftKeys = 0;
								}
							}
							leftrighttick = System.currentTimeMillis();
							upKey = false;
						}
					}

				} else {
					// Game not started. Let's do some random 'fun'

					if (System.currentTimeMillis() - lasttick > 400) {
						// Idle demo, run every 400 ms until the first game over. With no demo
						// stone, or one past the bottom, there is a 10% chance of a new stone at a
						// random column, else none. It falls one row per step with no collision
						// test and writes into the shared board, which newGame clears.
						if (!donegameover) {
							if ((fakestone == null) || (fakestone != null && fakestone.posY > board.height)) {
								if (Math.random() < 0.1) {
									fakestone = new Stone();
									fakestone.posX = MathLib.random(board.width);
								} else {
									fakestone = null;
								}
							}
							if (fakestone != null) {
								fakestone.take();
								fakestone.posY += 1;
								fakestone.place();
								redrawGame();
							}
							lasttick = System.currentTimeMillis();
						}
					}
				}
			}
		}
	}
}
