package com.ellevan.chengyu.market

import android.content.Context
import android.content.pm.PackageManager

object EmojiUtils {
    /** True when the text holds a character outside the Basic Multilingual Plane or a symbol of the emoji blocks. */
    fun containsEmoji(source: String): Boolean {
        var i = 0
        while (i < source.length) {
            val cp = source.codePointAt(i)
            if (cp > 0xFFFF || cp in 0x2600..0x27BF || cp in 0x2B00..0x2BFF || cp == 0xFE0F) {
                return true
            }
            i += Character.charCount(cp)
        }
        return false
    }

    /** Whether the WeChat app is installed. */
    fun isWxInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo("com.tencent.mm", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
