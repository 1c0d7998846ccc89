/*
 * Returns a suspend lambda that yields its argument when current is empty and throws otherwise.
 */
package unnamed

fun listMergeCoroutine(current: List<Any?>, incoming: MutableList<Any?>): suspend (Any?) -> Any? = { value ->
    for (currentElement in current) {
        InteropUtils.consume(currentElement)
        throw NullPointerException()
    }
    value
}
