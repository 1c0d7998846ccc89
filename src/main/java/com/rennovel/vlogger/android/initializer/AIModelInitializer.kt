/*
 * Prepares AI model assets at startup, after DebugUtilInitializer. It sets the assets directory
 * under the app's files directory and loads the remote asset bundle description from a JSON file
 * shipped in the APK. In debug builds it rebuilds that bundle with a different base URL for all
 * four groups. It then copies every file in the segment_android asset folder into the assets
 * directory.
 */
package com.rennovel.vlogger.android.initializer

import android.content.Context
import com.rennovel.foundation.log.Log
import com.rennovel.foundation.util.DebugUtilInitializer
import com.rennovel.vlogger.android.data.AIModelDatasource
import java.io.File
import unnamed.ComponentInitializer
import unnamed.JsonHolder
import unnamed.AIModelAssets
import unnamed.BuildConfigFlags

class AIModelInitializer : ComponentInitializer {

    override fun dependencies() = listOf(DebugUtilInitializer::class.java)

    override fun create(context: Context) {
        val assetManager = context.assets
        AIModelAssets.assetsDir = File(context.filesDir, "assets")

        // The !! throws if the JSON parses to null, and open throws if the asset is missing, so
        // either failure stops startup instead of leaving the bundle unset.
        AIModelAssets.remoteAssetsBundle = JsonHolder.fromJson(
                AIModelDatasource.RemoteAssetsBundle::class.java,
                assetManager.open("remote_assets_global.json").bufferedReader().use { it.readText() }
        )!!

        // Debug builds load every asset group from the development bucket
        if (BuildConfigFlags.DEBUG) {
            // Each of the four groups keeps its three asset lists from the parsed bundle, and only
            // the first argument is replaced.
            AIModelAssets.remoteAssetsBundle = AIModelDatasource.RemoteAssetsBundle(
                    AIModelDatasource.RemoteAssetsResponse(
                            "https://assets-dev.example/assets/",
                            AIModelAssets.remoteAssetsBundle.first.firstAssets,
                            AIModelAssets.remoteAssetsBundle.first.secondAssets,
                            AIModelAssets.remoteAssetsBundle.first.thirdAssets
                    ),
                    AIModelDatasource.RemoteAssetsResponse(
                            "https://assets-dev.example/assets/",
                            AIModelAssets.remoteAssetsBundle.second.firstAssets,
                            AIModelAssets.remoteAssetsBundle.second.secondAssets,
                            AIModelAssets.remoteAssetsBundle.second.thirdAssets
                    ),
                    AIModelDatasource.RemoteAssetsResponse(
                            "https://assets-dev.example/assets/",
                            AIModelAssets.remoteAssetsBundle.third.firstAssets,
                            AIModelAssets.remoteAssetsBundle.third.secondAssets,
                            AIModelAssets.remoteAssetsBundle.third.thirdAssets
                    ),
                    AIModelDatasource.RemoteAssetsResponse(
                            "https://assets-dev.example/assets/",
                            AIModelAssets.remoteAssetsBundle.fourth.firstAssets,
                            AIModelAssets.remoteAssetsBundle.fourth.secondAssets,
                            AIModelAssets.remoteAssetsBundle.fourth.thirdAssets
                    )
            )
        }

        // mkdirs creates the directory and any missing parents, and does nothing harmful when it
        // already exists.
        AIModelAssets.assetsDirLazy.value.mkdirs()

        // When the listing is null, nothing is copied and no error is raised.
        context.assets.list("segment_android")?.forEach {
            val assetPath = "segment_android/$it"
            val destFile = File(AIModelAssets.assetsDirLazy.value, it)
            Log.debug(Log.Tag.Util, "copyAsset %s => %s", assetPath, destFile.absolutePath)
            // createNewFile returns false for an existing file, and outputStream then truncates
            // it, so every start overwrites earlier copies with the asset's current bytes.
            destFile.createNewFile()
            // use closes both streams even when copyTo throws.
            context.assets.open(assetPath).use { input ->
                destFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

}
