/*
 * Queued measurement task that logs one event through the owning service's recorder when it runs.
 * It passes on the name, origin, params and public flag given at construction, and the
 * authenticated flag is always true.
 */
package unnamed;

import android.os.Bundle;

public final class DeferredEventLogger extends MeasurementTask {
    public final Long timestamp;
    public final String eventName;
    public final String origin;
    public final Bundle params;
    public final boolean isPublic;
    public final boolean isAuthenticated;
    public final MeasurementService owner;

    public DeferredEventLogger(MeasurementService service, String eventName, String origin, Bundle params, boolean isPublic) {
        super(service, true);
        this.timestamp = null;
        this.eventName = eventName;
        this.origin = origin;
        this.params = params;
        this.isPublic = isPublic;
        this.isAuthenticated = true;
        this.owner = service;
    }

    @Override
    public final void run() {
        Long l = this.timestamp;
        // This constructor leaves timestamp null, so the event time falls back to creationTime
        // inherited from MeasurementTask.
        long jLongValue = l == null ? creationTime : l.longValue();
        EventRecorder recorder = this.owner.recorder;
        Guards.ensureNonNull(recorder);
        recorder.logEvent(this.eventName, this.origin, this.params, this.isPublic, this.isAuthenticated, jLongValue);
    }
}
