/*
 * A single shared one-argument function that stores Unit under SettingsKeys.signal in the given
 * settings editor and returns Unit.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class SettingsUpdateLambda(arity: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {
    companion object {
        @JvmField
        val INSTANCE = SettingsUpdateLambda(1)
    }

    override fun invoke(p1: Any?): Any? {
        // The argument must be a SettingsEditor that is also a SettingsStore; otherwise one of the
        // two casts throws ClassCastException.
        val editor = p1 as SettingsEditor
        val key = SettingsKeys.signal
        val unit = Unit
        (editor as SettingsStore).set(key, unit)
        return unit
    }
}
