/*
 * Helpers for networking, media and event code, grouped in one class without instance fields. The
 * instance methods serve single-method interfaces: a byte-array pass-through, a flag getter, a
 * rank mapper, and selection of metadata decoders by MIME type. The companion holds the static
 * helpers: a binary search of newline-separated rules, request body encoding, retry and fallback
 * decisions from load failures, cache key and Vary header helpers, integer and status line
 * parsing, and event dispatch. sendMappedEvent is the only helper that calls an instance method,
 * normalizing the event's parameters through INSTANCE_A before the event is queued.
 */
package unnamed

import android.os.Bundle
import android.view.View
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale
import java.util.TreeSet
import java.util.regex.Pattern
import kotlin.text.Charsets

class NetworkUtils : ByteArrayMapper, DecoderSource, RetryRules, IntMapper, FlagSupplier {

    /**
     * Returns the same array object after the cast, so any argument that is not a ByteArray throws
     * ClassCastException.
     */
    override fun apply(inputStream: Any): Any {
        val f = inputStream as ByteArray
        return f
    }

    /**
     * The cast result is thrown away; the returned Boolean is read from the static
     * FlagSourceImpl.flag, not from the registered supplier object.
     */
    override fun get(): Any {
        // Fails fast when no flag source has been registered.
        FlagRegistry.supplier.get() as FlagSourceImpl
        return FlagSourceImpl.flag.value() as Boolean
    }

    /**
     * Casts the argument to RankedItem and returns its rank(), so any other type throws
     * ClassCastException.
     */
    override fun map(config: Any): Any =
        (config as RankedItem).rank()

    companion object {
        const val VERSION = 1
        // Each of these companion instances is a separate object, but none carries state, because
        // the class declares no fields.
        @JvmField
        val INSTANCE_A = NetworkUtils()
        @JvmField
        val INSTANCE_B = NetworkUtils()
        @JvmField
        val INSTANCE_C = NetworkUtils()
        @JvmField
        val DEFAULT_PROVIDER = LoginResultFactory(0)
        @JvmField
        val INSTANCE_D = NetworkUtils()
        @JvmField
        val INSTANCE_E = NetworkUtils()
        @JvmField
        val INSTANCE_F = NetworkUtils()
        @JvmField
        val INSTANCE_G = NetworkUtils()

        /**
         * Binary search over newline-separated sorted rules in [bytes], comparing each line
         * with the labels of [labels] starting at [labelIndex] joined by dots.
         * Returns the matching line, or null when none matches.
         */
        @JvmStatic
        fun binarySearch(
            bytes: ByteArray,
            labels: Array<ByteArray>,
            labelIndex: Int
        ): String? {
            // low and high are byte offsets into the data, not line numbers, so every midpoint
            // must be moved back to the start of a line.
            var low = 0
            var high = bytes.size
            while (low < high) {
                var lineBreak = (low + high) / 2
                // Step back to the newline before the middle (or to the start of the data).
                while (lineBreak > -1 && bytes[lineBreak] != '\n'.code.toByte()) {
                    lineBreak--
                }
                val lineStart = lineBreak + 1
                // The scan for the line end starts one byte past lineStart, so every line holds at
                // least one byte, and the data must end with '\n' for the last line to be read.
                var lineEndOffset = 1
                var lineEnd: Int
                while (true) {
                    lineEnd = lineStart + lineEndOffset
                    if (bytes[lineEnd] == '\n'.code.toByte()) {
                        break
                    }
                    lineEndOffset++
                }
                val lineLength = lineEnd - lineStart

                // Compares the key with the line byte by byte as unsigned values, inserting '.'
                // between labels. For example, labels ["a","b"] against the line "a.b" compares
                // 'a', then '.', then 'b', and stops with compareResult 0 when lineByte reaches 3.
                var currentLabel = labelIndex
                var expectDot = false
                var labelByte = 0
                var lineByte = 0
                var compareResult: Int
                while (true) {
                    val labelValue: Int
                    if (expectDot) {
                        labelValue = '.'.code
                        expectDot = false
                    } else {
                        labelValue = labels[currentLabel][labelByte].toInt() and 0xff
                    }
                    compareResult = labelValue - (bytes[lineStart + lineByte].toInt() and 0xff)
                    if (compareResult != 0) {
                        break
                    }
                    lineByte++
                    labelByte++
                    if (lineByte == lineLength) {
                        break
                    }
                    if (labels[currentLabel].size != labelByte) {
                        continue
                    }
                    if (currentLabel == labels.size - 1) {
                        break
                    }
                    // Setting labelByte to -1 means the '.' step does not use up a byte of the
                    // next label: the increment after that step brings labelByte back to 0 for the
                    // label's first byte.
                    currentLabel++
                    labelByte = -1
                    expectDot = true
                }

                // A positive result means the key sorts after this line, so the search continues
                // just past the line's newline. A negative result falls through and sets high to
                // lineBreak.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = lineEnd + 1
                        continue
                    }
                    // When the shared prefix is equal, the longer side sorts later. For labels
                    // ["a","b"] against the line "a", lineRemaining is 0 and labelRemaining is 1,
                    // so the search moves right. Only equal remaining lengths return the line.
                    val lineRemaining = lineLength - lineByte
                    var labelRemaining = labels[currentLabel].size - labelByte
                    currentLabel++
                    while (currentLabel < labels.size) {
                        labelRemaining += labels[currentLabel].size
                        currentLabel++
                    }
                    if (labelRemaining >= lineRemaining) {
                        if (labelRemaining <= lineRemaining) {
                            return String(bytes, lineStart, lineLength, StandardCharsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                high = lineBreak
            }
            return null
        }

        @JvmStatic
        fun createBody(text: String, contentType: ContentType?): ByteArrayBody {
            // With no content type the text is encoded as UTF-8 and the type stays null. A type
            // without a charset is reparsed with "; charset=utf-8" appended, so the header matches
            // the bytes. A declared charset is used as given.
            var charset: Charset = Charsets.UTF_8
            var resolvedType = contentType
            if (resolvedType != null) {
                val declaredCharset = resolvedType.charset(null)
                if (declaredCharset == null) {
                    resolvedType = ContentTypes.parse("$resolvedType; charset=utf-8")
                } else {
                    charset = declaredCharset
                }
            }
            val bytes = text.toByteArray(charset)
            val byteCount = bytes.size
            // The range covers the whole array from offset 0, so this check always passes here.
            ByteBounds.checkRange(bytes.size, 0, byteCount)
            return ByteArrayBody(resolvedType, bytes, byteCount, 0)
        }

        @JvmStatic
        fun createRetryPolicy(
            fallbackOptions: FallbackOptions,
            loadFailure: LoadFailureInfo
        ): FallbackChoice? {
            // A failure whose exception is not an IOException throws ClassCastException here. A
            // null exception gives null.
            val downloadFailedException = loadFailure.exception as IOException?
            if (downloadFailedException is HttpResponseCodeException) {
                val responseCode = downloadFailedException.responseCode
                // Only the HTTP statuses 403, 404, 410, 416, 500 and 503 lead to a fallback.
                // Option 1 is preferred over option 2, and null is returned when neither option is
                // available.
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_GONE || responseCode == 416 || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    if (fallbackOptions.isAvailable(1)) {
                        return FallbackChoice(
                            300000L,
                            1,
                            4
                        )
                    }
                    return if (fallbackOptions.isAvailable(2)) {
                        FallbackChoice(
                            60000L,
                            2,
                            4
                        )
                    } else {
                        null
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun getRetryDelayMillis(loadFailure: LoadFailureInfo): Long {
            // The four listed exception types return the constant at the end at once. Any other
            // exception has its cause chain walked, and a SourceException with reason 2008
            // anywhere in the chain also returns that constant.
            var t: Throwable? = loadFailure.exception as IOException?
            if (t !is MediaParseException && t !is FileNotFoundException && t !is CleartextBlockedException && t !is LoaderFailureException) {
                while (true) {
                    if (t == null) {
                        // Reached when the cause chain ends without a match. The delay grows by
                        // one second for each error and is capped at 5000: errorCount 1 gives 0, 3
                        // gives 2000 and 7 gives 5000.
                        val errorCount = loadFailure.errorCount
                        return minOf(
                            (errorCount - 1) * 1000,
                            5000
                        ).toLong()
                    }
                    if (t is SourceException && t.reason == 2008) {
                        break
                    }
                    t = t.cause
                }
            }
            return -9223372036854775807L
        }

        @JvmStatic
        fun md5Key(url: HttpAddress): String =
            ByteStrings.fromText(url.value).digest("MD5").toHex()

        @JvmStatic
        fun varyFields(headers: HeaderList): Set<String> {
            var varyFields: MutableSet<String>? = null
            val size = headers.size()
            for (i in 0 until size) {
                if (!"Vary".equals(headers.name(i), ignoreCase = true)) {
                    continue
                }
                val value = headers.value(i)
                if (varyFields == null) {
                    // Case-insensitive ordering merges names that differ only in case. Values from
                    // several Vary headers go into one set, so "Accept, accept" yields one entry.
                    varyFields = TreeSet(String.CASE_INSENSITIVE_ORDER)
                }
                for (varyField in value.split(',')) {
                    varyFields.add(varyField.trim())
                }
            }
            return varyFields ?: emptySet()
        }

        @JvmStatic
        fun readInt(source: TextSource): Int {
            try {
                val result = source.readDecimalLong()
                // Reads the rest of the line, so any text after the number makes the call fail.
                // Negative values and values above Int.MAX_VALUE fail as well, and the message
                // includes both parts.
                val line = source.readLine(Long.MAX_VALUE)
                if (result < 0L || result > 2147483647L || line.length > 0) {
                    throw IOException("expected an int but was \"$result$line\"")
                }
                return result.toInt()
            } catch (e: NumberFormatException) {
                // A malformed number is reported as an IOException, like the other failures in
                // this method.
                throw IOException(e.message)
            }
        }

        @JvmStatic
        fun parseStatusLine(statusLine: String): ParsedStatusLine {
            var codeStart: Int
            val protocol: HttpProtocol
            // "HTTP/1.1 200 OK" gives HTTP_1_1, code 200 and message "OK". "ICY 200 OK" is treated
            // as HTTP_1_0 and its code starts at index 4.
            if (statusLine.startsWith("HTTP/1.")) {
                if (statusLine.length < 9 || statusLine[8] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                val httpMinorVersion = statusLine[7] - '0'
                codeStart = 9
                protocol = when (httpMinorVersion) {
                    0 -> HttpProtocol.HTTP_1_0
                    1 -> HttpProtocol.HTTP_1_1
                    else -> throw ProtocolException("Unexpected status line: $statusLine")
                }
            } else if (statusLine.startsWith("ICY ")) {
                protocol = HttpProtocol.HTTP_1_0
                codeStart = 4
            } else {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            if (statusLine.length < codeStart + 3) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            val code: Int
            try {
                // The code must be exactly three characters. Any character after them must be a
                // space, so "HTTP/1.1 2000" throws, while "HTTP/1.1 200" gives an empty message.
                code = statusLine.substring(codeStart, codeStart + 3).toInt()
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }

            var message = ""
            if (statusLine.length > codeStart + 3) {
                if (statusLine[codeStart + 3] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                message = statusLine.substring(codeStart + 4)
            }

            return ParsedStatusLine(protocol, code, message)
        }

        @JvmStatic
        fun sendMappedEvent(mapping: EventMapping, rootView: View, hostView: View) {
            // Does nothing while CrashGuard has disabled this class. Any Throwable from building
            // or queuing the event goes to CrashGuard and is not rethrown.
            if (CrashGuard.isDisabled(NetworkUtils::class.java)) {
                return
            }
            try {
                val eventName = mapping.eventName
                val parameters = EventParameters.build(mapping, rootView, hostView)
                // Rewrites "_valueToSum" in the bundle before the bundle is handed to the executor
                // task.
                INSTANCE_A.normalizeValueToSum(parameters)
                SdkSettings.getExecutor().execute(
                    DispatchTask(
                        2,
                        eventName,
                        parameters
                    )
                )
            } catch (e: Throwable) {
                CrashGuard.handleThrowable(NetworkUtils::class.java, e)
            }
        }

    }

    fun getCodecType(dataType: Int): Int =
        if (dataType == 7) {
            6
        } else {
            3
        }

    fun supportsFormat(format: TrackFormat): Boolean =
        "application/id3" == format.mimeType ||
            "application/x-emsg" == format.mimeType ||
            "application/x-scte35" == format.mimeType ||
            "application/x-icy" == format.mimeType ||
            "application/vnd.dvb.ait" == format.mimeType

    fun createDecoder(format: TrackFormat): MetadataParser {
        val mimeType = format.mimeType
        // The emsg and DVB AIT types share SectionMetadataParser and differ only in its
        // constructor argument.
        return when (mimeType) {
            "application/x-scte35" -> SpliceMetadataParser()
            "application/id3" -> Id3MetadataParser(null)
            "application/x-emsg" -> SectionMetadataParser(1)
            "application/x-icy" -> IcyMetadataParser()
            "application/vnd.dvb.ait" -> SectionMetadataParser(0)
            else -> throw IllegalArgumentException(
                "Attempted to create decoder for unsupported MIME type: $mimeType"
            )
        }
    }

    fun normalizeValueToSum(bundle: Bundle) {
        if (CrashGuard.isDisabled(this)) {
            return
        }
        try {
            // The marker key below is written even when "_valueToSum" is absent. When the key is
            // present, it is always replaced by a double, which is 0.0 if no number is found or
            // parsing fails.
            val valueToSum = bundle.getString("_valueToSum")
            if (valueToSum != null) {
                var parsedValue = 0.0
                try {
                    // Flag 8 is Pattern.MULTILINE. The pattern takes the first run of digits with
                    // optional '.' or ',' groups, so "$1,234.50" yields "1,234.50".
                    val valuePattern = Pattern.compile("[-+]*\\d+([.,]\\d+)*([.,]\\d+)?", 8)
                    val valueMatcher = valuePattern.matcher(valueToSum)
                    if (valueMatcher.find()) {
                        val valueString = valueMatcher.group(0)
                        var locale: Locale? = null
                        try {
                            // Uses the locale from the application configuration and falls back to
                            // Locale.getDefault(). With a US locale, "1,234.50" parses to 1234.5.
                            locale = SdkSettings.getApplicationContext()
                                .resources
                                .configuration
                                .locale
                        } catch (e: Exception) {
                        }

                        var decimalFormat: NumberFormat? = null
                        try {
                            if (locale == null) {
                                locale = Locale.getDefault()
                            }
                            decimalFormat = NumberFormat.getNumberInstance(
                                locale
                            )
                        } catch (e: ParseException) {
                        }

                        parsedValue = decimalFormat!!
                            .parse(valueString)
                            .toDouble()
                    }
                } catch (e: ParseException) {
                }

                bundle.putDouble("_valueToSum", parsedValue)
            }
            bundle.putString("_is_fb_codeless", "1")
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(this, e)
        }
    }
}
