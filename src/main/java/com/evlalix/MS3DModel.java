package com.evlalix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes MilkShape 3D files (little-endian, version 3 or 4) and animates them. The mesh goes into
 * the source ModelItem (modelItem) and the joints into the playing ActorAnimation (animation);
 * this object keeps only the current joint matrices of one instance.
 */
public class MS3DModel
{
	public ModelItem modelItem;
	public ActorAnimation animation;
	public boolean is3D;
	public boolean isLoading = false;
	public boolean vertexUpdated = false;
	public int interval;
	public int ntimes;
	public ArrayList<ModelItem> wieldList;

	/* Per joint, current model-space matrix and skinning matrix (current times inverse reference) */
	private float[][] jointFinal;
	private float[][] skin;
	/* true while in bind pose: vertices are drawn as stored in the file */
	private boolean bindPose = true;

	/**
	 * Reads the whole file. The mesh is stored only when modelItem has no groups yet, the joints
	 * only when an animation is set; the rest is read past. Leaves the model in bind pose.
	 */
	public void decodeMS3DModel(InputStream is) throws IOException
	{
		isLoading = true;
		try
		{
			// Read fully first, so available() tells MS3DComment exactly whether trailing blocks follow
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while((n = is.read(buf)) > 0) bytes.write(buf, 0, n);
			LittleEndianDataInputStream in = new LittleEndianDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

			String id = decodeZeroTerminatedString(in, 10, false);
			int version = in.readInt();
			if(!id.equals("MS3D000000") || version < 3 || version > 4) throw new IOException("not a MilkShape 3D file: " + id + " " + version);
			boolean mesh = modelItem != null && modelItem.groups == null;
			ModelItem m = mesh ? modelItem : new ModelItem();

			int numVertices = in.readUnsignedShort();
			m.vertexFlags = new int[numVertices];
			m.vertexLocation = new float[numVertices][3];
			m.vertexBoneId = new int[numVertices];
			m.vertexReferenceCount = new int[numVertices];
			m.vertexRealPos = new float[numVertices][3];
			for(int i = 0; i < numVertices; i++)
			{
				m.vertexFlags[i] = in.readUnsignedByte();
				readFloats(in, m.vertexLocation[i]);
				m.vertexBoneId[i] = in.readByte();
				m.vertexReferenceCount[i] = in.readUnsignedByte();
			}

			int numTriangles = in.readUnsignedShort();
			m.triangleFlags = new int[numTriangles];
			m.triangleVertexIndices = new int[numTriangles][3];
			m.triangleVertexNormals = new float[numTriangles][3][3];
			m.triangleS = new float[numTriangles][3];
			m.triangleT = new float[numTriangles][3];
			m.triangleSmoothingGroup = new int[numTriangles];
			m.triangleGroupIndex = new int[numTriangles];
			for(int i = 0; i < numTriangles; i++)
			{
				m.triangleFlags[i] = in.readUnsignedShort();
				for(int k = 0; k < 3; k++) m.triangleVertexIndices[i][k] = in.readUnsignedShort();
				for(int k = 0; k < 3; k++) readFloats(in, m.triangleVertexNormals[i][k]);
				readFloats(in, m.triangleS[i]);
				readFloats(in, m.triangleT[i]);
				m.triangleSmoothingGroup[i] = in.readUnsignedByte();
				m.triangleGroupIndex[i] = in.readUnsignedByte();
			}

			int numGroups = in.readUnsignedShort();
			MS3DGroup[] groups = new MS3DGroup[numGroups];
			for(int i = 0; i < numGroups; i++)
			{
				MS3DGroup group = new MS3DGroup();
				group.flags = in.readUnsignedByte();
				group.name = decodeZeroTerminatedString(in, 32, false);
				group.numTriangles = in.readUnsignedShort();
				group.triangleIndices = new int[group.numTriangles];
				for(int k = 0; k < group.numTriangles; k++) group.triangleIndices[k] = in.readUnsignedShort();
				// -1 means no material; ModelItem indexes its textures by it, so use the first
				group.materialIndex = Math.max(in.readByte(), 0);
				groups[i] = group;
			}

			int numMaterials = in.readUnsignedShort();
			m.materials = new MS3DMaterial[numMaterials];
			for(int i = 0; i < numMaterials; i++)
			{
				m.materials[i] = new MS3DMaterial();
				m.materials[i].name = decodeZeroTerminatedString(in, 32, false);
				// colours, shininess, transparency, mode, texture and alphamap are not used
				in.skipBytes(16 * 4 + 4 + 4 + 1 + 128 + 128);
			}

			float fps = in.readFloat();
			in.readFloat();
			int totalFrames = in.readInt();

			int numJoints = in.readUnsignedShort();
			MS3DJoint[] joints = new MS3DJoint[numJoints];
			for(int i = 0; i < numJoints; i++)
			{
				MS3DJoint joint = new MS3DJoint();
				in.readUnsignedByte();
				joint.name = decodeZeroTerminatedString(in, 32, false);
				joint.parentName = decodeZeroTerminatedString(in, 32, false);
				readFloats(in, joint.rotation);
				readFloats(in, joint.position);
				joint.rotKeys = new float[in.readUnsignedShort()][4];
				joint.posKeys = new float[in.readUnsignedShort()][4];
				// Key times are seconds in the file and frames here
				for(float[] key : joint.rotKeys)
				{
					readFloats(in, key);
					key[0] *= fps;
				}
				for(float[] key : joint.posKeys)
				{
					readFloats(in, key);
					key[0] *= fps;
				}
				joints[i] = joint;
			}

			new MS3DComment().decodeMS3DComment(this, in, false);

			// Vertex weights: up to four bones, vertexBoneId then vertexBoneIds, with weights in percent
			if(in.available() >= 4)
			{
				int subVersion = in.readInt();
				if(subVersion == 1 || subVersion == 2)
				{
					m.vertexBoneIds = new int[numVertices][3];
					m.vertexWeights = new int[numVertices][3];
					m.vertexExtra = new int[numVertices];
					for(int i = 0; i < numVertices; i++)
					{
						for(int k = 0; k < 3; k++) m.vertexBoneIds[i][k] = in.readByte();
						for(int k = 0; k < 3; k++) m.vertexWeights[i][k] = in.readUnsignedByte();
						if(subVersion == 2) m.vertexExtra[i] = in.readInt();
					}
				}
			}

			if(mesh)
			{
				modelItem.groups = groups;
				modelItem.loaded = true;
			}
			if(animation != null)
			{
				animation.joints = joints;
				animation.totalFrames = totalFrames;
				SetupJoints();
			}
			setFrame(-1);
		}
		finally
		{
			isLoading = false;
		}
	}

	private static void readFloats(LittleEndianDataInputStream in, float[] dest) throws IOException
	{
		for(int k = 0; k < dest.length; k++) dest[k] = in.readFloat();
	}

	/**
	 * Reads exactly len bytes and returns the Latin-1 text before the first NUL.
	 */
	public String decodeZeroTerminatedString(LittleEndianDataInputStream in, int len, boolean endianswap) throws IOException
	{
		byte[] b = new byte[len];
		in.readFully(b);
		int end = 0;
		while(end < len && b[end] != 0) end++;
		return new String(b, 0, end, "ISO-8859-1");
	}

	/**
	 * Links each joint of the animation to its parent and builds its reference matrices and
	 * position-key tangents; sizes this model's joint matrices.
	 */
	public void SetupJoints()
	{
		MS3DJoint[] joints = animation.joints;
		for(int i = 0; i < joints.length; i++)
		{
			MS3DJoint joint = joints[i];
			joint.parentIndex = -1;
			for(int k = 0; k < joints.length; k++)
			{
				if(joints[k].name.equals(joint.parentName)) joint.parentIndex = k;
			}
			joint.localRef = matrix(eulerQuaternion(joint.rotation), joint.position);
			// Parents come before their children in MilkShape files
			if(joint.parentIndex >= 0 && joint.parentIndex < i) joint.globalRef = multiply(joints[joint.parentIndex].globalRef, joint.localRef);
			else joint.globalRef = joint.localRef;
			joint.invGlobalRef = invertRigid(joint.globalRef);

			// Catmull-Rom tangents for inner keys, scaled to the neighbouring spans; end keys keep zero
			float[][] keys = joint.posKeys;
			joint.tangents = new MS3DTangent[keys.length];
			for(int k = 0; k < keys.length; k++)
			{
				joint.tangents[k] = new MS3DTangent();
				if(k > 0 && k < keys.length - 1)
				{
					float span = keys[k + 1][0] - keys[k - 1][0];
					if(span <= 0) continue;
					for(int c = 0; c < 3; c++)
					{
						float d = keys[k + 1][c + 1] - keys[k - 1][c + 1];
						joint.tangents[k].tangentIn[c] = d * (keys[k][0] - keys[k - 1][0]) / span;
						joint.tangents[k].tangentOut[c] = d * (keys[k + 1][0] - keys[k][0]) / span;
					}
				}
			}
		}
		jointFinal = new float[joints.length][];
		skin = new float[joints.length][];
	}

	/**
	 * Poses the joints at a frame: rotation keys are slerped, position keys Hermite-interpolated,
	 * both held at the first and last key. A negative frame, or no joints, gives the bind pose.
	 */
	public void setFrame(float frame)
	{
		if(frame < 0 || animation == null || animation.joints == null || animation.joints.length == 0)
		{
			bindPose = true;
			return;
		}
		MS3DJoint[] joints = animation.joints;
		if(skin == null || skin.length != joints.length) SetupJoints();
		for(int i = 0; i < joints.length; i++)
		{
			MS3DJoint joint = joints[i];
			float[] q = {0, 0, 0, 1};
			float[] pos = {0, 0, 0};
			int k = findKey(joint.rotKeys, frame);
			if(k >= 0)
			{
				float[] q0 = eulerQuaternion(joint.rotKeys[k]);
				if(k + 1 < joint.rotKeys.length) q = slerp(q0, eulerQuaternion(joint.rotKeys[k + 1]), fraction(joint.rotKeys, k, frame));
				else q = q0;
			}
			k = findKey(joint.posKeys, frame);
			if(k >= 0)
			{
				float[] p0 = joint.posKeys[k];
				if(k + 1 < joint.posKeys.length)
				{
					float[] p1 = joint.posKeys[k + 1];
					float u = fraction(joint.posKeys, k, frame);
					float h1 = 2 * u * u * u - 3 * u * u + 1, h2 = -2 * u * u * u + 3 * u * u, h3 = u * u * u - 2 * u * u + u, h4 = u * u * u - u * u;
					for(int c = 0; c < 3; c++)
						pos[c] = h1 * p0[c + 1] + h2 * p1[c + 1] + h3 * joint.tangents[k].tangentOut[c] + h4 * joint.tangents[k + 1].tangentIn[c];
				}
				else
				{
					for(int c = 0; c < 3; c++) pos[c] = p0[c + 1];
				}
			}
			float[] local = multiply(joint.localRef, matrix(q, pos));
			if(joint.parentIndex >= 0 && joint.parentIndex < i) jointFinal[i] = multiply(jointFinal[joint.parentIndex], local);
			else jointFinal[i] = local;
			skin[i] = multiply(jointFinal[i], joint.invGlobalRef);
		}
		bindPose = false;
	}

	/* Index of the last key at or before frame, 0 before the first key, -1 with no keys */
	private static int findKey(float[][] keys, float frame)
	{
		int k = keys.length - 1;
		while(k > 0 && keys[k][0] > frame) k--;
		return k;
	}

	/* How far frame is from key k towards key k+1, held to 0..1 */
	private static float fraction(float[][] keys, int k, float frame)
	{
		float span = keys[k + 1][0] - keys[k][0];
		if(span <= 0) return 0;
		return Math.max(0, Math.min(1, (frame - keys[k][0]) / span));
	}

	/**
	 * Skins every vertex of the model into vertexRealPos by its bones and weights (a plain copy in
	 * bind pose) and flags the buffers for upload.
	 */
	public void updateVertices()
	{
		ModelItem m = modelItem;
		float[] p = new float[3];
		for(int v = 0; v < m.vertexLocation.length; v++)
		{
			float[] out = m.vertexRealPos[v];
			float[] loc = m.vertexLocation[v];
			if(bindPose || m.vertexWeights == null)
			{
				transform(loc, m.vertexBoneId[v], out);
				continue;
			}
			int[] w = m.vertexWeights[v];
			// No weights at all means the first bone alone; the fourth bone takes what is left of 100
			boolean unweighted = w[0] == 0 && w[1] == 0 && w[2] == 0;
			out[0] = out[1] = out[2] = 0;
			for(int k = 0; k < 4; k++)
			{
				int bone = k == 0 ? m.vertexBoneId[v] : m.vertexBoneIds[v][k - 1];
				int weight = unweighted ? (k == 0 ? 100 : 0) : (k < 3 ? w[k] : 100 - w[0] - w[1] - w[2]);
				if(weight <= 0 || bone < 0) continue;
				transform(loc, bone, p);
				for(int c = 0; c < 3; c++) out[c] += p[c] * weight / 100f;
			}
		}
		vertexUpdated = true;
	}

	/* The position of a vertex tied to a bone in the current pose; unchanged in bind pose or with no such bone */
	private float[] transform(float[] loc, int bone, float[] out)
	{
		if(bindPose || bone < 0 || bone >= skin.length)
		{
			out[0] = loc[0];
			out[1] = loc[1];
			out[2] = loc[2];
		}
		else
		{
			float[] s = skin[bone];
			for(int r = 0; r < 3; r++) out[r] = s[r * 4] * loc[0] + s[r * 4 + 1] * loc[1] + s[r * 4 + 2] * loc[2] + s[r * 4 + 3];
		}
		return out;
	}

	/* The model whose mesh a buffer is built from: this one (-1) or a wielded item */
	private ModelItem source(int wieldIndex)
	{
		if(wieldIndex < 0) return modelItem;
		return wieldList.get(wieldIndex).model.modelItem;
	}

	/**
	 * Writes the corners of a group's triangles, 3 floats each. A wielded item's vertices follow
	 * this model's pose through the one bone MobBase tied them to.
	 */
	public void updateVertexBuff(float[] dest, int group, int wieldIndex)
	{
		ModelItem m = source(wieldIndex);
		float[] wielded = new float[3];
		int d = 0;
		for(int t : m.groups[group].triangleIndices)
		{
			for(int c = 0; c < 3; c++)
			{
				int v = m.triangleVertexIndices[t][c];
				float[] p = wieldIndex < 0 ? m.vertexRealPos[v] : transform(m.vertexLocation[v], m.vertexBoneId[v], wielded);
				dest[d++] = p[0];
				dest[d++] = p[1];
				dest[d++] = p[2];
			}
		}
	}

	/**
	 * Writes the texture coordinates of a group's triangle corners, s and t each.
	 */
	public void updateTexBuffer(float[] dest, int group, int wieldIndex)
	{
		ModelItem m = source(wieldIndex);
		int d = 0;
		for(int t : m.groups[group].triangleIndices)
		{
			for(int c = 0; c < 3; c++)
			{
				dest[d++] = m.triangleS[t][c];
				dest[d++] = m.triangleT[t][c];
			}
		}
	}

	/**
	 * Writes the normals of a group's triangle corners as stored in the file.
	 */
	public void updateNormalBuffer(float[] dest, int group)
	{
		int d = 0;
		for(int t : modelItem.groups[group].triangleIndices)
		{
			for(int c = 0; c < 3; c++)
			{
				float[] n = modelItem.triangleVertexNormals[t][c];
				dest[d++] = n[0];
				dest[d++] = n[1];
				dest[d++] = n[2];
			}
		}
	}

	/**
	 * Ground height (GL up) under a raw point, as Space passes it: GL x = -rawx, GL z = rawy. Only
	 * the groups of the level are tried when Space.levels has it, else all; the highest surface
	 * wins. Returns -999 off the mesh, or on an obstacle group when checkobstacle is set.
	 */
	public float getCollision(float rawx, float rawy, int level, boolean checkobstacle)
	{
		// Undo the transform the terrain is drawn with (its Position, then the item), rotations aside
		float x = -rawx, z = rawy, y0 = 0, scale = 1, itemscale = Space.rawscale;
		ModelItem terrain = Space.terrain;
		if(terrain != null && terrain.model == this)
		{
			if(terrain.parent != null)
			{
				x += terrain.parent.rawx;
				z += terrain.parent.rawz;
				y0 = -terrain.parent.rawy;
				scale = terrain.parent.scale;
			}
			x = x / scale + terrain.rawx;
			z = z / scale + terrain.rawz;
			y0 -= scale * terrain.rawy;
			itemscale *= terrain.scale;
		}
		x /= itemscale;
		z /= itemscale;

		if(checkobstacle && Space.obstacle != null)
		{
			for(int g : Space.obstacle)
			{
				if(!Float.isNaN(groupHeight(g, x, z))) return -999;
			}
		}
		float best = Float.NaN;
		if(Space.levels != null && level >= 0 && level < Space.levels.size())
		{
			for(int g : Space.levels.get(level)) best = higher(best, groupHeight(g, x, z));
		}
		else
		{
			for(int g = 0; g < modelItem.groups.length; g++) best = higher(best, groupHeight(g, x, z));
		}
		if(Float.isNaN(best)) return -999;
		return y0 + scale * itemscale * best;
	}

	private static float higher(float a, float b)
	{
		if(Float.isNaN(a) || b > a) return b;
		return a;
	}

	/* Highest height of a group's triangles over model point (x, z), NaN if none is under it */
	private float groupHeight(int group, float x, float z)
	{
		ModelItem m = modelItem;
		float best = Float.NaN;
		for(int t : m.groups[group].triangleIndices)
		{
			float[] a = m.vertexLocation[m.triangleVertexIndices[t][0]];
			float[] b = m.vertexLocation[m.triangleVertexIndices[t][1]];
			float[] c = m.vertexLocation[m.triangleVertexIndices[t][2]];
			float det = (b[2] - c[2]) * (a[0] - c[0]) + (c[0] - b[0]) * (a[2] - c[2]);
			if(det == 0) continue;
			float la = ((b[2] - c[2]) * (x - c[0]) + (c[0] - b[0]) * (z - c[2])) / det;
			float lb = ((c[2] - a[2]) * (x - c[0]) + (a[0] - c[0]) * (z - c[2])) / det;
			float lc = 1 - la - lb;
			if(la < 0 || lb < 0 || lc < 0) continue;
			best = higher(best, la * a[1] + lb * b[1] + lc * c[1]);
		}
		return best;
	}

	/* Quaternion {x, y, z, w} of Euler angles in radians, applied x first: R = Rz * Ry * Rx */
	private static float[] eulerQuaternion(float[] angles)
	{
		// angles may be a key row {frame, x, y, z}
		int o = angles.length - 3;
		double cx = Math.cos(angles[o] / 2), sx = Math.sin(angles[o] / 2);
		double cy = Math.cos(angles[o + 1] / 2), sy = Math.sin(angles[o + 1] / 2);
		double cz = Math.cos(angles[o + 2] / 2), sz = Math.sin(angles[o + 2] / 2);
		return new float[] {
			(float)(sx * cy * cz - cx * sy * sz),
			(float)(cx * sy * cz + sx * cy * sz),
			(float)(cx * cy * sz - sx * sy * cz),
			(float)(cx * cy * cz + sx * sy * sz)};
	}

	private static float[] slerp(float[] a, float[] b, float t)
	{
		double dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
		float sign = 1;
		if(dot < 0)
		{
			dot = -dot;
			sign = -1;
		}
		double wa = 1 - t, wb = t;
		if(dot < 0.9999)
		{
			double angle = Math.acos(dot);
			wa = Math.sin((1 - t) * angle) / Math.sin(angle);
			wb = Math.sin(t * angle) / Math.sin(angle);
		}
		float[] q = new float[4];
		for(int c = 0; c < 4; c++) q[c] = (float)(wa * a[c] + wb * sign * b[c]);
		float len = (float)Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
		for(int c = 0; c < 4; c++) q[c] /= len;
		return q;
	}

	/* 3x4 row-major matrix rotating by quaternion q, then moving by position */
	private static float[] matrix(float[] q, float[] position)
	{
		float x = q[0], y = q[1], z = q[2], w = q[3];
		return new float[] {
			1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w), position[0],
			2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w), position[1],
			2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y), position[2]};
	}

	private static float[] multiply(float[] a, float[] b)
	{
		float[] r = new float[12];
		for(int i = 0; i < 3; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				r[i * 4 + j] = a[i * 4] * b[j] + a[i * 4 + 1] * b[4 + j] + a[i * 4 + 2] * b[8 + j];
			}
			r[i * 4 + 3] += a[i * 4 + 3];
		}
		return r;
	}

	/* Inverse of a rotation plus translation: transposed rotation, translation moved back */
	private static float[] invertRigid(float[] m)
	{
		float[] r = new float[12];
		for(int i = 0; i < 3; i++)
		{
			for(int j = 0; j < 3; j++) r[i * 4 + j] = m[j * 4 + i];
			r[i * 4 + 3] = -(r[i * 4] * m[3] + r[i * 4 + 1] * m[7] + r[i * 4 + 2] * m[11]);
		}
		return r;
	}
}
