package com.rennovel.voice.editor.manager.record

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import unnamed.q94
import unnamed.v94

/**
 * Both lists are required. The adapter throws if either key is missing or holds null.
 */
@v94(generateAdapter = true)
class AsrResult(
    @q94(name = "sentences") val sentences: List<RawSentence>,
    @q94(name = "audio_clips") val audioClips: List<RawAudioClip>
)
