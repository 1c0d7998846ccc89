/*
 * Names a read-only List of nullable values and adds no members of its own.
 */
package unnamed

interface ItemList : List<Any?>
