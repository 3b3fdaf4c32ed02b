/*
 * Thin wrappers over one SharedPreferences file named app_prefs; Constant caches the course list
 * JSON here, and MarketPrompter keeps its asked-once flag here.
 */
package com.ellevan.chengyu.market

import android.content.Context
import android.content.SharedPreferences
import com.ellevan.chengyu.App

/**
 * The app's settings, kept in its SharedPreferences across launches.
 */
object AppPrefs {
    /**
     * Fetched from App.instance on each access, so it works only after App.onCreate has run.
     */
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        // apply commits in memory at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * A stored null falls back to defValue, so callers get no null.
     */
    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
