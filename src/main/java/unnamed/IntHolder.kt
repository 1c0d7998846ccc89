/*
 * A mutable box for one Int whose toString prints it as IntRef with a hex hash.
 */
package unnamed

class IntHolder(
    var element: Int,
) {
    override fun toString(): String {
        val hexAddress = this.hashCode().toString(radix = 16)
        return "IntRef(element = $element)@$hexAddress"
    }
}
