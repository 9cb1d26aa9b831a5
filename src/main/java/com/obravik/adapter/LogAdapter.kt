/*
 * Shows log entries in a RecyclerView, keeping every entry in mList and the rows on screen in
 * filteredList. setData and filter rebuild filteredList from mList and then redraw. Binding,
 * counting and deleting all use positions in filteredList. Tapping a row opens a share chooser
 * with that entry's text. removeItem deletes from the database before touching either list, and it
 * must run inside a coroutine.
 */
package com.obravik.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obravik.app.R
import com.obravik.database.LogDatabase
import com.obravik.database.LogEntry
import com.obravik.utils.TouchEffect

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogAdapter(
    private var mList: ArrayList<LogEntry>,
    private val mContext: Context
) : RecyclerView.Adapter<LogAdapter.ViewHolder>() {

    private val filteredList = ArrayList<LogEntry>()
    /**
     * Prints day, short month name and four-digit year, in the device's default locale.
     */
    private val mDateFormat = SimpleDateFormat("dd MMM yyyy")

    //constructor
    init {
        filteredList.addAll(mList)
    }

    //update list
    fun setData(data: ArrayList<LogEntry>) {
        mList = data
        // Any active search is dropped, so all of the new data is shown.
        filteredList.clear()
        filteredList.addAll(data)
        notifyDataSetChanged()
    }

    //search
    fun filter(query: String) {

        filteredList.clear()
        if (query.isNotEmpty()) {
            // Both sides are lowercased, so the query "err" matches the text "Error".
            val searchText = query.lowercase(Locale.getDefault())
            for (log in mList) {
                if (log.text.lowercase(Locale.getDefault()).contains(searchText)) {
                    filteredList.add(log)
                }
            }
        } else {
            // An empty query shows every entry again.
            filteredList.addAll(mList)
        }
        notifyDataSetChanged()
    }

    //view holder
    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvLog: TextView = itemView.findViewById(R.id.tvLog)
    }

    //on create view holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_log_item, parent, false)
        return ViewHolder(view)
    }

    //on bind view holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = filteredList[position]
        // millisecond is read as milliseconds since the epoch.
        val date = Date(data.millisecond)
        holder.tvDate.text = mDateFormat.format(date)
        holder.tvLog.text = data.text
        TouchEffect.attach(holder.itemView) {

            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, data.text)
                type = "text/plain"
            }

            // A null title leaves the chooser with the system's default heading.
            val shareIntent = Intent.createChooser(sendIntent, null)
            mContext.startActivity(shareIntent)
        }
    }

    //delete
    suspend fun removeItem(position: Int) {
        // position counts within the filtered rows, not within mList.
        val log = filteredList[position]
        val logDao = LogDatabase.getDatabase(mContext).logDao()
        try {
            // If the database delete throws, both lists and the view stay unchanged and the error
            // is only printed.
            logDao.deleteLog(log)
            mList.remove(log)
            filteredList.remove(log)
            notifyItemRemoved(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //item count
    override fun getItemCount(): Int {
        return filteredList.size
    }
}
