package com.ellevan.chengyu.manager

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ellevan.chengyu.App
import com.ellevan.chengyu.api.Api
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.db.entity.PermissionUserEntitiy
import com.ellevan.chengyu.db.entity.ResponseData
import com.ellevan.chengyu.dialog.CodeCheckDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import common.utils.log.AppLog
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * The user's account: login state, login by phone or WeChat, user info, and coupon and VIP code
 * redemption. The logged-in account is kept in the local account table.
 */
class AccountManager private constructor() {

    enum class LoginStateEnum { NOLOGIN, LOGIN }

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    interface QueryCodeCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String, code: Int)
    }

    interface ConvertCodeCallback {
        fun Success()
        fun Error(msg: String, code: Int)
    }

    @Volatile
    var loginState = LoginStateEnum.NOLOGIN

    val mGson = Gson()

    private lateinit var db: AccountDb
    /** The logged-in account; after a login, the one its reply carried. */
    var account: PermissionUserEntitiy? = null
        private set

    /** Opens the account table and restores the stored login, then refreshes the user's info. */
    fun init(context: Context) {
        db = AccountDb(context)
        account = db.load()
        val stored = account
        loginState = if (stored == null) LoginStateEnum.NOLOGIN else LoginStateEnum.LOGIN
        if (stored != null) {
            val data = JsonObject()
            data.addProperty("userId", stored.userId)
            data.addProperty("phone", stored.phone)
            val info = JsonObject()
            info.add("data", data)
            App.sUserInfoEntity = mGson.fromJson(info, UserInfoEntity::class.java)
            queryUserInfo(context, null)
        }
    }

    /** Empties both the in-memory App.clipValue and the system clipboard, so the two stay in step. */
    fun clearClipValue(context: Context) {
        App.clipValue = ""
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, ""))
        AppLog.log("删除剪贴版")
    }

    /** Reads the clipboard's text, trimmed, into App.clipValue. */
    private fun readClipValue(context: Context): String {
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        App.clipValue = if (clip != null && clip.itemCount > 0) clip.getItemAt(0).coerceToText(context).toString().trim() else ""
        return App.clipValue
    }

    /** Redeems a coupon code on the clipboard for the logged-in user; other text is skipped. */
    fun checkAutoCoupon(activity: Activity, callback: ConvertCodeCallback?) {
        val code = readClipValue(activity)
        if (!COUPON_CODE.matches(code) || loginState == LoginStateEnum.NOLOGIN) {
            return
        }
        convertCoupon(activity, code, App.sUserInfoEntity.data?.userId, ConvertCouponQueryCallback(this, activity, callback))
    }

    /**
     * Redeems a VIP code on the clipboard; other text is skipped. Nobody logged in: asks to log in
     * first.
     */
    fun checkAutoVipCode(activity: Activity, callback: ConvertCodeCallback?) {
        val code = readClipValue(activity)
        if (!VIP_CODE.matches(code)) {
            return
        }
        if (loginState == LoginStateEnum.NOLOGIN) {
            activity.runOnUiThread { CodeCheckDialog(activity).show() }
            return
        }
        convertVipCode(activity, code, ConvertVipQueryCallback(this, activity, callback))
    }

    fun convertCoupon(activity: Activity, code: String, userId: String?, callback: QueryCodeCallback) {
        Api.post("code/coupon", mapOf("code" to code, "userId" to userId)) { status, msg, json ->
            if (status == 200) {
                callback.querySuccess(json)
                storeUserInfo(activity, json)
            } else {
                callback.queryError(msg, status)
            }
        }
    }

    /** Redeems a VIP code for the current user, and marks the stored account as having done so. */
    fun convertVipCode(activity: Activity, code: String, callback: QueryCodeCallback) {
        Api.post("code/vip", mapOf("code" to code, "userId" to App.sUserInfoEntity.data?.userId)) { status, msg, json ->
            if (status == 200) {
                // The callback compares the new validity with the one held before, so it runs first.
                callback.querySuccess(json)
                storeUserInfo(activity, json)
                val stored = account
                if (stored != null) {
                    stored.setConvertVip(true)
                    Completable.fromAction { db.update(stored) }.subscribeOn(Schedulers.io())
                        .subscribe(UpdateAccountObserver(stored))
                }
            } else {
                callback.queryError(msg, status)
            }
        }
    }

    fun updateUserInfo(nickname: String, sex: String, context: Context, callback: QueryCallback?) {
        val params = mapOf("userId" to App.sUserInfoEntity.data?.userId, "nickname" to nickname, "sex" to sex)
        Api.post("user/update", params) { code, msg, json ->
            if (code == 200) {
                storeUserInfo(context, json)
                callback?.querySuccess(json)
            } else {
                callback?.queryError(msg)
            }
        }
    }

    fun queryUserInfo(context: Context, callback: QueryCallback?) {
        Api.post("user/info", mapOf("userId" to App.sUserInfoEntity.data?.userId)) { code, msg, json ->
            if (code == 200) {
                storeUserInfo(context, json)
                callback?.querySuccess(json)
            } else {
                callback?.queryError(msg)
            }
        }
    }

    /** Has the server send a captcha to the phone by SMS. */
    fun sendCaptcha(phone: String, callback: QueryCallback) {
        Api.client.newCall(Api.request("captcha/send", mapOf("phone" to phone))).enqueue(SendCaptchaCallback(callback))
    }

    fun loginByPhone(context: Context, phone: String, code: String, callback: QueryCallback) {
        login(context, "login/phone", mapOf("phone" to phone, "captcha" to code), callback)
    }

    /** Logs in with the code that WeChat handed back. */
    fun loginByWechat(context: Context, code: String, callback: QueryCallback) {
        login(context, "login/wechat", mapOf("code" to code), callback)
    }

    /** A login reply is a ResponseData<PermissionUserEntitiy> whose data also carries the user's info. */
    private fun login(context: Context, path: String, params: Map<String, String?>, callback: QueryCallback) {
        Api.post(path, params) { code, msg, json ->
            val data: ResponseData<PermissionUserEntitiy?>? =
                if (code == 200) mGson.fromJson(json, PermissionUserTypeToken().type) else null
            val user = data?.data
            if (user == null) {
                callback.queryError(msg)
                return@post
            }
            account = user
            loginState = LoginStateEnum.LOGIN
            Completable.fromAction { db.insert(user) }.subscribeOn(Schedulers.io()).subscribe(InsertAccountObserver())
            storeUserInfo(context, json)
            StudyManager.getInstance().initHistoryList()
            callback.querySuccess(json)
        }
    }

    /** Keeps the user info of a reply and tells the screens that it changed. */
    private fun storeUserInfo(context: Context, json: String) {
        App.sUserInfoEntity = mGson.fromJson(json, UserInfoEntity::class.java)
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_UPDATE_USER"))
    }

    companion object {
        /** Coupon codes and VIP codes carry their kind in their prefix. */
        private val COUPON_CODE = Regex("CP[A-Z0-9]{8}")
        private val VIP_CODE = Regex("VP[A-Z0-9]{8}")

        @JvmField
        val instance = AccountManager()

        @JvmStatic
        fun getInstance(): AccountManager = instance
    }
}
