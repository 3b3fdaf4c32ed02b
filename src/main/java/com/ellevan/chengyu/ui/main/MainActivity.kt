/*
 * Hosts the three main pages (home, study history and my) in the home_vp pager, which is tied to
 * the bottom bar by BottomNavListener and BottomPageListener. onCreate builds the fragments and
 * adapter, loads the price list into App.sPriceEntity, initialises the study history and registers
 * a local receiver that lets other screens switch pages or refresh the user. onResume refreshes
 * the fragments, schedules the VIP icon task and, when App.needAutoVipCheck is set,
 * AutoVipCheckTask. The fragment fields are read by the listener and task classes, so they are
 * null until onCreate has run.
 */
package com.ellevan.chengyu.ui.main

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import common.utils.log.AppLog
import com.dotools.umlibrary.UMPostUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.bean.PriceEntity
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.ExitCouponDialog
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.manager.PayManager
import com.ellevan.chengyu.manager.StudyManager
import com.ellevan.chengyu.market.MarketPrompter
import com.ellevan.chengyu.ui.BaseActivity
import com.ellevan.chengyu.ui.LoginWXActivity
import com.ellevan.chengyu.ui.home.HomeFragment
import com.ellevan.chengyu.ui.my.MyFragment
import com.ellevan.chengyu.ui.my.VipHelpActivity
import com.ellevan.chengyu.ui.study.StudyHistoryFragment
import com.ellevan.chengyu.view.NoScrollViewPager
import com.tools.permissions.library.DOPermissions
import kotlin.system.exitProcess

class MainActivity : BaseActivity(),DOPermissions.DOPermissionsCallbacks {

    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Set by registerJumpReceiver and unregistered in onDestroy, which assumes it is non-null.
     */
    var receiver: BroadcastReceiver? = null
    var broadcastManager: LocalBroadcastManager? = null
    var pagerAdapter: MainPagerAdapter? = null
    var homeFragment: HomeFragment? = null
    var myFragment: MyFragment? = null
    var studyHistoryFragment: StudyHistoryFragment? = null
    val gson = Gson()

    /**
     * Created while the activity is built on the main thread, so every delayed task this screen
     * posts runs there: the market prompt, ShowVipIconTask and AutoVipCheckTask.
     */
    private val handler = Handler()


    /**
     * Uses LocalBroadcastManager, so only broadcasts sent within this app's process reach the
     * receiver. Action strings must match the senders' strings exactly.
     */
    fun registerJumpReceiver(){
        broadcastManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_JUMP_HOME")
        intentFilter.addAction("ACTION_UPDATE_USER")
        intentFilter.addAction("ACIONT_JUMP_MY")
        receiver = object: BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                AppLog.log("接收:${intent?.action}")
                // A null intent or an unknown action matches no branch and is ignored.
                when (intent?.action) {
                    "ACTION_JUMP_HOME" -> {
                        findViewById<NoScrollViewPager>(R.id.home_vp).setCurrentItem(0)
                    }
                    "ACTION_UPDATE_USER" -> {
                        myFragment?.refreshUserInfo()
                    }
                    "ACIONT_JUMP_MY" -> {
                        findViewById<NoScrollViewPager>(R.id.home_vp).setCurrentItem(3)
                    }
                }
            }
        }
        broadcastManager?.registerReceiver(receiver!!, intentFilter)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 schedules the market prompt half a second later whatever the result code,
        // because this check comes before the RESULT_OK return.
        if (requestCode == 1) {
            handler.postDelayed({
                MarketPrompter.showMarketPrompt(this)
            }, 500)
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // For request 1001 with RESULT_OK, a user without VIP is shown ExitCouponDialog, whose
        // onOk does nothing here.
        if (requestCode == 1001) {
            if (!App.sIsVip) {
                ExitCouponDialog(this, object : ExitCouponDialog.CouponCallback {
                    override fun onOk() {

                    }
                }).show()

            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        homeFragment = HomeFragment()
        myFragment = MyFragment()
        studyHistoryFragment = StudyHistoryFragment()
        findViewById<ImageView>(R.id.img_getvip).setOnClickListener {
            startActivity(Intent(this, VipHelpActivity::class.java))
            UMPostUtils.onEvent(this, "float_box_click")
        }
        // The list order sets the page indices (home 0, study history 1, my 2), which both
        // listeners rely on. The cast only changes the static type, and none of the three fields
        // was left null just above.
        val fragments = listOf(homeFragment, studyHistoryFragment, myFragment) as List<Fragment>
        pagerAdapter = MainPagerAdapter(fragments, supportFragmentManager)
        // A limit of 2 keeps all three pages alive, so their fragments are not torn down when
        // switching tabs.
        findViewById<NoScrollViewPager>(R.id.home_vp).offscreenPageLimit = 2
        findViewById<NoScrollViewPager>(R.id.home_vp).adapter = pagerAdapter
        val colorStateList = resources.getColorStateList(R.color.setting_btn_text_selector)
        findViewById<BottomNavigationView>(R.id.bottomView).itemTextColor = colorStateList
        // A null tint list makes the bar draw each icon in its own colours instead of tinting it.
        findViewById<BottomNavigationView>(R.id.bottomView).itemIconTintList = null
        findViewById<BottomNavigationView>(R.id.bottomView).setOnNavigationItemSelectedListener(BottomNavListener(this))
        findViewById<NoScrollViewPager>(R.id.home_vp).addOnPageChangeListener(BottomPageListener(this))
        // The parsed result is stored in App.sPriceEntity only when its data field is non-null.
        // Errors and empty data leave the earlier value in place.
        PayManager.getInstance().queryPriceList(this, object: PayManager.QueryCallback {
            override  fun querySuccess(json: String) {
                var priceEntity = gson.fromJson(json, PriceEntity::class.java)
                if (priceEntity?.data != null) {
                    App.sPriceEntity = priceEntity
                }
            }

            override fun queryError(msg: String) {

            }
        })
        StudyManager.getInstance().initHistoryList()
        registerJumpReceiver()
        UMPostUtils.onEvent(this, "fp_show")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Needs registerJumpReceiver to have run in onCreate. The process then exits, which ends
        // every other component with it.
        broadcastManager?.unregisterReceiver(receiver!!)
        exitProcess(0)
    }

    /**
     * Returns true for any login state other than NOLOGIN. For NOLOGIN, it starts LoginWXActivity
     * from cxt and returns false, so callers simply stop.
     */
    fun ensureLoggedIn(cxt: Context): Boolean {
        when (AccountManager.getInstance().loginState) {
            AccountManager.LoginStateEnum.NOLOGIN -> {
                startActivity(Intent(cxt, LoginWXActivity::class.java))
                return false
            }
            else -> {
                return true
            }
        }
    }

    fun scheduleRefresh() {
        // Each call posts a new ShowVipIconTask one second ahead and removes no earlier post, so
        // calls in quick succession run the task more than once.
        handler.postDelayed(ShowVipIconTask(this), 1000)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent flagged isBuyOk queries the user info again. On success, it reads
        // App.sUserInfoEntity and refreshes the home list and the my page. The try block swallows
        // exceptions thrown while starting the query.
        if (intent != null && intent.getBooleanExtra("isBuyOk", false)) {
            try {
                AppLog.log("isBuyOk")
                myFragment?.queryUserInfo(object : StudyManager.QueryCallback {
                    override fun querySuccess(json: String) {
                        val userInfoEntity: UserInfoEntity = App.sUserInfoEntity
                        AppLog.log("querySuccess:${userInfoEntity.isVip}")
                        homeFragment?.notifyAdapterSafely()
                        myFragment?.refreshUserInfo()
                    }
                    override fun queryError(msg: String) {
                    }
                })
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The refresh is skipped only when the activity's own intent has isBuyOk. onNewIntent does
        // not call setIntent, so this check keeps reading the launch intent, not a later isBuyOk
        // intent.
        if (intent != null && !intent.getBooleanExtra("isBuyOk", false)) {
            homeFragment?.notifyAdapterSafely()
            myFragment?.refreshUserInfo()
            studyHistoryFragment?.refreshHistory()
        }
        // Runs on every resume, whatever the isBuyOk flag says.
        scheduleRefresh()

        if (App.needAutoVipCheck) {
            handler.postDelayed(AutoVipCheckTask(this), 500)
        }
    }


}
