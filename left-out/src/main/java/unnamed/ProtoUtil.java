/*
 * Static helpers used by schema and generated code: hash combiners, map builders, wrappers that
 * pass one unsigned Kotlin array element to a function, URI and colour helpers, and checks that
 * accept only null.
 */
package unnamed;

import android.graphics.Color;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;

import kotlin.UByte;
import kotlin.UByteArray;
import kotlin.UInt;
import kotlin.UIntArray;
import kotlin.ULong;
import kotlin.ULongArray;
import kotlin.UShort;
import kotlin.UShortArray;
import kotlin.jvm.functions.Function1;

public abstract class ProtoUtil {

    /**
     * Unlike the other combiners, this one sums without multiplying: IntHashing.hash(value) +
     * first + second.
     */
    public static int combineHashInts(int value, int first, int second) {
        return IntHashing.hash(value) + first + second;
    }

    public static int combineHashObject(TextStyle textStyle, int seed, int multiplier) {
        // Computes (hash + seed) * multiplier with int overflow wrapping; a hash of 5 with seed 2
        // and multiplier 31 gives 217.
        return (textStyle.hashCode() + seed) * multiplier;
    }

    public static int combineHashString(String str, int seed, int multiplier) {
        return (str.hashCode() + seed) * multiplier;
    }

    public static int combineHashBoolean(boolean flag, int seed, int multiplier) {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so true with seed 0 and
        // multiplier 31 gives 38161.
        return (Boolean.hashCode(flag) + seed) * multiplier;
    }

    /**
     * The map is copied into an unmodifiable view that is not kept. The returned BufferSlot
     * depends only on first and second, and a null map throws NullPointerException.
     */
    public static BufferSlot newSchemaBuilder(HashMap classToValue, int first, int second) {
        Collections.unmodifiableMap(new HashMap(classToValue));
        return new BufferSlot(first, second);
    }

    /**
     * Adds two entries, num to value and first to second, and returns the boxed first. If num
     * equals first, the second put overwrites the first.
     */
    public static Integer putIntegerEntry(HashMap map, Integer num, String value, int first, String second) {
        map.put(num, value);
        Integer entry = Integer.valueOf(first);
        map.put(entry, second);
        return entry;
    }

    public static Object invokeWithUByte(byte[] array, int index, Function1 function) {
        // Reads the element as its unsigned Kotlin type, boxes it and passes it to the function.
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return function.invoke(UByte.box_impl(UByteArray.get_w2LRezQ(array, index)));
    }

    public static Object invokeWithUInt(int[] array, int index, Function1 function) {
        return function.invoke(UInt.box_impl(UIntArray.get_pVg5ArA(array, index)));
    }

    public static Object invokeWithULong(long[] array, int index, Function1 function) {
        return function.invoke(ULong.box_impl(ULongArray.get_s_VKNKU(array, index)));
    }

    public static Object invokeWithUShort(short[] array, int index, Function1 function) {
        return function.invoke(UShort.box_impl(UShortArray.get_Mh2AYeg(array, index)));
    }

    public static String appendUri(String str, Uri uri) {
        StringBuilder builder = new StringBuilder(str);
        // StringBuilder.append(Object) uses the URI's toString(), or "null" when uri is null.
        builder.append(uri);
        return builder.toString();
    }

    public static HashMap mapClassToValue(Class klass, SlotDescriptor schema) {
        HashMap classToValues = new HashMap();
        classToValues.put(klass, schema);
        return classToValues;
    }

    public static void putColorEntry(int red, int green, int blue, HashMap colors, String name) {
        // Color.rgb packs the channels with alpha 255, so (255, 0, 0) gives 0xFFFF0000. Channels
        // are expected to be 0 to 255.
        int value = Color.rgb(red, green, blue);
        // Stored boxed under name, replacing any earlier colour with that name.
        colors.put(name, value);
    }

    // Fails unless the value is null.
    public static void checkDetachedValue(DetachedValue value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static void copyUnmodifiable(HashMap classToValue) {
        Collections.unmodifiableMap(new HashMap(classToValue));
    }

    /**
     * Follows the same rule as checkDetachedValue: any non-null argument throws
     * ClassCastException.
     */
    public static void checkDetachedHandle(DetachedHandle value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Only null passes; any record instance throws ClassCastException.
     */
    public static void checkDetachedRecord(DetachedRecord value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Only null passes; any list instance throws ClassCastException.
     */
    public static void checkMessageList(MessageList value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

}
