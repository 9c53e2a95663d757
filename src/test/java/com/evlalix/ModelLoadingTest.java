package com.evlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlalix.gl.StubGL;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

/**
 * MilkShape models (made with mkms3d.py, in src/test/resources/models) loaded, animated and used
 * as terrain through ModelItem, ActorItem and Space.
 * terrain.ms3d: groups floor (grass, 10x1x10, top at y 0), step (stone, 2x1x2 at x 3, top at 1)
 * and rock (stone, 1x1x1 at x -3, top at 1).
 * actor.ms3d: body (0..2 high) on joint root, head (2..3 high) on joint neck (at y 2, child of
 * root); every joint turns 90 degrees about y and rises 1 from frame 1 to frame 9.
 * sword.ms3d: one 0.2 box centred on (0, 2, 1).
 */
@RunWith(RobolectricTestRunner.class)
public class ModelLoadingTest {

	GL10 gl = new MatrixTrackingGL(StubGL.create());

	@Before
	public void setUp() {
		Misc.mContext = RuntimeEnvironment.getApplication();
		Misc.mudclient3D = new MudClient3D();
		Misc.loading = new Loading();
		Misc.textures = new TextureList(null);
	}

	static Element xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
	}

	/** True when the flat xyz array holds the point. */
	static boolean hasPoint(float[] xyz, float x, float y, float z) {
		for (int i = 0; i < xyz.length; i += 3) {
			if (Math.abs(xyz[i] - x) < 1e-4f && Math.abs(xyz[i + 1] - y) < 1e-4f && Math.abs(xyz[i + 2] - z) < 1e-4f) return true;
		}
		return false;
	}

	static float[] floats(java.nio.FloatBuffer buffer) {
		float[] out = new float[buffer.capacity()];
		buffer.duplicate().get(out);
		return out;
	}

	/**
	 * A model goes live with one texture per material, in material order, and its first draw
	 * uploads each group's triangles, normals and texture coordinates.
	 */
	@Test
	public void modelItemLoadsGroupsAndDrawsTheirTriangles() throws Exception {
		ModelItem source = new ModelItem(xml("<MODEL filename='models/terrain.ms3d'/>"));
		ModelItem item = source.clone();
		item.initialise(gl);
		assertTrue(item.live);
		assertEquals("step", item.groups[item.getGroupByName("step")].name);
		assertEquals("grass", item.textures.get(item.groups[0].materialIndex).name);
		assertEquals("stone", item.textures.get(item.groups[2].materialIndex).name);

		item.draw(gl, 0, true);
		float[] v = floats(item.vertexBuffer.get(0));
		assertEquals(12 * 9, v.length);
		// first triangle: the -x face of the floor, counter-clockwise from outside
		assertEquals(-5, v[0], 0);
		assertEquals(-1, v[1], 0);
		assertEquals(-5, v[2], 0);
		assertEquals(5, v[5], 0);
		assertEquals(0, v[7], 0);
		assertEquals(-1, floats(item.normalBuffer.get(0))[0], 0);
		float[] st = floats(item.texBuffer.get(0));
		assertEquals(0, st[0], 0);
		assertEquals(1, st[1], 0);
		assertTrue(hasPoint(floats(item.vertexBuffer.get(1)), 4, 1, 1));
	}

	/**
	 * Frames advance by whole intervals of wall-clock time; the skinned vertices follow their joints
	 * (the head through its parent too), and so does an item wielded on a bone. A second actor on
	 * the same, already decoded, animation keeps its own frame.
	 */
	@Test
	public void actorFramesMoveSkinnedVertices() throws Exception {
		Misc.actorAnimations = new ActorAnimations(xml("<ACTORANIMATIONS><ACTORANIMATIONSITEM name='man'>"
				+ "<ACTORANIMATION name='walk' filename='models/actor.ms3d' interval='100'/>"
				+ "</ACTORANIMATIONSITEM></ACTORANIMATIONS>"));
		ActorItem source = new ActorItem(xml("<ACTOR filename='models/actor.ms3d' animations='man' animation='walk'/>"));
		ActorItem actor = source.clone();
		actor.initialise(gl);
		ModelItem sword = new ModelItem(xml("<MODEL filename='models/sword.ms3d'/>")).clone();
		sword.loadModel();
		// as MobBase.wield does: every vertex on the wield bone (neck)
		for (int j = 0; j < sword.model.modelItem.vertexBoneId.length; j++) sword.model.modelItem.vertexBoneId[j] = 1;
		actor.model.wieldList = new ArrayList<ModelItem>();
		actor.model.wieldList.add(sword);
		assertEquals(9, actor.model.animation.totalFrames);
		assertTrue(hasPoint(actor.vertexArray.get(0), 0.5f, 0, 0.5f));

		actor.draw(gl, 0, true); // stamps the clock only
		actor.lasttick = System.currentTimeMillis() - 550; // 5 whole intervals
		actor.draw(gl, 0, true);
		assertEquals(5, actor.currentFrame, 0);
		// halfway between the keys: turned 45 degrees, risen 0.5
		assertTrue(hasPoint(actor.vertexArray.get(0), (float)Math.sqrt(0.5), 0.5f, 0));

		actor.lasttick = System.currentTimeMillis() - 450; // 4 more: the last key
		actor.draw(gl, 0, true);
		assertTrue(hasPoint(actor.vertexArray.get(0), 0.5f, 1, -0.5f));
		// neck: turned and risen with root, then again about itself
		assertTrue(hasPoint(actor.vertexArray.get(1), -0.5f, 5, -0.5f));
		assertTrue(hasPoint(sword.vertexArray.get(0), -0.1f, 4.1f, -1.1f));

		ActorItem other = source.clone();
		other.initialise(gl);
		other.draw(gl, 0, true);
		other.lasttick = System.currentTimeMillis() - 550;
		other.draw(gl, 0, true);
		assertTrue(hasPoint(other.vertexArray.get(0), (float)Math.sqrt(0.5), 0.5f, 0));
		assertTrue(hasPoint(actor.vertexArray.get(0), 0.5f, 1, -0.5f));
	}

	/**
	 * Ground height comes from the terrain's highest triangle under the point, or only from the
	 * groups of the given level; -999 off the mesh or, when asked, on an obstacle group. Heights and
	 * places scale with rawscale.
	 */
	@Test
	public void terrainGivesGroundHeightByLevelAndObstacle() throws Exception {
		new Space(xml("<SPACE rawscale='2' levels='a:floor,b:step' obstacle='rock'/>"));
		ModelItem terrain = new ModelItem(xml("<MODEL filename='models/terrain.ms3d'/>")).clone();
		terrain.loadModel();
		Space.setTerrain(terrain);

		assertEquals(2, Space.getCollisionHeight(3, 0.5f, -999, true), 1e-5f);
		assertEquals(0, Space.getCollisionHeight(3, 0.5f, 0, true), 1e-5f);
		assertEquals(2, Space.getCollisionHeight(3, 0.5f, 1, true), 1e-5f);
		assertEquals(-999, Space.getCollisionHeight(0, 0, 1, true), 0);
		assertEquals(-999, Space.getCollisionHeight(6, 0, -999, false), 0);
		assertEquals(-999, Space.getCollisionHeight(-3, 0.2f, 0, true), 0);
		assertEquals(0, Space.getCollisionHeight(-3, 0.2f, 0, false), 0);
		// an object 0.5 above the step is drawn at GL height 2 + 0.5 * rawscale
		assertEquals(-3, Space.getRawPosition(3, 0.5f, 0.5f, -999, false).y, 1e-5f);
	}
}
