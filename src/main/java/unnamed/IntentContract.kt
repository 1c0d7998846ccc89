package unnamed

import android.content.Intent
import android.content.Context
import androidx.core.app.ActivityOptionsCompat

/**
 * Describes a request made through an [Intent]: how the [Intent] is built from the input
 * and how the result is turned into the output.
 *
 * @param I The type of the input required to launch.
 * @param O the return type of this operation.
 */
abstract class IntentContract<I, O> {

    /**
     * Optional options for launching this contract.
     *
     * @return `null` unless overridden.
     */
    open fun buildOptions(context: Context, input: I): ActivityOptionsCompat? {
        // A null return means the contract is launched without extra options.
        return null
    }

    /**
     * Create an [Intent] for the given [input].
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Convert a result code and [Intent] to O.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O?
}
