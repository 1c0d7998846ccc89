/*
 * Applies a cached shader to a paint. The shader is rebuilt on first use or when the size changes,
 * and is cleared for an empty size. Colour, shader and alpha are then written only when the
 * paint's value differs.
 */
package unnamed

import android.graphics.Shader

abstract class ShaderBrush : BrushBase() {
    private var shader: Shader? = null
    private var shaderSize: Long = DragTransferData.Unspecified

    abstract fun createShader(size: Long): Shader

    final override fun applyTo(alpha: Float, size: Long, p: PaintWrapper) {
        var shader = this.shader
        if (shader == null || !DragTransferData.areEqual(shaderSize, size)) {
            shader = if (DragTransferData.isEmpty(size)) {
                // No shader for an empty size; drop the cached one.
                this.shader = null
                shaderSize = DragTransferData.Unspecified
                null
            } else {
                createShader(size).also {
                    this.shader = it
                    shaderSize = size
                }
            }
        }

        val useColor = androidx.compose.ui.graphics.a.b(p.internalPaint.getColor()) == SizeOps.DefaultColor
        if (!useColor) {
            p.setColor(SizeOps.DefaultColor)
        }
        if (p.currentShader != shader) {
            p.setShader(shader)
        }

        // Paint alpha runs 0..255, so it is scaled to 0..1 before the comparison; 255 gives 1.0.
        val currentAlpha = p.internalPaint.getAlpha() / 255.0f
        if (alpha != currentAlpha) {
            p.setAlpha(alpha)
        }
    }
}
