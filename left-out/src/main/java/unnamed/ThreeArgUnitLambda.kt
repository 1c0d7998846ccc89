/*
 * A four-argument callback that ignores every argument and returns Unit.
 */
package unnamed

object ThreeArgUnitLambda : (bp, nj5, r81, Int) -> Unit {
    override fun invoke(
        scope: bp,
        entry: nj5,
        composer: r81,
        flags: Int,
    ) = Unit
}
