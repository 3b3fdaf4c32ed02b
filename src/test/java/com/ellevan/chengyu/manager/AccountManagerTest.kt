/*
 * Tests AccountManager and PayManager against the stub server shared through TestServer. Each test
 * starts logged out, with an empty user info and a fresh plain Activity. redeem wraps a
 * callback-style call: Result stores 200 on success or the error code, and TestServer.await idles
 * the main looper until that value is non-zero. After each test base.url is reset to the stub,
 * because failedCallBecomes502 points it at a dead port.
 */
package com.ellevan.chengyu.manager

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import com.ellevan.chengyu.App
import com.ellevan.chengyu.TestServer
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.CodeCheckDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

/** The client rules that the screens rest on, against the in-process stub server. */
@RunWith(RobolectricTestRunner::class)
class AccountManagerTest {
    private val am = AccountManager.getInstance()
    private lateinit var activity: Activity
    /**
     * One day in milliseconds, 86,400,000, used to set code expiry times.
     */
    private val day = 24L * 60 * 60 * 1000

    /** Records what a redemption's callback got: 200 and the json, or the error code. */
    private class Result : AccountManager.QueryCodeCallback {
        /**
         * Volatile because the callback may write it on another thread while await polls it; 0
         * means no answer has arrived yet.
         */
        @Volatile var code = 0
        override fun querySuccess(json: String) { code = 200 }
        override fun queryError(msg: String, code: Int) { this.code = code }
    }

    private fun redeem(call: (AccountManager.QueryCodeCallback) -> Unit): Int {
        val result = Result()
        call(result)
        TestServer.await { result.code != 0 }
        return result.code
    }

    private fun clip(text: String) {
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(null, text))
    }

    @Before
    fun setUp() {
        TestServer.ensureStarted()
        // AccountManager is a shared instance that keeps its state between tests, so the login
        // state is reset directly.
        am.loginState = AccountManager.LoginStateEnum.NOLOGIN
        App.sUserInfoEntity = UserInfoEntity().apply { data = UserInfoEntity.DataBean() }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun restoreBaseUrl() {
        TestServer.ensureStarted()
    }

    @Test
    fun failedCallBecomes502() {
        // Binding port 0 and closing the socket gives a port that nothing listens on, so every
        // connection to it fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("base.url", "http://127.0.0.1:$closedPort/")
        // A failed connection is reported as 502 by both managers: as the code argument of a
        // redemption and as the message text of the price-list query.
        assertEquals(502, redeem { am.convertCoupon(activity, "CPAAAAAAAA", "u1", it) })
        var error: String? = null
        PayManager.getInstance().queryPriceList(activity, object : PayManager.QueryCallback {
            override fun querySuccess(json: String) {}
            override fun queryError(msg: String) { error = msg }
        })
        TestServer.await { error != null }
        assertEquals("502", error)
    }

    @Test
    fun eachRedemptionStatusReachesItsCallback() {
        val userId = TestServer.loginAs("13900000001")
        val server = TestServer.server
        val now = System.currentTimeMillis()
        val vip = server.createVipCode(30, now + day)
        assertEquals(200, redeem { am.convertVipCode(activity, vip, it) })
        // Waits until the redeemed validity reaches App.sUserInfoEntity, which the redemption
        // callback updates, with a one-day margin below 30 days.
        TestServer.await { App.sUserInfoEntity.data.userValidityTime > now + 29 * day }
        // Redeeming the same VIP code a second time returns 2402.
        assertEquals(2402, redeem { am.convertVipCode(activity, vip, it) })
        assertEquals(200, redeem { am.convertCoupon(activity, server.createCouponCode(now + day), userId, it) })
        // A coupon whose expiry lies 1000 ms in the past returns 2401.
        assertEquals(2401, redeem { am.convertCoupon(activity, server.createCouponCode(now - 1000), userId, it) })
        // A VIP code is no coupon.
        assertEquals(2404, redeem { am.convertCoupon(activity, vip, userId, it) })
    }

    @Test
    fun autoCheckSkipsTextThatIsNoCode() {
        val vip = TestServer.server.createVipCode(30, System.currentTimeMillis() + day)
        TestServer.loginAs("13900000002")
        // A request would answer 2404 and show a dialog.
        clip("画蛇添足")
        am.checkAutoVipCode(activity, null)
        am.checkAutoCoupon(activity, null)
        clip(TestServer.server.createCouponCode(System.currentTimeMillis() + day))
        am.checkAutoVipCode(activity, null)
        // Twenty-five rounds of 20 ms give any request about half a second to show a dialog before
        // the check below.
        repeat(25) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // No dialog means that neither the plain text nor the coupon code, seen by the VIP check,
        // led to a request.
        assertNull(ShadowDialog.getLatestDialog())
        // Logged out, a VIP code asks to log in instead of being redeemed.
        am.loginState = AccountManager.LoginStateEnum.NOLOGIN
        clip(vip)
        am.checkAutoVipCode(activity, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() is CodeCheckDialog)
        // The clipped code is expected to be kept in App.clipValue while the login dialog shows.
        assertEquals(vip, App.clipValue)
    }
}
