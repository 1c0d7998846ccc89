/*
 * A parcelable key string with string extras, written to a parcel and rebuilt through an
 * IndexedParcelCreator.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class ParcelableKey @JvmOverloads constructor(
    val key: String,
    val extras: Map<String, String> = emptyMap()
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableKey> = IndexedParcelCreator(27)
    }

    override fun toString(): String = "Key(key=$key, extras=$extras)"

    /**
     * The order is key, then the extras count, then each name and value. For example, {a=b} writes
     * key, 1, a, b, and reading must follow the same order.
     */
    override fun writeToParcel(parcel: Parcel, i: Int): Unit = parcel.run {
        writeString(key)
        writeInt(extras.size)
        extras.forEach { (t, u) ->
            writeString(t)
            writeString(u)
        }
        Unit
    }

    override fun describeContents(): Int = 0
}
