package com.ellevan.chengyu.api.impl

import android.content.Context
import com.ellevan.chengyu.api.Api

/**
 * The course list, the day's free course, and saving the study history.
 */
class CourseApiClient(context: Context) {

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    fun queryCourseList(appId: String, cb: QueryCallback) {
        Api.post("course/list", mapOf("appId" to appId)) { code, msg, json ->
            if (code == 200) cb.querySuccess(json) else cb.queryError(msg)
        }
    }

    fun queryCommonCourseDayFree(appId: String, cb: QueryCallback) {
        Api.post("course/dayFree", mapOf("appId" to appId)) { code, msg, json ->
            if (code == 200) cb.querySuccess(json) else cb.queryError(msg)
        }
    }

    /** Stores the whole history list (JSON array of courses) for the user. */
    fun saveHistoryList(json: String, userId: String?) {
        Api.post("history/save", mapOf("json" to json, "userId" to userId)) { _, _, _ -> }
    }
}
