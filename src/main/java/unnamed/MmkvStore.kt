/*
 * Reads and writes single values in the default MMKV instance, using keyObj.toString() as the key,
 * so the keys 5 and "5" address the same entry. On reads, the runtime type of defaultValue picks
 * the typed decode call, and on writes the type of value picks the encode call.
 */
package unnamed

import com.tencent.mmkv.MMKV
import java.io.Serializable

public object MmkvStore {

    @JvmStatic
    public fun getValue(keyObj: Any, defaultValue: Any?): Serializable? {
        return MMKV.defaultMMKV().run {
            when (defaultValue) {
                is Int -> this.decodeInt(keyObj.toString(), defaultValue)
                is Long -> this.decodeLong(keyObj.toString(), defaultValue)
                is String -> this.decodeString(keyObj.toString(), defaultValue)
                is Boolean -> this.decodeBool(keyObj.toString(), defaultValue)
                is Float -> this.decodeFloat(keyObj.toString(), defaultValue)
                is Double -> this.decodeDouble(keyObj.toString(), defaultValue)
                is ByteArray -> this.decodeBytes(keyObj.toString(), defaultValue)
                else -> TODO("value $defaultValue type not supported")
            }
        }
    }

    @JvmStatic
    public fun putValue(keyObj: Any, value: Any?) {
        MMKV.defaultMMKV().run {
            // Writing null removes the key instead of storing a value, so a later getValue returns
            // the default it is given.
            if (value == null) {
                this.removeValueForKey(keyObj.toString())
            } else {
                // Accepts the same seven types as getValue, and any other type throws
                // NotImplementedError.
                when (value) {
                    is Int -> this.encode(keyObj.toString(), value)
                    is Long -> this.encode(keyObj.toString(), value)
                    is String -> this.encode(keyObj.toString(), value)
                    is Boolean -> this.encode(keyObj.toString(), value)
                    is Float -> this.encode(keyObj.toString(), value)
                    is Double -> this.encode(keyObj.toString(), value)
                    is ByteArray -> this.encode(keyObj.toString(), value)
                    else -> TODO("value $value type not supported")
                }
            }
        }
    }
}
