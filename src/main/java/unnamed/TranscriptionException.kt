package unnamed

/** Recognition of a recorded clip failed. */
class TranscriptionException(message: String, cause: Throwable? = null) : Exception(message, cause)
