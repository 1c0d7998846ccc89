/*
 * A Result callback that discards every result, success or failure alike.
 */
package unnamed

object TranscriptionCallbacks : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {

    }
}
