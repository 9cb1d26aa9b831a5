package com.obravik.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.obravik.app.R

/**
 * View binding of layout activity_guide, written by hand: no build plugin generates it here.
 */
class ActivityGuideBinding private constructor(val root: View) {
    val webView: WebView = root.findViewById(R.id.webView)
    val adNativeContainer: FrameLayout = root.findViewById(R.id.adNativeContainer)
    val adBannerContainer: FrameLayout = root.findViewById(R.id.adBannerContainer)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityGuideBinding(inflater.inflate(R.layout.activity_guide, null, false))
    }
}
