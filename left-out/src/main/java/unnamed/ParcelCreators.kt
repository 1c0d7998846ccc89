/*
 * Single Parcelable.Creator that rebuilds one of many parcelable types, picked by the type code
 * given at construction. Codes 0 to 28 each map to one class, and every other code, negative ones
 * included, falls to ParcelRecord. Most codes hand the whole parcel to a constructor. A few read
 * their fields here, so the read order in those branches must match the order in which the values
 * were written.
 */
package unnamed

import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import androidx.media2.common.ParcelImplListSlice

/**
 * type is fixed for the creator's life and both methods switch on it. Adding a code means adding
 * it to both switches with the same class.
 */
class ParcelCreators(val type: Int) : Parcelable.Creator<Any?> {
    override fun createFromParcel(parcel: Parcel): Any? {
        when (type) {
            0 -> return MediaItem(parcel)
            1 -> {
                // Case 1 rebuilds a MediaDescriptionCompat from the framework MediaDescription. A
                // null framework object yields null; otherwise each plain field is copied through
                // MediaDescriptionAccessor.
                val mediaDescriptionObj =
                    MediaDescription.CREATOR.createFromParcel(parcel) ?: return null
                val builder = DescriptionBuilder()
                builder.mediaId = MediaDescriptionAccessor.getMediaId(mediaDescriptionObj)
                builder.title = MediaDescriptionAccessor.getTitle(mediaDescriptionObj)
                builder.subtitle = MediaDescriptionAccessor.getSubtitle(mediaDescriptionObj)
                builder.description = MediaDescriptionAccessor.getDescription(mediaDescriptionObj)
                builder.iconBitmap = MediaDescriptionAccessor.getIconBitmap(mediaDescriptionObj)
                builder.iconUri = MediaDescriptionAccessor.getIconUri(mediaDescriptionObj)
                // Extras are unparceled before any key is read. Null extras skip the media-URI
                // handling below.
                var bundle: Bundle? = MediaDescriptionAccessor.getExtras(mediaDescriptionObj)
                if (bundle != null) {
                    bundle = BundleUtils.unparcel(bundle)
                }
                // A media URI stored in extras under this key takes priority over MediaUriFallback
                // further down.
                val mediaUri: Uri? =
                    bundle?.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
                // When the drop case does not apply, both keys are removed. So {MEDIA_URI,
                // NULL_BUNDLE_FLAG, x} ends as {x}, {MEDIA_URI, x} without the flag also ends as
                // {x}, and {MEDIA_URI} alone ends as an empty bundle rather than null. Extras
                // without the URI key pass on unchanged.
                if (mediaUri != null) {
                    // Extras that only carried the media URI and the null-bundle flag are dropped.
                    if (bundle!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && bundle.size() == 2) {
                        bundle = null
                    } else {
                        bundle.remove("android.support.v4.media.description.MEDIA_URI")
                        bundle.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                    }
                }
                builder.extras = bundle
                if (mediaUri != null) {
                    builder.mediaUri = mediaUri
                } else {
                    builder.mediaUri = MediaUriFallback.getMediaUri(mediaDescriptionObj)
                }
                val `object` = MediaDescriptionCompat(
                    builder.mediaId as String?,
                    builder.title as CharSequence?,
                    builder.subtitle as CharSequence?,
                    builder.description as CharSequence?,
                    builder.iconBitmap as Bitmap?,
                    builder.iconUri as Uri?,
                    builder.extras as Bundle?,
                    builder.mediaUri as Uri?
                )
                // The framework object is stored on the result alongside the copied fields.
                `object`.mDescriptionFwk = mediaDescriptionObj
                return `object`
            }

            2 -> return MediaMetadataCompat(parcel)
            // Reads the style int and then the float value, but passes them to RatingCompat as
            // (rating, style).
            3 -> {
                val ratingStyle = parcel.readInt()
                val rating = parcel.readFloat()
                return RatingCompat(rating, ratingStyle)
            }

            4 -> return StreamInfo(parcel)
            5 -> return ParcelCache(parcel)
            // Reads, in this order, a required IntentSender (a null throws at the !!), an optional
            // fill-in Intent, and then two ints.
            6 -> {
                val sender = parcel.readParcelable<IntentSender>(
                    IntentSender::class.java.classLoader
                )!!
                val fillInIntent = parcel.readParcelable<Intent?>(
                    Intent::class.java.classLoader
                )
                val stateMask = parcel.readInt()
                val flags = parcel.readInt()
                return PendingIntentInfo(
                    sender,
                    fillInIntent,
                    stateMask,
                    flags
                )
            }

            // The constructor consumes its part of the parcel first. One more byte follows, and
            // any nonzero value means enabled.
            7 -> {
                val obj = AudioSettings(parcel)
                obj.enabled = parcel.readByte().toInt() != 0
                return obj
            }

            // Codes 8 to 11 each wrap a single primitive read straight from the parcel.
            8 -> return IntHolder(parcel.readInt())
            9 -> return FloatHolder(parcel.readFloat())
            10 -> return IntBox(parcel.readInt())
            11 -> return LongBox(parcel.readLong())
            // Same pattern as code 7: the constructor reads first, then one trailing int is stored
            // in value.
            12 -> {
                val obj = ConfigParcel(parcel)
                obj.value = parcel.readInt()
                return obj
            }

            13 -> return ParcelImplListSlice(parcel)
            14 -> return ParcelEntry(parcel)
            15 -> return DoubleBox(parcel)
            16 -> return ChannelInfo(parcel)
            17 -> return GenericParcel(parcel)
            18 -> return MediaSessionPart(parcel)
            19 -> return SessionPart(parcel)
            20 -> return SessionPartB(parcel)
            21 -> return ConfigA(parcel)
            22 -> return ConfigB(parcel)
            23 -> return ActionItem(parcel)
            24 -> return ServiceRecord(parcel.readInt())
            // Reads a string that must be non-null and then an int, and passes them to TextEntry
            // as (count, text).
            25 -> {
                val text = parcel.readString()!!
                val count = parcel.readInt()
                return TextEntry(count, text)
            }
            26 -> return LocaleInfo(parcel)
            27 -> return ProgressState(parcel)
            28 -> return AccountInfo(parcel)
            else -> return ParcelRecord(parcel)
        }
    }

    /**
     * Must mirror createFromParcel code by code so that the array types match the created objects.
     * Unknown codes give ParcelRecord arrays, and every slot starts null.
     */
    override fun newArray(size: Int): Array<out Any?> {
        when (type) {
            0 -> return arrayOfNulls<MediaItem>(size)
            1 -> return arrayOfNulls<MediaDescriptionCompat>(size)
            2 -> return arrayOfNulls<MediaMetadataCompat>(size)
            3 -> return arrayOfNulls<RatingCompat>(size)
            4 -> return arrayOfNulls<StreamInfo>(size)
            5 -> return arrayOfNulls<ParcelCache>(size)
            6 -> return arrayOfNulls<PendingIntentInfo>(size)
            7 -> return arrayOfNulls<AudioSettings>(size)
            8 -> return arrayOfNulls<IntHolder>(size)
            9 -> return arrayOfNulls<FloatHolder>(size)
            10 -> return arrayOfNulls<IntBox>(size)
            11 -> return arrayOfNulls<LongBox>(size)
            12 -> return arrayOfNulls<ConfigParcel>(size)
            13 -> return arrayOfNulls<ParcelImplListSlice>(size)
            14 -> return arrayOfNulls<ParcelEntry>(size)
            15 -> return arrayOfNulls<DoubleBox>(size)
            16 -> return arrayOfNulls<ChannelInfo>(size)
            17 -> return arrayOfNulls<GenericParcel>(size)
            18 -> return arrayOfNulls<MediaSessionPart>(size)
            19 -> return arrayOfNulls<SessionPart>(size)
            20 -> return arrayOfNulls<SessionPartB>(size)
            21 -> return arrayOfNulls<ConfigA>(size)
            22 -> return arrayOfNulls<ConfigB>(size)
            23 -> return arrayOfNulls<ActionItem>(size)
            24 -> return arrayOfNulls<ServiceRecord>(size)
            25 -> return arrayOfNulls<TextEntry>(size)
            26 -> return arrayOfNulls<LocaleInfo>(size)
            27 -> return arrayOfNulls<ProgressState>(size)
            28 -> return arrayOfNulls<AccountInfo>(size)
            else -> return arrayOfNulls<ParcelRecord>(size)
        }
    }
}
