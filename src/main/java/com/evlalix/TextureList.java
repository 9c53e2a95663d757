/*
 * Parses TEXTURE elements into TextureItems using list-wide defaults, loads their images into
 * OpenGL textures on demand, and scrolls texture matrices over time. The constructor gives each
 * item a GL texture index, and reuse entries share an earlier item's index. loadTexture binds that
 * index, uploads a decoded or supplied bitmap and marks the item loaded, so later calls return it
 * without loading again. Names not declared in the XML are added as new items on their first load,
 * with the next free index. execute measures the time between its own calls to advance scrolling.
 */
package com.evlalix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class TextureList extends ArrayList<TextureItem>
{
	int defaultminfilter = GL10.GL_LINEAR;
	int defaultmagfilter = GL10.GL_LINEAR;
	TextureWrap defaultwrap = TextureWrap.TW_BOTH;
	public float depthtest = 0.2f;
	/**
	 * -1 means execute has not run yet, so its first call uses a delta of 0.
	 */
	long lasttick = -1;

	/**
	 * Counts every item added, reuse items included, and supplies the next index, so reuse items
	 * leave gaps in the numbering.
	 */
	public int totalTextures = 0;

	public Color3f defaultemission = new Color3f(0f, 0f, 0f);
	public Color3f defaultspecular = new Color3f(1f, 1f, 1f);
	public Color3f defaultdiffuse = new Color3f(1f, 1f, 1f);
	public Color3f defaultambient = new Color3f(0.1f, 0.1f, 0.1f);
	public Color3f defaultcolor = new Color3f(1f, 1f, 1f);


	TextureList(Element texturelistxml)
	{
		if (texturelistxml != null)
		{
			depthtest = (XML.getFloatAttribute(texturelistxml, "depthtest", 0.2f));
			defaultemission = (XML.getColorAttribute(texturelistxml, "defaultemission", defaultemission));
			defaultspecular = (XML.getColorAttribute(texturelistxml, "defaultspecular", defaultspecular));
			defaultdiffuse = (XML.getColorAttribute(texturelistxml, "defaultdiffuse", defaultdiffuse));
			defaultambient = (XML.getColorAttribute(texturelistxml, "defaultambient", defaultambient));
			defaultcolor = (XML.getColorAttribute(texturelistxml, "defaultcolor", defaultcolor));

			// DOM getAttribute returns "" for a missing attribute, so a missing or unknown value
			// keeps TW_BOTH.
			String defaultwrapstr = texturelistxml.getAttribute("defaultwrap");

			if (defaultwrapstr != null && defaultwrapstr.equals("none")) defaultwrap = TextureWrap.TW_NONE;
			else if (defaultwrapstr != null && defaultwrapstr.equals("both")) defaultwrap = TextureWrap.TW_BOTH;
			else if (defaultwrapstr != null && defaultwrapstr.equals("horizontal")) defaultwrap = TextureWrap.TW_HORIZONTAL;
			else if (defaultwrapstr != null && defaultwrapstr.equals("vertical")) defaultwrap = TextureWrap.TW_VERTICAL;
			
			String minfilterstr = texturelistxml.getAttribute("defaultminfilter");
			// Only "nearest" changes the filter; any other value leaves GL_LINEAR.
			if (minfilterstr != null && minfilterstr.equals("nearest")) defaultminfilter = GL10.GL_NEAREST;
			
			String magfilterstr = texturelistxml.getAttribute("defaultmagfilter");
			if (magfilterstr != null && magfilterstr.equals("nearest")) defaultmagfilter = GL10.GL_NEAREST;

			NodeList textures = texturelistxml.getElementsByTagName("TEXTURE");
			for (int i = 0; i < textures.getLength(); i++)
			{
				Element textureelement = (Element)textures.item(i);
				TextureItem textureItem = new TextureItem();
				textureItem.name = textureelement.getAttribute("name");
				textureItem.texturename = textureelement.getAttribute("texture");
				// An item without a name is looked up by its texture file name.
				if (textureItem.name == null || textureItem.name.equals("")) textureItem.name = textureItem.texturename;
				textureItem.texture2name = textureelement.getAttribute("texture2name");
				textureItem.scale = (XML.getFloatAttribute(textureelement, "scale", 1f));
				textureItem.scalex = (XML.getFloatAttribute(textureelement, "scalex", 1f));
				textureItem.scaley = (XML.getFloatAttribute(textureelement, "scaley", 1f));
				textureItem.alpha = (XML.getFloatAttribute(textureelement, "alpha", 1f));
				textureItem.scrollspersecondx = (XML.getFloatAttribute(textureelement, "scrollspersecondx", 0f));
				textureItem.scrollspersecondy = (XML.getFloatAttribute(textureelement, "scrollspersecondy", 0f));
				textureItem.offsetx = (XML.getFloatAttribute(textureelement, "offsetx", 0f));
				textureItem.offsety = (XML.getFloatAttribute(textureelement, "offsety", 0f));
				textureItem.ambient = (XML.getColorAttribute(textureelement, "ambient", defaultambient));
				textureItem.emission = (XML.getColorAttribute(textureelement, "emission", defaultemission));
				textureItem.specular = (XML.getColorAttribute(textureelement, "specular", defaultspecular));
				textureItem.diffuse = (XML.getColorAttribute(textureelement, "diffuse", defaultdiffuse));
				textureItem.color = (XML.getColorAttribute(textureelement, "color", defaultcolor));
				textureItem.reuse = (textureelement.getAttribute("reuse"));
				
				String texturewrap = textureelement.getAttribute("texturewrap");
				
				if (texturewrap != null && texturewrap.equals("none")) textureItem.texturewrap = TextureWrap.TW_NONE;
				else if (texturewrap != null && texturewrap.equals("both")) textureItem.texturewrap = TextureWrap.TW_BOTH;
				else if (texturewrap != null && texturewrap.equals("horizontal")) textureItem.texturewrap = TextureWrap.TW_HORIZONTAL;
				else if (texturewrap != null && texturewrap.equals("vertical")) textureItem.texturewrap = TextureWrap.TW_VERTICAL;
				else textureItem.texturewrap = defaultwrap;

				textureItem.flip180 = XML.getBooleanAttribute(textureelement, "flip180", false);

				String minfilterstr1 = textureelement.getAttribute("minfilter");
				
				// Starts from the list default and overrides it only for "nearest" or "linear".
				textureItem.minfilter = defaultminfilter;
				
				if (minfilterstr1 != null)
				{
					if (minfilterstr1.equals("nearest")) textureItem.minfilter = GL10.GL_NEAREST;
					else if (minfilterstr1.equals("linear")) textureItem.minfilter = GL10.GL_LINEAR;
				}

				textureItem.magfilter = defaultmagfilter;
				String magfilterstr1 = textureelement.getAttribute("magfilter");
				if (magfilterstr1 != null)
				{
					if (magfilterstr1.equals("nearest")) textureItem.magfilter = GL10.GL_NEAREST;
					else if (magfilterstr1.equals("linear")) textureItem.magfilter = GL10.GL_LINEAR;
				}

				
				// Example: a, then b with reuse="a", then c get indices 0, 0 and 2, and
				// totalTextures ends at 3. The reused name is searched only among items already
				// added, so it has to appear earlier in the XML.
				if (textureItem.reuse != null && !textureItem.reuse.equals(""))
				{
					textureItem.index = getTextureItem(textureItem.reuse).index;
				}
				else
				{
					textureItem.index = totalTextures;
				}
				
				add(textureItem);
				totalTextures++;
			}
		}
	}
	
	/**
	 * Returns the first item whose name equals the argument, or null when none matches.
	 */
	TextureItem getTextureItem(String texturename)
	{
		for (int i = 0; i < size(); i++)
		{
			TextureItem textureItem = get(i);
			if (textureItem.name.equals(texturename)) return textureItem;
		}
		return null;
	}

	/**
	 * Renders one line of text into a new ARGB_8888 bitmap of the given size, scaling colour
	 * components from 0..1 to 0..255.
	 */
	Bitmap createText(String text, int width, int height, int fontsize, int textxoffset, int textyoffset, boolean fontbold, Color3f fontcolor, String fontname, Color3f backgroundcolor, float backgroundalpha, boolean flip)
	{
		Paint paint = new Paint(); 
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(255, (int)(255f * fontcolor.x), (int)(255f * fontcolor.y), (int)(255f * fontcolor.z));
		paint.setTextSize((float)fontsize);
		if (fontbold) paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		if (fontname != null && !fontname.equals(""))
		{
			// A named font found in Misc.fonts replaces the bold typeface set above.
			FontItem fontItem = Misc.fonts.getFontByName(fontname);
			if (fontItem != null)
			{
				paint.setTypeface(fontItem.typeface);
			}
		}
		
		paint.setAntiAlias(true);
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		// The background is filled only for a positive alpha; otherwise the bitmap stays
		// transparent.
		if (backgroundalpha > 0)
			c.drawARGB((int)(255f * backgroundalpha), (int)(255f * backgroundcolor.x), (int)(255f * backgroundcolor.y), (int)(255f * backgroundcolor.z));

		// The y value is the text baseline measured from the bottom edge: height 64 with offset
		// -10 puts the baseline at 54.
		c.drawText(text, textxoffset, height + textyoffset, paint);
		
		if (flip)
		{
			Matrix aMatrix = new Matrix();
			// Scaling y by -1 mirrors the bitmap top to bottom.
			aMatrix.postScale(1.0f,-1.0f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), aMatrix, true);
		}
		
		return bitmap;
	}

	/**
	 * Returns the item for texturename and loads its image into its GL texture the first time; a
	 * call on an item already loaded just returns it.
	 */
	public TextureItem loadTexture(GL10 gl, Context context, String texturename, boolean flip180, String[] texturereplace, Bitmap bitmap)
    {
        TextureItem textureItem = getTextureItem(texturename);
		if (textureItem == null)
		{
			
			// Each entry has the form old=new and is checked in order against the current name, so
			// a=b followed by b=c ends at c.
			if (texturereplace != null && texturereplace.length > 0)
			{
				for (int j = 0; j < texturereplace.length; j++)
				{
					String vals[] = (texturereplace[j]).split("=");
					if (vals[0].equals(texturename))
					{
						texturename = vals[1];
						textureItem = getTextureItem(texturename);
					}
				}
			}
		}

		// A reuse item has no image of its own: its source is loaded first if needed and the size
		// is copied, and the load block below is skipped for it.
		if (textureItem != null && textureItem.reuse != null && !textureItem.reuse.equals(""))
        {
			TextureItem reusetextureItem = getTextureItem(textureItem.reuse);
			
			if (!reusetextureItem.loaded) reusetextureItem = loadTexture(gl, context, reusetextureItem.name, flip180, texturereplace, bitmap);
				
			textureItem.width = reusetextureItem.width;
			textureItem.height = reusetextureItem.height;
			
		}

		if (textureItem== null || (!textureItem.loaded && (textureItem.reuse == null || textureItem.reuse.equals("")) ) )
        {

			if (textureItem == null)
			{
				// An unknown name will be added with index totalTextures, so that index is bound
				// now.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, totalTextures);
			}
			else gl.glBindTexture(GL10.GL_TEXTURE_2D, textureItem.index);
			
			// Every wrap mode except TW_NONE gives GL_REPEAT on both axes; TW_NONE clamps to the
			// edge.
			if ((textureItem == null && Misc.textures.defaultwrap != TextureWrap.TW_NONE) || (textureItem != null && textureItem.texturewrap != TextureWrap.TW_NONE))
			{
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			}
			else
			{
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			}

			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

			// A supplied bitmap skips decoding. Otherwise the file read is the item's texture
			// file, or the requested name when there is no item.
			if (bitmap == null)
			{
	    		String texturefilename;
	    		if (textureItem != null) texturefilename = textureItem.texturename;
	    		else texturefilename = texturename;

	    		InputStream is = Resource.getResourceAsStream(texturefilename);
	
				if (is != null)
				{
					try
					{
						bitmap = BitmapFactory.decodeStream(is);
						// Either the flip180 argument or the item's own flag mirrors the decoded
						// image top to bottom.
						if (bitmap != null && (flip180 || (textureItem != null && textureItem.flip180)))
						{
							Matrix aMatrix = new Matrix();
							aMatrix.setValues(new float[] {
										 (float)1.0, 0.0f, 0.0f,
										 0.0f, (float)-1.0, 0.0f,
										 0.0f, 0.0f, (float)1.0 });
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), aMatrix, true);
						}
					}
					finally
					{
						try { is.close(); } catch(IOException e) { }
					}
				}
			}

			if (bitmap != null)
			{
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
				// Uploads to level 0 of the texture bound above, so the bind must come first.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			
				if (textureItem == null)
				{
					textureItem = new TextureItem();
					textureItem.texturename = (texturename);
					textureItem.name = (texturename);
					add(textureItem);
					textureItem.index = totalTextures;
					totalTextures++;
				}
				
				textureItem.width = bitmap.getWidth();
				textureItem.height = bitmap.getHeight();
				// The bitmap is recycled after upload, even one the caller passed in, so the
				// caller must not draw with it afterwards.
				bitmap.recycle();
				
				// Copying the configured offset into the pending offset makes the next execute
				// apply it once.
				textureItem.tmpoffsetx = textureItem.offsetx;
				textureItem.tmpoffsety = textureItem.offsety;
			}
			else
			{
				// When no image was found, an unknown name is still registered and marked loaded,
				// so later calls do not try again.
				if (textureItem == null)
				{
					textureItem = new TextureItem();
					textureItem.texturename = (texturename);
					textureItem.name = (texturename);
					textureItem.index = totalTextures;
					add(textureItem);
					totalTextures++;
				}
			}
		
			// The filters apply to the bound texture and are set even when no image was uploaded.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, textureItem.minfilter);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, textureItem.magfilter);

			textureItem.loaded = true;

        }
        
        return textureItem;
	}

	/**
	 * Advances texture matrices by the milliseconds elapsed since the previous call.
	 */
	public void execute(GL10 gl)
	{
		long delta = 0;
		if (lasttick >= 0)
		{
			delta = System.currentTimeMillis() - lasttick;
		}

		for (int i = 0; i < size(); i++)
		{
			TextureItem textureItem = get(i);
			// Items with no scrolling and no pending offset keep a null matrix.
			if (textureItem.loaded && (textureItem.scrollspersecondx != 0 || textureItem.scrollspersecondy != 0 || textureItem.tmpoffsetx != 0 || textureItem.tmpoffsety != 0))
			{
				if (textureItem.matrix == null)
				{
					textureItem.matrix = new float[16];
					android.opengl.Matrix.setIdentityM(textureItem.matrix, 0);
				}

				// A pending offset replaces this frame's scroll: the matrix moves by the offset
				// once and the offset is cleared. Otherwise it moves by speed × delta / 1000, so
				// 0.5 over 40 ms gives 0.02. Translations build up across calls.
				if (textureItem.tmpoffsetx == 0 && textureItem.tmpoffsety == 0)
					android.opengl.Matrix.translateM(textureItem.matrix, 0, (textureItem.scrollspersecondx * (float)delta) / 1000f, (textureItem.scrollspersecondy * (float)delta) / 1000f, 0);
				else
				{
					android.opengl.Matrix.translateM(textureItem.matrix, 0, textureItem.tmpoffsetx, textureItem.tmpoffsety, 0);
					textureItem.tmpoffsetx = 0;
					textureItem.tmpoffsety = 0;
				}
			}
		}

		// The timestamp is taken after the loop and used for the next call's delta.
		lasttick = System.currentTimeMillis();
		
	}
	
}
