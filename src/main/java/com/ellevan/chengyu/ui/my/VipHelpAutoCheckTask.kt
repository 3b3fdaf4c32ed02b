/*
 * Runnable that, when run, sends its VipHelpActivity through checkAutoVipCode, the same call
 * VipAutoCheckTask makes.
 */
package com.ellevan.chengyu.ui.my

import com.ellevan.chengyu.manager.AccountManager

internal class VipHelpAutoCheckTask(private val activity: VipHelpActivity) : Runnable {
    override fun run() {
        AccountManager.getInstance().checkAutoVipCode(activity, VipHelpConvertCallback())
    }

    /**
     * Empty Success and Error bodies discard the result.
     */
    class VipHelpConvertCallback : AccountManager.ConvertCodeCallback {
        override fun Success() { }
        override fun Error(msg: String, i: Int) { }
    }
}
