package com.ellevan.chengyu.market

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Asks once whether to rate the app; yes opens the app's market page, if anything can open it.
 */
object MarketPrompter {
    fun showMarketPrompt(activity: Activity) {
        if (AppPrefs.getBoolean("market_prompted", false)) {
            return
        }
        AppPrefs.putBoolean("market_prompted", true)
        AlertDialog.Builder(activity)
                .setMessage("喜欢这个应用吗？去应用市场给个好评吧")
                .setPositiveButton("去评分") { _, _ ->
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                .setNegativeButton("以后再说", null)
                .show()
    }
}
