// Stand-in for the billing library, which no registry serves and which is not rebuilt here: it
// takes no payment, so every purchase flow is answered unpaid. Only a test's own call to
// completePurchase records a product as bought.
package com.android.billingclient.api

import android.app.Activity

class BillingClient {
    private val bought = LinkedHashSet<String>()

    /** The ids of the products bought. */
    val purchases: Set<String> get() = bought

    fun launchBillingFlow(activity: Activity, productId: String, onResult: (bought: Boolean) -> Unit) {
        onResult(false)
    }

    fun completePurchase(productId: String) {
        bought.add(productId)
    }
}
