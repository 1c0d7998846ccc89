/*
 * Front end for remote configuration values held in three caches: fetched, active and defaults.
 * Fetch, activate and status calls load the caches as tasks and continue on the shared executor.
 * Boolean lookups read the active cache first and fall back to the defaults cache. Fetch settings
 * and the last fetch outcome are read from the metadata store under its lock.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigFetcher {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public final ClockSource clock;
    public final ConfigCache fetchCache;
    public final FetchHandler fetchHandler;
    public final ConfigMetadata metadataStore;
    public final RealtimeHandler realtimeHandler;
    public final Executor executor;
    public final InstallationsApi settingsSource;
    public final ConfigSource configSource;
    public final ConfigCache activeCache;
    public final ConfigCache defaultCache;
    public final ConfigGetter defaultsSource;

    public RemoteConfigFetcher(InstallationsApi installations, ConfigSource configSource, ScheduledExecutorService scheduledExecutorService, ConfigCache fetchCache, ConfigCache activeCache, ConfigCache defaultCache, FetchHandler fetchHandler, ConfigGetter defaultsSource, ConfigMetadata metadataStore, RealtimeHandler realtimeHandler, ClockSource clock) {
        this.settingsSource = installations;
        this.configSource = configSource;
        this.executor = scheduledExecutorService;
        this.fetchCache = fetchCache;
        this.activeCache = activeCache;
        this.defaultCache = defaultCache;
        this.fetchHandler = fetchHandler;
        this.defaultsSource = defaultsSource;
        this.metadataStore = metadataStore;
        this.realtimeHandler = realtimeHandler;
        this.clock = clock;
    }

    /**
     * Turns each JSON object in the array into a map from key to string value, in array order. An
     * empty array gives an empty list, and a non-object element makes getJSONObject throw
     * JSONException.
     */
    public static ArrayList jsonArrayToMaps(JSONArray jSONArray) throws JSONException {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            HashMap hashMap = new HashMap();
            JSONObject jSONObjectJSONArrayLength = jSONArray.getJSONObject(i);
            Iterator<String> itKeys = jSONObjectJSONArrayLength.keys();
            while (itKeys.hasNext()) {
                String next = itKeys.next();
                hashMap.put(next, jSONObjectJSONArrayLength.getString(next));
            }
            arrayList.add(hashMap);
        }
        return arrayList;
    }

    public final TaskHandle fetchAndActivate() {
        // Both cache loads start before they are combined, so they run together. The continuation
        // holds both tasks and runs on the executor after the combined task.
        TaskHandle taskB = this.fetchCache.load();
        TaskHandle taskB2 = this.activeCache.load();
        return TaskUtils.whenAll(taskB, taskB2).continueWithTask(this.executor, new TaskContinuation(this, taskB, taskB2, 5));
    }

    public final TaskHandle fetchAllStatus() {
        TaskHandle taskB = this.activeCache.load();
        TaskHandle taskB2 = this.defaultCache.load();
        TaskHandle taskB3 = this.fetchCache.load();
        // This callable runs on the executor alongside the three cache loads and the installation
        // id and token requests. All six tasks are combined, and LoadErrorHandler, which holds the
        // callable's task, maps the outcome.
        TaskCallable taskCallable = new TaskCallable(this, 4);
        Executor executor = this.executor;
        CallableTask taskD = TaskUtils.call(executor, taskCallable);
        InstallationsClient installations = (InstallationsClient) this.settingsSource;
        return TaskUtils.whenAll(taskB, taskB2, taskB3, taskD, installations.requestId(), installations.requestToken(false)).continueWith(executor, new LoadErrorHandler(taskD, 25));
    }

    public final TaskHandle fetchWithCustomHeaders() {
        FetchHandler handler = this.fetchHandler;
        ConfigMetadata metadata = handler.metadata;
        // Uses the stored minimum interval, or FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL when
        // none is stored.
        long j = metadata.preferences.getLong("minimum_fetch_interval_in_seconds", FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL);
        // The handler's custom headers are copied, so adding the fetch-type header (BASE's value
        // followed by "/1") leaves the shared map untouched.
        HashMap map = new HashMap(handler.customHeaders);
        map.put("X-Firebase-RC-Fetch-Type", FetchType.BASE.getValue() + "/1");
        // The fetch starts only after the fetched cache loads, and the success mapping runs inline
        // on the immediate executor.
        return handler.fetchedCache.load().continueWithTask(handler.executor, new FetchContinuation(handler, j, map)).onSuccessTask(ImmediateExecutor.INSTANCE, new TaskMapper(20));
    }

    public final HashMap getAllParameters() {
        ConfigGetter getter = this.defaultsSource;
        // A set merges the keys of both caches, so a key present in both is looked up only once
        // through getValue.
        HashSet hashSet = new HashSet();
        hashSet.addAll(ConfigGetter.getKeys(getter.activeCache));
        hashSet.addAll(ConfigGetter.getKeys(getter.defaultsCache));
        HashMap map = new HashMap();
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            map.put(str, getter.getValue(str));
        }
        return map;
    }

    public final boolean getBooleanValue() {
        ConfigGetter getter = this.defaultsSource;
        ConfigCache activeCache = getter.activeCache;
        // Lookup order is the active cache, then the defaults cache, then false. A stored string
        // counts only if it matches TRUE_PATTERN or FALSE_PATTERN; otherwise the next source is
        // tried.
        String strC = ConfigGetter.getString(activeCache, "OnDescendantInvalidatedMethodPerf");
        if (strC != null) {
            if (ConfigGetter.TRUE_PATTERN.matcher(strC).matches()) {
                // Only values from the active cache are reported through notifyAccess; defaults
                // are returned without it.
                getter.notifyAccess(activeCache.current(), "OnDescendantInvalidatedMethodPerf");
                return true;
            }
            if (ConfigGetter.FALSE_PATTERN.matcher(strC).matches()) {
                getter.notifyAccess(activeCache.current(), "OnDescendantInvalidatedMethodPerf");
                return false;
            }
        }
        String strC2 = ConfigGetter.getString(getter.defaultsCache, "OnDescendantInvalidatedMethodPerf");
        if (strC2 != null) {
            if (ConfigGetter.TRUE_PATTERN.matcher(strC2).matches()) {
                return true;
            }
            if (ConfigGetter.FALSE_PATTERN.matcher(strC2).matches()) {
                return false;
            }
        }
        // Neither cache held a recognisable boolean, so a warning is logged and false is returned.
        Log.w("FirebaseRemoteConfig", String.format("No value of type '%s' exists for parameter key '%s'.", "Boolean", "OnDescendantInvalidatedMethodPerf"));
        return false;
    }

    public final FetchInfo getFetchInfo() {
        FetchInfo fetchInfo;
        ConfigMetadata metadata = this.metadataStore;
        // All preference reads happen under the metadata lock, so the FetchInfo is one consistent
        // snapshot for any writer that takes the same lock.
        synchronized (metadata.lock) {
            // When nothing is stored, the last fetch time is -1, the status is 0 and the timeout
            // is 60 seconds.
            long lastFetchTime = metadata.preferences.getLong("last_fetch_time_in_millis", -1L);
            int lastFetchStatus = metadata.preferences.getInt("last_fetch_status", 0);
            int[] backoffSteps = FetchHandler.BACKOFF_STEPS;
            long fetchTimeout = metadata.preferences.getLong("fetch_timeout_in_seconds", 60L);
            // A negative stored value is rejected with IllegalArgumentException rather than
            // clamped, so a timeout of -5 throws.
            if (fetchTimeout < 0L) {
                throw new IllegalArgumentException(String.format("Fetch connection timeout has to be a non-negative number. %d is an invalid argument",
                        Long.valueOf(fetchTimeout)));
            }
            long minimumInterval = metadata.preferences.getLong("minimum_fetch_interval_in_seconds", FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL);
            if (minimumInterval < 0L) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. "
                        + minimumInterval + " is an invalid argument");
            }
            ConfigSettings settings = new ConfigSettings();
            settings.fetchTimeoutSeconds = fetchTimeout;
            settings.minimumFetchIntervalSeconds = minimumInterval;
            fetchInfo = new FetchInfo(lastFetchTime, lastFetchStatus, settings);
        }
        return fetchInfo;
    }
}
