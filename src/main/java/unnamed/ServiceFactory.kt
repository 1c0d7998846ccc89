/*
 * A zero-argument function object whose type, set by one of seven shared companion instances,
 * decides what invoke yields: a BiApi, a CloudService, a user-agent string, an IpInfoApi, or null
 * after diagnostics are requested. The Retrofit services parse JSON through JsonHolder.parser().
 * The cloud-style builders reuse NetworkServices.client and apiEndpoint, the BiApi builder makes
 * its own client against biEndpoint, and type 4 builds its own cached client.
 */
package unnamed

import android.os.Build
import java.io.File
import java.util.Objects
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import kotlin.jvm.internal.Lambda

/**
 * type is the only state. invoke and both create methods branch on it, and values outside 0 to 6
 * fall to the else branches, which build a fresh CloudService.
 */
class ServiceFactory(
    @JvmField val type: Int
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Types 3 and 6 build fresh instances each call, whereas 0 and 1 return the shared values in
     * NetworkServices.biService and NetworkServices.cloudService.
     */
    companion object {
        @JvmField val apiService = ServiceFactory(0)
        @JvmField val cloudService = ServiceFactory(1)
        @JvmField val userAgentProvider = ServiceFactory(2)
        @JvmField val apiServiceAlias = ServiceFactory(3)
        @JvmField val clientProvider = ServiceFactory(4)
        @JvmField val uploader = ServiceFactory(5)
        @JvmField val cloudServiceAlias = ServiceFactory(6)
    }

    /**
     * Any type other than 0 gets a new OkHttpClient and Retrofit instance on each call, with Moshi
     * as the only converter factory.
     */
    fun createBiService(): BiApi {
        when (type) {
            0 -> return NetworkServices.biService.value as BiApi
            else -> {
                val clientBuilder = OkHttpClient.Builder()
                // Request logging is attached only in debug builds.
                if (BuildConfigFlags.DEBUG) {
                    val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
                    loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                    clientBuilder.addInterceptor(loggingInterceptor)
                }
                val client = clientBuilder.build()
                val retrofitBuilder = Retrofit.Builder()
                retrofitBuilder.client(client)
                // This builder alone uses biEndpoint; the others here use apiEndpoint or
                // localhost.
                val endPoint = NetworkServices.biEndpoint
                retrofitBuilder.baseUrl(endPoint)
                val adapter = MoshiConverterFactory.create(JsonHolder.parser())
                retrofitBuilder.addConverterFactory(adapter)
                return retrofitBuilder.build().create(BiApi::class.java) as BiApi
            }
        }
    }

    /**
     * Every type except 1, including values outside the companion set that reach invoke's else
     * branch, gets a new Retrofit instance over the shared NetworkServices.client.
     */
    fun createCloudService(): CloudService {
        when (type) {
            1 -> return NetworkServices.cloudService.value as CloudService
            else -> {
                val endPoint = NetworkServices.apiEndpoint
                val retrofitBuilder = Retrofit.Builder()
                retrofitBuilder.baseUrl(endPoint)
                val client = NetworkServices.client
                // Fails fast with this message when the shared client is unset, before the builder is used.
                Objects.requireNonNull(client, "client == null")
                retrofitBuilder.client(client)
                // Scalars is added before Moshi because Retrofit asks converter factories in the
                // order added. String and primitive bodies are therefore handled as plain text,
                // and everything else goes to Moshi.
                val converterFactory = ScalarsConverterFactory.create()
                retrofitBuilder.addConverterFactory(converterFactory)
                retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(JsonHolder.parser()))
                return retrofitBuilder.build().create(CloudService::class.java) as CloudService
            }
        }
    }

    /**
     * Callers receive Any? and must cast to the type that matches the instance they used.
     */
    override fun invoke(): Any? {
        when (type) {
            0 -> return createBiService()
            1 -> return createCloudService()
            2 -> {
                // For example, versionName 1.2.3, versionCode 45, build 6 on Android 14 give the
                // prefix followed by "/1.2.3 (45; build:6; Android 14)" and the fixed okhttp
                // suffix.
                return "VerbalCamera/" + BuildInfo.versionName + " (" + BuildInfo.versionCode + "; build:" + BuildInfo.build +
                    "; Android " + Build.VERSION.RELEASE + ") okhttp/4.12.0"
            }
            3 -> return createBiService()
            4 -> {
                val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
                // Each type-4 invoke creates a new listener tagged "general" and adds its metrics,
                // so repeated calls add one entry to NetworkStats.metrics each time.
                val eventListener = NetworkMetricsListener("general")
                // The listener's metrics are registered in NetworkStats before the client is built.
                NetworkStats.metrics.add(eventListener.metrics)
                val clientBuilder = OkHttpClient.Builder()
                // 200 MiB response cache
                clientBuilder.cache(Cache(File(System.getProperty("java.io.tmpdir"), "http"), 209715200L))
                // OkHttp runs application interceptors in the order added, so logging sees each
                // request after HeadersInterceptor has handled it.
                clientBuilder.addInterceptor(HeadersInterceptor())
                clientBuilder.addInterceptor(loggingInterceptor)
                // The factory hands out this one listener for every call on the client, so all
                // calls report into the same metrics.
                clientBuilder.eventListenerFactory { eventListener }
                val client = clientBuilder.build()
                val retrofitBuilder = Retrofit.Builder()
                retrofitBuilder.client(client)
                // The base URL is fixed to localhost, whatever endpoint NetworkServices holds.
                retrofitBuilder.baseUrl("http://localhost/".toHttpUrl())
                val converterFactory = ScalarsConverterFactory.create()
                retrofitBuilder.addConverterFactory(converterFactory)
                val adapter = MoshiConverterFactory.create(JsonHolder.parser())
                retrofitBuilder.addConverterFactory(adapter)
                return retrofitBuilder.build().create(IpInfoApi::class.java) as IpInfoApi
            }
            5 -> {
                // Built like createCloudService's fresh branch, but the service created is
                // DiagnosticsService.
                val endPoint = NetworkServices.apiEndpoint
                val retrofitBuilder = Retrofit.Builder()
                retrofitBuilder.baseUrl(endPoint)
                val client = NetworkServices.client
                Objects.requireNonNull(client, "client == null")
                retrofitBuilder.client(client)
                val converterFactory = ScalarsConverterFactory.create()
                retrofitBuilder.addConverterFactory(converterFactory)
                val adapter = MoshiConverterFactory.create(JsonHolder.parser())
                retrofitBuilder.addConverterFactory(adapter)
                // Type 5 builds the diagnostics service only to request the diagnostics with it;
                // invoke then returns null.
                DiagnosticsRequest.process(retrofitBuilder.build().create(DiagnosticsService::class.java))
                return null
            }
            else -> return createCloudService()
        }
    }
}
