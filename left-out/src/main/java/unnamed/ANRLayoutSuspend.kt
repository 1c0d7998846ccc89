/*
 * Defers one PrefANRFrameLayout.attachViews call with its stored owner, anchor and frame until
 * invoked while suspending.
 */
package unnamed

import android.view.View
import com.rennovel.base.PrefANRFrameLayout

class ANRLayoutSuspend(
    private val owner: PrefANRFrameLayout,
    private val anchor: View,
    private val frame: View,
) {
    suspend operator fun invoke() {
        PrefANRFrameLayout.attachViews(
            owner,
            anchor,
            frame
        )
    }
}
