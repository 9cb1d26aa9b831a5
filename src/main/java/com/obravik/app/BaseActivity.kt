package com.obravik.app

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.constance.KEY
import com.obravik.utils.Alert

/**
 * The screens' common base: ads under the remote-config unit ids named by the given keys, the
 * donate and theme dialogs, and exit.
 */
abstract class BaseActivity(
    private val bannerKey: String,
    private val interstitialKey: String? = null
) : AppCompatActivity() {

    interface OnAdCloseListener {
        fun gotoNextScreen()
    }

    private var adListener: OnAdCloseListener? = null
    private var interstitial: View? = null

    fun setAdListener(listener: OnAdCloseListener) {
        adListener = listener
    }

    abstract fun loadADS()

    fun loadInterstitial() {
        val key = interstitialKey ?: return
        MobileAds.load(this, adUnit(key), { interstitial = it }, { interstitial = null })
    }

    fun loadBannerADMOB(container: ViewGroup) = loadInto(container, bannerKey)

    fun loadNativeADMOB(container: ViewGroup, key: String) = loadInto(container, key)

    private fun loadInto(container: ViewGroup, key: String) {
        MobileAds.load(this, adUnit(key), {
            container.removeAllViews()
            container.addView(it)
        }, { container.removeAllViews() })
    }

    private fun adUnit(key: String) = FirebaseRemoteConfig.getInstance().getString(key)

    /**
     * Shows the loaded interstitial, if any, and goes on to the listener's next screen once it is
     * closed; with no ad loaded it goes on at once.
     */
    fun showInterstitial() {
        val ad = interstitial
        if (ad == null) {
            adListener?.gotoNextScreen()
            return
        }
        interstitial = null
        AlertDialog.Builder(this)
            .setView(ad)
            .setOnDismissListener {
                adListener?.gotoNextScreen()
                loadInterstitial()
            }
            .show()
    }

    fun exit() {
        finish()
    }

    /**
     * Lists the donation products; a completed purchase turns god mode on.
     */
    fun showDonateDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.donate)
            .setItems(KEY.PRODUCTS.toTypedArray()) { _, which ->
                CoreApplication.getInstance().billing.launchBillingFlow(this, KEY.PRODUCTS[which]) { bought ->
                    Alert.toast(this, getString(if (bought) R.string.purchase_done else R.string.purchase_failed))
                    if (bought) invalidateOptionsMenu()
                }
            }
            .show()
    }

    /**
     * Light, dark or the system's setting: kept in tinyDB, applied now and at every start.
     */
    fun showThemeSettingDialog() {
        val modes = intArrayOf(
            AppCompatDelegate.MODE_NIGHT_NO,
            AppCompatDelegate.MODE_NIGHT_YES,
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )
        AlertDialog.Builder(this)
            .setTitle(R.string.theme)
            .setSingleChoiceItems(R.array.themes, modes.indexOf(AppCompatDelegate.getDefaultNightMode())) { dialog, which ->
                CoreApplication.getInstance().tinyDB.putInt(CoreApplication.THEME, modes[which])
                AppCompatDelegate.setDefaultNightMode(modes[which])
                dialog.dismiss()
            }
            .show()
    }
}
