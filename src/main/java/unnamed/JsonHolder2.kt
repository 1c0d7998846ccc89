/*
 * Carries an app event's JSON string and settings through Java serialization, to be turned back
 * into an AppEvent when read.
 */
package unnamed

import java.io.ObjectStreamException
import java.io.Serializable
import org.json.JSONException
import com.facebook.appevents.AppEvent

class JsonHolder2(
    val jsonString: String,
    val flagOne: Boolean,
    val flagTwo: Boolean,
    val stringTwo: String?,
) : Serializable {
    // Replaces this holder with an AppEvent on deserialization.
    @Throws(JSONException::class, ObjectStreamException::class)
    private fun readResolve(): Any {
        return AppEvent(jsonString, flagOne, flagTwo, stringTwo)
    }

    companion object {
        /**
         * Fixed so that streams written earlier still match this class; changing it stops them
         * from being read.
         */
        private const val serialVersionUID: Long = 20160803001L
    }
}
