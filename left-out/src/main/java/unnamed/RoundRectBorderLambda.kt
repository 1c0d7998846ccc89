/*
 * Draws the children of a LayeredDrawScope first and then paints a round rect with the captured
 * brush over them. When filled, the rect is painted from center alone with no color filter. An
 * unfilled rect whose center x is below radius is drawn inside a clip inset by strokeWidth.
 * Otherwise it uses topLeft, drawSize, colorFilter and a value combined from radius and center.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class RoundRectBorderLambda(
    val filled: Boolean,
    val brush: vn0,
    val center: Long,
    val radius: Float,
    val strokeWidth: Float,
    val topLeft: Long,
    val drawSize: Long,
    val colorFilter: zv7?
) : Lambda<Unit>(1), Function1<nf1, Unit>{


    override fun invoke(scope: nf1) {
        val drawScope = scope as LayeredDrawScope
        drawScope.drawChildren()

        if (!filled ) {
            // The clip spans from strokeWidth on the left and top to width minus strokeWidth and
            // height minus strokeWidth.
            if(OffsetUtils.x(center) < radius){
                // Clip to the inner area before drawing the round rect
                val inset = strokeWidth
                val paintScope = drawScope.paintScope
                val right = DragTransferData.width(paintScope.currentSize())
                val bottom = DragTransferData.height(paintScope.currentSize()) - strokeWidth
                val session = paintScope.session
                // The session size is saved alongside the canvas state and restored after
                // restore(), so neither the clip nor a size change reaches later drawing.
                val savedSize = session.size()
                session.canvas().save()
                session.transform.session.canvas().clip(inset, inset, right - strokeWidth, bottom, 0)
                paintRoundRect(drawScope, brush, 0L, 0L, center, null, 246)
                session.canvas().restore()
                session.setSize(savedSize)
            }else{
                paintRoundRect(drawScope,brush, topLeft, drawSize,androidx.compose.foundation.a.m(radius,center), colorFilter ,208)
            }
        } else {
            paintRoundRect(drawScope, brush, 0L, 0L, center, null, 246)
        }
    }

}
