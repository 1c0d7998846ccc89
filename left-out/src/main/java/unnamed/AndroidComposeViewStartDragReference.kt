/*
 * Adapts a call with three untyped arguments into a drag start on the bound AndroidComposeView
 * receiver. invoke checks the transfer data, takes the position from p1 and the decoration drawer
 * from p2, and builds a ScreenDensity from the view's display density and font scale. These go
 * into a DragDecorationShadowBuilder, and DragAndDropStarter.startDragAndDrop's result becomes the
 * call's value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.ui.draganddrop.DragAndDropTransferData
import androidx.compose.ui.platform.AndroidComposeView
import kotlin.jvm.internal.FunctionReferenceImpl

class AndroidComposeViewStartDragReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    3, receiver, AndroidComposeView::class.java,
    "startDrag",
    "startDrag-12SF9DM(Landroidx/compose/ui/draganddrop/DragAndDropTransferData;JLkotlin/jvm/functions/Function1;)Z",
    0
), Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(
        p0: Any?,
        p1: Any?,
        p2: Any?
    ): Any? {
        DragAndDropChecks.checkTransferData(p0)
        val position = (p1 as DragTransferData).position
        val drawDragDecoration = p2 as Function1<*, *>
        val view = receiver as AndroidComposeView
        val resources = view.context.resources
        val density = resources.displayMetrics.density
        val fontScale = resources.configuration.fontScale
        val screenDensity = ScreenDensity(density, fontScale)
        val shadowBuilder = DragDecorationShadowBuilder(screenDensity, position, drawDragDecoration)
        return DragAndDropStarter.INSTANCE.startDragAndDrop(view, p0 as DragAndDropTransferData, shadowBuilder)
    }
}
