/*
 * Suspend lambda that builds a BitmapLoader from the captured request, config, listener and the
 * view model's dispatcher, then returns that loader's result for the request.
 */
package unnamed

import android.graphics.Bitmap

class BitmapLoadCoroutine(
    request: LoadRequest,
    viewModel: LoaderHost,
    config: Size2,
    context: LoadListener,
    bitmap: Bitmap?,
) : suspend (jj1) -> Any? {
    @JvmField
    val request = request

    @JvmField
    val viewModel = viewModel

    @JvmField
    val config = config

    @JvmField
    val context = context

    @JvmField
    val bitmap = bitmap

    override suspend fun invoke(scope: jj1): Any? {
        // The request is passed twice, and the bitmap only as a present-or-absent flag.
        val loader = BitmapLoader(
            this.request,
            this.viewModel.dispatcher,
            0,
            this.request, this.config,
            this.context,
            this.bitmap != null
        )
        return loader.load(request)
    }
}
