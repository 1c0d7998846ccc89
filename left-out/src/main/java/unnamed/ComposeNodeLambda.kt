/*
 * A two-argument callback on a layout node whose effect is picked by kind. Kind 0 sets the parent
 * context on the holder's current delegate. Kind 1 installs a measure policy built from that
 * delegate, the given function and the delegate's policy key. Any other kind attaches the node's
 * delegate to the holder and syncs its reuse policy.
 */
package unnamed

import androidx.compose.ui.node.a
import kotlin.jvm.internal.Lambda

internal class ComposeNodeLambda(
    private val variablesolverClass: ComposeNodeHolder,
    private val kind: Int,
) : Lambda<Unit>(2), (Any?, Any?) -> Unit {

    override fun invoke(layoutNode: Any?, obj: Any?) {
        val node = layoutNode as a
        when (kind) {
            0 -> {
                variablesolverClass.currentDelegate().parentContext = obj as ParentContext
            }
            1 -> {
                val function = obj as Function2<*, *, *>
                val nodeDelegate = variablesolverClass.currentDelegate()
                node.V(NodeMeasurePolicy(nodeDelegate, function, nodeDelegate.policyKey))
            }
            else -> {
                var nodeDelegate = node.B0
                // A delegate is built with the holder's reuse policy only when the node has none,
                // so later calls keep the same object.
                if (nodeDelegate == null) {
                    nodeDelegate = NodeDelegate(node, variablesolverClass.reusePolicy)
                    node.B0 = nodeDelegate
                }
                variablesolverClass.delegate = nodeDelegate
                variablesolverClass.currentDelegate().makeConsistent()
                val current = variablesolverClass.currentDelegate()
                val policy = variablesolverClass.reusePolicy
                // Only refresh and remeasure when the reuse policy actually changed
                if (current.reusePolicy != policy) {
                    current.reusePolicy = policy
                    current.refresh(false)
                    a.P(current.root, false, 3)
                }
            }
        }
    }
}
