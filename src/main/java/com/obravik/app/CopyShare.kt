/*
 * Handles text shared to the app through ACTION_SEND. The EXTRA_TEXT value is saved as a
 * timestamped LogEntry, placed on the clipboard and announced with a toast and a notification, and
 * then the activity finishes. The database insert runs inside runBlocking, so it completes before
 * the clipboard is touched.
 */
package com.obravik.app

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.obravik.CoreApplication
import com.obravik.database.LogDatabase
import com.obravik.database.LogEntry
import com.obravik.utils.Alert
import kotlinx.coroutines.runBlocking

class CopyShare : AppCompatActivity() {
    private lateinit var myClipboard: ClipboardManager

    @SuppressLint("ServiceCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val logDao = LogDatabase.getDatabase(this).logDao()

        myClipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val action = intent.action
        val type = intent.type
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                var text: String = ""
                // Only the shared text is kept, run through trimIndent. Other extras, such as a
                // subject, are skipped.
                for (key in intent.extras!!.keySet()) {
                    val value = intent.extras!!.getString(key)
                    if (key == Intent.EXTRA_TEXT && !TextUtils.isEmpty(value)) {
                        text += value.toString().trimIndent()
                    }
                }
                // Bundle keys are unique, so at most one value is appended. The text stays empty
                // when EXTRA_TEXT is missing or empty, and that leads to the failure toast.
                if (text.isNotEmpty()) {
                    runBlocking {
                        val logEntry = LogEntry(text = text, millisecond = System.currentTimeMillis())
                        logDao.insertLog(logEntry)
                    }

                    val myClip = ClipData.newPlainText("Copied Text", text)
                    myClipboard.setPrimaryClip(myClip)
                    Alert.toast(this, "Copied")
                    CoreApplication.getInstance().showSimpleNotification("", text, false, true)
                } else {
                    Alert.toast(this, "Can not copy share's content")

                }

                // Reached on both the copied and the failed path of a plain-text share, so the
                // activity closes without ever setting a layout.
                finish()
            }
        }
    }
}
