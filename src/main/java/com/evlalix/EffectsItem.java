/*
 * Holds the settings of one particle effect plus the textures loaded for it; EffectItem reads
 * these fields in initialise and on every draw.
 */
package com.evlalix;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class EffectsItem  {
		
		public EffectsItem() {
		
		}
	
		boolean relive = true;
		int particles = 5;
		float zoom = -40.0f;
		float slowdown = 8.0f;
		float xspeed = 0.0f;
		float yspeed = 0.0f;
		float speed = 40.0f;
		boolean rainbow = false;
		float ypull = 1.5f;
		float xpull = 0.0f;
		float life = 1.0f;
		float fade = 0.02f;
		float randomfade = 0.01f;
		float distprop = 0.5f; //how much of distance to have - should be a factor between 0 and 1 (0 = no effect at all, 1 = full effect
		
		public String name;
		public String texture;
		
		public ArrayList<TextureItem> textures = new ArrayList<TextureItem>();
		
			
		/**
		 * Loads the named texture and appends it; a null or empty name leaves textures empty, so
		 * the effect draws untextured. A second call adds another entry, and EffectItem only uses
		 * the first.
		 */
		public void initialise(GL10 gl) 
		{
			if (texture!=null && !texture.equals("")) {
				
				TextureItem t = Misc.textures.loadTexture(gl,Misc.mContext, texture,false,null,null);
				if (t!=null) {
					System.out.println("effectstexture"+t.texturename);
					textures.add(t);
				}
			}
		}

	}
