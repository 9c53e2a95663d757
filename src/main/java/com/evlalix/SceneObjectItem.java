/*
 * Holds one placeable scene object: its name, render flags and texture list, read from an XML
 * element or set to defaults. cloneScene copies these settings into an instance the caller
 * supplies, adds random jitter to position, scale and turn, and links the copy back to its source.
 * During drawing, applyTexture sets up texture unit 0 and resolves an optional second texture,
 * applyTexture2 then configures unit 1 for that texture, and unapplyTexture must follow to pop any
 * texture matrices they pushed and return to unit 0. The textureScaled flags and textureItem2
 * carry state between these three calls.
 */
package com.evlalix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.w3c.dom.Element;

class SceneObjectItem extends BaseObjectItem {
	String name;
	/**
	 * Set by cloneScene to the item the copy was made from; null for items built from XML or by
	 * the default constructor.
	 */
	SceneObjectItem clonedfrom;
	/**
	 * When true, draw adds a rotation about Y that offsets the camera's current turn.
	 */
	boolean caminvariant = false;
	/**
	 * Second texture resolved by applyTexture; applyTexture2 and unapplyTexture read it, so it
	 * must stay as applyTexture left it between those calls.
	 */
	TextureItem textureItem2;
	boolean visible = true;
	public TextureListObject textures;
	boolean doublesided;
	/**
	 * The comma-separated attribute split into parts, so "a,b" gives {"a","b"}; stays null when
	 * the attribute is absent or empty, and clones share the same array.
	 */
	public String[] texturereplace;
	RenderMode rendermode;
	/**
	 * True while applyTexture has pushed a texture matrix on unit 0 that unapplyTexture must pop;
	 * textureScaled2 tracks the same for unit 1.
	 */
	boolean textureScaled;
	boolean textureScaled2;
	boolean live;
	Object object;
	Position parent;
	
	SceneObjectItem() {
		x = 0;
		y = 0;
		z = 0;
		scale = 1.0f;
		doublesided = false;		
		textures = new TextureListObject();
		live = false;
	}

	SceneObjectItem(Element objectitemxml) {
		super(objectitemxml);
		name = XML.getAttribute(objectitemxml, "name", "");
		if (!XML.getAttribute(objectitemxml, "texturereplace", "").equals(""))
			texturereplace = XML.getAttribute(objectitemxml, "texturereplace", "").split(",");
		doublesided = XML.getBooleanAttribute(objectitemxml, "doublesided", false);
		caminvariant = XML.getBooleanAttribute(objectitemxml, "caminvariant", false);
		visible = XML.getBooleanAttribute(objectitemxml, "visible", true);
		// Any rendermode value other than back2, back or front leaves RM_ANY.
		rendermode = RenderMode.RM_ANY;
		String rendermodestr = objectitemxml.getAttribute("rendermode");
		if (rendermodestr != null) {
			if (rendermodestr.equals("back2"))
				rendermode = RenderMode.RM_BACK2;
			else if (rendermodestr.equals("back"))
				rendermode = RenderMode.RM_BACK;
			else if (rendermodestr.equals("front"))
				rendermode = RenderMode.RM_FRONT;
		}
		textures = new TextureListObject();
		live = false;
	}

	
	/**
	 * Fills the given object instead of allocating one, so each subclass passes its own instance.
	 * Jitter is uniform and centred: with randx 2 and a random draw of 0.25, x becomes this.x +
	 * 0.5 - 1 = this.x - 0.5, so x lies in [this.x - 1, this.x + 1). x and y each get two
	 * independent jitters (randx with randscalex, randy with randscaley), while z gets only
	 * randscalez.
	 */
	protected SceneObjectItem cloneScene(SceneObjectItem object) {
		object.name = this.name;
		object.x = this.x + ((float)Math.random() * randx) - (randx / 2);
		if (randscalex != 0)
			object.x += ((float)Math.random() * randscalex) - (randscalex / 2);
		object.y = this.y + ((float)Math.random() * randy) - (randy / 2);
		if (randscaley != 0)
			object.y += ((float)Math.random() * randscaley) - (randscaley / 2);
		object.z = this.z;
		if (randscalez != 0)
			object.z += ((float)Math.random() * randscalez) - (randscalez / 2);
		object.scale = this.scale;
		if (randscale != 0)
			object.scale += ((float)Math.random() * randscale) - (randscale / 2);
		object.scalex = this.scalex;
		object.scaley = this.scaley;
		object.scalez = this.scalez;
		object.doublesided = this.doublesided;
		object.caminvariant = this.caminvariant;
		object.texturereplace = this.texturereplace;
		object.turn = this.turn + ((float)Math.random() * randturn) - (randturn / 2);
		object.pitch = this.pitch;
		object.roll = this.roll;
		object.visible = this.visible;
		object.rendermode = this.rendermode;
		// Unlike texturereplace, the texture list goes through TextureListObject.clone instead of
		// being assigned directly.
		object.textures = (TextureListObject)this.textures.clone();
		object.clonedfrom = this;
		return object;
	}

	@Override
	protected SceneObjectItem clone() {
		return null;
	}

	protected void initialise(GL10 gl) {}
	
	/**
	 * For camera-invariant objects, rotates about Y by -Camera.curturn - 180 + curturn; with
	 * Camera.curturn 90 and curturn 0 the angle is -270.
	 */
	protected void draw(GL10 gl, float curturn) {
		if (caminvariant)
			gl.glRotatef( - Camera.curturn - 180 + curturn, 0, 1, 0);
	}

	protected void onSurfaceChanged(GL10 gl) {
	}

	/**
	 * Copies the floats into a direct buffer of 4 bytes per float in native byte order, the layout
	 * GL reads vertex arrays from; position is reset to 0 so GL starts at the first element.
	 */
	FloatBuffer getFloatBufferFromFloatArray(float array[]) {
		ByteBuffer tempBuffer = ByteBuffer.allocateDirect(array.length * 4);
		tempBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = tempBuffer.asFloatBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Same as the float version but one byte per element, so no byte order needs setting.
	 */
	ByteBuffer getByteBufferFromByteArray(byte array[]) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(array.length);
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}

	
	public void applyTexture(GL10 gl, TextureItem textureItem) {
        textureScaled = false;
        textureScaled2 = false;
        gl.glEnable(GL10.GL_TEXTURE_2D);
    	// A named second texture is fetched, and loaded on demand when it is missing or not yet
    	// loaded; without a name textureItem2 is cleared so applyTexture2 and unapplyTexture skip
    	// the second unit.
    	if (textureItem.texture2name != null && !textureItem.texture2name.equals("")) {
	  		textureItem2 = Misc.textures.getTextureItem(textureItem.texture2name);
	  		if (textureItem2 == null || (textureItem2 != null && !textureItem2.loaded)) {
	  			textureItem2 = Misc.textures.loadTexture(gl, Misc.mContext,
	  	  				textureItem.texture2name, false, null, null);
	  		}
    	} else
    		textureItem2 = null;
		// Items with width 0 or less take their colour from the ambient value and others from
		// color; alpha always comes from textureItem.alpha.
		if (textureItem.width <= 0)
        	gl.glColor4f(textureItem.ambient.x, textureItem.ambient.y, textureItem.ambient.z, textureItem.alpha);
		else
        	gl.glColor4f(textureItem.color.x, textureItem.color.y, textureItem.color.z, textureItem.alpha);
    	
        // With two textures, unit 0 is selected and its coordinate array enabled before binding,
        // so the primary texture binds to unit 0 rather than unit 1.
        if (textureItem2 != null) {
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glClientActiveTexture(GL10.GL_TEXTURE0);
			gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
	        gl.glEnable(GL10.GL_TEXTURE_2D);
        }
        if (textureItem.ambient != null && textureItem.width < 0) {
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureItem.index);
        } else {
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, textureItem.index);
	        // The texture matrix is pushed only when something changes it. A stored matrix is
	        // loaded first, then uniform scale wins over per-axis scale: scale 1, scalex 2, scaley
	        // 0.5 gives glScalef(2, 0.5, 1). Matrix mode returns to modelview so later transforms
	        // apply to the object.
	        if (textureItem.matrix != null || textureItem.scale != 1.0f || textureItem.scalex != 1.0f || textureItem.scaley != 1.0f) {
	            gl.glMatrixMode(GL11.GL_TEXTURE); 
	            gl.glPushMatrix();
	            if (textureItem.matrix != null)
	            	gl.glLoadMatrixf(textureItem.matrix, 0);
	            if (textureItem.scale != 1.0f)
	            	gl.glScalef(textureItem.scale, textureItem.scale, textureItem.scale);
	            else if (textureItem.scalex != 1.0f || textureItem.scaley != 1.0f)
	            	gl.glScalef(textureItem.scalex, textureItem.scaley, 1);
	            gl.glMatrixMode(GL10.GL_MODELVIEW); 
	            textureScaled = true;
	        }
        }
		// Material colours are set for both faces with a fourth component of 0.
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL11.GL_SPECULAR, new float[] {
				textureItem.specular.x, textureItem.specular.y, textureItem.specular.z, 0 }, 0);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL11.GL_AMBIENT, new float[] {
        		textureItem.ambient.x, textureItem.ambient.y, textureItem.ambient.z, 0 }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL11.GL_DIFFUSE, new float[] {
				textureItem.diffuse.x, textureItem.diffuse.y, textureItem.diffuse.z, 0 }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL11.GL_EMISSION, new float[] {
				textureItem.emission.x, textureItem.emission.y, textureItem.emission.z, 0 }, 0);
	}
	
	/**
	 * Only valid after applyTexture has set textureItem2 to a non-null item. Leaves unit 1 active
	 * for unapplyTexture to switch back from; coordinates are two floats per vertex, tightly
	 * packed with stride 0.
	 */
	public void applyTexture2(GL10 gl, FloatBuffer textureBuffer) {
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		gl.glClientActiveTexture(GL10.GL_TEXTURE1);
		if (textureItem2.matrix != null || textureItem2.scale != 1.0f || textureItem2.scalex != 1.0f || textureItem2.scaley != 1.0f) {
			gl.glMatrixMode(GL11.GL_TEXTURE); 
			gl.glPushMatrix();
			if (textureItem2.matrix != null)
				gl.glLoadMatrixf(textureItem2.matrix, 0);
			if (textureItem2.scale != 1.0f)
				gl.glScalef(textureItem2.scale, textureItem2.scale, textureItem2.scale);
			else if (textureItem2.scalex != 1.0f || textureItem2.scaley != 1.0f)
				gl.glScalef(textureItem2.scalex, textureItem2.scaley, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW); 
			textureScaled2 = true;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureItem2.index);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
	}
	
	/**
	 * With a second texture, texturing is disabled on the active unit, which is unit 1 after
	 * applyTexture2, before returning to unit 0. Each pop happens on the unit whose flag shows a
	 * push, and the flag is cleared so a repeated call pops nothing.
	 */
	public void unapplyTexture(GL10 gl) {
		if (textureItem2 != null) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glClientActiveTexture(GL10.GL_TEXTURE0);
		}
		if (textureScaled) {
	        gl.glMatrixMode(GL11.GL_TEXTURE); 
	        gl.glPopMatrix();
	        gl.glMatrixMode(GL10.GL_MODELVIEW); 
	        textureScaled = false;
		}
		if (textureScaled2) {
			gl.glActiveTexture(GL10.GL_TEXTURE1);
	        gl.glMatrixMode(GL11.GL_TEXTURE); 
	        gl.glPopMatrix();
	        gl.glMatrixMode(GL10.GL_MODELVIEW); 
			gl.glActiveTexture(GL10.GL_TEXTURE0);
	        textureScaled2 = false;
		}		
	}

}
