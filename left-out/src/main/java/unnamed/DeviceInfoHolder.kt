/*
 * Process-wide singleton holding shared flags (firstRun starts true, enabled starts false), a
 * listener registry, optional sensor and session hooks, and a session id made on demand.
 */
package unnamed

import android.hardware.SensorManager
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

public object DeviceInfoHolder {
    @JvmField
    public val firstRun: AtomicBoolean
    @JvmField
    @Volatile
    public var initialized: Boolean = false
    @JvmField
    public val listenerRegistry: ListenerRegistry
    @JvmField
    public var sensorManager: SensorManager? = null
    @JvmField
    public var sessionCallback: SessionCallback? = null
    @JvmField
    public var sessionId: String? = null
    @JvmField
    public val enabled: AtomicBoolean

    init {
        this.firstRun = AtomicBoolean(true)
        this.enabled = AtomicBoolean(false)
        this.listenerRegistry = ListenerRegistry()
    }

    /**
     * Returns null while CrashGuard flags this class. Otherwise it makes a random UUID string on
     * the first call and returns that same string on later calls. A throwable goes to CrashGuard
     * and also yields null.
     */
    @JvmStatic
    public fun getSessionId(): String? {
        if (CrashGuard.isCrashing(DeviceInfoHolder::class.java)) {
            return null
        }
        return try {
            if (this.sessionId == null) {
                this.sessionId = UUID.randomUUID().toString()
            }
            this.sessionId
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(DeviceInfoHolder::class.java, e)
            return null
        }
    }
}
