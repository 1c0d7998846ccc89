/*
 * Sets up a reusable graphics layer's shadow. Elevation is the scope's density times the stored
 * density value, so 4f at density 2.75 gives 11. Shape, clip and both shadow colours are copied
 * across, and the scope must be a ReusableGraphicsLayerScope or the cast throws.
 */
package unnamed

import kotlin.jvm.internal.Lambda
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.Shape

class GraphicsLayerLambda(
    val density: Float,
    val shape: Shape,
    val clip: Boolean,
    val ambientColor: Long,
    val spotColor: Long
) : Lambda<Unit>(1), Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        val layerScope = scope as ReusableGraphicsLayerScope
        layerScope.shadowElevation = layerScope.density * this.density
        layerScope.shape = this.shape
        layerScope.clip = this.clip
        // The Long fields hold packed Color values and are reinterpreted bit for bit as ULong.
        layerScope.ambientShadowColor = Color(this.ambientColor.toULong())
        layerScope.spotShadowColor = Color(this.spotColor.toULong())
    }
}
