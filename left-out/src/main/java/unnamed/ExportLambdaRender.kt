package unnamed

// ExportLambda's kinds 0 and 1 (composable bodies: a measure block's content, the export quality picker), moved out of
// ExportLambda.kt; they wait for ComposeMeasureBlock, Utils.exportQualityPicker, ThemeColors and ExportCallback.
// In ExportLambda.invoke's when (kind):
        // Kinds 0 and 1 share this path; render branches on kind again, so kind 1 reaches the
        // quality picker.
            0 -> {
                (first as UiComposer)
                val changed = (second as Number).toInt()
                this.render(composer = first, changed = changed)
            }
            1 -> {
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
            else -> {
                Utils.exportQualityPicker(
                    this.owner as ThemeColors,
                    this.state as Pair<*, *>,
                    this.context as ExportCallback,
                    this.extra as Function1<*, *>,
                    composer,
                    ComposeFlags.updateChangedFlags(this.rotation or 1)
                )
            }
        }
    }
