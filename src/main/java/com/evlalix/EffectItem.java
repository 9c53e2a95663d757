/*
 * Draws a particle effect as small textured quads whose position, speed and life move on each
 * frame by the time since the previous draw. Settings come from an EffectsItem looked up by name
 * in Misc.effects when the item is built from XML. initialise must run before draw, because it
 * creates the particle array and the texture-coordinate buffer that draw reads. Each draw renders
 * every active particle, moves it by its speed, bends its speed by the pull and lowers its life by
 * its fade. When life drops below zero, the particle is either retired or respawned at the origin.
 */
package com.evlalix;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

//like a nullgeometry but with particles
class EffectItem extends SceneObjectItem {

	/**
	 * Unit square centred on the origin, listed in fan order; draw writes scaled, jittered copies
	 * of these corners into verticeso and leaves this array unchanged.
	 */
	float[] vertices = {1.0f, 1.0f, 0,		//V3
	        -1.0f, 1.0f, 0,	 				//V0
	        -1.0f, -1.0f, 0, 				//V1
	        1.0f, -1.0f, 0, 				//V2
	};

	/**
	 * One coordinate pair per corner of vertices, in the same order, so the whole texture spans
	 * each quad.
	 */
	float[] textureCoords = {1.0f, 1.0f,		//V3
		0f, 1.0f, 							//V0
		0.0f, 0.0f, 						//V1
		1.0f, 0.0f};							//V2

	String effect;
	EffectsItem effectsItem;

	private FloatBuffer mVertexBuffer;			//the float-buffer
	private FloatBuffer mTextureBuffer;   // buffer holding the texture coordinates

	particles particle[];

	float[] verticeso;

	EffectItem() {super();}

	/**
	 * effectsItem must be set before initialise or draw, since both read it on every call.
	 */
	EffectItem(Element objectitemxml) {
			super(objectitemxml);
			if (objectitemxml!=null) {
					effect = XML.getAttribute(objectitemxml,"effect","");
					effectsItem = Misc.effects.getEffectsItem(effect);
			}
	}

	/**
	 * The clone shares the same EffectsItem object rather than a copy, so changing its settings
	 * affects both items.
	 */
	@Override
	protected EffectItem clone() {
		EffectItem c = new EffectItem();
		EffectItem c1 =(EffectItem)super.cloneScene(c);
		c1.effect = effect;
		c1.effectsItem = effectsItem;
		return c1;
	}


	//INIT THE FLOAT-BUFFER
		@Override
		public void initialise(GL10 gl)
		{
			particle = new particles[effectsItem.particles];
			verticeso = new float[vertices.length];
			mTextureBuffer =getFloatBufferFromFloatArray(textureCoords);
			for (int loop=0;loop<effectsItem.particles;loop++){
				particle[loop] = new particles();
				particle[loop].active=true;
				// Life starts at a random fraction of effectsItem.life, so particles fade out at
				// staggered times instead of all together.
				particle[loop].life=(float)Math.random()*effectsItem.life;
				particle[loop].fade=(effectsItem.fade)+((float)Math.random())*(effectsItem.randomfade);
				// The colour index spreads particles over the table: with 5 particles 12/5 is 2 in
				// integer division, giving entries 0, 2, 4, 6 and 8; with more than 12 particles
				// the step is 0 and all share entry 0.
				particle[loop].r=colors[12/effectsItem.particles*(loop)][0];
				particle[loop].g=colors[12/effectsItem.particles*(loop)][1];
				particle[loop].b=colors[12/effectsItem.particles*(loop)][2];
				// Starting speeds are random: x in [-260, 240), y and z in [-250, 250).
				particle[loop].xi=(float)((Math.random()*50)-26)*10;
				particle[loop].yi=(float)((Math.random()*50)-25)*10;
				particle[loop].zi=(float)((Math.random()*50)-25)*10;
				particle[loop].xg=effectsItem.xpull;
				particle[loop].yg=effectsItem.ypull;
				particle[loop].zg=0f;
			}
			live=true;
		}

		/**
		 * col is the rainbow entry given to respawned particles and advances once per draw,
		 * wrapping after 11; lasttick is the time of the previous draw, with -1 meaning none yet.
		 */
		int col;
		long lasttick = -1;

		/**
		 * Twelve pastel hues in rainbow order, indexed by col and by the spread in initialise.
		 */
		float colors[][]={
		{1.0f,0.5f,0.5f},{1.0f,0.75f,0.5f},{1.0f,1.0f,0.5f},{0.75f,1.0f,0.5f},
		{0.5f,1.0f,0.5f},{0.5f,1.0f,0.75f},{0.5f,1.0f,1.0f},{0.5f,0.75f,1.0f},
		{0.5f,0.5f,1.0f},{0.75f,0.5f,1.0f},{1.0f,0.5f,1.0f},{1.0f,0.5f,0.75f}};

		/**
		 * Per-particle state: position x, y, z, speed xi, yi, zi, pull xg, yg, zg, colour r, g, b,
		 * and life, which also serves as alpha when rainbow colouring is on.
		 */
		class particles
		{
		  boolean active;
		  float life,fade,x,y,z,xi,yi,zi,xg,yg,zg,r,g,b;
		}

		@Override
		public void draw(GL10 gl,float turn)
		{
			float	x;				// X Position
			float	y;				// Y Position
			float z;
			gl.glRotatef(-Camera.curturn+turn,0f,1f,0f);

			  float xmod; //works out the tick modifier
			  // xmod scales all motion by elapsed time: with speed 40 and 25 ms since the last
			  // draw it is 40*25/1000 = 1.0. The first draw uses 0, so particles are shown at
			  // their start state without moving.
			  xmod = lasttick<0 ? 0 : effectsItem.speed*(System.currentTimeMillis()-lasttick)/1000.0f;
  			if (effectsItem.textures.size()>0) {
  				TextureItem t = effectsItem.textures.get(0);
  				applyTexture(gl,t);
  			}

			 for (int loop=0;loop<effectsItem.particles;loop++){

				  if(particle[loop].active) {

			 		x = particle[loop].x;
			 		y = particle[loop].y;
			 		z = particle[loop].z+effectsItem.zoom;

			 		if (effectsItem.rainbow) {
			 			gl.glColor4f(particle[loop].r,particle[loop].g,particle[loop].b,particle[loop].life);
			 		}


			 		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
			 		gl.glFrontFace(GL10.GL_CW);

			 		// The quad shrinks with life: life 1 gives scale 1.0 and life 0 gives 0.7.
			 		float part = particle[loop].life*0.3f+0.7f;
			 		for (int i=0;i<vertices.length/3;i++) {
			 			// Each corner sits at half the scaled unit offset, times a random factor
			 			// between 1-distprop and 1; with distprop 0.5 the factor lies in [0.5, 1),
			 			// so each quad flickers in shape from frame to frame.
			 			verticeso[i*3] = x + (1.0f-effectsItem.distprop+effectsItem.distprop*((float)Math.random()))*part*vertices[i*3]/2.0f;
			 			verticeso[i*3+1] = y - (1.0f-effectsItem.distprop+effectsItem.distprop*((float)Math.random()))*part*vertices[i*3+1]/2.0f;
			 			verticeso[i*3+2] = (((float)Math.random()))*0.1f;
			 		}

			 		// A fresh buffer is built per particle per frame because the corner positions
			 		// change every time.
			 		mVertexBuffer = getFloatBufferFromFloatArray(verticeso);


			 		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
			 		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);


			 		// Position moves by speed*xmod/(slowdown*1000): with slowdown 8, speed 100 and
			 		// xmod 1, that is 100/8000 = 0.0125 per frame.
			 		particle[loop].x+=particle[loop].xi*xmod/(effectsItem.slowdown*1000);// Move On The X Axis By X Speed
			 		particle[loop].y+=particle[loop].yi*xmod/(effectsItem.slowdown*1000);// Move On The Y Axis By Y Speed
			 		particle[loop].z+=particle[loop].zi*xmod/(effectsItem.slowdown*1000);// Move On The Z Axis By Z Speed

			 		particle[loop].xi+=particle[loop].xg*xmod;// Take Pull On X Axis Into Account
			 		particle[loop].yi+=particle[loop].yg*xmod;// Take Pull On Y Axis Into Account
			 		particle[loop].zi+=particle[loop].zg*xmod;// Take Pull On Z Axis Into Account

			 		// With fade 0.02 and xmod 1, a particle starting at life 1 lasts about 50
			 		// draws.
			 		particle[loop].life-=particle[loop].fade*xmod;// Reduce Particles Life By 'Fade'

			 		if (!effectsItem.relive && particle[loop].life<0.0f)
			 			particle[loop].active=false;

			 		// Respawn restores full life, picks a fresh random fade, returns to the origin
			 		// and picks new random speeds around xspeed and yspeed, so relive effects keep
			 		// running.
			 		if (effectsItem.relive && particle[loop].life<0.0f) {
			 			particle[loop].life=effectsItem.life;
			 			particle[loop].fade=(effectsItem.fade)+((float)Math.random())*(effectsItem.randomfade);
			 			particle[loop].x=0.0f;
			 			particle[loop].y=0.0f;
			 			particle[loop].z=0.0f;
			 			particle[loop].xi=effectsItem.xspeed+(float)((60*(Math.random()))-32);
			 			particle[loop].yi=effectsItem.yspeed+(float)((60*(Math.random()))-30);
			 			particle[loop].zi=(float)((60*(Math.random()))-30);
			 			if (effectsItem.rainbow) {
			 				particle[loop].r=colors[col][0];
			 				particle[loop].g=colors[col][1];
			 				particle[loop].b=colors[col][2];
			 			}
			 		}
			 	}
			}

			 if (effectsItem.textures.size()>0)
			 		unapplyTexture(gl);

			 // col advances after the loop, so all particles respawned in the same frame get one
			 // colour.
			 if (effectsItem.rainbow) {
			 		col++;				//STEP THROUGH RAINBOW
			 		if (col>11)
			 			col=0;
			 }
			 // lasttick is recorded after drawing, so the next xmod covers the full time between
			 // frames.
			 lasttick = System.currentTimeMillis();

		}
	}
