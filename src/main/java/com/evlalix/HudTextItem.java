/*
 * A HUD sprite that shows a line of text by drawing it into a bitmap and uploading that bitmap as
 * its only texture. Settings come from XML attributes, and initialise scales the size and font by
 * the HUD scale metric. setText(String, Color3f) only stores the new text and an override colour.
 * The next draw sees non-empty text, renders it into a fresh texture and then clears the field, so
 * re-rendering happens once per queued change.
 */
package com.evlalix;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

class HudTextItem extends HudSpriteItem {

	String text;
	String currenttext;
	int fontsize;
	int textxoffset;
	int textyoffset;
	Color3f fontcolor;
	Color3f tmpfontcolor;
	Color3f backgroundcolor;
	float backgroundalpha;
	boolean fontbold;
	String fontname;

	HudTextItem() {

	}

	/**
	 * Defaults when attributes are absent: a 32x8 box, 16-point black font, a black background
	 * with alpha 0, and no initial text.
	 */
	HudTextItem(Element objectitemxml) {
		super(objectitemxml);

		this.text = XML.getAttribute(objectitemxml, "inittext", "");
		this.width = XML.getIntegerAttribute(objectitemxml, "width", 32);
		this.height = XML.getIntegerAttribute(objectitemxml, "height", 8);
		this.fontsize = XML.getIntegerAttribute(objectitemxml, "fontsize", 16);
		this.textxoffset = XML.getIntegerAttribute(objectitemxml, "textxoffset", 0);
		this.textyoffset = XML.getIntegerAttribute(objectitemxml, "textyoffset", 0);
		this.fontbold = XML.getBooleanAttribute(objectitemxml, "fontbold", false);
		this.fontcolor = XML.getColorAttribute(objectitemxml, "fontcolor", new Color3f(0, 0, 0));
		this.fontname = XML.getAttribute(objectitemxml, "fontname", "");
		this.backgroundcolor = XML.getColorAttribute(objectitemxml, "backgroundcolor", new Color3f(0, 0, 0));
		this.backgroundalpha = XML.getFloatAttribute(objectitemxml, "backgroundalpha", 0);
	}

	/**
	 * Multiplies the stored size and font size in place, so a second call would scale them again.
	 * For example, a font size of 16 with a metric of 1.5 gives 24; the cast to int truncates any
	 * fraction.
	 */
	public void initialise(GL10 gl) {

		this.width = this.width*Misc.objectList.hudscalemetric;
		this.height = this.height*Misc.objectList.hudscalemetric;
		this.fontsize = (int)(this.fontsize*Misc.objectList.hudscalemetric);

		// setup initial text
		if ((this.text != null) && (!this.text.equals(""))) {
			setText(gl, this.text);
		}

		this.live = true;

		return;
	}

	/**
	 * Renders the text field, not the argument. A non-null colour left by the two-argument setText
	 * takes precedence over fontcolor.
	 */
	void setText(GL10 gl, String text) {
		Color3f usefontcolor;
		if (this.tmpfontcolor != null)
			usefontcolor = this.tmpfontcolor;
		else
			usefontcolor = this.fontcolor;

		Bitmap bitmap = Misc.textures.createText(this.text, (int) this.width, (int) this.height, this.fontsize, this.textxoffset, this.textyoffset, this.fontbold, usefontcolor, this.fontname, this.backgroundcolor, this.backgroundalpha, false);
		// Each upload gets a name of "hudtext" plus a random number from 0 to 9999, so its name
		// does not depend on the text.
		TextureItem textureItem = Misc.textures.loadTexture(gl, Misc.mContext, "hudtext"+(int)(10000*Math.random()), false, this.texturereplace, bitmap);
		this.currenttext = this.text;
		if (textureItem != null) {
			// Slot 0 holds the text texture. When one is already there, it is removed from the
			// global texture store before being replaced, so it is not kept after the new one
			// takes its place.
			if (this.textures.size() == 0) {
				this.textures.add(textureItem);
			} else {
				Misc.textures.remove(this.textures.get(0));
				this.textures.set(0, textureItem);
			}
			this.texturewidth = this.textures.get(0).width;
		}
		// The bitmap is recycled after the texture load, whether or not a texture came back.
		bitmap.recycle();
	}

	/**
	 * Does no GL work here; the rendering is deferred to draw, which runs with a GL context.
	 */
	void setText(String text, Color3f fontcolor) {
		this.text = text;
		this.tmpfontcolor = fontcolor;
	}

	/**
	 * Copies configuration by field assignment, so colour objects are shared with the source. The
	 * textures list, currenttext and tmpfontcolor are not carried over.
	 */
	protected HudTextItem clone() {

		HudTextItem sceneObjectItem = new HudTextItem();
		sceneObjectItem = (HudTextItem) cloneScene(sceneObjectItem);

		sceneObjectItem.texture = this.texture;
		sceneObjectItem.text = this.text;
		sceneObjectItem.halign = this.halign;
		sceneObjectItem.valign = this.valign;
		sceneObjectItem.hsalign = this.hsalign;
		sceneObjectItem.vsalign = this.vsalign;
		sceneObjectItem.width = this.width;
		sceneObjectItem.height = this.height;
		sceneObjectItem.fontsize = this.fontsize;
		sceneObjectItem.fontbold = this.fontbold;
		sceneObjectItem.fontname = this.fontname;
		sceneObjectItem.fontcolor = this.fontcolor;
		sceneObjectItem.textxoffset = this.textxoffset;
		sceneObjectItem.textyoffset = this.textyoffset;
		sceneObjectItem.backgroundcolor = this.backgroundcolor;
		sceneObjectItem.backgroundalpha = this.backgroundalpha;

		sceneObjectItem.heightpercent = this.heightpercent;
		sceneObjectItem.xpercent = this.xpercent;
		sceneObjectItem.ypercent = this.ypercent;
		sceneObjectItem.texturescalex = this.texturescalex;
		sceneObjectItem.texturescaley = this.texturescaley;

		sceneObjectItem.rendermode = this.rendermode;

		return sceneObjectItem;
	}

	public void draw(GL10 gl, float camturn) {
		// Clearing text after rendering keeps later frames from rebuilding the texture until new
		// text is queued.
		if ((this.text != null) && (!this.text.equals(""))) {
			setText(gl, this.text);
			this.text = null;
		}

		super.draw(gl,  camturn);
	}

}
