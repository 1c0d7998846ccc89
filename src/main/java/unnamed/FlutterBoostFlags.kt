/*
 * Holds one global debug switch, off by default, exposed as a plain Java field.
 */
package unnamed

object FlutterBoostFlags {
    @JvmField
    var debug = false
}
