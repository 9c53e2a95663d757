/*
 * Wraps a driver GL object in one type that implements GL10, GL11 and GL11Ext together, so a
 * caller holding it can use any of the three interfaces without casting. Each method passes its
 * arguments through unchanged and returns the driver's result, so caller and driver see exactly
 * the same calls in the same order. GL10 methods call the stored field directly. GL11 and GL11Ext
 * methods cast that field on every call, so a driver lacking one of those interfaces still builds
 * the wrapper but throws ClassCastException when such a method is first used. The stored field is
 * the only state, set once in the constructor.
 */
package com.evlalix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * The GL that GLSurfaceView hands the Renderer: every call goes on to the driver's GL, cast to
 * GL11 or GL11Ext for their methods (HudSpriteItem draws through those casts). Nothing reads
 * matrices back, so none are kept here and unbalanced push/pop is left to the driver.
 */
class MatrixTrackingGL implements GL, GL10, GL11, GL11Ext
{
	/**
	 * The driver object every method forwards to; it is final and never null after construction,
	 * and it is held as GL10 because the constructor only checks for that interface.
	 */
	private final GL10 mgl;

	/**
	 * Takes the GL object the platform supplies; the wrapper adds no state, so it can be built
	 * around that same object again without losing anything.
	 */
	public MatrixTrackingGL(GL gl)
	{
		// The cast throws ClassCastException right here if the given object is not a GL10, so a
		// wrong argument fails at construction rather than at the first draw.
		mgl = (GL10)gl;
	}

	/* GL10 */
	public int glGetError() { return mgl.glGetError(); }
	/**
	 * With GL_EXTENSIONS this returns the space-separated list of extensions, where support for
	 * the draw-texture and matrix-palette calls in the GL11Ext section is advertised.
	 */
	public String glGetString(int p0) { return mgl.glGetString(p0); }
	public void glActiveTexture(int p0) { mgl.glActiveTexture(p0); }
	public void glAlphaFunc(int p0, float p1) { mgl.glAlphaFunc(p0, p1); }
	public void glAlphaFuncx(int p0, int p1) { mgl.glAlphaFuncx(p0, p1); }
	/**
	 * Later texture parameter, image and draw-texture calls act on whichever texture was bound
	 * last, so this call has to come before them.
	 */
	public void glBindTexture(int p0, int p1) { mgl.glBindTexture(p0, p1); }
	public void glBlendFunc(int p0, int p1) { mgl.glBlendFunc(p0, p1); }
	public void glClear(int p0) { mgl.glClear(p0); }
	/**
	 * Takes colour components in the range 0 to 1; the colour is used only when glClear is later
	 * called with the colour buffer bit.
	 */
	public void glClearColor(float p0, float p1, float p2, float p3) { mgl.glClearColor(p0, p1, p2, p3); }
	/**
	 * Fixed-point variant in 16.16 format, where 1.0 is 65536: glClearColorx(65536, 0, 0, 65536)
	 * sets the same opaque red as glClearColor(1, 0, 0, 1).
	 */
	public void glClearColorx(int p0, int p1, int p2, int p3) { mgl.glClearColorx(p0, p1, p2, p3); }
	public void glClearDepthf(float p0) { mgl.glClearDepthf(p0); }
	public void glClearDepthx(int p0) { mgl.glClearDepthx(p0); }
	public void glClearStencil(int p0) { mgl.glClearStencil(p0); }
	public void glClientActiveTexture(int p0) { mgl.glClientActiveTexture(p0); }
	public void glColor4f(float p0, float p1, float p2, float p3) { mgl.glColor4f(p0, p1, p2, p3); }
	public void glColor4x(int p0, int p1, int p2, int p3) { mgl.glColor4x(p0, p1, p2, p3); }
	public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) { mgl.glColorMask(p0, p1, p2, p3); }
	/**
	 * With a client-side Buffer, the driver reads the data when glDrawArrays or glDrawElements
	 * runs, not at this call, so the buffer's contents and position must stay as they are until
	 * the draw.
	 */
	public void glColorPointer(int p0, int p1, int p2, Buffer p3) { mgl.glColorPointer(p0, p1, p2, p3); }
	public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, Buffer p7) { mgl.glCompressedTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
	public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { mgl.glCompressedTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
	public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { mgl.glCopyTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
	public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { mgl.glCopyTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7); }
	public void glCullFace(int p0) { mgl.glCullFace(p0); }
	/**
	 * Deletes p0 texture names read from the array starting at index p2; the names then no longer
	 * refer to texture objects.
	 */
	public void glDeleteTextures(int p0, int[] p1, int p2) { mgl.glDeleteTextures(p0, p1, p2); }
	public void glDeleteTextures(int p0, IntBuffer p1) { mgl.glDeleteTextures(p0, p1); }
	public void glDepthFunc(int p0) { mgl.glDepthFunc(p0); }
	public void glDepthMask(boolean p0) { mgl.glDepthMask(p0); }
	public void glDepthRangef(float p0, float p1) { mgl.glDepthRangef(p0, p1); }
	public void glDepthRangex(int p0, int p1) { mgl.glDepthRangex(p0, p1); }
	public void glDisable(int p0) { mgl.glDisable(p0); }
	public void glDisableClientState(int p0) { mgl.glDisableClientState(p0); }
	/**
	 * Draws p2 vertices starting at index p1 from every client array currently enabled with
	 * glEnableClientState.
	 */
	public void glDrawArrays(int p0, int p1, int p2) { mgl.glDrawArrays(p0, p1, p2); }
	/**
	 * The Buffer holds indices of the type given by p2, read from its current position; this form
	 * is for client memory, whereas the GL11 overload taking an int offset reads from a bound
	 * element buffer.
	 */
	public void glDrawElements(int p0, int p1, int p2, Buffer p3) { mgl.glDrawElements(p0, p1, p2, p3); }
	public void glEnable(int p0) { mgl.glEnable(p0); }
	public void glEnableClientState(int p0) { mgl.glEnableClientState(p0); }
	public void glFinish() { mgl.glFinish(); }
	public void glFlush() { mgl.glFlush(); }
	public void glFogf(int p0, float p1) { mgl.glFogf(p0, p1); }
	public void glFogfv(int p0, float[] p1, int p2) { mgl.glFogfv(p0, p1, p2); }
	public void glFogfv(int p0, FloatBuffer p1) { mgl.glFogfv(p0, p1); }
	public void glFogx(int p0, int p1) { mgl.glFogx(p0, p1); }
	public void glFogxv(int p0, int[] p1, int p2) { mgl.glFogxv(p0, p1, p2); }
	public void glFogxv(int p0, IntBuffer p1) { mgl.glFogxv(p0, p1); }
	public void glFrontFace(int p0) { mgl.glFrontFace(p0); }
	public void glFrustumf(float p0, float p1, float p2, float p3, float p4, float p5) { mgl.glFrustumf(p0, p1, p2, p3, p4, p5); }
	public void glFrustumx(int p0, int p1, int p2, int p3, int p4, int p5) { mgl.glFrustumx(p0, p1, p2, p3, p4, p5); }
	/**
	 * Writes p0 new texture names into the array from index p2 on; these names become texture
	 * objects only when they are first bound.
	 */
	public void glGenTextures(int p0, int[] p1, int p2) { mgl.glGenTextures(p0, p1, p2); }
	public void glGenTextures(int p0, IntBuffer p1) { mgl.glGenTextures(p0, p1); }
	/**
	 * Fills the array from index p2 with the queried state; the wrapper holds no copy of any
	 * state, so every query goes to the driver.
	 */
	public void glGetIntegerv(int p0, int[] p1, int p2) { mgl.glGetIntegerv(p0, p1, p2); }
	public void glGetIntegerv(int p0, IntBuffer p1) { mgl.glGetIntegerv(p0, p1); }
	public void glHint(int p0, int p1) { mgl.glHint(p0, p1); }
	public void glLightModelf(int p0, float p1) { mgl.glLightModelf(p0, p1); }
	public void glLightModelfv(int p0, float[] p1, int p2) { mgl.glLightModelfv(p0, p1, p2); }
	public void glLightModelfv(int p0, FloatBuffer p1) { mgl.glLightModelfv(p0, p1); }
	public void glLightModelx(int p0, int p1) { mgl.glLightModelx(p0, p1); }
	public void glLightModelxv(int p0, int[] p1, int p2) { mgl.glLightModelxv(p0, p1, p2); }
	public void glLightModelxv(int p0, IntBuffer p1) { mgl.glLightModelxv(p0, p1); }
	public void glLightf(int p0, int p1, float p2) { mgl.glLightf(p0, p1, p2); }
	public void glLightfv(int p0, int p1, float[] p2, int p3) { mgl.glLightfv(p0, p1, p2, p3); }
	public void glLightfv(int p0, int p1, FloatBuffer p2) { mgl.glLightfv(p0, p1, p2); }
	public void glLightx(int p0, int p1, int p2) { mgl.glLightx(p0, p1, p2); }
	public void glLightxv(int p0, int p1, int[] p2, int p3) { mgl.glLightxv(p0, p1, p2, p3); }
	public void glLightxv(int p0, int p1, IntBuffer p2) { mgl.glLightxv(p0, p1, p2); }
	public void glLineWidth(float p0) { mgl.glLineWidth(p0); }
	public void glLineWidthx(int p0) { mgl.glLineWidthx(p0); }
	/**
	 * Acts on the stack selected by the most recent glMatrixMode call, which the driver alone
	 * records.
	 */
	public void glLoadIdentity() { mgl.glLoadIdentity(); }
	public void glLoadMatrixf(float[] p0, int p1) { mgl.glLoadMatrixf(p0, p1); }
	public void glLoadMatrixf(FloatBuffer p0) { mgl.glLoadMatrixf(p0); }
	public void glLoadMatrixx(int[] p0, int p1) { mgl.glLoadMatrixx(p0, p1); }
	public void glLoadMatrixx(IntBuffer p0) { mgl.glLoadMatrixx(p0); }
	public void glLogicOp(int p0) { mgl.glLogicOp(p0); }
	public void glMaterialf(int p0, int p1, float p2) { mgl.glMaterialf(p0, p1, p2); }
	public void glMaterialfv(int p0, int p1, float[] p2, int p3) { mgl.glMaterialfv(p0, p1, p2, p3); }
	public void glMaterialfv(int p0, int p1, FloatBuffer p2) { mgl.glMaterialfv(p0, p1, p2); }
	public void glMaterialx(int p0, int p1, int p2) { mgl.glMaterialx(p0, p1, p2); }
	public void glMaterialxv(int p0, int p1, int[] p2, int p3) { mgl.glMaterialxv(p0, p1, p2, p3); }
	public void glMaterialxv(int p0, int p1, IntBuffer p2) { mgl.glMaterialxv(p0, p1, p2); }
	public void glMatrixMode(int p0) { mgl.glMatrixMode(p0); }
	public void glMultMatrixf(float[] p0, int p1) { mgl.glMultMatrixf(p0, p1); }
	public void glMultMatrixf(FloatBuffer p0) { mgl.glMultMatrixf(p0); }
	public void glMultMatrixx(int[] p0, int p1) { mgl.glMultMatrixx(p0, p1); }
	public void glMultMatrixx(IntBuffer p0) { mgl.glMultMatrixx(p0); }
	public void glMultiTexCoord4f(int p0, float p1, float p2, float p3, float p4) { mgl.glMultiTexCoord4f(p0, p1, p2, p3, p4); }
	public void glMultiTexCoord4x(int p0, int p1, int p2, int p3, int p4) { mgl.glMultiTexCoord4x(p0, p1, p2, p3, p4); }
	public void glNormal3f(float p0, float p1, float p2) { mgl.glNormal3f(p0, p1, p2); }
	public void glNormal3x(int p0, int p1, int p2) { mgl.glNormal3x(p0, p1, p2); }
	public void glNormalPointer(int p0, int p1, Buffer p2) { mgl.glNormalPointer(p0, p1, p2); }
	public void glOrthof(float p0, float p1, float p2, float p3, float p4, float p5) { mgl.glOrthof(p0, p1, p2, p3, p4, p5); }
	public void glOrthox(int p0, int p1, int p2, int p3, int p4, int p5) { mgl.glOrthox(p0, p1, p2, p3, p4, p5); }
	public void glPixelStorei(int p0, int p1) { mgl.glPixelStorei(p0, p1); }
	public void glPointSize(float p0) { mgl.glPointSize(p0); }
	public void glPointSizex(int p0) { mgl.glPointSizex(p0); }
	public void glPolygonOffset(float p0, float p1) { mgl.glPolygonOffset(p0, p1); }
	public void glPolygonOffsetx(int p0, int p1) { mgl.glPolygonOffsetx(p0, p1); }
	/**
	 * Pops the stack chosen by the current matrix mode, so switching modes between a push and its
	 * pop makes the two calls act on different stacks.
	 */
	public void glPopMatrix() { mgl.glPopMatrix(); }
	public void glPushMatrix() { mgl.glPushMatrix(); }
	public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, Buffer p6) { mgl.glReadPixels(p0, p1, p2, p3, p4, p5, p6); }
	/**
	 * Angle in degrees, counter-clockwise about the axis in a right-handed frame; MathLib bearings
	 * grow clockwise from +y instead, so a bearing b matches a rotation of 90 - b about +z:
	 * bearing 90 gives 0 and bearing 0 gives 90.
	 */
	public void glRotatef(float p0, float p1, float p2, float p3) { mgl.glRotatef(p0, p1, p2, p3); }
	public void glRotatex(int p0, int p1, int p2, int p3) { mgl.glRotatex(p0, p1, p2, p3); }
	public void glSampleCoverage(float p0, boolean p1) { mgl.glSampleCoverage(p0, p1); }
	public void glSampleCoveragex(int p0, boolean p1) { mgl.glSampleCoveragex(p0, p1); }
	public void glScalef(float p0, float p1, float p2) { mgl.glScalef(p0, p1, p2); }
	public void glScalex(int p0, int p1, int p2) { mgl.glScalex(p0, p1, p2); }
	public void glScissor(int p0, int p1, int p2, int p3) { mgl.glScissor(p0, p1, p2, p3); }
	public void glShadeModel(int p0) { mgl.glShadeModel(p0); }
	public void glStencilFunc(int p0, int p1, int p2) { mgl.glStencilFunc(p0, p1, p2); }
	public void glStencilMask(int p0) { mgl.glStencilMask(p0); }
	public void glStencilOp(int p0, int p1, int p2) { mgl.glStencilOp(p0, p1, p2); }
	/**
	 * The first argument is the number of coordinates per vertex (2 for flat sprites, for
	 * example), and the stride is in bytes, with 0 meaning tightly packed.
	 */
	public void glTexCoordPointer(int p0, int p1, int p2, Buffer p3) { mgl.glTexCoordPointer(p0, p1, p2, p3); }
	public void glTexEnvf(int p0, int p1, float p2) { mgl.glTexEnvf(p0, p1, p2); }
	public void glTexEnvfv(int p0, int p1, float[] p2, int p3) { mgl.glTexEnvfv(p0, p1, p2, p3); }
	public void glTexEnvfv(int p0, int p1, FloatBuffer p2) { mgl.glTexEnvfv(p0, p1, p2); }
	public void glTexEnvx(int p0, int p1, int p2) { mgl.glTexEnvx(p0, p1, p2); }
	public void glTexEnvxv(int p0, int p1, int[] p2, int p3) { mgl.glTexEnvxv(p0, p1, p2, p3); }
	public void glTexEnvxv(int p0, int p1, IntBuffer p2) { mgl.glTexEnvxv(p0, p1, p2); }
	/**
	 * In OpenGL ES 1.x core, width and height must be powers of two, so a 100-by-60 image would
	 * have to be placed in a 128-by-64 texture.
	 */
	public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { mgl.glTexImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
	public void glTexParameterf(int p0, int p1, float p2) { mgl.glTexParameterf(p0, p1, p2); }
	public void glTexParameterx(int p0, int p1, int p2) { mgl.glTexParameterx(p0, p1, p2); }
	public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, Buffer p8) { mgl.glTexSubImage2D(p0, p1, p2, p3, p4, p5, p6, p7, p8); }
	public void glTranslatef(float p0, float p1, float p2) { mgl.glTranslatef(p0, p1, p2); }
	public void glTranslatex(int p0, int p1, int p2) { mgl.glTranslatex(p0, p1, p2); }
	public void glVertexPointer(int p0, int p1, int p2, Buffer p3) { mgl.glVertexPointer(p0, p1, p2, p3); }
	/**
	 * Maps normalised device coordinates to window pixels with the origin at the bottom left; the
	 * draw-texture calls in the GL11Ext section use the same window coordinates.
	 */
	public void glViewport(int p0, int p1, int p2, int p3) { mgl.glViewport(p0, p1, p2, p3); }

	/* GL11 */
	public boolean glIsBuffer(int p0) { return ((GL11)mgl).glIsBuffer(p0); }
	/**
	 * Answers from the driver's current enable state, which reflects the last glEnable or
	 * glDisable for that capability.
	 */
	public boolean glIsEnabled(int p0) { return ((GL11)mgl).glIsEnabled(p0); }
	public boolean glIsTexture(int p0) { return ((GL11)mgl).glIsTexture(p0); }
	/**
	 * A buffer name from glGenBuffers must be bound here before glBufferData or glBufferSubData
	 * can fill it; binding 0 makes the pointer calls read client memory again.
	 */
	public void glBindBuffer(int p0, int p1) { ((GL11)mgl).glBindBuffer(p0, p1); }
	/**
	 * The size p1 is in bytes, not elements: twelve floats need 48 bytes, and the data is copied
	 * into the bound buffer object at this call.
	 */
	public void glBufferData(int p0, int p1, Buffer p2, int p3) { ((GL11)mgl).glBufferData(p0, p1, p2, p3); }
	public void glBufferSubData(int p0, int p1, int p2, Buffer p3) { ((GL11)mgl).glBufferSubData(p0, p1, p2, p3); }
	public void glClipPlanef(int p0, float[] p1, int p2) { ((GL11)mgl).glClipPlanef(p0, p1, p2); }
	public void glClipPlanef(int p0, FloatBuffer p1) { ((GL11)mgl).glClipPlanef(p0, p1); }
	public void glClipPlanex(int p0, int[] p1, int p2) { ((GL11)mgl).glClipPlanex(p0, p1, p2); }
	public void glClipPlanex(int p0, IntBuffer p1) { ((GL11)mgl).glClipPlanex(p0, p1); }
	public void glColor4ub(byte p0, byte p1, byte p2, byte p3) { ((GL11)mgl).glColor4ub(p0, p1, p2, p3); }
	/**
	 * This int overload treats p3 as a byte offset into the bound array buffer rather than as
	 * client memory, so a buffer must be bound with glBindBuffer beforehand.
	 */
	public void glColorPointer(int p0, int p1, int p2, int p3) { ((GL11)mgl).glColorPointer(p0, p1, p2, p3); }
	public void glDeleteBuffers(int p0, int[] p1, int p2) { ((GL11)mgl).glDeleteBuffers(p0, p1, p2); }
	public void glDeleteBuffers(int p0, IntBuffer p1) { ((GL11)mgl).glDeleteBuffers(p0, p1); }
	/**
	 * Here p3 is a byte offset into the element array buffer that is bound, for example 2 × 6 = 12
	 * to skip six unsigned short indices.
	 */
	public void glDrawElements(int p0, int p1, int p2, int p3) { ((GL11)mgl).glDrawElements(p0, p1, p2, p3); }
	/**
	 * Fills the array from index p2 with p0 new buffer names, for use with glBindBuffer.
	 */
	public void glGenBuffers(int p0, int[] p1, int p2) { ((GL11)mgl).glGenBuffers(p0, p1, p2); }
	public void glGenBuffers(int p0, IntBuffer p1) { ((GL11)mgl).glGenBuffers(p0, p1); }
	public void glGetBooleanv(int p0, boolean[] p1, int p2) { ((GL11)mgl).glGetBooleanv(p0, p1, p2); }
	public void glGetBooleanv(int p0, IntBuffer p1) { ((GL11)mgl).glGetBooleanv(p0, p1); }
	public void glGetBufferParameteriv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glGetBufferParameteriv(p0, p1, p2, p3); }
	public void glGetBufferParameteriv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glGetBufferParameteriv(p0, p1, p2); }
	public void glGetClipPlanef(int p0, float[] p1, int p2) { ((GL11)mgl).glGetClipPlanef(p0, p1, p2); }
	public void glGetClipPlanef(int p0, FloatBuffer p1) { ((GL11)mgl).glGetClipPlanef(p0, p1); }
	public void glGetClipPlanex(int p0, int[] p1, int p2) { ((GL11)mgl).glGetClipPlanex(p0, p1, p2); }
	public void glGetClipPlanex(int p0, IntBuffer p1) { ((GL11)mgl).glGetClipPlanex(p0, p1); }
	/**
	 * Returns values in 16.16 fixed point, so a stored 0.5 comes back as 32768.
	 */
	public void glGetFixedv(int p0, int[] p1, int p2) { ((GL11)mgl).glGetFixedv(p0, p1, p2); }
	public void glGetFixedv(int p0, IntBuffer p1) { ((GL11)mgl).glGetFixedv(p0, p1); }
	public void glGetFloatv(int p0, float[] p1, int p2) { ((GL11)mgl).glGetFloatv(p0, p1, p2); }
	public void glGetFloatv(int p0, FloatBuffer p1) { ((GL11)mgl).glGetFloatv(p0, p1); }
	public void glGetLightfv(int p0, int p1, float[] p2, int p3) { ((GL11)mgl).glGetLightfv(p0, p1, p2, p3); }
	public void glGetLightfv(int p0, int p1, FloatBuffer p2) { ((GL11)mgl).glGetLightfv(p0, p1, p2); }
	public void glGetLightxv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glGetLightxv(p0, p1, p2, p3); }
	public void glGetLightxv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glGetLightxv(p0, p1, p2); }
	public void glGetMaterialfv(int p0, int p1, float[] p2, int p3) { ((GL11)mgl).glGetMaterialfv(p0, p1, p2, p3); }
	public void glGetMaterialfv(int p0, int p1, FloatBuffer p2) { ((GL11)mgl).glGetMaterialfv(p0, p1, p2); }
	public void glGetMaterialxv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glGetMaterialxv(p0, p1, p2, p3); }
	public void glGetMaterialxv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glGetMaterialxv(p0, p1, p2); }
	public void glGetPointerv(int p0, Buffer[] p1) { ((GL11)mgl).glGetPointerv(p0, p1); }
	public void glGetTexEnviv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glGetTexEnviv(p0, p1, p2, p3); }
	public void glGetTexEnviv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glGetTexEnviv(p0, p1, p2); }
	public void glGetTexEnvxv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glGetTexEnvxv(p0, p1, p2, p3); }
	public void glGetTexEnvxv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glGetTexEnvxv(p0, p1, p2); }
	public void glGetTexParameterfv(int p0, int p1, float[] p2, int p3) { ((GL11)mgl).glGetTexParameterfv(p0, p1, p2, p3); }
	public void glGetTexParameterfv(int p0, int p1, FloatBuffer p2) { ((GL11)mgl).glGetTexParameterfv(p0, p1, p2); }
	public void glGetTexParameteriv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glGetTexParameteriv(p0, p1, p2, p3); }
	public void glGetTexParameteriv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glGetTexParameteriv(p0, p1, p2); }
	public void glGetTexParameterxv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glGetTexParameterxv(p0, p1, p2, p3); }
	public void glGetTexParameterxv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glGetTexParameterxv(p0, p1, p2); }
	public void glNormalPointer(int p0, int p1, int p2) { ((GL11)mgl).glNormalPointer(p0, p1, p2); }
	public void glPointParameterf(int p0, float p1) { ((GL11)mgl).glPointParameterf(p0, p1); }
	public void glPointParameterfv(int p0, float[] p1, int p2) { ((GL11)mgl).glPointParameterfv(p0, p1, p2); }
	public void glPointParameterfv(int p0, FloatBuffer p1) { ((GL11)mgl).glPointParameterfv(p0, p1); }
	public void glPointParameterx(int p0, int p1) { ((GL11)mgl).glPointParameterx(p0, p1); }
	public void glPointParameterxv(int p0, int[] p1, int p2) { ((GL11)mgl).glPointParameterxv(p0, p1, p2); }
	public void glPointParameterxv(int p0, IntBuffer p1) { ((GL11)mgl).glPointParameterxv(p0, p1); }
	/**
	 * Supplies one point size per vertex for point sprites; it works like the other pointer calls
	 * and has to be enabled as a client state.
	 */
	public void glPointSizePointerOES(int p0, int p1, Buffer p2) { ((GL11)mgl).glPointSizePointerOES(p0, p1, p2); }
	public void glTexCoordPointer(int p0, int p1, int p2, int p3) { ((GL11)mgl).glTexCoordPointer(p0, p1, p2, p3); }
	public void glTexEnvi(int p0, int p1, int p2) { ((GL11)mgl).glTexEnvi(p0, p1, p2); }
	public void glTexEnviv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glTexEnviv(p0, p1, p2, p3); }
	public void glTexEnviv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glTexEnviv(p0, p1, p2); }
	public void glTexParameterfv(int p0, int p1, float[] p2, int p3) { ((GL11)mgl).glTexParameterfv(p0, p1, p2, p3); }
	public void glTexParameterfv(int p0, int p1, FloatBuffer p2) { ((GL11)mgl).glTexParameterfv(p0, p1, p2); }
	public void glTexParameteri(int p0, int p1, int p2) { ((GL11)mgl).glTexParameteri(p0, p1, p2); }
	/**
	 * Besides the usual parameters, this array form takes GL_TEXTURE_CROP_RECT_OES with four ints
	 * (left, bottom, width, height in texels), which picks the part of the bound texture that the
	 * draw-texture calls copy.
	 */
	public void glTexParameteriv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glTexParameteriv(p0, p1, p2, p3); }
	public void glTexParameteriv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glTexParameteriv(p0, p1, p2); }
	public void glTexParameterxv(int p0, int p1, int[] p2, int p3) { ((GL11)mgl).glTexParameterxv(p0, p1, p2, p3); }
	public void glTexParameterxv(int p0, int p1, IntBuffer p2) { ((GL11)mgl).glTexParameterxv(p0, p1, p2); }
	/**
	 * Byte-offset form of glVertexPointer, which reads from the bound array buffer; mixing it with
	 * the Buffer form depends on which buffer, if any, is bound when each is called.
	 */
	public void glVertexPointer(int p0, int p1, int p2, int p3) { ((GL11)mgl).glVertexPointer(p0, p1, p2, p3); }

	/* GL11Ext */
	public void glCurrentPaletteMatrixOES(int p0) { ((GL11Ext)mgl).glCurrentPaletteMatrixOES(p0); }
	/**
	 * Draws the bound texture's crop rectangle as a screen-aligned rectangle in window
	 * coordinates, with no modelview or projection applied; z from 0 to 1 maps onto the depth
	 * range.
	 */
	public void glDrawTexfOES(float p0, float p1, float p2, float p3, float p4) { ((GL11Ext)mgl).glDrawTexfOES(p0, p1, p2, p3, p4); }
	public void glDrawTexfvOES(float[] p0, int p1) { ((GL11Ext)mgl).glDrawTexfvOES(p0, p1); }
	public void glDrawTexfvOES(FloatBuffer p0) { ((GL11Ext)mgl).glDrawTexfvOES(p0); }
	/**
	 * Integer form: glDrawTexiOES(10, 20, 0, 64, 32) fills a 64-by-32 pixel rectangle whose
	 * lower-left corner is 10 pixels right of and 20 pixels above the window's bottom-left corner.
	 */
	public void glDrawTexiOES(int p0, int p1, int p2, int p3, int p4) { ((GL11Ext)mgl).glDrawTexiOES(p0, p1, p2, p3, p4); }
	public void glDrawTexivOES(int[] p0, int p1) { ((GL11Ext)mgl).glDrawTexivOES(p0, p1); }
	public void glDrawTexivOES(IntBuffer p0) { ((GL11Ext)mgl).glDrawTexivOES(p0); }
	public void glDrawTexsOES(short p0, short p1, short p2, short p3, short p4) { ((GL11Ext)mgl).glDrawTexsOES(p0, p1, p2, p3, p4); }
	public void glDrawTexsvOES(ShortBuffer p0) { ((GL11Ext)mgl).glDrawTexsvOES(p0); }
	public void glDrawTexsvOES(short[] p0, int p1) { ((GL11Ext)mgl).glDrawTexsvOES(p0, p1); }
	/**
	 * Fixed-point form, so all five arguments are in 16.16: a width of 64 pixels is passed as 64 ×
	 * 65536 = 4194304.
	 */
	public void glDrawTexxOES(int p0, int p1, int p2, int p3, int p4) { ((GL11Ext)mgl).glDrawTexxOES(p0, p1, p2, p3, p4); }
	public void glDrawTexxvOES(int[] p0, int p1) { ((GL11Ext)mgl).glDrawTexxvOES(p0, p1); }
	public void glDrawTexxvOES(IntBuffer p0) { ((GL11Ext)mgl).glDrawTexxvOES(p0); }
	/**
	 * Copies the current modelview matrix into the palette slot chosen by
	 * glCurrentPaletteMatrixOES, so that slot has to be selected first.
	 */
	public void glLoadPaletteFromModelViewMatrixOES() { ((GL11Ext)mgl).glLoadPaletteFromModelViewMatrixOES(); }
	public void glMatrixIndexPointerOES(int p0, int p1, int p2, int p3) { ((GL11Ext)mgl).glMatrixIndexPointerOES(p0, p1, p2, p3); }
	public void glMatrixIndexPointerOES(int p0, int p1, int p2, Buffer p3) { ((GL11Ext)mgl).glMatrixIndexPointerOES(p0, p1, p2, p3); }
	public void glWeightPointerOES(int p0, int p1, int p2, int p3) { ((GL11Ext)mgl).glWeightPointerOES(p0, p1, p2, p3); }
	/**
	 * Per-vertex blend weights for the matrix palette; the matrix-index pointer above must
	 * describe the same vertices, since each weight pairs with one index.
	 */
	public void glWeightPointerOES(int p0, int p1, int p2, Buffer p3) { ((GL11Ext)mgl).glWeightPointerOES(p0, p1, p2, p3); }
}
