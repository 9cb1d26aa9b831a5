/*
 * Every test reaches the app and its log rows through the getters here and moves the main looper
 * forward with the helpers, because work posted to it does not run until the looper is idled.
 * menu, choose and press each idle the looper after acting, so their effects are visible by the
 * time they return.
 */
package com.obravik.app

import android.app.Dialog
import android.os.Looper
import android.view.Menu
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.database.LogDatabase
import com.obravik.database.LogEntry
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * What the tests share: the app, its database, the stand-ins' state (reset after each test, as
 * Robolectric keeps statics between tests) and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * Getters rather than fields: each read fetches the current instance, so dao opens a fresh
     * database after reset.
     */
    val app get() = RuntimeEnvironment.getApplication() as CoreApplication
    val dao get() = LogDatabase.getDatabase(app).logDao()
    val remote: HashMap<String, Any> get() = FirebaseRemoteConfig.getInstance().values

    @After
    fun reset() {
        LogDatabase.getDatabase(app).close()
        // Clearing the private singleton makes the next getDatabase build a new instance instead
        // of returning the closed one.
        LogDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        remote.clear()
        FirebaseAnalytics.getInstance(app).events.clear()
        MobileAds.requests.clear()
        // The night mode is process-wide, so a test that picks a theme would otherwise change it
        // for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * runBlocking lets a test seed rows synchronously, before or after starting an activity.
     */
    fun insert(text: String, millisecond: Long) = runBlocking { dao.insertLog(LogEntry(text = text, millisecond = millisecond)) }

    fun logs() = runBlocking { dao.getAllLogs() }.map { it.text }

    /** Runs the main looper, with time passing, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        // At most 300 rounds of a 10 ms real sleep plus 20 ms of looper time, so background
        // threads can finish and their posted results can run.
        repeat(300) {
            if (condition()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        throw AssertionError("condition not met")
    }

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The options menu as the action bar holds it. */
    fun menu(activity: MainActivity): Menu {
        activity.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        // invalidateOptionsMenu and idle come first so the menu reflects the app's current state,
        // such as god mode or remote values.
        return activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu
    }

    fun choose(activity: MainActivity, itemId: Int) {
        menu(activity).performIdentifierAction(itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only dialogs built with androidx's AlertDialog.Builder can be cast here.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    fun press(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
