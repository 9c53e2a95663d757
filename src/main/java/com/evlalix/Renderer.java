package com.evlalix;

import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Static fields are read by other classes, so one renderer's state is shared.
 */
public class Renderer extends AbstractOpenGLRenderer
{

    static int width;
    static int height;
    static boolean ortho = false;
    float ratio;
    static Color3f clearcolor;
    static ObjectsLive objectsLive;
    public boolean updateTexBuffer = true;
    /**
     * Replaces the static list, dropping objects held by any earlier renderer.
     */
    public Renderer() {
        //---create storage for objects
        objectsLive = new ObjectsLive();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT , GL10.GL_NICEST);
        gl.glHint(GL10.GL_FOG_HINT, GL10.GL_NICEST);
        //-initialize important GUI settings and values
        GUI.initialise();
        Misc.effects.initialise(gl);
        Movement.initialise();

        Weather.initialise(gl);

        // Enables smooth shading!
        gl.glShadeModel(GL10.GL_SMOOTH);

         // Enable Depth Buffer
        gl.glEnable(GL10.GL_DEPTH_TEST);

         // Enable 2D textures.
        if (Misc.textures.depthtest > 0) gl.glEnable(GL10.GL_TEXTURE_2D);

         // Enable alpha testing.
        gl.glEnable(GL10.GL_ALPHA_TEST);

        // With depthtest 0 or less, texturing stays off and the alpha test keeps GL's default
        // function, which passes every pixel.
        if (Misc.textures.depthtest > 0) {
            // only draw pixels whose alpha is above the threshold
            gl.glAlphaFunc(GL10.GL_GREATER, Misc.textures.depthtest);
        }

        //-generate openGL buffers for all objects
        for(int i=0; i < objectsLive.size(); i++)
        {
            Position position = objectsLive.get(i);
            // Only objects not yet live are initialised on the new surface.
            for(int cnt2=0; cnt2 < position.objectsLive.size(); cnt2++) //can add in fings from scripts
            {
                SceneObjectItem object3D = position.objectsLive.get(cnt2);
                if(!object3D.live)
                {
                    object3D.initialise(gl);
            	}
            }
        }
        You.setXY(Camera.mudx,Camera.mudy,Camera.mudz,-1);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);

    }

    //----------------------------------------------------

    @Override
    public void onDrawFrame(GL10 gl) {
        // Each frame rebuilds the modelview from identity.
        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity(); // Resets The ModelView Matrix

        //---test lights if not tested already
        if (Misc.start > 0)
        {
        	// A positive start runs the light test once. After that start stays negative and falls
        	// each frame.
        	Misc.start = -1;
            if (!Misc.lights.testedlights)
            {
                if (Misc.lights.size() > 0)
                {
                    if (Misc.lights.lightmode != LightMode.LM_OFF)
                    {
                        Misc.lights.testLights(gl);
                        Misc.lights.initialise(gl);
                        Weather.initialise(gl);
                        Misc.lights.refresh = true;
                    }
                }
                // Set even with no lights or lights off, so the test never repeats.
                Misc.lights.testedlights = true;
            }
        }
        else
        {
        	Misc.start += -1;
        }

        //---set point lights
        Misc.lights.execute(gl);

        //---set camera
        gl.glRotatef(Camera.roll,0.0f,0.0f,1f);                       //camera roll
        // GL applies these to vertices in reverse, so the translate acts first. Reordering changes
        // how the camera moves.
        gl.glRotatef(Camera.pitch,1f,0.0f,0.0f);                       //camera pitch/tilt (+ve = looking down)
        gl.glRotatef(Camera.curturn,0.0f,1f,0.0f);                       //camera turn (+ve = to right)
        gl.glTranslatef(Camera.rawx,Camera.rawy,Camera.rawz);                 //move camera to offset which will be in game units and scaled to play area

        //---handle removal of objects
        int sz = objectsLive.size(); //can add in fings from scripts
        // Walks backwards so a removal does not skip the entry that shifts into its slot.
        for(int i=sz-1; i>=0 ; i--)
        {
            if(objectsLive.get(i).delete)
            {
                objectsLive.remove(objectsLive.get(i));
            }
        }


        //---draw all objects
        	for(int i=objectsLive.size()-1; i>=0 ; i--)
        	{
        		Position position = objectsLive.get(i);
				if(position.visible)		//the position is visible
				{
					gl.glPushMatrix();
					gl.glTranslatef(-position.rawx,-position.rawy,-position.rawz); 	//x y z
					//scale pos3d - in x-z in y space
					if(position.scalex == 1 && position.scaley == 1 && position.scalez == 1)
					{
						gl.glScalef(position.scale,position.scale,position.scale);
					}
					else
					{
						gl.glScalef(position.scalex,position.scalez,position.scaley);
					}
					gl.glRotatef(-position.turn,0f,1f,0f);                 	//turn
					gl.glRotatef(position.pitch,1f,0.0f,0.0f);                //tilt/pitch
					gl.glRotatef(position.roll,0f,0.0f,1f);                //tilt/roll

					sz = position.objectsLive.size(); //can add in fings from scripts
					for(int cnt2=sz-1; cnt2 >= 0 ; cnt2--)
					{
						// An exception logs and stops the rest of this position's objects. The
						// outer pop below still runs.
						try
						{
							SceneObjectItem object3D = position.objectsLive.get(cnt2);
							if(object3D.visible) 	//the model in the position is visible
							{
								if(!object3D.live)
								{
									object3D.initialise(gl);
								}
								// In LM_NORMAL, a light object only sets its light's position at
								// the current origin and is not drawn.
								if(Misc.lights.lightmode == LightMode.LM_NORMAL && object3D instanceof LightObjectItem)
								{
									gl.glPushMatrix();
									gl.glLightfv(((LightObjectItem)object3D).lightItem.gllight, GL10.GL_POSITION, new float[] {0f,0f,0f,1f}, 0);
									gl.glPopMatrix();
								}
								else if(object3D.live)
								{
									gl.glPushMatrix();
									try
									{

									// HUD sprites skip the object's own transform and draw in the
									// position's frame.
									if(!(object3D instanceof HudSpriteItem))
									{
										gl.glRotatef(object3D.turn,0f,1,0f);               //turn
										gl.glRotatef(object3D.pitch,1,0f,0f);              //tilt/pitch
										gl.glRotatef(object3D.roll,0f,0,1);              //roll
										gl.glTranslatef(-object3D.rawx,-object3D.rawy,-object3D.rawz); //x y z
										//scale obj3d - in x-z in y space
										if(object3D.scalex == 1 && object3D.scaley == 1 && object3D.scalez == 1)
										{
											gl.glScalef(Space.rawscale * object3D.scale,Space.rawscale * object3D.scale,Space.rawscale * object3D.scale);
										}
										else
										{
											gl.glScalef(Space.rawscale * object3D.scalex,Space.rawscale * object3D.scalez,Space.rawscale * object3D.scaley);
										}
									}

									if(object3D instanceof ModelItem)
									{
										ModelItem modelItem = ((ModelItem)object3D);
										modelItem.draw(gl, position.turn, updateTexBuffer);
									}
									else if(object3D instanceof SpriteItem)
									{
										((SpriteItem)object3D).draw(gl, position.turn);
									}
									else if(object3D instanceof FlatTextItem)
									{
										((FlatTextItem)object3D).draw(gl, position.turn);
									}
									else if(object3D instanceof EffectItem)
									{
										((EffectItem)object3D).draw(gl, position.turn);
									}
									else if(object3D instanceof LightObjectItem)
									{
									}
									else	//other objects draw themselves
									{
										object3D.draw(gl, position.turn);
									}
									}
									finally
									{
										gl.glPopMatrix();
									}
								}
							}
						}
						catch(Exception e)
					 	{
					 		System.err.println("Error: " + "Rend" + e.getMessage());
					 		break;
					 	}
					}//i
					gl.glPopMatrix();
				}
        	}


    //---set background colour
    if(clearcolor != null)
    {
        // Applied once and then dropped, so it takes effect from the next frame's clear.
        gl.glClearColor(clearcolor.x,clearcolor.y,clearcolor.z,1);
        clearcolor = null;
    }

    // World updates run after drawing, so their changes show on the next frame.
    Movement.execute();
    Misc.connection.execute();

    //---texture - refresh texture colour buffer
    Misc.textures.execute(gl);

    //---moving mobs
    Mob.execute();

    //---give mouse input to camera and move
    Camera.execute();
    You.execute();

    Misc.sounds.execute();

    Weather.execute(gl);

    Misc.menus.execute();

    // The game logic runs only once hasinitialised2 exceeds 2.
    if (Misc.game.hasinitialised2 > 2) Misc.game.execute(false);

    //---actor animations
    Misc.actorAnimations.execute();

    //call screen update of gui
    GUI.execute();

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {

        width = w;
        height = h;
        // Keeps the aspect ratio division finite.
        if (height == 0) height = 1; // avoid division by zero

        gl.glViewport(0, 0, width, height);	// Set the viewport

        // For example, 800x480 gives 1.667. Ortho then spans x -1..1 and y about -0.6..0.6.
        ratio = (float) width / height;		// aspect ratio - this assumes y field of view is fixed

        gl.glMatrixMode(GL10.GL_PROJECTION);// the projection matrix is responsible for adding perspective
        gl.glLoadIdentity();				// initailise it as one
        if(ortho)
        {
            gl.glOrthof(-1,1,-1/ratio,1/ratio,0.01f,100f);
        }
        else
        {
            // Clip distances are in game units and are converted to raw distances.
            GLU.gluPerspective(gl, Camera.fieldofview, ratio, Space.getRawDist(Camera.frontclipdistance), Space.getRawDist(Camera.backclipdistance));
        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);  // Select The Model View Matrix
        gl.glLoadIdentity();                 // Reset The Model View Matrix

        Misc.lights.initialise(gl);

        //---enable 3D capabilities - vertex, texture coordinate and normal arrays

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Drawing depends on these client arrays being enabled here.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

        //---generate openGL buffers for all objects
        for(int i=0; i < objectsLive.size(); i++)
        {
            Position position = objectsLive.get(i);
            int sz = position.objectsLive.size(); //can add in fings from scripts
            for(int cnt2=sz -1; cnt2>=0 ; cnt2--)
            {
                SceneObjectItem object3D = position.objectsLive.get(cnt2);
                // Only objects that are already live are told about the new size.
                if(object3D.live)
                {
                    object3D.onSurfaceChanged(gl);
                }
            }
        }

        // Maps.initialise places the map views, which only the UI thread may touch.
        Misc.mudclient3D.runOnUiThread(new Runnable() { public void run() { Misc.maps.initialise(); } });
    }
    void setClearColor(Color3f col)
    {
        clearcolor = col;
    }

}
