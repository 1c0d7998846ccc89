/*
 * Routes many callbacks through one function object: kind selects how target and the argument are
 * cast and what invoke returns, such as true, Unit, a comparison result or a boolean. Kinds 3 and
 * 14 pass a Result to handleResult, and kinds 8 and 17 to 19 pass a throwable to onError, so both
 * helpers branch on the same kind field. Any kind outside 0 to 19 falls to the else branch, which
 * marks the cache store as having errors.
 */
package unnamed

import android.app.Service
import androidx.core.content.ContextCompat
import com.rennovel.export.base.BaseVideoExportService
import com.rennovel.foundation.log.Log.Tag
import com.rennovel.voice.model.serialization.RawAudioClip
import java.io.IOException

@Suppress("UNCHECKED_CAST")
class DispatchLambda(val target: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> { val event: Event = p1 as Event; (target as ObjectList<Any?>).add(event); true }
        1 -> {
            val draw: DrawTarget = p1 as DrawTarget
            val node = target as SnapshotDrawNode
            // Observing reads needs the owner that requireOwner finds from an attached host; a
            // detached host only records observePending.
            if (node.host.isAttached()) {
                OwnerLookup.requireOwner(node.host).snapshotObserver.observeReads(node, SnapshotDrawNode.onReadsChanged, HandlerCallback(9, node, draw))
                node.observePending = false
            } else {
                node.observePending = true
            }
            Unit
        }
        2 -> { p1 as Observer2; ObserverCallback(target as Observer, 6) }
        3 -> { handleResult(Result.success(p1)); Unit }
        4 -> { val param0 = p1 as Draw; val box = target as Holder; DrawOps.applyTo(param0, box.value); Unit }
        // Measures a copy of the arguments whose first field is null and returns the result's
        // value.
        5 -> { val param0 = p1 as ModifierArgs; val measurer = target as Measurer; measurer.measure(ModifierArgs(null, param0.spec, param0.style, param0.options, param0.cacheKey)).value }
        6 -> { InteropUtils.consume(p1); throw NullPointerException() }
        7 -> { val param0 = p1 as Scroll; (target as androidx.compose.ui.node.a).T(param0); Unit }
        8 -> { onError(p1 as Throwable?); Unit }
        9 -> {
            val param0 = p1 as String
            val filter = target as Filter
            val last = ArrayList<Any?>()
            for (group in (filter.groupsState.value as Map<*, *>).values) {
                last.addAll((group as Group).keys)
            }
            // True only when the string is absent from the base keys, every group's keys and the
            // extra keys; e.g. "a" with base keys ["a"] gives false.
            !(filter.baseKeys + last + (filter.extraKeysState.value as List<*>)).contains(param0)
        }
        10 -> { p1 as IOException?; (target as CacheJournal).hasErrors = true; Unit }
        11 -> { ExportNotificationObserver(target).onChanged(p1 as ExportStatus); Unit }
        // Orders clips by sortKey against the target clip: negative when the argument's key is
        // smaller.
        12 -> { val param0 = p1 as RawAudioClip; param0.sortKey.compareTo((target as RawAudioClip).sortKey) }
        13 -> { val param0 = p1 as List<String>; (target as PermissionRequester).request(param0.toTypedArray()); Unit }
        14 -> { handleResult(p1 as Result<Any?>); Unit }
        15 -> { val block: TimelineBlock = p1 as TimelineBlock; (target as TimelineState).queue.post(BlockTask(block)); Unit }
        16 -> { val param0 = (p1 as Number).toFloat(); ((target as Slider) as MutableFloatHolder).setFloat(param0); Unit }
        17 -> { onError(p1 as Throwable?); Unit }
        18 -> { onError(p1 as Throwable?); Unit }
        19 -> { onError(p1 as Throwable?); Unit }
        else -> { p1 as IOException; (target as CacheStore).hasErrors = true; Unit }
    }

    fun handleResult(result: Result<Any?>) {
        when (kind) {
            // compareAndSet lets only the first kind-3 result complete the signal; later calls
            // find the shared flag already true.
            3 -> { if (OnceFlag.flag.compareAndSet(false, true)) { (target as Signal).complete(Unit) } }
            else -> { (target as StringHolder).text = result.getOrNull() as String? ?: "" }
        }
    }

    fun onError(param0: Throwable?) {
        when (kind) {
            8 -> {
                if (param0 != null) {
                    (target as FileCache).events.post(FileDownloadFailure(param0))
                }
                val cache = target as FileCache
                // The target file's path is removed under the shared lock whether or not an error
                // was given.
                synchronized(FileCache.lock) { FileCache.activePaths.remove(cache.targetFile().absolutePath) }
            }
            17 -> (target as PendingContinuation).resumeWith(Result.success(Unit))
            18 -> (target as Closer).close()
            else -> (target as Disposable).dispose()
        }
    }
}
