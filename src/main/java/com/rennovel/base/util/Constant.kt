package com.rennovel.base.util

object Constant {
    /** MMKV keys; the key is the constant's name. */
    enum class Key {
        ANALYTICS_SIGNER_VERIFIED,
    }
}
