/*
 * Sends two Firebase Analytics events: the user's answer to the rate question, and a screen view
 * with its name.
 */
package com.obravik.utils

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.obravik.CoreApplication

object AnalyticsUtils {
    fun rateEvent(value: Boolean) {
        // Uses the application instance, so it works without an activity.
        FirebaseAnalytics.getInstance(CoreApplication.getInstance())
            .logEvent("rate", Bundle().apply { putBoolean("value", value) })
    }

    fun trackScreen(activity: Activity, name: String) {
        FirebaseAnalytics.getInstance(activity)
            .logEvent("screen_view", Bundle().apply { putString("screen_name", name) })
    }
}
