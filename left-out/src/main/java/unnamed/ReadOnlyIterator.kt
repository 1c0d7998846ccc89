/*
 * Walks the group's entries with an iterator taken at construction, exposing only hasNext and
 * next.
 */
package unnamed

class ReadOnlyIterator(
    group: EntryGroup,
) : Iterator<GroupEntry> {
    private val delegate = group.entries.iterator()

    override fun hasNext(): Boolean {
        return delegate.hasNext()
    }

    override fun next(): GroupEntry {
        return delegate.next()
    }
}
