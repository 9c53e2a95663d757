package com.evlalix;

import android.opengl.GLSurfaceView;

/**
 * Base of Renderer, which implements all three callbacks itself.
 */
public abstract class AbstractOpenGLRenderer implements GLSurfaceView.Renderer {
}
