/*
 * Completes the Flutter method call successfully with a null result.
 */
package unnamed

import io.flutter.plugin.common.MethodChannel

class MethodResultSuccessCoroutine(val result: MethodChannel.Result)
{
    fun run()
    {
        result.success(null)
    }
}
