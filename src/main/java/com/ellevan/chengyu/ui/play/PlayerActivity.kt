package com.ellevan.chengyu.ui.play

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.VideoView
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.dialog.PlayerVipDialog
import com.ellevan.chengyu.dialog.WechatVipDialog
import com.ellevan.chengyu.ui.BaseActivity

/**
 * Plays the extra "videoUrl". A user who is not VIP watches only a trial of a course that is not
 * free ("isfree"); then playback pauses and the VIP mask shows.
 */
class PlayerActivity : BaseActivity() {

    companion object {
        /** The trial length in milliseconds. */
        const val TRIAL_MS = 30_000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var videoView: VideoView
    private var isFree = false

    private val trialEnd = Runnable {
        videoView.pause()
        PlayerVipDialog(this, VipDialogCallback()).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        isFree = intent.getBooleanExtra("isfree", false)
        videoView = findViewById(R.id.video_view)
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("videoUrl") ?: ""))
        videoView.setOnCompletionListener {
            if (isFree && !App.sIsVip) {
                WechatVipDialog(this, "player").show()
            }
        }
        play()
    }

    /** Plays from the start; the trial timer runs only for a user who is not VIP on a paid course. */
    private fun play() {
        handler.removeCallbacks(trialEnd)
        videoView.seekTo(0)
        videoView.start()
        if (!App.sIsVip && !isFree) {
            handler.postDelayed(trialEnd, TRIAL_MS)
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(trialEnd)
        super.onDestroy()
    }

    /** The trial mask's callback: retry plays the trial again. */
    inner class VipDialogCallback : PlayerVipDialog.PlayerVipCallback {
        fun onRetry() {
            play()
        }
    }
}
