// Stand-in for the splash-ad SDK's builder: holds the ad settings and the callback.
package com.ido.news.splashlibrary.ad

import android.app.Activity
import android.view.ViewGroup
import com.ido.news.splashlibrary.callback.SplashAdCallback

class SplashAdBuilder(activity: Activity) {
    var container: ViewGroup? = null
    var positionId: String? = null
    var appId: String? = null
    var codeId: String? = null
    var enabled = false
    var bottomLogo = 0
    var callback: SplashAdCallback? = null
}
