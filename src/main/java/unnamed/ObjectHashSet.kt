/*
 * Read-only operations on an open-addressing hash set that stores its elements in keys and one
 * control byte per slot in control. A control byte below 128 marks an occupied slot whose low 7
 * bits match hash2 of the element. contains probes eight control bytes at a time using bitwise
 * checks on whole words. equals, hashCode and toString walk the control words to find the occupied
 * slots.
 */
package unnamed

abstract class ObjectHashSet {
    @JvmField
    var size: Int = 0
    lateinit var keys: Array<Any?>
    lateinit var control: LongArray
    @JvmField
    var mask: Int = 0

    fun contains(value: Any?): Boolean {
        // Null hashes as 0. For example, with mask 15 and partialHash 0x385, hash2 is 0x05 and
        // probing starts at index 7.
        val hash = (value?.hashCode() ?: 0) * 0xcc9e2d51.toInt()
        val partialHash = hash xor (hash shl 16)
        val hash2 = partialHash and 0x7f
        val mask = mask
        var index = (partialHash ushr 7) and mask
        var distance = 0
        do {
            val control = control
            val group = index shr 3
            val shift = (index and 7) shl 3
            // Read the 8 control bytes starting at index, which may span two words.
            val low = control[group] ushr shift
            // On the JVM, shl 64 acts as shl 0, so when shift is 0 the sign mask ((-shift) shr 63,
            // which is 0) drops the second word. Any other shift takes its top bytes from
            // control[group + 1], so the array needs one word past the last group.
            val matches = ((control[group + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63)) or low
            val filledSlots = (0x0101010101010101 * hash2) xor matches
            // Bytes equal to hash2 become zero after the xor, and this zero-byte test sets their
            // top bits. A false hit is possible, which is why each candidate is checked against
            // keys.
            var matchMask = filledSlots.inv() and (filledSlots - 0x0101010101010101) and 0x8080808080808080uL.toLong()
            while (matchMask != 0L) {
                val slot = ((java.lang.Long.numberOfTrailingZeros(matchMask) shr 3) + index) and mask
                if (keys[slot] == value) {
                    return slot >= 0
                }
                matchMask = matchMask and (matchMask - 1L)
            }

            // Flags control bytes whose top bit is set and bit 1 is clear. Finding one ends the
            // probe with false.
            val emptySlots = matches and (matches.inv() shl 6) and 0x8080808080808080uL.toLong()
            if (emptySlots != 0L) {
                return false
            }
            // The step grows by 8 on each round, so a probe visits index + 8, then + 24, then +
            // 48, always wrapped by mask.
            distance += 8
            index = (index + distance) and mask
        } while (true)
    }

    fun isEmpty(): Boolean = size == 0

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ObjectHashSet) return false
        if (other.size != size) return false
        val keys = keys
        var i = 0
        // The last control word is never scanned, and the word at index to is cut short by the
        // count below.
        val to = control.size - 2
        if (to >= 0) {
            while (true) {
                var isFull = control[i]

                // A word where every byte has its top bit set and its lowest bit clear holds no
                // occupied slot and is skipped whole.
                if (((isFull.inv() shl 7) and isFull and 0x8080808080808080uL.toLong()) != 0x8080808080808080uL.toLong()) {
                    // The slot count to scan: 8 while i < to, and 7 when i == to, because ~0 ushr
                    // 31 is 1. Once a shortened word is done, the walk ends.
                    val littleEndianBitCount = (8 - (((i - to).inv() ushr 31)))
                    for (index in 0 until littleEndianBitCount) {
                        if ((isFull and 0xffL) < 128L) {
                            if (!other.contains(
                                    keys[(i shl 3) + index]
                                )
                            ) return false
                        }
                        isFull = isFull shr 8
                    }
                    if (littleEndianBitCount != 8) return true
                }
                if (i == to) return true
                i++
            }
        }
        return true
    }

    /**
     * The sum of element hash codes, with 0 for null. It does not depend on slot order, matching
     * equals, which ignores order.
     */
    override fun hashCode(): Int {
        val keys = keys
        var result = 0
        var i = 0
        val to = control.size - 2
        if (to >= 0) {
            while (true) {
                var mask = control[i]
                if (((mask.inv() shl 7) and mask and 0x8080808080808080uL.toLong()) != 0x8080808080808080uL.toLong()) {
                    val limit = 8 - (((i - to).inv() ushr 31))
                    for (index in 0 until limit) {
                        if ((mask and 0xffL) < 128L) result += keys[(i shl 3) + index].hashCode()
                        mask = mask shr 8
                    }
                    if (limit != 8) break
                }
                if (i == to) break
                i++
            }
        }
        return result
    }

    override fun toString(): String {
        // An element that is the set itself prints as "(this)", so a self-containing set does not
        // recurse forever.
        val transform: (Any?) -> Any = { if (it === this) "(this)" else it.toString() }
        val builder = StringBuilder()
        builder.append("[")
        val keys = keys
        val control = control
        val to = control.size - 2
        if (to >= 0) {
            var i = 0
            var count = 0
            while (true) {
                var slots = control[i]
                if (((slots.inv() shl 7) and slots and 0x8080808080808080uL.toLong()) != 0x8080808080808080uL.toLong()) {
                    val limit = 8 - (((i - to).inv() ushr 31))
                    for (index in 0 until limit) {
                        if ((slots and 0xffL) < 128L) {
                            val element = keys[(i shl 3) + index]
                            // No element limit is set, so the truncation marker is never written.
                            if (count == -1) {
                                builder.append("...")
                                return builder.toString()
                            }
                            if (count != 0) {
                                builder.append(", ")
                            }
                            builder.append(transform.invoke(element) as CharSequence)
                            count++
                        }
                        slots = slots shr 8
                    }
                    if (limit != 8) break
                }
                if (i == to) break
                i++
            }
        }
        builder.append("]")
        return builder.toString()
    }
}
