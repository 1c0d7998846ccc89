package unnamed

/** The Dart side refused a request as too many ("toManyRequests"). */
class TooManyRequestsException(message: String, cause: Throwable?) : Exception(message, cause)
