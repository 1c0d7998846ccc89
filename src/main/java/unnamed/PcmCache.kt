package unnamed

import java.io.File

/**
 * The folder for the intermediate PCM files of mixing and export, inside the app's temp folder.
 */
object PcmCache {
    @JvmStatic
    fun getDir(): String = File(AppFolders.getTempFolder(), "pcm").apply { mkdirs() }.path + "/"
}
