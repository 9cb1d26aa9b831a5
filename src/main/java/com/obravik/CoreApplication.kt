/*
 * Holds the app-wide state that screens and tests reach through getInstance: the TinyDB settings
 * store, the billing client whose purchases decide god mode, and a single notification slot.
 * onCreate must run before any getInstance call or tinyDB read, since both are lateinit and set
 * there. It also reapplies the saved night mode, so the chosen theme holds from the first screen
 * on. An empty title falls back to the app name.
 */
package com.obravik

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationCompat
import com.android.billingclient.api.BillingClient
import com.obravik.app.R
import com.obravik.constance.KEY
import com.obravik.utils.TinyDB

class CoreApplication : Application() {
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var tinyDB: TinyDB
    val billing = BillingClient()

    /**
     * True once the billing service reports one of the donation products as bought.
     */
    val isGodMode: Boolean
        get() = billing.purchases.any { it in KEY.PRODUCTS }

    override fun onCreate() {
        super.onCreate()
        instance = this
        tinyDB = TinyDB(this)
        AppCompatDelegate.setDefaultNightMode(
            tinyDB.getInt(THEME, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        )
    }

    fun showSimpleNotification(title: String, text: String, ongoing: Boolean, autoCancel: Boolean) {
        val manager = getSystemService(NotificationManager::class.java)
        // Channels exist only from API 26 on, and creating the same channel id again on each call
        // does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_menu_edit)
            .setContentTitle(title.ifEmpty { getString(R.string.app_name) })
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setOngoing(ongoing)
            .setAutoCancel(autoCancel)
            .build()
        // The fixed id makes each new notification replace the previous one instead of stacking.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val THEME = "THEME"
        private const val CHANNEL = "copy"
        private const val NOTIFICATION_ID = 1
        private lateinit var instance: CoreApplication

        fun getInstance(): CoreApplication = instance
    }
}
