package unnamed

import com.rennovel.vlogger.android.data.AIModelDatasource
import java.io.File

/** The AI model assets: their folder (filesDir/assets) and the bundle that says where to fetch the rest. */
object AIModelAssets {
    lateinit var assetsDir: File

    lateinit var remoteAssetsBundle: AIModelDatasource.RemoteAssetsBundle

    var assetsDirLazy = lazy { assetsDir }
}

/** The build's constants; this is a release build. */
object BuildConfigFlags {
    const val DEBUG = false
}
