package unnamed

import ai.obretec.magpie.AppProcess
import ai.obretec.magpie.AppRunner
import android.os.Looper
import com.android.billingclient.api.StandInPlayStore
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Job 4: from the app's start, the seven PaymentManagerPlugin calls, sent as Dart sends them, answered from the billing stand-in. */
@RunWith(AppRunner::class)
class PaymentsTest {
    /**
     * The engine is read when the test instance is built, so the router must already hold one; the
     * plugin is then looked up in that engine's registry.
     */
    private val engine = FlutterRouter.flutterEngine!!
    private val plugin = engine.plugins.get(FlutterPaymentPlugin::class.java) as FlutterPaymentPlugin

    @Before
    fun setUp() {
        StandInPlayStore.reset()
        StandInPlayStore.setProducts(
            """[{"productId":"coins","type":"inapp","title":"Coins","oneTimePurchaseOfferDetails":
               {"formattedPrice":"$0.99","priceAmountMicros":990000,"priceCurrencyCode":"USD"}},
               {"productId":"pro","type":"subs","title":"Pro","subscriptionOfferDetails":[
               {"basePlanId":"monthly","offerId":"trial","offerToken":"t1","offerTags":["free-trial-default"],"pricingPhases":[
                 {"formattedPrice":"Free","priceAmountMicros":0,"priceCurrencyCode":"USD","billingPeriod":"P1W"},
                 {"formattedPrice":"$4.99","priceAmountMicros":4990000,"priceCurrencyCode":"USD","billingPeriod":"P1M"}]},
               {"basePlanId":"monthly","offerToken":"t2","pricingPhases":[
                 {"formattedPrice":"$4.99","priceAmountMicros":4990000,"priceCurrencyCode":"USD","billingPeriod":"P1M"}]}]}]"""
        )
    }

    /**
     * A reply is a list. Tests read a success value at index 0 and compare an error reply as three
     * elements: code, message and details.
     */
    private fun call(method: String, vararg args: Any?): List<*> {
        var reply: Any? = null
        BasicMessageChannel(engine.dartExecutor.dartSide, "dev.flutter.pigeon.vs_in_app_purchase.PaymentManagerPlugin.$method", PaymentMessages.codec)
            .send(args.toList()) { reply = it }
        // The reply is delivered through the main looper, so the looper is idled on each pass for
        // up to 5 s; if nothing arrives, the cast of null at the return throws.
        val end = System.currentTimeMillis() + 5000
        while (reply == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        return reply as List<*>
    }

    /** The start opens the Flutter home page, which attaches its activity to the engine's plugins. */
    private fun attachActivity() {
        AppProcess.launchMain()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * An order for the pro subscription on the monthly plan; the tests derive variants of it with
     * copy by changing enableTrial, offerId and planId.
     */
    private val order = StoreOrder("o1", "pro", ProductType.SUBS, null, true, false, "42", null, null, null, null, null, null, "monthly")

    @Test
    fun paymentCallsAnswer() {
        // Before an activity is attached, a purchase is refused with NULL_ACTIVITY, so
        // attachActivity must run before any purchase can launch billing.
        assertEquals(listOf("5", "NULL_ACTIVITY", null), call("purchase", order))
        attachActivity()

        val coins = call("getProductDetails", listOf(ProductQuery("coins", ProductType.INAPP)))[0] as List<*>
        assertEquals(listOf("coins"), coins.map { (it as Product).productId })
        // a query for other ids answers with their products only, not with those cached before
        val products = call("getProductDetails", listOf(ProductQuery("pro", ProductType.SUBS)))[0] as List<*>
        // Both offers share the id "pro", so each comes back as its own Product; the plain offer
        // has a null offerId.
        assertEquals(setOf("pro" to "trial", "pro" to null), products.map { (it as Product).productId to it.offerId }.toSet())
        // The trial offer's first pricing phase is free for P1W, and that period is reported as
        // freeTrialPeriod.
        assertEquals("P1W", products.map { it as Product }.single { it.offerId == "trial" }.freeTrialPeriod)

        // The launched purchase is answered as PENDING, not SUCCESS.
        val purchase = call("purchase", order)[0] as PurchaseResult
        assertEquals(PurchaseStatus.PENDING, purchase.status)
        // With nothing owned, restore and revoke both answer with error code "8".
        assertEquals(listOf("8", null, null), call("restore"))
        assertEquals(listOf(null), call("showInAppMessage"))
        assertEquals(listOf("8", null, null), call("revoke"))
        assertEquals(listOf(null), call("setSandboxEnvironment", "sandbox"))
        assertEquals("sandbox", plugin.paymentManager.environment)

        // getLogs hands back the entries gathered so far and clears them, which is why the next
        // call returns an empty list.
        val logs = (call("getLogs")[0] as List<*>).map { (it as PaymentLog).state }
        assertTrue(logs.toString(), logs.containsAll(listOf("platform_purchase", "make_payment", "launch_billing", "purchase_result", "restore_error")))
        assertEquals(listOf(emptyList<Any>()), call("getLogs"))
    }

    @Test
    fun ownedPurchaseRestoresAndRevokesOnce() {
        attachActivity()
        // An empty query is answered with code "5" and "Query is empty".
        assertEquals(listOf("5", "Query is empty", null), call("getProductDetails", emptyList<Any>()))
        val granted = StandInPlayStore.grantPurchase("coins", "inapp")

        val restored = call("restore")[0] as RestoreResult
        assertEquals(PurchaseStatus.SUCCESS, restored.status)
        // Restore reports the owned product id with the exact token that grantPurchase returned.
        assertEquals(listOf(PurchaseRecord("coins", granted.purchaseToken, "", null)), restored.androidRestoredPurchases)
        assertEquals(PurchaseStatus.SUCCESS, (call("revoke")[0] as PurchaseResult).status)
        // The second revoke finds nothing left and errors, so one purchase is revoked only once.
        assertEquals(listOf("8", null, null), call("revoke"))
    }

    @Test
    fun subscriptionOfferFollowsTrialAndDefaultRules() {
        attachActivity()
        // Reads the offer from the launch_billing log entry: the second space-separated word of
        // its message. If nothing launched, the reply's first element is returned instead, which
        // is the error code. Because getLogs clears the log, only this purchase's entries are
        // seen.
        fun offerChosen(order: StoreOrder): Any? {
            val reply = call("purchase", order)
            val log = (call("getLogs")[0] as List<*>).map { it as PaymentLog }.lastOrNull { it.state == "launch_billing" }
            return log?.message?.split(" ")?.get(1) ?: reply[0]
        }
        assertEquals("t1", offerChosen(order))
        // With the trial disabled, the plain offer t2 is launched.
        assertEquals("t2", offerChosen(order.copy(enableTrial = false)))
        // An offerId that matches no offer falls back to t1, even though the trial is disabled.
        assertEquals("t1", offerChosen(order.copy(enableTrial = false, offerId = "gone")))
        // No "yearly" plan exists, so nothing launches and the error code "4" comes back.
        assertEquals("4", offerChosen(order.copy(planId = "yearly")))
    }
}
