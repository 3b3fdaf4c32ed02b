/*
 * Robolectric tests drive the login flow screen by screen: the WeChat login screen, the WeChat
 * callback activity, phone captcha login, the user info screen that follows a new account, and the
 * VIP-code check dialog on the main screen. Before each test the shared TestServer is started and
 * the account is set logged out with App.skipFlag cleared, so no test relies on what an earlier
 * one left behind. Screens are built by launch, which turns string pairs into intent extras.
 * Outcomes are read back from toasts, the next started activity and App's static fields. Login and
 * captcha calls go through TestServer and finish off the main thread, so their results are polled
 * with TestServer.await rather than asserted at once.
 */
package com.ellevan.chengyu.ui

import android.app.Activity
import android.content.*
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.TestServer
import com.ellevan.chengyu.dialog.CodeCheckDialog
import com.ellevan.chengyu.dialog.LoginPromptDialog
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.manager.AccountManager.LoginStateEnum.*
import com.ellevan.chengyu.ui.Setting.MakeUserInfoActivity
import com.ellevan.chengyu.ui.main.AutoVipCheckTask
import com.ellevan.chengyu.ui.main.MainActivity
import com.ellevan.chengyu.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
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
class LoginTest {
    /**
     * AccountManager is a singleton and skipFlag lives on App, so both persist across tests in the
     * process; several tests assert on them after navigation and would see the previous test's
     * values without this reset.
     */
    @Before
    fun reset() {
        TestServer.ensureStarted()
        AccountManager.getInstance().loginState = NOLOGIN
        App.skipFlag = false
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned. Each pair
     * becomes one string extra, e.g. "phone" to "177..." is read back as getStringExtra("phone").
     */
    private fun <T : Activity> launch(c: Class<T>, vararg extras: Pair<String, String>) =
            Robolectric.buildActivity(c, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()
    /**
     * MakeUserInfoActivity takes both the phone and the login origin in from; from decides where a
     * save leads (see userInfoSaveRoutesByFrom).
     */
    private fun userInfo(phone: String, from: String) = launch(MakeUserInfoActivity::class.java, "phone" to phone, "from" to from)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * Pops the next intent this activity started, so each call consumes one; it returns null once
     * nothing more was started.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity
    /**
     * Short class names are relative to the package, e.g. ".ui.main.MainActivity", which is why
     * the expected targets below start with a dot.
     */
    private fun Activity.startedName() = started()?.component?.shortClassName
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Advances the paused main looper's clock by ms, running every posted or delayed task that
     * falls due in that span; the default 0 runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Gives the drawable resource a view's background was inflated from, used to check the gender
     * toggle's styling.
     */
    private fun bg(v: View) = shadowOf(v.background).createdFromResId

    @Test
    fun wechatScreenSkipPhoneAndWechatLogin() {
        // Skip opens the main screen and the phone link opens phone login, and each closes the
        // WeChat screen; a new screen is launched per pass because the previous one is finishing.
        for ((id, target) in listOf(R.id.skip_txt to ".ui.main.MainActivity", R.id.phone_txt to ".ui.LoginPhoneActivity")) {
            val a = launch(LoginWXActivity::class.java)
            a.tap(id)
            assertEquals(target, a.startedName())
            assertTrue(a.isFinishing)
        }
        // With no WeChat package installed, the tap only shows a toast and starts nothing.
        val a = launch(LoginWXActivity::class.java)
        a.tap(R.id.login_wx_layout)
        assertEquals("您还未安装微信客户端", toast())
        assertEquals(1, ShadowToast.shownToastCount())
        assertNull(a.started())
        // A WeChat package with the signature the SDK checks receives the auth request.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
                .apply { isAccessible = true }.get(null) as String
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig)) })
        a.tap(R.id.login_wx_layout)
        // The auth request reaches WeChat as an activity start aimed at its package, with the
        // requested scope carried in the extras.
        val req = a.started()
        assertEquals("com.tencent.mm", req.component!!.packageName)
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"))

        val wx = launch(WXEntryActivity::class.java)
        // A response with a non-zero errCode leaves the user logged out, shows the failure toast
        // and closes the callback activity.
        wx.onResp(SendAuth.Resp().apply { errCode = -2 })
        // Gives the callback's posted work 200 ms of looper time to run before the toast and state
        // are read.
        idle(200)
        assertEquals("微信登录失败", toast())
        assertEquals(NOLOGIN, AccountManager.getInstance().loginState)
        assertTrue(wx.isFinishing)
        // A new account goes on to its user info from the login's origin; a returning one just closes the screen.
        App.sLoginFrom = "pay"
        // Both passes send the same auth code. On the first pass the account is new and the screen
        // opens MakeUserInfoActivity with from = pay; on the second the account already exists and
        // nothing is started.
        for (next in listOf(MakeUserInfoActivity::class.java.name, null)) {
            val screen = launch(LoginWXActivity::class.java)
            // The callback activity is separate from the login screen; the login screen finishing
            // is how the test sees that it learned of the result.
            launch(WXEntryActivity::class.java).onResp(SendAuth.Resp().apply { code = "wx-auth-7"; errCode = 0 })
            // The login completes asynchronously through the test server, so the test polls until
            // both the screen has closed and the state is LOGIN.
            TestServer.await { screen.isFinishing && AccountManager.getInstance().loginState == LOGIN }
            val started = screen.started()
            assertEquals(next, started?.component?.className)
            // from is forwarded only when a next screen starts; next?.let yields null on the
            // returning pass, matching the missing intent.
            assertEquals(next?.let { "pay" }, started?.getStringExtra("from"))
        }
    }

    /**
     * Runs one request-then-submit cycle. Once the server confirms the code was sent, it reads the
     * issued captcha back from TestServer and enters it, appending "0" when wrong is set so it
     * cannot match. Toasts are reset first so the await cannot be satisfied by an earlier send's
     * toast.
     */
    private fun phoneLogin(a: Activity, phone: String, wrong: Boolean = false) {
        ShadowToast.reset()
        a.type(R.id.edit_phone, phone)
        a.tap(R.id.get_code_btn)
        TestServer.await { toast() == "验证码已发送" }
        a.type(R.id.edit_code, TestServer.server.lastCaptcha(phone) + if (wrong) "0" else "")
        a.tap(R.id.login_btn)
    }

    @Test
    fun phoneCaptchaLoginAndChecks() {
        val phone = "17707010001"
        App.sLoginFrom = "pay"
        val a = launch(LoginPhoneActivity::class.java)
        // An empty number and a ten-digit one are both rejected locally with the same toast.
        for (bad in listOf("", "1770701000")) {
            a.type(R.id.edit_phone, bad)
            a.tap(R.id.get_code_btn)
            assertEquals("请输入正确的手机号", toast())
        }
        a.type(R.id.edit_phone, phone)
        a.tap(R.id.login_btn)
        assertEquals("请输入验证码", toast())
        // Submitting with no code only toasts; lastCaptcha being null shows no captcha was ever
        // requested for this number.
        assertNull(TestServer.server.lastCaptcha(phone))
        phoneLogin(a, phone, wrong = true)
        TestServer.await { toast() == "验证码错误" }
        // A wrong code keeps the screen open so the user can try again.
        assertFalse(a.isFinishing)
        phoneLogin(a, phone)
        // The first correct login creates the account, so it continues to user info carrying the
        // phone and the pay origin set at the top of the test.
        TestServer.await { a.isFinishing }
        val next = a.started()
        assertEquals(MakeUserInfoActivity::class.java.name, next.component!!.className)
        assertEquals(phone, next.getStringExtra("phone"))
        assertEquals("pay", next.getStringExtra("from"))
        // A returning account goes back to the screen beneath.
        val b = launch(LoginPhoneActivity::class.java)
        phoneLogin(b, phone)
        TestServer.await { b.isFinishing }
        // The screen finishes without starting anything.
        assertNull(b.started())
    }

    @Test
    fun userInfoNameRulesAndGender() {
        // The user info screen is opened for an account already logged in through TestServer.
        TestServer.loginAs("17707010002")
        val a = userInfo("17707010002", "home")
        // Each invalid nickname gets its own toast: an empty name, one with a symbol, and one
        // ending in an emoji written as a UTF-16 surrogate pair.
        for ((name, msg) in listOf("" to "昵称不可为空", "a@b" to "名称中不可包含非法字符", "小明\uD83D\uDE00" to "名称中不可包含emoj表情")) {
            a.type(R.id.edit_name, name)
            a.tap(R.id.ok_btn)
            assertEquals(msg, toast())
        }
        val boy = a.findViewById<TextView>(R.id.txt_boy)
        val girl = a.findViewById<TextView>(R.id.txt_girl)
        a.tap(R.id.txt_girl)
        // The selected option gets white text and the other grey.
        assertEquals(listOf(Color.WHITE, Color.parseColor("#999999")), listOf(girl.currentTextColor, boy.currentTextColor))
        // Whichever gender is chosen takes the same selected background, make_user_info_boy_bg,
        // and the other switches to make_info_bg.
        assertEquals(listOf(R.drawable.make_user_info_boy_bg, R.drawable.make_info_bg), listOf(bg(girl), bg(boy)))
        a.tap(R.id.txt_boy)
        assertEquals(listOf(R.drawable.make_user_info_boy_bg, R.drawable.make_info_bg), listOf(bg(boy), bg(girl)))
    }

    @Test
    fun userInfoSaveRoutesByFrom() {
        val phone = "17707010003"
        TestServer.loginAs(phone)
        // Routing by origin: course returns to the caller with nothing started, pay goes to
        // BuyActivity, vip to ConvertVipActivity and home to MainActivity.
        for ((from, target) in listOf("course" to null, "pay" to ".ui.pay.BuyActivity", "vip" to ".ui.my.ConvertVipActivity", "home" to ".ui.main.MainActivity")) {
            // A save sets skipFlag, so it is cleared each pass; otherwise the check below would
            // pass on the previous pass's value.
            App.skipFlag = false
            val a = userInfo(phone, from)
            // The phone number is saved as the first nickname on creation.
            TestServer.await { App.sUserInfoEntity.data.nickname == phone }
            a.type(R.id.edit_name, "小明$from")
            a.tap(R.id.txt_girl)
            a.tap(R.id.ok_btn)
            assertEquals("成语课堂 欢迎您的加入!", toast())
            // The screen closes after a delay, so a second of looper time is run before checking.
            idle(1000)
            assertTrue(a.isFinishing && App.skipFlag)
            assertEquals(target, a.startedName())
            // The new nickname and sex reach App.sUserInfoEntity only after the server replies, so
            // the test waits on the nickname before reading sex.
            TestServer.await { App.sUserInfoEntity.data.nickname == "小明$from" }
            assertEquals("女", App.sUserInfoEntity.data.sex)
        }
    }

    @Test
    fun userInfoSkipAndClose() {
        TestServer.loginAs("17707010004")
        var a = userInfo("17707010004", "home")
        // Close leaves without starting anything and without setting skipFlag.
        a.tap(R.id.close_btn)
        assertTrue(a.isFinishing && !App.skipFlag)
        assertNull(a.started())
        a = userInfo("17707010004", "home")
        // Skip sets skipFlag and goes to MainActivity, passing the from origin on.
        a.tap(R.id.skip_txt)
        val next = a.started()
        assertTrue(a.isFinishing && App.skipFlag)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("home", next.getStringExtra("from"))
    }

    @Test
    fun codeCheckAndLoginPrompt() {
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // createVipCode(30, …) makes a code worth 30 days that expires a day (86,400,000 ms) from
        // now.
        clip.setPrimaryClip(ClipData.newPlainText(null, TestServer.server.createVipCode(30, System.currentTimeMillis() + 86_400_000)))
        // With this flag set, MainActivity looks for a clipboard code after start; 600 ms of
        // looper time lets that delayed check show a CodeCheckDialog.
        App.needAutoVipCheck = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(600)
        // Earlier dialogs stay in the shown-dialogs list after they close, so this takes the last
        // CodeCheckDialog that is still showing.
        fun codeCheck() = ShadowDialog.getShownDialogs().last { it is CodeCheckDialog && it.isShowing }
        var dialog = codeCheck()
        // Drops activities started during launch, so startedName reads only the one the dialog
        // starts.
        shadowOf(main).clearNextStartedActivities()
        // While logged out, the add button sends the user to WeChat login with origin home and
        // dismisses the dialog.
        dialog.findViewById<View>(R.id.btn_add).performClick()
        assertEquals(".ui.LoginWXActivity", main.startedName())
        assertEquals("home", App.sLoginFrom)
        assertFalse(dialog.isShowing)
        // Closing the code dialog while logged out opens a LoginPromptDialog; its login button
        // opens phone login and the abandon link starts nothing.
        for ((id, target) in listOf(R.id.login_convert_btn to ".ui.LoginPhoneActivity", R.id.abandon_txt to null)) {
            // Running AutoVipCheckTask directly reopens a CodeCheckDialog for each pass without
            // relaunching MainActivity.
            AutoVipCheckTask(main).run()
            idle()
            dialog = codeCheck()
            dialog.findViewById<View>(R.id.close_txt).performClick()
            val prompt = ShadowDialog.getLatestDialog() as LoginPromptDialog
            assertTrue(prompt.isShowing && !dialog.isShowing)
            prompt.findViewById<View>(id).performClick()
            assertFalse(prompt.isShowing)
            assertEquals(target, main.startedName())
        }
        // By the end, both the clipboard text and App.clipValue have been emptied.
        assertEquals("", clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("", App.clipValue)
    }
}
