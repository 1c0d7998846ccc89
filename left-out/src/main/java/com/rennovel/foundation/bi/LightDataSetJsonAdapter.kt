/*
 * Converts LightDataSet to and from a JSON object keyed count, max, min, mean and std. Reading
 * matches each key against options and clears one mask bit per field it finds. When all five were
 * found it calls the plain constructor; otherwise it calls Kotlin's synthetic default-argument
 * constructor, found by reflection, so absent fields take their declared defaults. Writing emits
 * the five keys in one fixed order.
 */
package com.rennovel.foundation.bi

import java.lang.reflect.Constructor
import unnamed.Strings
import unnamed.ar8
import unnamed.ita
import unnamed.ja4
import unnamed.s94
import unnamed.ua4
import unnamed.zd5

class LightDataSetJsonAdapter(moshi: zd5) : s94<LightDataSet>() {

    /**
     * Positions in this list are the branch numbers that a dispatches on, so reordering it sends
     * values to the wrong field.
     */
    private val options: ita = ita.h("count", "max", "min", "mean", "std")
    private val intAdapter: s94<Int> = Strings.adapter(moshi, Int::class.javaPrimitiveType!!, "count", "adapter(...)")
    private val doubleAdapter: s94<Double> = Strings.adapter(moshi, Double::class.javaPrimitiveType!!, "std", "adapter(...)")

    @Volatile
    private var constructorRef: Constructor<LightDataSet>? = null

    override fun a(reader: ja4): LightDataSet {
        // These zeros are placeholders: an absent key keeps its mask bit set, so the class default
        // wins, and a missing min yields Int.MAX_VALUE.
        var count = 0
        var max = 0
        var min = 0
        var mean = 0
        var std = 0.0
        // A cleared bit marks a constructor parameter that was read and must not take its default
        var mask0 = -1

        reader.b()
        while (reader.g()) {
            when (reader.A(options)) {
                0 -> {
                    count = intAdapter.a(reader) ?: throw ar8.l("count", "count", reader)
                    // Bit n matches constructor parameter n, and a null value throws instead of
                    // falling back to the default.
                    mask0 = mask0 and (1 shl 0).inv()
                }

                1 -> {
                    max = intAdapter.a(reader) ?: throw ar8.l("max", "max", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }

                2 -> {
                    min = intAdapter.a(reader) ?: throw ar8.l("min", "min", reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    mean = intAdapter.a(reader) ?: throw ar8.l("mean", "mean", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }

                4 -> {
                    std = doubleAdapter.a(reader) ?: throw ar8.l("std", "std", reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }

                -1 -> {
                    reader.E()
                    reader.H()
                }
            }
        }
        reader.d()
        // -1 with bits 0 to 4 cleared is -32, so every key was read; with only std missing the
        // mask is -16.
        if (mask0 == -32) {
            return LightDataSet(count, max, min, mean, std)
        } else {
            val localConstructor: Constructor<LightDataSet> = this.constructorRef
                ?: LightDataSet::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    ar8.c,
                ).also { this.constructorRef = it }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // trailing null fills its final parameter.
            return localConstructor.newInstance(count, max, min, mean, std, mask0, null)
        }
    }

    override fun g(writer: ua4, value_: LightDataSet?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.b()
        writer.e("count")
        intAdapter.g(writer, value_.count)

        writer.e("max")
        intAdapter.g(writer, value_.max)

        writer.e("min")
        intAdapter.g(writer, value_.min)

        writer.e("mean")
        intAdapter.g(writer, value_.mean)

        writer.e("std")
        doubleAdapter.g(writer, value_.std)

        writer.c()
    }

    override fun toString(): String {
        return Strings.describe(34, "GeneratedJsonAdapter(LightDataSet)", "toString(...)")
    }
}
