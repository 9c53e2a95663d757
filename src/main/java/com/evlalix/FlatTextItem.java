/*
 * Shows a text string as a texture on a plane. The font, size, colours and offsets are read from
 * XML. Storing new text does not touch GL; the next draw turns the text into a bitmap, uploads it
 * and replaces the old texture. initialise gives a generated texture name when none is configured.
 */
package com.evlalix;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.w3c.dom.Element;

class FlatTextItem extends PlaneItem { 

	String text;
	
	int textwidth;
	int textheight;
	int fontsize;
	int textxoffset;
	int textyoffset;
	boolean fontbold;
	Color3f fontcolor;
	String fontname;
	Color3f backgroundcolor;
	float backgroundalpha;
	
	FlatTextItem() {super();}
	
	FlatTextItem(Element objectitemxml) {

		
		
		super(objectitemxml);
		
		// inittext is rendered on the first draw; an empty value means nothing is rendered until
		// text is stored.
		text = XML.getAttribute(objectitemxml,"inittext","");

		
		textwidth = XML.getIntegerAttribute(objectitemxml,"textwidth",32);
		textheight = XML.getIntegerAttribute(objectitemxml,"textheight",8);
		fontsize = XML.getIntegerAttribute(objectitemxml,"fontsize",16);
		textxoffset = XML.getIntegerAttribute(objectitemxml,"textxoffset",0);
		textyoffset = XML.getIntegerAttribute(objectitemxml,"textyoffset",0);
		fontbold = XML.getBooleanAttribute(objectitemxml,"fontbold",false);
		fontcolor = XML.getColorAttribute(objectitemxml,"fontcolor",new Color3f(0.0f,0.0f,0.0f));
		fontname = XML.getAttribute(objectitemxml,"fontname","");
		backgroundcolor = XML.getColorAttribute(objectitemxml,"backgroundcolor",new Color3f(0.0f,0.0f,0.0f));
		backgroundalpha = XML.getFloatAttribute(objectitemxml,"backgroundalpha",0.0f);
		

		boolean sprite2d = XML.getBooleanAttribute(objectitemxml,"sprite",false);
		if (sprite2d) {
			float notused = 5/0;
		}
	}
	
	@Override
	public void initialise(GL10 gl) 
	{
		super.initialise(gl);
		
		//NEED TO PUT A BLANK TEXTURE ON UNLESS THERE IS AN EXPLICT TEXTURE
		if (texture==null || texture.equals("")){
			// The suffix is a random number from 0 to 999.
			texture = "flattext" + (int)(1000*Math.random());		
		}
		live=true;
		
	}

	/**
	 * Copies the text and font settings; the Color3f objects are shared with the original, not
	 * duplicated.
	 */
	@Override
	protected FlatTextItem clone() {
		FlatTextItem c = new FlatTextItem();
		FlatTextItem c1 =(FlatTextItem)super.cloneScene(c);
		c1.texture = texture;
		c1.text = text;
		c1.width = width;
		c1.height= height;
	
		c1.textwidth = textwidth;
		c1.textheight = textheight;
		c1.fontsize = fontsize;
		c1.fontbold = fontbold;
		c1.fontname = fontname;
		c1.fontcolor = fontcolor;
		c1.textxoffset = textxoffset;
		c1.textyoffset = textyoffset;
		c1.backgroundcolor = backgroundcolor;
		c1.backgroundalpha = backgroundalpha;
		
		return c1;
	}

	
	/**
	 * Only stores the text; draw renders it into a texture on the next frame, which keeps GL calls
	 * on the drawing side.
	 */
	void setText(String text,Color3f tmpfontcolor) {
		this.text = text;
		
	}
	/**
	 * Builds a bitmap of the text with this item's font settings and uploads it under a name with
	 * a fresh random suffix. The result becomes texture 0, and any previous texture 0 is removed
	 * from the texture store.
	 */
	void setText(GL10 gl,String utext) {
		Bitmap bitmap = Misc.textures.createText(text,textwidth,textheight,fontsize,textxoffset,textyoffset,fontbold,fontcolor,fontname,backgroundcolor,backgroundalpha,false);
		TextureItem t = Misc.textures.loadTexture(gl,Misc.mContext, this.texture + (int)(1000*Math.random()),false,texturereplace,bitmap);
		t.emission = new Color3f(1.0f,1.0f,1.0f);
		t.ambient = new Color3f(1.0f,1.0f,1.0f);
		// Clamp to edge, so samples at the border do not wrap to the opposite side of the bitmap;
		// this applies to the texture bound at this point.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		
		if (textures.size()==0)
			textures.add(t);
		else {
			Misc.textures.remove(textures.get(0));
			textures.set(0, t);
		}
	}


	@Override
	public void draw(GL10 gl, float camturn) {
		// Non-empty text marks a pending change: the old GL texture is deleted and a new one
		// built. text is then cleared, so this happens once per change rather than on every frame.
		if (text!=null && !text.equals("")) {
			if (this.textures.size()>0) {
				gl.glDeleteTextures(1, new int[] {textures.get(0).index},0);	
			}
			setText(gl,text);
			text=null;
		}
		if (this.caminvariant)
			gl.glTranslatef(0, height/2.0f, 0);
		super.draw(gl, camturn);
	}

	
}
