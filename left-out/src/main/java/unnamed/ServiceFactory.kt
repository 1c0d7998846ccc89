package unnamed

import android.os.Build
import java.util.Objects
import kotlin.jvm.internal.Lambda

class ServiceFactory(
    @JvmField val type: Int
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Types 3 and 6 build fresh instances each call, whereas 0 and 1 return the shared values in
     * u39.f and u39.g.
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

    fun createBiService(): ae0 {
        when (type) {
            // Only type 0 reuses the cached service; every other type reaching here builds a new
            // client and adapter.
            0 -> return u39.f.value as ae0
            else -> {
                val clientBuilder = mr5()
                // Request logging is attached only while ur1.b is set.
                if (ur1.b) {
                    val loggingInterceptor = ru3(px2())
                    loggingInterceptor.c = qu3.BASIC
                    clientBuilder.a(loggingInterceptor)
                }
                val client = nr5(clientBuilder)
                val retrofitBuilder = ws6()
                retrofitBuilder.a = client
                val endPoint = u39.m
                retrofitBuilder.a(endPoint)
                val adapter = ae5.c(fe5.d())
                retrofitBuilder.c.add(adapter)
                return retrofitBuilder.b().d(ae0::class.java) as ae0
            }
        }
    }

    fun createCloudService(): e19 {
        when (type) {
            1 -> return u39.g.value as e19
            else -> {
                val endPoint = u39.l
                val retrofitBuilder = ws6()
                retrofitBuilder.a(endPoint)
                val client = u39.p
                // Fails fast with this message when u39.p is unset, before the builder is used.
                Objects.requireNonNull(client, "client == null")
                retrofitBuilder.a = client
                val interceptor = nm5()
                retrofitBuilder.d.add(interceptor)
                val converterFactory = l17()
                retrofitBuilder.c.add(converterFactory)
                retrofitBuilder.c.add(ae5.c(fe5.d()))
                return retrofitBuilder.b().d(e19::class.java) as e19
            }
        }
    }

    override fun invoke(): Any? {
        when (type) {
            0 -> return createBiService()
            1 -> return createCloudService()
            2 -> {
                // The okhttp suffix is a fixed string and does not follow the library actually on
                // the classpath.
                return "VerbalCamera/" + ija.b + " (" + ija.c + "; build:" + ija.a +
                    "; Android " + Build.VERSION.RELEASE + ") okhttp/4.12.0"
            }
            3 -> return createBiService()
            4 -> {
                val loggingInterceptor = ru3(px2())
                loggingInterceptor.c = qu3.BASIC
                val eventListener = h54("general")
                // The listener's c is registered in u39.j before the client is built.
                u39.j.add(eventListener.c)
                val clientBuilder = mr5()
                // 200 MiB response cache
                clientBuilder.k = gr0(p03.a(), 209715200L)
                clientBuilder.a(s39())
                clientBuilder.a(loggingInterceptor)
                clientBuilder.a(wc1())
                clientBuilder.e = s9(eventListener, 25)
                val client = nr5(clientBuilder)
                val retrofitBuilder = ws6()
                retrofitBuilder.a = client
                // The base URL is fixed to localhost, whatever endpoint u39 holds.
                retrofitBuilder.a(l97.h("http://localhost/"))
                val converterFactory = l17()
                retrofitBuilder.c.add(converterFactory)
                val adapter = ae5.c(fe5.d())
                retrofitBuilder.c.add(adapter)
                return retrofitBuilder.b().d(yg3::class.java) as yg3
            }
            5 -> {
                val endPoint = u39.l
                val retrofitBuilder = ws6()
                retrofitBuilder.a(endPoint)
                val client = u39.p
                Objects.requireNonNull(client, "client == null")
                retrofitBuilder.a = client
                val interceptor = nm5()
                retrofitBuilder.d.add(interceptor)
                val converterFactory = l17()
                retrofitBuilder.c.add(converterFactory)
                val adapter = ae5.c(fe5.d())
                retrofitBuilder.c.add(adapter)
                // Type 5 builds the cm3 service only to hand it to InteropUtils.u; invoke then
                // returns null.
                InteropUtils.u(retrofitBuilder.b().d(cm3::class.java))
                return null
            }
            else -> return createCloudService()
        }
    }
}
