/*
 * Runs a falling-block puzzle game on a 10-by-20 grid: the active stone drops on a timed gravity,
 * the player shifts, rotates and soft-drops it with keys or swipes, and full rows are cleared for
 * points and levels. Touch and key handlers mostly just queue requests in counters and flags.
 * execute drains that queue at fixed minimum intervals by calling moveLeft, moveRight, rotate and
 * moveDown. Each move takes the stone's cells off the shared static board, tests the new spot or
 * turn with mayPlace, places the cells back and redraws. redrawGame rebuilds the picture from the
 * board cells using pooled sprites, and view changes such as the next-stone preview and the
 * scrolling text go through a Handler. Between games the text scrolls and the start sprite
 * flickers until a touch on a stat item or the centre key calls newGame.
 */
package com.evlalix;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Holds all game state as fields shared by the input hooks, the execute loop and the inner Board
 * and Stone classes.
 */
public class GameRomanov extends GameBase {
	/**
	 * When false, the menu gains a full-version entry, and each level change opens a promotional
	 * dialog; execute skips play until AdMob.isShowing returns false.
	 */
	boolean full=true;
	/**
	 * True from newGame until gameOver; while it is false, execute scrolls the text and flickers
	 * the start sprite instead of running the game.
	 */
	boolean playing=false;
	/**
	 * Set by the pause button or configopen; execute skips every game step while it is true.
	 */
	boolean pause=false;
	boolean initship=false;

	/**
	 * Timestamps from System.currentTimeMillis, starting at -1 so the first interval check passes.
	 * lasttick is shared: it paces gravity during play and the text scroll between games.
	 */
	long lasttick=-1;
	long downtick=-1;
	long uptick=-1;
	long leftrighttick=-1;

	/**
	 * Pending moves queued by input and drained by execute; a landing in moveDown zeroes them all.
	 */
	int leftKeys=0;
	int rightKeys=0;
	int downKeys=0;
	// Rows the current swipe has queued, so each scroll or fling event queues only new rows.
	int swipeRows=0;
	/**
	 * A single pending rotation; several requests made before execute consumes it count as one.
	 */
	boolean upKey=false;
	/**
	 * Size of one board cell in game units; board column x is drawn at piecewidth*(x+0.5) and row
	 * y at pieceheight*y.
	 */
	int piecewidth=46;
	int pieceheight=46;
	/**
	 * Static so that Stone methods, which read it directly, all reach the same grid; while it is
	 * null they write nothing and mayPlace refuses.
	 */
	static Board board;

	int score;
	int highScore;
	int lines;
	int stones;

	SoundItem introSound;
	SoundItem spinSound;
	SoundItem gameoverSound;

	boolean musicon;

	boolean showingAdmob;
	boolean donegameover=false;

	Position positionship;
	/**
	 * Sprite pools indexed [num-1][color-1], where num is the piece part 1 to 4 and color the
	 * stone kind 1 to 7. Sprites are hidden rather than freed, and getStone hands hidden ones out
	 * again.
	 */
	ArrayList<Position>[][] stonepositions;
	Stone currentStone;
	Stone nextStone;
	/**
	 * Four background sprites; setBackground keeps exactly one of them visible.
	 */
	Position[] backgrounds;

	Button btPause;
	TextView lbMessage;

	Stone fakestone;

	StatItem scoreItem;
	StatItem beginItem;
	StatItem gameoverItem;
	StatItem highscoreItem;
	StatItem linesItem;
	StatItem levelItem;

	/**
	 * Game coordinate space: height is fixed at 920 units and width follows the renderer ratio, so
	 * the layout numbers in this class are in these units, not pixels.
	 */
	int height;
	int width;
	int ytop;

	/**
	 * Builds the game once: reads stats, settings and sounds, locks the camera and movement,
	 * creates the board and sprite pools, lays out static sprites and widgets, and sets up the
	 * handler. nextStone is created here so the first newGame has a stone to promote.
	 */
	void initialise2() {
		super.initialise2();
		scoreItem=Misc.stats.getStat("score");
		beginItem=Misc.stats.getStat("begin");
		gameoverItem=Misc.stats.getStat("gameover");
		linesItem=Misc.stats.getStat("lines");
		levelItem=Misc.stats.getStat("level");
		highscoreItem=Misc.stats.getStat("highscore");
		highScore=Misc.settings.getInt("highscore", 0);
		musicon=Misc.settings.getBoolean("musicon", true);
		height=920;
		width=(int)(height*Misc.renderer.ratio);
		ytop=height/2;
		Camera.mudturn=0;
		Camera.setXY(0,0,0);
		Camera.setCurXY(0,0,0);
		You.canturn=false;
		Movement.canmove=false;
		Camera.pitch=0;
		introSound=Misc.sounds.getSoundItem("intro");
		if (musicon) {
			introSound.play();
		}
		spinSound=Misc.sounds.getSoundItem("spin");
		gameoverSound=Misc.sounds.getSoundItem("gameover");
		stones=0;
		setScore(0);
		setHighScore(highScore);
		setLines(0);
		nextStone=new Stone();
		board=new Board(10,20);
		stonepositions=new ArrayList[4][7];
		for (int j=0; j<4; j++) {
			for (int i=0; i<7; i++) {
				stonepositions[j][i]=new ArrayList<Position>();
			}
		}
		// The divider sits at 46*11=506 units, one cell to the right of the board edge at 460, and
		// the white line sits at 46*10.1=464.6.
		Position line=Misc.objectList.createObject("line");
		setXYPos(line, piecewidth*(board.width+1), height/2);
		Position linewhite=Misc.objectList.createObject("linewhite");
		setXYPos(linewhite, piecewidth*(board.width+0.1F), height/2);
		String[] backgroundstr={"background3","background","background2","background4"};
		backgrounds=new Position[backgroundstr.length];
		for (int i=0; i<backgroundstr.length; i++) {
			backgrounds[i]=Misc.objectList.createObject(backgroundstr[i]);
			// Background 1 spans 0.1 to 0.9 of the height and the others 0.2 to 0.8; all of them
			// are 0.94 of the width, starting at the left edge.
			if (i!=1) {
				fillRect(backgrounds[i], 0, 0.2F*height, 0.94F*width, 0.6F*height);
			} else {
				fillRect(backgrounds[i], 0, (0.1F)*height, 0.94F*width, 0.8F*height);
			}
			backgrounds[i].visible=false;
		}
		backgrounds[0].visible=true;

		btPause = new Button(Misc.mudclient3D);
		btPause.setText("Pause");
		btPause.setTextSize(8);
		btPause.setTextColor(Color.parseColor("#FFFFFF"));
		btPause.setBackgroundColor(Color.parseColor("#000000"));
		btPause.setFocusable(false);
		LinearLayout dialoglayout=(LinearLayout)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id","layouttetra"));
		dialoglayout.addView(btPause);
		// Toggles pause only while a game is running; the toast shows only when pausing.
		btPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (playing) {
					pause=!pause;
					if (pause) {
						Toast.makeText(Misc.mContext, "Game Paused", 10).show();
					}
				}
			}
		});

		lbMessage=(TextView)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id","lbmessage"));
		String prayer="";
		prayer+="Most noble and sublime was\n";
		prayer+="your life and death,\n";
		prayer+="O Sovereigns;\n";
		prayer+="wise Nicholas and blest Alexandra,\n";
		prayer+="we praise you,\n";
		prayer+="acclaiming your piety, meekness, faith,\n";
		prayer+="and humility,\n";
		prayer+="whereby ye attained to crowns of\n";
		prayer+="glory in Christ our God,\n";
		prayer+="with your five renowned and\n";
		prayer+="godly children of blest fame.\n";
		prayer+="Martyrs decked in purple,\n";
		prayer+="intercede for us";
		lbMessage.setText(prayer);
		lbMessage.setLines(13);
		// start the message just below the screen; it scrolls up while not playing
		ViewGroup.MarginLayoutParams lpmessage = (ViewGroup.MarginLayoutParams) lbMessage.getLayoutParams();
		lpmessage.setMargins(-2, Renderer.height, 0, 0);
		lbMessage.setLayoutParams(lpmessage);
		ImageButton btRomanov = (ImageButton)Misc.mudclient3D.findViewById(Resource.getResourceIdentifier("id","imRomanov"));
		btRomanov.setFocusable(false);
		btRomanov.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Misc.displayurl("http://en.wikipedia.org/wiki/House_of_Romanov", 0, true);
			}
		});

		// Handler() binds to the looper of the thread running initialise2, so the view changes
		// below run on that thread, whichever thread sends the message. what 0 refreshes the
		// next-stone preview; any other value scrolls the text.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==0) {
					int idstone=Resource.getResourceIdentifier("id","imstone");
					ImageView img=(ImageView)Misc.mudclient3D.findViewById(idstone);
					// The drawable is picked by the preview stone's color, 1 to 7.
					img.setImageResource(Resource.getResourceIdentifier("drawable","stone"+nextStone.color));
				} else {
					// Moves the text up one pixel at most every 50 ms, about 20 pixels a second.
					// It reuses lasttick because gravity does not run between games.
					if (System.currentTimeMillis()-lasttick>50) {
						ViewGroup.MarginLayoutParams lpmessage = (ViewGroup.MarginLayoutParams) lbMessage.getLayoutParams();
						lpmessage.setMargins(-2, lpmessage.topMargin-1, 0, 0);
						lbMessage.setLayoutParams(lpmessage);
						lasttick=System.currentTimeMillis();
					}
				}
			}
		};
}
	Handler handler;

	/**
	 * Item id 0, the store page, is added only when full is false; id 1 opens the website.
	 */
	boolean onCreateOptionsMenu(Menu menu) {
		if (!full) {
			menu.add(0, 0, 0, "Full Version");
		}
		menu.add(0, 1, 0, "Website");
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Misc.displayurl("https://play.google.com/store/apps/details?id=com.evlalix.romanovfull", 0, true);
			break;
		case 1:
			Misc.displayurl("http://games.example/android/romanov", 0, true);
			break;
		}
		return true;
	}
	void onTouch(MotionEvent e) {
	}

	/**
	 * Converts a pixel distance to density-independent units.
	 */
	float scaleMetric(float dist) {
		return dist/Misc.metrics.density;
	}
	/**
	 * Scales screen pixels to game units; for example, a touch at Renderer.width/2 maps to
	 * width/2.
	 */
	float[] screenXYtoGameXY(int x, int y) {
		float newx=(float)width*x/Renderer.width;
		float newy=(float)height*y/Renderer.height;
		return new float[] {newx, newy};
	}
	/**
	 * A new touch starts a new swipe, so the count of soft-drop rows already queued restarts at
	 * zero. Between games, touching any stat item starts a game.
	 */
	void onDown(MotionEvent e) {
		swipeRows=0;
		if (!playing) {
				StatItem statItem=Misc.stats.getByTouch((int)e.getX(), (int)e.getY());
				if (statItem!=null) {
					newGame();
				}
			}
	}

	/**
	 * The axis is chosen from the larger distance of this scroll step, while the direction and the
	 * 5-pixel threshold come from the whole drag from e1 to e2.
	 */
	void onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
		if (Math.abs(distanceX)>Math.abs(distanceY)) {               // more x than y
			if (e2.getX()-e1.getX()>5 && Math.abs(distanceX)>5) {          // right
				// Set to 1 rather than added to, so a long sideways drag that fires many scroll
				// events queues a single step.
				rightKeys=1;
			} else if (e2.getX()-e1.getX()<-5 && Math.abs(distanceX)>5) {   // left
				leftKeys=1;
			}
		} else {
			if (e1.getY()-e2.getY()>5 && Math.abs(distanceY)>5) {          // up
				upKey=true;
			} else if (e2.getY()-e1.getY()>5 && Math.abs(distanceY)>5) {   // down
				// Each 50 pixels of downward drag is one row. Example: a drag reaching 120 pixels
				// gives dist 2; with swipeRows at 1 this adds one row and raises swipeRows to 2,
				// so later events add nothing until the drag passes 150.
				int dist=(int)(Math.abs(e2.getY()-e1.getY())/50);
				downKeys+=Math.max(0, dist-swipeRows);
				swipeRows=Math.max(swipeRows, dist);
			}
		}
	}
	/**
	 * Acts only during a game. Velocity chooses the axis and passes the threshold, but soft-drop
	 * rows still come from drag distance, and swipeRows is shared with onScroll so rows already
	 * queued by scrolling are not queued twice.
	 */
	void onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
		if (playing) {
			if (Math.abs(velocityX)<Math.abs(velocityY)) {                   // more y than x
				if (e1.getY()-e2.getY()>5 && Math.abs(velocityY)>5) {           // up: no action on fling
				} else if (e2.getY()-e1.getY()>5 && Math.abs(velocityY)>5) {    // down
					int dist=(int)(Math.abs(e2.getY()-e1.getY())/50);
					downKeys+=Math.max(0, dist-swipeRows);
					swipeRows=Math.max(swipeRows, dist);
				}
			} else {
				if (e2.getX()-e1.getX()>5 && Math.abs(velocityX)>5) {           // right
					rightKeys=1;
				} else if (e2.getX()-e1.getX()<-5 && Math.abs(velocityX)>5) {   // left
					leftKeys=1;
				}
			}
		}
	}

	/**
	 * Unlike swipes, each arrow press adds one to its queue, so repeated presses queue several
	 * steps.
	 */
	void onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			downKeys++;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			leftKeys++;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			rightKeys++;
			break;
		// The centre key starts a game when none is running.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (!playing) {
				newGame();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			upKey=true;
			break;
		}
	}
	
	/**
	 * Persists the high score and the music setting; commit writes synchronously.
	 */
	void onPause() {
		super.onPause();
		SharedPreferences.Editor editor=Misc.settings.edit();
		editor.putInt("highscore",highScore);
		editor.putBoolean("musicon",musicon);
		editor.commit();
	}
	/**
	 * Pauses the game while the config dialog is open and shows the current music setting in its
	 * checkbox.
	 */
	void configopen() {
		super.configopen();
		CheckBox cbmusicon = (CheckBox)Misc.mudclient3D.dialog.findViewById(Resource.getResourceIdentifier("id","cbmusic"));
		cbmusicon.setChecked(musicon);
		pause=true;
	}
	/**
	 * Applies the music checkbox by stopping or replaying the intro sound, then resumes play. This
	 * clears pause even if the player had paused before opening the dialog.
	 */
	void configclose() {
		super.configclose();
		CheckBox cbmusicon = (CheckBox)Misc.mudclient3D.dialog.findViewById(Resource.getResourceIdentifier("id","cbmusic"));
		musicon=cbmusicon.isChecked();
		if (!musicon) {
			introSound.stop();
		} else {
			introSound.play();
		}
		pause=false;
	}
	/**
	 * Clears the stored high score and music choice, then starts a game; the setScore(0) in
	 * newGame does not raise the high score again.
	 */
	void reset() {
		super.reset();
		setHighScore(0);
		musicon=true;
		newGame();
	}
	
	/**
	 * Any score above the high score also becomes the high score, so HISCORE follows the running
	 * score once it is beaten. HUD items may lack a text item, hence the null checks.
	 */
	void setScore(int score) {
		if (scoreItem.hudTextItem!=null) scoreItem.hudTextItem.setText("SCORE: "+score, null);
		if (score>highScore) setHighScore(score);
		this.score=score;
	}
	void setHighScore(int highScore) {
		if (highscoreItem.hudTextItem!=null) highscoreItem.hudTextItem.setText("HISCORE: "+highScore, null);
		this.highScore=highScore;
	}

	/**
	 * Maps game units to renderer coordinates: x from 0 to width goes to rawx 1 down to -1, and y
	 * from 0 to height goes to rawy -1/ratio up to 1/ratio, with z fixed at 2. Example: the centre
	 * (width/2, height/2) maps to (0, 0).
	 */
	void setXYPos(Position position, float x, float y) {
		position.rawx=(x/width-0.5F)*-2;
		position.rawy=(((height-y)/height)-0.5F)*-2/Misc.renderer.ratio;
		position.rawz=2;
	}
	/**
	 * Centres the sprite on the rectangle and scales its first object. Both scales are relative to
	 * width because raw x spans 2 units across the width; for example, a rectangle 0.94*width wide
	 * gets scalex 1.88.
	 */
	void fillRect(Position line, float x, float y, float owidth, float oheight) {
		setXYPos(line, x+owidth/2, y+oheight/2);
		line.objectsLive.get(0).scalex=Math.abs(2*owidth/width);
		line.objectsLive.get(0).scalez=Math.abs(2*oheight/width);
		line.visible=true;
	}

	/**
	 * Starts a round by clearing counters, the board and queued input, then promoting nextStone.
	 * On the cleared board a fresh stone at (3,-1) covers only columns 3 to 7 and rows 0 to 2, all
	 * in range and empty, so the result of createStone is not checked here.
	 */
	public void newGame() {
		stones=0;
		setScore(0);
		setLines(0);
		board.clearField();
		createStone();
		beginItem.hudSpriteItem.visible=false;
		gameoverItem.hudTextItem.visible=false;
		rightKeys=0;
		leftKeys=0;
		upKey=false;
		downKeys=0;
		playing=true;
		gameoverSound.stop();
		Misc.textures.getTextureItem("icons/background3.png").alpha=0.5F;
		lbMessage.setVisibility(View.GONE);
	}
	/**
	 * Promotes the preview stone to the active one and builds a new preview. If any cell at the
	 * spawn spot is taken, it returns false without placing, and moveDown treats that as game
	 * over.
	 */
	public boolean createStone() {
		stones++;
		currentStone = nextStone;
		// Spawn at column 3, row -1: every shape's top row is empty, so its cells start on row 0
		// or below, and its columns fall between 3 and 7 of the 10.
		currentStone.posX=3;
		currentStone.posY=-1;
		nextStone = new Stone();
		boolean placed;
		// place the new stone if there is room for it
		if (currentStone.mayPlace(currentStone.posX, currentStone.posY)) {
			currentStone.place();
			placed=true;
		} else {
			placed=false;
		}
		return placed;
	}
	/**
	 * The stone is taken off first so mayPlace does not see its own cells as blocking; it is
	 * placed back whether or not it moved.
	 */
	public void moveLeft() {
		currentStone.take();
		if (currentStone.mayPlace(currentStone.posX-1,currentStone.posY)) {
			currentStone.posX--;
		}
		currentStone.place();
		redrawGame();
	}
	public void moveRight() {
		currentStone.take();
		if (currentStone.mayPlace(currentStone.posX+1,currentStone.posY)) {
			currentStone.posX++;
		}
		currentStone.place();
		redrawGame();
	}
	/**
	 * Hides every background and shows the one at ind, which must be 0 to 3.
	 */
	void setBackground(int ind) {
		for (int i=0; i<backgrounds.length; i++) {
			backgrounds[i].visible=false;
		}
		backgrounds[ind].visible=true;
	}
	/**
	 * Moves the stone down one row, or lands it when blocked. A landing clears full rows, scores,
	 * updates lines and level, and spawns the next stone, ending the game if the spawn fails.
	 * Returns whether the stone moved.
	 */
	public boolean moveDown() {
		currentStone.take();
		boolean mayPlace = currentStone.mayPlace(currentStone.posX,currentStone.posY+1);
		if (mayPlace) {
			currentStone.posY++;
		}
		currentStone.place();
		if (!mayPlace) {
			int linesRemoved=board.removeFullLines();
			int amt;
			// Points per cleared row, chosen by how many rows go at once; 0 rows gives 0, and 4 or
			// more gives 1200.
			if (linesRemoved==1) {
				amt=40;
			} else if (linesRemoved==2) {
				amt=100;
			} else if (linesRemoved==3) {
				amt=300;
			} else if (linesRemoved>=4) {
				amt=1200;
			} else {
				amt=0;
			}
			if (linesRemoved>0) {
				Misc.sounds.getSoundItem("line").play();
			}
			// Every landing adds 1 even when no row is cleared. Example: clearing 2 rows at level
			// 3 adds 3*100*2+1=601.
			setScore(score+getLevel()*amt*linesRemoved+1);
			// The level is read before the lines are added, so crossing a multiple of 10 switches
			// the background; reaching level 2 picks index (2-1)%4=1.
			int oldlevel=getLevel();
			setLines(lines+linesRemoved);
			if (oldlevel!=getLevel()) {
				setBackground((getLevel()-1)%backgrounds.length);
				if (!full) {
					showingAdmob=true;
					String[] congrats=new String[] {"Congratulations","Great","Way to go"};
					String msg="<html><b>You've reached level "+getLevel()+".<br><font color='#8888FF'>"+congrats[MathLib.random(congrats.length)]+"!</font></b></html>";
					String msg2=null;
					String msg2url=null;
					int rnd=MathLib.random(4);
					if (rnd==0) {
						msg2="Check out Planetoids";
						msg2url="https://play.google.com/store/apps/details?id=com.evlalix.planetoids";
					} else if (rnd==1) {
						msg2="Check out Missile Defence";
						msg2url="https://play.google.com/store/apps/details?id=com.evlalix.missile";
					} else if (rnd==2) {
						msg2="Check out Invaders";
						msg2url="https://play.google.com/store/apps/details?id=com.evlalix.invaders";
					} else if (rnd==3) {
						msg2="Check out Andriod Chomp";
						msg2url="https://play.google.com/store/apps/details?id=com.evlalix.chomp";
					}
					AdMob.dialog(msg, "<html>Check out ad free<br>Romanov Tetra</html>", "https://play.google.com/store/apps/details?id=com.evlalix.romanovfull", msg2, msg2url, 0, true);
				}
			}
			// A blocked spawn spot ends the game.
			if (!createStone()) {
				gameOver();
			}
		}
		// A landing discards all queued input.
		if (!mayPlace) {
			rightKeys=0;
			leftKeys=0;
			downKeys=0;
			upKey=false;
		}
		redrawGame();
		return mayPlace;
	}
	/**
	 * Turns the stone in place and keeps the turn only if it fits. amt 1 gives one quarter turn
	 * per call and any other amt gives three, so four calls always add up to whole turns and undo
	 * the first. It always returns true and plays the spin sound, even when the turn is undone.
	 */
	public boolean rotate(int amt) {
		currentStone.take();
		currentStone.rotate(amt);
		if (!currentStone.mayPlace(currentStone.posX,currentStone.posY)) {
			// three more turns bring the stone back to where it was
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
	 * Stops play but leaves the board as it is; newGame clears it.
	 */
	public void gameOver() {
		playing=false;
		beginItem.hudSpriteItem.visible=true;
		gameoverItem.hudTextItem.visible=true;
		gameoverSound.play();
		setBackground(0);
		Misc.textures.getTextureItem("icons/background3.png").alpha=0;
		donegameover=true;
	}

	/**
	 * The level rises every 10 lines: 0 to 9 lines is level 1, and 25 lines is level 3.
	 */
	public int getLevel() {
		return (lines/10)+1;
	}


	void setLines(int lines) {
		this.lines=lines;
		if (linesItem.hudTextItem!=null) linesItem.hudTextItem.setText("LINES: "+lines, null);
		if (levelItem.hudTextItem!=null) levelItem.hudTextItem.setText("LEVEL: "+getLevel(), null);
	}

	/**
	 * Returns a hidden sprite from the pool for this color and part, creating one named
	 * "stone"+color+num only when all of them are in use. The caller must make it visible, or the
	 * same sprite is handed out again.
	 */
	Position getStone(int color, int num) {
		for (int j=0; j<stonepositions[num-1][color-1].size(); j++) {
			if (!stonepositions[num-1][color-1].get(j).visible) {
				return stonepositions[num-1][color-1].get(j);
			}
		}
		Position newstone=Misc.objectList.createObject("stone"+color+num);
		newstone.scale/=Misc.renderer.ratio;
		stonepositions[num-1][color-1].add(newstone);
		return newstone;
	}
	/**
	 * Rebuilds the scene from the board: hides every pooled sprite, then shows one per occupied
	 * cell with its part and turn. The active stone appears because place has written it onto the
	 * board. It also asks the handler to refresh the preview.
	 */
	void redrawGame() {
		for (int k=0; k<4; k++) {
			for (int i=0; i<stonepositions[k].length; i++) {
				for (int j=0; j<stonepositions[k][i].size(); j++) {
					stonepositions[k][i].get(j).visible=false;
				}
			}
		}
		handler.sendEmptyMessage(0);
		int uwidth=board.getWidth();
		int uheight=board.getHeight();
		int cnt=0;
		for (int y=0; y<uheight; y++) {
			for (int x=0; x<uwidth; x++) {
				if (board.fieldcolor[y][x].color!=0) {
					Position stone=getStone(board.fieldcolor[y][x].color, board.fieldcolor[y][x].num);
					stone.visible=true;
					stone.roll=board.fieldcolor[y][x].rot;
					setXYPos(stone,piecewidth*(x+0.5F),pieceheight*y);
					cnt++;
				}
			}
		}
	}
	
	/**
	 * Per-frame game step. Game logic runs only on passes where tick is false and the game is not
	 * paused, and not at all while the level-up dialog is showing. Each queued action has its own
	 * minimum interval, measured with System.currentTimeMillis.
	 */
	@Override
	void execute(boolean tick) {
		super.execute(tick);
		if (showingAdmob) {
			if (full || !AdMob.isShowing()) {
				showingAdmob=false;
			}
		} else {
			if (!tick && !pause) {
				if (playing) {
					// The gravity period in ms shrinks by 10% per level: level 1 waits 720 ms,
					// level 2 about 648, and level 10 about 279.
					int ticki=(int)(800*Math.pow(0.90,getLevel()));
					// Queued soft drops go one row per 50 ms and take priority over gravity in the
					// same pass. Because moveDown can clear the queue, the decrement stops at 0.
					if (downKeys>0 && System.currentTimeMillis()-downtick>50) {
						moveDown();
						downKeys=Math.max(0, downKeys-1);
						downtick=System.currentTimeMillis();
						upKey=false;
					} else if (System.currentTimeMillis()-lasttick>ticki) {
						moveDown();
						lasttick=System.currentTimeMillis();
					}
					// Rotation is limited to once per 500 ms and cancels pending soft drops. When
					// it is too soon, the lateral branch runs instead and, once 200 ms have passed
					// there, clears upKey, which drops that rotation request.
					if (upKey && System.currentTimeMillis()-uptick>500) {
						rotate(1);
						uptick=System.currentTimeMillis();
						upKey=false;
						downKeys=0;
					} else if (System.currentTimeMillis()-leftrighttick>200) {
						if (leftKeys>0) {
							moveLeft();
							leftKeys--;
							rightKeys=0;
						} else if (rightKeys>0) {
							moveRight();
							rightKeys--;
							leftKeys=0;
						}
						leftrighttick=System.currentTimeMillis();
						upKey=false;
					}
				} else {
					// Between games: scroll the text and random-walk the start sprite's alpha by
					// 0.02 per pass, clamped to the range 0.6 to 1.
					handler.sendEmptyMessage(1);
					if (Math.random()<0.5) {
						beginItem.hudSpriteItem.textures.get(0).alpha-=0.02F;
					} else {
						beginItem.hudSpriteItem.textures.get(0).alpha+=0.02F;
					}
					if (beginItem.hudSpriteItem.textures.get(0).alpha<0.6F) {
						beginItem.hudSpriteItem.textures.get(0).alpha=0.6F;
					} else if (beginItem.hudSpriteItem.textures.get(0).alpha>1F) {
						beginItem.hudSpriteItem.textures.get(0).alpha=1;
					}
				}
			}
		}
	}

	/**
	 * One board or stone cell: color 0 means empty, num picks the part sprite 1 to 4, and rot is
	 * the sprite roll, which grows by 90 per quarter turn.
	 */
	class Piece {
		int color;
		int num;
		int rot;
	}
	/**
	 * Grid of Pieces indexed [y][x], with row 0 at the top; stones fall toward higher y.
	 */
	public class Board {

		int height;
		int width;
		Piece[][] fieldcolor;

		public Board(int width, int height) {
			setWidth(width);
			setHeight(height);
			// Each cell gets its own Piece object, which later code changes in place rather than
			// replacing.
			fieldcolor = new Piece[height][width];
			for (int y=0;y<height;y++) {
				for (int x=0;x<width;x++) {
					fieldcolor[y][x] = new Piece();
				}
			}
			clearField();
		}
	
		/**
		 * A row counts as full only when all width cells have a nonzero color.
		 */
		public boolean lineFull(int y) {
			for (int x=0;x<width;x++) {
				if (fieldcolor[y][x].color==0) {
					return false;
				}
			}
			return true;
		}
		public void copyLine(int srcY, int destY) {
			for (int x=0;x<width;x++) {
				fieldcolor[destY][x].color=fieldcolor[srcY][x].color;
				fieldcolor[destY][x].num=fieldcolor[srcY][x].num;
				fieldcolor[destY][x].rot=fieldcolor[srcY][x].rot;
			}
		}
		/**
		 * Shifts every row above y down by one and empties row 0 by color only; the num and rot
		 * left there are ignored, because color 0 marks an empty cell.
		 */
		public void removeLine(int y) {
			for (int curY=y;curY>0;curY--) {
				copyLine(curY-1, curY);
			}
			for (int x=0;x<width;x++) {
				fieldcolor[0][x].color=0;
			}
		}
		/**
		 * Scans from the bottom, removing each full row, and returns how many were removed.
		 * Example: with rows 18 and 19 full, row 19 is removed, the old row 18 drops into 19 and
		 * is found on the recheck, giving 2.
		 */
		public int removeFullLines() {
			int lines=0;

			// Row 0 is not tested, because the loop stops at y>0.
			for (int y=height-1;y>0;y--) {
				if (lineFull(y)) {
					removeLine(y);
					// check the same row again, the rows above have moved down
					y++;
					lines++;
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

		public void setHeight(int height) {
			this.height = height;
		}
		public void setWidth(int width) {
			this.width = width;
		}

		/**
		 * Only colors are reset; stale num and rot values do no harm, since every check reads
		 * color.
		 */
		public void clearField() {
			for (int y=0;y<height;y++) {
				for (int x=0;x<width;x++) {
					fieldcolor[y][x].color=0;
				}
			}
		}
		/**
		 * Writes outside the grid are dropped without notice.
		 */
		public void setFieldColor(int x, int y, int color, int num, int rot) {
			if (x>=0 && x<width && y>=0 && y<height) {
				fieldcolor[y][x].color=color;
				fieldcolor[y][x].num=num;
				fieldcolor[y][x].rot=rot;
			}
		}
		/**
		 * Outside the grid it reports color 1, so the walls, the floor and the space above row 0
		 * all block mayPlace.
		 */
		public int getFieldColor(int x, int y) {
			if (x>=0 && x<width && y>=0 && y<height) {
				return fieldcolor[y][x].color;
			} else {
				return 1;
			}
		}
	}

	/**
	 * The active or preview stone: a 5-by-5 Board holding one shape, plus its position on the main
	 * board. place, take and mayPlace map its cell (x,y) to board cell (posX+x, posY+y).
	 */
	public class Stone extends Board {
		int type;
		/**
		 * Seven shapes on 5-by-5 grids. Nonzero entries are the filled cells and also number the
		 * four parts 1 to 4, which pick the sprite for each part.
		 */
		int[][][] stones={
				{
					{0,0,0,0,0},
					{0,0,0,0,0},
					{1,2,3,4,0},
					{0,0,0,0,0},
					{0,0,0,0,0},

				},
				{
					{0,0,0,0,0},
					{0,1,2,0,0},
					{0,3,4,0,0},
					{0,0,0,0,0},
					{0,0,0,0,0},

				},
				{
					{0,0,0,0,0},
					{0,1,2,3,0},
					{0,0,0,4,0},
					{0,0,0,0,0},
					{0,0,0,0,0},

				},
				{
					{0,0,0,0,0},
					{0,0,0,1,0},
					{0,2,3,4,0},
					{0,0,0,0,0},
					{0,0,0,0,0},

				},
				{
					{0,0,0,0,0},
					{0,1,2,0,0},
					{0,0,3,4,0},
					{0,0,0,0,0},
					{0,0,0,0,0},

				},
				{
					{0,0,0,0,0},
					{0,0,1,2,0},
					{0,3,4,0,0},
					{0,0,0,0,0},
					{0,0,0,0,0},

				},
				{
					{0,0,0,0,0},
					{0,0,0,0,0},
					{0,1,2,3,0},
					{0,0,4,0,0},
					{0,0,0,0,0},
				},
		};
		/**
		 * Scratch grid for rotate; its rot values are never reset, so they keep counting up across
		 * turns.
		 */
		Piece[][] newfield;
		int color;
		int posX; // position on the board
		int posY;
	
		public Stone() {
			super(5,5);
			newfield = new Piece[5][5];
			for (int y=0;y<5;y++) {
				for (int x=0;x<5;x++) {
					newfield[y][x] = new Piece();
				}
			}
			setRandomType();
			// Color 1 to 7 follows the shape type and selects the sprite set.
			color=type+1;
			posX=0;
			posY=0;
		}
	
		/**
		 * Copies shape nr into the cells: the table value becomes both color and num, and every
		 * rot is set to 0.
		 */
		public void setType(int nr) {
			type=nr;
			for (int y=0;y<this.fieldcolor.length;y++) {
				for (int x=0;x<this.fieldcolor[y].length;x++) {
					fieldcolor[y][x].color =stones[nr][y][x];
					fieldcolor[y][x].num =stones[nr][y][x];
					fieldcolor[y][x].rot=0;
				}
			}
		}

		public void setRandomType() {
			setType(MathLib.random(stones.length));
		}
	
		/**
		 * Stamps the filled cells onto the shared board with this stone's color, so board cells
		 * carry the stone kind rather than the shape table values.
		 */
		public void place() {
			if (board!=null) {
				for (int y=0;y<this.fieldcolor.length;y++) {
					for (int x=0;x<this.fieldcolor[y].length;x++) {
						if (this.fieldcolor[y][x].color!=0) {
							board.setFieldColor(posX+x,posY+y,this.color,fieldcolor[y][x].num,fieldcolor[y][x].rot);
						}
					}
				}
			}
		}
		/**
		 * Clears exactly the cells that place wrote, so it must be called with the same position
		 * and shape that place used.
		 */
		public void take() {
			if (board!=null) {
				for (int y=0;y<this.fieldcolor.length;y++) {
					for (int x=0;x<this.fieldcolor[y].length;x++) {
						if (this.fieldcolor[y][x].color!=0) {
							board.setFieldColor(posX+x,posY+y,0,0,0);
						}
					}
				}
			}
		}
		/**
		 * True when every filled cell lands on an empty, in-range board cell; false when there is
		 * no board.
		 */
		public boolean mayPlace(int nX, int nY) {
			if (board!=null) {
				for (int y=0;y<this.fieldcolor.length;y++) {
					for (int x=0;x<this.fieldcolor[y].length;x++) {
						if (this.fieldcolor[y][x].color!=0) {
							if (board.getFieldColor(nX+x,nY+y)!=0) {
								return false; // Place is not free!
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
		 * Quarter-turns the shape once for amt 1 and three times otherwise, working through
		 * newfield so source cells are not overwritten partway through a turn.
		 */
		public void rotate(int amt) {
			int rot=((amt==1)?1:3);
			for (int i=0; i<rot; i++) {
				for (int y=0;y<this.fieldcolor.length;y++) {
					for (int x=0;x<this.fieldcolor[y].length;x++) {
						// Cell (x,y) moves to (y,4-x): for example, the right middle cell (4,2)
						// goes to the top middle (2,0), and the centre (2,2) stays put.
						newfield[4-x][y].color=fieldcolor[y][x].color;
						newfield[4-x][y].num=fieldcolor[y][x].num;
						// Because newfield's rot only grows, every cell's rot ends as 90 times all
						// the quarter turns made since the stone was built, and a rejected turn in
						// GameRomanov.rotate adds 360 in total.
						newfield[4-x][y].rot+=90;
					}
				}
				for (int y=0;y<this.fieldcolor.length;y++) {
					for (int x=0;x<this.fieldcolor[y].length;x++) {
						fieldcolor[y][x].color=newfield[y][x].color;
						fieldcolor[y][x].num=newfield[y][x].num;
						fieldcolor[y][x].rot=newfield[y][x].rot;
					}
				}
			}
		}
		public int getColor() {
			return color;
		}
		public Piece [][] getField() {
			return fieldcolor;
		}
		public void setColor(int color) {
			this.color = color;
		}

		/**
		 * The grid becomes the caller's array itself, so later changes through either reference
		 * affect both.
		 */
		public void setField(Piece [][] field) {
			this.fieldcolor = field;
		}
		
		public Board getBoard() {
			return board;
		}
	}
}
