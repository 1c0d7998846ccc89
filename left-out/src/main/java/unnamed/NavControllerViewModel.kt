/*
 * Owns a map of view model stores keyed by string, and clears each store, then the map, when this
 * view model is cleared. Its string form gives the identity hash in hex followed by the keys in
 * insertion order.
 */
package unnamed

internal class NavControllerViewModel : BaseViewModel(), NavViewModelStoreProvider {
    val viewModelStores = LinkedHashMap<String, ViewModelStore>()

    public override fun onCleared() {
        for (store in viewModelStores.values) {
            store.clear()
        }
        // Emptied only after every store is cleared, so no store leaves the map uncleared.
        viewModelStores.clear()
    }

    override fun toString(): String {
        val sb = StringBuilder("NavControllerViewModel{")
        sb.append(Integer.toHexString(System.identityHashCode(this)))
        sb.append("}")
        sb.append(" ViewModelStores (")
        val it = viewModelStores.keys.iterator()
        while (it.hasNext()) {
            sb.append(it.next())
            if (it.hasNext()) {
                sb.append(", ")
            }
        }
        sb.append(')')
        return sb.toString()
    }

    companion object {
        internal val FACTORY = ViewModelFactory(1)
    }
}
