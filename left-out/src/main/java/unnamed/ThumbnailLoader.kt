/*
 * Fills a ring of 20 thumbnail slots with frames decoded from the video at uri at evenly spaced
 * times. load reads a start index, an inclusive upper bound and the spacing in milliseconds from
 * three state holders. For each index in a window of at most 20, it builds a fixed-size image
 * request for that time and runs it. It then turns the returned drawable into a bitmap and stores
 * it at index modulo 20. A slot is skipped only when it already holds an image for the same
 * position.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ThumbnailLoader(
    private val frames: TimelineBlockList,
    private val context: Context,
    private val uri: Uri,
    private val density: Scroll,
    private val countState: StateHolder<*>,
    private val maxState: StateHolder<*>,
    private val sizeState: StateHolder<*>
) {
    suspend fun load() {
        val dp = ThumbnailDefaults.thumbnailSize
        val start: Int = (countState.value as Number).toInt()
        // The window spans at most 20 indices and never passes maxState: start 30 and max 40 give
        // end min(50, 41) = 41, so indices 30 to 40 load eleven frames.
        val end: Int = minOf((countState.value as Number).toInt() + 20, (maxState.value as Number).toInt() + 1)
        var i = start
        while (i < end) {
            // Frames are kept in a ring of 20 slots.
            val cacheIndex = i % 20
            val existing = frames.getOrNull(cacheIndex) as ThumbnailFrame?
            val positionMs = (sizeState.value as Number).toInt() * i
            // A slot is reloaded when it is empty, holds another position from an earlier pass of
            // the ring, or has no image.
            if (existing == null || existing.positionMs != positionMs || existing.image == null) {
                val loader = StringUtils.loader(context)
                val duration = positionMs.toDuration(DurationUnit.MILLISECONDS)
                // Width and height come from the same dp value, so each thumbnail is square in
                // pixels.
                val widthPx = density.toPx(dp).toInt()
                val heightPx = density.toPx(dp).toInt()
                val size = Size2(PixelDimension(widthPx), PixelDimension(heightPx))
                val builder = ImageRequestBuilder(context)
                builder.data = uri
                VideoFrameRequests.useVideoFrames(builder)
                VideoFrameRequests.setFrameMillis(builder, duration.inWholeMilliseconds)
                builder.sizeResolver = FixedSizeResolver(size)
                builder.resolvedLifecycle = null
                builder.resolvedSizeResolver = null
                builder.resolvedScale = null
                builder.transformation = SizedThumbnailTransform(size)

                // The cache key is built from the uri and the duration text, so each position in
                // each video gets its own memory entry.
                val cacheKey = PathBuilder.concat(uri.toString(), duration.toString())
                builder.memoryCacheKey = cacheKey?.let { CacheKey(it) }

                val request = builder.build()
                // The result is in hand before the loop moves on, so frames load one after
                // another.
                val response = AppCoroutineScope.runScoped(ImageExecuteTask(loader, request, null)) as ImageResult

                var image: BitmapImage? = null
                val drawable = response.drawable()
                if (drawable != null) {
                    image = run {
                        val intrinsicWidth = drawable.intrinsicWidth
                        val intrinsicHeight = drawable.intrinsicHeight
                        var bitmap: Bitmap?
                        if (!(drawable is BitmapDrawable && drawable.bitmap == null)) {
                            if (!(drawable is BitmapDrawable)) {
                                // Other drawables are drawn into a new bitmap at intrinsic size,
                                // with their bounds saved and restored around the draw;
                                // createBitmap throws if either intrinsic size is not positive.
                                val bounds = drawable.bounds
                                val left = bounds.left
                                val right = bounds.right
                                val top = bounds.top
                                val bottom = bounds.bottom
                                bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
                                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                                drawable.draw(Canvas(bitmap))
                                drawable.setBounds(left, top, right, bottom)
                            } else {
                                val sourceBitmap = drawable.bitmap ?: throw IllegalArgumentException("bitmap is null")
                                // The bitmap is rescaled with filtering only when its size differs
                                // from the intrinsic size.
                                if (intrinsicWidth != sourceBitmap.width || intrinsicHeight != sourceBitmap.height) {
                                    bitmap = Bitmap.createScaledBitmap(sourceBitmap, intrinsicWidth, intrinsicHeight, true)
                                } else {
                                    bitmap = sourceBitmap
                                }
                            }
                        } else {
                            bitmap = null
                        }
                        if (bitmap != null) {
                            BitmapImage(bitmap)
                        } else {
                            null
                        }
                    }
                }

                // The slot is written even without an image, so the next load sees the null image
                // and retries that position.
                frames[cacheIndex] = ThumbnailFrame(positionMs, image)
            }
            i++
        }
    }
}
