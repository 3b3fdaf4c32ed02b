// Stand-in for the maker's analytics SDK: logs each event through AppLog and sends nothing.
package com.dotools.umlibrary

import android.content.Context
import common.utils.log.AppLog

object UMPostUtils {
    fun init(context: Context) {
    }

    fun submitPolicyGrant(context: Context, granted: Boolean) {
    }

    fun onActivityResume(context: Context) {
    }

    fun onActivityPause(context: Context) {
    }

    fun onEvent(context: Context, eventId: String) {
        AppLog.d("event $eventId")
    }

    fun onEventMap(context: Context, eventId: String, map: Map<String, String>) {
        AppLog.d("event $eventId $map")
    }
}
