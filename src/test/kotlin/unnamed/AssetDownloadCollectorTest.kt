/*
 * Turns asset-pack state updates into AssetDownloadCollector reports. download registers a
 * listener that passes every state to collector.emit, fetches the pack, waits for the task and
 * drains the main looper, then returns the reports and the Job. Packs are served from the folder
 * named by the system property set in the test.
 */
package unnamed

import android.content.Context
import android.os.Looper
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 26: asset-pack progress becomes DownloadJob status maps, and a finished pack's files are at its location. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AssetDownloadCollectorTest {
    private val context = RuntimeEnvironment.getApplication() as Context

    private fun download(pack: String): Pair<List<Map<String, Any>>, Job> {
        val manager = AssetPackManagerFactory.getInstance(context)
        val reports = ArrayList<Map<String, Any>>()
        val job = Job()
        // The Job goes in through an ObjectRef; the test later checks it was cancelled once the
        // pack ended.
        val collector = AssetDownloadCollector({ reports += it.asDictionary() }, pack, kotlin.jvm.internal.Ref.ObjectRef<Job?>().apply { element = job }, manager, null)
        // emit is a suspend function, so the plain listener callback blocks on it.
        manager.registerListener { state -> runBlocking { collector.emit(state) } }
        val task = manager.fetch(listOf(pack))
        // Polls with no time limit.
        while (!task.isComplete) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        return reports to job
    }

    @Test
    fun packProgressAndFiles() {
        val served = File(context.cacheDir, "packs").apply { deleteRecursively() }
        // 100 + 300 bytes: progress is 0.25 or 0.75 after the first file, depending on which is
        // counted first, then 1.0.
        File(served, "segment_models/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }
        File(served, "segment_models/b.bin").writeBytes(ByteArray(300))
        System.setProperty("com.rennovel.assetpacks", served.path)

        val (reports, job) = download("segment_models")
        val progress = reports.filter { it["status"] == 2 }.map { it["progress"] as Double }
        assertEquals(2, progress.size)
        assertTrue(progress.last() == 1.0 && progress.first() in listOf(0.25, 0.75))
        assertEquals(mapOf("assetId" to "segment_models", "status" to 4, "progress" to 0.0), reports.last())
        assertTrue(job.isCancelled)
        val location = AssetPackManagerFactory.getInstance(context).getPackLocation("segment_models")!!
        assertEquals(300L, File(location.assetsPath(), "b.bin").length())

        val (missing, failedJob) = download("not_served")
        // An unserved pack yields a single status 5 report and still cancels its Job.
        assertEquals(listOf(5), missing.map { it["status"] })
        assertTrue(failedJob.isCancelled)
    }
}
