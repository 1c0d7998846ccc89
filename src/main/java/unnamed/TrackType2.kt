package unnamed

/** The timeline's rows, in the order they are drawn from the top. */
enum class TrackType2 {
    BGM,
    Video,
    Speech,
    TTS,
    Record,
}
