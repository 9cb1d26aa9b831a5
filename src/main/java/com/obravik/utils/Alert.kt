/*
 * Shows a short toast of text the caller has already resolved.
 */
package com.obravik.utils

import android.content.Context
import android.widget.Toast

object Alert {
    fun toast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
