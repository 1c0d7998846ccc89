/*
 * Adapts an AndroidComposeView into one-argument callbacks chosen by kind. Kind 0 answers
 * input-mode requests, kind 2 turns a key event into a focus move, and kind 1 and kinds above 2
 * hand a function to dispatch. dispatch branches on the same kind, so kind 1 registers the
 * function as a listener on the view, while the other kinds run it on the thread of the view's
 * handler.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.platform.AndroidComposeView
import kotlin.jvm.internal.Lambda

class ViewDispatchLambda(
    @JvmField val view: AndroidComposeView,
    @JvmField val kind: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

    fun dispatch(function: Function0<*>) {
        when (kind) {
            1 -> {
                // Register the listener only once.
                val listeners = view.o1
                // Checking contains first keeps a function that arrives twice from being
                // registered twice.
                if (!listeners.contains(function)) {
                    listeners.add(function)
                }
            }

            else -> {
                // Run directly on the view's thread, otherwise post to it.
                val handler: Handler? = view.handler
                // When the view has no handler, a thread without a looper still runs the function
                // at once, because both sides of the check are null, while a thread with a looper
                // posts nothing.
                if (handler?.looper === Looper.myLooper()) {
                    function.invoke()
                } else {
                    val postHandler: Handler? = view.handler
                    postHandler?.post(FunctionRunnable(function, 0))
                }
            }
        }
    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                return when ((input as InputModeValue).value) {
                    1 -> view.isInTouchMode
                    // Value 2 asks for focus from touch only while the view is in touch mode and
                    // reports true otherwise. Values other than 1 and 2 give false.
                    2 -> if (view.isInTouchMode) view.requestFocusFromTouch() else true
                    else -> false
                }
            }

            1 -> {
                dispatch(input as Function0<*>)
                return Unit
            }

            2 -> {
                val keyEvent: KeyEvent = (input as KeyEventHolder).nativeKeyEvent
                val key = androidx.compose.ui.input.key.a.a(keyEvent.keyCode)
                val direction: FocusDirectionValue? =
                    if (Keys.sameKey(key, Keys.tabKey)) {
                        // Shift turns Tab into the other direction value, 2 instead of 1.
                        FocusDirectionValue(if (keyEvent.isShiftPressed) 2 else 1)
                    } else if (Keys.sameKey(key, Keys.rightKey)) {
                        FocusDirectionValue(4)
                    } else if (Keys.sameKey(key, Keys.leftKey)) {
                        FocusDirectionValue(3)
                    } else if (Keys.sameKey(key, Keys.upKey) || Keys.sameKey(key, Keys.pageUpKey)) {
                        FocusDirectionValue(5)
                    } else if (Keys.sameKey(key, Keys.downKey) || Keys.sameKey(key, Keys.pageDownKey)) {
                        FocusDirectionValue(6)
                    } else if (Keys.sameKey(key, Keys.centerKey) || Keys.sameKey(key, Keys.enterKey) ||
                        Keys.sameKey(key, Keys.numPadEnterKey)
                    ) {
                        FocusDirectionValue(7)
                    } else if (Keys.sameKey(key, Keys.backKey) || Keys.sameKey(key, Keys.escapeKey)) {
                        FocusDirectionValue(8)
                    } else {
                        null
                    }
                // Focus moves only for a mapped key whose event type matches 2. In that case the
                // result of moveFocus is returned; otherwise the result is false.
                return if (direction != null &&
                    KeyEventTypes.matches(androidx.compose.ui.input.key.a.b(keyEvent), 2)
                ) {
                    (view.focusOwner as FocusOwnerController).moveFocus(direction.value)
                } else {
                    false
                }
            }

            else -> {
                dispatch(input as Function0<*>)
                return Unit
            }
        }
    }
}
