package unnamed

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/** The audio helpers' access to the app. */
object AudioDefaults {
    val appContext: Lazy<Context> = KoinJavaComponent.inject(Context::class.java)

    /** Decodes the picked audio into a 44100 Hz stereo WAV at path. */
    suspend fun importAudio(uri: Uri, path: String): Result<Unit> = withContext(Dispatchers.IO) {
        AudioToWavConverter(uri, 44100, 2, path).convert(this)
    }
}
