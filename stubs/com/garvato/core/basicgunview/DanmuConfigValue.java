// Stand-in for the host core's danmu renderer choice.
package com.garvato.core.basicgunview;

/**
 * How a room draws its danmu: on a canvas or on an OpenGL surface.
 */
public enum DanmuConfigValue {
    Canvas,
    OpenGLSurfaceView
}
