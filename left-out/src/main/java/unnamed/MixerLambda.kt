/*
 * Captures ten arguments and a flags value so that a later call with a composer forwards them all
 * to owner.invokeBlock.
 */
package unnamed

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class MixerLambda(
    val owner: ComposeMeasureBlock,
    val arg0: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val arg6: Any?,
    val arg7: Any?,
    val arg8: Any?,
    val arg9: Any?,
    val flags: Int,
) : Lambda<kotlin.Unit>(2), Function2<r81?, Int, kotlin.Unit> {
    /**
     * The Int argument is ignored; flags is sent twice, once with bit 0 set, so 4 goes out as 5
     * and 4.
     */
    override fun invoke(composer: r81?, i: Int) {
        owner.invokeBlock(
            arg0, arg1, arg2, arg3, arg4,
            arg5, arg6, arg7, arg8, arg9,
            composer, flags or 1, flags,
        )
    }
}
