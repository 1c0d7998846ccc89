// Stand-in for media3's DecoderCounters (androidx.media3:media3-exoplayer): a renderer's decoder statistics (none are kept).
package androidx.media3.exoplayer

class DecoderCounters
