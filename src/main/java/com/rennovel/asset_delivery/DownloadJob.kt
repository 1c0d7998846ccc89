/*
 * Holds one asset's download state and turns its three fields into a string-keyed map.
 */
package com.rennovel.asset_delivery

import androidx.annotation.Keep

@Keep
data class DownloadJob(
  val assetId: String,
  var status: Int = 0,
  var progress: Double = 0.0,
) {
  fun asDictionary(): Map<String, Any> = mapOf(
    "assetId" to assetId,
    "status" to status,
    "progress" to progress,
  )
}
