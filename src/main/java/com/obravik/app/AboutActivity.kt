/*
 * Shows the app name and the installed version in a plain centred TextView with no layout file;
 * the up arrow only finishes the screen.
 */
package com.obravik.app

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            // The version string's placeholder takes versionName, giving for example "Version 1.0"
            // on the second line.
            text = getString(R.string.app_name) + "\n" + getString(R.string.version, version)
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
