/*
 * Open-addressing hash map that keeps keys and values in parallel arrays indexed by slot, with one
 * control byte per slot packed eight to a Long. A key's mixed hash splits into h1, which picks
 * where probing starts, and h2, the 7 bits stored in the slot's control byte. Each probe step
 * loads eight control bytes as one word, tests them bitwise for bytes equal to h2 or for free
 * bytes, then moves on by 8, 16, 24 and so on. New slots come back inverted from findOrInsertSlot,
 * and removal leaves a deleted byte that later probes walk past.
 */
package unnamed

import androidx.collection.AllEmpty
import androidx.collection.EmptyGroup
import androidx.collection.internal.EMPTY_OBJECTS
import androidx.collection.loadedCapacity as growthLimit
import androidx.collection.nextCapacity
import androidx.collection.normalizeCapacity as nextPowerOfTwo
import androidx.collection.unloadedCapacity as capacityFor

// Control bytes: 0x80 marks an empty slot, 0xFE a deleted one, 0xFF the end sentinel;
// a full slot holds the low 7 bits of its key's hash.
class SlotHashMap<K, V>(initialCapacity: Int = 6) : ScatterMapBase() {
    /**
     * Counts the empty slots that may still be claimed before the next rehash. Claiming an empty
     * byte lowers it, reusing a deleted byte does not, removeAt never raises it, and only allocate
     * and clear reset it.
     */
    var growthLeft: Int = 0

    init {
        control = EmptyGroup
        keys = EMPTY_OBJECTS
        values = EMPTY_OBJECTS

        if (initialCapacity < 0) {
            throw IllegalArgumentException("Capacity must be a positive value.")
        }
        allocate(capacityFor(initialCapacity))
    }

    fun clear() {
        size = 0
        if (control !== EmptyGroup) {
            control.fill(AllEmpty)
            val lastIndex = capacityMask shr 3
            control[lastIndex] = control[lastIndex] and (0xFFL shl ((capacityMask and 7) shl 3)).inv() or (0xFFL shl ((capacityMask and 7) shl 3))
        }
        values.fill(null, 0, capacityMask)
        keys.fill(null, 0, capacityMask)
        growthLeft = growthLimit(capacityMask) - size
    }

    /**
     * Gives the first empty or deleted slot on the probe path from hash1; the loop ends only if
     * such a slot exists.
     */
    fun probeEmptySlot(hash1: Int): Int {
        var index = hash1 and capacityMask
        var stride = 0

        while (true) {
            val controlCell = index shr 3
            val controlShift = (index and 7) shl 3
            // Reads the eight bytes starting at slot index, even when they span two Longs. The
            // sign-shift mask is all ones unless controlShift is 0, because a Kotlin shift by 64
            // acts as a shift by 0 and would OR in the whole next word. Example: index 13 gives
            // cell 1 and shift 40, so bytes 13 to 15 come from control[1] and 16 to 20 from
            // control[2].
            val controlWord = (control[controlCell] ushr controlShift) or
                    (control[controlCell + 1] shl (64 - controlShift) and (-controlShift).toLong().shr(63))

            // A byte qualifies when bit 7 is set and bit 0 is clear, which holds only for 0x80 and
            // 0xFE; the lowest qualifying byte is the first free slot in probe order.
            val match = controlWord and (controlWord.inv() shl 7) and -0x7f7f7f7f7f7f7f80L
            if (match != 0L) {
                val matchIndex = (match.countTrailingZeroBits() shr 3)
                return (index + matchIndex) and capacityMask
            }

            stride += 8
            index = (index + stride) and capacityMask
        }
    }

    fun findOrInsertSlot(key: K?): Int {
        // Null keys hash as 0. Keeping 7 bits in h2 leaves a full slot's byte below 128, so it
        // never equals 0x80, 0xFE or 0xFF.
        val hash = (key?.hashCode() ?: 0) * -862048943
        val mixed = hash xor (hash shl 16)
        val h1 = mixed ushr 7
        val h2 = mixed and 0x7f
        var index = h1 and capacityMask
        var stride = 0

        while (true) {
            val controlCell = index shr 3
            val controlShift = (index and 7) shl 3
            val controlWord = (control[controlCell] ushr controlShift) or
                    (control[controlCell + 1] shl (64 - controlShift) and (-controlShift).toLong().shr(63))

            val match = (h2.toLong() * 0x0101010101010101L) xor controlWord
            // XOR with h2 copied into every byte zeroes the bytes equal to h2, and the
            // subtract-and-mask test flags zero bytes. A flagged byte may be a false hit, which
            // the key comparison below rejects.
            var matchWord = match.inv() and (match - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L

            while (matchWord != 0L) {
                val matchIndex = (matchWord.countTrailingZeroBits() shr 3)
                val eqIndex = (index + matchIndex) and capacityMask
                if (keys[eqIndex] == key) {
                    return eqIndex
                }
                matchWord = matchWord and (matchWord - 1)
            }

            // This test needs bit 7 set and bit 1 clear, which holds only for 0x80. Meeting a
            // truly empty slot proves the key is absent, while deleted slots let the search go on.
            if (controlWord and (controlWord.inv() shl 6) and -0x7f7f7f7f7f7f7f80L != 0L) {
                var targetIndex = probeEmptySlot(h1)

                // A rehash happens only when growth is used up and the chosen slot is not a
                // deleted one, because reusing a deleted slot costs no growth. After a rehash the
                // slot is searched for again in the new table.
                if (growthLeft == 0 && ((control[targetIndex shr 3] shr ((targetIndex and 7) shl 3)) and 0xFFL) != 254L) {
                    if (capacityMask > 8 && size.toULong() * 32uL <= capacityMask.toULong() * 25uL) {
                        rehash(nextCapacity(capacityMask))
                    } else {
                        rehash(nextCapacity(capacityMask))
                    }
                    targetIndex = probeEmptySlot(h1)
                }

                size++
                val targetShift = (targetIndex and 7) shl 3
                growthLeft -= if (((control[targetIndex shr 3] shr targetShift) and 0xFFL) == 128L) 1 else 0
                control[targetIndex shr 3] =
                    control[targetIndex shr 3] and (0xFFL shl targetShift).inv() or
                            (h2.toLong() shl targetShift)
                // Slots 0 to 6 also have a copy after the sentinel so that eight-byte reads near
                // the end wrap around. For capacityMask 15, slot 2 mirrors to 18, while slot 10
                // maps to itself and is simply written twice.
                val mirrorIndex = ((targetIndex - 7) and capacityMask) + (capacityMask and 7)
                val mirrorShift = (mirrorIndex and 7) shl 3
                control[mirrorIndex shr 3] =
                    control[mirrorIndex shr 3] and (0xFFL shl mirrorShift).inv() or
                            (h2.toLong() shl mirrorShift)

                // The inverted index is negative, which tells callers such as insertNew that the
                // slot is new; its key and value are not stored yet.
                return targetIndex.inv()
            }

            stride += 8
            index = (index + stride) and capacityMask
        }
    }

    fun allocate(capacity: Int) {
        capacityMask = if (capacity > 0) {
            maxOf(7, nextPowerOfTwo(capacity))
        } else {
            0
        }

        control = if (capacityMask == 0) {
            EmptyGroup
        } else {
            // Leaves room for every slot, the sentinel and seven mirror bytes, rounded up to whole
            // Longs: capacityMask 15 gives 24 bytes, which is three Longs.
            val slotCount = (capacityMask + 15) and 7.inv()
            val controlSize = slotCount shr 3
            LongArray(controlSize).also { it.fill(AllEmpty) }
        }

        control[capacityMask shr 3] =
            (control[capacityMask shr 3] and (0xFFL shl ((capacityMask and 7) shl 3)).inv()) or
                    (0xFFL shl ((capacityMask and 7) shl 3))

        growthLeft = growthLimit(capacityMask) - size
        keys = arrayOfNulls(capacityMask)
        values = arrayOfNulls(capacityMask)
    }

    fun remove(key: K?): V? {
        val hash = (key?.hashCode() ?: 0) * -862048943
        val mixed = hash xor (hash shl 16)
        val h1 = mixed ushr 7
        val h2 = mixed and 0x7f
        var index = h1 and capacityMask
        var stride = 0

        while (true) {
            val controlCell = index shr 3
            val controlShift = (index and 7) shl 3
            val controlWord = (control[controlCell] ushr controlShift) or
                    (control[controlCell + 1] shl (64 - controlShift) and (-controlShift).toLong().shr(63))

            val match = (h2.toLong() * 0x0101010101010101L) xor controlWord
            var matchWord = match.inv() and (match - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L

            while (matchWord != 0L) {
                val matchIndex = (matchWord.countTrailingZeroBits() shr 3)
                val candidateIndex = (index + matchIndex) and capacityMask
                if (keys[candidateIndex] == key) {
                    return removeAt(candidateIndex)
                }
                matchWord = matchWord and (matchWord - 1)
            }

            if (controlWord and (controlWord.inv() shl 6) and -0x7f7f7f7f7f7f7f80L != 0L) {
                return null
            }

            stride += 8
            index = (index + stride) and capacityMask
        }
    }

    /**
     * Expects an occupied index. It writes 0xFE into both the slot and its mirror, then clears the
     * key and value references.
     */
    fun removeAt(index: Int): V? {
        size--
        control[index shr 3] =
            control[index shr 3] and (0xFFL shl ((index and 7) shl 3)).inv() or
                    (254L shl ((index and 7) shl 3))
        val mirrorIndex = ((index - 7) and capacityMask) + (capacityMask and 7)
        val mirrorShift = (mirrorIndex and 7) shl 3
        control[mirrorIndex shr 3] =
            control[mirrorIndex shr 3] and (0xFFL shl mirrorShift).inv() or
                    (254L shl mirrorShift)
        keys[index] = null

        val valueAtIndex = values[index]
        values[index] = null

        @Suppress("UNCHECKED_CAST")
        return valueAtIndex as V?
    }

    fun rehash(newCapacityMask: Int) {
        val oldControl = control
        val oldKeys = keys
        val oldValues = values
        val oldCapacityMask = capacityMask

        allocate(newCapacityMask)

        val newKeys = keys
        val newValues = values

        for (i in 0 until oldCapacityMask) {
            if (((oldControl[i shr 3] shr ((i and 7) shl 3)) and 0xFFL) < 128L) {
                val key = oldKeys[i]
                val hash = (key?.hashCode() ?: 0) * -862048943
                val mixed = hash xor (hash shl 16)

                val index = probeEmptySlot(mixed ushr 7)
                val h2 = (mixed and 0x7f).toLong()
                control[index shr 3] =
                    control[index shr 3] and (0xFFL shl ((index and 7) shl 3)).inv() or
                            (h2 shl ((index and 7) shl 3))
                val mirrorIndex = ((index - 7) and capacityMask) + (capacityMask and 7)
                val mirrorShift = (mirrorIndex and 7) shl 3
                control[mirrorIndex shr 3] =
                    control[mirrorIndex shr 3] and (0xFFL shl mirrorShift).inv() or
                            (h2 shl mirrorShift)

                newKeys[index] = key
                newValues[index] = oldValues[i]
            }
        }
    }

    fun insertNew(key: K?, value: V?) {
        val index = findOrInsertSlot(key)
        if (index < 0) {
            keys[index.inv()] = key
            values[index.inv()] = value
        } else {
            keys[index] = key
            values[index] = value
        }
    }
}
