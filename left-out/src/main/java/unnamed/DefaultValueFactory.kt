/*
 * Supplies the shared DefaultValue object each time it is invoked.
 */
package unnamed

object DefaultValueFactory : () -> Any? {
    override fun invoke(): Any? = DefaultValue
}
