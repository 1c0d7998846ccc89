package unnamed

import java.util.Random

/**
 * Names for temp files: ten random letters a..z.
 */
object RandomNames {
    private val random = Random()

    @JvmStatic
    fun next(): String = String(CharArray(10) { 'a' + random.nextInt(26) })
}
