/*
 * Launches SplashActivity under Robolectric and checks its privacy-agreement flow through the
 * isFirstAgreement preference in AppPrefs. The latest dialog is read as an AlertDialog, and its
 * buttons are clicked directly. Agreeing stores false and moves on to MainActivity. Refusing
 * leaves the flag true and starts nothing, so the next launch shows a new dialog. After agreement,
 * a launch skips the dialog and passes the isResume extra on.
 */
package com.ellevan.chengyu.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.ellevan.chengyu.TestServer
import com.ellevan.chengyu.market.AppPrefs
import com.ellevan.chengyu.ui.main.MainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun start() {
        TestServer.ensureStarted()
    }

    /**
     * setup takes the activity through create, start and resume, so any dialog is already showing
     * when this returns.
     */
    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    /**
     * Returns null when no dialog has been shown.
     */
    private fun privacy() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun firstLaunchAgreeGoesToMain() {
        val a = launch()
        assertTrue(privacy()!!.isShowing)
        assertNull(shadowOf(a).nextStartedActivity)
        privacy()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted by the click before the preference and the started activity
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppPrefs.getBoolean("isFirstAgreement", true))
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun refusalShowsDialogAgainNextLaunch() {
        val a = launch()
        val first = privacy()!!
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppPrefs.getBoolean("isFirstAgreement", true))
        assertNull(shadowOf(a).nextStartedActivity)
        launch()
        // assertNotSame shows that the second launch built its own dialog rather than finding the
        // first one again.
        assertNotSame(first, privacy())
        assertTrue(privacy()!!.isShowing)
    }

    @Test
    fun laterLaunchGoesStraightToMainWithIsResume() {
        AppPrefs.putBoolean("isFirstAgreement", false)
        val a = launch(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java).putExtra("isResume", true))
        assertNull(privacy())
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isResume", false))
    }
}
