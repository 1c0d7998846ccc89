package unnamed

import kotlin.jvm.internal.Lambda
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope as pl3
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope as zs6
import androidx.compose.ui.graphics.Shape as ad7

class GraphicsLayerLambda(
    val density: Float,
    val shape: ad7,
    val clip: Boolean,
    val ambientColor: Long,
    val spotColor: Long
) : Lambda<Unit>(1), Function1<pl3, Unit> {
    override fun invoke(scope: pl3) {
        val layerScope = scope as zs6
        // The stored factor is scaled by the scope's density, so 4 at density 2.5 sets 10.
        layerScope.shadowElevation = layerScope.density * this.density
        layerScope.shape = this.shape
        layerScope.clip = this.clip
        layerScope.ambientShadowColor = Color(this.ambientColor.toULong())
        layerScope.spotShadowColor = Color(this.spotColor.toULong())
    }
}
