/*
 * Captures every argument of one Screen.Content call, so that the composer can run the same call
 * again later with the same values.
 */
package unnamed

class ScreenContentLambda(
    private val content: () -> Unit,
    private val style: ScreenStyle,
    private val colors: ScreenColors,
    private val typography: ScreenTypography,
    private val x: Long,
    private val y: Long,
    private val shape: Shape2,
    private val body: (ScreenComposer, Int) -> Unit,
    private val changed: Int,
    private val defaultBits: Int,
) : (ScreenComposer, Int) -> Unit {
    override fun invoke(composer: ScreenComposer, flags: Int) {
      // The captured change flags get bit 0 set before they are refreshed. The defaults bits are
      // passed on as they were captured.
      Screen.Content(
         content = content,
         style = style,
         colors = colors,
         typography = typography,
         x = x,
         y = y,
         shape = shape,
         body = body,
         composer = composer,
         changed = ComposeFlags.refreshFlags(changed or 1),
         default = defaultBits
      )
    }
}
