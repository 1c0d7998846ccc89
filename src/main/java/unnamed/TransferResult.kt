/*
 * Holds a transfer id, message and success flag, printed as AWSTransferResult.
 */
package unnamed

data class TransferResult(
    val id: Long,
    val message: String,
    val result: Boolean
) {
    override fun toString(): String {
        return "AWSTransferResult(id=$id, message=$message, result=$result)"
    }
}
