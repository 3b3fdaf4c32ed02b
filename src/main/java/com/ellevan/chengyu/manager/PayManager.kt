package com.ellevan.chengyu.manager

import android.app.Activity
import android.content.Context
import com.ellevan.chengyu.App
import com.ellevan.chengyu.PayType
import com.ellevan.chengyu.api.Api

/**
 * The price list and order placing. An order comes back unpaid, with the WeChat pay fields.
 */
class PayManager private constructor() {

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    fun queryPriceList(context: Context, callback: QueryCallback) {
        Api.post("price/list", emptyMap()) { code, msg, json ->
            if (code == 200) callback.querySuccess(json) else callback.queryError(msg)
        }
    }

    /** Places an order for the plan afpId at the price, for the current user. */
    fun payCustomPriceOrder(activity: Activity, payType: PayType, price: String, afpId: String, callback: QueryCallback) {
        val params = mapOf("userId" to App.sUserInfoEntity.data?.userId, "payType" to payType.name,
            "price" to price, "afpId" to afpId)
        Api.post("order/create", params) { code, msg, json ->
            if (code == 200) callback.querySuccess(json) else callback.queryError(msg)
        }
    }

    companion object {
        @JvmField
        val instance = PayManager()

        @JvmStatic
        fun getInstance(): PayManager = instance
    }
}
