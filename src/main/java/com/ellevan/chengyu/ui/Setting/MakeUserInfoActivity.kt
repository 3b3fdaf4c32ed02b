/*
 * Profile setup shown after sign-up: the user picks a sex with two toggle buttons and enters a
 * nickname, which is checked and then saved through AccountManager.updateUserInfo. The from extra
 * chooses where the screen goes next: course just closes, pay opens BuyActivity, vip opens
 * ConvertVipActivity, and anything else restarts MainActivity as a fresh task. Confirming shows a
 * welcome toast at once and saves and routes one second later; skipping routes the same way
 * without saving. Both paths set App.skipFlag on the way out.
 */
package com.ellevan.chengyu.ui.Setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.market.EmojiUtils
import com.ellevan.chengyu.ui.BaseActivity
import com.ellevan.chengyu.ui.main.MainActivity
import com.ellevan.chengyu.ui.my.ConvertVipActivity
import com.ellevan.chengyu.ui.pay.BuyActivity
import java.util.regex.Pattern

class MakeUserInfoActivity:BaseActivity() {
    var sex = "男"
    var nickname = "用户1"
    var from = "home"
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_user_info)
        // Kotlin's toString on a null extra yields the text "null", which matches no case and so
        // routes to MainActivity.
        from = intent?.getStringExtra("from").toString()
        // The phone extra serves as the nickname until the user confirms; a missing extra gives
        // "null" here as well.
        nickname = intent?.getStringExtra("phone").toString()

        // This first save runs on entry with an empty sex, before the user has chosen anything.
        AccountManager.getInstance().updateUserInfo(nickname, "",
                this, null)
        findViewById<TextView>(R.id.txt_boy).setOnClickListener(
        MakeUserInfoClickListener(0, this))
        findViewById<TextView>(R.id.txt_girl).setOnClickListener(
        MakeUserInfoClickListener(1, this))
        findViewById<Button>(R.id.ok_btn).setOnClickListener{
            var name = findViewById<EditText>(R.id.edit_name)
            nickname = name.text.toString()
            // Only an empty string fails here; a blank name such as a single space is caught by
            // the pattern below, since space is in its character class.
            if (!TextUtils.isEmpty(nickname)) {
                // Rejects ASCII and full-width punctuation as well as line breaks and tabs
                var p = Pattern.compile("[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t")
                // Example: "Tom Lee" fails on its space and "小明_1" on its underscore, while
                // letters, digits and Chinese characters pass.
                var m = p.matcher(nickname)
                if (m.find()) {
                    Toast.makeText(this, "名称中不可包含非法字符", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                // Punctuation is checked first, so a name with both gets the punctuation message.
                if (EmojiUtils.containsEmoji(nickname)) {
                    Toast.makeText(this, "名称中不可包含emoj表情", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                // Already on the main thread, so the welcome toast shows straight away.
                this@MakeUserInfoActivity.runOnUiThread(MakeUserInfoSaveTask(0, this))
                // A no-argument Handler posts to this thread's looper; each confirm tap schedules
                // another save task.
                Handler().postDelayed(MakeUserInfoSaveTask(1, this), 1000)
            }else{
                Toast.makeText(this, "昵称不可为空", Toast.LENGTH_LONG).show()
            }
        }
        findViewById<ImageView>(R.id.close_btn).setOnClickListener(MakeUserInfoClickListener(2, this))
        findViewById<TextView>(R.id.skip_txt).setOnClickListener(MakeUserInfoClickListener(3, this))

        // The event records the default sex and the phone-derived nickname as they stand on entry,
        // not the user's later choices.
        var map = HashMap<String, String>()
        map.put("sex", sex)
        map.put("nickname", nickname)
        UMPostUtils.onEventMap(this, "sign_up_succeed", map)
    }

    /**
     * Type 0 selects male and 1 female, swapping the two buttons' backgrounds and text colours; 2
     * closes without routing; 3 skips.
     */
    class MakeUserInfoClickListener(val type:Int, val activity:MakeUserInfoActivity):View.OnClickListener{
        override fun onClick(v: View?) {
            when(type){
                0->{
                    activity.sex = "男"
                    activity.findViewById<TextView>(R.id.txt_boy).setBackgroundResource(R.drawable.make_user_info_boy_bg)
                    activity.findViewById<TextView>(R.id.txt_boy).setTextColor(Color.parseColor("#ffffff"))
                    activity.findViewById<TextView>(R.id.txt_girl).setBackgroundResource(R.drawable.make_info_bg)
                    activity.findViewById<TextView>(R.id.txt_girl).setTextColor(Color.parseColor("#999999"))
                }
                1->{
                    activity.sex = "女"
                    activity.findViewById<TextView>(R.id.txt_boy).setBackgroundResource(R.drawable.make_info_bg)
                    activity.findViewById<TextView>(R.id.txt_boy).setTextColor(Color.parseColor("#999999"))
                    activity.findViewById<TextView>(R.id.txt_girl).setBackgroundResource(R.drawable.make_user_info_boy_bg)
                    activity.findViewById<TextView>(R.id.txt_girl).setTextColor(Color.parseColor("#ffffff"))
                }
                2->{
                    activity.finish()
                }
                3->{
                    App.skipFlag = true
                    when(activity.from){
                        "course"->{
                            activity.finish()
                        }
                        "pay"->{
                            var intent = Intent(activity, BuyActivity::class.java)
                            activity.startActivity(intent)
                            activity.finish()
                        }
                        "vip"->{
                            var intent = Intent(activity, ConvertVipActivity::class.java)
                            activity.startActivity(intent)
                            activity.finish()
                        }
                        else->{
                            var intent = Intent(activity, MainActivity::class.java)
                            // Only the skip path passes from on to MainActivity.
                            intent.putExtra("from",activity.from)
                            // CLEAR_TASK takes effect only together with NEW_TASK, and clears the
                            // existing task so MainActivity becomes its root.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent)
                            activity.finish()
                        }
                    }

                }
            }
        }
    }

    /**
     * Type 0 shows the welcome toast; type 1 saves and routes, and is the one posted with the
     * delay.
     */
    class MakeUserInfoSaveTask(val type:Int, val activity:MakeUserInfoActivity): Runnable{
        override fun run() {
            when(type){
                0->{
                    Toast.makeText(activity, activity.getString(R.string.app_name)+" 欢迎您的加入!", Toast.LENGTH_LONG).show()
                }
                1->{
                    // A second confirm tap, or closing the screen during the delay, has finished it.
                    if (activity.isFinishing) return
                    // nickname and sex are read when the task runs, so a sex toggle during the
                    // one-second delay is saved.
                    AccountManager.getInstance().updateUserInfo(activity.nickname, activity.sex,
                            activity, null)

                    // Same routing as skip, except from is not forwarded to MainActivity.
                    when(activity.from){
                        "course"->{
                            App.skipFlag = true
                            activity.finish()
                        }
                        "pay"->{
                            var intent = Intent(activity, BuyActivity::class.java)
                            activity.startActivity(intent)
                            App.skipFlag = true
                            activity.finish()
                        }
                        "vip"->{
                            var intent = Intent(activity, ConvertVipActivity::class.java)
                            activity.startActivity(intent)
                            App.skipFlag = true
                            activity.finish()
                        }
                        else->{
                            var intent = Intent(activity, MainActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent)
                            App.skipFlag = true
                            activity.finish()
                        }
                    }

                }
            }
        }
    }

}
