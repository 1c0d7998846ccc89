/*
 * Holds one shared Moshi instance and wraps its adapters so that serializing or parsing never
 * throws: any exception is logged under the Util tag and turned into null.
 */
package unnamed

import com.rennovel.foundation.log.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

/** The app's one Moshi instance and its JSON helpers; a failure is logged and gives null. */
object JsonHolder {
    val tag = Log.Tag.Util

    /**
     * addLast puts the reflective Kotlin adapter after Moshi's built-in adapters, so those match a
     * type first.
     */
    private val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

    @JvmStatic
    fun parser(): Moshi = moshi

    @JvmStatic
    fun <T> toJson(type: Class<T>, value: T?): String? = try {
        moshi.adapter(type).toJson(value)
    } catch (e: Exception) {
        Log.warn(tag, "Failed to serialize $type object to JSON: $e")
        null
    }

    @JvmStatic
    fun <T> fromJson(type: Class<T>, json: String): T? = fromJson<T>(type as Type, json)

    @JvmStatic
    fun <T> fromJson(type: Type, json: String): T? = try {
        moshi.adapter<T>(type).fromJson(json)
    } catch (e: Exception) {
        Log.warn(tag, "Failed to deserialize $type object from JSON: $e")
        null
    }
}
