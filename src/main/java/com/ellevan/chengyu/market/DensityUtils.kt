/*
 * Converts dp to pixels and reads the app's version name.
 */
package com.ellevan.chengyu.market

import android.content.Context

object DensityUtils {
    fun dp2px(context: Context?, dpValue: Double): Int {
        // A null context uses density 1, so dp equals px.
        val scale = context?.resources?.displayMetrics?.density ?: 1f
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (dpValue * scale + 0.5).toInt()
    }

    /** The manifest's versionName. */
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
