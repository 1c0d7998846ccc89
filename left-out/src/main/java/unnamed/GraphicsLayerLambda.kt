package unnamed

import kotlin.jvm.internal.Lambda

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
        layerScope.h(layerScope.density * this.density)
        layerScope.i(this.shape)
        layerScope.c(this.clip)
        layerScope.b(this.ambientColor)
        layerScope.j(this.spotColor)
    }
}
