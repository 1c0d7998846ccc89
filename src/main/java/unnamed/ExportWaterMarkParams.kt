/*
 * Holds a watermark bitmap with its position, scale and alpha for export.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.PointF

data class ExportWaterMarkParams (
    var bitmap: Bitmap, //图片
    var point: PointF,  //坐标
    var scale: Float,   //缩放大小
    var alpha: Float    //透明度
)
