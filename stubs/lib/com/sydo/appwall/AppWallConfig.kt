// Stand-in for the app-wall ad SDK's settings: it only holds them.
package com.sydo.appwall

class AppWallConfig private constructor() {
    private var toast: String? = null
    private var fontColor: String? = null
    private var bgColor: String? = null
    private var taskTopBg = 0

    fun showToast(text: String) {
        toast = text
    }

    fun setFontColor(color: String) {
        fontColor = color
    }

    fun setBGColor(color: String) {
        bgColor = color
    }

    fun setTaskTopBg(resId: Int) {
        taskTopBg = resId
    }

    companion object {
        private val instance = AppWallConfig()

        @JvmStatic
        fun getInstance(): AppWallConfig = instance
    }
}
