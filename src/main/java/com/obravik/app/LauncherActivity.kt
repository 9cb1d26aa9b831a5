package com.obravik.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obravik.CoreApplication

/**
 * The launcher: the intro until it has been skipped or done, the main screen after.
 */
class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val introDone = CoreApplication.getInstance().tinyDB.getBoolean("INTRO")
        startActivity(Intent(this, if (introDone) MainActivity::class.java else IntroActivity::class.java))
        finish()
    }
}
