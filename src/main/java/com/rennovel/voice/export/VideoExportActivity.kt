/*
 * Starts a video export screen. It reads the video URI, project folder, the export_bgm_path string
 * and a ClipInfo config from the launching Intent. It then creates a VideoExporter from its shared
 * factory with a new export ID and hands it these values. Finally it sets the Compose export
 * screen; without a project folder the activity closes instead.
 */
package com.rennovel.voice.export

import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.rennovel.base.activity.BaseActivity
import java.io.Serializable
import java.util.UUID
import unnamed.ClipInfo
import unnamed.ExportKeys
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.currentComposer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import unnamed.ExportScreenContent
import unnamed.VideoExporter

/**
 * 视频导出活动
 */
class VideoExportActivity : BaseActivity() {

    private lateinit var viewModel: VideoExporter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 启用沉浸式布局，状态栏使用半透明深色遮罩
        val statusBarColor = Color.argb(128, 27, 27, 27)
        enableEdgeToEdge(SystemBarStyle.dark(statusBarColor))

        // 从 Intent 中获取导出参数
        val videoPathStr = intent.getStringExtra("export_video_path")
        // The video URI is optional: a missing extra leaves it null, and that null is passed on to
        // both the exporter and the screen.
        val videoUri = videoPathStr?.let { Uri.parse(it) }
        val projectFolder = intent.getStringExtra("export_project_folder")
        val bgmUri = intent.getStringExtra("export_bgm_path")

        // The project folder is the only required extra; without it the activity finishes and
        // returns before any exporter is created.
        if (projectFolder == null) {
            finish()
            return
        }

        // A fresh random ID per launch goes both into the exporter's creation extras and to the
        // export screen.
        val exportId = UUID.randomUUID().toString()

        // 创建 ViewModel
        val factory: ViewModelProvider.Factory = VideoExporter.factory.value
        val extras = MutableCreationExtras()
        extras[ExportKeys.EXPORT_ID] = exportId
        viewModel = factory.create(VideoExporter::class, extras)

        viewModel.sourceUri = videoUri
        viewModel.sourcePath = bgmUri
        viewModel.projectFolder = projectFolder

        // 恢复导出配置
        val clipInfo: Serializable? = if (Build.VERSION.SDK_INT >= 33) {
            // API 33 and above use the typed overload; older versions use the untyped call with a
            // safe cast, which gives null for a missing or mismatched extra.
            intent.getSerializableExtra("export_config", ClipInfo::class.java)
        } else {
            intent.getSerializableExtra("export_config") as? ClipInfo
        }
        viewModel.clipInfo = clipInfo as ClipInfo?

        setContent { ExportScreenContent(this, videoUri, exportId, 1).invoke(currentComposer, 0) }
    }
}
