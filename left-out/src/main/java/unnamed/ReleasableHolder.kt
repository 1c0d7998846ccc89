/*
 * Keeps at most one HeldResource. acquireResource resolves a new one through ResourceHelper.launch
 * and, only while active, releases the old one and stores the new one; releaseResource releases
 * and clears it.
 */
package unnamed

import kotlin.jvm.internal.Ref

class ReleasableHolder : BaseNode(), ConsumerNode, ObserverNode {
    var resource: HeldResource? = null
    var active = false

    override fun releaseResource() {
        resource?.release()
        resource = null
    }

    override fun acquireResource() {
        val acquired = run {
            val result = Ref.ObjectRef<HeldResource?>()
            ResourceHelper.launch(this, ResourceAcquirer(result, this))
            // Read right after launch returns; it stays null if nothing was stored.
            result.element
        }
        // While active, swap the held resource for the newly resolved one
        if (active) {
            resource?.release()
            acquired?.acquire()
            resource = acquired
        }
    }
}
