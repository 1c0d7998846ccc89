/*
 * Compiles two shader sources and links them into a GL program, using 0 as the failure result
 * throughout: each failed step logs the GL info log, deletes what it made and returns 0.
 * FrameRenderer checks for that 0 and throws, so a bad shader shows up there.
 */
package unnamed

import android.opengl.GLES20
import android.util.Log

/** Shader and program building for the video export's GL pass (out of AppUtils, which stays in left-out/). */
object GlUtil {
    fun compileShader(type: Int, source: String?): Int {
        val glCreateShader = GLES20.glCreateShader(type)
        checkGlError("glCreateShader type=$type")
        GLES20.glShaderSource(glCreateShader, source)
        GLES20.glCompileShader(glCreateShader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(glCreateShader, 35713, status, 0)
        // A zero status counts as a failed compile, so the shader is deleted and 0 is returned.
        return if (status[0] == 0) {
            Log.e("GlUtil", "Could not compile shader $type:")
            Log.e("GlUtil", " " + GLES20.glGetShaderInfoLog(glCreateShader))
            GLES20.glDeleteShader(glCreateShader)
            0
        } else glCreateShader
    }

    fun createGlProgram(str: String?, str2: String?): Int {
        val vertexShader: Int = compileShader(35633, str)
        if (vertexShader == 0) {
            return 0
        }
        val fragmentShader: Int = compileShader(35632, str2)
        // The vertex shader is deleted when the fragment one fails, so nothing is left behind.
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader)
            return 0
        }
        val glCreateProgram: Int = GLES20.glCreateProgram()
        checkGlError("glCreateProgram")
        if (glCreateProgram == 0) {
            Log.e("GlUtil", "Could not create program")
        }
        GLES20.glAttachShader(glCreateProgram, vertexShader)
        checkGlError("glAttachShader")
        GLES20.glAttachShader(glCreateProgram, fragmentShader)
        checkGlError("glAttachShader")
        GLES20.glLinkProgram(glCreateProgram)
        val status: IntArray = IntArray(1)
        GLES20.glGetProgramiv(glCreateProgram, 35714, status, 0)
        // Any link status other than 1 counts as a failure, and the program is deleted.
        return if (status[0] != 1) {
            Log.e("GlUtil", "Could not link program: ")
            Log.e("GlUtil", GLES20.glGetProgramInfoLog(glCreateProgram))
            GLES20.glDeleteProgram(glCreateProgram)
            0
        } else glCreateProgram
    }

    /**
     * Reads one pending GL error and only logs it, so callers carry on after an error.
     */
    fun checkGlError(str: String?) {
        var glError: Int
        glError = GLES20.glGetError()
        if (glError != 0) {
            Log.e("GLUtil", "$str. GL error: $glError")
        }
    }
}
