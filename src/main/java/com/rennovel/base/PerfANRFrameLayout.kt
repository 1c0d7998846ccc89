/*
 * A FrameLayout that passes each descendant-invalidation notification on inside a coroutine on the
 * main dispatcher.
 */
package com.rennovel.base

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PerfANRFrameLayout(private val activity: Activity) : FrameLayout(activity) {

  override fun onDescendantInvalidated(child: View, target: View) {
    val lifecycle: CoroutineScope

    // The activity's lifecycle scope is used when it has one, and the global scope otherwise.
    if (activity is LifecycleOwner) {
      val ml: LifecycleOwner = activity
      lifecycle = ml.lifecycleScope
    } else {
      lifecycle = GlobalScope
    }
    // Main.immediate runs the block at once when already on the main thread. Once a lifecycle
    // scope is cancelled at destroy, the call no longer reaches super.
    lifecycle.launch(Dispatchers.Main.immediate) {
      super.onDescendantInvalidated(child, target)
    }
  }
}
