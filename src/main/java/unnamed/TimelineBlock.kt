package unnamed

data class TimelineBlock(
    /** 블럭 아이디 */
    val blockId: String = "",
    /** 자막 인덱스 값(말하는 시간) */
    val range: IntRange,
    /** 말하는 대상 */
    val speaker: Speaker? = null,
    /** 논스피커 여부(true 일 경우 논스피커) */
    val isNonSpeaker: Boolean = false,
    /** 자막 텍스트 */
    val text: String = "",
    /** 재생 속도, 일반모드 1.0 */
    val speed: Float = 1.0f,
    /** 볼륨 */
    var volume: Float = 1.0f,
    /** 음정 */
    var pitch: Float = 1.0f,
    /** 타입 */
    val track: TrackType2,
    /** 음성 인덱스 */
    val speakerIndex: Int = -1,
    /** 문장 아이디 */
    val sentenceId: String = "",
    /** 음성인식 실패 여부 */
    val isTranscribeFail: Boolean = false,
    /** 음성인식 진행 여부 */
    val isTranscribing: Boolean = false,
    /** 음성 파일 경로 */
    val path: String = "",
) {
    companion object {
        /**
         * Copies every field of h except range and speed, which come from the arguments. volume
         * and pitch are copied as they stand at call time.
         */
        fun copyWithRange(h: TimelineBlock, range: IntRange, f: Float) =
            TimelineBlock(
                blockId = h.blockId,
                range = range,
                speaker = h.speaker,
                isNonSpeaker = h.isNonSpeaker,
                text = h.text,
                speed = f,
                volume = h.volume,
                pitch = h.pitch,
                track = h.track,
                speakerIndex = h.speakerIndex,
                sentenceId = h.sentenceId,
                isTranscribeFail = h.isTranscribeFail,
                isTranscribing = h.isTranscribing,
                path = h.path
            )
    }
}
