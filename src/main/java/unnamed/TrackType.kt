package unnamed

/**
 * The editor's audio tracks. Speech, Tts and Record keep ordinals 0, 1 and 2, which callers that
 * switch on the ordinal rely on.
 */
enum class TrackType {
    Speech,
    Tts,
    Record,
    Bgm,
}
