// Stand-in for media3's DataSpec (androidx.media3:media3-datasource): which bytes of which uri to open.
package androidx.media3.datasource

import android.net.Uri

class DataSpec @JvmOverloads constructor(@JvmField val uri: Uri, @JvmField val position: Long = 0L)
