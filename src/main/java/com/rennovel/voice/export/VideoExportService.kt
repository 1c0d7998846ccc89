/*
 * Export service that supplies notification icon and title resources. It builds each exporter as a
 * VideoExporter from the shared factory, passing the given export ID through the creation extras;
 * prepareNotifications does nothing here.
 */
package com.rennovel.voice.export

import com.rennovel.export.base.BaseVideoExportService
import com.rennovel.voice.R
import unnamed.ExportKeys
import unnamed.ExportListener
import unnamed.VideoExporter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras

/**
 * 视频导出服务
 *
 * 继承自 BaseVideoExportService，实现主应用特定的通知配置。
 */
class VideoExportService : BaseVideoExportService() {

    override val notificationIcon: Int = R.drawable.ic_launcher_monochrome
    override val notificationTitle: Int = R.string.export_exporting

    override fun prepareNotifications() {
    }

    override fun createExporter(exportId: String): ExportListener {
        val factory: ViewModelProvider.Factory = VideoExporter.factory.value
        val extras = MutableCreationExtras()
        extras[ExportKeys.EXPORT_ID] = exportId
        return factory.create(VideoExporter::class, extras)
    }
}
