/*
 * Converts an audio clip into an AudioInfo, with times in whole microseconds and with pitch and
 * tempo kept in bounds.
 */
package unnamed

public fun AudioClip.toAudioInfo(): AudioInfo {
    val source = this

    val info = AudioInfo()
    info.path = source.file.absolutePath
    info.start = source.playRange.start.inWholeMicroseconds
    // The duration is end minus start; a range of 1s..3s gives 2,000,000.
    info.duration = (source.playRange.endExclusive - source.playRange.start)
        .inWholeMicroseconds
    info.type = AudioType.SINGLE
    info.clipId = source.clipId

    // Out-of-range values are clamped, so a pitch of 15 becomes 12.
    info.pitch = source.pitch.coerceIn(-12.0, 12.0)
    info.tempo = source.speed.coerceIn(0.0, 10.0)
    // The two volumes multiply, so 0.5 times 0.8 gives 0.4.
    info.volume = source.balancedVolume * source.volume

    info.enabled = true
    return info
}
