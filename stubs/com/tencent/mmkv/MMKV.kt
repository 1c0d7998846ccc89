// Stand-in for Tencent MMKV (its jar is Android-native only): a key-value store kept in one file per id.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class MMKV private constructor(private val file: File) {
    private val values: HashMap<String, Serializable> = load()

    @Suppress("UNCHECKED_CAST")
    private fun load(): HashMap<String, Serializable> =
        if (!file.exists()) HashMap()
        else ObjectInputStream(file.inputStream()).use { it.readObject() as HashMap<String, Serializable> }

    /**
     * Every write serializes the whole map into the file, so its cost grows with the store; real
     * MMKV appends to a memory-mapped file instead.
     */
    private fun put(key: String, value: Serializable?): Boolean = synchronized(values) {
        if (value == null) values.remove(key) else values[key] = value
        file.parentFile?.mkdirs()
        ObjectOutputStream(file.outputStream()).use { it.writeObject(values) }
        true
    }

    private inline fun <reified T> get(key: String, default: T): T = synchronized(values) { values[key] as? T ?: default }

    fun containsKey(key: String): Boolean = synchronized(values) { values.containsKey(key) }
    fun allKeys(): Array<String>? = synchronized(values) { values.keys.toTypedArray() }
    fun removeValueForKey(key: String) { put(key, null) }

    fun encode(key: String, value: Boolean) = put(key, value)
    fun encode(key: String, value: Int) = put(key, value)
    fun encode(key: String, value: Long) = put(key, value)
    fun encode(key: String, value: Float) = put(key, value)
    fun encode(key: String, value: Double) = put(key, value)
    fun encode(key: String, value: String?) = put(key, value)
    fun encode(key: String, value: ByteArray?) = put(key, value)

    fun decodeBool(key: String, default: Boolean = false) = get(key, default)
    fun decodeInt(key: String, default: Int = 0) = get(key, default)
    fun decodeLong(key: String, default: Long = 0L) = get(key, default)
    fun decodeFloat(key: String, default: Float = 0f) = get(key, default)
    fun decodeDouble(key: String, default: Double = 0.0) = get(key, default)
    fun decodeString(key: String, default: String? = null) = get(key, default)
    fun decodeBytes(key: String, default: ByteArray? = null) = get(key, default)

    companion object {
        private var rootDir: File? = null
        private val instances = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv")
            // Without its folder the store can't work: initialize fails, as the native one does.
            check(dir.isDirectory || dir.mkdirs()) { "MMKV can't make its folder $dir" }
            synchronized(instances) {
                if (dir != rootDir) instances.clear()
                rootDir = dir
            }
            return dir.path
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")

        @JvmStatic
        fun mmkvWithID(id: String): MMKV = synchronized(instances) {
            val dir = checkNotNull(rootDir) { "You should Call MMKV.initialize() first." }
            instances.getOrPut(id) { MMKV(File(dir, id)) }
        }
    }
}
