/*
 * Builds a sphere scene object as vertex, normal and texture-coordinate arrays laid out as one
 * triangle strip per longitude slice. Settings come from XML or default to radius 1, 12 slices and
 * 6 stacks. clone copies them onto the fresh copy that cloneScene returns. initialise must run
 * before draw, because draw points GL at the buffers that initialise creates.
 */
package com.evlalix;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

class SphereItem extends SceneObjectItem
{
private FloatBuffer mVertexBuffer;      //vertex buffer
private FloatBuffer mNormalBuffer;      //normals buffer
private FloatBuffer mTextureBuffer;     //texture coords buffer
float radius;
int slices;
int stacks;
String texture;

SphereItem()
{
	super();
	radius = 1;
	slices = 12;
	stacks = 6;
}

SphereItem (Element objectitemxml)
{
	super(objectitemxml);
	radius = 1;
	slices = 12;
	stacks = 6;
	if (objectitemxml != null)
	{
		texture = XML.getAttribute(objectitemxml, "texture", "");
		radius = XML.getFloatAttribute(objectitemxml, "radius", 1);
		slices = XML.getIntegerAttribute(objectitemxml, "slices", 12);
		stacks = XML.getIntegerAttribute(objectitemxml, "stacks", 6);
	}
}

@Override
protected SphereItem clone()
{
	SphereItem sceneObjectItem = new SphereItem();
	SphereItem sceneObjectItem1 = (SphereItem) cloneScene(sceneObjectItem);
	sceneObjectItem1.texture = texture;
	sceneObjectItem1.radius = radius;
	sceneObjectItem1.slices = slices;
	sceneObjectItem1.stacks = stacks;
	return sceneObjectItem1;
}

public static void setXYZ(float[] vector, int offset, float x, float y, float z)
{
	vector[offset] = x;
	vector[offset + 1] = y;
	vector[offset + 2] = z;
}

public static void setXY(float[] vector, int offset, float x, float y)
{
	vector[offset] = x;
	vector[offset + 1] = y;
}

@Override
public void initialise(GL10 gl)
{
	int i, j;
	
	// Each slice holds stacks+1 rows of two vertices, one on each edge meridian, with 3 floats
	// each; 12 slices and 6 stacks give 168 vertices, or 504 floats.
	float[] vertexCoords = new float[slices * 3 * 2 * (stacks + 1)];
	float[] normalCoords = new float[slices * 3 * 2 * (stacks + 1)];
	float[] textureCoords = new float[slices * 2 * 2 * (stacks + 1)];
	
	for(i = 0; i < slices; i++)
	{
		// alpha0 and alpha1 are the longitudes of this slice's two edges.
		double alpha0 = (double)i * (2 * Math.PI) / (double)slices;
		double alpha1 = (double)(i + 1) * (2 * Math.PI) / (double)slices;
		float cosAlpha0 = (float)Math.cos(alpha0);
		float sinAlpha0 = (float)Math.sin(alpha0);
		float cosAlpha1 = (float)Math.cos(alpha1);
		float sinAlpha1 = (float)Math.sin(alpha1);
		// Index of this slice's first vertex: it is times 3 for positions and normals and times 2
		// for texture coordinates.
		int elemIdx = i * (stacks + 1) * 2;
		
		for(j = 0; j <= stacks; j++)
		{
			// Beta runs from -pi/2 at j = 0 to +pi/2 at j = stacks, pole to pole.
			double beta = ((double)j * Math.PI / (double)stacks) - (Math.PI / 2);
			float cosBeta = (float)Math.cos(beta);
			float sinBeta = (float)Math.sin(beta);      
			
			// Each row writes the alpha1 edge first, then the alpha0 edge, so the strip zigzags
			// between the two meridians.
			setXYZ(vertexCoords, (elemIdx * 3) + (j * 6), radius * cosBeta * cosAlpha1, radius * sinBeta, radius * cosBeta * sinAlpha1);
			setXYZ(vertexCoords, (elemIdx * 3) + (j * 6) + 3, radius * cosBeta * cosAlpha0, radius * sinBeta, radius * cosBeta * sinAlpha0);
			// Normals are the same directions without the radius, so they stay unit length.
			setXYZ(normalCoords, (elemIdx * 3) + (j * 6), cosBeta * cosAlpha1, sinBeta, cosBeta * sinAlpha1);
			setXYZ(normalCoords, (elemIdx * 3) + (j * 6) + 3, cosBeta * cosAlpha0, sinBeta, cosBeta * sinAlpha0);
			// u is the slice fraction and v the stack fraction, so the texture wraps once around
			// and once from pole to pole.
			setXY(textureCoords, (elemIdx * 2) + (j * 4), (float)(i + 1) / (float)slices, (float)j / (float)stacks);
			setXY(textureCoords, (elemIdx * 2) + (j * 4) + 2, (float)i / (float)slices, (float)j/(float)stacks);
		}
	}
	
	mVertexBuffer = getFloatBufferFromFloatArray(vertexCoords);
	mNormalBuffer = getFloatBufferFromFloatArray(normalCoords);
	mTextureBuffer = getFloatBufferFromFloatArray(textureCoords);
	
	//Load texture
	if (texture != null && !texture.equals(""))
	{
		TextureItem textureItem = Misc.textures.loadTexture(gl, Misc.mContext, texture, false, super.texturereplace, null);
		// If loading fails, textures stays empty and draw renders the sphere untextured.
		if (textureItem != null) textures.add(textureItem);
	}
	
	live = true;
}

@Override
public void draw(GL10 gl, float camturn)
{
	super.draw(gl, camturn);
	
	if (textures.size() > 0)
	{
		applyTexture(gl, textures.get(0));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
	}
	
	//Render
	gl.glRotatef(180, 0, 0, 1);
	
	gl.glFrontFace(GL10.GL_CW);
	
	//Point to our buffers
	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
	gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormalBuffer);
	
	if (textureItem2 != null) applyTexture2(gl, mTextureBuffer);
	
	//Render the vertex array
	for(int i = 0; i < slices; i++)
	{
		// Each strip's offset and count match the per-slice layout written in initialise.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * (stacks + 1) * 2, (stacks + 1) * 2);
	}
	
	// Unapplied only when a texture was applied above.
	if (textures.size() > 0) unapplyTexture(gl);
}
}
