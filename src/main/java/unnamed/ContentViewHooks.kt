/*
 * Moves every child of an activity's content view into one new PerfANRFrameLayout, keeping each
 * child's layout params and order, then adds that frame at full size; a later call that finds the
 * frame as the only child does nothing.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import com.rennovel.base.PerfANRFrameLayout

/** What BaseActivity does after each setContentView: the content is put inside a PerfANRFrameLayout (once). */
object ContentViewHooks {
    fun afterSetContentView(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (content.childCount == 1 && content.getChildAt(0) is PerfANRFrameLayout) return
        val frame = PerfANRFrameLayout(activity)
        while (content.childCount > 0) {
            val view = content.getChildAt(0)
            // The view must leave its old parent first, since Android's addView throws for a view
            // that already has a parent.
            content.removeViewAt(0)
            frame.addView(view, view.layoutParams)
        }
        content.addView(frame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
