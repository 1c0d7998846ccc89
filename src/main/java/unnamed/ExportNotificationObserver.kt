package unnamed

import android.app.Service
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.rennovel.export.base.BaseVideoExportService
import com.rennovel.foundation.log.Log
import com.rennovel.foundation.log.Log.Tag

/**
 * The export service's notifications (DispatchLambda kind 11): the progress (id 100) while the export runs, its
 * result (id 101) at the end; a finished or failed export stops the service.
 */
class ExportNotificationObserver(val target: Any) : Observer<ExportStatus> {
    override fun onChanged(p1: ExportStatus) {
        val param0 = p1 as ExportStatus
        // A failed or finished export stops the foreground service and the service, yet still
        // falls through to post its result notification below.
        if (param0 is ExportFailed || param0 is ExportFinishedEvent) {
            Log.info(Tag.Project, "export service observe export status : $param0")
            (target as BaseVideoExportService).stopForeground(Service.STOP_FOREGROUND_REMOVE)
            (target as BaseVideoExportService).stopSelf()
        }
        val service = (target as BaseVideoExportService)
        val poster = NotificationManagerCompat.from(service)
        // 0 is PackageManager.PERMISSION_GRANTED; without the permission nothing is posted.
        if (ContextCompat.checkSelfPermission(service, "android.permission.POST_NOTIFICATIONS") == 0) {
            if (param0 is ExportProgress) {
                // Truncates, so a fraction of 0.426 gives 42.
                val progress = (param0.fraction * 100).toInt()
                // Only repost the notification when the whole percentage changes.
                if (progress != service.progress) {
                    service.progress = progress
                    val builder = service.notificationBuilder!!
                    builder.setProgress(100, progress, false)
                    builder.setContentText(service.progress.toString() + "%")
                    // Progress uses id 100 and result notifications use 101, so the two are
                    // separate notifications.
                    poster.notify(100, service.notificationBuilder!!.build())
                }
            } else if (param0 is ExportFinishedEvent) {
                val string = service.getString(2131887008)
                service.createNotificationChannel2(string, "finished_channel_id")
                val builder = service.buildFinishedNotification()
                builder.setContentTitle(service.getString(2131887008))
                builder.setContentText(service.getString(2131887012))
                poster.notify(101, builder.build())
            } else if (param0 is ExportFailed && param0.code != ExportErrorCode.UserCancel.value) {
                val string = service.getString(2131887008)
                service.createNotificationChannel2(string, "finished_channel_id")
                val builder = service.buildFinishedNotification()
                builder.setContentTitle(service.getString(2131887006))
                builder.setContentText(service.getString(2131887012))
                poster.notify(101, builder.build())
            }
        }
    }
}
