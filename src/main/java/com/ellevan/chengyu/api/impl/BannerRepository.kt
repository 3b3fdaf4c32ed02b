/*
 * Posts an empty form to banner/list, then hands the raw JSON to onSuccess on code 200, or the
 * reply's msg to onError, on OkHttp's thread.
 */
package com.ellevan.chengyu.api.impl

import android.content.Context
import com.ellevan.chengyu.api.Api

/**
 * The home page's banners.
 */
class BannerRepository(context: Context) {

    interface BannerQueryCallback {
        fun onSuccess(json: String)
        fun onError(msg: String)
    }

    fun loadBanners(cb: BannerQueryCallback) {
        Api.post("banner/list", emptyMap()) { code, msg, json ->
            if (code == 200) cb.onSuccess(json) else cb.onError(msg)
        }
    }
}
