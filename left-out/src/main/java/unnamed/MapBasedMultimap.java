/*
 * Base for multimaps that keep each key's values in a collection inside a backing map. A running
 * total of all values is kept in totalSize, so size() needs no scan. Subclasses supply the backing
 * map, the per-key collections and the key set. The values and keys views are built on first use
 * and cached in inherited fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class MapBasedMultimap extends MultimapBase implements Serializable {
    private static final long serialVersionUID = 2447537837011683357L;
    public transient Map map;
    public transient int totalSize;

    @Override
    public final Collection values() {
        Collection collection = this.cachedValues;
        if (collection == null) {
            collection = createDefaultCollection();
            this.cachedValues = collection;
        }
        return collection;
    }

    @Override
    public final void clear() {
        // Each per-key collection is emptied as well as removed from the map, and totalSize is
        // then reset to 0 so size() agrees with the empty map.
        for (Collection collection : (Collection<Collection>) this.map.values()) {
            collection.clear();
        }
        this.map.clear();
        this.totalSize = 0;
    }

    @Override
    public final int size() {
        return this.totalSize;
    }

    @Override
    public final Iterator valueIterator() {
        return new MultimapIterator(this, 1);
    }

    @Override
    public final Iterator keyIterator() {
        return new MultimapIterator(this, 0);
    }

    public abstract Map createBackingMap();

    public abstract Collection createCollection();

    public final Collection createDefaultCollection() {
        // Set-based subclasses get a SetValuesView and all others get a CollectionView. Both are
        // built with 1, the same number valueIterator passes, while key views use 0.
        if (this instanceof SetBasedMultimap) {
            return new SetValuesView(this, 1);
        }
        return new CollectionView(this, 1);
    }

    public abstract Set createKeySet();

    public final Collection createKeyCollection() {
        return new CollectionView(this, 0);
    }

    public final void setMap(Map map) {
        this.map = map;
        this.totalSize = 0;
        for (Collection collection : (Collection<Collection>) map.values()) {
            // Every collection in the given map must be non-empty. totalSize sums their sizes, so
            // lists of 2 and 3 values give 5.
            AppUtils.requireTrue(!collection.isEmpty());
            this.totalSize = collection.size() + this.totalSize;
        }
    }

    public final Collection keySetView() {
        Collection collection = this.cachedKeys;
        if (collection == null) {
            collection = createKeyCollection();
            this.cachedKeys = collection;
        }
        return collection;
    }
}
