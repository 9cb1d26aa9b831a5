/*
 * Exercises MainActivity's options menu and back handling: the guide, about, donate, pro and theme
 * items, and the rate dialog on exit. Values go into remote before an activity is built, since the
 * screens read them while loading. Ad requests are checked through MobileAds.requests, which lists
 * the unit ids asked for. open chooses an item, checks which activity it started and builds that
 * activity through resume.
 */
package com.obravik.app

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.obravik.constance.KEY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MenuTest : AppTestBase() {
    private fun <T : android.app.Activity> open(from: MainActivity, itemId: Int, type: Class<T>): T {
        choose(from, itemId)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // setup runs create, start and resume, so the screen has asked for its ads when this
        // returns.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun guideShowsBundledPageAndAsksForNativeAdUnlessBannerIsOn() {
        remote["NATIVE_GUIDE_ADMOB"] = "native-unit"
        remote["BANNER_GUIDE_ADMOB"] = "banner-unit"
        val main = main()
        val guide = open(main, R.id.action_guide, GuideActivity::class.java)
        // The guide loads a page bundled in the app's assets.
        assertEquals("file:///android_asset/guide.html", shadowOf(guide.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        // With USE_BANNER_ADMOB unset, the native unit is requested, and no ad view has been added
        // to its container.
        assertTrue(MobileAds.requests.contains("native-unit"))
        assertEquals(0, guide.findViewById<ViewGroup>(R.id.adNativeContainer).childCount)
        // The home arrow finishes the guide.
        shadowOf(guide).clickMenuItem(android.R.id.home)
        assertTrue(guide.isFinishing)

        // With USE_BANNER_ADMOB true, the guide asks for the banner unit.
        remote["USE_BANNER_ADMOB"] = true
        open(main, R.id.action_guide, GuideActivity::class.java)
        assertTrue(MobileAds.requests.contains("banner-unit"))
    }

    @Test
    fun aboutShowsNameAndVersion() {
        val about = open(main(), R.id.action_about, AboutActivity::class.java)
        val text = about.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        // The about text joins the app name and the formatted version with a newline.
        assertEquals("Copy Log\nVersion 1.0", text.text.toString())
    }

    @Test
    fun donateListsProductsAndIsAnsweredUnpaid() {
        val main = main()
        choose(main, R.id.action_purchase)
        val list = dialog().listView
        // The dialog lists the product ids exactly as KEY.PRODUCTS holds them, in the same order.
        assertEquals(KEY.PRODUCTS, (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Choosing the second product with no completed purchase gets the failure toast, leaves
        // god mode off and keeps Donate visible.
        list.performItemClick(null, 1, 1)
        assertEquals(main.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(app.isGodMode)
        assertTrue(menu(main).findItem(R.id.action_purchase).isVisible)
    }

    @Test
    fun completedPurchaseTurnsGodModeOn() {
        // Marking the third product bought before the activity starts turns god mode on, which
        // hides Donate and stops every ad request, banner and guide native alike.
        app.billing.completePurchase(KEY.PRODUCTS[2])
        remote["BANNER_ADMOB"] = "banner-unit"
        val main = main()
        assertFalse(menu(main).findItem(R.id.action_purchase).isVisible)
        remote["NATIVE_GUIDE_ADMOB"] = "native-unit"
        open(main, R.id.action_guide, GuideActivity::class.java)
        assertEquals(emptyList<String>(), MobileAds.requests)
    }

    @Test
    fun proItemShownOnlyWithMenuProAndOpensItsStorePage() {
        // Without MENU_PRO the item is hidden; once it is set, the item shows and opens that
        // package's store page.
        assertFalse(menu(main()).findItem(R.id.action_pro).isVisible)
        remote["MENU_PRO"] = "com.example.pro"
        val main = main()
        assertTrue(menu(main).findItem(R.id.action_pro).isVisible)
        choose(main, R.id.action_pro)
        assertEquals(Uri.parse("market://details?id=com.example.pro"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun pickedThemeAppliesAndIsKeptAcrossStarts() {
        val main = main()
        choose(main, R.id.action_theme)
        // Position 1 of the theme list is MODE_NIGHT_YES, following the order of BaseActivity's
        // modes array.
        dialog().listView.performItemClick(null, 1, 1)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Resetting the mode and rerunning onCreate checks that the choice was saved in tinyDB and
        // is applied again at start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun backPressedTwiceExitsWithoutRateFlag() {
        val main = main()
        // Without RATE, the first back press only toasts and the second finishes.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(main.getString(R.string.msg_press_one_again), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun rateDialogUntilAnswered() {
        // With RATE on, back asks do_you_like until the user answers either way.
        remote["RATE"] = true
        var main = main()
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(main.getString(R.string.do_you_like), dialog().findViewById<TextView>(android.R.id.message)!!.text)
        // Negative logs a rate event, opens the app's store page, finishes and sets click_rate.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("rate", FirebaseAnalytics.getInstance(app).events.single().first)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.obravik.app"), store.data)
        assertTrue(main.isFinishing)
        assertTrue(app.tinyDB.getBoolean("click_rate"))

        // Clearing click_rate brings the dialog back; Positive also finishes and sets the flag.
        app.tinyDB.putBoolean("click_rate", false)
        main = main()
        main.onBackPressedDispatcher.onBackPressed()
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(main.isFinishing)
        assertTrue(app.tinyDB.getBoolean("click_rate"))

        // Once click_rate is set, back returns to the double-press toast even with RATE on.
        main = main()
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(main.getString(R.string.msg_press_one_again), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }
}
