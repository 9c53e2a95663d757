/*
 * A flat rectangle scene item with an optional texture. It is built from XML or cloned from a
 * template. initialise needs a GL context: it builds the vertex, normal and texture-coordinate
 * buffers and loads the texture. draw then rotates, scales to width and height, and draws the quad
 * as a four-vertex triangle fan, a second time for the back when double-sided.
 */
package com.evlalix;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

class PlaneItem extends SceneObjectItem {

	float width=1, height=1;
	boolean mirroru=false, randommirroru=false;
	String texture;
	float texturexoffset, textureyoffset;
	
	PlaneItem() {
		
	}
	
	PlaneItem(Element objectitemxml) {
		super(objectitemxml);

		if (objectitemxml==null) return;

		texture = XML.getAttribute(objectitemxml, "texture", ""); 
		width = XML.getFloatAttribute(objectitemxml, "width", 1.0f); 
		height = XML.getFloatAttribute(objectitemxml, "height", 1.0f); 
		mirroru = XML.getBooleanAttribute(objectitemxml, "mirroru", false); 
		randommirroru = XML.getBooleanAttribute(objectitemxml, "randommirroru", false); 
		texturexoffset = XML.getFloatAttribute(objectitemxml, "texturexoffset", 0); 	
		textureyoffset = XML.getFloatAttribute(objectitemxml, "textureyoffset", 0); 
	}
	
	@Override
	protected PlaneItem clone() {
		PlaneItem sceneObjectItem = new PlaneItem(); 
		// cloneScene copies the shared scene fields; the plane's own fields follow, and the GL
		// buffers are left for initialise to build.
		sceneObjectItem = (PlaneItem) cloneScene(sceneObjectItem);
		sceneObjectItem.texture = texture;
		sceneObjectItem.width = width;
		sceneObjectItem.height = height;
		sceneObjectItem.mirroru = mirroru;
		sceneObjectItem.randommirroru = randommirroru;
		sceneObjectItem.texturexoffset = texturexoffset;
		sceneObjectItem.textureyoffset = textureyoffset;
		return sceneObjectItem; 
	}

	private FloatBuffer   mVertexBuffer;		// x y z
	private FloatBuffer   mNormalBuffer;
	private FloatBuffer   mTextureBuffer;		// u, v

	/**
	 * A square of side 2 that initialise halves to side 1, so width and height in draw give the
	 * plane's size directly.
	 */
	float vertices[] = { 
		1.0f,  1.0f, 0.0f,	// 0, Top Right
		-1.0f,  1.0f, 0.0f,	// 1, Top Left
		-1.0f, -1.0f, 0.0f,     // 2, Bottom Left
		1.0f, -1.0f, 0.0f	// 3, Bottom Right
	};
	float normals[] = {
		0.0f,  0.0f,  1.0f,
		0.0f,  0.0f,  1.0f,
		0.0f,  0.0f,  1.0f,
		0.0f,  0.0f,  1.0f
	};
	float textureCoords[] = {
		// Mapping coordinates for the vertices
		1.0f, 1.0f, // top right
		0.0f, 1.0f, // top left
		0.0f, 0.0f, // bottom left
		1.0f, 0.0f // bottom right
	};
	
	@Override
	public void initialise(GL10 gl) {
		
		// The random mirror is decided once per instance at initialise; clone copies
		// randommirroru, so each clone decides again.
		if (randommirroru && Math.random()<0.5) {
			mirroru = true;
		}
		
		float verticeso[];
		// E.g. the top-right vertex (1, 1, 0) becomes (0.5, 0.5, 0), or (-0.5, 0.5, 0) when
		// mirrored.
		verticeso = new float[vertices.length];
		for (int i=0; i<vertices.length/3; i++) {
			if (!mirroru) verticeso[i*3]=vertices[i*3]/2;
			else verticeso[i*3]=-vertices[i*3]/2;
			verticeso[i*3+1]=vertices[i*3+1]/2;
			verticeso[i*3+2]=vertices[i*3+2]/2;
		}
			
		mVertexBuffer = getFloatBufferFromFloatArray(verticeso);
		mNormalBuffer = getFloatBufferFromFloatArray(normals);
		TextureItem textureItem;
		if (texture!=null && !texture.equals(""))
		{	
			// Access Singletons to Load the Texture
			textureItem = Misc.textures.loadTexture(gl, Misc.mContext, texture, false, texturereplace, null);
			if (textureItem!=null) textures.add(textureItem);
		}
		// Only a non-zero x offset triggers the texture-coordinate change.
		if (texturexoffset!=0)
			setTextureCoords(texturexoffset, textureyoffset);
		mTextureBuffer = getFloatBufferFromFloatArray(textureCoords);

		live = true;
	}

	/**
	 * Shifts only the u values by the offset divided by the first texture's scalex, e.g. offset
	 * 0.25 with scalex 1 gives u 1.25 on the right and 0.25 on the left; textureCoords is a
	 * per-instance array, so other planes are unaffected.
	 */
	void setTextureCoords(float texturexoffset, float textureyoffset) {
		float sclx = 1;
		if (textures.size()>0) sclx = textures.get(0).scalex;
		textureCoords[0] = texturexoffset/sclx+1;
		textureCoords[2] = texturexoffset/sclx;
		textureCoords[4] = texturexoffset/sclx;
		textureCoords[6] = texturexoffset/sclx+1;
		mTextureBuffer = getFloatBufferFromFloatArray(textureCoords);
	}
	
	@Override
	public void draw(GL10 gl, float camturn) {
		super.draw(gl, camturn);
		if (textures.size()>0) {
			applyTexture(gl, textures.get(0));
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		}
		// Rotates the quad 180 degrees about the view axis before it is scaled.
		gl.glRotatef(180, 0, 0, 1);
		gl.glScalef(width, height, 1.0f );
		// Mirroring negates x, which reverses the winding order, so the front face flips to
		// counter-clockwise; a double-sided plane keeps clockwise here and draws the other face
		// below.
		if (mirroru && !doublesided) gl.glFrontFace(GL10.GL_CCW); else gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormalBuffer);
		if (textureItem2!=null) applyTexture2(gl, mTextureBuffer);		
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		if (doublesided && !mirroru) {
			gl.glFrontFace(GL10.GL_CCW);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		}
		// Unbound only when a texture was applied above.
		if (textures.size()>0) unapplyTexture(gl);
		
	}

}
