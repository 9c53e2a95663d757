/*
 * Runs an arcade asteroid-shooting game on top of GameBase. initialise2 builds a fixed pool of
 * gameplay sprites (ship, UFO, missile, 8 photons, 8 rock slots and 40 explosion pieces), each
 * bound to a renderer Position, and afterwards those sprites are only switched on and off. execute
 * drives play: at most once per DELAY milliseconds it advances the rocks, and while playing it
 * also advances photons, explosions, ship, UFO and missile, then settles thrust, extra ships, UFO
 * visits and level completion. Touch, key and button handlers only set state that the next step
 * reads, such as rotation, the up/down flags, hyperCounter and pause. Game coordinates are centred
 * on 0 with +y up and a fixed width of 800, and setXYPos maps them into each Position's raw render
 * coordinates.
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

public class GameMegaroids extends GameBase {

    /**
     * Holds one moving object's game-space state and mirrors it into its Position: the Position's
     * visibility doubles as the active flag, setXY and setRotation push pose to the model, and
     * radius drives collisions. x moves by +deltaX each tick, but advance subtracts deltaY, so a
     * positive deltaY moves the sprite toward -y.
     */
    class AsteroidsSprite {
        float angle;
        boolean asteroidIsSmall;
        float deltaAngle;
        float deltaX;
        float deltaY;
        /**
         * Collision radius in game units. setRadius also rescales the model relative to maxradius,
         * while assigning this field directly, as the ship and photons do, changes only the
         * collision size.
         */
        float radius = 21;
        float maxradius = 21;
        /**
         * Ticks left before an explosion piece is switched off; only explode and updateExplosions
         * use it.
         */
        int explosionCounter;
        float rotation;
        float x;
        float y;
        /**
         * The renderer object this sprite drives; for the ship, setThruster swaps it between the
         * plain and the thrusting model.
         */
        Position position;

        AsteroidsSprite(Position position) {
            super();
            this.position = position;
        }

        /**
         * Active state lives only in Position.visible, so anything that hides the Position also
         * deactivates the sprite.
         */
        void setActive(boolean visible) {
            position.visible = visible;
        }

        boolean getActive() {
            return position.visible;
        }

        void setXY(float x, float y) {
            setXYPos(position, x, y);
            this.x = x;
            this.y = y;
        }

        /**
         * Heading in degrees, which callers convert with Math.toRadians; the Position receives its
         * negation as roll.
         */
        void setRotation(float rotation) {
            position.roll = -rotation;
            this.rotation = rotation;
        }

        /**
         * Example: setRadius(10.5) with maxradius 21 gives scale 0.5, so a split rock draws at
         * half size and collides at half radius.
         */
        void setRadius(float size) {
            radius = size;
            position.scale = size / maxradius;
        }

        /**
         * Moves one tick and wraps around the field. Returns true if either axis wrapped, which
         * photons and explosion pieces treat as expiry.
         */
        boolean advance() {
            boolean wrapped = false;
            // angle is kept between 0 and 2π here but is not pushed to the Position; only
            // setRotation changes the drawn roll.
            angle += deltaAngle;
            if (angle < 0) {
                angle += 2 * Math.PI;
            }
            if (angle > 2 * Math.PI) {
                angle -= 2 * Math.PI;
            }
            // Applying x through setXY also pushes the y stored by the previous step, because y
            // itself is updated below without setXY unless it wraps.
            setXY(x + deltaX, y);
            // Example: with width 800, an x of -405 becomes 395.
            if (x < -width / 2) {
                setXY(x + width, y);
                wrapped = true;
            }
            if (x > width / 2) {
                setXY(x - width, y);
                wrapped = true;
            }
            // y is lowered by deltaY; this sign is what makes forward thrust at rotation 0 move
            // the ship up.
            y -= deltaY;
            if (y < -height / 2) {
                setXY(x, y + height);
                wrapped = true;
            }
            if (y > height / 2) {
                setXY(x, y - height);
                wrapped = true;
            }
            return wrapped;
        }

        /**
         * Circle overlap by centre distance, with no wrap-around: a big rock (radius 21) and a
         * photon (radius 1) collide when their centres are under 22 units apart.
         */
        boolean isColliding(AsteroidsSprite s) {
            return (MathLib.vectorDistance(s.x, s.y, x, y) < radius + s.radius);
        }
    }

    /**
     * HUD items looked up by name in initialise2; setPlaying shows the splash, begin and
     * high-score items only while not playing.
     */
    StatItem splashItem, beginItem, levelItem;
    StatItem scoreItem, highscoreItem;

    /**
     * Pool sizes: MAX_SHOTS photons, MAX_ROCKS rock slots shared by big and split rocks, and
     * MAX_SCRAP explosion pieces.
     */
    int MAX_SHOTS = 8;
    int MIN_ROCKS = 4;
    int MAX_ROCKS = 8;
    int MAX_SCRAP = 40;

    /**
     * Timing is counted in ticks of DELAY ms, so FPS is 50: SCRAP_COUNT is 100, MISSLE_COUNT 200
     * and STORM_PAUSE 100 ticks. Speeds are per tick, with MIN_ROCK_SPEED 0.8 and MAX_ROCK_SPEED
     * 4.8 units. These initialisers rely on DELAY and FPS being declared above them.
     */
    int DELAY = 20;
    int FPS = 1000 / DELAY;
    int SCRAP_COUNT = 2 * FPS;
    int HYPER_COUNT = FPS;
    int MISSLE_COUNT = 4 * FPS;
    int STORM_PAUSE = 2 * FPS;
    float MIN_ROCK_SPEED = 40f / FPS;
    float MAX_ROCK_SPEED = 240f / FPS;
    float MAX_ROCK_SPIN = (float) Math.PI / FPS;

    /**
     * SHIP_SPEED_STEP works out to 1.0 and MAX_SHIP_SPEED to 6.0 units per tick.
     * MISSLE_PROBABILITY is 0.009 per tick, about one launch per 2.2 seconds of eligible time.
     */
    int MAX_SHIPS = 3;
    int UFO_PASSES = 3;
    float SHIP_SPEED_STEP = 50f / FPS;
    float MAX_SHIP_SPEED = 1.25f * MAX_ROCK_SPEED;
    float MISSLE_PROBABILITY = 0.45f / FPS;

    /**
     * NEW_SHIP_POINTS and NEW_UFO_POINTS are step sizes: execute raises the thresholds
     * newShipScore and newUfoScore by them each time one is passed.
     */
    int BIG_POINTS = 20;
    int SMALL_POINTS = 60;
    int UFO_POINTS = 250;
    int MISSLE_POINTS = 500;
    int NEW_SHIP_POINTS = 5000;
    int NEW_UFO_POINTS = 2750;

    /**
     * Field size in game units; height is derived from the renderer ratio in initialise2, and ytop
     * is half of it.
     */
    int width, height;
    int ytop; // y bottom is -ytop
    int score, highScore;
    int level;
    /**
     * Set by the Pause button and by the config dialog; execute skips the game step while it is
     * true.
     */
    boolean pause = false;
    /**
     * One-tick thrust requests. thrustersOn and thrustersOnReverse set them, updateShip applies
     * one speed step, and execute clears both after each step.
     */
    boolean up = false;
    boolean down = false;
    /**
     * Time of the last thrust request, or -1 when the thrusting model is off; execute switches the
     * model back 250 ms after it.
     */
    long uptick = -1;
    boolean playing;
    /**
     * The two ship models; ship.position points at one of them, and setThruster hides the other.
     */
    Position positionship, positionthruster;
    AsteroidsSprite ship;
    /**
     * Life icons drawn at the top left, rebuilt by setShipsLeft whenever the count changes.
     */
    Position[] shipslefticon;
    AsteroidsSprite[] photons = new AsteroidsSprite[MAX_SHOTS];
    AsteroidsSprite missle;
    AsteroidsSprite[] asteroids = new AsteroidsSprite[MAX_ROCKS];
    AsteroidsSprite ufo;
    AsteroidsSprite[] explosions = new AsteroidsSprite[MAX_SCRAP];
    /**
     * asteroidsLeft counts rocks still to destroy in the current level, split pieces included;
     * asteroidsPerLevel is how many big rocks the next initAsteroids activates.
     */
    int shipsLeft, asteroidsPerLevel, asteroidsLeft;
    int newShipScore, newUfoScore;
    float asteroidsSpeed;
    /**
     * Passes the current UFO visit still has to make; updateUfo starts another pass only while
     * this stays above zero after decrementing.
     */
    int ufoPassesLeft;
    /**
     * Countdowns in ticks: shipCounter until respawn, asteroidsCounter from the last rock's
     * destruction to the level change, ufoCounter until the UFO's pass ends, and missleCounter
     * until the missile expires.
     */
    int shipCounter;
    int asteroidsCounter;
    int ufoCounter;
    int missleCounter;
    /**
     * While this is above zero the ship is in hyperspace: collisions, missile steering and UFO
     * firing ignore it, and when it reaches zero the ship reappears at a random spot.
     */
    int hyperCounter;
    /**
     * Ring-buffer cursors into photons and explosions; the slot after the cursor is used next,
     * overwriting whatever it held.
     */
    int photonIndex, explosionIndex;
    long photonTime;
    Handler handler;
    Button btPause;
    Button btHyper;

    // asteroid and explosion colour per level, cycling
    Color3f[] levelcolors = {Color3f.GREEN, Color3f.YELLOW, new Color3f(0.3f, 0.3f, 1.0f), Color3f.ORANGE,
            Color3f.PURPLE};

    SoundItem fireSound;
    SoundItem thrustersSound;
    SoundItem explosionSmallSound, explosionLargeSound;
    SoundItem saucerSound;
    SoundItem beat1Sound;
    SoundItem beat2Sound;
    SoundItem crashSound;
    SoundItem extrashipSound;
    SoundItem hyperspaceSound;
    SoundItem missleSound;

    /**
     * Builds every sprite and HUD hook once, then starts in attract mode: initGame runs a full
     * setup and setPlaying(false) at once shows the splash, so rocks drift behind the title until
     * a game starts.
     */
    @Override
    void initialise2() {

        super.initialise2();
        scoreItem = Misc.stats.getStat("score");
        splashItem = Misc.stats.getStat("asteroidtext");
        beginItem = Misc.stats.getStat("begin");
        levelItem = Misc.stats.getStat("level");
        highscoreItem = Misc.stats.getStat("highscore");

        highScore = Misc.settings.getInt("highscore", 0);
        int i;
        width = 800;
        // Width is fixed at 800 units and height follows the renderer ratio; for a ratio of 1.6,
        // height is 500 and ytop 250.
        height = (int) (width / Misc.renderer.ratio);
        ytop = height / 2;
        positionship = Misc.objectList.createObject("ship");
        positionthruster = Misc.objectList.createObject("shipthruster");
        positionthruster.visible = false; // switched off by default

        ship = new AsteroidsSprite(positionship);
        Position positionufo = Misc.objectList.createObject("ufo");
        ufo = new AsteroidsSprite(positionufo);
        Position positionmissle =
                Misc.objectList.createObject("missle");
        missle = new AsteroidsSprite(positionmissle);

        for (i = 0; i < MAX_SHOTS; i++) {
            Position positionphoton =
                    Misc.objectList.createObject("photon");
            photons[i] = new AsteroidsSprite(positionphoton);
        }

        for (i = 0; i < MAX_ROCKS; i++) {
            Position positionasteroid =
                    Misc.objectList.createObject("asteroid");
            asteroids[i] = new AsteroidsSprite(positionasteroid);
        }

        for (i = 0; i < MAX_SCRAP; i++) {
            Position positionexplosion =
                    Misc.objectList.createObject("explosion");
            explosions[i] = new AsteroidsSprite(positionexplosion);
        }
        // initGame runs before the handler below is assigned. This works only because level is
        // still 0 here, so initAsteroids sends no message.
        initGame();
        setPlaying(false);

        Camera.mudturn = 0;// pan
        Camera.setXY(0, 0, 0);
        Camera.setCurXY(0, 0, 0);
        You.canturn = false; // allow turning by user
        Movement.canmove = false; // allow moving by user
        Camera.pitch = 0;// tilt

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

        // Both buttons are created hidden; startGame makes them visible.
        btPause = new Button(Misc.mudclient3D);
        btPause.setVisibility(View.GONE);
        btPause.setText("Pause");
        btPause.setTextColor(Color.parseColor("#00FF00"));
        btPause.setBackgroundColor(Color.parseColor("#222222"));
        btPause.setFocusable(false);
        RelativeLayout dialoglayout = (RelativeLayout) Misc.mudclient3D.findViewById(Resource
                .getResourceIdentifier("id", "relativeLayout1"));
        dialoglayout.addView(btPause);
        btPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause toggles only during play, and the toast appears only when pausing, not
                // when resuming.
                if (playing) {
                    pause = !pause;
                    if (pause) {
                        Toast toast = Toast.makeText(Misc.mContext, "Game Paused",
                                10);
                        toast.show();
                    }
                }
            }
        });

        btHyper = new Button(Misc.mudclient3D);
        btHyper.setVisibility(View.GONE);

        btHyper.setText("H");
        btHyper.setTextColor(Color.parseColor("#00FF00"));
        btHyper.setBackgroundColor(Color.parseColor("#222222"));
        btHyper.setFocusable(false);
        dialoglayout.addView(btHyper);
        // getLayoutParams is read after addView, which gives the button its RelativeLayout params.
        // The 100-pixel left margin moves it off the top-left spot the Pause button also takes.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btHyper
                .getLayoutParams();
        params.setMargins(100, 0, 0, 0);

        btHyper.setLayoutParams(params);
        btHyper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a 5-tick hyperspace jump (about 100 ms); updateShip counts it down and
                // then relocates the ship.
                if (playing) {
                    hyperCounter = 5;
                    hyperspaceSound.play();
                }
            }
        });

        // Colour changes are posted as a message, so they run on this handler's looper thread, the
        // thread that built the buttons, rather than directly inside initAsteroids.
        handler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {

                // change colors.

                Color3f levelcolor = levelcolors[(level - 1) % levelcolors.length];
                int i;
                // Only the first texture of each pool object's first live object is recoloured,
                // and objects without textures are skipped. Level 1 picks index 0, and level 6
                // wraps back to the same colour.
                for (i = 0; i < MAX_ROCKS; i++) {
                    if (asteroids[i].position.objectsLive.get(0).textures
                            .size() > 0) {
                        asteroids[i].position.objectsLive.get(0).textures
                                .get(0).color = levelcolor;
                    }
                }
                for (i = 0; i < MAX_SCRAP; i++) {
                    if (explosions[i].position.objectsLive.get(0).textures
                            .size() > 0) {
                        explosions[i].position.objectsLive.get(0).textures
                                .get(0).color = levelcolor;
                    }
                }
                if (btPause != null) {
                    btPause.setTextColor(levelcolor.get());
                }
                if (btHyper != null) {
                    btHyper.setTextColor(levelcolor.get());
                }
            }
        };
    }

    /**
     * Resets score, lives, rock speed and count, and every sprite pool, then enters play at level
     * 1. initAsteroids reads asteroidsSpeed and asteroidsPerLevel as set just above and then
     * advances them. The first wave is therefore 4 rocks at up to 0.8 units per tick, and
     * asteroidsSpeed is 1.0 afterwards.
     */
    public void initGame() {
        setScore(0);
        setShipsLeft(MAX_SHIPS);
        asteroidsSpeed = MIN_ROCK_SPEED;
        asteroidsPerLevel = MIN_ROCKS;
        newShipScore = NEW_SHIP_POINTS;
        newUfoScore = NEW_UFO_POINTS;
        initShip();
        initPhotons();
        stopUfo();
        stopMissle();
        initAsteroids();
        initExplosions();
        setPlaying(true);
        setLevel(1);

        photonTime = System.currentTimeMillis();
    }

    /**
     * Reached from updateShip when no lives remain; stopShip hides the ship, and with shipsLeft
     * already 0 the count stays at 0.
     */
    void endGame() {
        setPlaying(false);
        stopShip();
        stopUfo();
        stopMissle();
    }

    /**
     * Respawns the ship at the centre, at rest and facing rotation 0. Radius 10 affects collisions
     * only, and initship asks execute to push the position once more after this tick's updates.
     */
    void initShip() {
        ship.setActive(true);
        ship.setRotation(0);
        ship.deltaAngle = 0;
        ship.setXY(0, 0);
        ship.radius = 10;
        ship.deltaX = 0;
        ship.deltaY = 0;
        initship = true;
        hyperCounter = 0;
    }

    boolean initship = false;

    /**
     * Applies at most one thrust step per tick along the heading, or 1% drag per tick when no
     * thrust was requested, then moves the ship or counts down a respawn. At rotation 0, dx is 0
     * and dy is -1.0, so up makes deltaY -1 and advance raises y by 1 per tick: thrust points
     * toward +y.
     */
    public void updateShip() {
        float dx, dy;
        dx = (float) (SHIP_SPEED_STEP * -Math.sin(Math
                .toRadians(ship.rotation - 180)));
        dy = (float) (SHIP_SPEED_STEP * Math.cos(Math
                .toRadians(ship.rotation - 180)));
        if (up) {
            ship.deltaX += dx;
            ship.deltaY += dy;
        } else if (down) {
            ship.deltaX -= dx;
            ship.deltaY -= dy;
        } else {
            // we are dragging
            ship.deltaX *= 0.99;
            // With this drag, a coasting speed of 6.0 falls to about 3.6 after 50 ticks (0.99^50 ≈
            // 0.605).
            ship.deltaY *= 0.99;
        }

        // cap max speed
        if (up || down) {
            // Above the cap, velocity is replaced outright by 6.0 units along the facing or its
            // reverse, so sideways drift is dropped rather than scaled.
            float speed = (float) Math.sqrt(ship.deltaX * ship.deltaX
                    + ship.deltaY * ship.deltaY);
            if (speed > MAX_SHIP_SPEED) {
                dx = (float) (MAX_SHIP_SPEED * -Math.sin(Math
                        .toRadians(ship.rotation - 180)));
                dy = (float) (MAX_SHIP_SPEED * Math.cos(Math
                        .toRadians(ship.rotation - 180)));
                if (up) {
                    ship.deltaX = dx;
                } else {
                    ship.deltaX = -dx;
                }
                if (up) {
                    ship.deltaY = dy;
                } else {
                    ship.deltaY = -dy;
                }
            }
        }

        if (ship.getActive()) {
            ship.advance();
            if (hyperCounter > 0) {
                hyperCounter--;
                if (hyperCounter <= 0) {
                    // The ship lands anywhere in [0, width) by [0, height). advance wraps points
                    // beyond half the field on the next step, so an x of 600 becomes -200.
                    ship.setXY((float) (Math.random() * width), (float) (Math.random() * height));
                }
            }
        } else if (--shipCounter <= 0) {
            if (shipsLeft > 0) {
                initShip();
                hyperCounter = 0;
            } else {
                endGame();
            }
        }
    }

    /**
     * Kills the ship: hides it, starts the 100-tick respawn delay and takes a life, without
     * letting the count go below 0.
     */
    public void stopShip() {
        ship.setActive(false);
        shipCounter = SCRAP_COUNT;
        if (shipsLeft > 0) {
            setShipsLeft(shipsLeft - 1);
        }
        if (thrustersSound != null) {
            thrustersSound.stop();
        }
    }

    /**
     * Photon collision radius is 1; photons stay inactive until fire uses them.
     */
    void initPhotons() {
        for (int i = 0; i < MAX_SHOTS; i++) {
            photons[i].setActive(false);
            photons[i].radius = 1;
        }
        photonIndex = 0;
    }

    /**
     * Launches the missile at rest from the UFO's current spot. guideMissle sets its velocity on
     * the first update, and it lives MISSLE_COUNT (200) ticks.
     */
    public void initMissle() {
        missle.setActive(true);
        missle.setRotation(0);
        missle.deltaAngle = 0;
        missle.setXY(ufo.x, ufo.y);
        missle.deltaX = 0;
        missle.deltaY = 0;
        missle.radius = 1;
        missleCounter = MISSLE_COUNT;
        if (missleSound != null) {
            missleSound.play();
        }
    }

    /**
     * Order each tick: expire, steer, move, then test photons and the ship. A photon hit scores
     * 500, and hitting the ship removes ship, UFO and missile together. The ship is immune while
     * hyperCounter is above zero.
     */
    public void updateMissle() {
        if (missle.getActive()) {
            if (--missleCounter <= 0) {
                stopMissle();
                return;
            }
            guideMissle();
            missle.advance();
            // check photon hit
            for (int i = 0; i < MAX_SHOTS; i++) {
                // missle.getActive() is rechecked on each iteration because a hit earlier in this
                // loop stops the missile, so only one photon can score.
                if (missle.getActive() && photons[i].getActive()) {
                    if (missle.isColliding(photons[i])) {
                        if (crashSound != null) {
                            crashSound.play();
                        }
                        explode(missle);
                        stopMissle();
                        photons[i].setActive(false);
                        setScore(score + MISSLE_POINTS);
                    }
                }
            }
            // check ship hit
            if (missle.getActive() && ship.getActive() && hyperCounter <= 0) {
                if (ship.isColliding(missle)) {
                    if (crashSound != null) {
                        crashSound.play();
                    }
                    explode(ship);
                    stopShip();
                    stopUfo();
                    stopMissle();
                }
            }
        }
    }

    /**
     * Re-aims every tick at the ship at 0.75 × MAX_ROCK_SPEED = 3.6 units per tick; when the ship
     * is gone or in hyperspace, the missile keeps its last velocity. The sign flips and the
     * quarter-turn offset account for advance subtracting deltaY. Example: with the ship straight
     * to the right (dy 0, dx > 0), angle is 0 and missle.angle is -π/2, giving deltaX 3.6 and
     * deltaY 0, so the missile moves toward +x.
     */
    public void guideMissle() {
        if (ship.getActive() && hyperCounter <= 0) {
            // guide towards ship
            double dx = ship.x - missle.x;
            double dy = ship.y - missle.y;
            double angle;
            if (dx == 0) {
                if (dy < 0) {
                    angle = -Math.PI / 2;
                } else {
                    angle = Math.PI / 2;
                }
            } else {
                angle = Math.atan(Math.abs(dy / dx));
                if (dy > 0) {
                    angle = -angle;
                }
                if (dx < 0) {
                    angle = Math.PI - angle;
                }
            }
            missle.angle = (float) (angle - Math.PI / 2);
            missle.deltaX = (float) (MAX_ROCK_SPEED * 0.75 * -Math.sin(missle.angle));
            missle.deltaY = (float) (MAX_ROCK_SPEED * 0.75 * Math.cos(missle.angle));
        }
    }

    /**
     * Called whenever the ship or missile is destroyed and at each level change; it hides the
     * missile and clears its timer.
     */
    public void stopMissle() {
        missle.setActive(false);
        missleCounter = 0;
        if (missleSound != null) {
            missleSound.stop();
        }
    }

    /**
     * Starts a wave: the first asteroidsPerLevel slots become full-size rocks on a random edge,
     * and the rest stay inactive as room for splits. Afterwards it raises speed by 0.2 and
     * recomputes the rock count for the next call, so the count lags one level. Reaching level 2
     * still starts 4 rocks, then sets 4 + 2/2 = 5 for the following wave.
     */
    public void initAsteroids() {
        float x, y;
        for (int i = 0; i < MAX_ROCKS; i++) {
            asteroids[i].setRadius(asteroids[i].maxradius);
            asteroids[i].setActive(i < asteroidsPerLevel);
            asteroids[i].setRotation(0);
            // our angle we have set is random from -max spin to max spin
            asteroids[i].deltaAngle = (float) Math.random() * 2 * MAX_ROCK_SPIN
                    - MAX_ROCK_SPIN;
            // Half the rocks start on the left or right edge at a random height, half on the top
            // or bottom edge at a random x. The random coordinate spans 0 to the full size, and
            // advance wraps it into range.
            if (Math.random() < 0.5) {
                if (Math.random() < 0.5) {
                    x = -(int) ((float) width / 2);
                } else {
                    x = (int) ((float) width / 2);
                }
                y = (float) Math.random() * height;
            } else {
                if (Math.random() < 0.5) {
                    y = (int) ((float) height / 2);
                } else {
                    y = -(int) ((float) height / 2);
                }
                x = (float) Math.random() * width;
            }

            asteroids[i].setXY(x, y);// here is where our translation to
            // gameobject, and gameobject's
            // (position) x and y positions
            asteroids[i].deltaX = (float) Math.random() * asteroidsSpeed;
            if (Math.random() < 0.5) {
                asteroids[i].deltaX = -asteroids[i].deltaX;
            }
            asteroids[i].deltaY = (float) Math.random() * asteroidsSpeed;
            if (Math.random() < 0.5) {
                asteroids[i].deltaY = -asteroids[i].deltaY;
            }
            asteroids[i].asteroidIsSmall = false;
        }
        asteroidsCounter = STORM_PAUSE;
        asteroidsLeft = asteroidsPerLevel;
        if (asteroidsSpeed < MAX_ROCK_SPEED) {
            asteroidsSpeed += 0.2;
        }
        if (asteroidsPerLevel < MAX_ROCKS) {
            asteroidsPerLevel = Math.min(MAX_ROCKS, MIN_ROCKS + level / 2);
        }
        if (level > 0) {
            // Recolours rocks, explosions and buttons for the new level through the handler. Level
            // 0 is skipped, which covers the first call from initialise2 before the handler
            // exists.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    void onTouch(MotionEvent e) {
    }

    /**
     * Maps a touch pixel to game units with the screen centre at 0 and +y up. Example: on a
     * 1600-pixel-wide renderer, an x of 1200 gives 800 × 400 / 1600 = 200.
     */
    float[] screenXYtoGameXY(int x, int y) {
        float newx = (float) (width * (x - (Renderer.width) / 2.0) / (Renderer.width));
        float newy = (float) (-height * (y - (Renderer.height) / 2.0) / Renderer.height);
        return new float[]{newx, newy};
    }

    /**
     * Turns the ship to face the touched point; its velocity is left unchanged.
     */
    void rotate(int x, int y) {
        float[] newpos = screenXYtoGameXY(x, y);
        float angle = MathLib.getAngleBetweenPoints(
                new float[]{ship.x, ship.y}, newpos);
        ship.setRotation(angle);
    }

    /**
     * Advances the cursor before use, so the first shot goes into slot 1 and a ninth shot reuses
     * the oldest slot. Photons leave at 2 × MAX_ROCK_SPEED = 9.6 units per tick along the heading,
     * without adding the ship's own velocity.
     */
    void fire() {
        if (fireSound != null) {
            fireSound.play();
        }
        photonTime = System.currentTimeMillis();
        photonIndex++;
        if (photonIndex >= MAX_SHOTS) {
            photonIndex = 0;
        }
        photons[photonIndex].setActive(true);
        photons[photonIndex].setXY(ship.x, ship.y);
        photons[photonIndex].deltaX = 2f * MAX_ROCK_SPEED
                * -(float) Math.sin(Math.toRadians(ship.rotation - 180));
        photons[photonIndex].deltaY = 2f * MAX_ROCK_SPEED
                * (float) Math.cos(Math.toRadians(ship.rotation - 180));
    }

    /**
     * Shows the Pause and H buttons, which stay hidden until the first start.
     */
    void startGame() {
        initGame();
        setPlaying(true);
        btPause.setVisibility(View.VISIBLE);
        btHyper.setVisibility(View.VISIBLE);
    }

    /**
     * While playing, a tap both aims and fires; otherwise, a tap on any HUD stat item starts a new
     * game.
     */
    @Override
    void onDown(MotionEvent e) {
        if (playing) {
            rotate((int) e.getX(), (int) e.getY());
            fire();
        } else {
            StatItem statItem = Misc.stats
                    .getByTouch((int) e.getX(), (int) e.getY());
            if (statItem != null) {
                startGame();
            }
        }
    }

    @Override
    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (playing) {
            rotate((int) e2.getX(), (int) e2.getY());
        }
    }

    /**
     * A fling sets the heading from its start point to its end point and requests one tick of
     * thrust.
     */
    @Override
    void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (playing) {
            float[] newpos1 = screenXYtoGameXY((int) e1.getX(),
                    (int) e1.getY());
            float[] newpos2 = screenXYtoGameXY((int) e2.getX(),
                    (int) e2.getY());
            float angle = MathLib.getAngleBetweenPoints(newpos1, newpos2);
            ship.setRotation(angle);
            thrustersOn();
        }
    }

    /**
     * Left and right turn the ship by 8 degrees per key event; up and down request one tick of
     * forward or reverse thrust.
     */
    @Override
    void onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                ship.setRotation(ship.rotation - 8);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                ship.setRotation(ship.rotation + 8);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                thrustersOn();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                thrustersOnReverse();
                break;
            // There is no break here: centre falls through into the SPACE case, so it also fires,
            // and when not playing it first starts a game.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!playing) {
                    startGame();
                }
            case KeyEvent.KEYCODE_SPACE:
                fire();
                break;

        }
    }

    /**
     * Persists the high score; commit writes synchronously before returning.
     */
    @Override
    void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = Misc.settings.edit();
        editor.putInt("highscore", highScore);
        editor.commit();
    }

    /**
     * Opening the config dialog pauses play. configclose resumes unconditionally, even if the
     * Pause button had paused the game before.
     */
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
     * Clears the high score, refreshes the HUD through setPlaying, and restarts the game if one
     * was running.
     */
    @Override
    void reset() {
        super.reset();
        highScore = 0;
        setPlaying(playing);
        if (playing) {
            initGame();
        }
    }

    /**
     * Updates the HUD text when it exists, then the field; execute compares score against
     * highScore and the bonus thresholds.
     */
    void setScore(int score) {
        if (scoreItem.hudTextItem != null) {
            scoreItem.hudTextItem.setText(score + "", null);
        }
        this.score = score;
    }

    void setLevel(int level) {
        if (levelItem.hudTextItem != null) {
            levelItem.hudTextItem.setText("Level " + level, null);
        }
        this.level = level;
    }

    /**
     * Rebuilds the life icons: old icons lose their live objects, then one new ship Position per
     * life is placed 20 units apart from x = -380, 70 units below the top edge. At 0 the old icons
     * are cleared and the array is kept.
     */
    void setShipsLeft(int shipsLeft) {
        this.shipsLeft = shipsLeft;
        if (shipslefticon != null) {
            for (int i = shipslefticon.length - 1; i >= 0; i--) {
                shipslefticon[i].clearObjectsLive();
            }
        }
        if (shipsLeft > 0) {
            shipslefticon = new Position[shipsLeft];
            for (int i = 0; i < shipsLeft; i++) {
                Position position = Misc.objectList
                        .createObject("ship");
                shipslefticon[i] = position;
                setXYPos(position, -width / 2 + i * 20 + 20, ytop - 70);
            }
        }
    }

    /**
     * HUD changes, including tying ship visibility to play, happen only once the splash sprite
     * exists; with play off, the high-score text is refreshed.
     */
    void setPlaying(boolean playing) {
        this.playing = playing;
        if (splashItem != null && splashItem.hudSpriteItem != null) {
            ship.setActive(playing);
            splashItem.hudSpriteItem.visible = !playing;
            beginItem.hudTextItem.visible = !playing;
            highscoreItem.hudTextItem.visible = !playing;
            if (!playing) {
                highscoreItem.hudTextItem.setText("High Score " + highScore, null);
            }
        }

    }

    /**
     * Moves each live photon and removes any photon that wraps past an edge, so a shot lasts only
     * until it reaches the border.
     */
    void updatePhotons() {
        for (int i = 0; i < MAX_SHOTS; i++) {
            if (photons[i].getActive()) {
                if (photons[i].advance()) {
                    photons[i].setActive(false);
                }
            }
        }
    }

    /**
     * Starts one UFO pass on the top or bottom edge at a random x in [-width, width), with speed
     * between 2.4 and 4.8 units per tick. angle lies between -π/2 and -π/4 but goes through
     * Math.toRadians, so the heading is just past -180 degrees: deltaX is close to -speed, and the
     * vertical part is under 3% of it. The negation for a top start makes both cases drift away
     * from their starting edge.
     */
    void initUfo() {
        ufo.setActive(true);
        float angle = (float) (Math.random() * Math.PI / 4 - Math.PI / 2);
        float speed = (float) (MAX_ROCK_SPEED / 2 + Math.random() * (MAX_ROCK_SPEED / 2));
        ufo.deltaY = (float) (speed * -Math.sin(Math.toRadians(angle - 180)));
        ufo.deltaX = (float) (speed * Math.cos(Math.toRadians(angle - 180)));
        if (Math.random() < 0.5) {
            ufo.setXY((float) (Math.random() * 2 * width - width), height / 2.0f);
            ufo.deltaY = -ufo.deltaY;
        } else {
            ufo.setXY((float) (Math.random() * 2 * width - width), -height / 2.0f);
        }
        if (saucerSound != null) {
            saucerSound.play();
        }
        // Ticks needed to cover one width horizontally: about 167 at speed 4.8 and 333 at 2.4.
        ufoCounter = (int) Math.abs(width / ufo.deltaX);
    }

    /**
     * When ufoCounter runs out, the pass either restarts or ends, so UFO_PASSES of 3 gives three
     * passes in total. Then the UFO moves, checks photon hits (250 points) and may launch the
     * missile.
     */
    void updateUfo() {
        if (ufo.getActive()) {
            if (--ufoCounter <= 0) {
                if (--ufoPassesLeft > 0)
                    initUfo();
                else
                    stopUfo();
            }
            if (ufo.getActive()) {
                ufo.advance();
                for (int i = 0; i < MAX_SHOTS; i++) {
                    if (ufo.getActive() && photons[i].getActive()) {
                        if (ufo.isColliding(photons[i])) {
                            if (crashSound != null) {
                                crashSound.play();
                            }
                            explode(ufo);
                            stopUfo();
                            photons[i].setActive(false);
                            setScore(score + UFO_POINTS);
                        }
                    }
                }

                int d = (int) Math
                        .max(Math.abs(ufo.x - ship.x), Math.abs(ufo.y - ship.y));
                // d is the larger of the x and y distances between the UFO and ship

                // fire a missle at random while the ship is exposed
                if (ship.getActive() && hyperCounter <= 0) {
                    // At most one missile flies at a time, and only while the UFO is still alive
                    // this tick.
                    if (ufo.getActive() && !missle.getActive())
                        // prevent firing when close by
                        if (d > MAX_ROCK_SPEED * FPS / 2) {
                            if (Math.random() < MISSLE_PROBABILITY) {
                                initMissle();
                            }
                        }
                }
            }
        }
    }

    /**
     * Also clears ufoPassesLeft, so a shot-down UFO does not come back for its remaining passes; a
     * new visit starts only from execute's score threshold.
     */
    void stopUfo() {
        ufo.setActive(false);
        ufoCounter = 0;
        ufoPassesLeft = 0;
        if (saucerSound != null) {
            saucerSound.stop();
        }
    }

    /**
     * Splits rock n into up to two half-size rocks at its position, using the first inactive
     * slots. These can include slot n itself, since the caller has already deactivated it, and
     * with fewer free slots fewer pieces appear. Each piece adds one to asteroidsLeft and gets a
     * velocity within ±asteroidsSpeed on each axis.
     */
    void initSmallAsteroids(int n) {
        int count = 0;
        float tempX, tempY;
        // The position is copied first because the loop may overwrite slot n.
        tempX = asteroids[n].x;
        tempY = asteroids[n].y;
        for (int i = 0; i < MAX_ROCKS; i++) {
            if (!asteroids[i].getActive()) {
                asteroids[i].setRadius(asteroids[i].maxradius / 2);
                asteroids[i].setActive(true);
                asteroids[i].setRotation(0);
                asteroids[i].deltaAngle = (float) (Math.random() * 2 * MAX_ROCK_SPIN - MAX_ROCK_SPIN);
                asteroids[i].setXY(tempX, tempY);
                asteroids[i].deltaX = (float) (Math.random() * 2 * asteroidsSpeed - asteroidsSpeed);
                asteroids[i].deltaY = (float) (Math.random() * 2 * asteroidsSpeed - asteroidsSpeed);
                asteroids[i].asteroidIsSmall = true;
                count++;
                asteroidsLeft++;
                if (count == 2) {
                    break;
                }
            }
        }
    }

    /**
     * For each live rock: move, test every live photon, then test the ship. A big rock scores 20
     * and splits, and a small one scores 60; pieces placed in later slots are advanced later in
     * this same pass.
     */
    void updateAsteroids() {
        for (int i = 0; i < MAX_ROCKS; i++) {
            if (asteroids[i].getActive()) {
                asteroids[i].advance();
                for (int j = 0; j < MAX_SHOTS; j++) {
                    if (photons[j].getActive()) {
                        // Rechecked per photon because an earlier hit in this loop changes the
                        // slot's state.
                        if (asteroids[i].getActive()
                                && asteroids[i].isColliding(photons[j])) {
                            asteroidsLeft--;
                            asteroids[i].setActive(false);
                            photons[j].setActive(false);
                            explode(asteroids[i]);
                            if (!asteroids[i].asteroidIsSmall) {
                                setScore(score + BIG_POINTS);
                                initSmallAsteroids(i);
                                explosionLargeSound.play();
                            } else {
                                setScore(score + SMALL_POINTS);
                                explosionSmallSound.play();
                            }
                        }
                    }
                }
                // The ship is immune during hyperspace; a hit costs a life and also removes the
                // UFO and missile.
                if (ship.getActive() && hyperCounter <= 0) {
                    if (asteroids[i].getActive() && asteroids[i].isColliding(ship)) {
                        if (crashSound != null) {
                            crashSound.play();
                        }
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
        for (int i = 0; i < MAX_SCRAP; i++) {
            explosions[i].setActive(false);
            explosions[i].explosionCounter = 0;
        }
        explosionIndex = 0;
    }

    /**
     * Emits 8 debris pieces into the 40-slot ring, so five explosions fit before the oldest pieces
     * are reused. Each piece spins up to 4 × MAX_ROCK_SPIN and moves at half of a random ±4.8 plus
     * the source's velocity, so debris drifts with the destroyed object.
     */
    void explode(AsteroidsSprite s) {
        for (int i = 0; i < 8; i++) {
            explosionIndex++;
            if (explosionIndex >= MAX_SCRAP) {
                explosionIndex = 0;
            }
            explosions[explosionIndex].setActive(true);
            explosions[explosionIndex].setXY(s.x, s.y);
            explosions[explosionIndex].deltaAngle = (float) (4 * (Math.random() * 2 * MAX_ROCK_SPIN - MAX_ROCK_SPIN));
            explosions[explosionIndex].deltaX = (float) ((Math.random() * 2 * MAX_ROCK_SPEED - MAX_ROCK_SPEED + s.deltaX) / 2);
            explosions[explosionIndex].deltaY = (float) ((Math.random() * 2 * MAX_ROCK_SPEED - MAX_ROCK_SPEED + s.deltaY) / 2);
            explosions[explosionIndex].explosionCounter = SCRAP_COUNT;
        }
    }

    /**
     * A piece disappears at an edge or once its counter drops below 0; starting from SCRAP_COUNT
     * 100, that takes 101 updates.
     */
    public void updateExplosions() {
        for (int i = 0; i < MAX_SCRAP; i++) {
            if (explosions[i].getActive()) {
                if (explosions[i].advance()) {
                    explosions[i].setActive(false);
                }
                if (--explosions[i].explosionCounter < 0) {
                    explosions[i].setActive(false);
                }
            }
        }
    }

    /**
     * Swaps which model the ship sprite drives. alive is read before the swap because activity is
     * the bound Position's visibility. The new model inherits that state, the old one is hidden,
     * and setXY and setRotation place the new model at the ship's current pose.
     */
    void setThruster(boolean show) {
        boolean alive = ship.getActive();
        if (show) {
            ship.position = positionthruster;
            ship.position.visible = alive;
            positionship.visible = false;
            ship.setXY(ship.x, ship.y);
            ship.setRotation(ship.rotation);
        } else {
            ship.position = positionship;
            ship.position.visible = alive;
            positionthruster.visible = false;
            ship.setXY(ship.x, ship.y);
            ship.setRotation(ship.rotation);
        }
    }

    /**
     * Requests one tick of forward thrust and shows the thrusting model; execute turns the model
     * off 250 ms after the last request.
     */
    void thrustersOn() {
        uptick = System.currentTimeMillis();
        up = true;
        setThruster(true);
        thrustersSound.play();
    }

    void thrustersOnReverse() {
        uptick = System.currentTimeMillis();
        down = true;
        setThruster(true);
        thrustersSound.play();
    }

    /**
     * Resets only the model and uptick; execute clears the up and down flags every tick.
     */
    void thrustersOff() {
        setThruster(false);
        uptick = -1;
    }

    /**
     * Converts game units to the Position's raw coordinates: x is scaled by -2/width and y by
     * -1/(ytop × ratio), with depth fixed at 2. Example: x = 200 with width 800 gives rawx -0.5.
     */
    void setXYPos(Position position, float x, float y) {
        position.rawx = -2 * x / width;
        position.rawy = -(y / ytop) * (1 / Misc.renderer.ratio);
        position.rawz = 2;
    }

    /**
     * lasttick paces updates to DELAY ms, while nextbeattick and lastbeat1 drive the alternating
     * background beat.
     */
    long lasttick = -1, nextbeattick = -1;
    boolean lastbeat1 = false;

    /**
     * True while the between-level dialog is up; execute holds play and starts the next wave once
     * it closes.
     */
    boolean showingAdmob;

    /**
     * The game step is skipped while paused, while tick is true, or while the level dialog is
     * showing.
     */
    @Override
    void execute(boolean tick) {
        super.execute(tick);
        if (showingAdmob) {
            if (!AdMob.isShowing()) {
                initAsteroids();
                showingAdmob = false;
            }
        } else {
            if (!pause && !tick) {
                if (playing) {
                    // factor falls from 1 at MIN_ROCK_SPEED to 0 at MAX_ROCK_SPEED, so beats
                    // quicken from 1000 ms toward 200 ms. The first wave, with speed 1.0 after
                    // initAsteroids, beats every 960 ms.
                    float factor = 1 - (asteroidsSpeed - MIN_ROCK_SPEED)
                            / (MAX_ROCK_SPEED - MIN_ROCK_SPEED);
                    // speed up the beat tick as the game progresses
                    int beattime = (int) (factor * 800 + 200);
                    if (System.currentTimeMillis() - nextbeattick > beattime) {
                        if (lastbeat1) {
                            beat1Sound.stop();
                            beat2Sound.play();
                        } else {
                            beat2Sound.stop();
                            beat1Sound.play();
                        }
                        lastbeat1 = !lastbeat1;
                        nextbeattick = System.currentTimeMillis();
                    }
                }
                // Rocks advance even when not playing, so they drift behind the splash screen;
                // everything else waits for play.
                if (System.currentTimeMillis() - lasttick > DELAY) {
                    updateAsteroids();
                    lasttick = System.currentTimeMillis();
                    if (playing) {
                        updatePhotons();
                        updateExplosions();
                        updateShip();
                        updateUfo();
                        updateMissle();

                        // initShip set this flag; the ship's coordinates are pushed to its
                        // Position once more after this tick's updates.
                        if (initship) {
                            ship.setXY(ship.x, ship.y);
                            initship = false;
                        }

                        lasttick = System.currentTimeMillis();
                        if (uptick > 0) {
                            if (System.currentTimeMillis() - uptick > 250) {
                                thrustersOff();
                            }
                        }
                        // Thrust is a one-tick impulse: clearing the flags here means each
                        // thrustersOn call adds a single speed step.
                        up = false;
                        down = false;
                        if (score > highScore) {
                            highScore = score;
                        }
                        // At most one extra ship per tick: crossing 5000 moves the next threshold
                        // to 10000.
                        if (score > newShipScore) {
                            newShipScore += NEW_SHIP_POINTS;
                            setShipsLeft(shipsLeft + 1);
                            extrashipSound.play();
                        }
                        // A visit of UFO_PASSES passes starts only when no UFO is flying. The
                        // threshold moves by 2750 only when a visit actually starts, so a score
                        // that passes it while a UFO is present triggers the visit afterwards.
                        if (playing && score > newUfoScore && !ufo.getActive()) {
                            newUfoScore += NEW_UFO_POINTS;
                            ufoPassesLeft = UFO_PASSES;
                            initUfo();
                        }
                        // Once every rock and split piece is gone, asteroidsCounter (STORM_PAUSE,
                        // 100 ticks) must run out before the level advances and the dialog shows;
                        // initAsteroids runs after the dialog closes.
                        if (asteroidsLeft <= 0) {
                            if (--asteroidsCounter <= 0) {
                                showingAdmob = true;
                                final String[] congrats = new String[]{
                                        "Congratulations", "Great",
                                        "Way to go"};
                                String msg = "<html><b>You've reached level "
                                        + (level + 1)
                                        + ".<br><font color='#8888FF'>"
                                        + congrats[MathLib.random(congrats.length)]
                                        + "!"
                                        + "</font></b></html>";
                                String msg2 = null;
                                String msg2url = null;
                                // MathLib.random(4) picks the second line of the dialog; each
                                // branch supplies its text and target.
                                int rnd = MathLib.random(4);
                                if (rnd == 0) {
                                    msg2 = "Check out Invaders";
                                    msg2url = "https://play.google.com/store/apps/details?id=com.example.invaders";
                                } else if (rnd == 1) {
                                    msg2 = "Check out Missile Defence";
                                    msg2url = "https://play.google.com/store/apps/details?id=com.example.missile";
                                } else if (rnd == 2) {
                                    msg2 = "Check out Tetra";
                                    msg2url = "https://play.google.com/store/apps/details?id=com.example.tetra";
                                } else if (rnd == 3) {
                                    msg2 = "Check out Android Chomp";
                                    msg2url = "https://play.google.com/store/apps/details?id=com.example.chomp";
                                }

                                // Shown while showingAdmob is true; execute polls AdMob.isShowing
                                // every frame and starts the next wave when it returns false.
                                AdMob.dialog(
                                        msg,
                                        "Check out ad free Megaroids",
                                        "https://play.google.com/store/apps/details?id=com.example.megaroidsfull",
                                        msg2, msg2url, 0, true);

                                // The level rises now, so the next initAsteroids and the handler's
                                // colour use the new level; any missile still flying is removed.
                                setLevel(level + 1);
                                stopMissle();
                            }
                        }
                    }
                }
            }
        }
    }

}
