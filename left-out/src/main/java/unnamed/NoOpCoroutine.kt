/*
 * An empty suspending EmitterScope block that returns at once.
 */
package unnamed

val noOpCoroutine: suspend EmitterScope.() -> Unit = {}
