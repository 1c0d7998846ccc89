/*
 * Composes a section with an optional title and two content slots built from fixed resource ids,
 * the second slot calling onAction. The title is resolved inside a group of its own, which is
 * closed before the section is composed.
 */
package unnamed

class TitledContentLambda(
    private val titleRes: Int?,
    private val onAction: () -> Unit
) : Function3<ScreenScope, SlotComposer, Int, Unit> {
    private val titleResId: Int = 2131886667
    private val subtitleResId: Int = 2131887192

    override operator fun invoke(p1: ScreenScope, p2: SlotComposer, p3: Int) {
        val modifier = androidx.compose.foundation.layout.a.k(
            EmptyModifier,
            24f,
            0f,
            2
        )
        val composer = p2 as SlotComposerImpl
        composer.startGroup(1239758981)
        // A null titleRes gives a null title without looking up any string.
        val title = titleRes?.let { ClientLogger.resolveString(it, composer) }
        composer.endGroup(false)
        SectionWithTitle(
            modifier,
            title,
            ComposableLambdas.rememberLambda(composer, -1525625023, ResourceTextContent(titleResId, 0)),
            ComposableLambdas.rememberLambda(composer, -307345406, ResourceActionContent(subtitleResId, onAction, 1)),
            composer,
            3462,
            0
        )
    }
}
