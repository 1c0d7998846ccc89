package unnamed

class SwitchLambda(val kind: Int, val target: Any, val owner: Any) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val param0 = p1 as PairMatcher
                val scope = target as SizeScope
                // A state missing from sizeMap counts as packed size 0L.
                val current = scope.sizeMap[param0.initialState()]?.let { (it.value as PackedSize).packed } ?: 0L
                val saved = scope.sizeMap[param0.targetState()]?.let { (it.value as PackedSize).packed } ?: 0L
                val swatchList = (owner as TransformHolder).transform.value as SizeSpecTransform?
                if (swatchList != null) {
                    // With no transform, or one returning null, a default spring spec is used.
                    val curvePair = swatchList.sizeSpec.invoke(PackedSize(current), PackedSize(saved)) as FiniteSpec?
                    if (curvePair != null) {
                        return curvePair
                    }
                }
                return AnimationSpecs.springOf(0.0f, null, 7)
            }
            else -> {
                p1 as PlacementArea
                // Placed at the origin using the owner's current zIndex.
                PlacementArea.placeAt(target as PlacedItem, 0, 0, (owner as ZIndexHolder).zIndex.getFloat())
                return Unit
            }
        }
    }
}
