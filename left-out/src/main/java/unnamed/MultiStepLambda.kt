/*
 * Packs many unrelated zero-argument callbacks into one class: the integer opcode picks a branch,
 * and data and owner hold whatever that branch captured, cast to the type it expects. invoke
 * returns a value for opcodes 0, 2, 3, 13 and 16; every other opcode goes through runAction and
 * yields Unit. runAction handles its own opcodes and passes any opcode it does not list, with the
 * same three values, to ExportStepAction. If an opcode is paired with captured values of the wrong
 * type, the cast in that branch throws ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.viewinterop.AndroidViewHolder
import com.rennovel.base.bi.ButtonClick
import com.rennovel.foundation.log.Log
import com.rennovel.voice.export.VideoExportService
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A single zero-argument lambda whose behaviour is selected by [opcode];
 * [data] and [owner] carry the captured values of the selected branch.
 */
class MultiStepLambda(
	val opcode: Int,
	val data: Any?,
	val owner: Any?,
) : Lambda<Any?>(0), () -> Any? {

	/**
	 * Runs the side effect for the opcode. Opcodes not listed here, including those that invoke
	 * answers itself, go unchanged to ExportStepAction.
	 */
	fun runAction() {
		when (opcode) {
			1 -> {
				val textValue = data as EditorValue
				val selection = textValue.selection
				val state = owner as MutableStateHolder<Any?>
				// Only selection and composition are compared. A value that differs elsewhere but
				// matches on both is not written, so an update that moves neither leaves the state
				// untouched.
				if (
					!TextSpan.rangesEqual(selection, (state.value as EditorValue).selection) ||
					textValue.composition != (state.value as EditorValue).composition
				) {
					state.value = textValue
				}
			}
			4 -> {
				val recorder = data as ChangeRecorder
				owner as NodeApplier
				ChangeRecorder.reset(recorder, null, null)
			}
			5 -> {
				val set = data as ObjectArraySet
				val composition = owner as CompositionRef
				val values = set.values
				val size = set.size
				// Reads only the first size slots of the backing array and records each item with
				// the composition.
				for (index in 0 until size) {
					val item = values[index] as Any
					(composition as CompositionCore).record(item)
				}
			}
			6 -> {
				(data as DrawCacheNode).onBuildCache.invoke(owner as DrawCacheScope)
			}
			8 -> {
				val holder = data as NodeHolder
				// Prefer the parent layer's placement scope, falling back to the owner's one
				val placementScope: PlaceScope = holder.treeNode().parentLayer?.placementScope
					?: Owners.requireOwner(holder.attachedNode).placementScope
				val placement = owner as LayerPlacement
				val layerBlock = placement.layerBlock
				// With no layer block the node is placed plainly. Otherwise it is placed with that
				// block at the same position and z-index.
				if (layerBlock == null) {
					PlaceScope.place(holder.treeNode(), placement.position, placement.zIndex)
				} else {
					PlaceScope.placeWithLayer(holder.treeNode(), placement.position, placement.zIndex, layerBlock)
				}
			}
			9 -> {
				(data as TreeNode).drawContents(owner as PlotHost)
			}
			10 -> {
				val view = data as AndroidComposeView
				val viewsHandler: ViewGroup = view.androidViewsHandler
				val holder: View = owner as AndroidViewHolder
				// Detaches the interop view without requesting a layout pass, then drops both
				// directions of the holder/layout-node mapping.
				viewsHandler.removeViewInLayout(holder)
				val layoutNodeToHolder = view.androidViewsHandler.layoutNodeToHolder
				// The layout node returned by this removal is the key for the reverse map, so this
				// removal must come first. If the holder had no entry, null is used as that key.
				val layoutNode = view.androidViewsHandler.holderToLayoutNode.remove(holder)
				layoutNodeToHolder.remove(layoutNode)
				// 0 is View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, which resets the holder's
				// accessibility importance.
				holder.importantForAccessibility = 0
			}
			11 -> {
				val state = data as AccessibilityState
				val horizontal = state.horizontalRange
				val vertical = state.verticalRange
				val oldX = state.oldXValue
				val oldY = state.oldYValue

				// The delta is measured against the value saved on the previous run. An axis with
				// no range or no saved value counts as unmoved: with oldX 10f and a current value
				// of 25f, deltaX is 15f and the update below runs.
				val deltaX = if (horizontal != null && oldX != null)
					(horizontal.value.invoke() as Number).toFloat() - oldX else 0.0f
				val deltaY = if (vertical != null && oldY != null)
					(vertical.value.invoke() as Number).toFloat() - oldY else 0.0f
				if (deltaX != 0.0f || deltaY != 0.0f) {
					val responder = owner as Responder
					val virtualId = responder.toVirtualViewId(state.nodeId)
					// Scrolling moves the node that has accessibility focus, so its screen bounds
					// are refreshed before the view is invalidated.
					val focused = responder.currentNodes()[responder.focusedViewId] as NodeInfo?
					if (focused != null) {
						try {
							val info = responder.focusedNodeInfo
							if (info != null) {
								info.setBoundsInScreen(responder.boundsInScreen(focused))
							}
						} catch (e: IllegalStateException) {
							// The focused node can no longer report its bounds; skip the update
						}
					}
					responder.view.invalidate()
					val target = responder.currentNodes()[virtualId] as NodeInfo?
					if (target != null) {
						val semanticsNode = target.semanticsNode
						if (semanticsNode != null) {
							val layoutNode = semanticsNode.layoutNode
							if (layoutNode != null) {
								// Ranges are stored under the target's virtual id before
								// notifySubtreeChanged is called for its layout node.
								if (horizontal != null) {
									responder.pendingHorizontalRanges.put(virtualId, horizontal)
								}
								if (vertical != null) {
									responder.pendingVerticalRanges.put(virtualId, vertical)
								}
								responder.notifySubtreeChanged(layoutNode)
							}
						}
					}
				}
				// Saved values are refreshed on every run, even with no movement, so the next
				// delta starts from the current position.
				if (horizontal != null) {
					state.oldXValue = horizontal.value.invoke() as Float
				}
				if (vertical != null) {
					state.oldYValue = vertical.value.invoke() as Float
				}
			}
			12 -> {
				val holder = data as SnapshotIntHolder
				// Advances the index cyclically through the array: with size 3, index 2 becomes (2
				// + 1) % 3 = 0. An empty array makes the modulo throw ArithmeticException.
				holder.setIndex((holder.index() + 1) % (owner as Array<Any?>).size)
			}
			14 -> {
				(data as DialogRouter).dismiss(owner as StackEntry, false)
			}
			15 -> {
				val components = data as PackComponents
				val listener = owner as PackStateListener?
				val registry = components.registry

				// Logging, the null check and the removal all run under the registry lock. A null
				// listener throws after the log line, and the listener set stays unchanged.
				synchronized(registry) {
					registry.logger.info("unregisterListener")
					if (listener == null) {
						throw NullPointerException("Unregistered Play Core listener should not be null.")
					}
					registry.listeners.remove(listener)
					registry.onListenersChanged()
				}
			}
			18 -> {
				(data as (Any?) -> Any?).invoke(owner)
			}
			19 -> {
				val editor = owner as TimelineTrackEditor
				for (element in data as List<String>) {
					val callback = editor.callback
					// The callback is read again for each element, so nothing is added while it is
					// null. Each path becomes a new AudioInfo with that source.
					if (callback != null) {
						val info = AudioInfo()
						info.source = element
						callback.add(info)
					}
				}
			}
			20 -> {
				(data as (Any?) -> Any?).invoke(owner as OptionChoice)
			}
			21 -> {
				(data as (Any?) -> Any?).invoke(owner as ActionResult)
			}
			22 -> {
				(data as TimelineState).apply((owner as PanelState).snapshot.current(), Dispatch.UpdateAndApply)
			}
			23 -> {
				(data as PanelState).commit(ChangeSource.Unknown)
				(owner as AudioRequest2).release()
			}
			24 -> {
				val flow = data as FlowState
				// With no current item the owner flag is set to true. Otherwise the tracker moves
				// to step 3 and a default event is sent.
				if (flow.currentItem() == null) {
					(owner as MutableStateHolder<Any?>).value = true
				} else {
					flow.stepTracker.moveTo(3)
					flow.events.send(StepEvent.DEFAULT)
				}
			}
			25 -> {
				(data as (Any?) -> Any?).invoke(owner as Block)
			}
			26 -> {
				(data as (Any?) -> Any?).invoke((owner as SnapshotFloatHolder).currentFloat())
			}
			else -> ExportStepAction(opcode, data, owner).runAction()
		}
	}

	/**
	 * Returns the computed value for opcodes 0, 2, 3, 13 and 16. Any other opcode runs runAction
	 * and returns Unit.
	 */
	override fun invoke(): Any? =
		when (opcode) {
			0 -> {
				// A given entry is returned as is. Without one, a rectangle from the origin with
				// the found coordinates' size is built, or null is returned if none are found.
				val rect = data as TrackEntry?
				if (rect == null) {
					val coordinates = (owner as Handler2).findCoordinates()
					if (coordinates != null) {
						val size = FloatFormatter.toFloatSize(coordinates.size())
						TrackState.fromOffsetAndSize(PointValue.ZERO, size)
					} else null
				} else rect
			}
			2 -> {
				val handler = (data as TextInputState).onImeAction
				val imeAction = (owner as InputOptions).imeAction
				handler.invoke(ImeActionValue(imeAction))
				// Always reports the IME action as handled, whatever the handler did.
				true
			}
			3 -> {
				val selectionState = data as SelectionState
				val sizePacked = ((owner as MutableStateHolder<Any?>).value as TimeValue).packed
				val position = selectionState.dragPosition()
				var result = PointValue.UNSPECIFIED
				if (position != null) {
					val text = selectionState.inputState?.content?.annotated
					if (text != null && text.text.length != 0) {
						val handle = selectionState.activeHandle.value as CursorMode?
						if (handle != null) {
							// The selection packs two ints into a Long. For (5 shl 32) or 9,
							// Cursor and SelectionStart take the high half, 5, and SelectionEnd
							// takes the low half, 9.
							val offset = when (handle) {
								CursorMode.Cursor, CursorMode.SelectionStart ->
									selectionState.currentValue().selection shr 32
								CursorMode.SelectionEnd ->
									selectionState.currentValue().selection and 0xffffffffL
							}.toInt()

							val layoutSnapshot = selectionState.inputState?.layoutResult()
							if (layoutSnapshot != null) {
								val styled = selectionState.inputState?.content?.annotated
								if (styled != null) {
									// The offset is mapped into the transformed text and clamped
									// to its length, so the line lookup stays in range.
									val transformedOffset = selectionState.offsetMapping.mapToTransformed(offset)
									val coercedOffset = transformedOffset.coerceIn(0, styled.text.length)
									val x = PointValue.xOf(layoutSnapshot.toTextPosition(position.packed))
									val layout = layoutSnapshot.layout
									val line = layout.lineForOffset(coercedOffset)
									val left = layout.lineLeft(line)
									val right = layout.lineRight(line)
									// min/max accept the line's edges in either order. If the high
									// half of the owner's packed size is 100, the limit is 50: x =
									// 300 against a right edge of 240 is 60 away, so no position
									// results.
									val clampedX = x.coerceIn(min(left, right), max(left, right))
									// Too far from the line horizontally: no magnifier position
									result = if (abs(x - clampedX) > (sizePacked shr 32).toInt() / 2) {
										PointValue.UNSPECIFIED
									} else {
										// Otherwise the point is the clamped x at the line's
										// vertical middle: top 20 and bottom 50 give y = 15 + 20 =
										// 35.
										val top = layout.lineTop(line)
										OffsetFactory.pack(clampedX, (layout.lineBottom(line) - top) / 2 + top)
									}
								}
							}
						}
					}
				}
				PointValue(result)
			}
			13 -> {
				val context = data as Context
				val name = (owner as DataStoreSpec).name
				// The path is resolved against the application context, so any Context passed in
				// yields the same files/datastore file.
				val fileName = "$name.preferences_pb"
				File(context.applicationContext.filesDir, "datastore/$fileName")
			}
			16 -> {
				val query = owner as MutableStateHolder<Any?>
				// Only an empty query skips filtering; any other string, whitespace included,
				// filters the list.
				if ((query.value as String).length > 0) {
					QueryFilter.filter(query.value as String, data as List<Any?>)
				} else data as List<Any?>
			}
			else -> {
				runAction()
				// Unit is returned explicitly so the side-effect opcodes still produce a value of
				// type Any?.
				Unit
			}
		}
}
