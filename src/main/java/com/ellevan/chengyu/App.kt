package com.ellevan.chengyu

import android.app.Application
import com.ellevan.chengyu.bean.PriceEntity
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.manager.AccountManager

/**
 * The application. Its companion holds the app-wide state that the screens share.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Restores the stored account, so a logged-in user stays logged in.
        AccountManager.getInstance().init(this)
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set

        /** The user's VIP state: read from the user info's validity time. */
        val sIsVip: Boolean
            get() = sUserInfoEntity.isVip

        @JvmField
        var sPriceEntity = PriceEntity()

        @JvmField
        var sUserInfoEntity = UserInfoEntity().apply { data = UserInfoEntity.DataBean() }

        /** Where a login was started from: "home", "pay", "vip" or "course". */
        @JvmField
        var sLoginFrom = ""

        /** The user has redeemed a coupon: the third plan costs 9.9. */
        @JvmField
        var sCouponConverted = false

        @JvmField
        var needAutoVipCheck = true

        @JvmField
        var sAutoCheckCoupon = true

        @JvmField
        var historyEnabled = true

        @JvmField
        var sShowNoBuyAlert = true

        @JvmField
        var sPurchasePopShown = false

        @JvmField
        var sOrderType = ""

        @JvmField
        var sValidPeriod = ""

        /** The code last read from the clipboard. */
        @JvmField
        var clipValue = ""

        @JvmField
        var skipFlag = false

        @JvmField
        var isVipConverted = false
    }
}
