/*
 * Runs a value through an ordered chain of class-tagged mappers. Each mapper turns one kind of
 * input into a form that later stages can take, such as a buffer, a File or a numeric
 * android.resource URI. A mapper applies only when the value at that point is an instance of its
 * class, and a null result leaves the value unchanged, so one mapper's output can feed the next.
 */
package unnamed

import android.content.res.Resources
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer

class MapperRegistry(
    val keyers: List<*>,
    val mappers: List<Pair<DataMapper<Any>, Class<Any>>>,
    val fetchers: List<*>,
    val decoders: List<*>,
    val interceptors: List<*>,
) {

    fun mapData(data: Any, options: MapperOptions): Any {
        var mappedData: Any = data
        mappers.forEach { pair ->
            val mapper = pair.first
            val type = pair.second
            // The class check uses the value as mapped so far, not the original input. The case
            // inside mapValue is chosen by the mapper's BuiltinMapper id.
            if (type.isAssignableFrom(mappedData.javaClass)) {
                mappedData = mapValue((mapper as BuiltinMapper).id, mappedData, options) ?: mappedData
            }
        }
        return mappedData
    }

    private fun mapValue(id: Int, data: Any, options: MapperOptions): Any? {
        val context = options.context
        when (id) {
            0 -> return ByteBuffer.wrap(data as ByteArray)
            1 -> {
                val uri = data as Uri
                return if (!UriUtils.isExcludedUri(uri) && (uri.scheme == null || uri.scheme == "file") && uri.path.orEmpty().startsWith('/') && uri.pathSegments.firstOrNull() != null) {
                    if (uri.scheme == "file") {
                        uri.path?.let(::File)
                    } else {
                        File(uri.toString())
                    }
                } else {
                    null
                }
            }
            2 -> return (data as FileData).file
            3 -> {
                val resId = (data as Number).toInt()
                try {
                    // This lookup only confirms that the id names an existing resource. An unknown
                    // id gives null instead of a URI.
                    context.resources.getResourceEntryName(resId) ?: return null
                } catch (_: Resources.NotFoundException) {
                    return null
                }
                return Uri.parse("android.resource://${context.packageName}/$resId")
            }
            4 -> {
                val uri = data as Uri
                return if (uri.scheme != "android.resource" || uri.authority.isNullOrBlank() || uri.pathSegments.size != 2) {
                    null
                } else {
                    val pkgName = uri.authority.orEmpty()
                    val res = context.packageManager.getResourcesForApplication(pkgName)
                    val pathSegments = uri.pathSegments
                    val identifier = res.getIdentifier(pathSegments[1], pathSegments[0], pkgName)
                    if (identifier == 0) {
                        error("Invalid android.resource URI: $uri")
                    } else {
                        Uri.parse("android.resource://$pkgName/$identifier")
                    }
                }
            }
            else -> return Uri.parse(data as String)
        }
    }
}
