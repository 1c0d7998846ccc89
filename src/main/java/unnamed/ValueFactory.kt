package unnamed

import androidx.compose.foundation.ScrollState

/**
 * Every invocation returns a new ScrollState built with the same index.
 */
class ValueFactory(val index: Int) : () -> Any {
    override fun invoke(): Any {
        return ScrollState(index)
    }
}
