package unnamed

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.ConditionVariable
import android.util.Size
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Draws the decoder's frames onto the encoder's input surface with OpenGL ES 2: the decoder renders to [surface]
 * (a SurfaceTexture), and each [draw] puts the latest frame on the output turned clockwise by rotation and scaled
 * into outputSize by fillMode. Made, used and released on the one thread that holds its EGL context.
 */
class FrameRenderer(output: Surface, outputSize: Size, sourceWidth: Int, sourceHeight: Int, rotation: Int, fillMode: Int) {
    private val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private val context: EGLContext
    private val eglSurface: EGLSurface
    private val program: Int
    private val texture: Int
    private val surfaceTexture: SurfaceTexture
    private val frameReady = ConditionVariable()
    private val mvpMatrix = FloatArray(16)
    private val stMatrix = FloatArray(16)
    // One quad over the whole output as a triangle strip: x, y, then the texture's u, v. GL reads it at each draw.
    private val quad = ByteBuffer.allocateDirect(QUAD.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD)

    /** Where the decoder renders its frames. */
    val surface: Surface

    init {
        val version = IntArray(2)
        check(EGL14.eglInitialize(display, version, 0, version, 1)) { "eglInitialize failed" }
        // An RGB888 ES 2 config that the encoder's surface can take (recordable).
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        check(EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) { "no recordable EGL config" }
        context = EGL14.eglCreateContext(
            display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], output, intArrayOf(EGL14.EGL_NONE), 0)
        check(EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) { "eglMakeCurrent failed" }

        program = GlUtil.createGlProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        check(program != 0) { "the GL program did not build" }
        GLES20.glUseProgram(program)

        val position = GLES20.glGetAttribLocation(program, "aPosition")
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        val textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord")
        quad.position(2)
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(textureCoord)

        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        texture = textures[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        // This thread has no looper, so the frame callback comes on the main looper and opens frameReady.
        surfaceTexture = SurfaceTexture(texture)
        surfaceTexture.setOnFrameAvailableListener { frameReady.open() }
        surface = Surface(surfaceTexture)

        // The source as shown (width and height swapped for a quarter turn), scaled to fit inside the output with
        // black bars (fillMode 0) or to cover it, cropping what overflows (any other fillMode). Nothing in the app
        // defines fillMode's values, so its default 0 is taken as fit, which loses no part of the picture.
        val width = outputSize.width.toFloat()
        val height = outputSize.height.toFloat()
        val turned = rotation % 180 != 0
        val shownWidth = (if (turned) sourceHeight else sourceWidth).toFloat()
        val shownHeight = (if (turned) sourceWidth else sourceHeight).toFloat()
        val scale = if (fillMode == 0) minOf(width / shownWidth, height / shownHeight)
        else maxOf(width / shownWidth, height / shownHeight)
        // Column-major, applied to the quad as scale * rotation: a turn of -rotation about z is clockwise.
        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.scaleM(mvpMatrix, 0, shownWidth * scale / width, shownHeight * scale / height, 1f)
        Matrix.rotateM(mvpMatrix, 0, -rotation.toFloat(), 0f, 0f, 1f)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0)
        GLES20.glViewport(0, 0, outputSize.width, outputSize.height)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
    }

    /**
     * Waits for the frame that the decoder has just rendered, draws it and hands it to the encoder with the
     * presentation time timeNs.
     */
    fun draw(timeNs: Long) {
        check(frameReady.block(FRAME_TIMEOUT_MS)) { "no decoded frame in $FRAME_TIMEOUT_MS ms" }
        frameReady.close()
        surfaceTexture.updateTexImage()
        surfaceTexture.getTransformMatrix(stMatrix)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, timeNs)
        EGL14.eglSwapBuffers(display, eglSurface)
    }

    /** Releases the SurfaceTexture and the EGL context and surface (not the encoder's surface). */
    fun release() {
        surface.release()
        surfaceTexture.release()
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, eglSurface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglReleaseThread()
        EGL14.eglTerminate(display)
    }

    private companion object {
        const val FRAME_TIMEOUT_MS = 2_500L
        val QUAD = floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f)
        const val VERTEX_SHADER = """uniform mat4 uMVPMatrix;
uniform mat4 uSTMatrix;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = (uSTMatrix * aTextureCoord).xy;
}
"""
        const val FRAGMENT_SHADER = """#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
void main() {
    gl_FragColor = texture2D(sTexture, vTextureCoord);
}
"""
    }
}
