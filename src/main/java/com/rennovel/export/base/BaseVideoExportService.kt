/*
 * Runs a video export inside a foreground lifecycle service, driven by the action of each start
 * intent. "startExportAction" creates the progress channel and posts notification 100 through
 * startForeground. It then asks the subclass for an exporter by the "exporter_id" extra, seeds the
 * exporter's result with ExportProgress(0f), launches the export on the IO dispatcher in the
 * exporter's viewModelScope, and observes its result for logging and for
 * ExportNotificationObserver. "stopExportAction" stops a running exporter, or the service if none
 * exists, and onDestroy cancels a still-running export. Subclasses supply the exporter and the
 * notification setup, and may override the title and icon.
 */
package com.rennovel.export.base

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.viewModelScope
import com.rennovel.foundation.log.Log
import com.rennovel.voice.export.VideoExportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ExportNotificationObserver
import unnamed.ExportListener
import unnamed.ExportProgress
import androidx.core.app.NotificationCompat
import unnamed.VideoExporter

abstract class BaseVideoExportService : LifecycleService(){
    /**
     * Called on each start action with the "exporter_id" extra, or an empty string when it is
     * missing; a null return leaves the service in the foreground with no export started and no
     * observers attached.
     */
    abstract fun createExporter(exporterId:String):ExportListener?
    open val notificationTitle:Int =R.string.base_export_notification_title
    open val notificationIcon:Int =R.drawable.ic_notify_export
    /**
     * Read only when the start notification is built, as the subtext percentage and the bar
     * position; 0 gives "0%" and an empty bar.
     */
    var progress=0
    var exporter:ExportListener?=null
    /**
     * Set only in the start branch, to the builder of the foreground notification.
     */
    var notificationBuilder: NotificationCompat.Builder? =null
    final override fun onDestroy() {
        Log.info(Log.Tag.Project,"export service destroy")
        // The null-safe cast yields null when no exporter was ever created, so that case skips the
        // branch below.
        val exportResult=(exporter as VideoExporter?)?.exportResultView?.value
        // Only an export whose last result is still ExportProgress is cancelled; for any other
        // result, or null, notification 100 and the exporter are left as they are.
        if (exportResult is ExportProgress){
            NotificationManagerCompat.from(this).cancel(null,100)
            exporter?.let {
                val videoExporter = it as VideoExporter
                // Launched in the exporter's own scope rather than this service's lifecycle scope.
                videoExporter.viewModelScope.launch(Dispatchers.IO) {
                    videoExporter.stopExport()
                }
            }
        }
        super.onDestroy()
    }

    final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent carries no action to act on, so the service just stops itself.
        if(intent==null){
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        when(intent.action){
            "stopExportAction"->{
                // With an exporter, the stop runs asynchronously and the service keeps running;
                // only with no exporter does the service stop itself here.
                exporter?.let {
                    val videoExporter = it as VideoExporter
                    videoExporter.viewModelScope.launch(Dispatchers.IO) {
                        videoExporter.stopExport()
                    }
                }?:run {
                    stopSelf()
                }
            }
            "startExportAction"->{
                // The channel must exist before a notification naming "progress_channel_id" is
                // posted on API 26 and later; calling this again with the same id updates the
                // channel rather than duplicating it.
                createNotificationChannel2(getString(R.string.base_export_notification_progress_title),"progress_channel_id")
                prepareNotifications()
                val activityIntent = Intent(this, VideoExportActivity::class.java)
                // SINGLE_TOP makes a tap reuse a VideoExportActivity already on top of the stack
                // instead of stacking another one.
                activityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                val pendingIntent =
                    PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE)
                val builder = NotificationCompat.Builder(this, "progress_channel_id")
                builder.setSmallIcon(notificationIcon)
                builder.setContentTitle(getString(notificationTitle))
                builder.setContentText(getString(R.string.base_export_notification_progress_title))
                builder.setSubText("$progress%")
                // Determinate bar out of 100; a progress of 40 shows "40%" and a bar 40/100 full.
                builder.setProgress(100, progress, false)
                builder.setPriority(Notification.PRIORITY_MIN)
                builder.setContentIntent(pendingIntent)
                builder.setAutoCancel(false)
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                    // On API 31 and later, this shows the notification at once instead of letting
                    // the system delay it.
                    builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                }
                notificationBuilder=builder
                // Must run before the export starts so the service is in the foreground; the id
                // matches the one cancelled in onDestroy.
                this.startForeground(100,builder.build())
                exporter=createExporter(intent.getStringExtra("exporter_id")?:"")
                exporter?.let {
                    val videoExporter = it as VideoExporter
                    // Seeding a progress value first means onDestroy treats the export as running,
                    // and new observers receive a progress state first.
                    videoExporter.exportResult.setValue(ExportProgress(0f))
                    videoExporter.viewModelScope.launch(Dispatchers.IO) {
                        videoExporter.startExport(this@BaseVideoExportService)
                    }
                }
                (exporter as VideoExporter?)?.exportResultView?.observe(this) { result ->
                    Log.info(Log.Tag.Project,"export list on $result")
                }
                (exporter as VideoExporter?)?.exportResultView?.observe(this, ExportNotificationObserver(this))

            }
            else->{
                stopSelf()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    abstract fun prepareNotifications()
    /**
     * Same title, icon and tap target as the progress notification, but on "finished_channel_id",
     * which this class does not create itself, and it is dismissed when tapped.
     */
    fun buildFinishedNotification():NotificationCompat.Builder{
        prepareNotifications()
        val intent = Intent(this, VideoExportActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, "finished_channel_id")
        builder.setSmallIcon(notificationIcon)
        builder.setContentTitle(getString(notificationTitle))
        builder.setPriority(Notification.PRIORITY_MIN)
        builder.setContentIntent(pendingIntent)
        builder.setAutoCancel(true)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
        }
        return builder
    }



    /**
     * Minimum importance, so the channel makes no sound and shows no status-bar icon; every
     * channel made here shares one description string.
     */
    fun createNotificationChannel2(name:String, channelId:String) {
        val description = getString(R.string.base_export_notification_channel_desc)
        val importance = NotificationManager.IMPORTANCE_MIN
        val channel = NotificationChannel(channelId, name, importance).apply {
            setDescription(description)
        }
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
    companion object {
        const val DEFAULT_FLAGS: Int = 0
    }
}
