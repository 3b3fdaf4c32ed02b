package com.ellevan.chengyu.ui.my

import com.ellevan.chengyu.dialog.VipCodeDialog

/**
 * VipCodeDialog's exchange action: closes ConvertVipActivity so the my page shows.
 */
class ConvertVipCodeListener(private val activity: ConvertVipActivity) : VipCodeDialog.VipCodeCallback {
    fun onExchange() {
        activity.finish()
    }
}
