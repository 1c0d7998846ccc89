package unnamed

import com.rennovel.foundation.network.response.Diagnostics
import com.rennovel.foundation.log.Log
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/** The app's endpoints (on the server that Settings.serverUrl() names), its shared client and services. */
object NetworkServices {
    val apiEndpoint: HttpUrl get() = (Settings.serverUrl() + "api/").toHttpUrl()

    val biEndpoint: HttpUrl get() = (Settings.serverUrl() + "bi/").toHttpUrl()

    val client: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(HeadersInterceptor()).build() }

    val biService = lazy(ServiceFactory.apiServiceAlias)

    val cloudService = lazy(ServiceFactory.cloudServiceAlias)

    /** The diagnostics service that Koin hands out (DiagnosticsUploader.serviceLazy). */
    fun diagnosticsService(): DiagnosticsService = retrofit2.Retrofit.Builder().baseUrl(apiEndpoint).client(client)
        .addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create(JsonHolder.parser()))
        .build().create(DiagnosticsService::class.java)
}

/** BI upload: a chunk of stored events, one JSON document after another. */
interface BiApi {
    @POST("upload")
    fun upload(@Body body: RequestBody): Call<ResponseBody>
}

/** The API service whose calls are made from the Flutter side. */
interface CloudService

interface IpInfoApi {
    @GET
    suspend fun getIpInfo(@Url url: String): IpInfo
}

data class IpInfo(val ip: String? = null, val city: String? = null, val region: String? = null, val country: String? = null)

interface DiagnosticsService {
    @GET("diagnostics")
    suspend fun getDiagnostics(): Diagnostics
}

object ServiceRegistry {
    val ipInfoApiLazy = lazy { ServiceFactory.clientProvider() as IpInfoApi }
}

/** Asks the server which diagnostics it wants and applies them. */
object DiagnosticsRequest {
    fun process(service: DiagnosticsService) {
        ApplicationScope.scope.launch {
            try {
                IntelligenceAnalytics.applyDiagnostics(service.getDiagnostics())
            } catch (e: Exception) {
                Log.warn(Log.Tag.Diagnostic, "Diagnostics request failed: %s", e.toString())
            }
        }
    }
}

object BuildInfo {
    const val appName = "Magpie"
    const val versionName = "1.0"
    const val versionCode = 1
    const val build = "c9a6aff25"
}

/** The app's names in the Referer header: https://<subdomain>.android.<baseDomain>/<pathId>. */
object AppIdentity {
    const val subdomain = "magpie"
    const val pathId = "ai.obretec.magpie"
}
