package unnamed

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Uploads (jobs 23, 24): a failed upload still finishes its request, so the log upload's in-flight count falls again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CacheTaskRunnerTest {
    @Test
    fun failedUploadStillFinishes() {
        val finished = CountDownLatch(1)
        CacheTaskRunner.enqueueForegroundTask(CacheRequest("b", "k", File("missing.txt"), CacheRequestType.Upload) { finished.countDown() })
        assertTrue(finished.await(10, TimeUnit.SECONDS))
    }
}
