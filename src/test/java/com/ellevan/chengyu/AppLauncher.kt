/*
 * Runs as a JUnit method under Robolectric in a 360x640 dp xhdpi configuration with native
 * graphics, so views really draw. The launcher activity is found through the package manager
 * rather than named, so it follows the manifest. After setup, the main looper is idled twenty
 * times so the stub server's replies can land. Then the window, and any showing dialog centred
 * over it, are drawn into one bitmap written to target/screenshots/launch.png.
 */
package com.ellevan.chengyu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellevan.chengyu.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the program as Android does, with Robolectric as its host: the stub server, then App and
 * the manifest's launcher activity. Prints the texts the first screen shows and saves a PNG of it.
 * Not a test: surefire's name pattern leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun launch() {
        // The port comes from the server.port system property and is 8080 when it is unset.
        val server = StubServer.start(Integer.getInteger("server.port", 8080))
        // base.url is set before App or any activity starts, so the app's first requests already
        // reach the stub.
        System.setProperty("base.url", server.baseUrl())
        println("STUB SERVER " + server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first match is taken; queryIntentActivities returns only activities that declare
        // MAIN with LAUNCHER.
        val launcher = app.packageManager.queryIntentActivities(main, 0)[0].activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>, main).setup().get()
        // Twenty rounds of 50 ms give background replies about one second to post their results
        // onto the main looper.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val root = activity.window.decorView
        // The bitmap takes its size from the laid-out decor view, so it holds the whole window in
        // pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        println("SCREEN " + activity.javaClass.name)
        root.draw(canvas)
        printTexts(root)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            val top = dialog.window!!.decorView
            println("DIALOG " + dialog.javaClass.name)
            canvas.save()
            // Centres the dialog over the screen; for example, a 720 px root and a 600 px dialog
            // give an x offset of (720 − 600) / 2 = 60 px.
            canvas.translate((root.width - top.width) / 2f, (root.height - top.height) / 2f)
            top.draw(canvas)
            canvas.restore()
            printTexts(top)
        }
        val out = File("target/screenshots/launch.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT " + out.absolutePath)
        server.stop()
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("TEXT " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
