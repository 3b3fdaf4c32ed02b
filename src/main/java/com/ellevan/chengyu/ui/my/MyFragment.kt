/*
 * Inflates the my page, wires its three entries, and fills the page from AccountManager's login
 * state and the shared App.sUserInfoEntity. The inflated view is kept in root so that
 * refreshUserInfo can be called later from any thread; before onCreateView it has no effect.
 * queryUserInfo only relays AccountManager's result to a StudyManager callback and does not redraw
 * the view itself.
 */
package com.ellevan.chengyu.ui.my

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.manager.StudyManager
import com.ellevan.chengyu.ui.LoginWXActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The my page: login state, nickname and VIP validity, with the log-in, redeem-VIP and about
 * entries.
 */
class MyFragment : Fragment() {

    /**
     * Stays null until onCreateView; refreshUserInfo reads it inside the posted block, so it
     * always uses the latest inflated view.
     */
    private var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_my, container, false)
        this.root = root
        root.findViewById<TextView>(R.id.login_txt).setOnClickListener {
            startActivity(Intent(requireContext(), LoginWXActivity::class.java))
        }
        root.findViewById<TextView>(R.id.convert_vip_txt).setOnClickListener {
            if (isLoggedIn()) {
                startActivity(Intent(requireContext(), ConvertVipActivity::class.java))
            } else {
                // MakeUserInfoActivity's "vip" route leads on to ConvertVipActivity after login.
                App.sLoginFrom = "vip"
                startActivity(Intent(requireContext(), LoginWXActivity::class.java).putExtra("from", "vip"))
            }
        }
        root.findViewById<TextView>(R.id.about_txt).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
        // root is assigned before this call because refreshUserInfo reads the field, not the
        // local.
        refreshUserInfo()
        return root
    }

    private fun isLoggedIn() = AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.LOGIN

    /** Shows App.sUserInfoEntity on the UI thread; does nothing before the view exists. */
    fun refreshUserInfo() {
        // activity is null once the fragment is detached, and then the whole refresh is skipped.
        activity?.runOnUiThread {
            val root = root ?: return@runOnUiThread
            val loggedIn = isLoggedIn()
            root.findViewById<TextView>(R.id.login_txt).visibility = if (loggedIn) View.GONE else View.VISIBLE
            root.findViewById<TextView>(R.id.nickname_txt).text =
                    if (loggedIn) App.sUserInfoEntity.data?.nickname else "未登录"
            // The VIP line depends only on App.sIsVip, not on the login state. userValidityTime is
            // read as milliseconds since the epoch and formatted to the day in the default time
            // zone.
            root.findViewById<TextView>(R.id.vip_txt).text = if (App.sIsVip) {
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                        .format(Date(App.sUserInfoEntity.data.userValidityTime))
                "VIP 有效期至 $date"
            } else {
                "未开通VIP"
            }
        }
    }

    /** Fetches the user's info into App.sUserInfoEntity, then calls back. */
    fun queryUserInfo(callback: StudyManager.QueryCallback) {
        AccountManager.getInstance().queryUserInfo(requireContext(), object : AccountManager.QueryCallback {
            override fun querySuccess(json: String) {
                callback.querySuccess(json)
            }

            override fun queryError(msg: String) {
                callback.queryError(msg)
            }
        })
    }
}
