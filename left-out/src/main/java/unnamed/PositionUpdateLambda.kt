/*
 * An event handler that launches a PositionUpdateAction with the packed position in the owner's
 * scope and returns without waiting for it.
 */
package unnamed

class PositionUpdateLambda(val owner: PositionOwner) : suspend (EventScope, PositionValue) -> Unit {
    override suspend fun invoke(scope: EventScope, value: PositionValue) {
        val long = value.packedValue
        CoroutineRunner.launch(owner.scopeProvider.scope(), null, null, PositionUpdateAction(owner, long, null), 3)
    }
}
