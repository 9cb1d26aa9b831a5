package com.obravik.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.paolorotolo.appintro.AppIntro
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric as Android does: resolves the manifest's MAIN/LAUNCHER
 * activity, follows the activity that it opens and prints what the screen shows. On a fresh
 * install that is the intro: Skip is pressed, as a user would, and the app is started again.
 * Run: mvn -q test -Dtest=Start (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val screen = launch()
        if (screen is AppIntro) {
            screen.skipButton.performClick()
            launch()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val started = open(intent.setClassName(launcher.packageName, launcher.name)).create().get()
        val screen = open(shadowOf(started).nextStartedActivity).setup().get()
        repeat(50) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("== ${launcher.name} opened ${screen.javaClass.name}; the screen shows:")
        show(screen.window.decorView)
        return screen
    }

    private fun show(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
