// Stand-in for the Facebook SDK's client of the Facebook app's platform service: it starts only when a Facebook app that
// offers the service is installed, and then sends it the request and hands the reply bundle to the listener.
package com.facebook.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

abstract class PlatformServiceClient(
    context: Context,
    private val requestMessage: Int,
    private val replyMessage: Int,
    private val protocolVersion: Int,
    private val applicationId: String,
    private val nonce: String?,
) : ServiceConnection {
    private val context: Context = context.applicationContext ?: context
    private var listener: CompletedListener? = null
    private var running = false

    fun interface CompletedListener {
        fun completed(result: Bundle?)
    }

    fun setCompletedListener(listener: CompletedListener?) {
        this.listener = listener
    }

    fun start(): Boolean {
        if (running) return false
        val intent = Intent("com.facebook.platform.PLATFORM_SERVICE")
        // Any installed Facebook app that resolves the service is bound, while the SDK also checks
        // the app's signature and the protocol versions it supports before binding.
        val service = NativeProtocol.facebookAppInfoList.firstNotNullOfOrNull { app ->
            Intent(intent).setPackage(app.packageName).takeIf { context.packageManager.resolveService(it, 0) != null }
        } ?: return false
        running = context.bindService(service, this, Context.BIND_AUTO_CREATE)
        return running
    }

    fun cancel() {
        running = false
    }

    protected abstract fun populateRequestBundle(data: Bundle)

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val data = Bundle().apply {
            putString("com.facebook.platform.extra.APPLICATION_ID", applicationId)
            nonce?.let { putString("com.facebook.platform.extra.NONCE", it) }
        }
        populateRequestBundle(data)
        val request = Message.obtain(null, requestMessage).apply {
            arg1 = protocolVersion
            this.data = data
            replyTo = Messenger(Handler(Looper.getMainLooper()) { reply ->
                if (reply.what == replyMessage) complete(reply.data)
                true
            })
        }
        try {
            Messenger(service).send(request)
        } catch (e: Exception) {
            complete(null)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) = complete(null)

    private fun complete(result: Bundle?) {
        if (!running) return
        running = false
        context.unbindService(this)
        listener?.completed(result)
    }
}
