/*
 * Converts a numeric input to Float and writes it both to a ModifyBlockState field and to the
 * matching TimelineState action, with the pair chosen by kind. The state is always updated before
 * the editor.
 */
package unnamed

import kotlin.jvm.internal.Lambda
import unnamed.ModifyBlockState
import unnamed.TimelineState

class FloatValueLambda(
    @JvmField val state: ModifyBlockState,
    @JvmField val editor: TimelineState,
    @JvmField val kind: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

    fun applyValue(value: Float) {
        // Kinds 0 and 1 both set the volume, kind 2 sets the pitch, and every other kind stretches
        // the selected segment.
        when (kind) {
            0 -> {
                state.volume.update(value)
                editor.setSelectedVolume(value)
            }

            1 -> {
                state.volume.update(value)
                editor.setSelectedVolume(value)
            }

            2 -> {
                state.pitch.update(value)
                editor.setSelectedPitch(value)
            }

            else -> {
                state.stretch.update(value)
                editor.stretchSelectedSegment(value)
            }
        }
    }

    /**
     * Every kind takes the same path, so an input that is not a Number fails with
     * ClassCastException before anything is changed.
     */
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                applyValue((input as Number).toFloat())
                return Unit
            }

            1 -> {
                applyValue((input as Number).toFloat())
                return Unit
            }

            2 -> {
                applyValue((input as Number).toFloat())
                return Unit
            }

            else -> {
                applyValue((input as Number).toFloat())
                return Unit
            }
        }
    }
}
