/*
 * Drives MainActivity's log list against the real database: the empty state, pull-to-refresh,
 * case-insensitive search, swipe-to-delete with confirmation, delete all, CSV export and sharing a
 * row. Rows are read by measuring and laying out the RecyclerView by hand. Private listeners and
 * callbacks are reached by reflection to trigger what a gesture would. Each test seeds rows with
 * insert and then waits with waitFor until loading or deleting has shown up in the views.
 */
package com.obravik.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class MainActivityTest : AppTestBase() {
    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val MainActivity.empty get() = findViewById<View>(R.id.lnEmptyLog)

    private fun MainActivity.rows(): List<String> {
        // A fixed pass of 480 by 2000 pixels makes the RecyclerView bind and attach the rows that
        // fit, so childCount counts them; rows beyond that height would be missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvLog).text.toString() }
    }

    private fun MainActivity.swipe(position: Int) {
        rows()
        // ItemTouchHelper attaches itself as an item decoration, which is how it is found; single
        // fails unless there is exactly one.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.single { it is ItemTouchHelper }
        // Calling the private callback's onSwiped directly reaches the same handler a completed
        // left swipe would, without a drag gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper)
        (callback as ItemTouchHelper.Callback).onSwiped(list.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
    }

    @Test
    fun listShowsLogWithDatesEmptyStateAndPullToRefresh() {
        val activity = main()
        // On an empty database, loading ends with the empty view shown and the list hidden.
        waitFor { activity.empty.isShown }
        assertFalse(activity.list.isShown)

        insert("older", 1_000_000_000_000)
        insert("newer", 1_700_000_000_000)
        // the listener that a pull starts (the spinner's animation does not run under Robolectric)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // isRefreshing is set first so the wait can see the activity clear it once reloading ends.
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { activity.list.isShown && !refresh.isRefreshing }
        assertFalse(activity.empty.isShown)
        // Rows come in ascending millisecond order, so the older timestamp is listed first.
        assertEquals(listOf("older", "newer"), activity.rows())
        val date = activity.list.getChildAt(0).findViewById<TextView>(R.id.tvDate).text
        // The date column formats the row's millisecond as dd MMM yyyy in the default locale.
        assertEquals(SimpleDateFormat("dd MMM yyyy").format(Date(1_000_000_000_000)), date)
    }

    @Test
    fun searchFiltersIgnoringCase() {
        insert("Alpha one", 1)
        insert("beta", 2)
        insert("ALPHA two", 3)
        val activity = main()
        // Waits for all three seeded rows before searching.
        waitFor { activity.list.adapter!!.itemCount == 3 }
        val item = menu(activity).findItem(R.id.menu_search)
        item.expandActionView()
        val search = item.actionView as SearchView
        search.setQuery("alpha", false)
        // Filtering follows the query text with no submit and matches regardless of case: "alpha"
        // keeps both Alpha rows and drops beta.
        assertEquals(listOf("Alpha one", "ALPHA two"), activity.rows())
        search.setQuery("", false)
        // An empty query brings all rows back.
        assertEquals(3, activity.rows().size)
    }

    @Test
    fun swipeLeftDeletesOnYesAndKeepsOnNo() {
        insert("keep", 1)
        insert("drop", 2)
        val activity = main()
        waitFor { activity.list.adapter!!.itemCount == 2 }

        // Negative keeps the swiped row: both rows stay listed in their order.
        activity.swipe(0)
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("keep", "drop"), activity.rows())

        activity.swipe(1)
        // Positive deletes the swiped row; position 1 is "drop".
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { activity.list.adapter!!.itemCount == 1 }
        assertEquals(listOf("keep"), logs())

        // Deleting the last row switches back to the empty view.
        activity.swipe(0)
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { activity.empty.isShown }
        assertEquals(emptyList<String>(), logs())
    }

    @Test
    fun deleteAllEmptiesDatabaseAndList() {
        insert("a", 1)
        insert("b", 2)
        val activity = main()
        waitFor { activity.list.isShown }
        choose(activity, R.id.action_delete_all)
        // Confirming delete all clears both the database and the list.
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { activity.empty.isShown }
        assertEquals(emptyList<String>(), logs())
    }

    @Test
    fun exportWritesCsvToPickedFile() {
        // A comma and quotes in the text exercise the CSV quoting.
        insert("hello, \"world\"", 1_000_000_000_000)
        val activity = main()
        choose(activity, R.id.action_export_log)
        // Export first opens the system picker for a new text/csv document titled log.csv.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("text/csv", picker.type)
        assertEquals("log.csv", picker.getStringExtra(Intent.EXTRA_TITLE))

        val file = File(activity.cacheDir, "picked.csv")
        // The picker's result is delivered directly with a file URI in the cache dir, and the
        // activity writes the CSV there.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { ShadowToast.getTextOfLatestToast() == "Log exported successfully" }
        val date = SimpleDateFormat("dd/MM/yyyy").format(Date(1_000_000_000_000))
        // Expected: a header, then id, the day as dd/MM/yyyy and the text in quotes with each
        // inner quote doubled, so hello, "world" becomes "hello, ""world""".
        assertEquals("id,date,log\n1,$date,\"hello, \"\"world\"\"\"", file.readText())
    }

    @Test
    fun tappingRowSharesItsText() {
        insert("share me", 1)
        val activity = main()
        waitFor { activity.list.isShown }
        // rows() lays the list out so there is a child to click.
        activity.rows()
        activity.list.getChildAt(0).performClick()
        // A tap opens a chooser around a plain ACTION_SEND that carries the row's text.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Intent.ACTION_SEND, send.action)
    }
}
