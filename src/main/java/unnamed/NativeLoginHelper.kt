/*
 * A Facebook PlatformServiceClient that passes all constructor arguments to its superclass and
 * adds nothing to the request bundle.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.facebook.internal.PlatformServiceClient

class NativeLoginHelper(
   context: Context,
   first: Int,
   second: Int,
   third: Int,
   primaryText: String,
   secondaryText: String?
): PlatformServiceClient(context, first, second, third, primaryText, secondaryText) {

   override fun populateRequestBundle(data: Bundle) {
   }
}
