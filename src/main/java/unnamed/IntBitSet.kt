/*
 * Persistent set of ints: add, remove, union and minus return a new IntBitSet, or the same
 * instance when nothing changes, and never modify an existing one. A 128-value window starting at
 * offset is kept as bits, highBits for offset to offset+63 and lowBits for offset+64 to
 * offset+127. Values below offset live in a sorted overflow array searched with binarySearch.
 * Adding a value above the window slides the window upward and moves bits that fall below it into
 * overflow.
 */
package unnamed

import kotlin.sequences.sequence

/**
 * Immutable set of [Int] members.
 *
 * Members from [offset] up to [offset] + 127 are packed into two 64-bit fields;
 * members below [offset] are kept in the sorted [overflow] array.
 */
class IntBitSet(
    val lowBits: Long,
    val highBits:Long,
    val  offset: Int,
    val overflow: IntArray?,
) : Iterable<Int>{
    companion object{
        /**
         * union and minus test for EMPTY by identity, so an empty set built separately goes
         * through their general paths.
         */
        val EMPTY : IntBitSet = IntBitSet(0,0,0, null)
    }

     /**
      * For a value below offset, overflow is copied without that element, and the array becomes
      * null when it would be empty; e.g. removing -5 from [-5, -2] yields [-2]. Absent values and
      * values above the window return this.
      */
     fun remove(i: Int): IntBitSet {
        val bit = i - offset
        if (bit in 0..63) {
            val mask = 1L shl bit
            return if (highBits and mask != 0L) {
                IntBitSet(lowBits, highBits and mask.inv(), offset, overflow)
            } else {
                this
            }

        } else if (bit >= 0x40 && bit < 0x80) {
            val mask = 1L shl bit - 0x40
            return if (lowBits and mask != 0L) {
                IntBitSet(lowBits and mask.inv(), highBits, offset, overflow)
            } else {
                this
            }

        } else if(bit < 0) {
            overflow?.let { array ->
                val index = array.binarySearch(i)
                if(index < 0) {
                    return this
                }

                val size = array.size
                val length = size - 1
                if(length == 0) {
                    return IntBitSet(lowBits, highBits,offset, null)
                }

                return IntBitSet(lowBits, highBits, offset, IntArray(length).apply {
                    if(index > 0) {
                        array.copyInto(destination = this, startIndex = 0, endIndex = index)
                    }

                    if(index < length) {
                        array.copyInto(destination = this, destinationOffset = index,  startIndex = index + 1, endIndex = size)
                    }
                })
            }
        }

        return this
    }

    // Yields the members below offset first, then the packed bits in ascending order
    override fun iterator(): Iterator<Int> =

    sequence {
        // Overflow holds only values below offset, so while it stays sorted the whole sequence
        // ascends.
        overflow?.forEach { yield(it) }
        for (index in 0 until 64) {
            if (((1L shl index) and highBits) != 0L) {
                yield(index + offset)
            }
        }
        for (index in 0 until 64) {
            if (((1L shl index) and lowBits) != 0L) {
                yield(index + offset + 64)
            }
        }
    }.iterator()
    /**
     * Sets the value's bit when it falls in the window, or inserts it into overflow when below the
     * window. For a value at offset+128 or above, the window slides up before the value is added.
     */
    fun add(i: Int): IntBitSet {
        val bit = i - this.offset
        if (bit in 0..63) {
            val mask = 1L shl bit
            return if (highBits and mask != 0L) {
                this

            } else {
                IntBitSet(lowBits, highBits or mask, offset, overflow)
            }

        } else {
            if (bit >= 0x40 && bit < 0x80) {
                val mask = 1L shl bit - 0x40
                return if (lowBits and mask != 0L) {
                    this

                } else {
                    IntBitSet(lowBits or mask, highBits, offset, overflow)
                }

            } else {

                if (bit >= 0x80) {
                    if (contains(i)) {
                        return this
                    } else {
                        // Shift the packed window up, moving bits that fall below it into the sorted array
                        var targetOffset = (i + 1) / 64 * 64
                        var newOffset = offset
                        var newHighBits = highBits
                        var newLowBits = lowBits
                        var members: MutableList<Int>? = null
                        while (true) {
                            // Reached when the window has slid far enough while bits remain, so
                            // the new offset is wherever sliding stopped.
                            if (newOffset >= targetOffset) {
                                targetOffset = newOffset
                                break
                            }
                            if (newHighBits != 0L) {
                                val list = members ?: ArrayList<Int>().also { created ->
                                    overflow?.forEach { created.add(it) }
                                }
                                members = list
                                for (index in 0 until 64) {
                                    if (((1L shl index) and newHighBits) != 0L) {
                                        list.add(index + newOffset)
                                    }
                                }
                            }
                            // Once no higher word remains, the window is empty and jumps straight
                            // to targetOffset.
                            if (newLowBits == 0L) {
                                newHighBits = 0L
                                break
                            }
                            newOffset += 64
                            newHighBits = newLowBits
                            newLowBits = 0L
                        }
                        return IntBitSet(newLowBits, newHighBits, targetOffset, members?.toIntArray() ?: overflow).add(i)
                    }

                } else {

                    // The insertion point from binarySearch keeps overflow sorted. For example,
                    // adding -3 to [-5, -2] returns -2, so it is inserted at index 1, giving [-5,
                    // -3, -2]. An existing value returns this.
                    val array = overflow ?: return IntBitSet(lowBits, highBits, offset, intArrayOf(i))
                    val index = array.binarySearch(i)
                    if (index < 0) {
                        val insertAt = -index - 1
                        val expanded = IntArray(array.size + 1)
                        array.copyInto(expanded, 0, 0, insertAt)
                        array.copyInto(expanded, insertAt + 1, insertAt, array.size)
                        expanded[insertAt] = i

                        return IntBitSet(lowBits, highBits, offset, expanded)
                    }
                    return this
                }
            }

        }
    }

    override fun toString(): String {
        // Prints the default object text followed by the members in iteration order.
        return "${super.toString()} [${this.map{ it.toString() }.joinToString(", ")}]"
    }

    fun contains(i: Int): Boolean {
        return when (val bit = i - offset) {
            in 0..63 -> (highBits and (1L shl bit)) != 0L

            in 0x40..0x7F -> (lowBits and (1L shl (bit - 0x40))) != 0L

            else -> {
                when {
                    // bit is never 0 here, so positive means at or above the window, where no
                    // member can be, and only negative values search overflow.
                    bit > 0 -> false
                    else -> overflow?.let { it.binarySearch(i) >= 0 } ?: false
                }
            }
        }
    }
    /**
     * Sets sharing the same offset and the same overflow array combine by OR-ing the words.
     * Otherwise the members of one set are added one at a time to the other, and the set without
     * overflow is the one that gets folded in.
     */
    fun union(other: IntBitSet): IntBitSet {
        return when {
            other === EMPTY -> this
            this === EMPTY -> other
            other.offset == this.offset && other.overflow === this.overflow -> IntBitSet(this.lowBits or other.lowBits, highBits or other.highBits, offset, overflow)

            overflow === null -> this.fold(other) { result, value ->
                result.add(value)
            }

            else -> {
                other.fold(this) { result, value ->
                    result.add(value)
                }
            }
        }
    }

    operator fun minus(other: IntBitSet): IntBitSet

    {
        return when {
            other === EMPTY -> this
            this === EMPTY -> EMPTY
            // Both sides share one overflow array, so every overflow member is removed and the
            // result keeps none.
            offset == other.offset && other.overflow === overflow -> {
                IntBitSet(this.lowBits and other.lowBits.inv(), highBits and other.highBits.inv(), offset, null)
            }

            else -> {
                // Differing layouts fall back to removing each member of other one at a time.
                other.fold(this) { result, value ->
                    result.remove(value)
                }
            }
        }
    }

}
