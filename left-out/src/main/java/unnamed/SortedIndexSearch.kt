package unnamed

fun ValueHolder2.findIndex(c: Int): Int {
    val keys = sortedKeys
    // Searching c + 1 finds the slot after c: keys [1,3,5], c=2 gives 1, c=3 gives insertion point
    // 2.
    val key = c + 1
    // Binary search over the first entries.size keys; a negative result encodes the insertion point
    val location = run {
        var low = 0
        // Only the first entries.size keys are searched.
        var high = entries.size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = keys[mid]
            if (midValue < key) {
                low = mid + 1
            } else if (midValue > key) {
                high = mid - 1
            } else {
                return@run mid
            }
        }
        -(low + 1)
    }
    // Found index and insertion point both come back non-negative, so callers cannot tell them
    // apart.
    return if (location < 0) -(location + 1) else location
}
