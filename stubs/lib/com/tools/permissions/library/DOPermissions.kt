// Stand-in for the maker's runtime-permission helper: asks the system and reports to the callbacks.
package com.tools.permissions.library

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class DOPermissions private constructor() {

    /** Implemented by the activity that asks, to hear the outcome. */
    interface DOPermissionsCallbacks {
        fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>)
        fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>)
    }

    /** True when every permission is granted (also when there are none). */
    fun hasPermissions(context: Context, vararg perms: String): Boolean =
            perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Asks the system; the result comes back through the activity's onRequestPermissionsResult. */
    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        ActivityCompat.requestPermissions(activity, perms, requestCode)
    }

    /** Splits the result into granted and denied and reports each non-empty list to the receiver. */
    fun onRequestPermissionsResult(receiver: Any, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { i, perm ->
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(perm) else denied.add(perm)
        }
        if (receiver is DOPermissionsCallbacks) {
            if (granted.isNotEmpty()) receiver.onPermissionsGranted(requestCode, granted)
            if (denied.isNotEmpty()) receiver.onPermissionsDenied(requestCode, denied)
        }
    }

    companion object {
        private val instance = DOPermissions()

        @JvmStatic
        fun getInstance(): DOPermissions = instance
    }
}
