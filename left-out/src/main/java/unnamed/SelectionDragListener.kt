/*
 * Turns drag gestures on a text field into cursor or selection updates on a shared
 * TextSelectionController. onTap sets a drag origin in dragStartOffset and resets dragDistance.
 * Each onDrag adds its delta to dragDistance, so the pointer is the origin plus the summed
 * distance, and that point is then mapped to a text offset through the layout result. onStop and
 * onCancel clear the shown drag position, and in selection mode onStop also drops the start anchor
 * kept in snapToNearest.
 */
package unnamed

// Mode 0 drags the cursor handle; any other mode drags out a selection.
class InputModifierNodeImpl(
    private val state: TextSelectionController,
    private val mode: Int,
) : SelectionDragObserver {
    override fun onCancel() {
        // Only cursor mode reacts to a cancel. Selection mode leaves its state for onStop to
        // clear.
        when (mode) {
            0 -> {
                state.cancel(null)
                state.dragPosition.value = null
            }

            else -> Unit
        }
    }

    override fun onDrag(dragAmount: Long) {
        when (mode) {
            0 -> {
                // The delta is added before the layout null checks, so the distance keeps adding
                // up even while no layout is available.
                state.dragDistance = Duration2.plus(state.dragDistance, dragAmount)
                val alignment = state.layoutState ?: return
                val offset = alignment.layoutResult ?: return
                val position = Duration2.plus(state.dragStartOffset, state.dragDistance)
                state.dragPosition.value = Duration2(position)
                val dropLeft = state.offsetMapping
                // The offset comes from the packed point of renderConfig(), not from the position
                // computed above. The cursor then becomes a collapsed range at that offset.
                val nearestOffset = offset.nearestOffset(state.renderConfig()!!.packedValue, true)
                dropLeft.setEditCode(nearestOffset)
                val selection = TextSelection.of(nearestOffset, nearestOffset)
                // Haptics and the change callback fire only when the collapsed selection differs
                // from the current one, so small moves within one offset do nothing. Haptics also
                // need hapticEnabled unless there is no layout state.
                if (!TextRangeUtils.areEqual(selection, state.currentValue().selection)) {
                    val layoutState = state.layoutState
                    if (layoutState == null || layoutState.hapticEnabled.value) {
                        val hapticFeedback = state.hapticFeedback
                        if (hapticFeedback != null) {
                            (hapticFeedback as HapticSliderListener).performHaptic(HapticTypes.HANDLE_MOVE)
                        }
                    }
                    state.onSelectionChange(
                        TextSelectionController.valueWithSelection(state.currentValue().annotatedString, selection)
                    )
                }
            }

            else -> {
                val length = state.currentValue().annotatedString.text.length
                // Empty text has nothing to select, so the drag is dropped before any distance is
                // added.
                if (length == 0) return
                state.dragDistance = Duration2.plus(state.dragDistance, dragAmount)
                val offset = state.layoutState?.layoutResult
                if (offset != null) {
                    val position = Duration2.plus(state.dragStartOffset, state.dragDistance)
                    state.dragPosition.value = Duration2(position)
                    val startIndex = state.snapToNearest
                    val capital = SelectionTiming.Standard
                    // With no anchor and the pointer outside the text layout, both drag ends are
                    // mapped to offsets. SingleOffset timing is used when the two ends coincide,
                    // and Standard timing otherwise.
                    if (startIndex == null && !offset.containsOffset(state.renderConfig()!!.packedValue)) {
                        val dropLeft = state.offsetMapping
                        val dragStartIndex = offset.nearestOffset(state.dragStartOffset, true)
                        dropLeft.setEditCode(dragStartIndex)
                        val dragEndMapping = state.offsetMapping
                        val dragEndIndex = offset.nearestOffset(state.renderConfig()!!.packedValue, true)
                        dragEndMapping.setEditCode(dragEndIndex)
                        val selectionTiming = if (dragStartIndex == dragEndIndex) SelectionTiming.SingleOffset else capital
                        TextSelectionController.applyDrag(
                            state,
                            state.currentValue(),
                            state.renderConfig()!!.packedValue,
                            false,
                            false,
                            selectionTiming,
                            true,
                        )
                    } else {
                        val startIndex2 = state.snapToNearest ?: offset.nearestOffset(state.dragStartOffset, false)
                        val alignedIndex = offset.nearestOffset(state.renderConfig()!!.packedValue, false)
                        // With no anchor, a drag that still maps to its start offset returns early
                        // and skips notifyChange.
                        if (state.snapToNearest == null && startIndex2 == alignedIndex) return
                        TextSelectionController.applyDrag(
                            state,
                            state.currentValue(),
                            state.renderConfig()!!.packedValue,
                            false,
                            false,
                            capital,
                            true,
                        )
                    }
                }
                // Also runs when no layout is available, after the distance has been updated.
                state.notifyChange(true)
            }
        }
    }

    override fun onEnd() =
        Unit

    override fun onStart() =
        Unit

    override fun onStop() {
        when (mode) {
            0 -> {
                state.cancel(null)
                state.dragPosition.value = null
            }

            else -> {
                // Selection mode also sends a change and clears snapToNearest, so the next gesture
                // starts with no anchor.
                state.cancel(null)
                state.dragPosition.value = null
                state.notifyChange(true)
                state.snapToNearest = null
            }
        }
    }

    override fun onTap(edgePoint: Long) {
        when (mode) {
            0 -> {
                // In cursor mode the origin is the current cursor position with its y reduced by
                // 1, passed through translatePosition. The tap point itself is not used.
                val adjustAll = state.currentOffset(true)
                val position = CoroutineRunner.offsetOf(Duration2.xOf(adjustAll), Duration2.yOf(adjustAll) - 1.0f)
                val alignment = state.layoutState ?: return
                val offset = alignment.layoutResult ?: return
                val selection = offset.translatePosition(position)
                state.dragStartOffset = selection
                state.dragPosition.value = Duration2(selection)
                state.dragDistance = Duration2.Zero
                state.cursorMode.value = CursorMode.Cursor
                state.notifyChange(false)
            }

            else -> {
                // A tap starts a gesture only when no cursor mode is set yet. Otherwise the tap
                // changes nothing.
                if (state.cursorMode.value == null) {
                    state.cursorMode.value = CursorMode.SelectionEnd
                    state.keyMap = -1
                    state.clearState()
                    val offset = state.layoutState?.layoutResult
                    // A tap inside the text starts a selection from a value with its selection
                    // emptied and keeps the start offset as the anchor. A tap elsewhere only
                    // places a collapsed cursor at the nearest offset, with haptics.
                    if (offset != null && offset.containsOffset(edgePoint)) {
                        val length = state.currentValue().annotatedString.text.length
                        // This returns before the origin is recorded, so an empty field leaves
                        // dragStartOffset and dragDistance unchanged.
                        if (length == 0) return
                        state.resetScale(false)
                        // The upper 32 bits of the result hold the start offset.
                        state.snapToNearest = (TextSelectionController.applyDrag(
                            state,
                            state.currentValue().copy(selection = TextRangeUtils.Empty),
                            edgePoint,
                            true,
                            false,
                            SelectionTiming.Standard,
                            true,
                        ) shr 32).toInt()
                    } else {
                        val layoutResult = state.layoutState?.layoutResult
                        if (layoutResult != null) {
                            val nearestOffset = layoutResult.nearestOffset(edgePoint, true)
                            state.offsetMapping.setEditCode(nearestOffset)
                            val textFieldState = state.currentValue()
                            val textFieldValue = TextSelectionController.valueWithSelection(
                                textFieldState.annotatedString,
                                TextSelection.of(nearestOffset, nearestOffset)
                            )
                            state.resetScale(false)
                            state.setCursorAction(CursorAction.Cursor)
                            val hapticFeedback = state.hapticFeedback
                            if (hapticFeedback != null) {
                                (hapticFeedback as HapticSliderListener).performHaptic(HapticTypes.HANDLE_MOVE)
                            }
                            state.onSelectionChange(textFieldValue)
                        }
                    }
                    // Every path that does not return makes the tap point the new drag origin,
                    // with zero distance.
                    state.dragStartOffset = edgePoint
                    state.dragPosition.value = Duration2(edgePoint)
                    state.dragDistance = Duration2.Zero
                }
            }
        }
    }
}
