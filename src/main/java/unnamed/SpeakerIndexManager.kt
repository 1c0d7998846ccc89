package unnamed

/**
 * Speaker colour indices: the local speakers first, in project order, then the named (TTS)
 * speakers in the order they were registered.
 */
class SpeakerIndexManager(val localSpeakerIds: List<String>) {
    val namedSpeakerIds = LinkedHashSet<String?>()
}
