package unnamed

/**
 * Persistent map from local keys to their observable values.
 */
class ImmutableLocalMap(
    node: MapNode<LocalKey<Any?>, ObservableValue<Any?>>,
    size: Int,
) : TrieMap<LocalKey<Any?>, ObservableValue<Any?>>(node, size), LocalValueMap {

    /**
     * The builder starts from this map as its current contents.
     */
    override fun builder(): LocalMapBuilder {
        val u = LocalMapBuilder(this)
        u.map = this
        return u
    }

    /**
     * EMPTY reuses the shared empty node with size 0.
     */
    companion object {
        /** The empty map. */
        @JvmField
        val EMPTY = ImmutableLocalMap(MapNode.EMPTY as MapNode<LocalKey<Any?>, ObservableValue<Any?>>, 0)
    }
}
