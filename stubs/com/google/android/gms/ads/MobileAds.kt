// Stand-in for the ad SDK, which no registry serves and which is not rebuilt here: it shows no ad
// and answers every load with no fill, so the app goes on as when no ad loaded.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    /** The ad unit ids asked for, in order. */
    val requests = ArrayList<String>()

    fun load(context: Context, adUnitId: String, onLoaded: (View) -> Unit, onFailed: (String) -> Unit) {
        requests.add(adUnitId)
        onFailed("no fill")
    }
}
