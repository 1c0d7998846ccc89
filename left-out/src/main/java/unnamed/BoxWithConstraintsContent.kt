/*
 * Composable body that runs with a layout scope, the composer and changed flags. It turns the
 * scope's bounded max width into a track width. It then emits a fixed sequence of boxes: a
 * surface, a track whose fill depends on isDark, a centre marker and a bordered thumb. The
 * caller's content is emitted only while visibleState holds true, and a ValueSlider comes last.
 * The offset lambdas and slider callbacks are kept as remembered values in the composer, so later
 * compositions reuse the same instances until their inputs change.
 */
package unnamed

import androidx.compose.foundation.layout.c

class BoxWithConstraintsContent(
    private val maxWidthFraction: Float,
    private val isDark: Boolean,
    private val content: Function3<Any?, Any?, Any?, *>,
    private val onValueChange: (Float) -> Unit,
    private val onFinished: () -> Unit,
    private val visibleState: DirectionStateHolder
) : (c, Composer, Int) -> Unit {
    override fun invoke(
        p1: c,
        p2: Composer,
        p3: Int
    ) {
        val constraints = p1
        val hostNumber = p3
        // low bits of the flags record whether the scope argument changed since the last composition
        val changedFlags = if (hostNumber and 0xe == 0) {
            hostNumber or (if ((p2 as SlotComposer).changedObject(constraints)) 4 else 2)
        } else {
            hostNumber
        }

        // Skipping happens only when the masked flags equal 18 and the composer reports it may
        // skip; the whole group is then left as it was and nothing below runs.
        if (changedFlags and 0x5b == 18 && (p2 as SlotComposer).isSkipping()) {
            p2.skipToGroupEnd()
            return
        }
        val width = constraints.b
        // An unbounded width becomes positive infinity, which carries on into effectiveWidth.
        val sliderMaxWidth = if (ConstraintsOps.hasBoundedWidth(width)) {
            val maxWidthPx = ConstraintsOps.maxWidth(width)
            constraints.a.toDp(maxWidthPx)
        } else {
            Float.POSITIVE_INFINITY
        }
        // 16 dp are taken off before scaling: a bounded max width of 316 dp with maxWidthFraction
        // 0.5 gives (316 - 16) * 0.5 = 150.
        val effectiveWidth = (sliderMaxWidth - 16.0f) * maxWidthFraction
        val baseModifier = androidx.compose.foundation.layout.a.k(ModifierCompanion, 8.0f, 0.0f, 2)
        val rowModifier = baseModifier.then(androidx.compose.foundation.layout.d.a)
        val columnModifier = androidx.compose.foundation.layout.d.b(rowModifier, 2.0f)
        val surfaceColor = (AppTheme.colors(p2).trackColorState.value as SizeOps).packed
        val surfaceModifier = androidx.compose.foundation.a.d(columnModifier, surfaceColor, CornerShapes.rounded(1.0f))
        EmptyBox.render(surfaceModifier, p2, 0)
        val composer = p2 as SlotComposer
        composer.startGroup(1570119742)
        val alignment = Alignments.CENTER_START
        val boxScope = androidx.compose.foundation.layout.b.a
        val tableModifier = androidx.compose.foundation.layout.d.b(
            androidx.compose.foundation.layout.d.i(
                androidx.compose.foundation.layout.a.k(boxScope.a(ModifierCompanion, alignment), 8.0f, 0.0f, 2),
                effectiveWidth
            ),
            2.0f
        )
        // Each branch opens its own group key, so the composer keeps the slots of the two branches
        // apart when isDark flips. The dark track gets a brush from MetadataUtils, the light one
        // the theme's track fill color.
        val tableBackgroundModifier = if (isDark) {
            composer.startGroup(827750307)
            val modifier = androidx.compose.foundation.a.c(
                tableModifier,
                MetadataUtils.backgroundBrush(AppTheme.colors(composer), composer),
                CornerShapes.rounded(1.0f),
                4
            )
            composer.endGroup(false)
            modifier
        } else {
            composer.startGroup(827750528)
            val modifier = androidx.compose.foundation.a.d(
                tableModifier,
                AppTheme.colors(composer).trackFillColor(),
                CornerShapes.rounded(1.0f)
            )
            composer.endGroup(false)
            modifier
        }
        // Closes group 1570119742, which was opened before the track modifier was built, after
        // whichever inner branch group ran.
        composer.endGroup(false)
        EmptyBox.render(tableBackgroundModifier, composer, 0)
        val rowModifierVariant = androidx.compose.foundation.layout.d.b(
            androidx.compose.foundation.layout.d.i(
                boxScope.a(ModifierCompanion, Alignments.CENTER),
                1.0f
            ), 10.0f
        )
        val rowBackground =
            androidx.compose.foundation.a.d(rowModifierVariant, AppTheme.colors(composer).markerColor(), BasicShapes.PLAIN)
        EmptyBox.render(rowBackground, composer, 0)
        val contentModifier = androidx.compose.foundation.layout.d.f(boxScope.a(ModifierCompanion, alignment), 16.0f)
        composer.startGroup(1570120669)
        // The offset lambda is rebuilt only when effectiveWidth differs from the previous
        // composition or nothing was stored yet (EMPTY); otherwise the remembered instance is
        // reused.
        val widthChanged = composer.changedFloat(effectiveWidth)
        var offsetCallback = composer.rememberedValue()
        val empty = ComposerConstants.EMPTY
        if (widthChanged || offsetCallback === empty) {
            offsetCallback = OffsetLambda(effectiveWidth, 5)
            composer.updateRememberedValue(offsetCallback)
        }
        composer.endGroup(false)
        val sizeModifier = androidx.compose.foundation.layout.a.f(contentModifier, offsetCallback as Function1<*, *>)
        val thumbColor = (AppTheme.colors(composer).thumbColorState.value as SizeOps).packed
        val thumbShape = CornerShapes.DEFAULT_ROUND
        val borderModifier = androidx.compose.foundation.a.d(sizeModifier, thumbColor, thumbShape)
        composer.startGroup(1570120966)
        val borderColor = if (isDark) {
            SizeOps.DARK_BORDER
        } else {
            AppTheme.colors(composer).borderColor()
        }
        composer.endGroup(false)
        EmptyBox.render(
            androidx.compose.foundation.a.e(
                borderModifier,
                2.0f,
                borderColor,
                thumbShape
            ), composer, 0
        )
        composer.startGroup(1570121060)
        // visibleState is read as a Boolean. When it is false, the inner group and the content
        // call are skipped, but the surrounding group 1570121060 is still opened and closed, so
        // the group structure matches in both cases.
        if (visibleState.value as Boolean) {
            val visibleModifier = androidx.compose.foundation.layout.d.i(boxScope.a(ModifierCompanion, alignment), 48.0f)
            composer.startGroup(1570121236)
            val visibleWidthChanged = composer.changedFloat(effectiveWidth)
            var visibleOffset = composer.rememberedValue()
            if (visibleWidthChanged || visibleOffset === empty) {
                // Same caching as the thumb offset, with variant 6; the resulting modifier is what
                // content receives.
                visibleOffset = OffsetLambda(effectiveWidth, 6)
                composer.updateRememberedValue(visibleOffset)
            }
            composer.endGroup(false)
            val sizeModifier2 = androidx.compose.foundation.layout.a.f(visibleModifier, visibleOffset as Function1<*, *>)
            content(sizeModifier2, composer, 0)
        }
        composer.endGroup(false)
        val range = 0.0f..1.0f
        composer.startGroup(1570121432)
        // Both slider callbacks are remembered keyed on the function they wrap. A new
        // onValueChange or onFinished instance therefore yields a new wrapper, and each wrapper
        // also holds visibleState.
        val valueChangeChanged = composer.changedObject(onValueChange)
        var valueChangeCallback = composer.rememberedValue()
        if (valueChangeChanged || valueChangeCallback === empty) {
            valueChangeCallback = SliderValueChangeLambda(onValueChange, visibleState, 0)
            composer.updateRememberedValue(valueChangeCallback)
        }
        composer.endGroup(false)
        composer.startGroup(1570121592)
        val finishChanged = composer.changedObject(onFinished)
        var finishCallback = composer.rememberedValue()
        if (finishChanged || finishCallback === empty) {
            finishCallback = SliderFinishLambda(onFinished, visibleState, 0)
            composer.updateRememberedValue(finishCallback)
        }
        composer.endGroup(false)
        // The slider gets maxWidthFraction and isDark directly, the fixed 0..1 range, and the
        // remembered wrappers instead of onValueChange and onFinished themselves.
        ValueSlider.render(
            null,
            maxWidthFraction,
            isDark,
            range,
            valueChangeCallback as Function1<*, *>,
            finishCallback as Function0<*>,
            composer,
            0,
            1
        )
    }
}
