/*
 * Assigns session ids to playback periods. Entries live in a map keyed by generated id, while
 * currentId and lastSeenTime mark the active entry and the last sequence number that was finished.
 * findOrCreateEntry is the lookup that resolveId, onRequest and updateEntry all use. onRequest
 * moves currentId to the entry for each event and then calls updateEntry. updateEntry marks
 * entries as created, activates the current entry once and, for non-ad periods, starts a new
 * metrics session on the listener, which must be set before events arrive.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

public final class SequenceTracker {

    /**
     * This is static, so every tracker draws its generated ids from this one supplier.
     */
    public static final IdSupplier idSupplier = new IdSupplier(1);
    public static final Random random = new Random();

    public MediaTimeline state;
    public final TimelineWindow sessionStore;
    public SessionListener listener;
    /**
     * Starts at -1, meaning nothing has finished yet; entries also use -1 for a sequence number
     * that is not known.
     */
    public long lastSeenTime;
    public final TimelinePeriod clock;
    public String currentId;
    public final HashMap entries;

    public SequenceTracker() {
        this.sessionStore = new TimelineWindow();
        this.clock = new TimelinePeriod();
        this.entries = new HashMap();
        this.state = MediaTimeline.EMPTY;
        this.lastSeenTime = -1;
    }

    /**
     * Records the entry's number unless it is still -1, then clears currentId so that the next
     * event chooses a new current entry.
     */
    public final void onEntryUsed(SessionEntry entry) {
        long time = entry.sequenceNumber;
        if (time != -1) {
            this.lastSeenTime = time;
        }
        this.currentId = null;
    }

    /**
     * Among matching entries the lowest known sequence number wins, so 5 beats 7. A match whose
     * number is still -1 overrides any known number. On equal numbers, the later entry replaces
     * the earlier only if both carry a period id. If nothing matches, a new entry is stored under
     * a fresh id.
     */
    public final SessionEntry findOrCreateEntry(int groupIndex, PeriodId range) {
        SessionEntry bestEntry = null;
        long bestEndTime = Long.MAX_VALUE;

        for (SessionEntry entry : (Collection<SessionEntry>) this.entries.values()) {
            // An entry without a sequence number takes the requested one once it is not behind the current entry.
            if (entry.sequenceNumber == -1 && entry.windowIndex == groupIndex && range != null) {
                SequenceTracker tracker = entry.tracker;
                SessionEntry currentEntry = (SessionEntry) tracker.entries.get(tracker.currentId);
                // Uses the current entry's number, or one past lastSeenTime when that number is
                // unknown. With lastSeenTime 4 and no current number, requests from 5 upward
                // assign their number.
                long entryStartTime =
                        (currentEntry != null && currentEntry.sequenceNumber != -1) ? currentEntry.sequenceNumber : tracker.lastSeenTime + 1;
                if (range.sequenceNumber >= entryStartTime) {
                    entry.sequenceNumber = range.sequenceNumber;
                }
            }

            PeriodId entryRange = entry.periodId;
            boolean match;

            // Without a period id, only the window index counts. An entry without a period id
            // matches only non-ad requests with its sequence number. Otherwise sequence number,
            // group and index in group must all agree.
            if (range == null) {
                match = (groupIndex == entry.windowIndex);
            } else if (entryRange == null) {
                match = (!range.isAd() && range.sequenceNumber == entry.sequenceNumber);
            } else {
                match = (range.sequenceNumber == entryRange.sequenceNumber) && (range.groupIndex == entryRange.groupIndex) && (range.indexInGroup == entryRange.indexInGroup);
            }

            if (match) {
                long currentEndTime = entry.sequenceNumber;

                if (currentEndTime != -1 && currentEndTime >= bestEndTime) {
                    if (currentEndTime == bestEndTime) {
                        int level = PlayerUtil.apiLevel;
                        if (bestEntry.periodId != null && entryRange != null) {
                            bestEntry = entry;
                        }
                    }
                    continue;
                }
                bestEndTime = currentEndTime;
                bestEntry = entry;
            }
        }

        if (bestEntry == null) {
            String generatedId = (String) idSupplier.get();
            bestEntry = new SessionEntry(this, generatedId, groupIndex, range);
            this.entries.put(generatedId, bestEntry);
        }
        return bestEntry;
    }

    public final synchronized String resolveId(MediaTimeline state, PeriodId mediaPeriodId) {
        // The window that owns the period in the given timeline, read through the reused clock
        // holder, limits which entries can match.
        int windowIdx = state.getPeriod(mediaPeriodId.uid, this.clock).windowIndex;
        return findOrCreateEntry(windowIdx, mediaPeriodId).id;
    }

    public final void onRequest(PlaybackEvent request) {
        // An empty timeline finishes the current entry through onEntryUsed; requireNonNull throws
        // if currentId has no stored entry.
        if (request.timeline.isEmpty()) {
            String entryId = this.currentId;
            if (entryId != null) {
                SessionEntry activeEntry = (SessionEntry) this.entries.get(entryId);
                Objects.requireNonNull(activeEntry);
                onEntryUsed(activeEntry);
            }
            return;
        }

        // Read before currentId moves, so the check below can compare this event with the previous
        // entry.
        SessionEntry currentEntry = (SessionEntry) this.entries.get(this.currentId);
        int queryWindowIndex = request.windowIndex;
        PeriodId requestPeriodId = request.periodId;
        this.currentId = findOrCreateEntry(queryWindowIndex, requestPeriodId).id;
        updateEntry(request);

        if (requestPeriodId != null && requestPeriodId.isAd()) {
            long termStartTime = requestPeriodId.sequenceNumber;

            // Returns early when the previous entry has the same sequence number, group and index
            // in group as this ad.
            if (currentEntry != null && currentEntry.sequenceNumber == termStartTime) {
                PeriodId prevId = currentEntry.periodId;
                if (prevId != null && prevId.groupIndex == requestPeriodId.groupIndex && prevId.indexInGroup == requestPeriodId.indexInGroup) {
                    return;
                }
            }

            // Makes sure an entry exists for the id built from the ad's uid and sequence number
            // alone, without group indices.
            PeriodId termSplit = new PeriodId(requestPeriodId.uid, termStartTime);
            findOrCreateEntry(queryWindowIndex, termSplit);
            this.listener.getClass();
        }
    }

    /**
     * getClass throws NullPointerException when no listener is set. After that check, an empty
     * timeline changes nothing.
     */
    public final synchronized void updateEntry(PlaybackEvent req) {
        SessionListener l = this.listener;
        l.getClass();
        if (req.timeline.isEmpty()) {
            return;
        }

        PeriodId targetId = req.periodId;
        if (targetId != null) {
            long targetOffset = targetId.sequenceNumber;
            SessionEntry cur = (SessionEntry) this.entries.get(this.currentId);
            long startOfCurrent = (cur != null && cur.sequenceNumber != -1) ? cur.sequenceNumber : this.lastSeenTime + 1;
            // Events behind the current entry are ignored: with a current number of 9, a period at
            // 8 returns here.
            if (targetOffset < startOfCurrent) return;

            SessionEntry doubleCheck = (SessionEntry) this.entries.get(this.currentId);
            // Events are also ignored while the current entry's number is unknown and the entry
            // belongs to another window.
            if (doubleCheck != null && doubleCheck.sequenceNumber == -1 && doubleCheck.windowIndex != req.windowIndex) return;
        }

        SessionEntry entry = findOrCreateEntry(req.windowIndex, req.periodId);
        SessionEntry referenceFrame;

        // The first event after currentId has been cleared makes its own entry the current one.
        if (this.currentId == null) {
            referenceFrame = entry;
            this.currentId = referenceFrame.id;
        } else {
            referenceFrame = entry;
        }

        if (req.periodId != null && req.periodId.isAd()) {
            PeriodId parent = new PeriodId(req.periodId.uid, req.periodId.sequenceNumber, req.periodId.groupIndex);
            SessionEntry mainlineEntry = findOrCreateEntry(req.windowIndex, parent);

            if (!mainlineEntry.created) {
                mainlineEntry.created = true;
                // getPeriod fills the shared clock holder, which getGroupTime and positionInWindow
                // then read, so this call must come first.
                req.timeline.getPeriod(req.periodId.uid, this.clock);
                long windowMs = this.clock.getGroupTime(req.periodId.groupIndex);
                long parentMs = this.clock.positionInWindow;
                Math.max(0L, PlayerUtil.toMillis(windowMs) + PlayerUtil.toMillis(parentMs));
                this.listener.getClass();
            }
        }

        if (!referenceFrame.created) {
            referenceFrame.created = true;
            this.listener.getClass();
        }

        // The current entry becomes active once.
        if (referenceFrame.id.equals(this.currentId) && !referenceFrame.active) {
            referenceFrame.active = true;
            SessionListener assemblerBridge = this.listener;
            String bridgeId = referenceFrame.id;
            MetricsListener lens = (MetricsListener) assemblerBridge;
            lens.getClass();

            PeriodId receptiveId = req.periodId;
            // Only a non-ad entry closes the previous metrics session and opens a new one under
            // this entry's id, with a fresh builder and the event's period.
            if (receptiveId == null || !receptiveId.isAd()) {
                lens.finishSession();
                lens.activeSessionId = bridgeId;
                lens.metricsBuilder = MetricsCompat.prepare(MetricsCompat.newBuilder(MetricsConfig.newInstance()));
                lens.updatePeriod(req.timeline, req.periodId);
            }
        }
    }
}
