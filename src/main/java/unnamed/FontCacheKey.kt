/*
 * Cache key that wraps a Compose Font. Equality and hashing depend only on the font, and toString
 * always prints loaderKey as null.
 */
package unnamed

import kotlin.jvm.internal.Intrinsics
import androidx.compose.ui.text.font.Font

public class FontCacheKey(public val font: Font) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FontCacheKey) {
            return false
        }
        other.let {
            if (!Intrinsics.areEqual(this.font, other.font)) {
                return false
            }
            // The null comparison is always true, so equal fonts alone decide equality.
            return null == null
        }
    }

    override fun hashCode(): Int {
        return this.font.hashCode() * 31
    }

    override fun toString(): String {
        return "Key(font=" + this.font + ", loaderKey=null)"
    }
}
