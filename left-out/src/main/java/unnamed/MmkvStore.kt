package unnamed

import com.tencent.mmkv.MMKV
import java.io.Serializable

public object MmkvStore {

    @JvmStatic
    public fun getValue(keyObj: Any, defaultValue: Any?): Serializable? {
        return MMKV.defaultMMKV().run {
            when (defaultValue) {
                is Int -> this.k(defaultValue, keyObj.toString())
                is Long -> this.m(defaultValue, keyObj.toString())
                is String -> this.p(keyObj.toString(), defaultValue)
                is Boolean -> this.e(keyObj.toString(), defaultValue)
                is Float -> this.j(keyObj.toString(), defaultValue)
                is Double -> this.h(keyObj.toString(), defaultValue)
                is ByteArray -> this.f(keyObj.toString(), defaultValue)
                else -> TODO("value $defaultValue type not supported")
            }
        }
    }

    @JvmStatic
    public fun putValue(keyObj: Any, value: Any?) {
        MMKV.defaultMMKV().run {
            // A null value goes to C and never to a type branch.
            if (value == null) {
                this.C(keyObj.toString())
            } else {
                when (value) {
                    is Int -> this.s(value, keyObj.toString())
                    is Long -> this.t(value, keyObj.toString())
                    is String -> this.w(keyObj.toString(), value)
                    is Boolean -> this.x(keyObj.toString(), value)
                    is Float -> this.v(keyObj.toString(), value)
                    is Double -> this.u(keyObj.toString(), value)
                    is ByteArray -> this.y(keyObj.toString(), value)
                    else -> TODO("value $value type not supported")
                }
            }
        }
    }

    @JvmField
    public val reader: ReaderDelegate = ReaderDelegate()

    @JvmField
    public val writer: WriterDelegate = WriterDelegate()
}
