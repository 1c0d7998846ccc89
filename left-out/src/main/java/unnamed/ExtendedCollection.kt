/*
 * Merges ItemCollection and a read-only collection of nullable elements into one type.
 */
package unnamed

interface ExtendedCollection : ItemCollection, Collection<Any?>
