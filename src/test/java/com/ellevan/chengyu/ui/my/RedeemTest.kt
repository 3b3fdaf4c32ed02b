/*
 * Robolectric tests cover redeeming coupon and VIP codes, typed by hand or taken from the
 * clipboard, against codes created on TestServer. Before each test a fixed phone is logged in and
 * App.sCouponConverted is cleared, then each case is checked by the toast or dialog it leads to.
 * Results arrive after a server round trip, so helpers poll with TestServer.await. Failure paths
 * point base.url at port 1 on the local host so requests fail, then restore TestServer with
 * ensureStarted.
 */
package com.ellevan.chengyu.ui.my

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.TestServer
import com.ellevan.chengyu.dialog.*
import com.ellevan.chengyu.ui.main.MainActivity
import com.ellevan.chengyu.ui.pay.BuyActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RedeemTest {
    /**
     * A getter, so each use reads the current server.
     */
    private val server get() = TestServer.server
    private val day = 86400000L
    /**
     * A getter, so each use is one day after the moment it is read; later - 2 * day is therefore a
     * day in the past.
     */
    private val later get() = System.currentTimeMillis() + day

    @Before
    fun setUp() {
        TestServer.loginAs("13800000002")
        // This flag decides whether the return from BuyActivity shows the exit offer.
        App.sCouponConverted = false
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Lets ConvertCouponActivity's 1 s double-tap window pass.
    private fun space() = Thread.sleep(1000)

    /**
     * Types the code and taps convert; an empty string exercises the empty-input case.
     */
    private fun Activity.enter(code: String) {
        findViewById<EditText>(R.id.code_edit).setText(code)
        click(findViewById(R.id.convert_btn))
    }

    /**
     * Throws if the view was not found.
     */
    private fun click(v: View?) = v!!.performClick()

    private fun toast(text: String) = TestServer.await { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Waits until the latest dialog is a showing T and returns it; reified T makes the is check
     * possible at runtime.
     */
    private inline fun <reified T : Dialog> dialog(): T {
        TestServer.await { ShadowDialog.getLatestDialog().let { it is T && it.isShowing } }
        return ShadowDialog.getLatestDialog() as T
    }

    private fun clip(text: String) = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)
            as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))

    @Test
    fun couponByHand() {
        val a = Robolectric.buildActivity(ConvertCouponActivity::class.java).setup().get()
        a.enter("")
        // An empty code gives no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast())
        space()
        a.enter("abc")
        assertEquals("请输入正确的优惠券！", ShadowToast.getTextOfLatestToast())
        // A second tap within 1 s is dropped.
        ShadowToast.reset()
        a.enter("abc")
        assertNull(ShadowToast.getTextOfLatestToast())
        // A code that expired a day ago and one that does not exist each get their own server
        // message.
        for ((code, message) in listOf(server.createCouponCode(later - 2 * day) to "优惠券已过期", "CPNOSUCH0" to "优惠券不存在")) {
            space()
            a.enter(code)
            toast(message)
        }
        val code = server.createCouponCode(later)
        space()
        a.enter(code)
        // A valid coupon shows PayPromptDialog; paying starts BuyActivity, marks the coupon
        // converted and finishes the screen.
        click(dialog<PayPromptDialog>().findViewById(R.id.btn_pay))
        val buy = shadowOf(a).nextStartedActivity
        assertEquals(BuyActivity::class.java.name, buy.component!!.className)
        assertTrue(App.sCouponConverted && a.isFinishing)
        space()
        // Redeeming the same coupon again is refused by the server.
        a.enter(code)
        toast("优惠券已被兑换")
        // Back from BuyActivity: the exit offer shows only when no coupon was redeemed.
        ShadowDialog.reset()
        // The flag is still set from the redeemed coupon, so no dialog appears.
        shadowOf(a).receiveResult(buy, Activity.RESULT_OK, null)
        assertNull(ShadowDialog.getLatestDialog())
        App.sCouponConverted = false
        // Starting again with request code 1001 and the flag cleared gives a result that the
        // screen answers with ExitCouponDialog.
        a.startActivityForResult(buy, 1001)
        shadowOf(a).receiveResult(buy, Activity.RESULT_OK, null)
        assertTrue(ShadowDialog.getLatestDialog() is ExitCouponDialog)
    }

    @Test
    fun vipCodeByHand() {
        val before = App.sUserInfoEntity.data.userValidityTime
        val a = Robolectric.buildActivity(ConvertVipActivity::class.java).setup().get()
        val code = server.createVipCode(30, later)
        a.enter(code)
        val dialog = dialog<VipCodeDialog>()
        // A 30-day code adds at least 30 days to the previous validity.
        assertTrue(App.sUserInfoEntity.data.userValidityTime >= before + 30 * day)
        a.enter(code)
        toast("兑换码已被兑换")
        // With requests failing, the screen shows the code_useless string.
        System.setProperty("base.url", "http://127.0.0.1:1/")
        a.enter(code)
        toast(a.getString(R.string.code_useless))
        // Restores TestServer's base URL for the steps and tests that follow.
        TestServer.ensureStarted()
        // The dialog's button leaves for the my page.
        click(dialog.findViewById(R.id.btn_viptime))
        assertTrue(a.isFinishing)
    }

    @Test
    fun clipboardCodesRedeemOnResume() {
        val before = App.sUserInfoEntity.data.userValidityTime
        val used = server.createVipCode(7, later)
        clip(used)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(500)
        // MainActivity checks the clipboard on start; after 500 ms a VipTimeDialog confirms the
        // 7-day code was redeemed.
        dialog<VipTimeDialog>()
        assertTrue(App.sUserInfoEntity.data.userValidityTime >= before + 7 * day)
        val help = Robolectric.buildActivity(VipHelpActivity::class.java).setup()
        idle(500)
        // Each call clears dialogs, puts text on the clipboard and cycles VipHelpActivity through
        // pause and resume, which checks the clipboard again.
        fun resume(text: String) {
            ShadowDialog.reset()
            clip(text)
            help.pause().resume()
            idle(500)
        }
        resume(used)
        // The already used code now gives VipTimeDialog2.
        dialog<VipTimeDialog2>()
        for ((code, message) in listOf(server.createVipCode(1, later - 2 * day) to "兑换码已过期", "VPNOSUCH01" to "兑换码不存在")) {
            resume(code)
            assertEquals(message, dialog<CodeResultDialog>().findViewById<TextView>(R.id.msg_txt).text.toString())
        }
        resume("就是一段普通文字")
        // Plain text that is not a code shows no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        System.setProperty("base.url", "http://127.0.0.1:1/")
        resume(server.createVipCode(1, later))
        TestServer.ensureStarted()
        // When the check fails, the code is offered in ClipExchangeDialog, whose add button opens
        // the manual convert screen.
        click(dialog<ClipExchangeDialog>().findViewById(R.id.btn_add))
        assertEquals(ConvertVipActivity::class.java.name, shadowOf(help.get()).nextStartedActivity.component!!.className)
        // Coupons are checked on the coupon screen.
        val coupon = server.createCouponCode(later)
        clip(coupon)
        val convert = Robolectric.buildActivity(ConvertCouponActivity::class.java).setup()
        idle(500)
        // The coupon screen checks the clipboard on start and offers payment for a valid coupon;
        // after a resume it reports the same coupon as already redeemed.
        dialog<PayPromptDialog>()
        clip(coupon)
        convert.pause().resume()
        idle(500)
        toast("此优惠券已被兑换过")
    }

    @Test
    fun helpScreens() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("scheme://com.ellevan.chengyu/VipHelpActivity"))
        val app = RuntimeEnvironment.getApplication()
        // The custom-scheme deep link resolves to VipHelpActivity through the manifest.
        assertEquals(VipHelpActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val help = Robolectric.buildActivity(VipHelpActivity::class.java, link).setup().get()
        // ExitCouponDialog's coupon button opens CouponHelpActivity.
        click(ExitCouponDialog(help, null).apply { show() }.findViewById(R.id.btn_getcoupon))
        val next = shadowOf(help).nextStartedActivity
        assertEquals(CouponHelpActivity::class.java.name, next.component!!.className)
        val coupon = Robolectric.buildActivity(CouponHelpActivity::class.java, next).setup().get()
        // The back image finishes both help screens.
        for (a in listOf(help, coupon)) {
            click(a.findViewById(R.id.back_img))
            assertTrue(a.isFinishing)
        }
    }
}
