package unnamed

// LongSwissSet：使用 LongArray 存储控制字节与元素，避免装箱
abstract class LongSwissSet {
    /**
     * Control bytes are packed 8 per long, in little-endian order. A byte below 0x80 marks a full
     * slot and holds that key's 7-bit h2. A set high bit marks a non-full slot.
     */
    lateinit var controlBytes: LongArray

    lateinit var keys: LongArray

    @JvmField
    var capacityMask: Int = 0

    @JvmField
    var size: Int = 0

    // 按组探测，并用 SWAR 一次扫描一组 8 个控制字节实现 contains
    fun contains(t: Long): Boolean {
        val hash = t.hashCode()
        // Mixes the hash: the low 7 bits become h2, compared against control bytes, and the
        // remaining bits pick the first group.
        val mixedHash = hash * -862048943
        val m = mixedHash xor (mixedHash shl 16)
        val h2 = m and 0x7F

        var group = (m ushr 7) and capacityMask
        var probe = 0
        val controls = controlBytes
        while (true) {
            // 读取从 group 开始的 8 个控制字节
            val wordIndex = group shr 3
            val shift = (group and 7) shl 3
            val lowPart = controls[wordIndex]
            // When shift is 0 the group is word-aligned and fits in one long. A JVM shift by 64
            // would leave the value unchanged rather than clear it, so the high part must be
            // forced to 0.
            val highPart: Long = if ((shift and 63) == 0) 0L else (controls[wordIndex + 1] shl (64 - shift))
            val combined = (lowPart ushr shift) or highPart

            // 使用 SWAR 把所有字节与 h2 比较，找出匹配的槽位
            val repeated = h2.toLong() * 0x0101010101010101L
            val x = combined xor repeated
            // Sets the high bit of each byte equal to h2. A flagged byte can be a false match,
            // which is why each one is confirmed against keys.
            val matches = x.inv() and (x - 0x0101010101010101L) and (-0x7F7F7F7F7F7F7F80L)
            var bits = matches
            while (bits != 0L) {
                val byteIndex = bits.countTrailingZeroBits() shr 3
                val idx = (group + byteIndex) and capacityMask
                if (keys[idx] == t) return true
                // Clears the lowest set bit so the next candidate slot is checked.
                bits = bits and (bits - 1)
            }

            // 组中存在空槽时，元素不在集合中
            if (((combined and (combined.inv() shl 6)) and (-0x7F7F7F7F7F7F7F80L)) != 0L) {
                return false
            }

            // The probe step grows by 8 each round, giving cumulative offsets 8, 24, 48 and so on.
            probe += 8
            group = (group + probe) and capacityMask
        }
    }

    /**
     * Two sets are equal when they have the same size and every full slot's key is contained in
     * the other. Any LongSwissSet subclass can compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is LongSwissSet) return false


        if (other.size != this.size) {
            return false
        }

        val elements = keys
        for (bucketIndex in 0..controlBytes.size - 2) {
            // Read the control bytes. They're laid out in little-endian order so we can extract
            // each control byte by bitshifting the long value by 8-bits, starting from the
            // smallest byte.
            val controlWord = controlBytes[bucketIndex]

            if (controlWord and (controlWord.inv() shl 7) and -0x7F7F7F7F7F7F7F80L == -0x7F7F7F7F7F7F7F80L) {
                // This bucket only contains empty and deleted slots; skip it without checking each byte
                continue
            }

            // Only the last bucket may hold fewer than 8 slots
            val slotCount = 8 - (bucketIndex - (controlBytes.size - 2)).inv().ushr(31)
            val index = bucketIndex shl 3
            // Slots can be empty as well, skip those too
            for (i in 0 until slotCount) {
                val controlByte = controlWord shr (i shl 3)
                if (controlByte and 0xFF < 0x80 && !other.contains(elements[index + i])) {
                    return false
                }
            }
            if (slotCount != 8) {
                break
            }
        }

        return true
    }

    /**
     * The sum of element hashes does not depend on slot order, so sets equal under equals() hash
     * alike.
     */
    override fun hashCode(): Int {
        var hash = 0
        val elements = keys
        for (bucketIndex in 0..controlBytes.size - 2) {
            // See the comments in equals() above
            val controlWord = controlBytes[bucketIndex]

            if (controlWord and (controlWord.inv() shl 7) and -0x7F7F7F7F7F7F7F80L == -0x7F7F7F7F7F7F7F80L) {
                continue
            }

            // For bucketIndex == controlBytes.size - 2 this gives 7; every earlier bucket gives 8.
            val slotCount = 8 - (bucketIndex - (controlBytes.size - 2)).inv().ushr(31)
            val index = bucketIndex shl 3
            // Slots can be empty or deleted as well, skip those too
            for (i in 0 until slotCount) {
                val controlByte = controlWord shr (i shl 3)
                if (controlByte and 0xFF < 0x80) {
                    hash += elements[index + i].hashCode()
                }
            }
            if (slotCount != 8) {
                break
            }
        }

        return hash
    }

    /**
     * Elements are listed in slot order, not insertion order, e.g. "[9, 1, 5]".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("[")
        var count = 0

        val elements: LongArray = keys
        for (bucketIndex in 0..controlBytes.size - 2) {
            // See the comments in equals() above
            val controlWord: Long = controlBytes[bucketIndex]

            if ((controlWord and (controlWord.inv() shl 7)) and (-0x7F7F7F7F7F7F7F80L) == -0x7F7F7F7F7F7F7F80L) {
                continue
            }

            val slotCount: Int = 8 - (bucketIndex - (controlBytes.size - 2)).inv().ushr(31)
            val index: Int = bucketIndex shl 3
            // Slots can be empty or deleted as well, skip those too
            for (i in 0 until slotCount) {
                val controlByte: Int = (controlWord shr (i shl 3)).toInt()
                if (controlByte and 0xFF < 0x80) {
                    val element = elements[index + i]
                    if (count == -1) {
                        sb.append("...")
                        return sb.toString()
                    }
                    if (count != 0) sb.append(", ")
                    sb.append(element)
                    count++
                }
            }
            if (slotCount != 8) {
                break
            }
        }

        sb.append("]")
        return sb.toString()
    }
}
