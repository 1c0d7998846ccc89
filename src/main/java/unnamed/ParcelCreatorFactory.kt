/*
 * Rebuilds sign-in handlers from parcels, picking the class by kind, and makes arrays of that
 * class.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

/** The Parcelable creators of the sign-in methods: kind 8 GetTokenLoginHandler, 10 KatanaProxyAuthHandler. */
@Suppress("UNCHECKED_CAST")
class ParcelCreatorFactory<T>(private val kind: Int) : Parcelable.Creator<T> {
    /**
     * Any kind other than 8 reads a KatanaProxyAuthHandler.
     */
    override fun createFromParcel(source: Parcel): T =
        (if (kind == 8) GetTokenLoginHandler(source) else KatanaProxyAuthHandler(source)) as T

    override fun newArray(size: Int): Array<T?> =
        (if (kind == 8) arrayOfNulls<GetTokenLoginHandler>(size) else arrayOfNulls<KatanaProxyAuthHandler>(size)) as Array<T?>
}
