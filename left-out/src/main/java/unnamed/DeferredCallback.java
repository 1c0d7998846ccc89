/*
 * Queued callback that forwards one frame event to the player's analytics collector when run. The
 * constructor that is called sets kind, and kind selects the event code and payload shape in
 * run(). The two constructors differ only in argument order: (holder, int, long) gives kind 0 and
 * (holder, long, int) gives kind 1.
 */
package unnamed;

public final class DeferredCallback implements Runnable {

    public final int kind;

    public final ListenerHolder holder;

    public final int index;

    public final long timestamp;

    /**
     * Kind 0: run() sends event code 1018 with FrameEventDispatch(index, timestamp, info).
     */
    public DeferredCallback(ListenerHolder holder, int index, long timestamp) {
        this.kind = 0;
        this.holder = holder;
        this.index = index;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ListenerHolder holder = this.holder;
        switch (kind) {
            case 0: {
                RendererEventListener listener = (RendererEventListener) holder.listener;
                int sdkInt = PlatformUtil.SDK_INT;
                // Assumes the holder's listener is a PlayerListenerAdapter whose player's
                // collector is an AnalyticsCollectorImpl; any other type throws
                // ClassCastException.
                AnalyticsCollectorImpl collector = (AnalyticsCollectorImpl) ((PlayerListenerAdapter) listener).player.analyticsCollector;
                // The event info is built for the collector's current reading period. This info is
                // also passed into the payload.
                EventInfo eventInfo = collector.createEventInfo(collector.periodTracker.readingPeriod);
                collector.sendEvent(eventInfo, 1018, new FrameEventDispatch(this.index, this.timestamp, eventInfo));
                return;
            }
            default: {
                long timestamp = this.timestamp;
                int index = this.index;
                RendererEventListener listener = (RendererEventListener) holder.listener;
                int sdkInt = PlatformUtil.SDK_INT;
                AnalyticsCollectorImpl collector = (AnalyticsCollectorImpl) ((PlayerListenerAdapter) listener).player.analyticsCollector;
                EventInfo eventInfo = collector.createEventInfo(collector.periodTracker.readingPeriod);
                // Kind 1 uses code 1021 and the four-argument payload, with 0 as its second value.
                collector.sendEvent(eventInfo, 1021, new FrameEventDispatch(index, 0, timestamp, eventInfo));
                return;
            }
        }
    }

    /**
     * Kind 1 constructor; swapping the int and long arguments selects the other kind.
     */
    public DeferredCallback(ListenerHolder holder, long timestamp, int index) {
        this.kind = 1;
        this.holder = holder;
        this.timestamp = timestamp;
        this.index = index;
    }
}
