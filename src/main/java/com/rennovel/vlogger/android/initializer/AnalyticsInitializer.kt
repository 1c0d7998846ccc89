/*
 * Sets up analytics and diagnostics at startup, after Koin and VSCore. It attaches a file logger
 * and registers lifecycle observers, a device-state receiver and network monitoring. When no
 * signer check result is cached yet, it hashes the app's signing certificates, caches whether the
 * hash matches, and runs emulator detection on a new thread that reports both results. Two
 * unawaited coroutines then start further setup, current permission states are recorded and sent
 * as diagnostics, and the analytics object is marked initialized last.
 */
package com.rennovel.vlogger.android.initializer

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import com.tencent.mmkv.MMKV
import com.rennovel.base.bi.UserGrantedPermissions
import com.rennovel.base.bi.UserPermission
import com.rennovel.base.util.Constant
import com.rennovel.base.util.log.LogbackFileLogger
import com.rennovel.foundation.VSCore
import com.rennovel.vlogger.android.di.KoinInitializer
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ApplicationScope
import unnamed.BiReporter
import unnamed.BuildConfigFlags
import unnamed.ComponentInitializer
import unnamed.DeviceNameStore
import unnamed.DeviceStateReceiver
import unnamed.NetworkMonitor
import unnamed.DiagnosticsRequest
import unnamed.DiagnosticsUploader
import unnamed.EmulatorDetector
import unnamed.FileBriberaInitializer
import unnamed.IntelligenceAnalytics
import unnamed.LogConfig
import unnamed.MmkvStore
import unnamed.UuidSeed

class AnalyticsInitializer : ComponentInitializer {

    override fun dependencies() = listOf(
            KoinInitializer::class.java,
            VSCore::class.java
    )

    override fun create(context: Context) {
        Log.d("VB_Debug", "disableNativeAnalytics: ${IntelligenceAnalytics.enabled}")

        val logger = LogbackFileLogger(context)
        IntelligenceAnalytics.logger = logger
        val logConfig = LogConfig
        // Adds the logger only when an equal sink is not already in the list.
        if (!logConfig.sinks.contains(logger)) {
            logConfig.sinks.add(logger)
        }

        val coroutineScope = ApplicationScope.scope

        ProcessLifecycleOwner.get().lifecycle.addObserver(IntelligenceAnalytics)
        val biReporter = BiReporter()
        ProcessLifecycleOwner.get().lifecycle.addObserver(biReporter)
        DeviceStateReceiver(biReporter).register(context)
        NetworkMonitor.registry.start(context)
        // Only a weak reference to the application context is kept, so the store does not hold it
        // alive on its own.
        DeviceNameStore.context = WeakReference(context.applicationContext)

        // Cached result of the signing certificate check, if any
        val signerKey = Constant.Key.ANALYTICS_SIGNER_VERIFIED.toString()
        val mmkv: MMKV = MMKV.defaultMMKV()
        val valueType: Class<*> = Boolean::class.javaObjectType
        // valueType is always the boxed Boolean class, so an existing key goes through decodeBool
        // and the later branches never run, while a missing key yields null.
        val signerVerified: Boolean? = if (!mmkv.containsKey(signerKey)) {
            null
        } else if (valueType == Boolean::class.javaPrimitiveType || valueType == Boolean::class.javaObjectType) {
            mmkv.decodeBool(signerKey)
        } else if (valueType == ByteArray::class.java) {
            mmkv.decodeBytes(signerKey, null) as Boolean
        } else if (valueType == Double::class.javaPrimitiveType || valueType == Double::class.javaObjectType) {
            mmkv.decodeDouble(signerKey) as Boolean
        } else if (valueType == Float::class.javaPrimitiveType || valueType == Float::class.javaObjectType) {
            mmkv.decodeFloat(signerKey) as Boolean
        } else if (valueType == Int::class.javaPrimitiveType || valueType == Int::class.javaObjectType) {
            mmkv.decodeInt(signerKey) as Boolean
        } else if (valueType == Long::class.javaPrimitiveType || valueType == Long::class.javaObjectType) {
            mmkv.decodeLong(signerKey) as Boolean
        } else if (valueType == String::class.java) {
            mmkv.decodeString(signerKey) as Boolean
        } else {
            TODO("value type $valueType not supported")
        }

        // The certificate check and emulator detection run only on starts with no cached result.
        // Once a hash has been stored, later starts skip both.
        if (signerVerified == null) {
            var currentHash: String? = null
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val signatureList = packageInfo.signingInfo!!.apkContentsSigners!!
                // With several signers, the loop keeps only the last one's hash; with signers A
                // then B, currentHash ends as B's hash.
                for (signature in signatureList) {
                    val rawCert = signature.toByteArray()
                    currentHash = IntelligenceAnalytics.certificateSha256(rawCert)
                }
            } catch (e: Throwable) { }
            // Nothing is cached when no hash was obtained, so the check repeats on the next start.
            if (currentHash != null) {
                // Stores true only when the hash equals the fixed expected value, and false
                // otherwise.
                MmkvStore.putValue(
                        Constant.Key.ANALYTICS_SIGNER_VERIFIED,
                        currentHash == "c3289fd2f4411b1714c34551d04a117fa1aa3b8c50b1b0b215b2263ffbaf1c58"
                )
            }

            // The shared detector is created only once, with three package names; the debug value
            // set here is overwritten just below.
            if (EmulatorDetector.instance == null) {
                val newDetector = EmulatorDetector()
                newDetector.debug = false
                val emulatorPackages = ArrayList<String>()
                newDetector.emulatorPackages = emulatorPackages
                EmulatorDetector.appContext = context
                emulatorPackages.add("com.google.android.launcher.layouts.genymotion")
                emulatorPackages.add("com.bluestacks")
                emulatorPackages.add("com.bignox.app")
                EmulatorDetector.instance = newDetector
            }
            val detector = EmulatorDetector.instance
            detector.debug = BuildConfigFlags.DEBUG
            // The report carries both the certificate hash, which may be null, and the emulator
            // result.
            val onDetected = { isEmulator: Boolean ->
                IntelligenceAnalytics.reportDeviceCheck(context, currentHash, isEmulator)
            }
            // Emulator detection runs off the calling thread
            Thread { detector.detect(onDetected) }.start()
        }

        // This job and the IO job below run on ApplicationScope without being awaited, so create
        // continues before either finishes.
        coroutineScope.launch(Dispatchers.Main) {
            FileBriberaInitializer.init()
        }

        coroutineScope.launch(Dispatchers.IO) {
            UuidSeed.init()
        }

        UserPermission.values().filter { it.permissionCheck }.forEach { permission ->
            val permissionName = permission.toString()
            val result = ContextCompat.checkSelfPermission(context, permissionName)
            com.rennovel.foundation.log.Log.debug(DiagnosticsUploader.logTag, "Check permission %s result = %d", permissionName, result)
            // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
            if (result == 0) {
                DiagnosticsUploader.updatePermission(permission, true)
                return@forEach
            }
            // A denied permission is only recorded when it was stored as granted before
            if (result == -1 && MmkvStore.getValue(permission, false) as Boolean) {
                DiagnosticsUploader.updatePermission(permission, false)
            }
        }

        // Notification and overlay access come from their own system APIs, because
        // checkSelfPermission does not report them.
        val isPushAuthorized = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()
        DiagnosticsUploader.updatePermission(UserPermission.PUSH, isPushAuthorized)
        val isSystemAlertWindowGranted = Settings.canDrawOverlays(context)
        DiagnosticsUploader.updatePermission(UserPermission.SYSTEM_ALERT_WINDOW, isSystemAlertWindowGranted)
        // Runs after every permission update above, so the processed request sees all of them.
        DiagnosticsRequest.process(DiagnosticsUploader.serviceLazy.value)
        IntelligenceAnalytics.track(DiagnosticsUploader.grantedPermissions, UserGrantedPermissions::class.java)

        // Set only after everything above has run or been launched.
        IntelligenceAnalytics.initialized = true
    }

}
