/*
 * Calls fn1.I on repo twice, first with an OffsetDispatchLambda built from delayMs.a, then with a
 * ResultDispatchLambda holding pressScope.c().
 */
package unnamed

class BooleanDispatchLambda(
    val repo: jj1,
    val store: rh5,
    val prefs: zg5,
) : suspend (ib6, sq5) -> Unit {

    override suspend fun invoke(pressScope: ib6, delayMs: sq5) {
        fn1.I(repo, null, null, OffsetDispatchLambda(store, delayMs.a, prefs, null), 3)
        val value = pressScope.c()
        fn1.I(repo, null, null, ResultDispatchLambda(store, value, prefs, null), 3)
    }
}
