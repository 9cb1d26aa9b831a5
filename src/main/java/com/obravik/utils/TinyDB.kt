/*
 * Wraps one private SharedPreferences file named after the package; apply makes each write visible
 * at once and saves it to disk in the background.
 */
package com.obravik.utils

import android.content.Context

/**
 * Keeps the app's flags and settings in its SharedPreferences.
 */
class TinyDB(context: Context) {
    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
}
