/*
 * Holds the settings and runtime state of one texture: material colours, wrap and filter modes,
 * scroll and offset values, and the GL texture index it binds to. The constructor seeds colours,
 * wrap and filters from Misc.textures when that list exists, sharing its Color3f objects rather
 * than copying them.
 */
package com.evlalix;

import javax.microedition.khronos.opengles.GL10;

class TextureItem
{
	public String name;
	public String reuse;
	public String texturename;
	public String texture2name;
	public int index;
	public float scale = 1.0f;
	public float scalex = 1.0f;
	public float scaley = 1.0f;
	public float alpha = 1.0f;
	public float scrollspersecondx;
	public float scrollspersecondy;
	public float offsetx;
	public float offsety;
	public Color3f ambient;
	public Color3f emission;
	public Color3f specular;
	public Color3f diffuse;
	public Color3f color;
	public TextureWrap texturewrap = TextureWrap.TW_BOTH;
	boolean flip180;
	int minfilter = GL10.GL_LINEAR;
	int magfilter = GL10.GL_LINEAR;
	/**
	 * Width and height stay -1 until loadTexture records the bitmap size or copies it from a
	 * reused texture.
	 */
	public int width = -1;
	public int height = -1;
	public boolean loaded = false;
	/**
	 * Pending one-shot offset that TextureList.execute applies once and then resets to 0.
	 */
	float tmpoffsetx = 0;
	float tmpoffsety = 0;
	/**
	 * 4x4 texture transform that TextureList.execute creates on demand and keeps adding
	 * translations to.
	 */
	float[] matrix;

	TextureItem()
	{
		if (Misc.textures != null)
		{
			this.ambient = Misc.textures.defaultambient;
			this.emission = Misc.textures.defaultemission;
			this.specular = Misc.textures.defaultspecular;
			this.diffuse = Misc.textures.defaultdiffuse;
			this.color = Misc.textures.defaultcolor;
			this.texturewrap = Misc.textures.defaultwrap;
			this.minfilter = Misc.textures.defaultminfilter;
			this.magfilter = Misc.textures.defaultmagfilter;
		}
	}


}
