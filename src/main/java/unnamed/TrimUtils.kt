/*
 * Fits mixed-in audio clips to a video from which cut ranges are removed. trimMixAudioInfos
 * shrinks, shifts or marks each clip by its overlap with every cut, then drops marked clips and
 * moves the rest earlier by the cuts before them. findTrimAt reports the cut covering a position,
 * and throwUnsupportedType always throws.
 */
package unnamed

object TrimUtils {

    /**
     * Changes the passed clips in place and returns the survivors; a start and duration of -1 mark
     * a clip as dead.
     */
    fun trimMixAudioInfos(
        videoTrimInfoList: List<CutRange>,
        mixAudioInfoList: ArrayList<AudioInfo>
    ): ArrayList<AudioInfo> {
        mixAudioInfoList.indices.forEach { aIndex ->
            // Cuts are placed in the source's time, so each is measured against the clip as it was before any cut.
            val original = mixAudioInfoList[aIndex].let { TimeRange(it.start, it.duration) }
            videoTrimInfoList.indices.forEach { vIndex ->
                val (startDuration, endDuration) = videoTrimInfoList[vIndex] to original

                // The first matching case wins, so a cut exactly covering the clip counts here. In
                // this case the clip lies wholly in the cut: cut 0..100 and clip 20..50 remove the
                // whole clip.
                val intersectionSC = endDuration.start >= startDuration.start
                        && endDuration.end() <= startDuration.end()
                        && endDuration.end() > startDuration.start
                        && endDuration.end() <= startDuration.end()
                val fullIntersection = TimeRange(endDuration.start, endDuration.duration)

                // The cut begins inside the clip and runs past its end: clip 0..100 and cut
                // 60..150 give overlap (60, 40), which leaves duration 60.
                val startEndDuration = startDuration.start >= endDuration.start
                        && startDuration.start <= endDuration.end()
                        && startDuration.end() > endDuration.end()

                val startEndIntersection = TimeRange(
                    startDuration.start,
                    endDuration.end() - startDuration.start
                )
                // The clip begins inside the cut, which ends within the clip: cut 0..50 and clip
                // 20..100 give (20, 30), so the clip moves to start 50 with duration 50.
                val startSC = endDuration.start >= startDuration.start
                        && endDuration.start < startDuration.end()
                        && startDuration.end() <= endDuration.end()

                val startSCIntersection = TimeRange(
                    endDuration.start,
                    startDuration.end() - endDuration.start
                )

                // The cut lies within the clip: clip 0..100 and cut 40..60 give (40, 20). Since it
                // misses the clip start, only the duration drops, to 80.
                val endSC = startDuration.start >= endDuration.start
                        && startDuration.start < endDuration.end()
                        && startDuration.end() > endDuration.start
                        && startDuration.end() <= endDuration.end()


                val endSCIntersection =
                    if (startDuration.start == endDuration.start)
                        TimeRange(
                            startDuration.start,
                            startDuration.end() - endDuration.start
                        )
                    else
                        TimeRange(
                            startDuration.start,
                            startDuration.duration
                        )

                val intersection =
                    if (intersectionSC)
                        fullIntersection
                    else if (startEndDuration)
                        startEndIntersection
                    else if (startSC)
                        startSCIntersection
                    else if (endSC)
                        endSCIntersection
                    else
                        null

                // Cut the overlapping part out of the audio clip
                intersection?.let {
                    // These tests use the clip's current values, which earlier cuts may have
                    // changed, while the overlap was found from original.
                    if (intersection.duration == mixAudioInfoList[aIndex].duration) {
                        mixAudioInfoList[aIndex].start = -1L
                        mixAudioInfoList[aIndex].duration = -1L
                    } else if (intersection.start == mixAudioInfoList[aIndex].start) {
                        mixAudioInfoList[aIndex].start += intersection.duration
                        mixAudioInfoList[aIndex].duration -= intersection.duration
                    } else
                        mixAudioInfoList[aIndex].duration -= intersection.duration
                }

                // A clip shrunk to zero or less is marked so that the filter drops it.
                if (mixAudioInfoList[aIndex].duration <= 0L) {
                    mixAudioInfoList[aIndex].start = -1
                    mixAudioInfoList[aIndex].duration = -1L
                }
            }
        }
        // Shift each remaining clip back by the trimmed time before it
        return mixAudioInfoList.filter {
            it.duration > 0 && it.start >= 0
        }.map {
            var time = it.start
            // Only cuts ending at or before the clip start count: cuts of 20 and 10 that end by 70
            // move a clip at 70 to 40.
            videoTrimInfoList.forEach { cutRange ->
                if (it.start >= cutRange.end()) {
                    time -= cutRange.duration
                }
            }
            it.start = time
            it
        }
                as ArrayList<AudioInfo>
    }

    fun findTrimAt(
        videoTrimInfoList: List<CutRange>,
        oldPosition: Long,
    ): Pair<Boolean, Long> {
        // Both bounds are inclusive, and the first matching cut in list order wins. With no match,
        // the second value is 0.
        for (range in videoTrimInfoList) {
            val containsInRange = oldPosition >= range.start && oldPosition <= range.end()
            if (containsInRange) {
                return Pair(true, range.end())
            }
        }
        return Pair(false, 0)
    }

    /**
     * Never returns normally; the message names the type and points to Image.
     */
    fun throwUnsupportedType(type: String) {
        val suggest = "If you wish to display this $type, use androidx.compose.foundation.Image."
        throw IllegalArgumentException("Unsupported type: $type. $suggest")
    }
}
