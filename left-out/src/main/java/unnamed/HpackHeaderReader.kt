/*
 * Decodes HPACK prefix-coded integers and literal strings, possibly Huffman-coded, from a buffered
 * source, and keeps the dynamic header table. That array fills from its end towards index 0:
 * nextInsertIndex is the next free slot, the newest entry sits just above it and the oldest sits
 * at the last index.
 */
package unnamed

import java.io.IOException

class HpackHeaderReader(source: ByteSource) {
    val source: BufferedByteSource = IoBuffers.buffer(source)
    val entries = ArrayList<HeaderField>()
    var maxDynamicTableByteCount: Int = 4096

    var headerCount: Int = 0
    var dynamicTableByteCount: Int = 0

    var dynamicTable = arrayOfNulls<HeaderField>(8)

    var nextInsertIndex: Int = 7

    /**
     * Drops entries from the last index down until at least value bytes are freed, then shifts the
     * survivors toward the end; value 45 with oldest sizes 40 then 50 drops both. A zero or
     * negative value changes nothing.
     */
    fun evictEntries(value: Int): Int {
        var currentValue = value
        var evictedCount = 0

        if (currentValue > 0) {
            var i = dynamicTable.size - 1
            while (i >= nextInsertIndex && currentValue > 0) {
                currentValue -= dynamicTable[i]!!.byteSize

                dynamicTableByteCount -= dynamicTable[i]!!.byteSize
                headerCount--
                evictedCount++
                i--
            }

            System.arraycopy(
                dynamicTable,
                nextInsertIndex + 1,
                dynamicTable,
                nextInsertIndex + 1 + evictedCount,
                headerCount
            )
            nextInsertIndex += evictedCount
            return evictedCount
        }
        return evictedCount
    }


    fun getEntry(index: Int): ByteSequence {
        val headerIndex: Int

        if (index in 0..HpackTables.staticTable.size - 1) {
            return HpackTables.staticTable[index].name
        } else {
            // Dynamic index 0 is the newest entry: with 61 static entries and nextInsertIndex 5,
            // index 61 maps to slot 6.
            headerIndex = nextInsertIndex + 1 + (index - HpackTables.staticTable.size)
            if (headerIndex in 0..dynamicTable.size - 1) {
                return dynamicTable[headerIndex]!!.name
            } else {
                throw IOException("Header index too large ${index + 1}")
            }
        }
    }

    fun insertEntry(entry: HeaderField) {
        entries.add(entry)
        // An entry larger than the whole limit empties the table and is not stored; one exactly at
        // the limit evicts everything else and is stored.
        val delta = entry.byteSize - maxDynamicTableByteCount

        if (delta > 0) {
            dynamicTable.fill(null)
            nextInsertIndex = dynamicTable.size - 1
            headerCount = 0
            dynamicTableByteCount = 0
            return
        }

        val bytesToEvict = dynamicTableByteCount + entry.byteSize - maxDynamicTableByteCount
        evictEntries(bytesToEvict)

        // A full array doubles, with the old entries copied to the upper half: 8 slots become 16,
        // the old contents land at 8..15 and nextInsertIndex becomes 7.
        if (headerCount + 1 > dynamicTable.size) {
            val entries = arrayOfNulls<HeaderField>(dynamicTable.size * 2)
            System.arraycopy(dynamicTable, 0, entries, dynamicTable.size, dynamicTable.size)
            nextInsertIndex = dynamicTable.size - 1
            dynamicTable = entries
        }

        dynamicTable[nextInsertIndex--] = entry
        headerCount++
        dynamicTableByteCount += entry.byteSize
    }

    fun readByteString(): ByteSequence {
        val firstByte = source.readByte().toInt()
        val huffmanEncoded = firstByte and 0x80 == 0x80
        val length = readInt(firstByte and 0x7F, 0x7F).toLong()

        if (huffmanEncoded) {
            val decodedBytes = GrowableBuffer()
            val root = HuffmanTable.root
            var node = root
            var availableBits = 0
            var decodedBytesIndex = 0
            for (i in 0 until length) {
                val b = source.readByte().toInt() and 0xff
                decodedBytesIndex = decodedBytesIndex shl 8 or b
                availableBits += 8
                // A leaf consumes only its bitCount, leaving the remaining bits for the next
                // symbol; an inner node consumes the full byte.
                while (availableBits >= 8) {
                    val index = (decodedBytesIndex ushr (availableBits - 8)) and 0xFF
                    node = (node.children as Array<HuffmanNode?>)[index]!!
                    if (node.children == null) {
                        decodedBytes.writeByte(node.symbol)
                        availableBits -= node.bitCount
                        node =
                            root
                    } else {
                        availableBits -= 8
                    }
                }
            }

            // Leftover bits are zero-filled on the right; decoding stops once no leaf fits in what
            // remains.
            while (availableBits > 0) {
                node = (node.children as Array<HuffmanNode?>)[decodedBytesIndex shl (8 - availableBits) and 0xFF]!!
                if (node.children == null && node.bitCount <= availableBits) {
                    decodedBytes.writeByte(node.symbol)
                    availableBits -= node.bitCount
                    node = root
                } else {
                    break
                }
            }

            return decodedBytes.readByteSequence(decodedBytes.size)
        } else {
            return source.readByteSequence(length)
        }
    }

    /**
     * A value below the mask is returned as is; otherwise 7-bit groups are added, lowest group
     * first, while the high bit is set, so prefix 0x7F followed by 0x81 and 0x01 gives 127 + 1 +
     * 128 = 256.
     */
    fun readInt(firstByte: Int, prefixMask: Int): Int {
        var headerSize = firstByte and prefixMask
        if (headerSize < prefixMask) {
            return headerSize
        }

        var m = 0
        var currentByte: Int
        do {
            currentByte = source.readByte().toInt() and 0xff
            headerSize += (currentByte and 0x7F) shl m
            m += 7
        } while (currentByte and 0x80 != 0)

        return headerSize
    }
}
