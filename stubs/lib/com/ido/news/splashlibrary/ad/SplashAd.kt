// Stand-in for the splash-ad SDK's ad: there is no ad service, so show() reports no ad.
package com.ido.news.splashlibrary.ad

class SplashAd(private val builder: SplashAdBuilder) {
    fun show() {
        builder.callback?.onFail()
    }
}
