package com.obravik.utils

import android.util.Log

object LogUtil {
    private const val TAG = "CopyLog"

    /**
     * Logs the message, or the name of the calling method when none is given.
     */
    fun d(message: String = Throwable().stackTrace[1].methodName) {
        Log.d(TAG, message)
    }
}
