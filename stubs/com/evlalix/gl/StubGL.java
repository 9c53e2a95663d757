// Stand-in for the device's OpenGL ES 1.x driver, the GL object that GLSurfaceView hands the
// renderer (before MudClient3D's GLWrapper wraps it). Under Robolectric there is no EGL surface, so
// the launcher passes this instead. It draws nothing; every call is accepted and answers 0, false
// or null, except the two whose output the code reads: glGenTextures gives new texture names, and
// glReadPixels fills the buffer with 0xFF, so Lights.testLights sees white and keeps lights on.
package com.evlalix.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class StubGL implements InvocationHandler {

	int names;

	/** A GL10, GL11 and GL11Ext driver that draws nothing. GL is listed too: Robolectric loads GL in its
	 * sandbox but GL10 (and GL10's own GL) from the class path, so GL10 alone does not make it a GL there. */
	public static GL create() {
		return (GL) Proxy.newProxyInstance(StubGL.class.getClassLoader(),
				new Class<?>[] { GL.class, GL10.class, GL11.class, GL11Ext.class }, new StubGL());
	}

	public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
		if (m.getDeclaringClass() == Object.class) return m.invoke(this, a);
		if (m.getName().equals("glGenTextures") && a[1] instanceof int[])
			for (int i = 0; i < (Integer) a[0]; i++) ((int[]) a[1])[(Integer) a[2] + i] = ++names;
		if (m.getName().equals("glReadPixels")) {
			ByteBuffer pixels = ((ByteBuffer) a[6]).duplicate();
			while (pixels.hasRemaining()) pixels.put((byte) 0xFF);
		}
		Class<?> t = m.getReturnType();
		return t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : null;
	}
}
