/*
 * Robolectric tests cover MainActivity's bottom bar, home page, record (history) page and my page,
 * with the VIP icon driven by the validity time in App.sUserInfoEntity. Before each test the user
 * info is replaced with an empty entity and the process-wide course history is cleared, then
 * MainActivity is launched against TestServer. One test instead points the base.url system
 * property at a local HttpServer so it can return empty banners and a failing course list.
 * Asynchronous loads are waited on with await, while delayed UI work is run by advancing the main
 * looper's clock.
 */
package com.ellevan.chengyu.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.chengyu.*
import com.ellevan.chengyu.TestServer.await
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.WechatVipDialog
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.ui.main.MainActivity
import com.ellevan.chengyu.view.NoScrollViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sun.net.httpserver.HttpServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun reset() {
        TestServer.ensureStarted()
        // A fresh entity with empty data gives no nickname and no validity time at test start.
        App.sUserInfoEntity = UserInfoEntity().apply { data = UserInfoEntity.DataBean() }
        // The history store is shared across tests, so clearing it keeps the counts asserted below
        // per test.
        Constant.courseListStore.historyList().clear()
    }

    /**
     * Returns the controller rather than the activity, so tests can drive pause/resume and
     * newIntent on it.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity
    /**
     * Pops the next started intent and throws if nothing was started.
     */
    private fun MainActivity.opened() = started().component!!.shortClassName
    /**
     * Videos and some links are started for a result, and those are read through this separate
     * queue rather than nextStartedActivity.
     */
    private fun MainActivity.played() = shadowOf(this).nextStartedActivityForResult
    private fun MainActivity.send(action: String) = LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action))
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * A validity time one minute in the future counts as VIP.
     */
    private fun vip() { App.sUserInfoEntity.data.userValidityTime = System.currentTimeMillis() + 60_000 }

    @Test
    fun barPagesBroadcastsAndVipIcon() {
        val c = launch()
        val a = c.get()
        val bar = a.findViewById<BottomNavigationView>(R.id.bottomView)
        a.tap(R.id.navigation_my)
        // While logged out, the record tab opens WeChat login and the bar stays on the my tab.
        a.tap(R.id.navigation_record)
        assertEquals(".ui.LoginWXActivity", a.opened())
        assertEquals(R.id.navigation_my, bar.selectedItemId)
        vip()
        // Runs a second of delayed main-thread work before the icon is checked.
        idle(1000)
        assertTrue(a.shown(R.id.img_getvip))
        // Tapping the icon opens the VIP help screen.
        a.tap(R.id.img_getvip)
        assertEquals(".ui.my.VipHelpActivity", a.opened())

        TestServer.loginAs("13900000001")
        // Once the login lands, the login link hides and the record tab moves the pager to page 1.
        await { !a.shown(R.id.login_txt) }
        a.tap(R.id.navigation_record)
        assertEquals(1, a.findViewById<NoScrollViewPager>(R.id.home_vp).currentItem)
        // LocalBroadcastManager delivers through a handler on the main looper, so idle(0) is
        // needed before the bar reflects each broadcast.
        a.send("ACIONT_JUMP_MY")
        idle(0)
        assertEquals(R.id.navigation_my, bar.selectedItemId)
        a.send("ACTION_JUMP_HOME")
        idle(0)
        assertEquals(R.id.navigation_home, bar.selectedItemId)
        // An expired validity time is not VIP: the icon stays.
        App.sUserInfoEntity.data.userValidityTime = System.currentTimeMillis() - 60_000
        // Pause then resume makes the screen read the validity time again; idle(1000) then runs
        // the delayed update.
        c.pause().resume()
        idle(1000)
        assertTrue(a.shown(R.id.img_getvip))
        vip()
        c.pause().resume()
        idle(1000)
        assertFalse(a.shown(R.id.img_getvip))
    }

    /** No banners: the free course is the banner; a failed list shows the placeholder, whose button reloads. */
    @Test
    fun homeFallbackReloadAndFirstVisitDialog() {
        // Port 0 takes any free port. The handler returns no banners, a day-free course, and code
        // 502 for every other path, so the course list fails.
        val fake = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        fake.createContext("/") { ex ->
            val body = when (ex.requestURI.path) {
                "/banner/list" -> """{"code":200,"data":[]}"""
                "/course/dayFree" -> """{"code":200,"data":{"courseId":"c3","courseName":"亡羊补牢","courseCoverImageUrl":"c","courseVideoUrl":"v3"}}"""
                else -> """{"code":502}"""
            }.toByteArray()
            // Headers with the exact body length must go before the body; closing the body stream
            // ends the exchange.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        fake.start()
        // Set before launch so the first loads go to the local server.
        System.setProperty("base.url", "http://127.0.0.1:${fake.address.port}/")
        val a = launch().get()
        val home = a.homeFragment!!
        await { a.text(R.id.tv_cource_name) == "亡羊补牢" && a.shown(R.id.placeholder_layout) }
        // The first visit shows a WechatVipDialog.
        assertTrue(ShadowDialog.getLatestDialog() is WechatVipDialog)
        // With no server banners, banner 0 opens the VIP help deep link.
        home.BannerImageFactory().createView(a, 0, "").performClick()
        assertEquals("scheme://com.ellevan.chengyu/VipHelpActivity", a.started().dataString)
        // Resetting lastClickTime stops the next banner click being dropped as a repeat.
        home.lastClickTime = 0
        // Banner 1 and the course card both play the free course, giving two starts for result,
        // each with videoUrl v3 and isfree true.
        home.BannerImageFactory().createView(a, 1, "").performClick()
        a.tap(R.id.cl_cource)
        for (i in 1..2) {
            val play = a.played()
            assertEquals("v3", play.intent.getStringExtra("videoUrl"))
            assertTrue(play.intent.getBooleanExtra("isfree", false))
        }
        // Both plays are of the same course, and the history holds it once.
        assertEquals("c3", Constant.courseListStore.historyList().single().courseId)

        // Restoring TestServer's base URL lets the placeholder's reload button fetch the full
        // course list of five rows.
        TestServer.ensureStarted()
        a.tap(R.id.btn_claim)
        await { home.bannersLoaded && a.list(R.id.rv_course).adapter!!.itemCount == 5 }
        assertFalse(a.shown(R.id.placeholder_layout))
        fake.stop(0)
        // A second launch shows no new dialog; the first-visit dialog appears only once.
        val dialogs = ShadowDialog.getShownDialogs().size
        launch()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun serverBannersOpenTheirTargets() {
        val a = launch().get()
        val home = a.homeFragment!!
        await { home.bannersLoaded && a.list(R.id.rv_course).childCount > 0 }
        fun banner(i: Int) {
            home.lastClickTime = 0
            home.BannerImageFactory().createView(a, i, "").performClick()
        }
        // Banner 0 is a link started for result with request code 1001, banner 1 a deep link, and
        // banner 2 a course video that is also recorded in history.
        banner(0)
        val link = a.played()
        assertEquals(1001, link.requestCode)
        assertEquals("scheme://com.ellevan.chengyu/BuyActivity", link.intent.dataString)
        banner(1)
        // resolveActivity maps the deep-link intent to the activity declared for it in the
        // manifest; the package prefix is removed to compare short names.
        assertEquals(".ui.my.VipHelpActivity", a.packageManager.resolveActivity(a.started(), 0)!!.activityInfo.name.removePrefix(a.packageName))
        banner(2)
        assertTrue(a.played().intent.getStringExtra("videoUrl")!!.endsWith("media/c2.mp4"))
        assertEquals("c2", Constant.courseListStore.historyList().single().courseId)
    }

    @Test
    fun courseRowPlaysIntoRecordPageKeptAcrossRestart() {
        TestServer.loginAs("13900000002")
        val a = launch().get()
        await { a.list(R.id.rv_course).childCount > 0 }
        a.tap(R.id.navigation_record)
        // With no history, the record page shows its empty view.
        assertTrue(a.shown(R.id.tv_empty))
        a.tap(R.id.navigation_home)
        a.list(R.id.rv_course).getChildAt(0).performClick()
        // Tapping the first row plays c1 and adds it to history, which the record page shows on
        // return.
        assertTrue(a.played().intent.getStringExtra("videoUrl")!!.endsWith("media/c1.mp4"))
        a.tap(R.id.navigation_record)
        idle(0)
        assertFalse(a.shown(R.id.tv_empty))
        assertEquals(1, a.list(R.id.rv_history).childCount)
        Thread.sleep(300)

        // As on a new install: logged out, then a login inside MainActivity loads the history.
        Constant.courseListStore.historyList().clear()
        AccountManager.getInstance().loginState = AccountManager.LoginStateEnum.NOLOGIN
        val b = launch().get()
        // Logging in after launch must load the server-side history into the cleared store.
        TestServer.loginAs("13900000002")
        await { Constant.courseListStore.historyList().isNotEmpty() }
        b.tap(R.id.navigation_record)
        idle(0)
        val row = b.list(R.id.rv_history).getChildAt(0)
        assertEquals("画蛇添足", row.findViewById<TextView>(R.id.tv_name).text)
        row.performClick()
        // History rows open the player with request code 1.
        assertEquals(1, b.played().requestCode)
        // A new play adds to that history, which a restart shows whole.
        b.tap(R.id.navigation_home)
        // Playing the second home row adds a second course.
        b.list(R.id.rv_course).getChildAt(1).performClick()
        Thread.sleep(300)
        // Emptying the local store first shows the two entries come back from the server on
        // launch, not from memory.
        Constant.courseListStore.historyList().clear()
        launch()
        await { Constant.courseListStore.historyList().size == 2 }
    }

    @Test
    fun myPageStatesAndEntries() {
        val c = launch()
        val a = c.get()
        // Logged out, the my page shows its placeholder name and VIP text.
        assertEquals("未登录", a.text(R.id.nickname_txt))
        assertEquals("未开通VIP", a.text(R.id.vip_txt))
        a.tap(R.id.login_txt)
        a.tap(R.id.convert_vip_txt)
        a.tap(R.id.about_txt)
        val opened = generateSequence { a.started() }.toList() // latest first
        assertEquals(listOf(".ui.my.AboutActivity", ".ui.LoginWXActivity", ".ui.LoginWXActivity"), opened.map { it.component!!.shortClassName })
        // The second entry is from the convert VIP tap, which sends a logged-out user to login
        // with origin vip and also stores that origin in App.sLoginFrom.
        assertEquals("vip", opened[1].getStringExtra("from"))
        assertEquals("vip", App.sLoginFrom)

        TestServer.loginAs("13900000003")
        // Setting a nickname through AccountManager updates the page once the server replies.
        AccountManager.getInstance().updateUserInfo("小明", "男", a, null)
        await { a.text(R.id.nickname_txt) == "小明" && !a.shown(R.id.login_txt) }
        a.tap(R.id.convert_vip_txt)
        assertEquals(".ui.my.ConvertVipActivity", a.opened())
        // A VIP code redeemed elsewhere shows once a purchase return queries the user info again.
        val code = TestServer.server.createVipCode(30, System.currentTimeMillis() + 60_000)
        // The callbacks do nothing; the test waits on App.sIsVip instead.
        AccountManager.getInstance().convertVipCode(a, code, object : AccountManager.QueryCodeCallback {
            override fun querySuccess(json: String) {}
            override fun queryError(msg: String, code: Int) {}
        })
        await { App.sIsVip }
        // Zeroing the local validity shows that the expiry text below comes from the fresh query
        // that isBuyOk triggers, not from the earlier value.
        App.sUserInfoEntity.data.userValidityTime = 0
        c.newIntent(Intent().putExtra("isBuyOk", true))
        // The expiry line begins "VIP 有效期至" followed by a year starting with 20.
        await { a.text(R.id.vip_txt).startsWith("VIP 有效期至 20") }
    }
}
