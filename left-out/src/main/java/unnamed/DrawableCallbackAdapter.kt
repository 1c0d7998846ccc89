/*
 * Routes Drawable.Callback events by kind. Kind 0 forwards scheduling to a Drawable.Callback
 * target that may be null and ignores invalidation. Kind 1 maps every event onto the np target's
 * own self methods. Any other kind updates the ad2 painter's state fields and schedules through
 * the Handler held in cd2.a.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.os.Handler

class DrawableCallbackAdapter(
    val target: Any?,
    val kind: Int
) : Drawable.Callback {

    override fun invalidateDrawable(drawable: Drawable) {
        when (kind) {
            0 -> {}
            1 -> (target as np).invalidateSelf()
            else -> {
                val painter = target as ad2
                // Each invalidation raises the value in x by one, so it changes every time even
                // when the size stays the same.
                val tick = (painter.x.value as Number).toInt() + 1
                painter.x.value = tick
                val source = painter.w
                // Unknown intrinsic dimensions map to an unspecified size
                val size = if (source.intrinsicWidth >= 0 && source.intrinsicHeight >= 0) {
                    ij3.d(source.intrinsicWidth, source.intrinsicHeight)
                } else {
                    rh7.c
                }
                painter.y.value = rh7(size)
            }
        }
    }

    override fun scheduleDrawable(drawable: Drawable, runnable: Runnable, time: Long) {
        when (kind) {
            0 -> (target as Drawable.Callback?)?.scheduleDrawable(drawable, runnable, time)
            1 -> (target as np).scheduleSelf(runnable, time)
            else -> {
                val handler = cd2.a.value as Handler
                // postAtTime reads time on the uptime clock, which is the same base
                // Drawable.scheduleSelf uses.
                handler.postAtTime(runnable, time)
            }
        }
    }

    override fun unscheduleDrawable(drawable: Drawable, runnable: Runnable) {
        when (kind) {
            0 -> (target as Drawable.Callback?)?.unscheduleDrawable(drawable, runnable)
            1 -> (target as np).unscheduleSelf(runnable)
            else -> {
                val handler = cd2.a.value as Handler
                // This removes every pending post of this runnable from that handler, not just one
                // of them.
                handler.removeCallbacks(runnable)
            }
        }
    }
}
