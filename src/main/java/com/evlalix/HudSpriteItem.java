/*
 * Draws a 2D overlay sprite at pixel coordinates with the OpenGL ES draw-texture extension. Its
 * position and size come from XML attributes or setXY. initialise loads the texture, takes the
 * sprite size from the bitmap scaled by hudscalemetric, then computes the screen position.
 * resetScreenXY turns x and y, or screen percentages, into bottom-left based pixels with alignment
 * offsets and a height-percent scale. draw applies the texture crop, recomputes the position once
 * after each setXY, then draws at that position.
 */
package com.evlalix;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.w3c.dom.Element;

class HudSpriteItem extends SceneObjectItem
{
	enum HAlign
	{
		HA_LEFT,
		HA_CENTER,
		HA_RIGHT
	}

	enum VAlign
	{
		VA_TOP,
		VA_CENTER,
		VA_BOTTOM
	}
	
	/**
	 * -1 until set from XML or from the loaded texture, which overrides the XML values.
	 */
	float width = -1;
	float height = -1;
	String texture;
	int bitmapwidth = -1;
	int bitmapheight = -1;
	HAlign halign;
	/**
	 * halign and valign choose the screen anchor that x and y are measured from; hsalign centres
	 * the sprite horizontally on that point.
	 */
	HAlign hsalign;
	VAlign valign;
	VAlign vsalign;
	/**
	 * -1 means initialise uses the texture's own width as the crop width.
	 */
	int texturewidth;
	/**
	 * Wanted height as a fraction of screen height; zero or below turns the scaling off.
	 */
	float heightpercent;
	/**
	 * Fractions of screen width and height that replace x and y when not -1.
	 */
	float xpercent = -1;
	float ypercent = -1;
	float texturescalex = 1;
	float texturescaley = 1;

	// screenX, Y
	int screenx;
	int screeny;
	// Screen position as last computed by resetScreenXY
	int origscreenx;
	int origscreeny;
	/**
	 * false makes the next draw recompute the screen position.
	 */
	boolean onsurfacechanged = false;
	/**
	 * Scale derived from heightpercent by resetScreenXY; -1 until first computed.
	 */
	float tmpscale = -1;

	HudSpriteItem()
	{
		rendermode = RenderMode.RM_FRONT;
	}

	HudSpriteItem(Element objectitemxml)
	{
		super(objectitemxml);

		if (objectitemxml != null)
		{
			texture = XML.getAttribute(objectitemxml, "texture", "");

			// An absent or empty rendermode gives front rendering; otherwise the value set by the
			// base constructor stays.
			String rendermodestr = objectitemxml.getAttribute("rendermode");
			if (rendermodestr == null || rendermodestr.equals(""))
				rendermode = RenderMode.RM_FRONT;

			halign = getHAlignFromString(XML.getAttribute(objectitemxml, "halign", ""));
			hsalign = getHAlignFromString(XML.getAttribute(objectitemxml, "hsalign", ""));
			valign = getVAlignFromString(XML.getAttribute(objectitemxml, "valign", ""));
			vsalign = getVAlignFromString(XML.getAttribute(objectitemxml, "vsalign", ""));
			// Defaults of 32 and 8 are replaced by initialise when a texture with a positive width
			// loads.
			width = XML.getIntegerAttribute(objectitemxml, "width", 32);
			height = XML.getIntegerAttribute(objectitemxml, "height", 8);
			texturewidth = XML.getIntegerAttribute(objectitemxml, "texturewidth", -1);
			heightpercent = XML.getFloatAttribute(objectitemxml, "heightpercent", -1);
			xpercent = XML.getFloatAttribute(objectitemxml, "xpercent", -1);
			ypercent = XML.getFloatAttribute(objectitemxml, "ypercent", -1);
			texturescalex = XML.getFloatAttribute(objectitemxml, "texturescalex", 1);
			texturescaley = XML.getFloatAttribute(objectitemxml, "texturescaley", 1);
		}
	}

	/**
	 * Any text other than center or bottom, including empty, gives VA_TOP; the argument must not
	 * be null.
	 */
	VAlign getVAlignFromString(String align)
	{
		VAlign valign = VAlign.VA_TOP;
		if (align.equals("center"))
			valign = VAlign.VA_CENTER;
		else if (align.equals("bottom"))
			valign = VAlign.VA_BOTTOM;

		return valign;
	}
	
	/**
	 * Any text other than center or right, including empty, gives HA_LEFT; the argument must not
	 * be null.
	 */
	HAlign getHAlignFromString(String align)
	{
		HAlign halign = HAlign.HA_LEFT;
		if (align.equals("center"))
			halign = HAlign.HA_CENTER;
		else if (align.equals("right"))
			halign = HAlign.HA_RIGHT;

		return halign;
	}

	/**
	 * Copies the configured attributes only; screen position, tmpscale and bitmap size are left
	 * out, and the copy's onsurfacechanged starts false so its first draw recomputes position and
	 * tmpscale.
	 */
	protected HudSpriteItem clone()
	{
		HudSpriteItem spritehud = new HudSpriteItem();
		HudSpriteItem result = (HudSpriteItem)cloneScene(spritehud);
		result.texture = texture;
		result.halign = halign;
		result.valign = valign;
		result.hsalign = hsalign;
		result.vsalign = vsalign;
		result.width = width;
		result.height = height;
		result.texturewidth = texturewidth;
		result.heightpercent = heightpercent;
		result.xpercent = xpercent;
		result.ypercent = ypercent;
		result.texturescalex = texturescalex;
		result.texturescaley = texturescaley;
		return result;
	}

	/**
	 * Loads only when texture names something; a texture of positive width sets size to bitmap ×
	 * hudscalemetric, e.g. 64×32 at a metric of 1.5 becomes 96×48.
	 */
	public void initialise(GL10 gl)
	{
		if (texture != null && texture.equals("") == false)
		{
			TextureItem textureItem = Misc.textures.loadTexture(gl, Misc.mContext, texture, false, texturereplace, null);
			if (textureItem != null)
			{
				textures.add(textureItem);
				if (textures.get(0).width > 0)
				{
					bitmapwidth = textures.get(0).width;
					bitmapheight = textures.get(0).height;
					width = textures.get(0).width  * Misc.objectList.hudscalemetric;
					height = textures.get(0).height * Misc.objectList.hudscalemetric;
					if (texturewidth == -1)
						texturewidth = textures.get(0).width;
				}
			}
		}

		// Position is computed after sizing because resetScreenXY reads the texture height.
		onSurfaceChanged(gl);

		live = true;
	}

	/**
	 * Clearing the flag makes the next draw call onSurfaceChanged, which recomputes screenx and
	 * screeny from the new values.
	 */
	void setXY(float ax, float ay)
	{
		x = ax;
		y = ay;
		
		onsurfacechanged = false;
	}

	public void draw(GL10 gl, float camturn)
	{
		if (textures.size() > 0)
			applyTexture(gl, textures.get(0));
		
		int[] cropRect;
		// The crop starts at the texture's top row with a negative height, which flips the image
		// vertically; its width, texturewidth × texturescalex, lets only part of a texture show.
		if (textures.size() > 0 && textures.get(0).width > 0)
			cropRect = new int[] {0, textures.get(0).height, (int)(texturewidth * texturescalex), -(int)(textures.get(0).height * texturescaley)};
		else
			cropRect = new int[] {0, (int)(height * scale), (int)(width * scale), -(int)(height * scale)};

		((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);

		if (onsurfacechanged == false)
		{
			onSurfaceChanged(gl);
			onsurfacechanged = true;
		}

		// Corrects from surfacechanged to be actual size
		if (scalex == 1 && scaley == 1)
			((GL11Ext)gl).glDrawTexiOES(screenx, screeny, 0, (int)(width * scale * tmpscale), (int)(height * scale * tmpscale));
		else
			((GL11Ext)gl).glDrawTexiOES(screenx, screeny, 0, (int)(width * scalex * tmpscale), (int)(height * scaley * tmpscale));

		if (textures.size() > 0)
			unapplyTexture(gl);

		return;
	}

	// If the width and height of screen have changed perc height, then need to scale the rects
	void resetScreenXY()
	{
		// E.g. heightpercent 0.1, a 64 px high texture and a 720 px screen give 0.1 / (64 / 720) =
		// 1.125, so at scale and metric 1 the sprite draws 72 px high, a tenth of the screen.
		if (heightpercent > 0 && textures.size() > 0 && textures.get(0).width > 0)
			tmpscale = heightpercent / ((float)textures.get(0).height / Renderer.height);
		else
			tmpscale = 1;

		float tmpx = Misc.objectList.hudscalemetric * x;
		float tmpy = Misc.objectList.hudscalemetric * y;
		
		if (xpercent != -1)
			tmpx = Renderer.width * xpercent;
		if (ypercent != -1)
			tmpy = Renderer.height * ypercent;

		screenx = (int)tmpx;
		if (halign == HAlign.HA_CENTER)
			screenx += Renderer.width / 2;
		else if (halign == HAlign.HA_RIGHT)
			screenx += Renderer.width;

		// Moves left by half the scaled texture width so the sprite centres on screenx.
		if (hsalign == HAlign.HA_CENTER)
		{
			if (textures.size() > 0)
			{
				if (textures.get(0).width > 0)
					screenx -= textures.get(0).width * tmpscale / 2;
			}
		}

		// Draw-texture y counts up from the bottom, so y is flipped; with VA_BOTTOM, y = -20 on a
		// 720 px screen gives screeny 20.
		screeny = Renderer.height - (int)tmpy;
		if (valign == VAlign.VA_CENTER)
			screeny -= Renderer.height / 2;
		else if (valign == VAlign.VA_BOTTOM)
			screeny -= Renderer.height;
		
		origscreenx = screenx;
		origscreeny = screeny;
	}

	public void onSurfaceChanged(GL10 gl)
	{
		// Runs the base handler first, then recomputes the position for the new Renderer size.
		super.onSurfaceChanged(gl);

		resetScreenXY();
	}
}
