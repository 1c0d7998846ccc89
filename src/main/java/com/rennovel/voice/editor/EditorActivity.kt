/*
 * Editor screen that reads a project folder, project id and source from the launching intent and
 * passes them to the Compose EditorContent, with a half-transparent dark status bar and the screen
 * kept on.
 */
package com.rennovel.voice.editor

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import com.rennovel.base.activity.BaseActivity
import unnamed.EditorContent
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent

class EditorActivity : BaseActivity() {
    override val pageName: String = "/editor"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.argb(0x80, 0x1b, 0x1b, 0x1b)),
        )

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val url = intent.getStringExtra("project_folder")!!
        // A missing project_id, or one equal to -1, becomes null and the !! throws, so callers
        // must pass a real id.
        val projectId = intent.getIntExtra("project_id", -1).let { if (it == -1) null else it }!!
        val source = intent.getStringExtra("source")!!

        setContent {
            EditorContent(
                activity = this,
                projectFolder = url,
                projectId = projectId,
                recordId = source
            )
        }
    }
}
