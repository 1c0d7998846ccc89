package unnamed

import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSpeaker
import com.rennovel.voice.model.serialization.RawTrackConfig
import com.rennovel.voice.model.serialization.RawTracks
import com.squareup.moshi.Types
import java.io.File
import java.lang.reflect.Type

/**
 * A project folder: its JSON files (the serialization package's model) and one `<clipId>.wav` per
 * audio clip.
 */
class AudioSource(val folder: String) {
    val tracksFile = File(folder, "tracks.json")
    val audioClipsFile = File(folder, "audio_clips.json")
    val speakersFile = File(folder, "speakers.json")
    val trackConfigFile = File(folder, "track_config.json")
    val transcribingFilePath: String = File(folder, "transcribing_sentences.json").path

    fun audioFileOf(audioClipId: String) = File(folder, "$audioClipId.wav")

    /** The clip's audio file, or null when the folder has none. */
    fun findAudioFile(audioClipId: String): File? = audioFileOf(audioClipId).takeIf { it.isFile }

    /** Null when the file is missing or does not parse. */
    fun <T> read(file: File, type: Type): T? =
        if (file.isFile) JsonHolder.fromJson<T>(type, file.readText()) else null

    fun write(file: File, type: Type, value: Any) {
        File(folder).mkdirs()
        file.writeText(JsonHolder.parser().adapter<Any>(type).toJson(value))
    }
}

fun listType(element: Class<*>): Type = Types.newParameterizedType(List::class.java, element)

fun loadTrackConfigLambda(source: AudioSource): RawTrackConfig? =
    source.read(source.trackConfigFile, RawTrackConfig::class.java)

fun loadTracksLambda(source: AudioSource): RawTracks? = source.read(source.tracksFile, RawTracks::class.java)

/** The project's speakers, which the speech and TTS sentences name by id. */
fun loadSentencesLambda(source: AudioSource): List<RawSpeaker>? =
    source.read(source.speakersFile, listType(RawSpeaker::class.java))

fun loadAudioClipsLambda(source: AudioSource): List<RawAudioClip>? =
    source.read(source.audioClipsFile, listType(RawAudioClip::class.java))
