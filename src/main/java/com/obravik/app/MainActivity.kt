/*
 * Main screen that lists stored log entries newest first and lets the user search, swipe a row
 * left to delete it, delete everything, or export all entries to a CSV file picked through the
 * system document picker. The list is reloaded from LogDatabase in every onResume, after a
 * pull-to-refresh and after deletes; each reload also reapplies the active search text. Opening
 * About or Guide goes through an interstitial: the menu handler records the target in mScreen
 * before calling showInterstitial, and gotoNextScreen, the ad-close hook registered with
 * setAdListener, reads it to choose the activity. When isGodMode is set, no ads are loaded and the
 * purchase item is hidden. Back presses either show a one-time rate prompt or need a second press
 * within two seconds to exit.
 */
package com.obravik.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.adapter.LogAdapter
import com.obravik.adapter.MarginItemDecoration
import com.obravik.app.databinding.ActivityMainBinding
import com.obravik.database.LogDatabase
import com.obravik.database.LogEntry
import com.obravik.utils.AnalyticsUtils
import com.obravik.utils.GooglePlay
import com.obravik.utils.LogUtil
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity("BANNER_ADMOB", "INTERSTITIAL_ADMOB"), View.OnClickListener,
    BaseActivity.OnAdCloseListener {

    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE VARIABLE
    ///////////////////////////////////////////////////////////////////////////
    private var mScreen: SCREEN? = null
    /**
     * Time in milliseconds of the last back press that showed the "press again" toast. It starts
     * at 0, so the first press always fails the 2000 ms window and only shows the toast.
     */
    private var mBackPressed: Long = 0
    /**
     * Built once in onCreate, shown only while an export runs, and dismissed in onDestroy. As a
     * lateinit, it must be assigned before any of those paths run.
     */
    private lateinit var progressDialog: AlertDialog

    ///////////////////////////////////////////////////////////////////////////
    // VIEW
    ///////////////////////////////////////////////////////////////////////////
    private lateinit var binding: ActivityMainBinding


    ///////////////////////////////////////////////////////////////////////////
    // INIT
    ///////////////////////////////////////////////////////////////////////////
    private lateinit var mAdapter: LogAdapter

    /**
     * Order matters here: binding must be inflated before loadADS, because the banner goes into a
     * view from the binding. mAdapter is assigned in initView, and the first data load happens
     * later in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = getString(R.string.app_name)

        setAdListener(this)

        // Back pressed process
        onBackPress()

        if (CoreApplication.getInstance().isGodMode) {
            LogUtil.d("Run in god mode")
        } else {
            loadADS()
        }

        progressDialog = createProgressDialog(this, "Exporting log...")
        // This overrides the setCancelable(true) inside createProgressDialog, so the user cannot
        // dismiss the dialog while an export is running.
        progressDialog.setCancelable(false)

        // Init view
        initView()
    }

    override fun loadADS() {
        LogUtil.d()
        loadInterstitial()
        loadBannerADMOB(binding.bannerAdViewContainer)
    }

    ///////////////////////////////////////////////////////////////////////////
    // MENU
    ///////////////////////////////////////////////////////////////////////////

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // findItem returns null when the inflated menu has no item with that id, hence the ?.
        // calls and the null check below.
        val itemPurchase = menu.findItem(R.id.action_purchase)
        val itemGuide = menu.findItem(R.id.action_guide)
        val itemPro = menu.findItem(R.id.action_pro)

        itemPurchase?.isVisible = !CoreApplication.getInstance().isGodMode
        itemGuide?.isVisible = true

        if (itemPro != null && itemGuide != null) {
            // The MENU_PRO remote value is also the target passed to GooglePlay.open when the Pro
            // item is tapped. If it is empty, the item is hidden. Otherwise Guide moves into the
            // overflow menu and Pro is shown.
            if (TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString("MENU_PRO"))) {
                itemPro.isVisible = false
            } else {
                itemGuide.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                itemPro.isVisible = true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar
        menuInflater.inflate(R.menu.menu_main, menu)
        // Kept in a field so loadData can read the current query and filter the reloaded list
        // again.
        searchView = menu.findItem(R.id.menu_search).actionView as SearchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing extra, because filtering already happens on every text
            // change below.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                mAdapter.filter(newText)
                return true
            }
        })
        return true
    }

    /**
     * About and Guide only set mScreen and show an interstitial; the screen itself is opened later
     * by gotoNextScreen. Every other item acts at once.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        if (id == R.id.action_about) {
            mScreen = SCREEN.ABOUT
            showInterstitial()
            return true
        }

        if (id == R.id.action_purchase) {
            showDonateDialog()
            return true
        }

        if (id == R.id.action_guide) {
            mScreen = SCREEN.GUIDE
            showInterstitial()
            return true
        }

        if (id == R.id.action_pro) {
            GooglePlay.open(this, FirebaseRemoteConfig.getInstance().getString("MENU_PRO"))
            return true
        }

        if (id == R.id.action_theme) {
            showThemeSettingDialog()
            return true
        }

        if (id == R.id.action_delete_all) {
            deleteAllLog()
            return true
        }

        if (id == R.id.action_export_log) {
            exportLog()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts nothing while mScreen is still null. mScreen is never reset, so a later call opens
     * the last chosen screen again.
     */
    override fun gotoNextScreen() {
        if (mScreen == SCREEN.ABOUT) {
            startActivity(Intent(this@MainActivity, AboutActivity::class.java))
        } else if (mScreen == SCREEN.GUIDE) {
            startActivity(Intent(this@MainActivity, GuideActivity::class.java))
        }
    }

    // Back pressed process
    private fun onBackPress() {
        // Registered with this activity as lifecycle owner and enabled from the start, so it
        // replaces the default back behavior. The activity leaves only through exit().
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The rate dialog appears only while click_rate is false and the RATE remote
                    // flag is true. Either button sets click_rate to true. Cancelling the dialog
                    // with back or an outside tap leaves the flag false, so the next back press
                    // shows it again.
                    if (!CoreApplication.getInstance().tinyDB.getBoolean("click_rate")) {
                        if (FirebaseRemoteConfig.getInstance().getBoolean("RATE")) {
                            AlertDialog.Builder(this@MainActivity)
                                .setMessage(getString(R.string.do_you_like))
                                .setCancelable(true)
                                .setNegativeButton(getString(R.string.rate) + " 4* 5*") { _, _ ->
                                    AnalyticsUtils.rateEvent(false)
                                    CoreApplication.getInstance().tinyDB.putBoolean("click_rate", true)
                                    // Opens the store page for this app's own package name, then
                                    // exits.
                                    GooglePlay.open(this@MainActivity, applicationContext.packageName)
                                    exit()
                                }
                                .setPositiveButton(R.string.exit) { _, _ ->
                                    CoreApplication.getInstance().tinyDB.putBoolean("click_rate", true)
                                    exit()
                                }
                                .create()
                                .show()
                        } else {
                            // Example: a first press at t=10000 stores 10000. A press at 11500
                            // exits because 12000 > 11500. A press at 12500 instead shows the
                            // toast again and restarts the window.
                            if (mBackPressed + 2000 > System.currentTimeMillis())
                                exit()
                            else {
                                Toast.makeText(baseContext, R.string.msg_press_one_again, Toast.LENGTH_SHORT).show()
                                mBackPressed = System.currentTimeMillis()
                            }
                        }
                    } else {
                        if (mBackPressed + 2000 > System.currentTimeMillis())
                            exit()
                        else {
                            Toast.makeText(baseContext, R.string.msg_press_one_again, Toast.LENGTH_SHORT).show()
                            mBackPressed = System.currentTimeMillis()
                        }
                    }
                }
            })
    }

    ///////////////////////////////////////////////////////////////////////////
    // ONCLICK
    ///////////////////////////////////////////////////////////////////////////
    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    enum class SCREEN {
        ABOUT,
        GUIDE
    }

    /**
     * Runs after onCreate and on every return to this screen, for example after About or Guide, so
     * the list always reflects the database.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onDestroy() {
        progressDialog.dismiss()
        super.onDestroy()
    }

    /**
     * Reads all logs in lifecycleScope and reverses them, so a DAO result of [A, B, C] reaches the
     * adapter as [C, B, A]. An empty result shows the empty view instead of the list. The refresh
     * spinner is stopped in both branches.
     */
    fun loadData() {
        val logDao = LogDatabase.getDatabase(this).logDao()
        lifecycleScope.launch {
            val logList = logDao.getAllLogs()

            if (logList.isEmpty()) {
                binding.lnEmptyLog.isVisible = true
                binding.recyclerView.isVisible = false
            } else {
                binding.lnEmptyLog.isGone = true
                binding.recyclerView.isVisible = true

                val reversedLogs = ArrayList(logList.reversed())

                mAdapter.setData(reversedLogs)
                // Reapplies the current query only while the search view is on screen, so a reload
                // does not undo an active filter.
                if (searchView?.isShown == true) {
                    mAdapter.filter(searchView?.query.toString())
                }
            }
            binding.swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * The adapter starts with an empty list and is filled by loadData from onResume.
     */
    private fun initView() {
        val log: ArrayList<LogEntry> = ArrayList()
        mAdapter = LogAdapter(log, this)

        // Zero drag directions and only LEFT as a swipe direction, so rows cannot be reordered and
        // can only be swiped left.
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Captured when the swipe ends and reused in both dialog buttons after the user
                // answers.
                val position = viewHolder.adapterPosition
                if (direction == ItemTouchHelper.LEFT) {
                    AlertDialog.Builder(this@MainActivity)
                        .setTitle("Confirmation")
                        .setMessage("Do you want to delete this entry?")
                        .setCancelable(false)
                        .setPositiveButton("Yes") { _, _ ->
                            lifecycleScope.launch {
                                // When this removal empties the adapter, loadData runs so the
                                // empty-log view replaces the blank list.
                                mAdapter.removeItem(position)
                                if (mAdapter.itemCount == 0) {
                                    loadData()
                                }
                            }

                        }
                        .setNegativeButton("No") { _, _ ->
                            mAdapter.notifyItemChanged(position)
                        }
                        .create()
                        .show()
                }
            }

            // Draws a red strip with a delete icon behind the row during a swipe. The row itself
            // moves only a third of the finger distance, because super receives dX / 3.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    val height = (itemView.bottom - itemView.top).toFloat()
                    // The side of the square icon and its inset from top and bottom. For a 90 px
                    // row, width is 30, and insetting 30 px from top and bottom leaves a 30×30
                    // icon.
                    val width = height / 3
                    val paint = Paint()

                    if (dX < 0) {
                        paint.color = Color.RED
                        // The red area covers the full finger distance, not just the gap the row
                        // reveals. With dX = -300, the row moves 100 px while the red strip is 300
                        // px wide.
                        val background = RectF(
                            itemView.right + dX,
                            itemView.top.toFloat(),
                            itemView.right.toFloat(),
                            itemView.bottom.toFloat()
                        )
                        c.drawRect(background, paint)

                        // getDrawable can return null; in that case only the red strip is drawn.
                        val drawable = ContextCompat.getDrawable(baseContext, R.drawable.ic_delete)
                        val icon: Bitmap? = drawable?.toBitmap()

                        // Icon is centered in the revealed area, which moves at a third of dX
                        val offset = (dX / 3 - width) / 2
                        val iconDest = RectF(
                            itemView.right + offset,
                            itemView.top + width,
                            itemView.right + (offset + width),
                            itemView.bottom - width
                        )
                        if (icon != null) {
                            c.drawBitmap(icon, null, iconDest, paint)
                        }
                    }
                } else {
                    // Outside a swipe, the canvas is wiped with CLEAR mode.
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                }

                super.onChildDraw(c, recyclerView, viewHolder, dX / 3, dY, actionState, isCurrentlyActive)
            }
        }

        val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)

        binding.recyclerView.adapter = mAdapter
        binding.recyclerView.addItemDecoration(MarginItemDecoration(resources.getDimensionPixelSize(R.dimen._5sdp)))

        // Pull-to-refresh reloads the list, and loadData turns the spinner off when it finishes.
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }
    }

    /**
     * Stays null until onCreateOptionsMenu runs; loadData reads it with ?. for that reason.
     */
    private var searchView: SearchView? = null

    private fun deleteAllLog() {
        AlertDialog.Builder(this)
            .setTitle("Confirmation")
            .setMessage("Do you want to delete all log?")
            .setCancelable(false)
            .setPositiveButton("Yes") { _, _ ->

                val logDao = LogDatabase.getDatabase(this).logDao()
                // loadData runs after deleteAllLogs in the same coroutine, so the reload sees the
                // emptied table and shows the empty view.
                lifecycleScope.launch {
                    logDao.deleteAllLogs()
                    loadData()
                }
            }
            .setNegativeButton("No") { _, _ ->
            }
            .create()
            .show()
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, as the Activity Result API requires before the STARTED state. Only RESULT_OK
     * with a non-null Uri starts an export; a cancelled picker does nothing.
     */
    private val saveFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.data?.let { uri ->
                    progressDialog.show()
                    lifecycleScope.launch {
                        val success = exportLogData(uri)
                        // The progress dialog and the toasts are handled on the main thread, after
                        // exportLogData has returned from its IO context.
                        withContext(Dispatchers.Main) {
                            progressDialog.dismiss()
                            if (success) {
                                Toast.makeText(this@MainActivity, "Log exported successfully", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                Toast.makeText(this@MainActivity, "Log export failed", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }

    /**
     * Writes every log as a CSV row on the IO dispatcher and returns whether the write completed.
     * Columns are id, date as dd/MM/yyyy (time of day dropped) and text in quotes with inner
     * quotes doubled, so He said "hi" becomes "He said ""hi""".
     */
    suspend fun exportLogData(uri: Uri): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    val writer = OutputStreamWriter(outputStream)

                    val logDao = LogDatabase.getDatabase(this@MainActivity).logDao()
                    val logList = logDao.getAllLogs()
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                    val csvData = "id,date,log\n" + logList.joinToString("\n") { log ->
                        "${log.id},${dateFormat.format(Date(log.millisecond))},\"${log.text.replace("\"", "\"\"")}\""
                    }

                    // flush pushes the writer's buffered characters into the stream before use
                    // closes it.
                    writer.write(csvData)
                    writer.flush()
                    return@withContext true
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return@withContext false
            }
            // Reached when openOutputStream returns null; the export then counts as failed.
            false
        }
    }

    /**
     * Asks the system picker for a new openable text/csv document with log.csv as the suggested
     * name. The chosen Uri comes back to saveFileLauncher.
     */
    private fun exportLog() {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "text/csv"
        intent.putExtra(Intent.EXTRA_TITLE, "log.csv")
        saveFileLauncher.launch(intent)
    }

    /**
     * Builds a horizontal spinner-plus-text layout with 30 dp padding. The dialog's window width
     * and height are set to WRAP_CONTENT so the dialog is sized by this layout.
     */
    private fun createProgressDialog(context: Context, message: String): AlertDialog {
        val padding = dpToPx(context, 30) // Chuyển đổi padding từ dp sang pixel
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.CENTER // Đảm bảo nội dung layout cũng được căn giữa
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER // Căn giữa layout
            }
        }

        val progressBar = ProgressBar(context).apply {
            isIndeterminate = true
            // Right padding on the spinner spaces it from the text.
            setPadding(0, 0, padding, 0) // Khoảng cách giữa ProgressBar và chữ
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
            }
        }
        val progressText = TextView(context).apply {
            text = message
            setTextColor(ContextCompat.getColor(context, R.color.black)) // Đổi màu chữ thành đen
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f) // Đổi kích thước chữ thành 20sp
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
            }
        }

        layout.addView(progressBar)
        layout.addView(progressText)

        return AlertDialog.Builder(context)
            .setCancelable(true)
            .setView(layout)
            .create()
            .apply {
                // The window attributes are copied first, so only width and height change and the
                // other dialog window settings are kept.
                window?.let {
                    val lp = WindowManager.LayoutParams().apply {
                        copyFrom(it.attributes)
                        // Kích thước của AlertDialog phụ thuộc vào kích thước của layout
                        width = WindowManager.LayoutParams.WRAP_CONTENT
                        height = WindowManager.LayoutParams.WRAP_CONTENT
                    }
                    it.attributes = lp
                }
            }
    }

    // Phương thức chuyển đổi giá trị dp sang pixel (px)
    private fun dpToPx(context: Context, dp: Int): Int {
        // The product is truncated, not rounded: at density 2.75, 30 dp gives 82.5, which becomes
        // 82 px.
        val scale = context.resources.displayMetrics.density
        return (dp * scale).toInt()
    }
}
