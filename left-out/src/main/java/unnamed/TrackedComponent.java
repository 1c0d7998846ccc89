/*
 * TrackerRef implementation that pairs a logback component tracker with an integer index, both
 * fixed at construction.
 */
package unnamed;

import ch.qos.logback.core.spi.AbstractComponentTracker;

public final class TrackedComponent implements TrackerRef {
    public final AbstractComponentTracker tracker;
    public final int index;

    public TrackedComponent(AbstractComponentTracker abstractComponentTracker, int index) {
        this.index = index;
        this.tracker = abstractComponentTracker;
    }
}
