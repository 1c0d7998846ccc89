/*
 * Binary searches over the first indexLimit entries of an ascending Int or Long array, alongside
 * shared empty arrays. A hit returns its index. A miss returns the bitwise complement of the
 * insertion point, which is always negative.
 */
package unnamed

object SortedArrays {
    @JvmField val EMPTY_INTS = IntArray(0)
    @JvmField val EMPTY_LONGS = LongArray(0)
    @JvmField val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls<Any>(0)

    @JvmStatic
    fun binarySearch(sortedArray: IntArray, indexLimit: Int, keyToFind: Int): Int {
        var low = 0
        var high = indexLimit - 1
        while (low <= high) {
            // ushr keeps the midpoint right even when low + high overflows Int.
            val mid = (low + high).ushr(1)
            val midVal = sortedArray[mid]
            if (midVal < keyToFind) {
                low = mid + 1
            } else if (midVal <= keyToFind) {
                return mid
            } else {
                high = mid - 1
            }
        }
        // For example, [1, 3, 5] with limit 3 and key 4 ends with low at 2 and returns -3, and
        // applying ~ to -3 recovers 2. A limit of 0 returns -1. With duplicate keys, any matching
        // index may come back.
        return low.inv()
    }

    @JvmStatic
    fun binarySearch(sortedArray: LongArray, indexLimit: Int, keyToFind: Long): Int {
        var low = 0
        var high = indexLimit - 1
        while (low <= high) {
            val mid = (low + high).ushr(1)
            val midVal = sortedArray[mid]
            if (midVal < keyToFind) {
                low = mid + 1
            } else if (midVal <= keyToFind) {
                return mid
            } else {
                high = mid - 1
            }
        }
        return low.inv()
    }
}
