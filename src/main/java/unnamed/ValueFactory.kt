package unnamed

import androidx.compose.foundation.ScrollState as ValueHolder2

/**
 * Every invocation returns a new ValueHolder2 built with the same index.
 */
class ValueFactory(val index: Int) : () -> Any {
    override fun invoke(): Any {
        return ValueHolder2(index)
    }
}
