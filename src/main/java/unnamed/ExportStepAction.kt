/*
 * Picks one export-screen action by opcode and casts data and owner to the types that branch
 * expects; a mismatched pair fails with ClassCastException rather than being skipped.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.core.app.NotificationManagerCompat
import com.rennovel.base.bi.ButtonClick
import com.rennovel.foundation.log.Log
import com.rennovel.voice.export.VideoExportService
import java.io.File

/**
 * The export screen's actions (MultiStepLambda's opcodes 27, 28 and the default): 27 done (the result notification
 * goes, then owner runs and the route closes), 28 stop the export, any other clears the export's files and session.
 */
@Suppress("UNCHECKED_CAST")
class ExportStepAction(val opcode: Int, val data: Any?, val owner: Any?) : () -> Unit {
	override fun invoke() = runAction()

	fun runAction() {
		when (opcode) {
			27 -> {
				val activity = data as AppCompatActivity
				// Id 101 is the result notification that ExportNotificationObserver posts, so done
				// clears it before owner runs and the route closes.
				NotificationManagerCompat.from(activity).cancel(null, 101)
				(owner as () -> Any?).invoke()
				IntelligenceAnalytics.track(ButtonClick("/export_complete/done"), ButtonClick::class.java)
				FlutterRouter.close(null, null)
			}
			28 -> {
				(owner as MutableState<Any?>).value = false

				val context: Context = data as AppCompatActivity
				Log.info(Log.Tag.Project, "stop export service")
				val intent = Intent(context, VideoExportService::class.java)
				// The stop reaches VideoExportService as a startService intent whose action is
				// stopExportAction.
				intent.action = "stopExportAction"
				context.startService(intent)
			}
			else -> {
				val exporter = data as VideoExporter
				val context: Context = owner as AppCompatActivity
				// The folder is made if missing and then deleted with everything in it, so no
				// export output stays under filesDir/exportingVideo.
				val tempPath = String.format("%s/%s", context.filesDir, "exportingVideo")
				val tempDir = File(tempPath)
				if (!tempDir.exists()) {
					tempDir.mkdirs()
				}
				File(tempPath).deleteRecursively()
				// Both fields are nulled on the one session that sessionLazy holds, so a later
				// export sees neither the old job nor the old listener.
				val session = VideoExporter.sessionLazy.value as ExportSession
				session.job = null
				val previous = session.listener
				if (previous is ExportListener) {
				}
				session.listener = null
			}
		}
	}
}
