/*
 * A zero-argument function that does nothing, shared through a single instance.
 */
package unnamed

import kotlin.jvm.internal.Lambda

internal class UnitFunction : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {}

    companion object {
        val instance = UnitFunction()
    }
}
