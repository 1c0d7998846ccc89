package com.rennovel.foundation.log

import androidx.annotation.Keep

object Log {

    @Keep
    enum class Tag {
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

        /**
         * Computed once, e.g. Camera gives "VB_Camera".
         */
        val string by lazy { toString() }

        override fun toString(): String {
            return "VB_${super.toString()}"
        }
    }
}
