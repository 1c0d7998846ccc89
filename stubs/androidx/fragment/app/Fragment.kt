// Stand-in for androidx.fragment (AAR only): a fragment knows its arguments and the context of its FragmentManager.
package androidx.fragment.app

import android.content.Context
import android.os.Bundle

open class Fragment {
    var arguments: Bundle? = null
    internal var host: Context? = null

    val context: Context? get() = host

    fun requireContext(): Context = host ?: throw IllegalStateException("Fragment $this not attached to a context.")

    fun getString(resId: Int): String = requireContext().getString(resId)

    open fun onCreate(savedInstanceState: Bundle?) {}
}
