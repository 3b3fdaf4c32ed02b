package com.ellevan.chengyu.api

import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * The HTTP calls to the backend: a form POST to a path under the base URL, answered on OkHttp's
 * threads.
 */
object Api {
    @JvmField
    val client = OkHttpClient()

    /** The System property base.url, else the base_url resource. */
    @JvmStatic
    fun baseUrl(): String = System.getProperty("base.url") ?: App.instance.getString(R.string.base_url)

    /** A POST request carrying the non-null params as a form. */
    @JvmStatic
    fun request(path: String, params: Map<String, String?>): Request {
        val form = FormBody.Builder()
        for ((key, value) in params) {
            if (value != null) form.add(key, value)
        }
        return Request.Builder().url(baseUrl() + path).post(form.build()).build()
    }

    /**
     * Calls the path and hands over the reply's code, msg and JSON text. A failed call or a reply
     * that is not a JSON object gives code 502.
     */
    @JvmStatic
    fun post(path: String, params: Map<String, String?>, reply: (code: Int, msg: String, json: String) -> Unit) {
        client.newCall(request(path, params)).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                reply(502, "502", "")
            }

            override fun onResponse(call: Call, response: Response) {
                val json = response.body()?.string() ?: ""
                val obj: JsonObject? = try {
                    JsonParser.parseString(json).asJsonObject
                } catch (e: Exception) {
                    null
                }
                if (obj == null || obj.get("code") == null) {
                    reply(502, "502", json)
                } else {
                    reply(obj.get("code").asInt, obj.get("msg")?.asString ?: "", json)
                }
            }
        })
    }
}
