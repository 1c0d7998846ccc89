/*
 * Passes p to the owner's predicate when one is set; with no predicate, every value passes.
 */
package unnamed

class NullableFilterLambda(
    val owner: FilterOwner
) : Function1<Any?, Boolean> {
    override fun invoke(p: Any?): Boolean {
        val predicate = this.owner.predicate
        if (predicate != null) {
            return predicate.matches(p)
        }
        return true
    }
}
