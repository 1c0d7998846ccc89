/*
 * Forwards currentDate to the DatePlugin taken from FlutterRouter's engine at construction, which
 * throws if none is registered.
 */
package unnamed

import java.util.Date

class DateProvider : DateSource {
    val datePlugin: DatePlugin

    init {
        val plugin = FlutterRouter.engine.plugins[DatePlugin::class.java] as? DatePlugin
        datePlugin = plugin!!
    }

    override fun currentDate(): Date = datePlugin.currentDate()
}
