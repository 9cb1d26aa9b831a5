// Stand-in for Firebase Remote Config, which no registry serves: it fetches nothing, so a value is
// empty or false until it is put in values (only tests do).
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    val values = HashMap<String, Any>()

    fun getString(key: String): String = values[key]?.toString() ?: ""

    fun getBoolean(key: String): Boolean = getString(key).toBoolean()

    companion object {
        private val instance = FirebaseRemoteConfig()

        fun getInstance() = instance
    }
}
