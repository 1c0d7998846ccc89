/*
 * Swaps a clip for the track's clip with the same id, or logs a warning under the owner's tag and
 * returns the given clip unchanged.
 */
package unnamed

import com.rennovel.foundation.log.Log
import com.rennovel.voice.model.serialization.RawAudioClip
import java.util.function.UnaryOperator

class AudioClipResolver(
    val trackClips: List<RawAudioClip>,
    val owner: TimelineTrackEditor,
) : UnaryOperator<RawAudioClip> {

    override fun apply(clip: RawAudioClip): RawAudioClip {
        // Only the first clip with a matching id is used.
        val index = trackClips.indexOfFirst { it.id == clip.id }
        return if (index >= 0) {
            trackClips[index]
        } else {
            Log.warn(owner.logTag, "AudioClip(${clip.id}) is not used in any tracks.")
            clip
        }
    }
}
