/*
 * Keeps the camera in static fields and eases it toward the mud position and heading. setXY
 * records a new target plus the start point and time of the move, setTurn and setPitch store
 * heading and pitch, and each execute call steps the shown position and heading toward their
 * targets by elapsed time. setCurXY stores each stepped position, converts it through Space into
 * raw coordinates, optionally set back behind the player, and then runs You.execute. The value
 * -999 marks a coordinate or heading not yet set.
 */
package com.evlalix;

import org.w3c.dom.Element;

public class Camera {

    static float heightoffset;
    static float fieldofview;
    static float frontclipdistance;
    static float backclipdistance;
    static float turnspeed;
    static float thirdpersondist;
    static float roll;
    /**
     * When above zero, setCurXY sets the camera this far back from curx/cury, opposite curturn.
     */
    static float usethirdpersondist;

    /**
     * Target position from setXY; -999 until the first update.
     */
    static float mudx = -999;
    static float mudy = -999;
    static float mudz = -999;

    /**
     * Position shown now, moved toward the mud position by execute.
     */
    static float curx = -999;
    static float cury = -999;
    static float curz = -999;

    /**
     * Raw coordinates from Space for the shown position, with heightoffset added to z before
     * conversion.
     */
    static float rawx;
    static float rawy;
    static float rawz;

    static float mudturn;
    static float curturn = -999;

    static float pitch = 0, defaultpitch = 0;

    /**
     * Fallback target for setXY when the target has no collision height and no mud position has
     * been set yet.
     */
    static float startx = -999, starty = -999;

    /**
     * Time of the last setXY, and of the last execute run (-1 before the first run).
     */
    static long lastmovetick = -1;
    static long lasttick = -1;

    /**
     * Shown position when setXY last ran; execute interpolates from here to the mud position.
     */
    static float lastcurx = -999, lastcury = -999, lastcurz = -999;

    /**
     * Distance in x and y from that start point to the target; execute measures the fraction moved
     * against it.
     */
    static float disttomove;

    /**
     * Reads settings from XML, falling back to the defaults given, such as a 45 degree field of
     * view.
     */
    Camera(Element cameraxml) {
        heightoffset = XML.getFloatAttribute(cameraxml, "heightoffset", 0.15f);
        fieldofview = XML.getFloatAttribute(cameraxml, "fieldofview", 45);
        frontclipdistance = XML.getFloatAttribute(cameraxml, "frontclipdistance", 0.2f);
        backclipdistance = XML.getFloatAttribute(cameraxml, "backclipdistance",
                2000);
        turnspeed = XML.getFloatAttribute(cameraxml, "turnspeed", 1);
        thirdpersondist = XML.getFloatAttribute(cameraxml, "thirdpersondist", 0);
    }

    public static void setCurXY(float xi, float yi, float zi) {
        curx = xi;
        cury = yi;
        curz = zi;
        float[] newpos;
        Vector3f rawpos;
        if (usethirdpersondist > 0) {
            // Turning 180 degrees from curturn puts the camera behind the position rather than
            // ahead of it.
            newpos = MathLib.vectorMoveFoward(curx, cury, curturn - 180, usethirdpersondist);
            rawpos = Space.getRawPosition(newpos[0], newpos[1], curz + heightoffset, Room.level, false);
        } else rawpos = Space.getRawPosition(curx, cury, curz + heightoffset, Room.level, false);
        rawx = rawpos.x;
        // A raw y of -999 keeps the previous rawy.
        if (rawpos.y != -999) rawy = rawpos.y;
        rawz = rawpos.z;
        You.execute();
    }

    public static boolean setXY(float xi, float yi, float zi) {
        //If we are at the origin, or havn't fully loaded desitination room, this could be useful
        if (Space.terrainstayon && Space.terrain != null
                && Space.terrain.model != null && xi != -999) {
            // A target with no collision height is refused once a mud position exists; before
            // that, startx/starty at height 0 replace it when set.
            if (Space.getCollisionHeight(xi, yi, Room.level, Misc.connection != null
                    && Misc.connection.isConnected()) == -999) {
                if (mudx != -999) return false;
                if (startx != -999) {
                    xi = startx;
                    yi = starty;
                    zi = 0;
                }
            }
        }
        // Actual mud location
        if (xi != -999) mudx = xi;
        if (yi != -999) mudy = yi;
        if (zi != -999) mudz = zi;
        Misc.log("setxy", xi + "y" + yi + "rawy" + rawy + " " + mudz + " "
                + Space.getRawHeight(mudx, mudy, Room.level, false) + " " + heightoffset
                + "rawx" + rawx + "rawz" + rawz);
        if (Misc.parentMaps != null) Misc.parentMaps.setMudPosition(curx, cury);
        // Start time, distance and start point of this move, all read by execute.
        lastmovetick = System.currentTimeMillis();
        disttomove = MathLib.vectorDistance(mudx, mudy, curx, cury);
        lastcurx = curx;
        lastcury = cury;
        lastcurz = curz;
        return true;
    }

    public static void setTurn(float turni) {
        mudturn = turni;
        //First turn received, nothing to interpolate from
        if (curturn == -999) curturn = turni;
    }

    public static void setPitch(float pitchi) {
        pitch = pitchi;
    }

    //Position dist ahead of the mud position along the mud turn
    public static float[] vectorMoveForward(float dist) {
        return MathLib.vectorMoveFoward(mudx, mudy, mudturn, dist);
    }

    public static void execute() {
        //Move Camera To Mud Position
        if (curx != mudx || mudy != cury || mudz != curz) {
            float dist = MathLib.vectorDistance(mudx, mudy, curx, cury);
            // A tiny remaining gap, a zero-length move or an unset shown position falls through to
            // snapping onto the target.
            if (dist > 0.001f && disttomove > 0 && curx != -999) {
                long timediff;
                if (lasttick < lastmovetick)
                    // Wasnt moving when last location update arrived
                    timediff = System.currentTimeMillis() - lasttick;
                else
                    // Time since last location update has been going for
                    timediff = System.currentTimeMillis() - lastmovetick;
                // Distance that should be covered by now; e.g. Room.speed 1, You.speed 2 and 500
                // ms give 1.0, and with disttomove 4 the lerp below is 0.25, a quarter of the way
                // from the start point.
                float distshould = (Room.speed * You.speed * (float) timediff) / 1000F;
                float disthave = MathLib.vectorDistance(lastcurx, lastcury, curx, cury);
                float lerp = distshould / disttomove;
                //Catch up faster shortly after You moved
                if (System.currentTimeMillis() - You.lastmovetick < 1000 && dist > 1)
                    lerp *= 2;
                // A lerp of 0 or less leaves the position as it is.
                if (lerp > 0 && lerp < 1) {
                    float[] pos = MathLib.vectorLerp(new float[]{
                            lastcurx, lastcury, lastcurz
                            },
                            new float[]{
                                    mudx, mudy, mudz
                            }, lerp);
                    float distnew = MathLib.vectorDistance(lastcurx, lastcury, pos[0],
                            pos[1]);
                    // Both distances are taken from the start point, so the shown position never
                    // slides back toward it.
                    if (distnew > disthave)
                        // Only move if this would progress
                        setCurXY(pos[0], pos[1], pos[2]);
                } else if (lerp >= 1)
                    setCurXY(mudx, mudy, mudz);
            } else // Not moving last we updated, or position not set
                setCurXY(mudx, mudy, mudz);
        }
        //Move Camera To Turn (Angle)
        if (curturn != mudturn) {
            if (lasttick == -1)
                // Has never set turn, must be initial so seperate from stationary
                curturn = mudturn;
            else {
                float diff = MathLib.angleDifference(mudturn, curturn);
                if (Math.abs(diff) > 0.01f) {
                    // Fraction of the angle gap closed this run: turnspeed 1 and 250 ms since the
                    // last run give 0.25; capped at 1 so the turn never overshoots.
                    float prop = turnspeed
                            * ((System.currentTimeMillis() - lasttick) / 1000f);
                    if (prop > 1) prop = 1;
                    curturn = curturn + (diff * prop);
                    // A third-person camera's offset depends on curturn, so its raw position is
                    // recomputed.
                    if (usethirdpersondist > 0) setCurXY(curx, cury, curz);
                } else curturn = mudturn;
            }
        }
        // Stamped on every run, so the next run measures elapsed time from here.
        lasttick = System.currentTimeMillis();
    }
}
