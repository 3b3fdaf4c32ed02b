/*
 * Runnable that, when run, passes its ConvertVipActivity to the automatic VIP code check of
 * AccountManager.getInstance().
 */
package com.ellevan.chengyu.ui.my

import com.ellevan.chengyu.manager.AccountManager

internal class VipAutoCheckTask(private val activity: ConvertVipActivity) : Runnable {
    override fun run() {
        AccountManager.getInstance().checkAutoVipCode(activity, VipConvertCallback())
    }

    /**
     * Both callback methods are empty, so any outcome is ignored.
     */
    class VipConvertCallback : AccountManager.ConvertCodeCallback {
        override fun Success() { }
        override fun Error(msg: String, i: Int) { }
    }
}
