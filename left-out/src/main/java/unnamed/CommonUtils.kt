/*
 * Groups unrelated static helpers: bridging a deferred task to a listenable future, drawing a
 * drawable into a bitmap, tagged logging, view-model scope lookup, reading a header and timestamp
 * from a ByteReader, and resolving URI references. The URI helpers form a chain. indexUriParts
 * splits a string into four boundary offsets, resolveUrl joins a base and a reference using those
 * offsets, and removeDotSegments normalizes the path part in place; resolveUri then parses the
 * result. drawableToBitmap draws under BitmapLockHolder.sharedLock and ties the resource it
 * returns to either the given pool or instanceHolder.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import androidx.versionedparcelable.ParcelImpl

import java.util.concurrent.locks.Lock

object CommonUtils
{
    var sharedInstance: SharedState? = null
    
    // Creates a completer and a future that point at each other, then registers a completion
    // handler on u; if registering throws, the returned future fails with that exception instead
    // of the exception propagating.
    fun asListenableFuture(u: DeferredTask): ListenableFutureImpl
    {
        val ps = FutureCompleter()
        ps.state = CompleterState()
        val rs = ListenableFutureImpl(ps)
        ps.future = rs
        
        // The tag holds the LoginCallback class while the handler is being registered and is
        // replaced by the descriptive string only after registration succeeds.
        ps.tag = LoginCallback::class.java
        try { u.invokeOnCompletion(LineMatchConsumer(1, ps, u)); ps.tag = "Deferred.asListenableFuture" }
        catch (e: Exception) { rs.completer.setException(e) }
        
        return rs
    }
    
    @Throws(InvalidStateException::class)
    fun checkState(s: String, z: Boolean)
    {
        if (!z) throw InvalidStateException.create(s, null)
    }
    
    // Returns null for Animatable drawables, or when the original size is requested but unknown.
    // BitmapDrawable bitmaps are wrapped without drawing and are tied to instanceHolder rather
    // than pool, since they did not come from the pool.
    fun drawableToBitmap(pool: BitmapPool, drawable: Drawable, width: Int, height: Int): BitmapResource?
    {
        var width = width
        var height = height
        var usePool = false
        // Works on drawable.current, so a container drawable renders only its currently selected
        // child.
        val drawable2 = drawable.current
        var bitmap: Bitmap?
        if (drawable2 is BitmapDrawable) { bitmap = drawable2.bitmap }
        else if (drawable2 is Animatable) { bitmap = null }
        else
        {
            val lock: Lock
            // Int.MIN_VALUE is the size the log text calls Target.SIZE_ORIGINAL; it can be met
            // only when the drawable reports a positive intrinsic size.
            if (width == Int.MIN_VALUE && drawable2.intrinsicWidth <= 0)
            {
                if (Log.isLoggable("DrawableToBitmap", Log.WARN))
                {
                    Log.w("DrawableToBitmap", ("Unable to draw " + drawable2 + " to Bitmap with Target.SIZE_ORIGINAL" + " because the Drawable has no intrinsic width"))
                }
                bitmap = null
            }
            else if (height == Int.MIN_VALUE && drawable2.intrinsicHeight <= 0)
            {
                if (Log.isLoggable("DrawableToBitmap", Log.WARN))
                {
                    Log.w("DrawableToBitmap", ("Unable to draw " + drawable2 + " to Bitmap with Target.SIZE_ORIGINAL"  + " because the Drawable has no intrinsic height"))
                }
                bitmap = null
            }
            else
            {
                // A positive intrinsic size overrides the requested one, e.g. a 50x50 request for
                // a 24x24 drawable yields a 24x24 bitmap.
                if (drawable2.intrinsicWidth > 0) { width = drawable2.intrinsicWidth }
                if (drawable2.intrinsicHeight > 0) { height = drawable2.intrinsicHeight }
                // The pool fetch and drawing both happen under the shared lock, which is released
                // in finally even if draw throws.
                lock = BitmapLockHolder.sharedLock
                lock.lock()
                bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
                try
                {
                    val canvas = Canvas(bitmap)
                    drawable2.setBounds(0, 0, width, height)
                    drawable2.draw(canvas)
                    canvas.setBitmap(null as Bitmap?)
                }
                finally
                { lock.unlock() }
            }
            // Marks the result as pool-owned; on the null branches above this has no effect,
            // because no resource is built.
            usePool = true
        }
        
        val pool2 = if (usePool) pool else instanceHolder
        return if (bitmap != null) BitmapResource(bitmap, pool2) else null
    }
    
    fun countAvailableItems(source: ItemSource): ItemCount
    {
        // One timestamp is taken before the loop, so every item is checked against the same
        // moment.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val length: Int = source.length()
        var i = 0
        for (i1 in 0 until length)
        {
            if (source.isAvailableAt(i1, elapsedRealtime)) { ++i }
        }
        // The total length and the count of available items go in as the third and fourth
        // arguments; the other values are constant.
        return ItemCount(1, 0, length, i, 1)
    }
    
    fun logDebug(o: Any?, s: String, s1: String)
    {
        // Formatting runs only when debug logging is enabled for the prefixed tag, so o is not
        // formatted otherwise.
        val s3 = "TRuntime.".plus(s)
        if (Log.isLoggable(s3, Log.DEBUG)) { Log.d(s3, String.format(s1, o)) }
    }
    
    fun logError(s: String, s1: String, e: Exception?)
    {
        val s2 = "TRuntime.".plus(s)
        if (Log.isLoggable(s2, Log.ERROR)) { Log.e(s2, s1, e) }
    }
    
    fun unwrapParcel(parcelable: Parcelable): ParcelContent
    {
        // Only ParcelImpl carries a versioned parcel; any other Parcelable is rejected.
        if (parcelable is ParcelImpl) { return parcelable.getVersionedParcel() }
        else { throw IllegalArgumentException("Invalid parcel") }
    }
    
    fun indexUriParts(s: String): IntArray
    {
        val iArr = IntArray(4)
        if (TextUtils.isEmpty(s))
        {
            iArr[0] = -1
            return iArr
        }
        var length = s.length
        val indexOf = s.indexOf('#')
        // Later offsets are clamped to the fragment start, so separators inside the fragment are
        // ignored.
        if (indexOf != -1) { length = indexOf }
        var indexOf2 = s.indexOf('?')
        if (indexOf2 == -1 || indexOf2 > length) { indexOf2 = length }
        var indexOf3 = s.indexOf('/')
        if (indexOf3 == -1 || indexOf3 > indexOf2) { indexOf3 = indexOf2 }
        var indexOf4 = s.indexOf(':')
        // A colon after the first slash belongs to the path, so the string counts as having no
        // scheme.
        if (indexOf4 > indexOf3) { indexOf4 = -1 }
        var indexOf5: Int
        val i: Int = indexOf4 + 2
        // A '//' right after the colon, or at the start, opens an authority that runs to the next
        // '/' or to the query start; otherwise the path starts just after the colon, or at 0 when
        // there is no colon.
        if (i < indexOf2 && s[indexOf4 + 1] == '/' && s[i] == '/')
        {
            indexOf5 = s.indexOf('/', indexOf4 + 3)
            if (indexOf5 == -1 || indexOf5 > indexOf2) { indexOf5 = indexOf2 }
        }
        else
        { indexOf5 = indexOf4 + 1 }
        iArr[0] = indexOf4
        iArr[1] = indexOf5
        iArr[2] = indexOf2
        iArr[3] = length
        return iArr
    }
    
    fun getViewModelScope(nz: BaseViewModel): CoroutineScope
    {
        val map = nz.bagOfTags
        var any: Any? = null
        val jj: CoroutineScope?
        if (map != null) { synchronized(map) { any = nz.bagOfTags?.get("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY") } }
        jj = any as CoroutineScope?
        if (jj != null) { return jj }
        else
        {
            val tx = AppUtils2.createDefaultState()
            val a1 = AppDispatchers.main
            val scope: CoroutineScope = CloseableCoroutineScope(tx.plus(a1))
            
            // Returns the value that setTagIfAbsent gives back, not necessarily the scope built
            // here.
            return nz.setTagIfAbsent(scope, "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY") as CoroutineScope
        }
    }
    
    // Maps a single-bit flag to its bit position, e.g. 32 -> 5; zero, combined flags such as 3,
    // and values above 256 all throw.
    fun typeToIndex(i: Int): Int
    {
        return when (i)
        {
            1 -> 0
            2 -> 1
            4 -> 2
            8 -> 3
            16 -> 4
            32 -> 5
            64 -> 6
            128 -> 7
            256 -> 8
            else -> throw IllegalArgumentException(StringUtils.format("type needs to be >= FIRST and <= LAST, type=", i))
        }
    }
    
    // True only when sdkInt is 34 and the error is a NoSuchMethodError whose message names this
    // constructor; a null message gives false.
    fun isNotProvisionedError(e: Throwable): Boolean
    {
        return (BuildInfo.sdkInt == 34 && e is NoSuchMethodError && e.message != null &&
            (e as NoSuchMethodError).message!!.contains("Landroid/media/NotProvisionedException;.<init>("))
    }
    
    fun isResourceBusyError(e: Throwable): Boolean
    {
        return (BuildInfo.sdkInt == 34 && e is NoSuchMethodError && e.message != null &&
            (e as NoSuchMethodError).message!!.contains("Landroid/media/ResourceBusyException;.<init>("))
    }
    
    // Positions vy at i and returns a timestamp only when every check passes; any failed check
    // returns -9223372036854775807.
    fun readTimestamp(i: Int, i1: Int, vy: ByteReader): Long
    {
        vy.setPosition(i)
        // Five bytes are needed: four for the header and one for the length byte read below.
        if (vy.bytesLeft() < 5) { return -9223372036854775807L }
        
        val h: Int = (vy.readByte() shl 24) or (vy.readByte() shl 16) or (vy.readByte() shl 8) or vy.readByte()
        if ((0x800000 and h) != 0) { return -9223372036854775807L }
        // Bits 8 to 20 of the header must equal i1, e.g. header 0x00012300 carries 0x123.
        if (((0x1fff00 and h) shr 8) != i1) { return -9223372036854775807L }
        
        // Order matters here: the length byte and flag byte are consumed only when bit 0x20 is
        // set, and the length must be at least 7 with seven bytes still left.
        if ((h and 0x20) != 0 && vy.readByte() >= 7 && vy.bytesLeft() >= 7 && (vy.readByte() and 0x10) == 16)
        {
            val bArr = ByteArray(6)
            vy.readBytes(0, 6, bArr)
            
            // Builds a 33-bit value from bytes 0 to 3 plus the top bit of byte 4, ignoring the
            // rest. For example bytes 00 00 00 01 80 give (1 shl 1) or (0x80 shr 7) = 3.
            return (((bArr[0].toLong() and 0xff) shl 25) or
                ((bArr[1].toLong() and 0xff) shl 17) or
                ((bArr[2].toLong() and 0xff) shl 9) or
                ((bArr[3].toLong() and 0xff) shl 1) or
                ((bArr[4].toLong() and 0xff) shr 7))
        }
        
        return -9223372036854775807L
    }
    
    // Removes '.' and '..' segments between from and to in place and returns the whole builder,
    // leaving other text as it was. For example /a/b/../c with from 0 and to 9 becomes /a/c.
    fun removeDotSegments(builder: StringBuilder, from: Int, to: Int): String
    {
        var start = from
        var to = to
        if (start >= to) { return builder.toString() }
        // A leading slash sits before start, so '..' can never remove it.
        if (builder[start] == '/') { ++start }
        var i: Int = start
        var i2 = i
        while (i <= to)
        {
            val i3: Int
            if (i == to) { i3 = i }
            else if (builder[i] == '/') { i3 = i + 1 }
            else
            {
                ++i
                continue
            }
            // A '.' segment is removed together with its slash, and to shrinks by the removed
            // length so the loop bound follows the edited text.
            if (i == i2 + 1 && builder[i2] == '.') { builder.delete(i2, i3); to -= i3 - i2 }
            else
            {
                if (i == i2 + 2 && builder[i2] == '.' && builder[i2 + 1] == '.')
                {
                    // '..' removes itself and the segment before it, but never anything before
                    // start.
                    val indexOf: Int = builder.lastIndexOf("/", i2 - 2) + 1
                    val removeFrom = if (indexOf > start) indexOf else start
                    builder.delete(removeFrom, i3)
                    to -= i3 - removeFrom
                    i2 = indexOf
                }
                else { i2 = i + 1 }
            }
            i = i2
        }
        
        return builder.toString()
    }
    
    fun resolveUrl(s: String?, s1: String?): String
    {
        var s = s
        var s1 = s1
        var iArr: IntArray
        val sb = StringBuilder()
        if (s == null) { s = "" }
        if (s1 == null) { s1 = "" }
        iArr = indexUriParts(s1)
        // A reference with its own scheme is kept whole, and only its path is normalized.
        if (iArr[0] != -1) { sb.append(s1); removeDotSegments(sb, iArr[1], iArr[2]); return sb.toString() }
        val indexUriParts2 = indexUriParts(s)
        // An empty or fragment-only reference keeps the base up to its fragment; a query-only
        // reference, checked next, keeps the base up to its query.
        if (iArr[3] == 0) { return sb.append(s, 0, indexUriParts2[3]).append(s1).toString() }
        if (iArr[2] == 0) { return sb.append(s, 0, indexUriParts2[2]).append(s1).toString() }
        // For a reference starting with '//', only the base scheme and colon are kept, and the
        // path offsets shift by that prefix length.
        if (iArr[1] != 0)
        {
            val i: Int = indexUriParts2[0]
            var i2: Int = i + 1
            return removeDotSegments(sb.append(s, 0, i2).append(s1), iArr[1] + i2, iArr[2] + i2)
        }
        // An absolute-path reference replaces everything after the base authority.
        if (s1[iArr[1]] == '/') { return removeDotSegments(sb.append(s, 0, indexUriParts2[1]).append(s1), indexUriParts2[1], indexUriParts2[1] + iArr[2]) }
        val i3: Int = indexUriParts2[0]
        val i4 = i3 + 2
        val i5 = indexUriParts2[1]
        // When the base has an authority but an empty path, a '/' is inserted, which is why the
        // bound gets +1.
        if (i4 < i5 && i5 == indexUriParts2[2])
        {
            return removeDotSegments(sb.append(s, 0, i5).append('/').append(s1), indexUriParts2[1], indexUriParts2[1] + iArr[2] + 1)
        }
        // Otherwise the reference replaces everything after the last '/' before the base query, or
        // the whole path if there is no such slash.
        var lastIndexOf: Int = s.lastIndexOf('/', indexUriParts2[2] - 1)
        if (lastIndexOf == -1) { lastIndexOf = indexUriParts2[1] }
        else { ++lastIndexOf }
        return removeDotSegments(sb.append(s, 0, lastIndexOf).append(s1), indexUriParts2[1], iArr[2] + lastIndexOf)
    }
    
    fun resolveUri(s: String?, s1: String?): Uri = Uri.parse(resolveUrl(s, s1))
    
    // Pool attached to bitmaps in drawableToBitmap that did not come from the caller's pool.
    val instanceHolder: NoopBitmapPool = NoopBitmapPool()
}
