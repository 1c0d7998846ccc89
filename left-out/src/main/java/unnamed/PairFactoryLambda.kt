/*
 * Builds a new StateOwner from the two stored integers on each call.
 */
package unnamed

internal class PairFactoryLambda(private val first: Int, private val second: Int) : () -> StateOwner {
    override fun invoke(): StateOwner = StateOwner(first, second)
}
