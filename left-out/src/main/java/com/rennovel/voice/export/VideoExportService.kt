package com.rennovel.voice.export

import com.rennovel.export.base.BaseVideoExportService
import com.rennovel.voice.R
import unnamed.ExportKeys
import unnamed.ExportListener
import unnamed.VideoExporter
import unnamed.su8
import unnamed.ug5

/**
 * 视频导出服务
 *
 * 继承自 BaseVideoExportService，实现主应用特定的通知配置。
 */
class VideoExportService : BaseVideoExportService() {

    override fun getNotificationIcon(): Int = R.drawable.ic_launcher_monochrome
    override fun getNotificationTitle(): Int = R.string.export_exporting

    override fun prepareNotifications() {
    }

    /**
     * This builds the exporter the same way VideoExportActivity does. The ID goes through the
     * creation extras, so both sides get the same ID.
     */
    override fun createExporter(exportId: String): ExportListener {
        val factory: su8 = VideoExporter.factory.value
        val extras = ug5(0)
        extras.b(ExportKeys.EXPORT_ID, exportId)
        return factory.c(VideoExporter::class.java, extras)
    }
}
