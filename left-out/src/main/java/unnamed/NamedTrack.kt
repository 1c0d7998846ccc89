/*
 * Base for timed tracks; startTime stays -1 until assigned, and toString returns the name.
 */
package unnamed

abstract class NamedTrack(
    val name: String,
    val visible: Boolean,
) {
    var parent: TrackOwner? = null

    var startTime: Long = -1

    abstract fun getDuration(): Long

    final override fun toString(): String = name
}
