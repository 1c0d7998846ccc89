/*
 * Wraps one object in delegate and uses the integer kind to decide how to treat it. A single class
 * can then act as a protobuf-style field writer, a latch-based task listener, a consent-state
 * holder, a session tracker, a reflective field setter, a keyset editor and more. Each constructor
 * fixes the kind and stores or builds the delegate. Each method casts the delegate to the type it
 * needs without checking, so a method that does not match how the instance was built fails with
 * ClassCastException. Listener overrides branch on kind where two roles share one interface, and
 * the keyset methods lock on this instance.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.behavior.SwipeDismissBehavior

import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.EnumMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Shared adapter whose role is chosen by [kind]; [delegate] holds the object that role works on.
 */
class TaggedDelegate : InstanceFactory, SuccessListener, FailureListener, CancelListener,
    ViewCommand, ResultContinuation, AnalyticsEventListener, BreadcrumbSource
{

    // Role selector. The values set or checked in this class are 0 (CodedOutput), 2 (consent map),
    // 8 (versioned file store), 9 (completer), 10 (Field), 12 (ByteList), 13 (ImmutableBytes), 16
    // (SharedPreferences), 17 (CountDownLatch), 18 (CodedWriter) and 21 (ClockDelegate).
    @JvmField
    var kind: Int = 0

    // Object the current role works on; its runtime type must match kind. registerEventReceiver
    // can replace it at any time.
    @JvmField
    var delegate: Any? = null


    // Stores only the kind; the second int is not kept, and delegate stays null until something
    // assigns it.
    constructor(kind: Int, unusedInt: Int) {
        this.kind = kind
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    // Binds to a CodedOutput in both directions: the output's wrapper points back here, so message
    // schemas can write nested fields through this adapter. A null output throws before anything
    // is stored.
    constructor(output: CodedOutput?) {
        kind = 0
        if (output == null) {
            throw NullPointerException("output")
        }
        delegate = output
        output.wrapper = this
    }

    // Same two-way binding for a CodedWriter under kind 18; the error message still names
    // "output".
    constructor(writer: CodedWriter?) {
        kind = 18
        if (writer == null) {
            throw NullPointerException("output")
        }
        delegate = writer
        writer.wrapper = this
    }

    constructor(timeUnit: TimeUnit) : this(ClockDelegate(TimeProvider.DEFAULT, timeUnit))

    // Builds the delegate the kind needs: a latch with count 1 for 17 and a minute-based clock for
    // 21. Every other kind, including the 2 used by fromConsentString, gets an empty consent map.
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            17 -> delegate = CountDownLatch(1)
            21 -> delegate = ClockDelegate(TimeProvider.DEFAULT, TimeUnit.MINUTES)
            else -> delegate = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
        }
    }

    // Copies the entries into a fresh map, so later changes to the caller's map do not reach this
    // instance.
    constructor(enumMap: EnumMap<ConsentType, ConsentStatus>) {
        kind = 2
        val enumMap2 = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
        delegate = enumMap2
        enumMap2.putAll(enumMap)
    }

    constructor(delegate: ClockDelegate){
        kind = 21
        this.delegate = delegate
    }

    // Opens the shared preferences and uses a marker file in the no-backup directory to detect
    // restored data. Android does not back up that directory, so a missing marker next to
    // non-empty preferences means the preferences came back from a backup, and they are cleared.
    // Once the marker exists, later constructions skip the whole check.
    constructor(delegate: Context)
    {
        kind = 16
        this.delegate = delegate.getSharedPreferences("com.google.android.gms.appid", 0)
        val noBackupFilesDir = ContextCompat.getNoBackupFilesDir(delegate)
        val file = File(noBackupFilesDir, "com.google.android.gms.appid-no-backup")
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    synchronized(this) {
                        // Empty preferences need no clearing, so the constructor ends here with
                        // the marker already created.
                        if ((this.delegate as SharedPreferences).all.isEmpty()) {
                            return
                        }
                    }
                    Log.i("FirebaseMessaging", "App restored, clearing state")
                    synchronized(this) {
                        (this.delegate as SharedPreferences).edit().clear().commit()
                    }
                }
            } catch (e: IOException) {
                // A failure to create the marker is only logged at debug level, and the
                // preferences are kept as they are.
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                }
            }
        }
    }

    // Makes the field accessible once here, so setFieldValue can later write private fields.
    constructor(delegate: Field) {
        kind = 10
        this.delegate = delegate
        delegate.isAccessible = true
    }

    constructor(delegate: Field, unusedInt: Int) : this(delegate)

    constructor() : this(17)


    companion object {
        @JvmStatic
        fun fromConsentString(consent: String): TaggedDelegate {
            val enumMap = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
            if (consent.length > ConsentType.values().size && consent[0] == '1') {
                var index = 1
                for (type in ConsentType.values()) {
                    enumMap[type] = ConsentStatus.fromCode(consent[index])
                    index++
                }
                return TaggedDelegate(enumMap)
            }
            return TaggedDelegate(2)
        }

        @JvmStatic
        fun fromKeyBytes(bytes: ByteArray?, access: SecretKeyAccess?): TaggedDelegate {
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return TaggedDelegate(ImmutableBytes.copyFrom(bytes), 13)
        }

        @JvmStatic
        fun joinKeyedPair(first: String, second: String): String {
            return "$first|T|$second|*"
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun eventToJson(bundle: Bundle, name: String): String {
            val root = JSONObject()
            val paramsJson = JSONObject()
            for (key in bundle.keySet()) {
                paramsJson.put(key, bundle[key])
            }
            root.put("name", name)
            root.put("parameters", paramsJson)
            return root.toString()
        }
    }


    // Runs on the worker thread. If the stored session has expired, it marks a new session as
    // pending. It starts that session at once only when the process reports foreground importance;
    // otherwise the pending flag waits for updateSession.
    fun checkSessionOnStart() {
        (delegate as SessionHost).checkOnWorkerThread()
        val preferences = (delegate as SessionHost).preferences()
        (delegate as SessionHost).clock()
        if (preferences.isSessionExpired(System.currentTimeMillis())) {
            (delegate as SessionHost).preferences().newSessionFlag.set(true)
            val info = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(info)
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                (delegate as SessionHost).logger().verbose.log("Detected application was in foreground")
                (delegate as SessionHost).clock()
                startSession(System.currentTimeMillis())
            }
        }
    }

    // Records activity at timeMs. An expired session sets the pending flag, and if the
    // newSessionReset flag is enabled it also resets the session store. The timestamp is then
    // stored, and a pending flag set by this call or by any earlier one starts the session.
    fun updateSession(timeMs: Long, flag: Boolean) {
        (delegate as SessionHost).checkOnWorkerThread()
        (delegate as SessionHost).checkInitialized()
        if ((delegate as SessionHost).preferences().isSessionExpired(timeMs)) {
            (delegate as SessionHost).preferences().newSessionFlag.set(true)
            SessionFeature.load()
            if ((delegate as SessionHost).config().isEnabled(null, MeasurementFlags.newSessionReset)) {
                (delegate as SessionHost).sessionStore().onNewSession()
            }
        }
        (delegate as SessionHost).preferences().sessionTimestamp.set(timeMs)
        if ((delegate as SessionHost).preferences().newSessionFlag.get()) {
            startSession(timeMs)
        }
    }

    // Does nothing while the measurement runtime is disabled, which leaves any pending flag set.
    // Otherwise the session id is the start time in whole seconds, so 5_432_100 ms gives 5432. The
    // id is saved as the "_sid" user property and in preferences, the pending flag is cleared, and
    // an "_s" event carrying the id is logged. A non-empty first referrer adds an "_ssr" event.
    fun startSession(timeMs: Long) {
        (delegate as SessionHost).checkOnWorkerThread()
        if (!((delegate as SessionHost).service as MeasurementRuntime).isEnabled()) {
            return
        }
        (delegate as SessionHost).preferences().sessionTimestamp.set(timeMs)
        (delegate as SessionHost).clock()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val logger = (delegate as SessionHost).logger()
        logger.verbose.log(elapsedRealtime, "Session started, time")
        val sessionId = timeMs / 1000L
        (delegate as SessionHost).eventLogger().setUserProperty("auto", "_sid", sessionId, timeMs)
        val preferences = (delegate as SessionHost).preferences()
        preferences.sessionId.set(sessionId)
        (delegate as SessionHost).preferences().newSessionFlag.set(false)
        val bundle = Bundle()
        bundle.putLong("_sid", sessionId)
        (delegate as SessionHost).eventLogger().logEvent(timeMs, bundle, "auto", "_s")
        val referrer = (delegate as SessionHost).preferences().firstReferrer.get()
        if (!TextUtils.isEmpty(referrer)) {
            val referrerBundle = Bundle()
            referrerBundle.putString("_ffr", referrer)
            (delegate as SessionHost).eventLogger().logEvent(timeMs, referrerBundle, "auto", "_ssr")
        }
    }

    // Maps a consent priority code to where the consent value came from.
    fun setConsentSource(type: ConsentType, priority: Int) {
        // Any priority not listed, for example 10, leaves UNSET. Both 0 and -20 map to API. The
        // delegate must be the kind-2 consent map.
        var status = ConsentStatus.UNSET
        when (priority) {
            -30 -> status = ConsentStatus.TCF
            -20 -> status = ConsentStatus.API
            -10 -> status = ConsentStatus.MANIFEST
            0 -> status = ConsentStatus.API
            30 -> status = ConsentStatus.INITIALIZATION
        }
        (delegate as EnumMap<ConsentType, ConsentStatus?>)[type] = status
    }

    // Stores the status as given, including null, which toString later writes as UNSET.
    fun setConsentStatus(type: ConsentType, status: ConsentStatus?) {
        (delegate as EnumMap<ConsentType, ConsentStatus?>)[type] = status
    }


    // Each method from here on emits one protobuf-style field: a tag built from the field index
    // and wire type, then the value. Wire type 0 is a varint, 1 is eight fixed bytes, 2 is
    // length-prefixed, 3 and 4 start and end a group, and 5 is four fixed bytes. Methods that cast
    // to CodedOutput need a kind-0 instance; those that cast to CodedWriter need kind 18.
    fun writeVarint32Field(index: Int, value: Int) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 0)
        output.writeInt32NoTag(value)
    }

    fun writeVarint64Field(index: Int, value: Long) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 0)
        output.writeUInt64NoTag(value)
    }

    fun writeFixed64BitsField(index: Int, value: Long) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 1)
        output.writeFixed64NoTag(value)
    }

    // Writes the message size before its body so a reader knows where the body ends. The size from
    // getSerializedSize must equal what the schema then writes through output.wrapper, or the
    // fields that follow are read at the wrong offset.
    fun writeLengthDelimited(index: Int, strutSchema: MessageSchema, binaryFile: Any?) {
        val output = this.delegate as CodedOutput
        val message = binaryFile as Message
        output.writeTag(index, 2)
        output.writeUInt32NoTag((message as SizeComputer).getSerializedSize(strutSchema))
        strutSchema.writeTo(message, output.wrapper)
    }

    // Brackets the message between a start-group tag and an end-group tag with the same index,
    // instead of using a length prefix.
    fun writeNestedField(index: Int, strutSchema: MessageSchema, binaryFile: Any?) {
        val output = this.delegate as CodedOutput
        val message = binaryFile as Message
        output.writeTag(index, 3)
        strutSchema.writeTo(message, output.wrapper)
        output.writeTag(index, 4)
    }

    fun writeFixed32BitsField(index: Int, value: Int) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 5)
        output.writeFixed32NoTag(value)
    }

    fun writeFixed32Field(index: Int, value: Int) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 5)
        output.writeFixed32NoTag(value)
    }

    fun writeFixed64Field(index: Int, value: Long) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 1)
        output.writeFixed64NoTag(value)
    }

    // A boolean takes a single varint byte, 1 or 0.
    fun writeBoolField(index: Int, value: Boolean) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 0)
        output.write(if (value) 1.toByte() else 0.toByte())
    }

    fun writeBytesField(index: Int, bytes: ByteBuffer2?) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 2)
        output.writeBytesNoTag(bytes)
    }

    fun writeEnumField(index: Int, value: Int) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 0)
        output.writeInt32NoTag(value)
    }

    // Must follow a writeStartGroup call with the same index.
    fun writeEndGroup(index: Int) {
        (delegate as CodedOutput).writeTag(index, 4)
    }

    // Writes the raw IEEE bits, so NaN payloads are kept. Unlike most writers here, this one takes
    // the value before the index.
    fun writeFloatBitsField(value: Float, index: Int) {
        val output = this.delegate as CodedOutput
        val floatToRawIntBits = java.lang.Float.floatToRawIntBits(value)
        output.writeTag(index, 5)
        output.writeFixed32NoTag(floatToRawIntBits)
    }

    // Double counterpart, also value first, written as eight fixed bytes.
    fun writeDoubleField(value: Double, index: Int) {
        val output = this.delegate as CodedOutput
        val doubleToRawLongBits = java.lang.Double.doubleToRawLongBits(value)
        output.writeTag(index, 1)
        output.writeFixed64NoTag(doubleToRawLongBits)
    }

    fun writeStartGroup(index: Int) {
        (delegate as CodedOutput).writeTag(index, 3)
    }

    fun writeInt32Field(index: Int, value: Int) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 0)
        output.writeUInt32NoTag(value)
    }

    fun writeInt64Field(index: Int, value: Long) {
        (delegate as CodedWriter).writeUInt64(index, value)
    }

    fun writeInt64Value(index: Int, value: Long) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 0)
        output.writeUInt64NoTag(value)
    }

    fun writeInt32Value(index: Int, value: Int) {
        val writer = this.delegate as CodedWriter
        writer.writeTag(index, 0)
        writer.writeInt32NoTag(value)
    }

    // Zigzag encoding keeps small negative numbers short as varints.
    fun writeSInt64Field(index: Int, value: Long) {
        val writer = this.delegate as CodedWriter
        // Example: this maps 0, -1, 1 and -2 to 0, 1, 2 and 3. Because shr copies the sign bit,
        // the xor flips every bit for negative values.
        writer.writeUInt64(index, value shl 1 xor (value shr 63))
    }

    // 32-bit zigzag that shifts by 31: -3 becomes 5 and 3 becomes 6.
    fun writeSInt32Field(index: Int, value: Int) {
        val writer = this.delegate as CodedWriter
        writer.writeTag(index, 0)
        writer.writeUInt32NoTag(value shl 1 xor (value shr 31))
    }

    fun writeSInt32Value(index: Int, value: Int) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 0)
        output.writeUInt32NoTag(value shl 1 xor (value shr 31))
    }

    // 64-bit zigzag written through CodedOutput instead of CodedWriter.
    fun writeSInt64Value(index: Int, value: Long) {
        val output = this.delegate as CodedOutput
        output.writeTag(index, 0)
        output.writeUInt64NoTag(value shl 1 xor (value shr 63))
    }

    fun writeFixed32Bits(index: Int, value: Int) {
        (delegate as CodedWriter).writeFixed32(index, value)
    }

    fun writeUInt32Field(index: Int, value: Int) {
        val writer = this.delegate as CodedWriter
        writer.writeTag(index, 0)
        writer.writeInt32NoTag(value)
    }

    fun writeUInt32Value(index: Int, value: Int) {
        val writer = this.delegate as CodedWriter
        writer.writeTag(index, 0)
        writer.writeUInt32NoTag(value)
    }

    fun writeFixed64Bits2(index: Int, value: Long) {
        (delegate as CodedWriter).writeFixed64(index, value)
    }

    fun writeUInt64Field(index: Int, value: Long) {
        (delegate as CodedWriter).writeUInt64(index, value)
    }

    // Follows the same length-prefix rule as writeLengthDelimited, but through a CodedWriter and
    // its wrapper.
    fun writeMessageField(index: Int, strutSchema: Serializer, binaryFile: Any?) {
        val writer = this.delegate as CodedWriter
        val message = binaryFile as MessageLite
        writer.writeTag(index, 2)
        writer.writeUInt32NoTag(message.getSerializedSize(strutSchema))
        strutSchema.writeTo(message, writer.wrapper)
    }

    fun writeFloatField(index: Int, value: Float) {
        val writer = this.delegate as CodedWriter
        val floatToRawIntBits = java.lang.Float.floatToRawIntBits(value)
        writer.writeFixed32(index, floatToRawIntBits)
    }

    fun writeBoolValue(index: Int, value: Boolean) {
        val writer = this.delegate as CodedWriter
        writer.writeTag(index, 0)
        writer.write(if (value) 1.toByte() else 0.toByte())
    }

    fun writeBytesValue(index: Int, bytes: ByteString?) {
        val writer = this.delegate as CodedWriter
        writer.writeTag(index, 2)
        writer.writeBytesNoTag(bytes)
    }

    fun writeDoubleValue(index: Int, value: Double) {
        val writer = this.delegate as CodedWriter
        val doubleToRawLongBits = java.lang.Double.doubleToRawLongBits(value)
        writer.writeFixed64(index, doubleToRawLongBits)
    }

    fun writeRawInt64Field(index: Int, value: Long) {
        (delegate as CodedWriter).writeFixed64(index, value)
    }

    fun writeRawInt32Field(index: Int, value: Int) {
        (delegate as CodedWriter).writeFixed32(index, value)
    }

    // Group form for CodedWriter; the start and end tags share the index.
    fun writeGroupField(index: Int, strutSchema: Serializer, binaryFile: Any?) {
        val writer = this.delegate as CodedWriter
        val message = binaryFile as MessageLite
        writer.writeTag(index, 3)
        strutSchema.writeTo(message, writer.wrapper)
        writer.writeTag(index, 4)
    }

    // Reads the context from the delegate, which must be both a Provider and a ContextProvider,
    // and returns a new Bundler around it.
    override fun createBitmapResolver(): Any? {
        val context = ((delegate as Provider) as ContextProvider).provideContext()
        return Bundler(context)
    }

    // Releases the kind-17 latch; with a count of 1, one call frees every waiter.
    override fun countDownLatch() {
        (delegate as CountDownLatch).countDown()
    }

    // For kind 8 the result is a list of file names to keep. Any other kind treats the delegate as
    // a latch and releases it, so success and failure both free waiters.
    override fun onSuccess(result: Any?) {
        when (kind) {
            8 -> {
                val store = delegate as VersionedFileStore
                val names = result as List<*>
                // Files of the current version stay even when unlisted, and listed names stay
                // whatever their version.
                val version = store.versionProvider.currentVersion()
                for (file in store.listFiles() as ArrayList<File>) {
                    // Remove files that are no longer listed and belong to another version.
                    if (!names.contains(file.name) && VersionedFileStore.versionOf(file) != version) {
                        VersionedFileStore.deleteFile(file)
                    }
                }
            }
            else -> {
                (delegate as CountDownLatch).countDown()
            }
        }
    }

    // Moves a view the behavior allows to dismiss off by its full width and makes it transparent.
    // In a right-to-left layout (direction 1), swipe direction 0 shifts it left; in a
    // left-to-right layout, swipe direction 1 shifts it left; every other combination shifts it
    // right. When the behavior refuses the view, it returns false and leaves the view untouched.
    override fun onSwipeDismiss(view: View): Boolean {
        val swipeDismissBehavior = delegate as SwipeDismissBehavior<*>
        if (swipeDismissBehavior.canSwipeDismissView(view)) {
            var rtl = false
            if (view.getLayoutDirection() == 1) {
                rtl = true
            }
            val swipeDirection = swipeDismissBehavior.swipeDirection
            val leftAndRight =
                if (swipeDirection == 0 && rtl || swipeDirection == 1 && !rtl) -view.getWidth() else view.getWidth()
            view.offsetLeftAndRight(leftAndRight)
            view.setAlpha(0.0f)
            return true
        }
        return false
    }

    // Kind 9 passes the exception to the completer. Any other kind releases the latch, the same as
    // onSuccess.
    override fun onFailure(exception: Exception) {
        when (kind) {
            9 -> {
                ((delegate as Future) as Completer).setException(exception)
            }
            else -> {
                (delegate as CountDownLatch).countDown()
            }
        }
    }

    // Ignores the result and returns an already completed task holding true.
    override fun onVoidResult(result: Any?): Task<Boolean> {
        return Tasks.forResult(java.lang.Boolean.TRUE)
    }

    // Does nothing until registerEventReceiver has set a receiver. The event is encoded by
    // eventToJson, prefixed with "$A$:", stamped with the milliseconds since the core's start time
    // and handed to the controller's background worker. An event that cannot be encoded is dropped
    // with a warning.
    override fun logBreadcrumb(bundle: Bundle, str: String) {
        val analyticsReceiver = delegate as AnalyticsReceiver?
        if (analyticsReceiver != null) {
            try {
                val eventToJson: String = eventToJson(bundle, str)
                val core = analyticsReceiver.core
                val elapsed = System.currentTimeMillis() - core.startTime
                val controller = core.controller
                val breadcrumbEvent = BreadcrumbEvent(controller, elapsed, "\$A\$:$eventToJson")
                controller.backgroundWorker.submit(breadcrumbEvent)
            } catch (e: JSONException) {
                Log.w(
                    "FirebaseCrashlytics",
                    "Unable to serialize Firebase Analytics event to breadcrumb.",
                    null
                )
            }
        }
    }

    // Replaces the delegate whatever the kind, so any role the instance had before no longer
    // works.
    override fun registerEventReceiver(analyticsReceiver: AnalyticsReceiver) {
        delegate = analyticsReceiver
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d(
                "FirebaseCrashlytics",
                "Registered Firebase Analytics event receiver for breadcrumbs",
                null
            )
        }
    }

    // For kind 2, returns "1" followed by one code per ConsentType in declaration order, writing
    // missing or null entries as UNSET; fromConsentString reads this back. Other kinds use the
    // default Object string.
    override fun toString(): String {
        when (kind){
            2 -> {
                val builder = StringBuilder("1")
                for (type in ConsentType.values()) {
                    var status: ConsentStatus? = (delegate as EnumMap<ConsentType, ConsentStatus?>)[type]
                    if (status == null) {
                        status = ConsentStatus.UNSET
                    }
                    builder.append(ConsentStatus.toCode(status))
                }
                return builder.toString()
            }

            else -> return super.toString()
        }

    }

    // Writes through the reflective field. Access was granted in the constructor, so an
    // IllegalAccessException is rethrown as an AssertionError.
    fun setFieldValue(obj: Any?, obj2: Any?) {
        try {
            (delegate as Field).set(obj, obj2)
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        }
    }

    // Returns the element count of a kind-12 ByteList, or the byte length of the ImmutableBytes
    // for any other kind.
    fun sizeOf(): Int {
        when(kind){
            12 -> return (delegate as ByteList).size()
            else -> return (delegate as ImmutableBytes).bytes.size
        }


    }

    // Builds the current keyset while holding the lock, so a key cannot be added partway through,
    // and wraps the result in KeysetInfo.
    @Throws(GeneralSecurityException::class)
    fun getPrimitiveSet(): KeysetInfo {
        synchronized(this) {
            return KeysetInfo.of((delegate as KeysetHandle).build() as KeysetProto
            )
        }
    }

    @Throws(
        GeneralSecurityException::class
    )
    // Creates a key from the template and appends it. Key creation and insertion run under one
    // lock, so another add on this instance cannot take the fresh id before it is inserted. Nested
    // synchronized blocks on the same object are reentrant.
    fun addKeyset(template: KeyTemplate?) {
        synchronized(this) {
            val key: KeyProto
            synchronized(this) { key = newKeyData(KeyFactory.keyDataFrom(template), template!!.outputPrefix()) }
            val keyset = delegate as KeysetHandle
            // copyOnWrite must come before each change to the builder's instance.
            keyset.copyOnWrite()
            KeysetProto.addKey(keyset.instance as KeysetProto, key)
        }
    }

    // Scans the key list in order for the id; an empty keyset gives false.
    fun hasKeyId(i: Int): Boolean {
        synchronized(this) {
            val iterator = Collections.unmodifiableList(
                ((delegate as KeysetHandle).instance as KeysetProto).keyList()
            )
                .iterator()
            while (true) {
                if (iterator.hasNext()) {
                    if ((iterator.next() as KeyProto).keyId() == i) {
                        return true
                    }
                } else {
                    return false
                }
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    fun newKeyData(keyData: KeyData?, prefixType: OutputPrefixType?): KeyProto {
        synchronized(this) {
            var keyId: Int
            synchronized(this) {
                // Draw random ids until one is not yet used in the keyset.
                keyId = IdGenerator.randomId()
                while (hasKeyId(keyId)) {
                    keyId = IdGenerator.randomId()
                }
            }
            if (prefixType == OutputPrefixType.UNKNOWN_PREFIX) {
                throw GeneralSecurityException("unknown output prefix type")
            }
            val builder = KeyProto.newBuilder()
            builder.copyOnWrite()
            KeyProto.setKeyData(builder.instance as KeyProto, keyData)
            builder.copyOnWrite()
            KeyProto.setKeyId(builder.instance as KeyProto, keyId)
            val keyStatusType: KeyStatus = KeyStatus.ENABLED
            builder.copyOnWrite()
            KeyProto.setStatus(builder.instance as KeyProto, keyStatusType)
            builder.copyOnWrite()
            KeyProto.setOutputPrefixType(builder.instance as KeyProto, prefixType)
            return builder.build() as KeyProto
        }
    }




}
