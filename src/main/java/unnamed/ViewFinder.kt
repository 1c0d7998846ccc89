/*
 * View-lookup functions held in JVM fields. Two of them return a view's parent when it is a View.
 * The other two read an owner from a view tag, cast safely, so a missing or wrong-typed tag gives
 * null.
 */
package unnamed

import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

@JvmField
public val PARENT_FINDER: (View) -> View? = View::findParent

private fun View.findParent(): View? = parent as? View

@JvmField
public val SAVED_STATE_TAG_FINDER: (View) -> SavedStateRegistryOwner? =
    { parentView -> parentView.getTag(R.id.compose_layout_controller) as? SavedStateRegistryOwner }

@JvmField
public val ROOT_PARENT_FINDER: (View) -> View? = View::findParent

@JvmField
public val VIEW_MODEL_OWNER_FINDER: (View) -> ViewModelStoreOwner? =
    { parentView -> parentView.getTag(R.id.viewmodel_owner) as? ViewModelStoreOwner }
