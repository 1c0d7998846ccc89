package unnamed

// One in the lowest bit of every byte
private const val BITMASK_LSB = 0x0101010101010101L

// The highest bit of every byte (0x8080808080808080)
private const val BITMASK_MSB = -0x7f7f7f7f7f7f7f80L

abstract class ScatterMapBase {
    // Number of entries in the map
    var size = 0

    // The control bytes, one per slot, packed eight to a long
    lateinit var control: LongArray

    // The keys and values backing storage
    lateinit var keys: Array<Any?>
    lateinit var values: Array<Any?>

    // Slot count minus one, used to wrap probe indices
    var capacityMask = 0

    /**
     * Returns true when the map contains the specified [key].
     */
    fun containsKey(key: Any?): Boolean {
        // Null keys hash as 0. The low 7 bits of spread become the tag stored in a control byte,
        // and the bits above them pick the first slot.
        val hash = (key?.hashCode() ?: 0) * -862048943
        val spread = hash xor (hash shl 16)
        val hash2 = spread and 0x7f
        val probeMask = capacityMask

        var index = (spread ushr 7) and probeMask
        var probeOffset = 0
        // Probe in groups of 8 slots: first check every slot of the group
        // whose hash matches, then stop if the group has an empty slot,
        // as the key cannot be anywhere else.
        // For both steps, use SWAR techniques.
        while (true) {
            // Reads 8 control bytes starting at any slot, taken from two adjacent longs. For
            // example, index 11 gives slotIndex 1 and shift 24: bytes 3 to 7 of control[1], then
            // bytes 0 to 2 of control[2]. So control needs one long beyond the last group.
            val slotIndex = index shr 3
            val shift = (index and 7) shl 3

            // When shift is 0, a shift by 64 acts as a shift by 0 in Kotlin, so the mask built
            // from -shift zeroes the second long instead.
            val slots = (control[slotIndex] ushr shift) or
                ((control[slotIndex + 1] shl (64 - shift)) and (-shift.toLong() shr 63))

            // Bytes equal to the tag become zero after the xor, and the next line sets bit 7 of
            // such bytes. Candidates can be false positives, so the key comparison below confirms
            // each one.
            val matches = (hash2 * BITMASK_LSB) xor slots
            var hashMatchCandidates: Long = matches.inv() and (matches - BITMASK_LSB) and BITMASK_MSB

            while (hashMatchCandidates != 0L) {
                // Dividing the bit position by 8 gives the slot within the group; for example, bit
                // 23 is slot 2.
                val bitMask = hashMatchCandidates.countTrailingZeroBits()
                val indexInGroup = bitMask shr 3

                if (keys[(index + indexInGroup) and probeMask] == key) {
                    // Return true when a matching key has been found
                    return true
                }

                // Clears the lowest candidate bit to move on to the next one.
                hashMatchCandidates = hashMatchCandidates and (hashMatchCandidates - 1)
            }

            // A byte counts as empty here only when bit 7 is set and bit 1 is clear. Other bytes
            // with bit 7 set keep the probe going.
            if ((slots and (slots.inv() shl 6) and BITMASK_MSB) != 0L)
            // Group seems to have empty slots, which means that
            // the current element cannot be anywhere else
                return false

            // Offsets grow by 8 each round. A probe starting at 5 visits 13, 29, 53 and onward,
            // masked. The loop has no other exit, so an empty slot must be reachable.
            probeOffset += 8
            index = (index + probeOffset) and probeMask
        }
    }

    /**
     * Returns the value associated with [key].
     */
    operator fun get(key: Any?): Any? {
        // A null result stands for both an absent key and a key mapped to null. containsKey tells
        // the two apart.
        val hash = (key?.hashCode() ?: 0) * -862048943
        val spread = hash xor (hash shl 16)
        val hash2 = spread and 0x7f
        val probeMask = capacityMask

        var index = (spread ushr 7) and probeMask
        var probeOffset = 0
        // Probe in groups of 8 slots, as in containsKey
        while (true) {
            val slotIndex = index shr 3
            val shift = (index and 7) shl 3

            val slots = (control[slotIndex] ushr shift) or
                ((control[slotIndex + 1] shl (64 - shift)) and (-shift.toLong() shr 63))

            val matches = (hash2 * BITMASK_LSB) xor slots
            var hashMatchCandidates: Long = matches.inv() and (matches - BITMASK_LSB) and BITMASK_MSB

            while (hashMatchCandidates != 0L) {
                val bitMask = hashMatchCandidates.countTrailingZeroBits()
                val indexInGroup = bitMask shr 3

                if (keys[(index + indexInGroup) and probeMask] == key) {
                    // Return the value when a matching key has been found
                    return values[(index + indexInGroup) and probeMask]
                }

                hashMatchCandidates = hashMatchCandidates and (hashMatchCandidates - 1)
            }

            if ((slots and (slots.inv() shl 6) and BITMASK_MSB) != 0L)
            // Group seems to have empty slots, which means that
            // the current element cannot be anywhere else
                return null

            probeOffset += 8
            index = (index + probeOffset) and probeMask
        }
    }

    /**
     * Once sizes match, finding every full slot of this map in other with an equal value is
     * enough.
     */
    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ScatterMapBase) return false

        if (other.size != size) return false

        val keys = keys
        val values = values
        val control = control
        // The last long only pads reads that cross a group, so it is left out.
        val lastIndex = control.size - 2
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var group = control[i]

                // Skip groups whose slots are all empty or deleted
                if ((group.inv() shl 7) and group and BITMASK_MSB != BITMASK_MSB) {
                    // The last group may hold fewer than 8 slots
                    val groupSize = 8 - ((i - lastIndex).inv() ushr 31)
                    for (slot in 0 until groupSize) {
                        // A control byte below 128 marks a full slot.
                        if ((group and 0xffL) < 128L) {
                            val key1 = keys[(i shl 3) + slot]
                            val value1 = values[(i shl 3) + slot]
                            // Null values need containsKey, because other[key1] is also null when
                            // the key is absent.
                            if (value1 == null) {
                                if (other[key1] != null || !other.containsKey(key1)) return false
                            } else {
                                if (value1 != other[key1]) return false
                            }
                        }
                        group = group shr 8
                    }
                    if (groupSize != 8) {
                        return true
                    }
                }
                if (i == lastIndex) {
                    return true
                }
                i++
            }
        }
        return true
    }

    final override fun hashCode(): Int {
        val keys = keys
        val values = values
        val control = control
        val lastIndex = control.size - 2
        var result = 0
        if (lastIndex >= 0) {
            var i = 0
            while (true) {
                var group = control[i]

                if ((group.inv() shl 7) and group and BITMASK_MSB != BITMASK_MSB) {
                    val groupSize = 8 - ((i - lastIndex).inv() ushr 31)
                    for (slot in 0 until groupSize) {
                        if ((group and 0xffL) < 128L) {
                            // Summing key xor value hashes makes the result independent of slot
                            // order. A null hashes as 0.
                            result += (keys[(i shl 3) + slot].hashCode() xor
                                       values[(i shl 3) + slot].hashCode())
                        }
                        group = group shr 8
                    }
                    if (groupSize != 8) {
                        return result
                    }
                }
                if (i == lastIndex) {
                    return result
                }
                i++
            }
        }
        return result
    }

    final override fun toString(): String {
        if (size == 0) {
            return "{}"
        }

        val s = StringBuilder("{")

        val keys = keys
        val values = values
        val control = control
        val lastIndex = control.size - 2
        if (lastIndex >= 0) {
            var i = 0
            var index = 0
            while (true) {
                var group = control[i]
                if ((group.inv() shl 7) and group and BITMASK_MSB != BITMASK_MSB) {
                    val groupSize = 8 - ((i - lastIndex).inv() ushr 31)
                    for (slot in 0 until groupSize) {
                        if ((group and 0xffL) < 128L) {
                            val key = keys[(i shl 3) + slot]
                            val value = values[(i shl 3) + slot]
                            // A self-reference prints as "(this)" so that toString does not
                            // recurse.
                            s.append(if (key === this) "(this)" else key)
                                .append("=")
                                .append(if (value === this) "(this)" else value)
                            index++
                            if (index < size) s.append(", ")
                        }
                        group = group shr 8
                    }
                    if (groupSize != 8) {
                        break
                    }
                }
                if (i == lastIndex) {
                    break
                }
                i++
            }
        }
        return s.append('}').toString()
    }
}
