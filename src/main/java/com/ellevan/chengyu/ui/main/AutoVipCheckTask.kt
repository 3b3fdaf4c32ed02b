/*
 * Runs two account checks against the main activity through AccountManager, one for an automatic
 * VIP code and one for an automatic coupon, each with its own callback. MainActivity posts this
 * task 500 ms after onResume whenever App.needAutoVipCheck is set. On success, both checks refresh
 * the user info and move the pager back to page 0. Errors from either check are ignored.
 */
package com.ellevan.chengyu.ui.main

import com.ellevan.chengyu.R
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.view.NoScrollViewPager

class AutoVipCheckTask(private val activity: MainActivity) : Runnable {
    override fun run() {
        AccountManager.getInstance()
            .checkAutoVipCode(activity, object : AccountManager.ConvertCodeCallback {
                override fun Success() {
                    // 刷新状态
                    activity.myFragment?.refreshUserInfo()
                    activity.homeFragment?.notifyAdapterSafely()
                    // Only the VIP-code success also refreshes the home list and, through
                    // scheduleRefresh, posts ShowVipIconTask to run one second later.
                    activity.scheduleRefresh()
                    activity.findViewById<NoScrollViewPager>(R.id.home_vp)!!.currentItem = 0
                }

                override fun Error(msg: String, code: Int) {
                }
            })
        AccountManager.getInstance()
            .checkAutoCoupon(activity, object : AccountManager.ConvertCodeCallback {
                override fun Success() {
                    activity.myFragment?.refreshUserInfo()
                    activity.findViewById<NoScrollViewPager>(R.id.home_vp)!!.currentItem = 0
                }

                override fun Error(msg: String, code: Int) {
                }
            })
    }
}
