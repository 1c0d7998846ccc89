/*
 * IOException taking a message and, optionally, a nullable cause.
 */
package unnamed

import java.io.IOException

class FileIOException : IOException {
    constructor(message: String) : super(message, null)
    constructor(message: String?, throwable: Throwable?) : super(message, throwable)
}
