/*
 * Re-runs ExportDialogs.exportDialog with the captured arguments and the supplied composer,
 * passing changed with its lowest bit forced on through ChangedFlags.update; the second invoke
 * argument is ignored.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class ComposeRecomposeLambda(
    val callback: Function0<*>,
    val maxExported: ExportQuota,
    val displayOptions: Boolean,
    val displayAt: DisplayAnchor,
    val content: Function2<*, *, *>,
    val changed: Int,
    val defaults: Int
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {
    override fun invoke(composer: Any?, changedArg: Any?) {
        ExportDialogs.exportDialog(callback, maxExported, displayOptions, displayAt, content, composer as UiComposer, ChangedFlags.update(changed or 1), defaults)
    }
}
