/*
 * Checks the share target. A text/plain ACTION_SEND resolved through the manifest must reach
 * CopyShare, which stores the text in the log database, puts it on the clipboard, toasts and posts
 * one notification, then finishes. An empty text stores nothing and toasts an error instead, still
 * finishing.
 */
package com.obravik.app

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CopyShareTest : AppTestBase() {
    /** Another app's share with a subject beside the text, resolved through the manifest as Android does. */
    private fun share(text: String): CopyShare {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, "Subject")
        // Resolving the intent, rather than naming the class, checks that the manifest's filter
        // really accepts plain-text shares.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(CopyShare::class.java.name, target.name)
        intent.setClassName(target.packageName, target.name)
        // Only create runs, so storing, copying, notifying and finishing must all happen in
        // onCreate.
        return Robolectric.buildActivity(CopyShare::class.java, intent).create().get()
    }

    @Test
    fun sharedTextIsStoredCopiedAndNotified() {
        val activity = share("Hello there")
        assertEquals(listOf("Hello there"), logs())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hello there", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // single also checks that exactly one notification was posted.
        assertEquals("Hello there", notifications.single().extras.getCharSequence(Notification.EXTRA_TEXT))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyShareStoresNothing() {
        val activity = share("")
        assertEquals(emptyList<String>(), logs())
        assertEquals("Can not copy share's content", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
