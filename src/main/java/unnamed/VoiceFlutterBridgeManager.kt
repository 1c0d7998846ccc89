/*
 * Receives loosely typed maps and turns them into typed voice-editor events. Each map is written
 * to JSON with a Moshi Map<String, Any> adapter, and that JSON is read back with the target
 * class's adapter. A failed conversion is logged and yields null. Typed results are published on
 * VoiceEventBus sinks with tryEmit, and a rejected emit is only logged. uriExists separately
 * checks whether a file or content Uri points to something that exists.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.rennovel.foundation.log.Log
import com.rennovel.voice.editor.ChangeVoiceArgs
import com.rennovel.voice.editor.SpeakerMetadata
import com.rennovel.voice.model.serialization.RawAudioClip
import com.rennovel.voice.model.serialization.RawSentence
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import okio.Path.Companion.toPath

class VoiceFlutterBridgeManager(appContext: Context) : DatabaseHelper, BridgeEventSink {
    /**
     * Kept from the constructor; uriExists uses it to resolve non-file Uris.
     */
    val context: Context
    var listener: BridgeListener? = null

    init {
        this.context = appContext
    }

    /**
     * A string that Uri.parse rejects yields false instead of throwing.
     */
    override fun uriExists(uri: String): Boolean {
        // Let's parse the Uri first
        val parsedUri = runCatching { Uri.parse(uri) }.getOrNull() ?: return false

        // Only the file scheme is checked on the filesystem; every other scheme, including none,
        // goes through ContentUriFile, and a file Uri without a path counts as missing.
        return if (parsedUri.scheme == ContentResolver.SCHEME_FILE) {
            // handle file uris
            val filePath = parsedUri.path ?: return false
            // toPath(false) leaves the path unnormalized before the existence check.
            filePath.toPath(false).toFile().exists()
        } else {
            ContentUriFile(context, parsedUri).exists()
        }
    }

    override fun emitModifiedResultWithText(
        sentenceId: String,
        s: String?,
        audioClip: Map<Any?, Any?>,
        map: Map<Any?, Any?>?,
    ) {
        // The text must be non-null; a null s throws NullPointerException before anything is
        // emitted.
        val text = s!!
        // The metadata map is round-tripped through JSON so that Moshi maps its keys onto
        // SpeakerMetadata's properties.
        val voiceResult = run {
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java
            )
            val adapter: JsonAdapter<Map<Any?, Any?>?> = JsonHolder.parser().adapter(type)
            try {
                // A null map is written as JSON null, which reads back as null.
                val json = adapter.toJson(map)
                JsonHolder.parser().adapter<SpeakerMetadata>(SpeakerMetadata::class.java, Util.NO_ANNOTATIONS, null)
                    .fromJson(json) as SpeakerMetadata?
            } catch (e: Exception) {
                // Any conversion error, including a mismatch with SpeakerMetadata's fields, is
                // logged and turned into null.
                Log.info(
                    Log.Tag.Util,
                    "Failed to serialize " + SpeakerMetadata::class.java.toString() + " object to JSON: " + e
                )
                null
            }
        }
        // The speaker id is passed on only for metadata of type "asr"; other types send null. A
        // null metadata result throws here.
        val speakerId: String? = if (voiceResult!!.type == "asr") voiceResult.speakerId else null

        val voiceResult2 = run {
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java
            )
            val adapter: JsonAdapter<Map<Any?, Any?>?> = JsonHolder.parser().adapter(type)
            try {
                val json = adapter.toJson(audioClip)
                JsonHolder.parser().adapter<RawAudioClip>(RawAudioClip::class.java, Util.NO_ANNOTATIONS, null)
                    .fromJson(json) as RawAudioClip?
            } catch (e: Exception) {
                Log.info(
                    Log.Tag.Util,
                    "Failed to serialize " + RawAudioClip::class.java.toString() + " object to JSON: " + e
                )
                null
            }
        }

        // The clip conversion must succeed; a null clip throws NullPointerException and no event
        // is emitted.
        val voiceModifiedEvent = VoiceModifiedEvent(
            sentenceId,
            voiceResult2!!,
            speakerId,
            text
        )

        // emit the event in the flow
        val wasSent = VoiceEventBus.sink.tryEmit(voiceModifiedEvent)
        // tryEmit never suspends; when it returns false the event is dropped and only logged.
        if (!wasSent) {
            Log.info(
                Log.Tag.App,
                "VoiceFlutterBridgeManager emitModifiedResult failed"
            )
        }
    }

    /**
     * Same conversions and speaker rule as emitModifiedResultWithText, but with no text, and it
     * publishes VoiceModifiedEventSimple.
     */
    override fun emitModifiedResult(
        sentenceId: String,
        audioClip: Map<Any?, Any?>,
        map: Map<Any?, Any?>?,
    ) {
        // create the deserialized voice result
        val voiceResult = run {
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java
            )
            val adapter: JsonAdapter<Map<Any?, Any?>?> = JsonHolder.parser().adapter(type)
            try {
                val json = adapter.toJson(map)
                JsonHolder.parser().adapter<SpeakerMetadata>(SpeakerMetadata::class.java, Util.NO_ANNOTATIONS, null)
                    .fromJson(json) as SpeakerMetadata?
            } catch (e: Exception) {
                Log.info(
                    Log.Tag.Util,
                    "Failed to serialize " + SpeakerMetadata::class.java.toString() + " object to JSON: " + e
                )
                null
            }
        }
        val speakerId: String? = if (voiceResult!!.type == "asr") voiceResult.speakerId else null

        val voiceResult2 = run {
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java
            )
            val adapter: JsonAdapter<Map<Any?, Any?>?> = JsonHolder.parser().adapter(type)
            try {
                val json = adapter.toJson(audioClip)
                JsonHolder.parser().adapter<RawAudioClip>(RawAudioClip::class.java, Util.NO_ANNOTATIONS, null)
                    .fromJson(json) as RawAudioClip?
            } catch (e: Exception) {
                Log.info(
                    Log.Tag.Util,
                    "Failed to serialize " + RawAudioClip::class.java.toString() + " object to JSON: " + e
                )
                null
            }
        }

        val voiceModifiedEvent = VoiceModifiedEventSimple(
            sentenceId,
            voiceResult2!!,
            speakerId
        )

        // emit the event in the flow
        val wasSent = VoiceEventBus.sink.tryEmit(voiceModifiedEvent)
        if (!wasSent) {
            Log.info(Log.Tag.App, "VoiceFlutterBridgeManager emitModifiedResult failed")
        }
    }

    /**
     * Each change map is converted on its own and failures are dropped by filterNotNull, so three
     * maps with one bad entry emit a ChangeList of two, and an all-bad batch still emits an empty
     * list.
     */
    override fun emitBatchVoiceChanged(changeList: List<Map<Any?, Any?>>) {
        val deserialized: List<ChangeVoiceArgs?> = changeList.map { map ->
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java
            )
            val adapter: JsonAdapter<Map<Any?, Any?>?> = JsonHolder.parser().adapter(type)
            try {
                val json = adapter.toJson(map)
                JsonHolder.parser().adapter<ChangeVoiceArgs>(ChangeVoiceArgs::class.java, Util.NO_ANNOTATIONS, null)
                    .fromJson(json) as ChangeVoiceArgs?
            } catch (e: Exception) {
                Log.info(
                    Log.Tag.Util,
                    "Failed to serialize " + ChangeVoiceArgs::class.java.toString() + " object to JSON: " + e
                )
                null
            }
        }

        // emit the event in the flow
        val wasSent = VoiceEventBus.batchSink.tryEmit(
            ChangeList(changes = deserialized.filterNotNull())
        )
        // A false result drops the whole batch, which is only logged.
        if (!wasSent) {
            Log.info(
                Log.Tag.App,
                "VoiceFlutterBridgeManager emitBatchVoiceChangedEvent failed"
            )
        }
    }

    /**
     * Sentences and clips that fail conversion are skipped one by one, but the speaker metadata
     * map must convert or the call throws at the !! below.
     */
    override fun emitNewTtsResults(
        sentences: List<Map<Any?, Any?>>,
        audioClips: List<Map<Any?, Any?>>,
        map: Map<Any?, Any?>?,
    ) {
        val deserializedSentences: MutableList<RawSentence> = mutableListOf()
        val deserializedAudioClips: MutableList<RawAudioClip> = mutableListOf()
        sentences.forEach { map ->
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java
            )
            val adapter: JsonAdapter<Map<Any?, Any?>?> = JsonHolder.parser().adapter(type)
            try {
                val json = adapter.toJson(map)
                JsonHolder.parser().adapter<RawSentence>(RawSentence::class.java, Util.NO_ANNOTATIONS, null)
                    .fromJson(json) as RawSentence?
            } catch (e: Exception) {
                Log.info(
                    Log.Tag.Util,
                    "Failed to serialize " + RawSentence::class.java.toString() + " object to JSON: " + e
                )
                null
            }?.let {
                deserializedSentences.add(it)
            }
        }
        audioClips.forEach { map ->
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java
            )
            val adapter: JsonAdapter<Map<Any?, Any?>?> = JsonHolder.parser().adapter(type)
            try {
                val json = adapter.toJson(map)
                JsonHolder.parser().adapter<RawAudioClip>(RawAudioClip::class.java, Util.NO_ANNOTATIONS, null)
                    .fromJson(json) as RawAudioClip?
            } catch (e: Exception) {
                Log.info(
                    Log.Tag.Util,
                    "Failed to serialize " + RawAudioClip::class.java.toString() + " object to JSON: " + e
                )
                null
            }?.let {
                deserializedAudioClips.add(it)
            }
        }
        // Collects one event for each sentence that has a matching clip.
        val events = mutableListOf<NewTtsResultEvent>()
        // create the deserialized Tts result
        val ttsResult = run {
            val type = Types.newParameterizedType(
                Map::class.java,
                String::class.java, Any::class.java
            )
            val adapter: JsonAdapter<Map<Any?, Any?>?> = JsonHolder.parser().adapter(type)
            try {
                val json = adapter.toJson(map)
                JsonHolder.parser().adapter<SpeakerMetadata>(SpeakerMetadata::class.java, Util.NO_ANNOTATIONS, null)
                    .fromJson(json) as SpeakerMetadata?
            } catch (e: Exception) {
                Log.info(
                    Log.Tag.Util,
                    "Failed to serialize " + SpeakerMetadata::class.java.toString() + " object to JSON: " + e
                )
                null
            }
        }
        val speakerId: String? = if (ttsResult!!.type == "asr") ttsResult.speakerId else null
        // Each sentence is paired with the first clip whose id equals its audioClipId, and
        // sentences without a match are dropped; e.g. two sentences with only one matching clip
        // give a single event.
        for (sentence in deserializedSentences) {
            deserializedAudioClips.find { it.id == sentence.audioClipId }?.let {
                events.add(
                    NewTtsResultEvent(
                        sentence = sentence,
                        audioClip = it,
                        speakerId = speakerId
                    )
                )
            }
        }
        // emit the event in the flow
        if (events.isNotEmpty()) {
            // Nothing is published when no sentence found a clip; otherwise all events go out
            // together as one list.
            val wasSent = VoiceEventBus.ttsSink.tryEmit(events)
            if (!wasSent) {
                Log.info(Log.Tag.App, "VoiceFlutterBridgeManager emitNewTTSResult failed")
            }
        }
    }
}
