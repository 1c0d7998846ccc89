package com.rennovel.vlogger.android.data

/** Where the AI model assets are fetched from: four groups, each a base URL and three lists of file names. */
object AIModelDatasource {
    data class RemoteAssetsResponse(
        val url: String,
        val firstAssets: List<String>,
        val secondAssets: List<String>,
        val thirdAssets: List<String>,
    )

    data class RemoteAssetsBundle(
        val first: RemoteAssetsResponse,
        val second: RemoteAssetsResponse,
        val third: RemoteAssetsResponse,
        val fourth: RemoteAssetsResponse,
    )
}
