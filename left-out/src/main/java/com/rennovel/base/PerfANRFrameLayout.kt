package com.rennovel.base

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import unnamed.ANRLayoutSuspend
import unnamed.AppDispatchers
import unnamed.AppUtils2
import unnamed.CoroutineRunner
import unnamed.CoroutineScope
import unnamed.FallbackScope
import unnamed.HandlerDispatcher
import unnamed.LifecycleBoundScope
import unnamed.LifecycleEffect
import unnamed.LifecycleOwner

class PerfANRFrameLayout(private val activity: Activity) : FrameLayout(activity) {

  /**
   * Each invalidation launches a new ANRLayoutSuspend job on the main immediate dispatcher.
   */
  override fun onDescendantInvalidated(child: View, target: View) {
    val lifecycle: CoroutineScope

    if (activity is LifecycleOwner) {
      val ml: LifecycleOwner = activity
      val existing = ml.lifecycle

      // Reuse the scope cached on the lifecycle, or install and start a new one
      while (true) {
        val found = existing.scopeRef.get() as? LifecycleBoundScope
        if (found != null) {
          lifecycle = found
          break
        }
        val newCoroutine = LifecycleBoundScope(
          existing,
          AppUtils2.createDefaultState() + (AppDispatchers.main as HandlerDispatcher).immediate
        )
        // Succeeds only if no other thread installed a scope first; on failure the loop rereads
        // and reuses that scope.
        if (existing.scopeRef.compareAndSet(null, newCoroutine)) {
          // Only the thread that wins the race starts LifecycleEffect, so it runs once per scope.
          CoroutineRunner.launch(
            newCoroutine,
            (AppDispatchers.main as HandlerDispatcher).immediate,
            null,
            LifecycleEffect(newCoroutine, null),
            2
          )
          lifecycle = newCoroutine
          break
        }
      }
    } else {
      // Activities without a lifecycle share one fallback scope.
      lifecycle = FallbackScope.instance
    }
    CoroutineRunner.launch(
      lifecycle,
      (AppDispatchers.main as HandlerDispatcher).immediate,
      null,
      ANRLayoutSuspend(this, child, target, null),
      2
    )
  }
}
