/*
 * Routes tagged log messages to logcat and then to each sink in LogConfig, filtered by a global
 * minimum level and a per-tag bit mask. The level-named helpers format their message with
 * Locale.US only when arguments are passed, and all of them funnel into log. Each Tag's logcat
 * name is its enum name prefixed with "VB_", and its ordinal picks its bit in the mask.
 */
package com.rennovel.foundation.log

import androidx.annotation.Keep
import java.util.Locale
import unnamed.LogConfig

object Log {

    /**
     * Writes to logcat and to every sink in LogConfig.sinks when the level (2 verbose .. 6 error) is
     * at least LogConfig.level and the tag's bit is set in LogConfig.enabledTags.
     */
    @JvmStatic
    fun log(level: Int, tag: Tag, message: String) {
        // Example: with LogConfig.level 4, a debug call (3) returns here. For Tag.Camera (ordinal
        // 6), the check reads bit 1L shl 6 = 64.
        if (level < LogConfig.level || LogConfig.enabledTags and (1L shl tag.ordinal) == 0L) return
        android.util.Log.println(level, tag.string, message)
        for (sink in LogConfig.sinks) {
            // Every level outside 2 to 5 reaches sink.error.
            when (level) {
                2 -> sink.trace(tag, message)
                3 -> sink.debug(tag, message)
                4 -> sink.info(tag, message)
                5 -> sink.warn(tag, message)
                else -> sink.error(tag, message)
            }
        }
    }

    /** The message is a format string when args are given. */
    @JvmStatic
    fun verbose(tag: Tag, message: String, vararg args: Any?) = log(2, tag, format(message, args))

    @JvmStatic
    fun debug(tag: Tag, message: String, vararg args: Any?) = log(3, tag, format(message, args))

    @JvmStatic
    fun info(tag: Tag, message: String, vararg args: Any?) = log(4, tag, format(message, args))

    @JvmStatic
    fun warn(tag: Tag, message: String, vararg args: Any?) = log(5, tag, format(message, args))

    @JvmStatic
    fun error(tag: Tag, message: String, vararg args: Any?) = log(6, tag, format(message, args))

    /**
     * When a Throwable is passed, Kotlin picks this overload over the vararg one, so the message
     * is never treated as a format string.
     */
    @JvmStatic
    fun error(tag: Tag, message: String, throwable: Throwable?) =
        log(6, tag, message + '\n' + android.util.Log.getStackTraceString(throwable))

    private fun format(message: String, args: Array<out Any?>) =
        if (args.isEmpty()) message else String.format(Locale.US, message, *args)

    @Keep
    enum class Tag {
        // Declaration order sets each ordinal and so each bit in LogConfig.enabledTags; the Long
        // mask has 64 bits and 49 tags are declared.
        Ads,
        App,
        Asr,
        Auth,
        Avatar,
        Beauty,
        Camera,
        CloudSpace,
        Codec,
        DB,
        Debug,
        Denoise,
        Diagnostic,
        Flutter,
        FlutterBoost,
        Hover,
        Intelligence,
        JNI,
        Login,
        Membership,
        Monitor,
        Mp4Extractor,
        Network,
        NetworkCache,
        OSS,
        OpenGL,
        Payment,
        PcmPlayer,
        Performance,
        Player,
        Project,
        Push,
        STT,
        ScreenRecord,
        Script,
        Security,
        Service,
        Sync,
        TTS,
        Template,
        Test,
        Util,
        View,
        VoiceControl,
        Web,
        OCR,
        AudioDecoderPlugin,
        AWS,
        BatchEdit;

        val string by lazy { toString() }

        override fun toString(): String {
            return "VB_${super.toString()}"
        }
    }
}
