/*
 * Passes its argument to SecretKeyAccess.info when type is 0, otherwise to SecretKeyAccess.error.
 */
package unnamed

class LogFunctionAdapter(val type: Int) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
        if (type == 0)
            SecretKeyAccess.info(o)
        else
            SecretKeyAccess.error(o)
    }
}
