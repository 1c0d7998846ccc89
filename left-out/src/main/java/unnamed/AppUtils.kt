/*
 * Collects unrelated static helpers in one object: readers for size-prefixed Parcel fields, block
 * and byte arithmetic, index and argument checks, number conversions, SQLite table upkeep, and
 * several composable UI functions. The Parcel readers all go through readParcelSize, which may
 * consume one more int, so each reader must be called with the parcel positioned just after that
 * field's header int. readObjectHeader returns the end offset that checkParcelEnd later checks
 * against. The composables share one scheme: a 3-bit slot per parameter in the changed/dirty masks
 * and a bit per parameter in defaults. isWearDevice caches its feature lookups in the nullable
 * fields at the bottom of the object.
 */
package unnamed

import android.app.Service
import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.PorterDuff
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.opengl.GLES20
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.ObjectOutputStream
import java.lang.reflect.Field
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.ranges.ClosedFloatingPointRange

object AppUtils {
    /**
     * Reads an optional Bundle field. A size of 0 returns null and consumes nothing after the
     * header; otherwise the Bundle is read and the position is then forced to start+size.
     */
    fun readBundle(parcel: Parcel, header: Int): Bundle? {
        val size: Int = readParcelSize(parcel, header)
        val start: Int = parcel.dataPosition()
        if (size == 0) {
            return null as Bundle?
        }
        val readBundle: Bundle? = parcel.readBundle()
        // Jumping to start+size, rather than trusting how far readBundle moved, keeps the next
        // field aligned with the size the header declared even if the payload was longer or
        // shorter than what was read.
        parcel.setDataPosition(start + size)
        return readBundle
    }

    /**
     * Same size-then-jump pattern as readBundle, but the value is built by the given creator; a
     * size of 0 returns null without calling it.
     */
    fun readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<*>): Parcelable? {
        val size: Int = readParcelSize(parcel, header)
        val start: Int = parcel.dataPosition()
        if (size == 0) {
            return null as Parcelable?
        }
        val parcelable: Parcelable? = creator.createFromParcel(parcel) as Parcelable?
        parcel.setDataPosition(start + size)
        return parcelable
    }

    /**
     * Optional string field using the size-then-jump pattern: size 0 gives null, otherwise the
     * string is read and the position moved to start+size.
     */
    fun readString(parcel: Parcel, header: Int): String? {
        val size: Int = readParcelSize(parcel, header)
        val start: Int = parcel.dataPosition()
        if (size == 0) {
            return null as String?
        }
        val readString: String? = parcel.readString()
        parcel.setDataPosition(start + size)
        return readString
    }

    /**
     * Optional string list field; size 0 gives null and otherwise the list is read, after which
     * the position is moved to the declared end.
     */
    fun readStringList(parcel: Parcel, header: Int): ArrayList<String>? {
        val size: Int = readParcelSize(parcel, header)
        val start: Int = parcel.dataPosition()
        if (size == 0) {
            return null as ArrayList<String>?
        }
        val createStringArrayList: ArrayList<String>? = parcel.createStringArrayList()
        parcel.setDataPosition(start + size)
        return createStringArrayList
    }

    /**
     * Optional typed array read with the given creator; size 0 returns null, and the jump to
     * start+size afterwards skips any bytes the creator left unread.
     */
    fun <T> readTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
        val size: Int = readParcelSize(parcel, header)
        val start: Int = parcel.dataPosition()
        if (size == 0) {
            return null as Array<T>?
        }
        val createTypedArray: Array<T>? = parcel.createTypedArray(creator)
        parcel.setDataPosition(start + size)
        return createTypedArray
    }

    /**
     * Same as readTypedArray but yields an ArrayList; a size of 0 returns null rather than an
     * empty list.
     */
    fun <T> readTypedArrayList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
        val size: Int = readParcelSize(parcel, header)
        val start: Int = parcel.dataPosition()
        if (size == 0) {
            return null as ArrayList<T>?
        }
        val createTypedArrayList: ArrayList<T>? = parcel.createTypedArrayList(creator)
        parcel.setDataPosition(start + size)
        return createTypedArrayList
    }

    // Doubles a 16-byte block in GF(2^128), reducing with 0x87 when the top bit is set.
    fun doubleBlock(block: ByteArray): ByteArray? {
        // Only exactly 16 bytes are accepted; both shorter and longer inputs throw.
        if (block.size != 16) {
            throw IllegalArgumentException("value must be a block.")
        }
        val doubled: ByteArray = ByteArray(16)
        // Each output byte is its input byte shifted left one bit, with the top bit of the
        // following byte carried into bit 0; byte 15 has no following byte and gets no carry here.
        for (i in 0..15) {
            val shifted = ((block[i].toInt() shl 1) and 0xfe).toByte()
            doubled[i] = shifted
            if (i < 15) {
                // block[i + 1].toInt() sign-extends, so shr 7 yields -1 or 0; the and 1 reduces
                // that to the single carry bit.
                doubled[i] = (((block[i + 1].toInt() shr 7) and 1) or shifted.toInt()).toByte()
            }
        }
        // block[0].toInt() is sign-extended, so shr 7 gives -1 when its top bit is set and 0
        // otherwise; masking with 0x87 then gives 0x87 or 0. Example: 80 01 00 … 00 becomes 00 02
        // 00 … 00 87.
        doubled[15] = (((block[0].toInt() shr 7) and 0x87) xor doubled[15].toInt()).toByte()
        return doubled
    }

    fun checkParcelEnd(parcel: Parcel, end: Int) {
        if (parcel.dataPosition() != end) {
            throw ry6(db4.h("Overread allowed size end=", end), parcel)
        }
    }

    fun bytesToInt(bytes: ByteArray): Int {
        // Only the first four bytes are used; any extra bytes are ignored.
        val bigEnough: Boolean = bytes.size >= 4
        val length: Int = bytes.size
        if (!bigEnough) {
            throw IllegalArgumentException(ln1.q("array too small: %s < %s", length, 4))
        }
        // Big-endian assembly. bytes[0] needs no 0xff mask because shl 24 pushes its
        // sign-extension bits out of the int. Example: 01 02 03 04 gives 0x01020304, and FF 00 00
        // 01 gives -16777215.
        return (bytes[3].toInt() and 0xff) or ((bytes[0].toInt() shl 24) or ((bytes[1].toInt() and 0xff) shl 16) or
                ((bytes[2].toInt() and 0xff) shl 8))
    }

    fun buildComponentWithContext(str: String?, h5Var: h5?): q41? {
        // Configures a p41 builder for yb0 with e set to 1, a Context dependency from b52.c, and
        // an x12 carrying str and h5Var, then returns what f() builds.
        val builder: p41 = q41.b(yb0::class.java)
        builder.e = 1
        builder.e(b52.c(Context::class.java))
        builder.x = x12(1, str, h5Var)
        return builder.f()
    }

    fun declaredField(type: Class<*>, str: String?): qha? {
        return try {
            // A missing field is rethrown as AssertionError, an Error, so catch blocks written for
            // Exception will not intercept it.
            val declaredField: Field = type.getDeclaredField(str)
            qha(declaredField, 0)
        } catch (e: NoSuchFieldException) {
            throw AssertionError(e)
        }
    }

    fun describeService(service: Service): String {
        // Produces the class name from ab4.a, then "@", then the identity-independent hashCode of
        // the service instance.
        return ab4.a(service.javaClass.kotlin) + "@" + service.hashCode()
    }

    fun readRawResource(context: Context?, resId: Int): String? {
        return try {
            // A null context throws NullPointerException from the !! before anything is read.
            val openRawResource: InputStream = context!!.resources.openRawResource(resId)
            val byteArrayOutputStream: ByteArrayOutputStream = ByteArrayOutputStream()
            // Copies the resource one byte per read() call until the stream returns -1 at end of
            // data.
            var read: Int = openRawResource.read()
            while (read != -1) {
                byteArrayOutputStream.write(read)
                read = openRawResource.read()
            }
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            val text: String = byteArrayOutputStream.toString()
            openRawResource.close()
            text
        } catch (e: IOException) {
            ""
        }
    }

    /**
     * Searches the half-open range [fromIndex, toIndex) and returns the first matching index, or
     * -1. Example: value 7 in [3, 7, 7] from 0 to 3 gives 1; toIndex beyond the array size throws
     * once the scan reaches it.
     */
    fun indexOfInRange(value: Int, fromIndex: Int, array: IntArray, toIndex: Int): Int {
        var index = fromIndex
        while (index < toIndex) {
            if (array[index] == value) {
                return index
            }
            ++index
        }
        return -1
    }

    fun isLayoutRtl(view: View): Boolean {
        my8.a
        // A layoutDirection of 1 is View.LAYOUT_DIRECTION_RTL.
        return view.layoutDirection == 1
    }

    /**
     * Each system feature is queried at most once per process and then kept in the nullable fields
     * below; null means not yet queried.
     */
    fun isWearDevice(context: Context?): Boolean {
        val packageManager = context!!.packageManager
        if (isWatchDevice == null) {
            isWatchDevice = packageManager.hasSystemFeature("android.hardware.type.watch")
        }
        isWatchDevice!!
        if (hasGoogleFeature == null) {
            hasGoogleFeature = context.packageManager.hasSystemFeature("cn.google")
        }
        // The returned value depends only on the second cached flag and on running at API level 30
        // or higher.
        return hasGoogleFeature == true && Build.VERSION.SDK_INT >= 30
    }

    /**
     * Reads the integer metadata entry "buildNumber" from the app's own manifest metadata.
     */
    fun readBuildNumber(context: Context): Int {
        var num: Int? = null
        val applicationInfo: ApplicationInfo =
            if (Build.VERSION.SDK_INT >= 33) context.packageManager.getApplicationInfo(
                context.packageName,
                r6.b()
            ) else context.packageManager.getApplicationInfo(context.packageName, 128)
        // metaData is null when the app declares no metadata; the function then returns 0.
        val bundle = applicationInfo.metaData
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing entry and an explicit 0
            // are indistinguishable to callers.
            num = bundle.getInt("buildNumber")
        }
        return num ?: 0
    }

    /**
     * Maps the six listed codes to blend modes; any other code, for example 7, returns defaultMode
     * unchanged, which may itself be null.
     */
    fun parseTintMode(value: Int, defaultMode: PorterDuff.Mode?): PorterDuff.Mode? {
        return when (value) {
            3 -> PorterDuff.Mode.SRC_OVER
            5 -> PorterDuff.Mode.SRC_IN
            9 -> PorterDuff.Mode.SRC_ATOP
            14 -> PorterDuff.Mode.MULTIPLY
            15 -> PorterDuff.Mode.SCREEN
            16 -> PorterDuff.Mode.ADD
            else -> defaultMode
        }
    }

    /**
     * Posts a ti8 task carrying the analytics instance and the page, with null as its third
     * argument and mode 3, onto the main thread's queue; the call returns before that task runs.
     */
    fun navigateToPage(page: String) {
        val intelligenceAnalytics: IntelligenceAnalytics? = IntelligenceAnalytics.INSTANCE
        Handler(Looper.getMainLooper()).post(ti8(intelligenceAnalytics, page, null, 3))
    }

    fun readBoolean(parcel: Parcel, header: Int): Boolean {
        // The field must declare exactly 4 bytes; anything else throws before the int is read.
        enforceParcelSize(parcel, header, 4)
        return parcel.readInt() != 0
    }

    /**
     * Optional binder field read with the size-then-jump pattern; a size of 0 gives null.
     */
    fun readStrongBinder(parcel: Parcel, header: Int): IBinder? {
        val size: Int = readParcelSize(parcel, header)
        val start: Int = parcel.dataPosition()
        if (size == 0) {
            return null as IBinder?
        }
        val readStrongBinder: IBinder? = parcel.readStrongBinder()
        parcel.setDataPosition(start + size)
        return readStrongBinder
    }

    fun readInt(parcel: Parcel, header: Int): Int {
        // Exactly 4 bytes are required for an int field.
        enforceParcelSize(parcel, header, 4)
        return parcel.readInt()
    }

    fun readLong(parcel: Parcel, header: Int): Long {
        // Exactly 8 bytes are required for a long field; a header declaring 4 throws ry6.
        enforceParcelSize(parcel, header, 8)
        return parcel.readLong()
    }

    // Reads the 33-bit clock reference from the adaptation field of the packet at the given position.
    fun parseFrameTimestamp(position: Int, pid: Int, data: ParsableBytes): Long {
        data.F(position)
        // Fewer than 5 readable bytes means no timestamp can be read; -9223372036854775807L, one
        // above Long.MIN_VALUE, is the sentinel for "none".
        if (data.a() < 5) {
            return -9223372036854775807L
        }
        val packetHeader: Int = data.g()
        // When bit 0x800000 of the header value is set, the packet is rejected.
        if ((0x800000 and packetHeader) != 0) {
            return -9223372036854775807L
        }
        // Bits 8 to 20 of the header value, masked by 0x1fff00 and shifted down 8, must equal the
        // requested pid.
        if (((0x1fff00 and packetHeader) shr 8) != pid) {
            return -9223372036854775807L
        }
        // Requires flag 0x20 in the header, u() of at least 7, at least 7 readable bytes, and bit
        // 0x10 set in u() before the six bytes are read.
        if ((packetHeader and 0x20) != 0 && data.u() >= 7 && data.a() >= 7 && (data.u() and 0x10) == 16) {
            val bytes = ByteArray(6)
            data.e(0, 6, bytes)
            // Bytes 0 to 3 supply bits 32 down to 1 and the top bit of byte 4 supplies bit 0,
            // giving 33 bits. Example: FF FF FF FF 80 yields 8589934591, which is 2^33 − 1.
            val high = ((bytes[0].toLong() and 0xffL) shl 25) or ((bytes[1].toLong() and 0xffL) shl 17) or
                    ((bytes[2].toLong() and 0xffL) shl 9) or ((bytes[3].toLong() and 0xffL) shl 1)
            return ((0xffL and bytes[4].toLong()) shr 7) or high
        }
        return -9223372036854775807L
    }

    fun backNavigationButton(
        modifier: sc5?,
        content: Function2<r81, Int, Unit>?,
        composer: r81,
        changed: Int,
        defaults: Int
    ) {
        // The changed mask holds a 3-bit slot per parameter: modifier in bits 1 to 3 (0xe),
        // content in bits 4 to 6 (0x70). defaults has bit 1 for modifier and bit 2 for content.
        val composerImpl = composer as w81
        composerImpl.V(1283307377)
        val modifierDefault = defaults and 1
        var dirty: Int
        var currentModifier: sc5? = modifier
        // A defaulted modifier marks its slot with 6. If the caller left the slot at 0, it becomes
        // 4 or 2 depending on g(modifier). Otherwise the caller's value is kept.
        if (modifierDefault != 0) {
            dirty = changed or 6
        } else if ((changed and 0xe) == 0) {
            dirty = (if (composerImpl.g(modifier)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        val contentDefault = defaults and 2
        var currentContent: Function2<r81, Int, Unit>? = content
        // Same rule for content in the second slot: 0x30 when defaulted, 32 or 16 from i(content)
        // when the caller gave 0.
        if (contentDefault != 0) {
            dirty = dirty or 0x30
        } else if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composerImpl.i(content)) 32 else 16)
        }
        // 0x5b keeps the low two bits of each slot, and 18 is 2 in slot one plus 16 in slot two.
        // The body is skipped only when both slots read that way and B() holds.
        if ((dirty and 0x5b) == 18 && composerImpl.B()) {
            composerImpl.P()
        } else {
            // Defaults are substituted only when the body runs, so the values stored for the scope
            // below are the resolved ones.
            if (modifierDefault != 0) {
                currentModifier = pc5.b
            }
            if (contentDefault != 0) {
                currentContent = m61.a
            }
            val owner = tp4.a(composerImpl)
            // When tp4.a finds no owner, the dispatcher is null and is passed on as null.
            val dispatcher = owner?.onBackPressedDispatcher
            kx3.a(
                ur5(dispatcher, 3), currentModifier, false, null,
                ij3.o(composerImpl, -470224299, j72(currentContent, 1)), composerImpl,
                ((dirty shl 3) and 0x70) or 0x6000, 12
            )
        }
        val scope = composerImpl.v()
        if (scope != null) {
            // Hands the scope an lf7 built from the resolved arguments together with the caller's
            // original changed and defaults masks, not the computed dirty mask.
            scope.d = lf7(currentModifier, currentContent, changed, defaults, 3)
        }
    }

    // Reads the size of a field: packed into the upper 16 bits of the header, or as a following int.
    fun readParcelSize(parcel: Parcel, header: Int): Int {
        // The mask clears the low 16 bits. If the upper 16 bits are all ones, the size follows as
        // a separate int; otherwise they are the size. Example: header 0x00080002 gives 8, while
        // 0xFFFF0002 reads the next int.
        if ((header and 0xffff.inv()) != -65536) {
            return (header shr 16) and 0xffff
        }
        return parcel.readInt()
    }

    fun createDefaultBuilder(): g41? {
        // Builds a g41 with true, calls Q(null) on it, and returns it.
        val builder: g41 = g41(true)
        builder.Q(null)
        return builder
    }

    /**
     * Clamps rather than wraps. Example: 3000000000 gives Int.MAX_VALUE, -3000000000 gives
     * Int.MIN_VALUE, and 42 stays 42.
     */
    fun longToIntSaturated(j: Long): Int {
        return if (j > 2147483647L) {
            Int.MAX_VALUE
        } else if (j < -2147483648L) {
            Int.MIN_VALUE
        } else j.toInt()
    }

    fun uriThumbnail(modifier: sc5?, uri: Uri?, composer: r81, changed: Int, defaults: Int) {
        val composerImpl = composer as w81
        // Slots are modifier in bits 1 to 3 and uri in bits 4 to 6. defaults bit 1 is modifier and
        // bit 2 is uri.
        composerImpl.V(-1495897213)
        val modifierDefault = defaults and 1
        var dirty: Int
        var currentModifier: sc5? = modifier
        if (modifierDefault != 0) {
            dirty = changed or 6
        } else if ((changed and 0xe) == 0) {
            dirty = changed or (if (composerImpl.g(modifier)) 4 else 2)
        } else {
            dirty = changed
        }
        val uriDefault = defaults and 2
        if (uriDefault != 0) {
            // A defaulted uri only marks its slot with 0x10; a uri the caller passes is never
            // compared, so its slot stays as the caller sent it.
            dirty = dirty or 0x10
        }
        val currentUri: Uri?
        if (uriDefault == 2 && (dirty and 0x5b) == 18 && composerImpl.B()) {
            composerImpl.P()
            currentUri = uri
        } else {
            if (modifierDefault != 0) {
                currentModifier = pc5.b
            }
            // A defaulted uri resolves to null, which selects the fixed-resource branch below.
            currentUri = if (uriDefault != 0) null else uri
            val context = composerImpl.m(ek.b) as Context
            val contentScale = or8.e
            if (currentUri == null) {
                composerImpl.U(1427207805)
                // With no uri, a fixed resource id is shown through jma.q, using the same content
                // scale as the loaded image.
                androidx.compose.foundation.a.b(
                    jma.q(2131231250, composerImpl), null, currentModifier, null, contentScale, 0.0f, null,
                    composerImpl, ((dirty shl 6) and 0x380) or 0x6038, 104
                )
                composerImpl.t(false)
            } else {
                composerImpl.U(1427208041)
                composerImpl.U(1427208053)
                val uriChanged = composerImpl.g(currentUri)
                var remembered = composerImpl.K()
                // pb7.e is compared by identity as the "nothing remembered" marker. The request is
                // rebuilt when g(currentUri) reports a change or nothing has been stored yet, and
                // it is then saved with g0.
                if (uriChanged || remembered === pb7.e) {
                    val builder = nz3(context)
                    builder.c = currentUri
                    dga.w(builder)
                    dga.v(builder, 0L)
                    builder.l_2 = uu8()
                    remembered = builder.a()
                    composerImpl.g0(remembered)
                }
                val request = remembered as pz3
                composerImpl.t(false)
                // Moves the modifier slot up by 6 bits into the callee's layout and ORs in fixed
                // flags for the constant arguments; the shift by 3 below repositions it once more
                // for jka.a.
                val imageChanged = ((dirty shl 6) and 0x380) or 0x180038
                composerImpl.U(-941517612)
                val transform = l00.v0
                val alignment = vo0.v
                val filterQuality = t11.i
                val imageLoader = bia.c(sp4.a, composerImpl)
                val shifted = imageChanged shl 3
                jka.a(
                    request, null, imageLoader, currentModifier, transform, null, alignment, contentScale, 1.0f, null,
                    filterQuality, composerImpl,
                    (shifted and 0x70000000) or ((imageChanged and 0x70) or 0x208 or (shifted and 0x1c00) or
                            (0xe000 and shifted) or (0x70000 and shifted) or (0x380000 and shifted) or
                            (0x1c00000 and shifted) or (0xe000000 and shifted)),
                    (imageChanged shr 27) and 0xe, 0
                )
                composerImpl.t(false)
                composerImpl.t(false)
            }
        }
        val scope = composerImpl.v()
        if (scope != null) {
            // Stores an aj4 built from the resolved modifier and uri plus the original masks on
            // the scope.
            scope.d = aj4(currentModifier, currentUri, changed, defaults, 8)
        }
    }

    fun postSerializedData(data: if0, type: Class<*>) {
        val intelligenceAnalytics: IntelligenceAnalytics? = IntelligenceAnalytics.INSTANCE
        // Serializes data as type to a string through fe5.e, then decodes that string back as a
        // Map with String keys and Any values.
        val str: String? = fe5.e(type, data)
        // params starts as an empty HashMap and stays empty when either the serialized string or
        // the decoded map is null.
        var params: MutableMap<Any?, Any?> = HashMap()
        if (str != null) {
            val mapType = nga.s(Map::class.java, String::class.java, Any::class.java)
            val decoded = fe5.c(str, mapType) as Map<Any?, Any?>?
            if (decoded != null) {
                params = decoded.toMutableMap()
            }
        }
        // Posts a ti8 carrying the analytics instance, the original data object and params, in
        // mode 4, onto the main thread's queue.
        Handler(Looper.getMainLooper()).post(ti8(intelligenceAnalytics, data, params, 4))
    }

    fun skipField(parcel: Parcel, header: Int) {
        // Skips a field of any type by moving past its declared size without reading it.
        val size: Int = readParcelSize(parcel, header)
        parcel.setDataPosition(parcel.dataPosition() + size)
    }

    fun checkProvidesNotNull(obj: Any?) {
        if (obj == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
    }

    /**
     * Writes the number of keys in b(), then for each key the key, its value count and each value
     * in iteration order. Example: a → [1, 2] writes 1, a, 2, 1, 2; a reader must consume the
     * stream in that order.
     */
    fun writeMultimap(multimap: jg5<*, *>, objectOutputStream: ObjectOutputStream) {
        objectOutputStream.writeInt(multimap.b().size)
        for (entry in multimap.b().entries) {
            objectOutputStream.writeObject(entry.key)
            // Each value is cast to Collection, so a value of any other type throws
            // ClassCastException partway through, after some bytes have already been written.
            objectOutputStream.writeInt((entry.value as Collection<*>).size)
            for (next in entry.value as Collection<*>) {
                objectOutputStream.writeObject(next)
            }
        }
    }

    fun exportScreen(
        modifier: sc5?,
        viewModel: jv8?,
        uri: Uri?,
        exporterId: String,
        composer: r81,
        changed: Int,
        defaults: Int
    ) {
        val composerImpl = composer as w81
        // Four slots: modifier (0xe), viewModel (0x70), uri (0x380) and exporterId (0x1c00). The
        // defaults bits are 1, 2, 4 and 8 in that order.
        composerImpl.V(644716587)
        val modifierDefault = defaults and 1
        var dirty: Int
        var currentModifier: sc5? = modifier
        if (modifierDefault != 0) {
            dirty = changed or 6
        } else if ((changed and 0xe) == 0) {
            dirty = (if (composerImpl.g(modifier)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        val viewModelDefault = defaults and 2
        // viewModel and uri are never compared; only their defaulted flags are recorded in their
        // slots.
        if (viewModelDefault != 0) {
            dirty = dirty or 0x10
        }
        val uriDefault = defaults and 4
        if (uriDefault != 0) {
            dirty = dirty or 0x80
        }
        // exporterId is a required parameter, yet its default bit is still honored for the slot
        // flags.
        if ((defaults and 8) != 0) {
            dirty = dirty or 0xc00
        } else if ((changed and 0x1c00) == 0) {
            dirty = dirty or (if (composerImpl.g(exporterId)) 2048 else 1024)
        }
        val currentViewModel: jv8?
        val currentUri: Uri?
        if ((defaults and 6) == 6 && (dirty and 0x16db) == 1170 && composerImpl.B()) {
            composerImpl.P()
            currentViewModel = viewModel
            currentUri = uri
        } else {
            composerImpl.R()
            // When bit 0 of changed is set and A() is false, default computation is skipped and
            // the passed viewModel and uri are used as they are; the viewModel slot is cleared if
            // that argument was defaulted.
            if ((changed and 1) != 0 && !composerImpl.A()) {
                composerImpl.P()
                if (viewModelDefault != 0) {
                    dirty = dirty and 0x70.inv()
                }
                currentViewModel = viewModel
                currentUri = uri
            } else {
                if (modifierDefault != 0) {
                    currentModifier = pc5.b
                }
                if (viewModelDefault != 0) {
                    composerImpl.U(1729797275)
                    // A defaulted view model is looked up from the store owner; with no owner the
                    // call fails with IllegalStateException rather than creating one.
                    val storeOwner = xp4.a(composerImpl)
                    if (storeOwner == null) {
                        throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    }
                    // Creation extras come from the owner when it is a qn3, otherwise from xl1.b.
                    val extras: zl1 = if (storeOwner is qn3) storeOwner.defaultViewModelCreationExtras else xl1.b
                    val created = lba.k(jv8::class.java, storeOwner, extras, composerImpl)
                    composerImpl.t(false)
                    currentViewModel = created as jv8
                    // Clearing the viewModel slot stops the created instance from being reported
                    // through the caller's flags.
                    dirty = dirty and 0x70.inv()
                } else {
                    currentViewModel = viewModel
                }
                currentUri = if (uriDefault != 0) null else uri
            }
            composerImpl.u()
            // The composition local read through ek.b is cast to AppCompatActivity, so any other
            // Context there throws ClassCastException.
            val activity = composerImpl.m(ek.b) as AppCompatActivity
            // currentViewModel is non-null on every path here; the !! only restates that for the
            // compiler.
            val exporterState = t44.l(currentViewModel!!.k, null, composerImpl)
            val progressState = t44.l(currentViewModel.m, mz6.a, composerImpl)
            composerImpl.U(49101694)
            // The dialog flag is created once with false and then reused; it has no key, so it
            // survives changes to every parameter.
            var rememberedDialog = composerImpl.K()
            val empty = pb7.e
            if (rememberedDialog === empty) {
                rememberedDialog = jf6.u(false)
                composerImpl.g0(rememberedDialog)
            }
            val dialogState = rememberedDialog as rh5
            composerImpl.t(false)
            val firstAction = vm0(18, currentViewModel, activity)
            val secondAction = gn0(29, currentViewModel, activity)
            // This effect is keyed on exporterId, so it restarts only when that id changes.
            lk2.e(exporterId, xu8(activity, exporterId, null), composerImpl)
            // Keyed on the current exporter state value; it captures both actions and both state
            // holders.
            lk2.e(
                exporterState.value as eu2,
                yu8(firstAction, secondAction, activity, exporterState, progressState, null),
                composerImpl
            )
            val progress = progressState.value as nz6
            composerImpl.U(49103044)
            // The progress effect lambda is rebuilt only when the progressState holder changes or
            // nothing has been remembered yet; its key is the current progress value.
            val progressChanged = composerImpl.g(progressState)
            var rememberedEffect = composerImpl.K()
            if (progressChanged || rememberedEffect === empty) {
                rememberedEffect = zu8(progressState, null)
                composerImpl.g0(rememberedEffect)
            }
            val progressEffect = rememberedEffect as Function2<*, *, *>
            composerImpl.t(false)
            lk2.e(progress, progressEffect, composerImpl)
            // One back action shared by the back handler and the top bar, so both take the same
            // path through the activity, the states and the dialog flag.
            val backAction = lm(activity, secondAction, exporterState, dialogState, progressState, 1)
            composerImpl.U(49103682)
            val backActionChanged = composerImpl.g(backAction)
            var rememberedBack = composerImpl.K()
            if (backActionChanged || rememberedBack === empty) {
                rememberedBack = r66(backAction, 6)
                composerImpl.g0(rememberedBack)
            }
            val onBack = rememberedBack as Function0<*>
            composerImpl.t(false)
            // Registers onBack with false as its first argument.
            fn1.a(false, onBack, composerImpl, 0, 1)
            g17.b(
                currentModifier, null, ij3.o(composerImpl, 1038294448, uo(backAction, 12)), null, null, null, 0, false,
                null, false, null, 0.0f, 0L, 0L, 0L, 0L, 0L,
                ij3.o(
                    composerImpl, -634718871,
                    av8(currentUri, exporterState, progressState, firstAction, activity, exporterId, secondAction)
                ),
                composerImpl, (dirty and 0xe) or 0x180, 12582912, 131066
            )
            // The confirmation dialog is composed only while the remembered flag is true;
            // onDismiss is built once from the same flag holder.
            if (dialogState.value as Boolean) {
                val title = fn1.Q(2131886801, composerImpl)
                val message = fn1.Q(2131886674, composerImpl)
                val confirmText = fn1.Q(2131886273, composerImpl)
                val dismissText = fn1.Q(2131886262, composerImpl)
                composerImpl.U(49105136)
                var rememberedDismiss = composerImpl.K()
                if (rememberedDismiss === empty) {
                    rememberedDismiss = q67(dialogState, 7)
                    composerImpl.g0(rememberedDismiss)
                }
                val onDismiss = rememberedDismiss as Function0<*>
                composerImpl.t(false)
                xh6.g(
                    null, title, message, confirmText, dismissText, null, onDismiss, gn0(28, activity, dialogState),
                    null, composerImpl, 1572864, 289
                )
            }
        }
        val scope = composerImpl.v()
        if (scope != null) {
            // Stores an ai4 with the resolved view model and uri so a later run does not
            // re-resolve them.
            scope.d = ai4(currentModifier, currentViewModel, currentUri, exporterId, changed, defaults, 7)
        }
    }

    fun checkFromToIndex(start: Int, end: Int, size: Int) {
        // Fails when start is negative, end is before start, or end is past size; an empty range
        // with start == end == size passes.
        if (start < 0 || end < start || end > size) {
            // The message names the first bad bound: start when it lies outside [0, size], else
            // end when it lies outside, else the ordering. Example: start 5, end 3, size 10
            // reports end 3 against start 5.
            throw IndexOutOfBoundsException(
                if (start >= 0 && start <= size) if (end >= 0 && end <= size) d39.A(
                    "end index (%s) must not be less than start index (%s)",
                    end,
                    start
                ) else describeEndIndexError(
                    end,
                    size,
                    "end index"
                ) else describeEndIndexError(start, size, "start index")
            )
        }
    }

    fun intsAsList(vararg values: Int): List<Int?> {
        // An empty vararg returns Collections.emptyList(); otherwise the values are wrapped in a
        // w74 spanning the whole array.
        return if (values.size == 0) {
            Collections.emptyList()
        } else w74(values, 0, values.size) as List<Int?>
    }

    fun describeEndIndexError(index: Int, size: Int, desc: String): String? {
        // A negative index is reported before size is examined; a negative size throws
        // IllegalArgumentException instead of returning a message.
        return if (index < 0) {
            d39.A("%s (%s) must not be negative", desc, index)
        } else if (size < 0) {
            throw IllegalArgumentException(db4.h("negative size: ", size))
        } else {
            d39.A("%s (%s) must not be greater than size (%s)", desc, index, size)
        }
    }

    fun describeIndexPosition(index: Int, size: Int, desc: String): String? {
        // Same decision order as describeEndIndexError but formats with ln1.q.
        return if (index < 0) {
            ln1.q("%s (%s) must not be negative", desc, index)
        } else if (size < 0) {
            throw IllegalArgumentException(db4.h("negative size: ", size))
        } else {
            ln1.q("%s (%s) must not be greater than size (%s)", desc, index, size)
        }
    }

    fun getTableColumns(sQLiteDatabase: SQLiteDatabase, str: String): HashSet<String> {
        val hashSet: HashSet<String> = HashSet()
        // LIMIT 0 fetches no rows, yet the cursor still reports the table's column names.
        val rawQuery: Cursor = sQLiteDatabase.rawQuery("SELECT * FROM $str LIMIT 0", null)
        try {
            // The cursor is closed in the finally block even if copying the names throws.
            Collections.addAll(hashSet, *rawQuery.columnNames)
        } finally {
            rawQuery.close()
        }
        return hashSet
    }

    fun newBackgroundExecutor(
        str: String
    ): ExecutorService? {
        // A counter starting at 1 is shared with the thread factory for threads created by this
        // executor.
        val atomicLong = AtomicLong(1L)
        val threadFactory = h22(str, atomicLong)
        val policy = ThreadPoolExecutor.DiscardPolicy()
        // One core and one maximum thread with an unbounded queue, so tasks run one after another.
        // DiscardPolicy silently drops rejected tasks instead of throwing, and the unconfigurable
        // wrapper stops callers from resizing the pool.
        val executorService: ExecutorService = Executors.unconfigurableExecutorService(
            ThreadPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                LinkedBlockingQueue(),
                threadFactory,
                policy
            )
        )
        val unit = TimeUnit.SECONDS
        // Registers a JVM shutdown hook thread named after str that runs zq2 with the executor and
        // TimeUnit.SECONDS.
        Runtime.getRuntime()
            .addShutdownHook(
                Thread(zq2(str, executorService, unit), "Crashlytics Shutdown Hook for $str")
            )
        return executorService
    }

    fun uniqueSetOf(elements: Array<out Any?>): Set<Any?> {
        // Pre-sized to the input count. A null element throws NullPointerException and a repeated
        // one throws IllegalArgumentException; the result is an unmodifiable view.
        val set = HashSet<Any?>(elements.size)
        for (element in elements) {
            Objects.requireNonNull(element)
            if (!set.add(element)) {
                throw IllegalArgumentException("duplicate element: $element")
            }
        }
        return Collections.unmodifiableSet(set)
    }

    fun sliderRow(
        modifier: sc5?,
        enabled: Boolean,
        value: Float,
        onValueChange: Function1<Float, Unit>?,
        onValueChangeFinished: Function0<Unit>?,
        label: Function3<Any?, r81, Int, Unit>?,
        composer: r81,
        changed: Int,
        defaults: Int
    ) {
        val composerImpl = composer as w81
        // Six slots: modifier, enabled, value, onValueChange, onValueChangeFinished and label, at
        // 3-bit steps from bit 1. defaults bits 1 to 0x20 map to them in the same order.
        composerImpl.V(-370067311)
        val modifierDefault = defaults and 1
        var dirty: Int
        var currentModifier: sc5? = modifier
        if (modifierDefault != 0) {
            dirty = changed or 6
        } else if ((changed and 0xe) == 0) {
            dirty = (if (composerImpl.g(modifier)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        val enabledDefault = defaults and 2
        var currentEnabled = enabled
        if (enabledDefault != 0) {
            dirty = dirty or 0x30
        } else if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composerImpl.h(enabled)) 32 else 16)
        }
        // value has a default bit for the slot flags, but the value itself is never replaced.
        if ((defaults and 4) != 0) {
            dirty = dirty or 0x180
        } else if ((changed and 0x380) == 0) {
            dirty = dirty or (if (composerImpl.d(value)) 256 else 128)
        }
        val onValueChangeDefault = defaults and 8
        var currentOnValueChange = onValueChange
        if (onValueChangeDefault != 0) {
            dirty = dirty or 0xc00
        } else if ((changed and 0x1c00) == 0) {
            dirty = dirty or (if (composerImpl.i(onValueChange)) 2048 else 1024)
        }
        val onFinishedDefault = defaults and 0x10
        var currentOnValueChangeFinished = onValueChangeFinished
        if (onFinishedDefault != 0) {
            dirty = dirty or 0x6000
        } else if ((0xe000 and changed) == 0) {
            dirty = dirty or (if (composerImpl.i(onValueChangeFinished)) 16384 else 8192)
        }
        val labelDefault = defaults and 0x20
        var currentLabel = label
        if (labelDefault != 0) {
            dirty = dirty or 0x30000
        } else if ((0x70000 and changed) == 0) {
            dirty = dirty or (if (composerImpl.i(label)) 131072 else 65536)
        }
        // 74898 = 2 + 16 + 128 + 1024 + 8192 + 65536, meaning every one of the six slots reads 2;
        // 0x5b6db masks the low two bits of each slot.
        if ((dirty and 0x5b6db) == 74898 && composerImpl.B()) {
            composerImpl.P()
        } else {
            if (modifierDefault != 0) {
                currentModifier = pc5.b
            }
            // A defaulted enabled becomes true, and defaulted callbacks and label become fixed
            // no-op or empty objects.
            if (enabledDefault != 0) {
                currentEnabled = true
            }
            if (onValueChangeDefault != 0) {
                currentOnValueChange = ii7.c
            }
            if (onFinishedDefault != 0) {
                currentOnValueChangeFinished = ji7.c
            }
            if (labelDefault != 0) {
                currentLabel = v71.a
            }
            composerImpl.U(1046273144)
            // The dragging flag starts false and is created only once; later runs reuse the same
            // holder.
            var remembered = composerImpl.K()
            if (remembered === pb7.e) {
                remembered = jf6.u(false)
                composerImpl.g0(remembered)
            }
            val draggingState = remembered as rh5
            composerImpl.t(false)
            // The row fills the d.a modifier with 8 units of horizontal padding; the content
            // lambda receives value, enabled, label, both callbacks and the dragging flag.
            androidx.compose.foundation.layout.a.a(
                androidx.compose.foundation.layout.a.k(
                    currentModifier!!.j(androidx.compose.foundation.layout.d.a), 8f, 0.0f, 2
                ),
                vo0.v, false,
                ij3.o(
                    composerImpl, 849486183,
                    mi7(value, currentEnabled, currentLabel, currentOnValueChange, currentOnValueChangeFinished, draggingState)
                ),
                composerImpl, 3120, 4
            )
        }
        val scope = composerImpl.v()
        if (scope != null) {
            // Stores an ni7 with the resolved arguments and the original masks.
            scope.d = ni7(
                currentModifier, currentEnabled, value, currentOnValueChange, currentOnValueChangeFinished,
                currentLabel, changed, defaults
            )
        }
    }

    fun toIntArray(collection: Collection<*>?): IntArray? {
        // A w74 is copied directly as the range from d to e of its c array, with no unboxing.
        return if (collection is w74) {
            collection.c.copyOfRange(
                collection.d,
                collection.e
            )
        } else {
            // Any other collection is unboxed element by element through Number.toInt(); a null
            // collection throws from the !!, and a null or non-Number element throws a cast
            // exception.
            val array: Array<Any?> = collection!!.toTypedArray()
            val length: Int = array.size
            val result: IntArray = IntArray(length)
            var index = 0
            while (index < length) {
                result[index] = (array[index] as Number).toInt()
                ++index
            }
            result
        }
    }

    fun valueSlider(
        modifier: sc5?,
        value: Float,
        enabled: Boolean,
        valueRange: ClosedFloatingPointRange<Float>,
        onValueChange: Function1<Float, Unit>?,
        onValueChangeFinished: Function0<Unit>?,
        composer: r81,
        changed: Int,
        defaults: Int
    ) {
        val composerImpl = composer as w81
        // Six slots: modifier, value, enabled, valueRange, onValueChange and
        // onValueChangeFinished. The skip test uses the same 74898 pattern as sliderRow.
        composerImpl.V(-955672348)
        val modifierDefault = defaults and 1
        var dirty: Int
        var currentModifier: sc5? = modifier
        if (modifierDefault != 0) {
            dirty = changed or 6
        } else if ((changed and 0xe) == 0) {
            dirty = (if (composerImpl.g(modifier)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((defaults and 2) != 0) {
            dirty = dirty or 0x30
        } else if ((changed and 0x70) == 0) {
            dirty = dirty or (if (composerImpl.d(value)) 32 else 16)
        }
        val enabledDefault = defaults and 4
        var currentEnabled = enabled
        if (enabledDefault != 0) {
            dirty = dirty or 0x180
        } else if ((changed and 0x380) == 0) {
            dirty = dirty or (if (composerImpl.h(enabled)) 256 else 128)
        }
        if ((defaults and 8) != 0) {
            dirty = dirty or 0xc00
        } else if ((changed and 0x1c00) == 0) {
            dirty = dirty or (if (composerImpl.g(valueRange)) 2048 else 1024)
        }
        val onValueChangeDefault = defaults and 0x10
        var currentOnValueChange = onValueChange
        if (onValueChangeDefault != 0) {
            dirty = dirty or 0x6000
        } else if ((changed and 0xe000) == 0) {
            dirty = dirty or (if (composerImpl.i(onValueChange)) 16384 else 8192)
        }
        val onFinishedDefault = defaults and 0x20
        var currentOnValueChangeFinished = onValueChangeFinished
        if (onFinishedDefault != 0) {
            dirty = dirty or 0x30000
        } else if ((changed and 0x70000) == 0) {
            dirty = dirty or (if (composerImpl.i(onValueChangeFinished)) 131072 else 65536)
        }
        if ((dirty and 0x5b6db) == 74898 && composerImpl.B()) {
            composerImpl.P()
        } else {
            if (modifierDefault != 0) {
                currentModifier = pc5.b
            }
            if (enabledDefault != 0) {
                currentEnabled = true
            }
            if (onValueChangeDefault != 0) {
                currentOnValueChange = zi7.c
            }
            if (onFinishedDefault != 0) {
                currentOnValueChangeFinished = aj7.c
            }
            // All ten colour arguments are the same h21.f.
            val color = h21.f
            val colors = aea.a(color, color, color, color, color, color, color, color, color, color, composerImpl, 920350134, 0)
            composerImpl.U(573767316)
            // 16384 is 4 in the fifth slot, meaning onValueChange was reported as changed; the
            // wrapper is rebuilt only then or on the first run.
            val onValueChangeChanged = (dirty and 0xe000) == 16384
            var rememberedChange = composerImpl.K()
            val empty = pb7.e
            if (onValueChangeChanged || rememberedChange === empty) {
                rememberedChange = uy7(11, currentOnValueChange)
                composerImpl.g0(rememberedChange)
            }
            val wrappedOnValueChange = rememberedChange as Function1<*, *>
            composerImpl.t(false)
            composerImpl.U(573767453)
            // 131072 is 4 in the sixth slot, meaning onValueChangeFinished changed.
            val onFinishedChanged = (dirty and 0x70000) == 131072
            var rememberedFinished = composerImpl.K()
            if (onFinishedChanged || rememberedFinished === empty) {
                rememberedFinished = yy3(currentOnValueChangeFinished, 24)
                composerImpl.g0(rememberedFinished)
            }
            val wrappedOnFinished = rememberedFinished as Function0<*>
            composerImpl.t(false)
            val shifted = dirty shl 3
            // The flags are regrouped for kj7.a's parameter order: dirty shr 3 moves value's slot
            // to the first position, shl 6 moves modifier's to the third, and shl 3 keeps enabled
            // and valueRange in the fourth and fifth.
            kj7.a(
                value, wrappedOnValueChange, currentModifier, currentEnabled, valueRange, 0, wrappedOnFinished, null,
                colors, composerImpl,
                ((dirty shr 3) and 0xe) or ((dirty shl 6) and 0x380) or (shifted and 0x1c00) or (shifted and 0xe000),
                160
            )
        }
        val scope = composerImpl.v()
        if (scope != null) {
            scope.d = ni7(
                currentModifier, value, currentEnabled, valueRange, currentOnValueChange,
                currentOnValueChangeFinished, changed, defaults
            )
        }
    }

    // Parses a decimal number into a long (accumulated negatively to cover Long.MIN_VALUE), then keeps it only if it fits an int.
    fun parseIntOrNull(
        str: String
    ): Int? {
        // Returns null for an empty string, a lone "-", any non-digit, a result outside Long, or a
        // result outside Int.
        var value: Long? = null
        if (str.isNotEmpty()) {
            val negative = str[0] == '-'
            var index = if (negative) 1 else 0
            if (index != str.length) {
                val first = str[index++]
                // ASCII characters are looked up in the table bt4.a; only results 0 to 9 count as
                // digits, and non-ASCII characters become -1.
                val firstDigit: Int = if (first.code < 0x80) bt4.a[first.code].toInt() else -1
                if (firstDigit >= 0 && firstDigit < 10) {
                    // Accumulating as a negative number lets Long.MIN_VALUE, which has no positive
                    // counterpart, be represented. Example: "123" goes -1, -12, -123.
                    var accumulator: Long = -firstDigit.toLong()
                    val cap: Long = Long.MIN_VALUE / 10
                    var valid = true
                    while (index < str.length) {
                        val ch = str[index++]
                        val digit: Int = if (ch.code < 0x80) bt4.a[ch.code].toInt() else -1
                        // Checking against Long.MIN_VALUE / 10 before multiplying keeps
                        // accumulator * 10 from overflowing.
                        if (digit < 0 || digit >= 10 || accumulator < cap) {
                            valid = false
                            break
                        }
                        val multiplied = accumulator * 10
                        // Rejects cases where subtracting the digit would go below Long.MIN_VALUE.
                        if (multiplied < digit + Long.MIN_VALUE) {
                            valid = false
                            break
                        }
                        accumulator = multiplied - digit
                    }
                    if (valid) {
                        if (negative) {
                            value = accumulator
                        } else if (accumulator != Long.MIN_VALUE) {
                            value = -accumulator
                        }
                    }
                }
            }
        }
        // Keeps the value only if it survives a round trip through Int. Example: "3000000000"
        // parses as a Long but returns null, while "-2147483648" returns Int.MIN_VALUE.
        return if (value != null && value == value.toInt().toLong()) value.toInt() else null
    }

    fun readObjectHeader(parcel: Parcel): Int {
        // readParcelSize runs before the magic check, so an oversized header's extra int is
        // consumed even when the header is then rejected.
        val readInt: Int = parcel.readInt()
        val size: Int = readParcelSize(parcel, readInt)
        val start: Int = parcel.dataPosition()
        // The low 16 bits of the header must equal the fixed value 20293.
        if ((readInt and 0xffff) != 20293) {
            throw ry6(
                "Expected object header. Got 0x" + Integer.toHexString(readInt),
                parcel
            )
        }
        val end: Int = size + start
        // end < start catches int overflow from a huge size, and end must not pass dataSize. The
        // returned end is meant for checkParcelEnd once all fields are read.
        if (end < start || end > parcel.dataSize()) {
            throw ry6(db4.j("Size read is invalid start=", start, " end=", end), parcel)
        }
        return end
    }

    fun exportContent(
        modifier: sc5,
        uri: Uri?,
        exporter: eu2?,
        state: nz6,
        primaryAction: Function0<Unit>?,
        secondaryAction: Function0<Unit>?,
        composer: r81,
        changed: Int,
        defaults: Int
    ) {
        val composerImpl = composer as w81
        // Six slots: modifier, uri, exporter, state, primaryAction and secondaryAction. uri is
        // only flagged, never compared.
        composerImpl.V(1218731002)
        var dirty: Int
        if ((defaults and 1) != 0) {
            dirty = changed or 6
        } else if ((changed and 0xe) == 0) {
            dirty = (if (composerImpl.g(modifier)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        val uriDefault = defaults and 2
        if (uriDefault != 0) {
            dirty = dirty or 0x10
        }
        val exporterDefault = defaults and 4
        var currentExporter: eu2? = exporter
        if (exporterDefault != 0) {
            dirty = dirty or 0x180
        } else if ((changed and 0x380) == 0) {
            dirty = dirty or (if (composerImpl.g(exporter)) 256 else 128)
        }
        if ((defaults and 8) != 0) {
            dirty = dirty or 0xc00
        } else if ((changed and 0x1c00) == 0) {
            dirty = dirty or (if (composerImpl.g(state)) 2048 else 1024)
        }
        val primaryDefault = defaults and 0x10
        var currentPrimary = primaryAction
        if (primaryDefault != 0) {
            dirty = dirty or 0x6000
        } else if ((changed and 0xe000) == 0) {
            dirty = dirty or (if (composerImpl.i(primaryAction)) 16384 else 8192)
        }
        val secondaryDefault = defaults and 0x20
        var currentSecondary = secondaryAction
        if (secondaryDefault != 0) {
            dirty = dirty or 0x30000
        } else if ((0x70000 and changed) == 0) {
            dirty = dirty or (if (composerImpl.i(secondaryAction)) 131072 else 65536)
        }
        val currentUri: Uri?
        if (uriDefault == 2 && (0x5b6db and dirty) == 74898 && composerImpl.B()) {
            composerImpl.P()
            currentUri = uri
        } else {
            // Defaults resolve to a null uri, a null exporter and the fixed vu8.c and wu8.c
            // actions.
            currentUri = if (uriDefault != 0) null else uri
            if (exporterDefault != 0) {
                currentExporter = null
            }
            if (primaryDefault != 0) {
                currentPrimary = vu8.c
            }
            if (secondaryDefault != 0) {
                currentSecondary = wu8.c
            }
            // The column fills width through d.c, has 12 units of top padding and 24 units of
            // horizontal padding.
            val columnModifier = androidx.compose.foundation.layout.a.k(
                androidx.compose.foundation.layout.a.m(
                    modifier.j(androidx.compose.foundation.layout.d.c), 0.0f, 12f, 0.0f, 0.0f, 13
                ),
                24f, 0.0f, 2
            )
            val horizontalAlignment = vo0.L
            composerImpl.U(-483455358)
            val columnPolicy = c31.a(wx.b, horizontalAlignment, composerImpl)
            composerImpl.U(-1323940314)
            val columnKey = composerImpl.P
            val columnLocals = composerImpl.p()
            val nodeFactory = n81.b
            val columnContent = androidx.compose.ui.layout.a.i(columnModifier)
            // The applier must be an lx; otherwise jf6.p() runs and a NullPointerException is
            // thrown. The same result guards the inner box below.
            val validApplier = composerImpl.a is lx
            if (!validApplier) {
                jf6.p()
                throw NullPointerException()
            }
            composerImpl.X()
            if (composerImpl.O) {
                composerImpl.o(nodeFactory)
            } else {
                composerImpl.j0()
            }
            val setPolicy = n81.e
            jj3.G(composerImpl, columnPolicy, setPolicy)
            val setLocals = n81.d
            jj3.G(composerImpl, columnLocals, setLocals)
            val setKey = n81.f
            // The key is written through setKey only when O is set or the stored value differs
            // from columnKey.
            if (composerImpl.O || composerImpl.K() != columnKey) {
                l4.y(columnKey, composerImpl, columnKey, setKey)
            }
            ee0.p(0, columnContent, di7(composerImpl), composerImpl, 2058660585)
            composerImpl.U(733328855)
            val baseModifier = pc5.b
            val boxPolicy = qm0.c(vo0.d_2, false, composerImpl)
            composerImpl.U(-1323940314)
            val boxKey = composerImpl.P
            val boxLocals = composerImpl.p()
            val boxContent = androidx.compose.ui.layout.a.i(baseModifier)
            if (!validApplier) {
                jf6.p()
                throw NullPointerException()
            }
            composerImpl.X()
            if (composerImpl.O) {
                composerImpl.o(nodeFactory)
            } else {
                composerImpl.j0()
            }
            jj3.G(composerImpl, boxPolicy, setPolicy)
            jj3.G(composerImpl, boxLocals, setLocals)
            if (composerImpl.O || composerImpl.K() != boxKey) {
                l4.y(boxKey, composerImpl, boxKey, setKey)
            }
            ee0.p(0, boxContent, di7(composerImpl), composerImpl, 2058660585)
            val boxScope = androidx.compose.foundation.layout.b.a
            // The thumbnail is a 240-unit square clipped to an 8-unit rounded shape; 64 is passed
            // as its changed mask.
            uriThumbnail(
                androidx.compose.ui.draw.a.a(androidx.compose.foundation.layout.d.b(baseModifier, 240f), su6.a(8f)),
                currentUri, composerImpl, 64, 0
            )
            composerImpl.U(-1023559283)
            // The overlay from nga.f is drawn over the thumbnail unless the state is an lz6.
            if (state !is lz6) {
                nga.f(boxScope.a(baseModifier, vo0.v), currentExporter, composerImpl, (dirty shr 3) and 0x70, 0)
            }
            l4.z(composerImpl, false, false, true, false)
            composerImpl.t(false)
            // dirty shr 3 lines the exporter and state slots up with the second and third
            // parameter positions of nga.e and nga.d.
            val shifted = dirty shr 3
            val exporterAndStateFlags = (shifted and 0x70) or (shifted and 0x380)
            nga.e(null, currentExporter, state, composerImpl, exporterAndStateFlags, 1)
            androidx.compose.foundation.layout.a.b(d31.a(baseModifier), composerImpl)
            nga.d(
                null, currentExporter, state, currentPrimary, currentSecondary, composerImpl,
                (shifted and 0x1c00) or exporterAndStateFlags or (0xe000 and shifted), 1
            )
            l4.z(composerImpl, false, true, false, false)
        }
        val scope = composerImpl.v()
        if (scope != null) {
            // Stores an xo with the resolved arguments; modifier has no default substitute here
            // and is stored as passed.
            scope.d = xo(modifier, currentUri, currentExporter, state, currentPrimary, currentSecondary, changed, defaults)
        }
    }

    fun checkElementIndex(index: Int, size: Int) {
        // Valid indices are 0 to size − 1. Example: index 5 with size 5 fails.
        if (index >= 0 && index < size) {
            return
        }
        val message: String
        if (index >= 0) {
            // The negative-size check is reached only when the index is non-negative; a negative
            // index with a negative size reports the index.
            if (size < 0) {
                throw IllegalArgumentException(db4.h("negative size: ", size))
            }
            message = d39.A("%s (%s) must be less than size (%s)", "index", index, size)
        } else {
            message = d39.A("%s (%s) must not be negative", "index", index)
        }
        throw IndexOutOfBoundsException(message)
    }

    fun validateElementIndex(index: Int, size: Int) {
        // Same rule and messages as checkElementIndex, formatted with d39.D instead of d39.A.
        if (index >= 0 && index < size) {
            return
        }
        val message: String
        if (index >= 0) {
            if (size < 0) {
                throw IllegalArgumentException(db4.h("negative size: ", size))
            }
            message = d39.D("%s (%s) must be less than size (%s)", "index", index, size)
        } else {
            message = d39.D("%s (%s) must not be negative", "index", index)
        }
        throw IndexOutOfBoundsException(message)
    }

    fun requireArgument(z: Boolean) {
        if (!z) {
            throw IllegalArgumentException()
        }
    }

    fun checkArgument(z: Boolean) {
        if (!z) {
            throw IllegalArgumentException()
        }
    }

    fun checkParcelSize(parcel: Parcel, actual: Int, expected: Int) {
        // Throws ry6 naming the expected size and the actual size in decimal and hex. Example:
        // expected 4, got 8 produces a message with 8 and 0x8.
        if (actual != expected) {
            val hexString: String = Integer.toHexString(actual)
            throw ry6(
                l4.k(l4.n("Expected size ", expected, " got ", actual, " (0x"), hexString, ")"),
                parcel
            )
        }
    }

    fun restrictDatabasePermissions(owner: u9a, database: SQLiteDatabase) {
        // Enters and leaves the ss9 class monitor with an empty block, so this waits for any
        // thread currently holding it.
        synchronized(ss9::class.java) {}
        val path = database.path
        bs9.a
        val file = File(path)
        // Permissions are first removed for everyone and then granted to the owner only, leaving
        // the file readable and writable by its owner alone. Each failing step is logged and the
        // rest still run.
        val setReadable = file.setReadable(false, false)
        val logger = owner.z
        if (!setReadable) {
            logger.c("Failed to turn off database read permission")
        }
        if (!file.setWritable(false, false)) {
            logger.c("Failed to turn off database write permission")
        }
        if (!file.setReadable(true, true)) {
            logger.c("Failed to turn on database read permission for owner")
        }
        if (!file.setWritable(true, true)) {
            logger.c("Failed to turn on database write permission for owner")
        }
    }

    // Creates the table if missing, checks its required columns and adds optional ones given as name/SQL pairs.
    fun ensureTableColumns(
        owner: u9a,
        database: SQLiteDatabase,
        table: String,
        createSql: String,
        requiredColumns: String,
        extraColumns: Array<String>?
    ) {
        val logger = owner.z
        var cursor: Cursor? = null
        var tableExists = false
        try {
            // A query error is logged and treated as a missing table, so createSql is run next.
            cursor = database.query("SQLITE_MASTER", arrayOf("name"), "name=?", arrayOf(table), null, null, null)
            tableExists = cursor.moveToFirst()
        } catch (e: SQLiteException) {
            logger.d("Error querying for table", table, e)
        } finally {
            cursor?.close()
        }
        if (!tableExists) {
            database.execSQL(createSql)
        }
        try {
            val columns = getTableColumns(database, table)
            // Required columns are comma-separated; dropLastWhile removes trailing empty pieces,
            // so an empty string or "a,b," gives no blank names.
            for (column in requiredColumns.split(",").dropLastWhile { it.isEmpty() }) {
                // Removing each found column from the set leaves only the unexpected ones for the
                // extra-columns log below.
                if (!columns.remove(column)) {
                    throw SQLiteException("Table $table is missing required column: $column")
                }
            }
            if (extraColumns != null) {
                var i = 0
                // extraColumns holds name/SQL pairs: index i is a column name and i + 1 the
                // statement run when that column is absent.
                while (i < extraColumns.size) {
                    if (!columns.remove(extraColumns[i])) {
                        database.execSQL(extraColumns[i + 1])
                    }
                    i += 2
                }
            }
            if (!columns.isEmpty()) {
                logger.d("Table has extra columns. table, columns", table, TextUtils.join(", ", columns))
            }
        } catch (e: SQLiteException) {
            owner.w.b(table, "Failed to verify columns on table that was just created")
            throw e
        }
    }

    fun checkLongArgument(j: Long, str: String?, z: Boolean) {
        // The message is built by ln1.q from str and j only when the check fails.
        if (!z) {
            throw IllegalArgumentException(ln1.q(str, j))
        }
    }

    fun enforceParcelSize(parcel: Parcel, header: Int, expected: Int) {
        // Reads the field size from the header, possibly consuming one int, and throws ry6 with
        // decimal and hex sizes unless it equals expected.
        val size: Int = readParcelSize(parcel, header)
        if (size != expected) {
            val hexString: String = Integer.toHexString(size)
            throw ry6(
                l4.k(l4.n("Expected size ", expected, " got ", size, " (0x"), hexString, ")"),
                parcel
            )
        }
    }

    fun requireNonNullMessage(t: Any?, str: String?) {
        if (t == null) {
            throw NullPointerException(str)
        }
    }

    fun checkPositionIndexes(start: Int, end: Int, size: Int) {
        // Same bounds and message order as checkFromToIndex, formatted through
        // describePositionError with d39.D.
        if (start < 0 || end < start || end > size) {
            throw IndexOutOfBoundsException(
                if (start >= 0 && start <= size) if (end >= 0 && end <= size) d39.D(
                    "end index (%s) must not be less than start index (%s)",
                    end,
                    start
                ) else describePositionError(
                    end,
                    size,
                    "end index"
                ) else describePositionError(start, size, "start index")
            )
        }
    }

    fun checkParallelism(parallelism: Int) {
        // Zero and negative values, for example 0, throw IllegalArgumentException.
        if (parallelism < 1) {
            throw IllegalArgumentException(db4.h("Expected positive parallelism level, but got ", parallelism))
        }
    }

    fun describePositionError(index: Int, size: Int, desc: String): String? {
        // A negative index is reported first; a negative size throws IllegalArgumentException
        // instead of returning a message.
        return if (index < 0) {
            d39.D("%s (%s) must not be negative", desc, index)
        } else if (size < 0) {
            throw IllegalArgumentException(db4.h("negative size: ", size))
        } else {
            d39.D("%s (%s) must not be greater than size (%s)", desc, index, size)
        }
    }

    fun checkIndexInRange(index: Int, size: Int) {
        // Valid indices are 0 to size − 1, with messages formatted by ln1.q.
        if (index >= 0 && index < size) {
            return
        }
        val message: String
        if (index >= 0) {
            if (size < 0) {
                throw IllegalArgumentException(db4.h("negative size: ", size))
            }
            message = ln1.q("%s (%s) must be less than size (%s)", "index", index, size)
        } else {
            message = ln1.q("%s (%s) must not be negative", "index", index)
        }
        throw IndexOutOfBoundsException(message)
    }

    fun checkPositionIndex(index: Int, size: Int) {
        // Unlike element checks, index == size is allowed. Example: index 5 with size 5 passes,
        // while 6 fails.
        if (index < 0 || index > size) {
            throw IndexOutOfBoundsException(describeIndexPosition(index, size, "index"))
        }
    }

    fun checkPositionRange(start: Int, end: Int, size: Int) {
        // Same bounds as checkFromToIndex, with messages from ln1.q and describeIndexPosition.
        if (start < 0 || end < start || end > size) {
            throw IndexOutOfBoundsException(
                if (start >= 0 && start <= size) if (end >= 0 && end <= size) ln1.q(
                    "end index (%s) must not be less than start index (%s)",
                    end,
                    start
                ) else describeIndexPosition(
                    end,
                    size,
                    "end index"
                ) else describeIndexPosition(start, size, "start index")
            )
        }
    }

    fun checkStateMessage(z: Boolean, str: String?) {
        if (!z) {
            throw IllegalStateException(str)
        }
    }

    fun longToIntChecked(j: Long): Int {
        // Truncates, then requires the round trip to match. Example: 2147483648 truncates to
        // -2147483648, which differs, so it throws IllegalArgumentException.
        val value: Int = j.toInt()
        checkLongArgument(j, "Out of range: %s", value.toLong() == j)
        return value
    }

    fun createServiceComponent(str: String?, str2: String?): q41? {
        // Builds a yb0 from both strings and registers it through s9 on a p41 builder for yb0 with
        // e set to 1.
        val service = yb0(str, str2)
        val builder: p41 = q41.b(yb0::class.java)
        builder.e = 1
        builder.x = s9(service, 1)
        return builder.f()
    }

    @JvmField
    var isWatchDevice: Boolean? = null

    @JvmField
    var hasGoogleFeature: Boolean? = null

    @JvmField
    var unusedCache: Boolean? = null

    @JvmField
    var cacheFlag: Boolean? = null

    // Suspends and resumes with the exception from a dispatched task.
    suspend fun reportExceptionSuspending(e: Exception?) {
        // The raw, uninterceptedly obtained continuation is passed to h92.a.l together with e;
        // this function stays suspended until that code resumes the continuation, which must
        // happen exactly once.
        suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
            h92.a.l(continuation.context, bk0(7, continuation, e))
            COROUTINE_SUSPENDED
        }
    }
}
