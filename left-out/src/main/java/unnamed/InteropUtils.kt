/*
 * Holds small stateless top-level helpers. Most build strings with StringBuilder, put entries into
 * maps, mix hashes or make composer group calls. Several helpers throw ClassCastException or a
 * null-check error when their input is not what they expect. No helper shares state with another,
 * so each call stands alone.
 */
package unnamed

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView
import java.util.ServiceConfigurationError
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Intrinsics

/**
 * The index counts from the end, so index 1 gives the last element; index 0 reads position size
 * and throws IndexOutOfBoundsException.
 */
fun ArrayList<*>.elementFromEnd(index: Int): Any? = this[size - index]

fun Any?.throwCastFailure(): Unit { throw ClassCastException() }

/**
 * Throws ClassCastException for any non-null receiver and lets null pass.
 */
fun TypedMarker?.throwIfNotNull(): Unit { if (this != null) throwCastFailure() }

fun CoroutineContext.Element?.throwIfNotNullElement(): Unit { if (this != null) throwCastFailure() }

fun Any?.throwIfNotNullObject(): Unit { if (this != null) throwCastFailure() }

/**
 * Looks up an adapter for the type with no annotations. The null check throws with the given
 * message if the lookup yields null, so the !! after it cannot fail.
 */
fun <T> JsonParser.fetchEmptySetResult(type: JsonType, name: String, message: String): JsonAdapter<T> {
    val adapter: JsonAdapter<T>? = adapter(type, emptySet<Annotation>(), name)
    Intrinsics.checkNotNullExpressionValue(adapter, message)
    return adapter!!
}

/**
 * The current group is closed before a new group keyed by key is opened, so rememberedValue reads
 * from the new group.
 */
fun SlotComposerImpl.restartGroupValue(flag: Boolean, key: Int): Any? {
    endGroup(flag)
    startGroup(key)
    return rememberedValue()
}

fun appendViewText(view: RecyclerView, stringBuilder: StringBuilder): String {
    stringBuilder.append(view.y())
    return stringBuilder.toString()
}

fun newBuilderWith(firstPart: String, middle: Int, lastPart: String): StringBuilder {
    return StringBuilder(firstPart).append(middle).append(lastPart)
}

fun concatLong(prefix: String, value: Long): String {
    return StringBuilder(prefix).append(value).toString()
}

fun logMessage(prefix: String, value: Int, tag: String) {
    AppLog.write(tag, StringBuilder(prefix).append(value).toString())
}

/**
 * Throws if value is null, then returns a new empty builder; value itself is never appended.
 */
fun newStringBuilder(value: String?, message: String): StringBuilder {
    Intrinsics.checkNotNullExpressionValue(value, message)
    return StringBuilder()
}

/**
 * firstValue may be null and is stored as a null entry; if both keys are equal, the second put
 * overwrites the first.
 */
fun putPair(map: HashMap<String, Any?>, firstKey: String, firstValue: Int?, secondValue: Int, secondKey: String) {
    map.put(firstKey, firstValue)
    map.put(secondKey, secondValue)
}

fun putTwoIntEntries(firstValue: Int, map: HashMap<String, Int>, firstKey: String, secondValue: Int, secondKey: String) {
    map.put(firstKey, firstValue)
    map.put(secondKey, secondValue)
}

/**
 * Int.hashCode is the value itself, so value 5, seed 1 and multiplier 31 give (5 + 1) * 31 = 186;
 * large results wrap on overflow.
 */
fun hashInt(value: Int, seed: Int, multiplier: Int): Int {
    return (value.hashCode() + seed) * multiplier
}

fun concatStrings(first: String, second: String): String {
    return StringBuilder(first).append(second).toString()
}

/**
 * Only the first count arguments are passed; copyOf pads with nulls when count exceeds the array
 * length, and too few arguments for the template make format throw.
 */
fun formatArgs(args: Array<Any?>, count: Int, template: String, message: String): String {
    val formatted = String.format(template, *args.copyOf(count))
    Intrinsics.checkNotNullExpressionValue(formatted, message)
    return formatted
}

/**
 * The current value of context goes to receiver before serviceConnection is released.
 */
fun bindWithFallback(context: ValueSource, receiver: ValueSink, serviceConnection: ValueSink) {
    receiver.accept(context.current())
    Sinks.release(serviceConnection)
}

fun StringBuilder.appendFourStrings(first: String, second: String, third: String, fourth: String) {
    append(first).append(second).append(third).append(fourth)
}

/**
 * The number is appended first, as decimal text.
 */
fun StringBuilder.appendParts(number: Int, first: String, second: String, third: String) {
    append(number).append(first).append(second).append(third)
}

fun concatFragment(prefix: String, fragment: Fragment, suffix: String): String {
    return StringBuilder(prefix).append(fragment).append(suffix).toString()
}

/**
 * Throws, naming the offending parameter, if the receiver or predicate is null, then returns the
 * receiver's iterator.
 */
fun <T> Iterable<T>?.iteratorChecked(iterableName: String, predicate: Function1<*, *>?, predicateName: String): Iterator<T> {
    Intrinsics.checkNotNullParameter(this, iterableName)
    Intrinsics.checkNotNullParameter(predicate, predicateName)
    return this!!.iterator()
}

/**
 * The iterator yields a single DefaultServiceProvider; any failure while building it is rethrown
 * as ServiceConfigurationError with the cause kept.
 */
fun createServiceIterator(): Iterator<ServiceProvider> {
    try {
        return listOf<ServiceProvider>(DefaultServiceProvider()).iterator()
    } catch (error: Throwable) {
        throw ServiceConfigurationError(error.message, error)
    }
}

fun appendValues(stringBuilder: StringBuilder, first: Int, middle: String, second: String, third: String): String {
    stringBuilder.append(first).append(middle).append(second).append(third)
    return stringBuilder.toString()
}

fun logDebug(prefix: String, value: Int, tag: String) {
    Log.d(tag, StringBuilder(prefix).append(value).toString())
}

/**
 * Content runs with the changed flags before the group opens, so anything it records comes ahead
 * of the new group.
 */
fun invokeThenStartGroup(changed: Int, content: ComposableContent, scope: ContentScope, composer: SlotComposerImpl, key: Int) {
    content.invoke(scope, composer, changed)
    composer.startGroup(key)
}

/**
 * Float.hashCode hashes the float's bit pattern, not a rounded integer value.
 */
fun hashFloat(value: Float, seed: Int, multiplier: Int): Int {
    return (value.hashCode() + seed) * multiplier
}

/**
 * Sets the channel's handler, so incoming messages go to api through a WebViewHostApiHandler that
 * carries index.
 */
fun setUpMessageHandler(api: GeneratedAndroidWebView.WebViewHostApi, index: Int, channel: BasicMessageChannel<Any?>) {
    channel.setMessageHandler(WebViewHostApiHandler(api, index))
}
