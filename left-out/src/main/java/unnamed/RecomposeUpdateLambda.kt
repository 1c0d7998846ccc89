/*
 * Stores nine arguments and a flag value so that invoking it with a composer calls owner.Content
 * again with the same arguments.
 */
package unnamed

class RecomposeUpdateLambda(
    val owner: ComposeMeasureBlock,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val arg6: Any?,
    val arg7: Any?,
    val arg8: Any?,
    val arg9: Any?,
    val changedFlags: Int
) : (r81, Int) -> Unit {
    override fun invoke(composer: r81, changed: Int) {
        // The changed argument is not used; the flags come from the stored changedFlags passed
        // through aca.d, with the lowest bit set by or 1.
        owner.Content(
            arg1,
            arg2,
            arg3,
            arg4,
            arg5,
            arg6,
            arg7,
            arg8,
            arg9,
            composer,
            aca.d(changedFlags) or 1
        )
    }
}
