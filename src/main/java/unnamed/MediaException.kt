/*
 * An exception with an optional message and cause. Kind 2 requires a non-empty message, and one
 * constructor builds a timestamp-discontinuity message from expected and actual values.
 */
package unnamed

open class MediaException : Exception {
    // kind 2 requires a non-empty detail message
    constructor(message: String?, kind: Int) : super(
        message.also { if (kind == 2) require(!it.isNullOrEmpty()) { "Detail message must not be empty" } }
    )

    constructor(message: String?, cause: Throwable?, kind: Int) : super(
        message.also { if (kind == 2) require(!it.isNullOrEmpty()) { "Detail message must not be empty" } },
        cause
    )

    /**
     * Example: expected 1000 and actual 1500 give "...expected 1000, got 1500".
     */
    constructor(kind: Int, actual: Long, expected: Long) : super(
        "Unexpected audio track timestamp discontinuity: expected $expected, got $actual"
    )

    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
