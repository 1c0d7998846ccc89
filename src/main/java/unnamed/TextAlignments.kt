package unnamed

import android.text.Layout

/**
 * Left and right alignments, each resolved once when this object is first used.
 */
object TextAlignments {
    @JvmField
    val leftAlignment: Layout.Alignment
    @JvmField
    val rightAlignment: Layout.Alignment
        init {
            // ALIGN_LEFT and ALIGN_RIGHT are looked up by name; ALIGN_NORMAL stays if one is missing.
            var left = Layout.Alignment.ALIGN_NORMAL
            var right = Layout.Alignment.ALIGN_NORMAL
            for (it in Layout.Alignment.values()) {
                when (it.name) {
                    "ALIGN_LEFT" -> left = it
                    "ALIGN_RIGHT" -> right = it
                    else -> {}
                }
            }
            leftAlignment = left
            rightAlignment = right
        }
}
