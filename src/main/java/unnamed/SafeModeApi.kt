/*
 * Declares two suspend HTTP calls: a GET to a caller-given URL returning a CrashGuide, and a POST
 * of an AttestRequest to v1/app_integrity returning a DeviceIntegrityResponse.
 */
package unnamed

import com.rennovel.safemode.service.AttestRequest
import com.rennovel.safemode.service.CrashGuide
import com.rennovel.safemode.service.DeviceIntegrityResponse

interface SafeModeApi {
    @GetRequest
    suspend fun fetchCrashGuide(@TargetUrl url: String): CrashGuide

    @PostRequest(value = "v1/app_integrity")
    suspend fun attestAppIntegrity(
        @RequestPayload body: AttestRequest,
    ): DeviceIntegrityResponse
}
