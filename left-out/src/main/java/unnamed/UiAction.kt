/*
 * Runs one of several small UI callbacks chosen by an integer kind, reading its arguments from
 * four untyped captured slots that each branch casts to the types it needs. The general
 * constructor stores the slots as given, while the transition constructor fixes kind 0 and places
 * its arguments where that branch reads them. invoke only delegates to run, so an instance can be
 * passed wherever a no-argument Unit function is expected.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.rennovel.foundation.log.Log.Tag
import kotlin.jvm.internal.Lambda

/**
 * Several small UI callbacks sharing one class; [kind] selects which one
 * runs and the four values are its captured arguments.
 */
class UiAction : Lambda<Unit>, Function0<Unit> {
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(kind: Int, first: Any?, second: Any?, third: Any?, fourth: Any?) : super(0) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Note the slot order: the end value goes into second and the holder into third, matching the
     * casts in kind 0.
     */
    constructor(from: Number, holder: TransitionState, to: Number, target: TransitionTarget) : super(0) {
        kind = 0
        first = from
        third = holder
        second = to
        fourth = target
    }

    fun run() {
        when (kind) {
            0 -> {
                val holder = third as TransitionState
                // Only a change of either end value restarts the transition; calling again with
                // the same from and to leaves the holder and its flags untouched.
                if (first != holder.initialValue || second != holder.targetValue) {
                    val from = first
                    val to = second
                    val target = fourth as TransitionTarget
                    holder.initialValue = from
                    holder.targetValue = to
                    holder.pendingBlock = TransitionBlock(target, holder.spec, from, to, null)
                    holder.host.invalidated.value = true
                    holder.finished = false
                    holder.started = true
                }
            }
            1 -> {
                val writer = first as CompositionWriter
                val state = writer.state
                val context = second as ContextMap
                val table = third as SlotTable
                // Each field changed below is saved first and restored in a finally block,
                // innermost first, so context, table, indices, pending and collecting get their
                // earlier values back even if replay throws.
                val savedContext = state.context
                state.context = context
                try {
                    val savedTable = writer.table
                    val savedIndices = writer.indices
                    val savedPending = writer.pending
                    // Indices and pending are cleared so replay runs against the given slot table
                    // without the writer's own saved values.
                    writer.indices = null
                    writer.pending = null
                    try {
                        writer.table = table
                        val savedCollecting = state.collecting
                        try {
                            state.collecting = false
                            CompositionWriter.replay(writer, null, null)
                        } finally {
                            state.collecting = savedCollecting
                        }
                    } finally {
                        writer.table = savedTable
                        writer.indices = savedIndices
                        writer.pending = savedPending
                    }
                } finally {
                    state.context = savedContext
                }
            }
            // Passes the callback, the dialog options and the layout direction on unchanged.
            2 -> (first as androidx.compose.ui.window.b).e(
                second as () -> Unit,
                third as DialogOptions,
                fourth as LayoutDir,
            )
            // The third callback runs only when the first value is an ExportFinished and the
            // second a ShareReady; any other pair runs the fourth.
            3 -> if (first is ExportFinished && second is ShareReady) {
                (third as () -> Unit).invoke()
            } else {
                (fourth as () -> Unit).invoke()
            }
            4 -> {
                val jobValue = second as MutableValue
                (jobValue.value as JobHandle?)?.cancel(null)
                jobValue.value = (first as JobScope).startJob(
                    block = WatchJob(third as Watcher, fourth as MutableValue, null),
                )
            }
            // Nothing happens while the toggle is visible; otherwise the three flags become false,
            // true and true.
            5 -> if (!((first as ToggleState).visible.value as Boolean)) {
                (second as MutableValue).value = false
                (third as MutableValue).value = true
                (fourth as MutableValue).value = true
            }
            6 -> {
                // The callback runs only with a non-null selection, but fourth is reset to false
                // in either case.
                val selection = first as Selection?
                if (selection != null) {
                    (second as (Any?, Any?) -> Any?).invoke(selection, (third as TextHolderImpl).current())
                }
                (fourth as MutableValue).value = false
            }
            else -> {
                // Every kind other than 0 to 6 lands here. A finished export hands its output and
                // true to the first callback, a failed one restarts the export from the activity
                // and string, and any other state only logs.
                logEvent(Tag.Project, "Retry Exporting")
                val export = fourth as ObservableValue<*>
                if (export.value is ExportFinished) {
                    val finished = export.value as ExportFinished
                    (first as (Any?, Any?) -> Any?).invoke(finished.output, true)
                } else if (export.value is ExportFailed) {
                    restartExport(second as AppCompatActivity, third as String)
                }
            }
        }
    }

    override fun invoke() {
        run()
    }
}
