/*
 * Forwards one stream callback to a StreamListener on whatever thread runs it. The callback
 * receives the payload's primary and secondary values, the event and the result listener.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final EventInfo event;
    public final ResultListener listener;
    public final StreamListener handler;
    public final int action;
    public final Payload payload;

    public DispatchRunnable(Payload payload, StreamListener streamListener, EventInfo eventInfo, ResultListener resultListener, int action) {
        this.action = action;
        this.payload = payload;
        this.handler = streamListener;
        this.event = eventInfo;
        this.listener = resultListener;
    }

    @Override
    public final void run() {
        // action picks the callback: 0 calls onData, 1 calls onFinish, and any other value, such
        // as 2 or -1, calls onEnd.
        switch (this.action) {
            case 0:
                this.handler.onData(this.payload.primary, this.payload.secondary, this.event, this.listener);
                break;
            case 1:
                this.handler.onFinish(this.payload.primary, this.payload.secondary, this.event, this.listener);
                break;
            default:
                this.handler.onEnd(this.payload.primary, this.payload.secondary, this.event, this.listener);
                break;
        }
    }
}
