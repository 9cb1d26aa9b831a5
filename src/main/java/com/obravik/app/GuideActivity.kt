/*
 * Shows the user guide, a bundled HTML asset, in a web view under an action bar whose up arrow
 * acts as back. Once the page starts loading, either the ad containers are cleared or one ad is
 * requested, depending on the god-mode flag.
 */
package com.obravik.app

import android.os.Bundle
import android.view.MenuItem
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.app.databinding.ActivityGuideBinding
import com.obravik.utils.AnalyticsUtils

class GuideActivity : BaseActivity("BANNER_GUIDE_ADMOB") {
    private lateinit var binding: ActivityGuideBinding

    override fun onStart() {
        super.onStart()
        AnalyticsUtils.trackScreen(this, "GUIDE")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.user_guide_title)

        loadWebView()

        if (CoreApplication.getInstance().isGodMode) {
            binding.adNativeContainer.removeAllViews()
            binding.adBannerContainer.removeAllViews()
        } else {
            loadADS()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun loadADS() {
        // The remote config flag picks exactly one ad type: true loads a banner into the banner
        // container, and false loads a native ad keyed NATIVE_GUIDE_ADMOB.
        val useBannerAdmob = FirebaseRemoteConfig.getInstance().getBoolean("USE_BANNER_ADMOB")
        if (useBannerAdmob) {
            loadBannerADMOB(binding.adBannerContainer)
        } else {
            loadNativeADMOB(binding.adNativeContainer, "NATIVE_GUIDE_ADMOB")
        }
    }

    private fun loadWebView() {
        binding.webView.loadUrl("file:///android_asset/guide.html")
    }

}
