/*
 * Adapts a drawing-canvas interface onto an android.graphics.Canvas. Every CanvasAdapter method
 * forwards to whatever canvas internalCanvas holds at the moment of the call. Points and offsets
 * arrive packed into a Long and are split with PackedOffset before drawing. A numeric clipOp of 0
 * becomes a DIFFERENCE clip and any other value INTERSECT. Image-rect drawing reuses two lazily
 * created Rect objects across calls. CanvasUtils offers a cast to the Android canvas and a shared
 * Canvas instance.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Region

class CanvasAdapter : DrawingCanvas {
    /**
     * srcRect and dstRect start null and are both created on the first drawImageRect call, then
     * reused and overwritten on each later call.
     */
    @JvmField
    var srcRect: Rect? = null

    @JvmField
    var dstRect: Rect? = null

    /**
     * The target of all drawing; replacing it redirects later calls, and until then draws go to
     * CanvasDefaults.emptyCanvas.
     */
    @JvmField
    var internalCanvas: Canvas = CanvasDefaults.emptyCanvas

    override fun scale(sx: Float, sy: Float) {
        internalCanvas.scale(sx, sy)
    }

    /**
     * The center arrives packed and is split into x and y, while radius is passed first by the
     * interface but third to Canvas.drawCircle.
     */
    override fun drawCircle(radius: Float, center: Long, paint: PaintWrapper) {
        internalCanvas.drawCircle(PackedOffset.unpackX(center), PackedOffset.unpackY(center), radius, paint.internalPaint)
    }

    /**
     * Only a PathWrapper exposes a native path, so any other GraphicsPath throws
     * UnsupportedOperationException before clipping.
     */
    override fun clipPath(path: GraphicsPath, clipOp: Int) {
        val canvas = internalCanvas
        if (path !is PathWrapper) {
            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
        // Example: clipOp 0 cuts the path out of the clip, while 1 or any other value keeps only
        // the area inside it.
        val op = if (clipOp == 0) Region.Op.DIFFERENCE else Region.Op.INTERSECT
        canvas.clipPath(path.nativePath, op)
    }

    override fun drawPath(path: GraphicsPath, paint: PaintWrapper) {
        val canvas = internalCanvas
        if (path !is PathWrapper) {
            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
        canvas.drawPath(path.nativePath, paint.internalPaint)
    }

    /**
     * The top-left corner is unpacked from one Long into the x and y passed to drawBitmap.
     */
    override fun drawImage(image: ImageSource, topLeft: Long, paint: PaintWrapper) {
        internalCanvas.drawBitmap(
            androidx.compose.ui.graphics.a.h(image),
            PackedOffset.unpackX(topLeft),
            PackedOffset.unpackY(topLeft),
            paint.internalPaint
        )
    }

    override fun drawRoundRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        radiusX: Float,
        radiusY: Float,
        paint: PaintWrapper
    ) {
        internalCanvas.drawRoundRect(left, top, right, bottom, radiusX, radiusY, paint.internalPaint)
    }

    /**
     * Each element must be a PackedOffset, or the cast throws ClassCastException; points are drawn
     * one at a time in list order.
     */
    override fun drawPoints(paint: PaintWrapper, points: ArrayList<*>) {
        val size = points.size
        for (i in 0 until size) {
            val point = (points[i] as PackedOffset).packedValue
            internalCanvas.drawPoint(PackedOffset.unpackX(point), PackedOffset.unpackY(point), paint.internalPaint)
        }
    }

    override fun save() {
        internalCanvas.save()
    }

    override fun drawLine(start: Long, end: Long, paint: PaintWrapper) {
        internalCanvas.drawLine(
            PackedOffset.unpackX(start),
            PackedOffset.unpackY(start),
            PackedOffset.unpackX(end),
            PackedOffset.unpackY(end),
            paint.internalPaint
        )
    }

    /**
     * Z ordering is switched through CanvasZHelper rather than on the canvas directly, as enableZ
     * below does with true.
     */
    override fun disableZ() {
        val canvas = internalCanvas
        CanvasZHelper.INSTANCE.enableZ(canvas, false)
    }

    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: PaintWrapper) {
        internalCanvas.drawRect(left, top, right, bottom, paint.internalPaint)
    }

    /**
     * The matrix is read row-major, as entry row * 4 + column.
     */
    override fun concat(matrix: FloatArray) {
        // Only concatenate when the 4x4 matrix is not the identity.
        for (row in 0 until 4) {
            for (column in 0 until 4) {
                val expected = if (row == column) 1.0f else 0.0f
                // The first entry that differs from the identity builds one Android matrix and
                // returns. Example: a translation with 10 at index 3 triggers the concat at that
                // entry, while an all-identity array draws with no concat.
                if (matrix[row * 4 + column] != expected) {
                    val androidMatrix = Matrix()
                    androidx.compose.ui.graphics.a.m(androidMatrix, matrix)
                    internalCanvas.concat(androidMatrix)
                    return
                }
            }
        }
    }

    /**
     * Uses the same clipOp mapping as clipPath: 0 gives DIFFERENCE, anything else INTERSECT.
     */
    override fun clipRect(left: Float, top: Float, right: Float, bottom: Float, clipOp: Int) {
        internalCanvas.clipRect(left, top, right, bottom, if (clipOp == 0) Region.Op.DIFFERENCE else Region.Op.INTERSECT)
    }

    override fun translate(dx: Float, dy: Float) {
        internalCanvas.translate(dx, dy)
    }

    override fun rotate45Degrees() {
        internalCanvas.rotate(45.0f)
    }

    override fun restore() {
        internalCanvas.restore()
    }

    /**
     * Each Long carries x or width in its high 32 bits and y or height in its low 32 bits. Right
     * and bottom are offset plus size.
     */
    override fun drawImageRect(
        image: ImageSource,
        srcOffset: Long,
        srcSize: Long,
        dstOffset: Long,
        dstSize: Long,
        paint: PaintWrapper
    ) {
        // Checking only srcRect works because both rects are created together.
        if (srcRect == null) {
            srcRect = Rect()
            dstRect = Rect()
        }
        val canvas = internalCanvas
        val bitmap: Bitmap = androidx.compose.ui.graphics.a.h(image)
        val src = srcRect!!
        @Suppress("UNUSED_VARIABLE")
        val origin = IntOffsets.zero
        // Offsets and sizes carry x/width in the high 32 bits and y/height in the low 32 bits.
        src.left = (srcOffset shr 32).toInt()
        // Example: srcOffset with x 10 and y 20 plus srcSize 100 by 50 gives a source rect of left
        // 10, top 20, right 110, bottom 70.
        src.top = (srcOffset and 0xffffffffL).toInt()
        src.right = src.left + (srcSize shr 32).toInt()
        src.bottom = src.top + (srcSize and 0xffffffffL).toInt()
        val dst = dstRect!!
        dst.left = (dstOffset shr 32).toInt()
        dst.top = (dstOffset and 0xffffffffL).toInt()
        dst.right = dst.left + (dstSize shr 32).toInt()
        dst.bottom = dst.top + (dstSize and 0xffffffffL).toInt()
        canvas.drawBitmap(bitmap, src, dst, paint.internalPaint)
    }

    /**
     * The layer bounds come from the four edges of bounds.
     */
    override fun saveLayer(bounds: LayerBounds, paint: PaintWrapper) {
        // 31: save all state flags
        internalCanvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, paint.internalPaint, 31)
    }

    override fun enableZ() {
        val canvas = internalCanvas
        CanvasZHelper.INSTANCE.enableZ(canvas, true)
    }

    /**
     * useCenter is always false here, so the arc is drawn without lines to the oval's center.
     */
    override fun drawArc(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        startAngle: Float,
        sweepAngle: Float,
        paint: PaintWrapper
    ) {
        internalCanvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, false, paint.internalPaint)
    }
}

/**
 * Helpers for reaching the Android canvas behind a ComposeCanvas.
 */
object CanvasUtils {
    /**
     * The receiver must be an AndroidCanvas, or the cast throws ClassCastException.
     */
    @JvmStatic
    fun ComposeCanvas.toAndroidCanvas(): Canvas = (this as AndroidCanvas).canvas

    /**
     * A single Canvas instance created once and shared by every caller.
     */
    @JvmField
    val sharedCanvas = Canvas()
}
