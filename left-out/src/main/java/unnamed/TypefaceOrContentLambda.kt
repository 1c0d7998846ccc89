/*
 * Serves as a four-argument callback in two modes picked by kind. Kind 0 runs a stored
 * three-argument content lambda through a ComposeRecorder unless the recorder lets it skip. Any
 * other kind resolves a Typeface from family, weight, style and synthesis through the target's
 * font resolver.
 */
package unnamed

import android.graphics.Typeface
import kotlin.jvm.internal.Lambda

class TypefaceOrContentLambda(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : Lambda<Any?>(4), (Any?, Any?, Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?, third: Any?, fourth: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = first as ItemScope
                (second as Number).toInt()
                val composer = third as ComposeRecorder
                var changed = (fourth as Number).toInt()
                // When none of the bits under 0xe are set, they are filled with 4 if the recorder
                // reports that the scope changed, and with 2 otherwise. Only those bits are passed
                // on to the content lambda.
                if ((changed and 0xe) == 0) {
                    changed = changed or (if ((composer as ComposeRecorderImpl).hasChanged(scope)) 4 else 2)
                }
                if ((changed and 0x28b) == 130 && (composer as ComposeRecorderImpl).canSkip()) {
                    (composer as ComposeRecorderImpl).skip()
                } else {
                    (target as (Any?, Any?, Any?) -> Any?).invoke(scope, composer, changed and 0xe)
                }
                return Unit
            }

            else -> {
                val family = first as FontFamilyValue
                val weight = second as FontWeightValue
                val style = (third as FontStyleValue).value
                val synthesis = (fourth as FontSynthesisValue).value
                val intrinsics = target as ParagraphIntrinsicsState
                val result = (intrinsics.fontResolver as FontResolver).resolve(family, weight, style, synthesis)
                val typeface: Typeface
                // Results other than FixedTypefaceLookup are wrapped in a TypefaceTrackerNode
                // linked to the previous resolvedTypefaces and stored as the new head, so each
                // such lookup grows that chain.
                if (result !is FixedTypefaceLookup) {
                    val tracker = TypefaceTrackerNode(result, intrinsics.resolvedTypefaces)
                    intrinsics.resolvedTypefaces = tracker
                    typeface = tracker.typeface as Typeface
                } else {
                    typeface = result.value as Typeface
                }
                return typeface
            }
        }
    }
}
