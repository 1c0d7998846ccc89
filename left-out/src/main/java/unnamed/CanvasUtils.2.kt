package unnamed

import android.graphics.Canvas

object CanvasUtils {
    @JvmStatic
    fun ComposeCanvas.toAndroidCanvas(): Canvas = (this as AndroidCanvas).canvas

    @JvmField
    val sharedCanvas = Canvas()
}
