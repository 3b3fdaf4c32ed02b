/*
 * Robolectric tests of the buy screen and the WeChat pay reply, run against the shared stub
 * server. Each test first logs in by phone through TestServer and resets the App companion flags
 * that the buy screen reads; those flags are global, so values left by an earlier test would leak
 * in. open() builds the screen and waits until the price list reply has filled the plan prices.
 * The tests tap views by id and check the results through Robolectric shadows: started activities,
 * result codes, toasts and dialogs.
 */
package com.ellevan.chengyu.ui.pay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.TestServer
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.*
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.market.AppPrefs
import com.ellevan.chengyu.ui.LoginWXActivity
import com.ellevan.chengyu.ui.main.MainActivity
import com.ellevan.chengyu.wxapi.WXPayEntryActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuyActivityTest {
    @Before
    fun setUp() {
        // The login gives App.sUserInfoEntity a userId that the stub server knows, so the screen's
        // login check passes and later queries find that user.
        TestServer.loginAs("13800000001")
        App.sCouponConverted = false
        App.sOrderType = ""
        // Kept off so its dialog stays out of the way; only noBuyAlertShowsUntilDontRemind turns
        // it on.
        App.sShowNoBuyAlert = false
    }

    private fun open(): BuyActivity {
        val a = Robolectric.buildActivity(BuyActivity::class.java).setup().get()
        // The prices arrive on an OkHttp thread after the screen starts, so the test polls until
        // the third price text is no longer empty.
        TestServer.await { a.text(R.id.price_2_txt).isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return a
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * A plan is marked as picked by its background fill, read here as an ARGB int; the cast fails
     * on a view whose background is not a GradientDrawable.
     */
    private fun Activity.color(id: Int) = (findViewById<View>(id).background as GradientDrawable).color!!.defaultColor

    @Test
    fun loggedOutGoesToLoginAndCloses() {
        // Overrides the login from setUp, so the screen sees nobody logged in.
        AccountManager.getInstance().loginState = AccountManager.LoginStateEnum.NOLOGIN
        val a = Robolectric.buildActivity(BuyActivity::class.java).setup().get()
        assertEquals(LoginWXActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun plansShowAndPickingOneUpdatesPriceMarkAndValidity() {
        var a = open()
        // The third plan starts out picked, as the summary line shows.
        assertEquals("￥19.9 ￥39.9 ￥99.0", "${a.text(R.id.price_0_txt)} ${a.text(R.id.price_1_txt)} ${a.text(R.id.price_2_txt)}")
        assertEquals("99.0 有效期永久", a.text(R.id.price_txt) + " " + a.text(R.id.long_txt))
        a.click(R.id.price_0_layout)
        assertEquals("19.9 有效期31天", a.text(R.id.price_txt) + " " + a.text(R.id.long_txt))
        assertEquals(0xFFFFD180.toInt(), a.color(R.id.price_0_layout))
        assertEquals(0xFFEEEEEE.toInt(), a.color(R.id.price_2_layout))
        assertFalse(a.findViewById<View>(R.id.btn_get_coupon).isClickable)
        // A redeemed coupon: the third plan costs 9.9 and the coupon entries hide.
        App.sCouponConverted = true
        // The screen is opened again so that it reads the coupon flag anew.
        a = open()
        assertEquals("￥9.9", a.text(R.id.price_2_txt))
        assertEquals(View.GONE, a.findViewById<View>(R.id.coupon_layout).visibility)
        a.click(R.id.price_1_layout)
        // Picking a different plan and then the third one again shows that the summary uses the
        // coupon price, not the listed price.
        a.click(R.id.price_2_layout)
        assertEquals("9.9 有效期永久", a.text(R.id.price_txt) + " " + a.text(R.id.long_txt))
    }

    @Test
    fun payNeedsWechatThenPlacesAnOrderOncePerTwoSeconds() {
        val a = open()
        // Robolectric's package manager starts without the WeChat app, so this tap only shows the
        // message.
        a.click(R.id.pay_btn)
        assertEquals("手机中未安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast())
        val pm = shadowOf(a.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature("00")) })
        a.click(R.id.pay_btn)
        // Without WeChat a tap that got through would show the message again: this one is dropped.
        pm.removePackage("com.tencent.mm")
        // Clearing the toast first means the null check below shows that the third tap produced no
        // toast at all.
        ShadowToast.reset()
        a.click(R.id.pay_btn)
        assertNull(ShadowToast.getTextOfLatestToast())
        // The server placed the order; its fields went to the SDK's PayReq.
        TestServer.await { App.sOrderType == "vip" }
    }

    @Test
    fun noBuyAlertShowsUntilDontRemind() {
        App.sShowNoBuyAlert = true
        open()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is NoAlertDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.no_alert).performClick()
        // The don't-remind tap stores this pref, which keeps the alert away on the next open even
        // though sShowNoBuyAlert is still true.
        assertTrue(AppPrefs.getBoolean("alloned_nobuy_noalert", false))
        ShadowDialog.reset()
        open()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun backReturnsOkAndMainOffersExitCouponToNonVip() {
        val a = open()
        a.click(R.id.back_img)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val buy = Intent(main, BuyActivity::class.java)
        main.startActivityForResult(buy, 1001)
        // Handing the OK result back to main for request 1001 is what brings up the exit coupon
        // dialog.
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, null)
        assertTrue(ShadowDialog.getLatestDialog() is ExitCouponDialog)
        // A VIP user is not offered the coupon.
        ShadowDialog.reset()
        // sIsVip reads the validity time, so a time one day ahead makes the user VIP.
        App.sUserInfoEntity.data.userValidityTime = System.currentTimeMillis() + 86400000
        main.startActivityForResult(buy, 1001)
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, null)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun payReplyBringsMainIsBuyOkAndRefreshesTheUser() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val userId = App.sUserInfoEntity.data.userId
        // The userId is kept so that the later info query still finds this user; the nickname
        // exists only locally.
        App.sUserInfoEntity = Gson().fromJson("{data:{userId:'$userId',nickname:'旧名字'}}", UserInfoEntity::class.java)
        controller.get().myFragment!!.refreshUserInfo()
        val nickname = controller.get().findViewById<TextView>(R.id.nickname_txt)
        assertEquals("旧名字", "${nickname.text}")
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // errCode 0 is the WeChat SDK's success code.
        wx.onResp(PayResp().apply { errCode = 0 })
        val reply = shadowOf(wx).nextStartedActivity
        assertEquals(MainActivity::class.java.name, reply.component!!.className)
        assertTrue(reply.getBooleanExtra("isBuyOk", false) && wx.isFinishing)
        // The user's info is queried again and the my page shows it.
        controller.newIntent(reply)
        // The local nickname is gone once the refetched user info replaces it and the my page
        // redraws; this reply leaves it empty.
        TestServer.await { nickname.text.isEmpty() }
        // A cancel only shows a message, and closes too.
        val cancelled = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // -2 is the SDK's user-cancel code.
        cancelled.onResp(PayResp().apply { errCode = -2 })
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast())
        assertTrue(cancelled.isFinishing && shadowOf(cancelled).nextStartedActivity == null)
    }
}
