/*
 * Runnable that, when run, passes its ConvertCouponActivity to the automatic coupon check of
 * AccountManager.getInstance().
 */
package com.ellevan.chengyu.ui.my

import com.ellevan.chengyu.manager.AccountManager

internal class CouponAutoCheckTask(private val activity: ConvertCouponActivity) : Runnable {
    override fun run() {
        AccountManager.getInstance().checkAutoCoupon(activity, CouponConvertCallback())
    }

    /**
     * Success and Error both do nothing, so any result is dropped.
     */
    class CouponConvertCallback : AccountManager.ConvertCodeCallback {
        override fun Success() { }
        override fun Error(msg: String, i: Int) { }
    }
}
