/*
 * Lists the videos stored in the local database in a vertical RecyclerView, each row showing a
 * title and a thumbnail; tapping a row opens the player with that video. The database helper is
 * created in onViewCreated. bindData reads the table again whenever the tab is resumed while
 * visible or is unhidden, and it swaps in a new adapter each time, so the rows match the table as
 * it is at that moment. When the table is empty, the list is hidden and the no-data view is shown
 * instead.
 */
package malayalam.videostatus.status.malayalamvideostatus.fragmentsvid

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.activityvid.ShowVideoActivityvidRoyal
import malayalam.videostatus.status.malayalamvideostatus.controllervid.LoadImage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.NewIntentWithData
import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavidroyal

/** The videos that the player recorded, newest first; a tap plays one again. */
class FragmentRecentvid : Fragment() {
    /**
     * Set in onViewCreated; if bindData ran before that, reading it would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var dbHelper: DBHelpervid

    companion object {
        @JvmStatic
        fun newInstance() =
            FragmentRecentvid().apply {
                // An empty Bundle: the fragment reads no arguments.
                arguments = Bundle()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recentvid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dbHelper = DBHelpervid(requireContext())
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
    }

    // The tabs are shown and hidden, and the player opens above them: either way the list is read
    // again when it comes back into sight.
    override fun onResume() {
        super.onResume()
        // A hidden tab skips the read here; it catches up in onHiddenChanged when it is shown.
        if (!isHidden) bindData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) bindData()
    }

    /**
     * Reads the whole table on the main thread and sets a new adapter, rather than changing the
     * old one in place.
     */
    private fun bindData() {
        val list = dbHelper.readAllVideoDataRoyal()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = VideoListAdapter(list)
        // Exactly one of the list and divNoData is visible: with 0 rows the list goes and the
        // empty view shows.
        recyclerView.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.divNoData).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    inner class VideoListAdapter(private val adapterList: List<VideoDatavidroyal>) :
        RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_cellvid, parent, false))
        }

        override fun getItemCount(): Int = adapterList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val videoData = adapterList[position]
            holder.tvTitle.text = videoData.videoTitle
            // Glide is bound to the host activity, taken from the fragment's context.
            LoadImage(context as Activity, videoData.thumbUrl, holder.img)
            holder.llData.setOnClickListener {
                val args = HashMap<String, Any>()
                // position is the row's index in adapterList at bind time. It stays right because
                // the list is never changed in place, only replaced along with the adapter.
                args["POSITION"] = position
                // The whole row goes over as a Gson JSON string, and IS_DOWNLOAD is false, so the
                // player gets the data itself and not just an id.
                args["JSON"] = Gson().toJson(videoData).toString()
                args["IS_DOWNLOAD"] = false
                NewIntentWithData(context as Activity, ShowVideoActivityvidRoyal::class.java, args, false, false)
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val img: ImageView = itemView.findViewById(R.id.img)
            val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
            val llData: LinearLayout = itemView.findViewById(R.id.llData)
        }
    }
}
