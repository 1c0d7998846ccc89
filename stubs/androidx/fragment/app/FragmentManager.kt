// Stand-in for androidx.fragment's FragmentManager: holds the fragments added for one host context.
package androidx.fragment.app

import android.content.Context

class FragmentManager(private val context: Context) {
    private val tagged = LinkedHashMap<Fragment, String?>()

    val fragments: List<Fragment> get() = tagged.keys.toList()

    internal fun add(fragment: Fragment, tag: String?) {
        fragment.host = context
        tagged[fragment] = tag
    }
}
