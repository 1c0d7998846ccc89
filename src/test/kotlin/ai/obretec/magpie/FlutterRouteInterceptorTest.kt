package ai.obretec.magpie

import android.os.Looper
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.launcher._ARouter
import com.rennovel.vlogger.android.activity.RennovelFlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class FlutterRouteInterceptorTest {
    @Test
    fun flutterPathsOpenFlutterPagesAndOtherPathsContinue() {
        // The app's start set up FlutterBoost and the router (VloggerInitializer's BaseRouterInitializer); the home page is open.
        val activity = AppProcess.launchMain()!!
        for (i in 0 until 200) if (_ARouter.interceptorService == null) Thread.sleep(25)

        var result = ""
        val callback = object : InterceptorCallback {
            override fun onContinue(postcard: Postcard) { result = "continue ${postcard.path}" }
            override fun onInterrupt(exception: Throwable) { result = "interrupt" }
        }
        _ARouter.interceptorService.doInterceptions(Postcard("/native/page", "native"), callback)
        assertEquals("continue /native/page", result)

        // "/flutter/home" is in the route table (the interceptor added the Flutter groups) and opens "/home".
        val postcard = Postcard("/flutter/home", "flutter")
        postcard.extras.putInt("REQUEST_CODE_KEY", 5)
        postcard.extras.putSerializable("NEXT_FLUTTER_ROUTE_OPTION_KEY", hashMapOf("from" to "test"))
        postcard.navigation(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RennovelFlutterActivity::class.java.name, page.intent.component!!.className)
        assertEquals(5, page.requestCode)
        assertEquals("/home", page.intent.getStringExtra("url"))
        assertEquals(hashMapOf("from" to "test"), page.intent.getSerializableExtra("url_param"))
        // The interceptor interrupted ARouter's own navigation: the Flutter page is the only activity started.
        assertEquals("/home", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // Popping the native pages starts the Flutter activity with the next route instead.
        postcard.extras.putBoolean("POP_ALL_NATIVE_PAGE_KEY", true)
        _ARouter.interceptorService.doInterceptions(postcard, callback)
        assertEquals("interrupt", result)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("/home", next.getStringExtra("NEXT_FLUTTER_ROUTE_KEY"))
        assertEquals(hashMapOf("from" to "test"), next.getSerializableExtra("NEXT_FLUTTER_ROUTE_OPTION_KEY"))
    }
}
