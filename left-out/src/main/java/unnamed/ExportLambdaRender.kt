package unnamed

// ExportLambda's kind 0 (a composable body: a measure block's content), moved out of ExportLambda.kt; it waits for
// ComposeMeasureBlock.
// In ExportLambda.invoke's when (kind):
            0 -> {
                (first as UiComposer)
                val changed = (second as Number).toInt()
                this.render(composer = first, changed = changed)
            }

    fun render(composer: UiComposer, changed: Int) {
        when (this.kind) {
            // Here the rotation field carries the change flags; bit 1 is ORed after
            // updateChangedFlags, while the other branch ORs it in before.
            0 -> {
                (this.owner as ComposeMeasureBlock).content(
                    this.state, this.context, this.extra, composer,
                    ComposeFlags.updateChangedFlags(this.rotation) or 1
                )
            }
        }
    }
