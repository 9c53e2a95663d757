/*
 * Loads a model file through MS3DModel, builds per-group vertex, texture and normal arrays with
 * matching float buffers, and draws them with GL10. Decoded data lives on the item this one was
 * cloned from (reached as model.modelItem), so many scene copies can share one decoded file while
 * each keeps its own group visibility. The order is initialise, which calls loadModel, then draw
 * on each frame. Direction-dependent "show groups" pick which groups draw from the camera angle,
 * and wielded models listed on the MS3DModel are refreshed and drawn along with this one.
 */
package com.evlalix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.w3c.dom.Element;

class ModelItem extends SceneObjectItem {
	String filename;
	/**
	 * Each list has one entry per group, in group index order. The float arrays are what the model
	 * writes into, and the buffers are what GL reads, so draw copies the arrays into the buffers.
	 */
	public ArrayList<FloatBuffer> vertexBuffer;
	public ArrayList<FloatBuffer> texBuffer;
	public ArrayList<FloatBuffer> normalBuffer;
	public ArrayList<float[]> vertexArray;
	public ArrayList<float[]> texArray;
	public ArrayList<float[]> normalArray;
	
	/**
	 * Created lazily by loadModel. Its modelItem is the source item whose fields below hold the
	 * decoded file.
	 */
	public MS3DModel model = null;
	public MS3DGroup[] groups;
	public MS3DMaterial[] materials;
	/**
	 * Decoded geometry is read through model.modelItem. On items whose hascopy is 1, these fields
	 * become references to the same arrays as the source item; nothing is copied element by
	 * element.
	 */
	public int[] vertexFlags;
	public float[][] vertexLocation;
	public int[] vertexReferenceCount;
	public int[] vertexBoneId;
	public int[][] vertexBoneIds;
	public int[] triangleFlags;
	public int[][] triangleVertexIndices;
	public float[][][] triangleVertexNormals;
	public float[][] triangleS;
	public float[][] triangleT;
	public int[] triangleSmoothingGroup;
	public int[] triangleGroupIndex;
	  // Extended Data
	public int[][] vertexWeights;
	public int[] vertexExtra;
	public float[][] vertexRealPos;
	
	/**
	 * SG_NONE means plain drawing. SG_EW and SG_NSEW make draw choose visible groups from the
	 * camera angle using the four index lists.
	 */
	public ShowGroups hasshowgroups = ShowGroups.SG_NONE;
	public ArrayList<Integer> showgroupwest,showgroupeast,showgroupnorth,showgroupsouth;
	String showgroups;
	String hidegroups;
	public float showgroupsanglediff;
	boolean loaded = false;
	boolean loading = false;
	/**
	 * Only the value 1 makes loadModel hand decoded data to other items with the same filename.
	 */
	int hascopy = -1;
	boolean mirroru = false;
	boolean randommirroru = false;
	
	ModelItem() {
		super();
	}
	
	ModelItem(Element objectitemxml) {
		super(objectitemxml);

		if (objectitemxml!=null) {		
			// Missing attributes fall back to empty strings, a zero angle margin and no mirroring.
			filename = XML.getAttribute(objectitemxml, "filename", "");
			showgroups = XML.getAttribute(objectitemxml, "showgroups", "");
			hidegroups = XML.getAttribute(objectitemxml, "hidegroups", "");
			showgroupsanglediff = XML.getFloatAttribute(objectitemxml, "showgroupsanglediff", 0);
			mirroru = XML.getBooleanAttribute(objectitemxml, "mirroru", false);
			randommirroru = XML.getBooleanAttribute(objectitemxml, "randommirroru", false);
		}
	}
	
	
	/**
	 * Returns true once this item's model is set up, or false when the source item is mid-load or
	 * the decode left it without groups. Once model is non-null the body is skipped, so later
	 * calls return false without doing any work.
	 */
	public boolean loadModel() {
		if (model==null) {
			model = new MS3DModel();
			model.is3D = Misc.fileExtension(filename).equals("3d");
			model.modelItem = (ModelItem) clonedfrom;
			// The source's loading flag keeps a second item from starting a decode of the same
			// file while one is running.
			if (!model.modelItem.loading) {
				if (model.modelItem.groups==null) { // file hasn't been read yet
					model.modelItem.loading = true;
					Misc.log("model", "model"+filename);
					Misc.loading.add(model);
					InputStream is = Resource.getResourceAsStream(filename);
					try {
						model.decodeMS3DModel(is);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							is.close();
						} catch (IOException e) {
							}
					}
					model.modelItem.loading = false;
					// The decode catches IOException only to print it, so a null groups array is
					// the only sign of failure the caller sees.
					if (model.modelItem.groups == null) return false;
					// Builds a separate group array for this item (name and material only), so
					// hiding a group here does not change the source's groups.
					groups = new MS3DGroup[model.modelItem.groups.length];
					for (int j = 0; j < groups.length; j++) {
						groups[j] = new MS3DGroup();
						groups[j].name = model.modelItem.groups[j].name;
						groups[j].materialIndex = model.modelItem.groups[j].materialIndex;
					}
					if (model.modelItem.showgroups != null && !model.modelItem.showgroups.equals("")) {
						boolean hasshowgroups = false;
						// The attribute is a comma list of "direction:groupname" entries, with
						// direction n, s, e or w. For example "e:door*,w:wall" adds every group
						// whose name starts with "door" to the east list and the group named
						// exactly "wall" to the west list.
						String[] dirs = model.modelItem.showgroups.split(",");
						for (int j = 0; j < dirs.length; j++) {
							String[] dir = dirs[j].split(":");
							for (int m = 0; m < model.modelItem.groups.length; m++) {
								boolean match;
								// A trailing '*' switches to prefix matching. Without it, the name
								// must match exactly.
								if (dir[1].charAt(dir[1].length()-1) == '*') {
									String find = dir[1].substring(0,dir[1].length()-1);
									match = model.modelItem.groups[m].name.startsWith(find);
								} else {
									match = dir[1].equals(model.modelItem.groups[m].name);
								}
								if (match) {
									if (dir[0].equals("n")) {
										if (model.modelItem.showgroupnorth == null) {
											model.modelItem.showgroupnorth = new ArrayList<Integer>();
										}
										model.modelItem.showgroupnorth.add(m);
										hasshowgroups = true;
									}
									else if (dir[0].equals("s")) {
										if (model.modelItem.showgroupsouth == null) {
											model.modelItem.showgroupsouth = new ArrayList<Integer>();
										}
										model.modelItem.showgroupsouth.add(m);
										hasshowgroups = true;
									}
									else if (dir[0].equals("e")) {
										if (model.modelItem.showgroupeast == null) {
											model.modelItem.showgroupeast = new ArrayList<Integer>();
										}
										model.modelItem.showgroupeast.add(m);
										hasshowgroups = true;
									}
									else if (dir[0].equals("w")) {
										if (model.modelItem.showgroupwest == null) {
											model.modelItem.showgroupwest = new ArrayList<Integer>();
										}
										model.modelItem.showgroupwest.add(m);
										hasshowgroups = true;
									}
								}
							}
						}
						if (hasshowgroups) {
							// The mode comes from the count of entries, not from which directions
							// appeared. Exactly two entries give SG_EW, and any other count gives
							// SG_NSEW.
							if (dirs.length == 2) {
								model.modelItem.hasshowgroups = ShowGroups.SG_EW;
							}
							else {
								model.modelItem.hasshowgroups = ShowGroups.SG_NSEW;
							}
						}
					}
					// Gives the freshly decoded arrays and show-group lists, by reference, to
					// every other ModelItem in Misc.objectList that has hascopy 1 and the same
					// filename.
					if (model.modelItem.hascopy == 1) {
						for (int l = 0; l < Misc.objectList.size(); l++) {
							Objects objects = Misc.objectList.get(l);
							for (int m = 0; m < objects.size(); m++) {
								if (objects.get(m) instanceof ModelItem) {
									ModelItem modelItem = (ModelItem) objects.get(m);
										if (modelItem.hascopy == 1 && modelItem != model.modelItem) {
											if (modelItem.filename.equals(model.modelItem.filename)) {
												modelItem.vertexFlags = model.modelItem.vertexFlags;
												modelItem.vertexLocation = model.modelItem.vertexLocation;
												modelItem.vertexReferenceCount = model.modelItem.vertexReferenceCount;
												modelItem.vertexBoneId = model.modelItem.vertexBoneId;
												modelItem.vertexBoneIds = model.modelItem.vertexBoneIds;
												modelItem.triangleFlags = model.modelItem.triangleFlags;
												modelItem.triangleVertexIndices = model.modelItem.triangleVertexIndices;
												modelItem.triangleVertexNormals = model.modelItem.triangleVertexNormals;
												modelItem.triangleS = model.modelItem.triangleS;
												modelItem.triangleT = model.modelItem.triangleT;
												modelItem.triangleSmoothingGroup = model.modelItem.triangleSmoothingGroup;
												modelItem.triangleGroupIndex = model.modelItem.triangleGroupIndex;
												modelItem.groups = model.modelItem.groups;
												modelItem.materials = model.modelItem.materials;
												modelItem.vertexWeights = model.modelItem.vertexWeights;
												modelItem.vertexExtra = model.modelItem.vertexExtra;
												modelItem.vertexRealPos = model.modelItem.vertexRealPos;
												modelItem.hasshowgroups = model.modelItem.hasshowgroups;
												modelItem.showgroupwest = model.modelItem.showgroupwest;
												modelItem.showgroupeast = model.modelItem.showgroupeast;
												modelItem.showgroupnorth = model.modelItem.showgroupnorth;
												modelItem.showgroupsouth = model.modelItem.showgroupsouth;
										}
									}
								}
							}
						}
					}
				} else {
					// model data has already been read
					model.modelItem.loaded = true;
					// When the file was read earlier, this item only marks the source loaded and
					// resets the model's frame. It does not build its own groups; initialise does
					// that.
					model.isLoading = false;
					model.setFrame(-1);
				}
				// Returned after the first decode as well as when the data was already present.
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public void initialise(GL10 gl) {
		// The coin toss runs at each initialise, and it can only turn mirroring on, never off.
		if (randommirroru) {
			// 50% chance of mirror
			if (Math.random() < 0.5) mirroru = true;
		}
		if (model==null) {
			loadModel();
		} else {
			// While the model reports it is loading, initialise returns early and live stays
			// false, so the item is not treated as ready.
			if (model.isLoading) return;
		}
		// A file that failed to decode has no groups; the item stays not live.
		if (model.modelItem.groups == null) return;
		// Textures are appended only when loadTexture returns non-null. Draw indexes this list by
		// each group's materialIndex.
		for (int j = 0; j < model.modelItem.materials.length; j++) {
			String texturename = model.modelItem.materials[j].name;
			TextureItem textureItem = Misc.textures.loadTexture(gl, Misc.mContext, texturename, false, this.texturereplace, null);
			if (textureItem!=null) {
				textures.add(textureItem);
			}
		}
		live = true;
		// Covers the path where loadModel found the file already read and so built no groups.
		if (groups==null) {
			groups = new MS3DGroup[model.modelItem.groups.length];
			for (int j = 0; j < groups.length; j++) {
				groups[j] = new MS3DGroup();
				groups[j].name = model.modelItem.groups[j].name;
				groups[j].materialIndex = model.modelItem.groups[j].materialIndex;
			}
		}
		// A comma list of exact group names to hide. Unlike showgroups, it has no '*' prefix form.
		if (hidegroups != null && !hidegroups.equals("")) {
			String[] dirs = hidegroups.split(",");
			for (int j = 0; j < dirs.length; j++) {
				for (int m = 0; m < model.modelItem.groups.length; m++) {
					if (dirs[j].equals(model.modelItem.groups[m].name))
						groups[m].visible = false;
				}
			}
		}
		vertexArray = new ArrayList<float[]>();
		texArray = new ArrayList<float[]>();
		normalArray = new ArrayList<float[]>();
		vertexBuffer = new ArrayList<FloatBuffer>();
		texBuffer = new ArrayList<FloatBuffer>();
		normalBuffer = new ArrayList<FloatBuffer>();
		float[] mVerticesArray;
		float[] mTexArray;
		float[] mNormalArray;
		FloatBuffer mFVertexBuffer;
		FloatBuffer mTexBuffer;
		FloatBuffer mNormalBuffer;

		for (int j = 0; j < model.modelItem.groups.length; j++) {
			int triangleNum = model.modelItem.groups[j].numTriangles;
            // Each triangle has 3 vertices, each with 3 position floats, 2 texture floats and 3
            // normal floats. A group of 10 triangles gets 90 position, 60 texture and 90 normal
            // floats.
            mVerticesArray = new float[triangleNum*3*3];
            vertexArray.add(mVerticesArray);
            mTexArray = new float[triangleNum*3*2]; 
            texArray.add(mTexArray);
            mNormalArray = new float[triangleNum*3*3];
            normalArray.add(mNormalArray);
            // create floatbuffer from float array
            mFVertexBuffer = getFloatBufferFromFloatArray(mVerticesArray);
            vertexBuffer.add(mFVertexBuffer);
            mTexBuffer = getFloatBufferFromFloatArray(mTexArray);
            texBuffer.add(mTexBuffer);
            mNormalBuffer = getFloatBufferFromFloatArray(mNormalArray);
            normalBuffer.add(mNormalBuffer);
        
		}
		// The arrays must exist before this point because the update calls write into them by
		// group index.
		model.updateVertices();

        for (int j = 0; j < vertexArray.size(); j++) {
            model.updateTexBuffer(texArray.get(j), j, -1);
            model.updateVertexBuff(vertexArray.get(j), j, -1);
            model.updateNormalBuffer(normalArray.get(j), j);
        }
	}
	
	@Override
	protected ModelItem clone() {
		// Only the listed fields are set here; the rest keep what cloneScene and the no-argument
		// constructor leave. showgroups is not copied because loadModel reads it from
		// model.modelItem.
		ModelItem item = new ModelItem();    
		ModelItem copy = (ModelItem) cloneScene(item);
		copy.filename = filename;
		copy.hidegroups = hidegroups;
		copy.showgroupsanglediff = showgroupsanglediff;
		copy.mirroru = mirroru;
		copy.randommirroru = randommirroru;
		return copy;
	}
	
	/**
	 * Chooses and applies rotation and visibility, copies changed vertex data into the GL buffers,
	 * then draws this item's visible groups followed by any wielded models.
	 */
	public void draw(GL10 gl, float turn, boolean updateTexBuffer) {
		if (model.modelItem.hasshowgroups != ShowGroups.SG_NONE) {
			// calculate angle between parent and camera and then deduct turn
			float angle = MathLib.setBetween360(MathLib.getAngleBetweenPoints(new Vector3f(parent.x, parent.y, 0), new Vector3f(Camera.curx, Camera.cury, 0)) - turn);
			// In show-group mode super.draw is not called; orientation comes only from the
			// rotations in this branch.
			ArrayList<Integer> showgroups = null;
			if (model.modelItem.hasshowgroups == ShowGroups.SG_NSEW) {
				// The four 90-degree sectors are centred on 0, 90, 180 and 270. For example, an
				// angle of 100 falls in 45 to 135 and shows the east list.
				if (angle >= 315 || angle < 45) {
					showgroups = model.modelItem.showgroupnorth;
					if (caminvariant) {
						gl.glRotatef(-Camera.curturn-180+turn, 0.0f, 1.0f, 0.0f);
					}
				}
				else if (angle >= 45 && angle < 135) {
					showgroups = model.modelItem.showgroupeast;
					if (caminvariant)gl.glRotatef(-Camera.curturn+turn-90, 0.0f, 1.0f, 0.0f);
				}
				else if (angle >= 135 && angle < 225) {
					showgroups = model.modelItem.showgroupsouth;
					if (caminvariant)gl.glRotatef(-Camera.curturn+turn, 0.0f, 1.0f, 0.0f);
				}
				else if (angle >= 225 && angle < 315) {
					showgroups = model.modelItem.showgroupwest;
					if (caminvariant)gl.glRotatef(-Camera.curturn+turn+90, 0.0f, 1.0f, 0.0f);
				}
			} else {
				// Two-direction mode splits the circle at 0 and 180 only. With caminvariant, the
				// item is turned against Camera.curturn to face the camera.
				if (angle >= 0 && angle < 180) {
					showgroups = model.modelItem.showgroupeast;
					if (caminvariant) gl.glRotatef(-Camera.curturn-90+turn, 0.0f, 1.0f, 0.0f);
				}
				else {
					showgroups = model.modelItem.showgroupwest;
					if (caminvariant) gl.glRotatef(-Camera.curturn+turn+90, 0.0f, 1.0f, 0.0f);
				}
				// Near the 0 and 180 split, an extra Y rotation is added, set by
				// showgroupsanglediff. With a margin of 10 and an angle of 5, the rotation is 15
				// degrees.
				if (!caminvariant) {
					if (angle >= 360-showgroupsanglediff && angle < 360) gl.glRotatef(angle-showgroupsanglediff, 0.0f, 1.0f, 0.0f);
					else if (angle >= 0 && angle < showgroupsanglediff) gl.glRotatef(angle+showgroupsanglediff, 0.0f, 1.0f, 0.0f);
					else if (angle >= 180-showgroupsanglediff && angle < 180) gl.glRotatef(angle-showgroupsanglediff-180, 0.0f, 1.0f, 0.0f);
					else if (angle >= 180 && angle < 180+showgroupsanglediff) gl.glRotatef(angle+showgroupsanglediff-180, 0.0f, 1.0f, 0.0f);
				}
			}
			// A null list, such as a direction no entry named, hides every group for this frame.
			for (int j = 0; j < groups.length; j++) {
				groups[j].visible = showgroups!=null && showgroups.indexOf(j)>=0;
			}
		} else {
			// Mirrored items are drawn with a turn offset of 180 degrees.
			if (!mirroru) super.draw(gl, turn);
			else super.draw(gl, turn-180);
		}
		
		if (model.vertexUpdated) {
			for (int j = 0; j < vertexBuffer.size(); j++) {
				if (model.modelItem.groups[j].visible) {
					// Writing with put advances the buffer position. Resetting it to 0 makes GL
					// read from the first float. The cast makes the call bind to Buffer.position.
					// This refresh checks the source item's group visibility, not this item's.
					vertexBuffer.get(j).put(vertexArray.get(j));
					((Buffer) vertexBuffer.get(j)).position(0);
					normalBuffer.get(j).put(normalArray.get(j));
					((Buffer) normalBuffer.get(j)).position(0);
					texBuffer.get(j).put(texArray.get(j));
					((Buffer) texBuffer.get(j)).position(0);
				}
			}
			// Wielded models have their buffers refreshed in full, with no visibility check,
			// before the shared vertexUpdated flag is cleared.
			if (model.wieldList != null) { 
				for (int k = 0; k < model.wieldList.size(); k++) {
					ModelItem modelItem = model.wieldList.get(k);
					if (modelItem.vertexArray!=null) {
						for (int m = 0; m < modelItem.vertexBuffer.size(); m++) {
							modelItem.vertexBuffer.get(m).put(modelItem.vertexArray.get(m));
							((Buffer) modelItem.vertexBuffer.get(m)).position(0);
							modelItem.normalBuffer.get(m).put(modelItem.normalArray.get(m));
							((Buffer) modelItem.normalBuffer.get(m)).position(0);
							modelItem.texBuffer.get(m).put(modelItem.texArray.get(m));
							((Buffer) modelItem.texBuffer.get(m)).position(0);
						}
					}
				}
			}
			model.vertexUpdated = false;
		}
		for (int j = 0; j < vertexBuffer.size(); j++) {
			if (groups[j].visible) {
		        applyTexture(gl, textures.get(groups[j].materialIndex));
		        // Mirroring reverses triangle winding, so the front face switches to clockwise.
		        // Otherwise culling would remove the visible side.
		        if (!mirroru) gl.glFrontFace(GL10.GL_CCW);
		        else gl.glFrontFace(GL10.GL_CW);
		    	if (!doublesided) gl.glEnable(GL10.GL_CULL_FACE);
		        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer.get(j));
				gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer.get(j));
		        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer.get(j));
		        if (textureItem2 != null) applyTexture2(gl, texBuffer.get(j));
		        // The count is in vertices, three per triangle, matching the size of the group's
		        // arrays.
		        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, (model.modelItem.groups[j].numTriangles)*3);
			    unapplyTexture(gl);
		    }
		}
		if (model.wieldList != null) { 
			for (int k = 0; k < model.wieldList.size(); k++) {
				ModelItem modelItem = model.wieldList.get(k);
				// Wielded models are initialised on first draw. If that leaves them without
				// buffers, they are skipped until a later frame.
				if (!modelItem.live) {
					modelItem.initialise(gl);
				}
				if (modelItem.vertexBuffer == null) continue;
				for (int j = 0; j < modelItem.vertexBuffer.size(); j++) {
						applyTexture(gl, modelItem.textures.get(modelItem.groups[j].materialIndex));
				        gl.glFrontFace(GL10.GL_CCW);
				    	if (!doublesided) gl.glEnable(GL10.GL_CULL_FACE);
				        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, modelItem.vertexBuffer.get(j));
				        // Wielded models always use counter-clockwise winding and switch 2D
				        // texturing based on whether they loaded any texture at all.
				        if (modelItem.textures.size() > 0) gl.glEnable(GL10.GL_TEXTURE_2D);
				        else gl.glDisable(GL10.GL_TEXTURE_2D);
				        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glNormalPointer(GL10.GL_FLOAT, 0, modelItem.normalBuffer.get(j));
				        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, modelItem.texBuffer.get(j));
				        if (textureItem2 != null) applyTexture2(gl, modelItem.texBuffer.get(j));
				        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, (modelItem.model.modelItem.groups[j].numTriangles)*3);
					    unapplyTexture(gl);
				}
			}
		}

	}
	
	/**
	 * A linear scan over this item's own groups that returns the first index whose name matches
	 * exactly, or -1 if none does.
	 */
	public int getGroupByName(String name) {
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].name.equals(name))
				return i;
		}
		return -1;
	}
	
	/**
	 * Changes only this item's group visibility. In show-group mode, draw overwrites these flags
	 * on every frame.
	 */
	public void setVisibleGroups(String[] groupsnames, boolean visible) {
		for (int i = 0; i < groupsnames.length; i++) {
			int ind = getGroupByName(groupsnames[i]);
			// skip names that match no group
			if (ind >= 0) groups[ind].visible = visible;
		}
	}
}
