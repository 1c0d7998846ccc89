/*
 * Export failure that carries a numeric code and an optional message.
 */
package unnamed

data class UnknownError(val errorCode: Int, val debugDescription: String?) : ExportResult() {
    /**
     * Same exception class, same code, because the code is the hash of the class's simple name.
     * The message is not part of it.
     */
    constructor(exception: Throwable) : this(
        errorCode = exception.javaClass.simpleName.hashCode(),
        debugDescription = exception.message,
    )
}
