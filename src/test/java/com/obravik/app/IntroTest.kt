/*
 * Follows the launcher as Android does and checks the INTRO flag. Before the flag is set, the
 * launcher opens IntroActivity. Finishing the slides and pressing Skip both set the flag and open
 * MainActivity. After that, a new launch goes straight to main.
 */
package com.obravik.app

import android.content.Intent
import com.github.paolorotolo.appintro.AppIntro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class IntroTest : AppTestBase() {
    /** Starts the manifest's launcher and returns the activity that it opens. */
    private fun launch(): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // create is enough: the launcher picks its target, starts it and finishes within onCreate.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).create().get()
        assertTrue(launcher.isFinishing)
        return shadowOf(launcher).nextStartedActivity
    }

    private fun intro(): AppIntro {
        val intent = launch()
        assertEquals(IntroActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get()
    }

    private fun assertLeftForMain(intro: AppIntro) {
        assertTrue(app.tinyDB.getBoolean("INTRO"))
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun firstLaunchShowsSlidesUntilDoneThenMainDirectly() {
        val intro = intro()
        // The second slide is the last, so one Next turns the button into Done.
        assertEquals("Next", intro.nextButton.text)
        intro.nextButton.performClick()
        assertEquals("Done", intro.nextButton.text)
        intro.nextButton.performClick()
        assertLeftForMain(intro)
        // A fresh launch after Done no longer shows the intro.
        assertEquals(MainActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun skipLeavesIntroForMain() {
        val intro = intro()
        intro.skipButton.performClick()
        assertLeftForMain(intro)
    }
}
