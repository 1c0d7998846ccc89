package unnamed

/**
 * The sentence that a clip speaks. transcribing is true while recognition runs, false when it
 * failed and null otherwise.
 */
data class ClipMetadata(
    val id: String,
    val text: String,
    val transcribing: Boolean?,
    val originalAudioClipId: String,
) {
    fun isTranscribing(): Boolean = transcribing == true
}
