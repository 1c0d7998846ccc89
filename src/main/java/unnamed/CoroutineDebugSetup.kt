/*
 * Runs a one-time companion initializer that gathers coroutine-related names into locals: a
 * synthetic stack frame and two class names, each with a literal fallback.
 */
package unnamed

abstract class CoroutineDebugSetup {
    companion object {
        const val INITIAL_STATE = 0

        init { // look up relevant class names
            val e = Exception()
            val className= "_COROUTINE.${TextSelection::class.java.simpleName}"
            val methodName = "_"
            // stackTrace[0] is the frame where the Exception was created, so the file name and
            // line number describe this initializer.
            val fileName: String? = e.stackTrace[0].fileName
            val lineNumber: Int = e.stackTrace[0].lineNumber
            val ste = StackTraceElement(className, methodName, fileName, lineNumber)
            // runCatching catches a failed Class.forName, and the literal class name is used
            // instead.
            val baseContinuationImplClassName: String? = runCatching {
                Class.forName("kotlin.coroutines.jvm.internal.BaseContinuationImpl").canonicalName
            }.getOrElse { "kotlin.coroutines.jvm.internal.BaseContinuationImpl" }
            val stackTraceRecoveryClassName: String? = runCatching {
                // If reading this class's canonical name throws, the literal StackTraceRecoveryKt
                // name is used instead.
                CoroutineDebugSetup::class.java.canonicalName
            }.getOrElse { "kotlinx.coroutines.internal.StackTraceRecoveryKt" }
        }
    }
}
