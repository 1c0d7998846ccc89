// Stand-in for the Facebook SDK's deferred app links: there is no server to hold one, so the fetch answers that there is none.
package com.facebook.applinks

import android.content.Context
import android.net.Uri
import com.facebook.FacebookSdk

class AppLinkData private constructor(val targetUri: Uri?) {
    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, applicationId: String?, completionHandler: CompletionHandler) {
            FacebookSdk.getExecutor().execute { completionHandler.onDeferredAppLinkDataFetched(null) }
        }
    }
}
