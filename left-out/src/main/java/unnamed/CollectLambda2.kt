/*
 * Casts scope to ez7, which throws if it is another type, and passes I0 a we5 for owner.
 */
package unnamed

suspend fun collectLambda2(scope: ExecutionScope, owner: ye5) {
    (scope as ez7).I0(we5(owner, null))
}
