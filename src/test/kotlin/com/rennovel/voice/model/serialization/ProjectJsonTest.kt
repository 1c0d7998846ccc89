/*
 * Reads project JSON with Moshi adapters, writes it back and reads it again. It also checks the
 * defaults filled in for absent fields and the error messages for missing or null required ones.
 */
package com.rennovel.voice.model.serialization

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 13: the project's JSON read and written back by its generated Moshi adapters. */
class ProjectJsonTest {
    private val moshi = Moshi.Builder().build()

    @Test
    fun tracksRoundTripAndDefaults() {
        // Only speech_track is given; tts_track and record_track are left out to exercise their
        // empty-list defaults.
        val json = """{"speech_track":[{"id":"s1","text":"hello","interval":[0,1500],"speaker":"spk1",""" +
            """"audio_clip_id":"c1","original_audio_clip_id":"c0"}]}"""
        val adapter = moshi.adapter(RawTracks::class.java)
        val tracks = adapter.fromJson(json)!!
        assertEquals("hello", tracks.speechTracks.single().text)
        // The interval array is read as Long values.
        assertEquals(listOf(0L, 1500L), tracks.speechTracks.single().interval)
        assertTrue(tracks.ttsTracks.isEmpty() && tracks.recordTracks.isEmpty())
        val written = adapter.toJson(tracks)
        // Defaults are written back out under their snake_case JSON names.
        assertTrue(written, written.contains("\"tts_track\":[]"))
        // The JSON field speaker is read into speakerId and survives the round trip.
        assertEquals("spk1", adapter.fromJson(written)!!.speechTracks.single().speakerId)
    }

    @Test
    fun configsAndClipsRoundTrip() {
        val config = moshi.adapter(RawTrackConfig::class.java)
        val track = """{"is_muted":false,"volume":0.5}"""
        val read = config.fromJson(
            """{"speech_track":$track,"tts_track":$track,"record_track":{"is_muted":true,"volume":1.0},"bgm_track":$track}"""
        )!!
        // is_muted maps to muted; record_track's true value must survive writing and reading back.
        assertTrue(config.fromJson(config.toJson(read))!!.recordTrack.muted)
        assertEquals(3, moshi.adapter(RawProjectConfig::class.java).fromJson("""{"version":3}""")!!.version)

        val clip = moshi.adapter(RawAudioClip::class.java).fromJson(
            """{"id":"c1","url":"a.wav","tts_voice_id":null,"balanced_volume":1.0,"pitch":2.0,"speed":1.5,"volume":0.8}"""
        )!!
        // duration is absent from the JSON and defaults to 0.
        assertEquals(0, clip.duration)
        assertEquals(1.0, clip.rms, 0.0)
        val status = moshi.adapter(RawTranscribingSentence::class.java)
            .fromJson("""{"sentence_id":"s1","status":"failed","language":"en-US"}""")!!.status
        // The status string matches the enum constant's name, lowercase as written.
        assertEquals(RawTranscribingSentence.Status.failed, status)
    }

    @Test
    fun missingOrNullRequiredFieldIsRejected() {
        val missing = assertThrows(JsonDataException::class.java) {
            moshi.adapter(RawTracks::class.java).fromJson("""{"tts_track":[]}""")
        }
        // The message names both the Kotlin property and its JSON name, with $ as the path of the
        // top-level object.
        assertEquals("Required value 'speechTracks' (JSON name 'speech_track') missing at $", missing.message)
        val nulled = assertThrows(JsonDataException::class.java) {
            moshi.adapter(RawSpeaker::class.java).fromJson("""{"id":null,"name":"a","original_audio_clip_ids":[]}""")
        }
        assertEquals("Non-null value 'id' was null at $.id", nulled.message)
    }
}
