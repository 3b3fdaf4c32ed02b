/*
 * AccountManager calls initHistoryList after each login. The reply is parsed on OkHttp's thread,
 * and the list swap is then posted to the main thread.
 */
package com.ellevan.chengyu.manager

import android.os.Handler
import android.os.Looper
import com.ellevan.chengyu.App
import com.ellevan.chengyu.Constant
import com.ellevan.chengyu.api.Api
import com.ellevan.chengyu.bean.CourseDo
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * The logged-in user's study history, loaded from the server into Constant.courseListStore.
 */
class StudyManager private constructor() {

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    /** Replaces the history list, on the main thread, with the one the server keeps. */
    fun initHistoryList() {
        // Without a login there is no user to ask for, so nothing is fetched and the list stays as
        // it is.
        if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {
            return
        }
        Api.post("history/list", mapOf("userId" to App.sUserInfoEntity.data?.userId)) { code, _, json ->
            if (code == 200) {
                // The reply's data member holds a JSON array of courses, which Gson reads into
                // CourseDo objects through the type token.
                val list: List<CourseDo> = AccountManager.getInstance().mGson.fromJson(
                    JsonParser.parseString(json).asJsonObject.get("data"),
                    object : TypeToken<List<CourseDo>>() {}.type)
                // Clear and addAll run together in one main-thread task, so main-thread code sees
                // the old list or the new one.
                Handler(Looper.getMainLooper()).post {
                    Constant.courseListStore.historyList().clear()
                    Constant.courseListStore.historyList().addAll(list)
                }
            }
        }
    }

    companion object {
        @JvmField
        val instance = StudyManager()

        @JvmStatic
        fun getInstance(): StudyManager = instance
    }
}
