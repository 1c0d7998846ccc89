package androidx.compose.ui.node

import unnamed.CoroutineRunner
import unnamed.Event
import unnamed.Sentinel

object b {

    // Sentinel node, marked by flags of -1
    @JvmField
    val a = Sentinel().apply { flags = -1 }

    // 2: same element, 1: element can be updated in place, 0: element must be replaced
    @JvmStatic
    fun a(a: Event?, b: Event?): Int {
        return when {
            a == b -> 2
            CoroutineRunner.areCompatible(a, b) -> 1
            // A ForceUpdateElement still counts as updatable in place when its b field is
            // compatible with the new element.
            a is ForceUpdateElement && CoroutineRunner.areCompatible(a.b, b) -> 1
            else -> 0
        }
    }
}
