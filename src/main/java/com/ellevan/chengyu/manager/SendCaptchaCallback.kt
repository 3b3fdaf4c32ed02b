/*
 * Adapts an OkHttp call that sends a captcha to AccountManager.QueryCallback. The response body is
 * read as text, logged and handed to querySuccess; a network failure gives queryError("error").
 * With a null queryCallback the result is only logged.
 */
package com.ellevan.chengyu.manager

import common.utils.log.AppLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

class SendCaptchaCallback(private val queryCallback: AccountManager.QueryCallback?) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        if (queryCallback != null) {
            queryCallback.queryError("error")
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // A null or unreadable body, like a failed call, gives queryError with the text "error".
        try {
            val body: ResponseBody? = response.body()
            if (body != null) {
                // string() reads the whole body and closes it, so it can be read only once.
                val result: String = body.string()
                AppLog.log("send code :" + result)
                if (queryCallback != null) {
                    queryCallback.querySuccess(result)
                }
            } else {
                throw NullPointerException()
            }
        } catch (e: Exception) {
            // An exception thrown inside querySuccess is caught here too, so the same callback can
            // get queryError after querySuccess.
            queryCallback?.queryError("error")
        }
    }
}
