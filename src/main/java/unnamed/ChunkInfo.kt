/*
 * Immutable chunk descriptor whose equals and hashCode compare id, size and offset in that order,
 * so matching triples are interchangeable as keys; toString quotes the id.
 */
package unnamed

data class ChunkInfo(
    val id: String,
    val size: Int,
    val offset: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ChunkInfo) return false

        if (id != other.id) return false
        if (size != other.size) return false
        if (offset != other.offset) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + size.hashCode()
        return 31 * result + offset.hashCode()
    }

    override fun toString(): String {
        return "ChunkInfo(id='$id', size=$size, offset=$offset)"
    }
}
