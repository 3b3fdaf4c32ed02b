// Stand-in for the splash-ad SDK's callback: the outcomes a splash ad reports.
package com.ido.news.splashlibrary.callback

interface SplashAdCallback {
    fun onFail()
    fun onClick()
    fun onSkip()
    fun onSuccess()
}
