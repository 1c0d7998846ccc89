/*
 * One function class serves two roles chosen by kind. Kind 0 takes a PackedSize, scales both of
 * its components through converter, repacks them and stores the result in offsetState. Any other
 * kind takes a center-supplying function and builds a MagnifierElement. That element's size-change
 * callback is a new kind-0 instance sharing the same converter and offsetState, so measured sizes
 * flow back into that state.
 */
package unnamed

import androidx.compose.foundation.MagnifierElement

class MagnifierFactory(
    private val converter: Scroll,
    private val offsetState: rh5,
    private val kind: Int
) :
    (Any?) -> Any? {
        override fun invoke(p1: Any?): Any? {
        val alt = p1
        return when (kind) {
            0 -> {
                val arg = (alt as PackedSize).packed
                val layoutIdOrThrow =
                    FloatFormatter.pack(converter.scale(PackedSize.first(arg)), converter.scale(PackedSize.second(arg)))
                offsetState.setValue(SizeValue(layoutIdOrThrow))
                Unit
            }
            else -> {
                val sourceCenter = MappedLambda(
                    (alt as Function0<*>),
                    1
                )
                val onSizeChanged = MagnifierFactory(converter, offsetState, 0)
                val style = MagnifierDefaults.style
                val platformStyle = ChunkReader.DEFAULT
                val size = PackedSize.DEFAULT
                MagnifierElement(
                    sourceCenter,
                    null,
                    onSizeChanged,
                    Float.NaN,
                    true,
                    size,
                    Float.NaN,
                    Float.NaN,
                    true,
                    platformStyle
                )
            }
        }
    }
}
