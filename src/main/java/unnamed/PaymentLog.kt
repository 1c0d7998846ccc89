package unnamed

/**
 * Represents a payment log entry.
 *
 * @property timestamp The timestamp of the log entry.
 * @property state The state of the log entry.
 * @property message The message of the log entry.
 */
data class PaymentLog(
    val timestamp: Long?,
    val state: String?,
    val message: String?,
) {
    /**
     * All three properties are nullable, so readers must handle entries with missing fields.
     */
    companion object {
        const val LOG_VERSION = 0
    }
}
