// Stand-in for media3's AudioProcessor (androidx.media3:media3-common): a step of an audio sink's processor chain.
package androidx.media3.common.audio

interface AudioProcessor
