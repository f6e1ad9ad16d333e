/*
 * Lists the files in an app-named folder under external Downloads, shows them in a RecyclerView,
 * and lets the user open or delete each one. onViewCreated calls initLoad, which sets up the list
 * and pull-to-refresh and does the first scan. bindData rescans the folder into a fresh arrayList
 * and swaps in a new adapter each time, and isDataFound switches between the list and the
 * empty-state view. The inner adapter opens the player with the item serialized as JSON, or sends
 * delete taps to ShowConfirmDeleteDialog, which removes the file and calls bindData again.
 */
package malayalam.videostatus.status.malayalamvideostatus.fragmentsvid

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.NativeAdLayout
import com.google.gson.Gson

import java.io.File

import kotlinx.android.synthetic.main.fragment_downloadvid.*

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.activityvid.ShowVideoActivityvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ADS_POSITION
import malayalam.videostatus.status.malayalamvideostatus.controllervid.CELL_TYPE_AD
import malayalam.videostatus.status.malayalamvideostatus.controllervid.CELL_TYPE_DATA
import malayalam.videostatus.status.malayalamvideostatus.controllervid.GlobalAdsvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.LoadImage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.NewIntentWithData
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ToastMessage
import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavid

class FragmentDownloadvid : Fragment() {
    lateinit var dbHelper: DBHelpervid
    /**
     * Replaced on every scan. The adapter keeps the list it was built with, so each scan builds a
     * new adapter instead of notifying the old one.
     */
    var arrayList: ArrayList<VideoDatavid> = ArrayList()
    /**
     * Kept as a field so ShowConfirmDeleteDialog can refuse to open a second confirmation while
     * one is showing, and so its button handlers can dismiss it.
     */
    var dialog: Dialog? = null
    lateinit var videoListAdapter: VideoListAdapter

    companion object {
        @JvmStatic
        fun newInstance() =
            FragmentDownloadvid().apply {
                // The Bundle is empty, and nothing in this class reads from it.
                arguments = Bundle()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_downloadvid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreate because the synthetic recyclerView and swipeRefresh
        // references resolve against the inflated view.
        initLoad()
    }

    private fun initLoad() {
        // Throws if the fragment is not attached to a context.
        dbHelper = DBHelpervid(context!!)
        arrayList = ArrayList()
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        videoListAdapter = VideoListAdapter(arrayList)
        recyclerView.adapter = videoListAdapter
        bindData()
        // Pull-to-refresh reruns the scan. bindData turns the spinner off on the empty path, the
        // filled path and the exception path.
        swipeRefresh.setOnRefreshListener { bindData() }
    }

    private fun bindData() {
        arrayList = ArrayList()
        try {
            // The path is the external storage root, then the Downloads directory, then the
            // app_name string.
            val path = Environment.getExternalStorageDirectory()
                .toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + activity!!.getString(R.string.app_name)
            Log.d("Files", "Path: $path")
            val directory = File(path)
            // listFiles returns null when the directory is missing or unreadable. Null and an
            // empty array both lead to the empty state.
            val files = directory.listFiles()
            if (files == null || files.isEmpty()) {
                swipeRefresh.isRefreshing = false
                // Installs an adapter over the new empty list so rows from an earlier scan
                // disappear.
                recyclerView.layoutManager = LinearLayoutManager(context)
                videoListAdapter = VideoListAdapter(arrayList)
                recyclerView.adapter = videoListAdapter
                isDataFound(false)
                return
            }
            Log.d("Files", "Size: " + files.size)
            for (i in files.indices) {
                Log.d("Files", "FileName:" + files[i].name)
                val uri = Uri.fromFile(files[i])
                val video = files[i].name
                // Title is the part before the first dot; names without one stay empty
                var fileName = ""
                val pos = video.indexOf(".")
                // Requires pos > 0, so a name that starts with a dot, such as ".nomedia", also
                // gets an empty title. "clip.final.mp4" gives "clip".
                if (pos > 0) fileName = video.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                arrayList.add(
                    VideoDatavid(
                        0,
                        0,
                        fileName,
                        uri.toString(),
                        uri.toString(),
                        0
                    )
                )
            }
            recyclerView.layoutManager = LinearLayoutManager(context)
            videoListAdapter = VideoListAdapter(arrayList)
            recyclerView.adapter = videoListAdapter
            swipeRefresh.isRefreshing = false
            if (arrayList.isEmpty()) {
                isDataFound(false)
            } else {
                isDataFound(true)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Exactly one of divNoData and recyclerView is visible after each call.
     */
    fun isDataFound(isFound: Boolean) {
        if (isFound) {
            divNoData.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            divNoData.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * Declared inner so it can reach the fragment's context, activity and the
     * Context.ShowConfirmDeleteDialog extension.
     */
    inner class VideoListAdapter(private val AdapterList: List<VideoDatavid>) :
        RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_download_cellvid, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data : VideoDatavid = AdapterList[position]
            holder.tvTitle.text = data.name
            LoadImage(context as Activity, data.thumb, holder.img)
            holder.llData.setOnClickListener {
                val args = HashMap<String, Any>()
                // The position is captured at bind time and sent with the item's JSON and
                // IS_DOWNLOAD=true to ShowVideoActivityvid.
                args["POSITION"] = position
                args["JSON"] = Gson().toJson(data).toString()
                args["IS_DOWNLOAD"] = true
                NewIntentWithData(context as Activity, ShowVideoActivityvid::class.java, args, false, false)
            }
            holder.btnDelete.setOnClickListener {
                (context as Activity).ShowConfirmDeleteDialog(File(Uri.parse(data.video).path!!).name)
            }
            // An ad row still binds its data. The ad block is shown in addition to it. With
            // ADS_POSITION = n, positions n, 2n, 3n and so on show the ad block.
            if (getItemViewType(position) == CELL_TYPE_AD) {
                holder.llAds.visibility = View.VISIBLE
                GlobalAdsvid.getObject()
                    .loadNativeBannerAdsFB(activity, holder.native_ad_container, holder.native_view)
            } else {
                // Holders are recycled, so a holder that once showed an ad must have its ad block
                // hidden again.
                holder.llAds.visibility = View.GONE
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is checked first because 0 % ADS_POSITION is also 0, and without this
            // check the first row would become an ad row.
            if (position == 0) return CELL_TYPE_DATA
            else if (position % ADS_POSITION == 0) {
                return CELL_TYPE_AD
            } else {
                return CELL_TYPE_DATA
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var img = itemView.findViewById<ImageView>(R.id.img)
            var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
            var llData = itemView.findViewById<LinearLayout>(R.id.llData)
            var btnDelete = itemView.findViewById<Button>(R.id.btnDelete)
            var llAds = itemView.findViewById<LinearLayout>(R.id.llAds)
            var native_ad_container = itemView.findViewById<NativeAdLayout>(R.id.native_ad_container)
            var native_view = itemView.findViewById<LinearLayout>(R.id.native_view)
        }
    }


    /**
     * Declared as a Context extension, so the receiver supplies the Dialog's context and the
     * getString calls. The adapter calls it on its Activity.
     */
    fun Context.ShowConfirmDeleteDialog(name:String)
    {
        // If a confirmation is already showing, the new request is dropped rather than stacking a
        // second dialog.
        if (dialog != null && dialog!!.isShowing) {
            return
        }
        dialog = Dialog(this)
        dialog!!.setContentView(R.layout.dialog_layoutvid)
        dialog!!.setCanceledOnTouchOutside(false)
        // Back presses and outside touches are ignored, so only the two buttons close the dialog.
        dialog!!.setCancelable(false)
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val lblTitle: TextView = dialog!!.findViewById(R.id.lblDialogTitle)
        lblTitle.text = "Delete Confirmation"

        val lblMessage: TextView = dialog!!.findViewById(R.id.lblMessage)

        val lblQuestion: TextView = dialog!!.findViewById(R.id.lblTitle)
        lblQuestion.text = "Are you sure want to delete this video ?"

        lblMessage.text = name

        val btnCancel = dialog!!.findViewById<Button>(R.id.btnCancel)
        val btnDelete = dialog!!.findViewById<Button>(R.id.btnDone)
        btnCancel.text=getString(R.string.cancel)
        btnDelete.text=getString(R.string.delete)

        btnDelete.setOnClickListener {

            // Rebuilds the full path from the public Downloads directory, the app_name folder and
            // the file name passed in.
            val FilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/"+activity!!.resources.getString(R.string.app_name)+"/"+name

            val fdelete = File(FilePath)
            // If the file no longer exists, the dialog only closes. No rescan runs and no toast is
            // shown.
            if (fdelete.exists()) {
                fdelete.delete()
                // Rescans so that the deleted file's row and the empty state update.
                bindData()
                ToastMessage(context as Activity,getString(R.string.video_deleted))
            }
            // The dialog is dismissed whether or not a file was deleted.
            dialog!!.dismiss()
        }

        btnCancel.setOnClickListener {
            dialog!!.dismiss()
        }
        dialog!!.show()
    }
}
