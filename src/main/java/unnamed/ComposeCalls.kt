package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs composable content on a composer held by hand, as the compiled-form code holds it. The content is a
 * (Composer, Int) function once compiled; changed flags 0 make it compose rather than skip.
 */
@Suppress("UNCHECKED_CAST")
fun Composer.call(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(this, 0)
}

/** The same for composable content that gives a value (remember, collectAsState ...). */
@Suppress("UNCHECKED_CAST")
fun <T> Composer.callValue(content: @Composable () -> T): T = (content as (Composer, Int) -> T).invoke(this, 0)
