// Stand-in for the Facebook SDK's init provider: initializes the SDK when the app starts.
package com.facebook.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.facebook.FacebookSdk

class FacebookInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // An exception from sdkInitialize escapes and fails app start, while the SDK's provider
        // catches and logs it.
        FacebookSdk.sdkInitialize(context!!)
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
