/*
 * Writes each incoming value into property when it differs from the current one, or when the
 * changed flag forces it.
 */
package unnamed

import kotlin.jvm.internal.Ref

class PropertyChangeLambda(
    val property: h65<Any?>,
    val changed: Ref.BooleanRef
) : Function1<Any?, Unit> {

    override fun invoke(changed: Any?) {
        val a = property.value
        val b = changed
        // A set flag forces one write and is then cleared.
        if (this.changed.element || (a == null && b != null) || (a != null && a != b)) {
            // 按值比较，如果有变更则通知
            this.changed.element = false
            property.value = b
        }
    }
}
