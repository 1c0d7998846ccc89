/*
 * Copies the touch position, progress and swipe edge out of a platform BackEvent once, at
 * construction, through the shared BackEventReader instance, so later changes to the event are not
 * seen.
 */
package unnamed

import android.window.BackEvent

class BackEventData(backEvent: BackEvent) {
    val progress: Float
    val swipeEdge: Int
    val touchX: Float
    val touchY: Float

    init {
        val helper = BackEventReader.instance
        this.touchX = helper.touchX(backEvent)
        this.touchY = helper.touchY(backEvent)
        this.progress = helper.progress(backEvent)
        this.swipeEdge = helper.swipeEdge(backEvent)
    }

    override fun toString(): String =
        "BackEventCompat{touchX=$touchX, touchY=$touchY, progress=$progress, swipeEdge=$swipeEdge}"
}
