/*
 * Writes source.language into the state holder when invoked; both kind branches do the same thing.
 */
package unnamed

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class StateSetterLambda(
    val source: LanguageItemInfo,
    val state: rh5<String>,
    val kind: Int,
) : Lambda<kotlin.Unit>(0), Function0<kotlin.Unit> {
    override fun invoke() {
        when (kind) {
            0 -> state.value = source.language
            else -> state.value = source.language
        }
    }
}
