package com.evlalix;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

/**
 * A textured 1x1x1 cube centred on the origin, sized by the item's scale; each face shows the whole
 * texture, top row up, and its triangles run counter-clockwise seen from outside.
 */
class CubeItem extends SceneObjectItem {

	String texture;

	CubeItem() {
	}

	CubeItem(Element objectitemxml) {
		super(objectitemxml);

		if (objectitemxml==null) return;

		texture = XML.getAttribute(objectitemxml, "texture", "");
	}

	@Override
	protected CubeItem clone() {
		CubeItem sceneObjectItem = (CubeItem) cloneScene(new CubeItem());
		sceneObjectItem.texture = texture;
		return sceneObjectItem;
	}

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mNormalBuffer;
	private FloatBuffer mTextureBuffer;

	/**
	 * Per face: the outward normal, then the face's right and up directions (right x up = normal).
	 */
	static final float faces[][] = {
		{ 1, 0, 0,   0, 0,-1,   0, 1, 0 },
		{-1, 0, 0,   0, 0, 1,   0, 1, 0 },
		{ 0, 1, 0,   1, 0, 0,   0, 0,-1 },
		{ 0,-1, 0,   1, 0, 0,   0, 0, 1 },
		{ 0, 0, 1,   1, 0, 0,   0, 1, 0 },
		{ 0, 0,-1,  -1, 0, 0,   0, 1, 0 }
	};
	/* Two triangles per face as (right, up) signs of their corners */
	static final int corners[][] = { {-1,-1}, {1,-1}, {1,1}, {-1,-1}, {1,1}, {-1,1} };

	@Override
	public void initialise(GL10 gl) {
		float[] vertices = new float[36*3];
		float[] normals = new float[36*3];
		float[] textureCoords = new float[36*2];
		for (int f=0; f<6; f++) {
			float[] face = faces[f];
			for (int c=0; c<6; c++) {
				int i = f*6+c;
				for (int k=0; k<3; k++) {
					vertices[i*3+k] = (face[k] + corners[c][0]*face[3+k] + corners[c][1]*face[6+k]) / 2;
					normals[i*3+k] = face[k];
				}
				// s runs left to right, t from the top (first texture row) down
				textureCoords[i*2] = (corners[c][0]+1) / 2;
				textureCoords[i*2+1] = (1-corners[c][1]) / 2;
			}
		}
		mVertexBuffer = getFloatBufferFromFloatArray(vertices);
		mNormalBuffer = getFloatBufferFromFloatArray(normals);
		mTextureBuffer = getFloatBufferFromFloatArray(textureCoords);
		if (texture!=null && !texture.equals("")) {
			TextureItem textureItem = Misc.textures.loadTexture(gl, Misc.mContext, texture, false, texturereplace, null);
			if (textureItem!=null) textures.add(textureItem);
		}
		live = true;
	}

	@Override
	public void draw(GL10 gl, float camturn) {
		super.draw(gl, camturn);
		if (textures.size()>0) {
			applyTexture(gl, textures.get(0));
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		}
		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormalBuffer);
		if (textureItem2!=null) applyTexture2(gl, mTextureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 36);
		if (textures.size()>0) unapplyTexture(gl);
	}

}
