/*
 * Acts as a cache key that matches only when the drawable, the circular flag and the scale mode
 * all match.
 */
package unnamed

import android.graphics.drawable.Drawable

class DrawableCacheKey(
    val drawable: Drawable,
    val isCircular: Boolean,
    val scale: ContentScaleMode
) : DrawableKeyBase() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrawableCacheKey) return false
        // The drawable is compared with equals, but the scale mode is compared by identity, so
        // only the very same scale instance can match.
        return drawable == other.drawable &&
            isCircular == other.isCircular &&
            scale === other.scale
    }

    override fun hashCode(): Int {
        // The circular flag is folded into the drawable hash times 31 through HashUtil, and the
        // scale hash is added last.
        return HashUtil.combineHashBoolean(
            isCircular,
            drawable.hashCode() * 31,
            31
        ) + scale.hashCode()
    }
}
