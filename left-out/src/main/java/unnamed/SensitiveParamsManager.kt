/*
 * Loads sensitive-parameter lists from the current application's settings into two shared fields:
 * the entry keyed _MTSDK_Default_ becomes defaultSensitiveParams, and every other key gets its own
 * set in sensitiveParamsScopes. The whole load is skipped when CrashGuard reports this object as
 * crashing, and any Throwable outside the parsing block goes to CrashGuard.handle.
 */
package unnamed

import java.util.HashMap
import java.util.HashSet

import org.json.JSONArray
import org.json.JSONObject

object SensitiveParamsManager
{
    var enabled = false
    var defaultSensitiveParams = HashSet<String>()
    var sensitiveParamsScopes = HashMap<String, HashSet<String>>()
    
    fun loadSensitiveParams()
    {
        if (CrashGuard.isCrashing(this)) { return }
        try
        {
            val bModel = AppSettingsManager
            val applicationId = AppContextProvider.applicationId()
            val ay = AppSettingsManager.getAppSettings(applicationId, false)
            // With no settings for the application, both fields keep their earlier contents.
            if (ay == null) { return }
            else
            {
                // A parse failure ends the loop silently and keeps the entries read before it.
                try {
                    // Both fields are replaced before parsing, so a reload discards earlier
                    // entries instead of merging with them.
                    defaultSensitiveParams = HashSet()
                    sensitiveParamsScopes = HashMap()
                    val s1: JSONArray? = ay.sensitiveParams
                    if (s1 != null && s1.length() != 0)
                    {
                        val length = s1.length()
                        if (length > 0)
                        {
                            var i = 0
                            while (true)
                            {
                                val jsonObject: JSONObject = s1.getJSONObject(i)
                                
                                val has = jsonObject.has("key")
                                val has2 = jsonObject.has("value")
                                // Entries missing key or value are skipped without stopping the
                                // loop; if a key repeats, the set read last wins.
                                if (has && has2)
                                {
                                    val string = jsonObject.getString("key")
                                    val jsonArray = jsonObject.getJSONArray("value")
                                    if (string != null && jsonArray != null)
                                    {
                                        val set = JsonUtils.toStringSet(jsonArray)
                                        if (set != null)
                                        {
                                            if (string == "_MTSDK_Default_") { defaultSensitiveParams = set }
                                            else
                                            {
                                                sensitiveParamsScopes[string] = set
                                            }
                                        }
                                    }
                                }
                                
                                val i2 = i + 1
                                // Length is positive here, so index 0 is always read and the loop
                                // ends after length - 1.
                                if (i2 >= length) { break }
                                
                                i = i2
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Malformed settings are ignored.
                }
            }
        }
        catch (e: Throwable) { CrashGuard.handle(this, e) }
    }
}
