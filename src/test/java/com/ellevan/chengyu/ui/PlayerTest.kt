/*
 * Robolectric tests check PlayerActivity's trial limit. A paid course played by a user who is not
 * VIP runs for PlayerActivity.TRIAL_MS and then pauses under a PlayerVipDialog mask, while free
 * courses and VIP users keep playing. Video state is read from Robolectric's ShadowVideoView and
 * time is moved by idling the main looper. Two more tests cover the market rating prompt shown
 * once after returning from the player, and the about screen.
 */
package com.ellevan.chengyu.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.chengyu.*
import com.ellevan.chengyu.TestServer.await
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.*
import com.ellevan.chengyu.ui.main.MainActivity
import com.ellevan.chengyu.ui.my.AboutActivity
import com.ellevan.chengyu.ui.play.PlayerActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @Before
    fun reset() {
        // Empty user data has no validity time, so each test starts with a user who is not VIP.
        App.sUserInfoEntity = UserInfoEntity().apply { data = UserInfoEntity.DataBean() }
    }

    private fun play(free: Boolean = false) = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent().putExtra("videoUrl", "http://127.0.0.1/v.mp4").putExtra("isfree", free)).setup().get()
    private fun video(p: Activity) = shadowOf(p.findViewById<VideoView>(R.id.video_view))
    /**
     * Advances the looper by exactly the trial length so the trial timer fires.
     */
    private fun afterTrial() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlayerActivity.TRIAL_MS))
    /**
     * Waits out the trial, checks the video was paused, and returns the mask dialog shown over it.
     */
    private fun mask(p: Activity): PlayerVipDialog {
        afterTrial()
        assertEquals(ShadowVideoView.PAUSE, video(p).currentVideoState)
        return ShadowDialog.getLatestDialog() as PlayerVipDialog
    }
    private fun PlayerVipDialog.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun trialMaskForUserWhoIsNotVip() {
        val p = play()
        val d = mask(p)
        assertTrue(listOf(R.id.btn_getvip, R.id.btn_buyvip, R.id.img_retry_player, R.id.img_close).all { d.findViewById<View>(it).isShown })
        // Retry restarts playback, and the next trial end shows a new mask.
        d.tap(R.id.img_retry_player)
        assertEquals(ShadowVideoView.START, video(p).currentVideoState)
        mask(p).tap(R.id.btn_getvip)
        assertEquals(".ui.my.VipHelpActivity", shadowOf(p).nextStartedActivity.component!!.shortClassName)
    }

    @Test
    fun freeCoursesAndVipUsersPlayWhole() {
        val free = play(free = true)
        afterTrial()
        assertNull(ShadowDialog.getLatestDialog())
        // Completion is fired by hand; a free course that ends offers the WeChat VIP dialog.
        video(free).onCompletionListener.onCompletion(null)
        assertTrue(ShadowDialog.getLatestDialog() is WechatVipDialog)
        // An hour of validity makes the user VIP, so the second player keeps playing past the
        // trial, and the dialog count stays at the free course's one.
        App.sUserInfoEntity.data.userValidityTime = System.currentTimeMillis() + 3_600_000
        val vip = play()
        afterTrial()
        assertEquals(ShadowVideoView.START, video(vip).currentVideoState)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    /** The market prompt shows once, after the player returns to the main screen. */
    @Test
    fun marketPromptOnceAfterPlayer() {
        TestServer.ensureStarted()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = a.findViewById<RecyclerView>(R.id.rv_course)
        fun playAndReturn() {
            rows.getChildAt(0).performClick()
            // Returns a cancelled result for the player start, as if the user backed out, then
            // runs 500 ms of delayed work.
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            // Clears the queue so the market intent is the next started activity read later.
            shadowOf(a).clearNextStartedActivities()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        await { rows.childCount > 0 }
        playAndReturn()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the tasks the positive button posted before the market intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.ellevan.chengyu", shadowOf(a).nextStartedActivity.dataString)
        playAndReturn()
        // The latest dialog is still the same prompt, so the second return showed no new one.
        assertSame(prompt, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aboutShowsNameAndVersion() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("成语课堂", about.findViewById<TextView>(R.id.nameTxt).text)
        // The version line is "v " followed by the version name.
        assertEquals("v 1.0.0", about.findViewById<TextView>(R.id.vnTxt).text)
        about.findViewById<View>(R.id.back_img).performClick()
        assertTrue(about.isFinishing)
    }
}
