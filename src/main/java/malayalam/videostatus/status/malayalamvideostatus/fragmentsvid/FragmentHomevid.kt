/*
 * Shows a swipe-refreshable, growing list of videos with native-ad rows mixed in, and a randomly
 * picked tappable GIF. onViewCreated builds the list first, then the GIF. The fragment implements
 * HomeViewvid, so showProgress, hideProgress, successVideoList and error are its callbacks for the
 * HomePresentervid it creates. successVideoList passes each non-empty batch to the inner adapter,
 * which requests more when its last row is bound. Swipe-to-refresh resets currentPage, empties the
 * adapter and asks the presenter again; tapping a row opens ShowVideoActivityvidRoyal with that
 * item serialized to JSON.
 */
package malayalam.videostatus.status.malayalamvideostatus.fragmentsvid

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.NativeAdLayout
import com.google.gson.Gson

import java.util.Collections
import java.util.Random

import kotlin.jvm.JvmStatic

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.activityvid.ShowVideoActivityvidRoyal
import malayalam.videostatus.status.malayalamvideostatus.controllervid.CELL_TYPE_AD
import malayalam.videostatus.status.malayalamvideostatus.controllervid.CELL_TYPE_DATA
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ADS_POSITION
import malayalam.videostatus.status.malayalamvideostatus.controllervid.LoadImage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.NewIntentWithData
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ToastMessage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.onClickQureka
import malayalam.videostatus.status.malayalamvideostatus.controllervid.GlobalAdsvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.OnBottomReachedListenervid
import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavidroyal
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoResponsevidroyal
import malayalam.videostatus.status.malayalamvideostatus.presentervid.HomePresentervid
import malayalam.videostatus.status.malayalamvideostatus.viewvid.HomeViewvid

class FragmentHomevid : Fragment(), HomeViewvid {
    lateinit var presenter: HomePresentervid
    lateinit var dbHelper: DBHelpervid
    lateinit var adapter: VideoListAdapter
    /**
     * Reset to 0 on setup and on refresh, and incremented once per bottom-reached event.
     */
    var currentPage = 0
    var pageArrayList: ArrayList<Int>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLoadRoyal()
        initQureka()
    }

    private fun initQureka() {
        // nextInt(3) returns 0, 1 or 2, so it always indexes inside the three-entry qurekaDrawable
        // array.
        val i = Random().nextInt(3)
        val options = RequestOptions()
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
        options.priority(Priority.IMMEDIATE)
        // Both the placeholder and the error image are the first GIF, so something is shown while
        // loading or after a failure.
        options.placeholder(R.drawable.qureka_gif1)
        options.error(R.drawable.qureka_gif1)
        val qurekaDrawable = intArrayOf(
            R.drawable.qureka_gif1,
            R.drawable.qureka_gif2,
            R.drawable.qureka_gif3
        )
        Glide.with(this)
            .asGif()
            .load(qurekaDrawable[i])
            .apply(options)
            .into(requireView().findViewById<ImageView>(R.id.imgGift))
        // The activity?.let guard skips the click handler when the fragment is no longer attached
        // to an activity.
        requireView().findViewById<View>(R.id.imgGift).setOnClickListener {
            activity?.let {
                onClickQureka(it)
            }
        }
    }

    private fun initLoadRoyal() {
        // context!! throws if this runs while the fragment is detached; it is only called from
        // onViewCreated, where a context exists.
        dbHelper = DBHelpervid(context!!)
        pageArrayList = ArrayList()
        presenter = HomePresentervid(this)
        currentPage = 0
        presenter.getAllVideovid()
        // A refresh clears the adapter before the new fetch, so the fresh batch replaces the old
        // rows instead of being appended to them.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            Collections.shuffle(
                pageArrayList!!
            )
            currentPage = 0
            adapter.clear()
            presenter.getAllVideovid()
        }
        linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager
        // The adapter starts with an empty list; rows appear only when successVideoList calls
        // addItems.
        adapter = VideoListAdapter(ArrayList())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Reaching the last row loads the next batch.
        adapter.setOnBottomReachedListener {
            currentPage++
            presenter.getAllVideovid()
        }
    }

    /**
     * Toggles between the no-data panel and the list so that exactly one of the two is visible.
     */
    fun isDataFound(isData: Boolean) {
        if (isData) {
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.divNoData).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_homevid, container, false)
    }

    override fun showProgress() {
        // Reuses the SwipeRefreshLayout spinner as the loading indicator for both the first load
        // and later page loads.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
            true
    }

    override fun hideProgress() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
            false
    }

    override fun successVideoList(data: VideoResponsevidroyal) {
        // An empty batch adds nothing and does not call notifyDataSetChanged.
        if (!data.data.isEmpty()) {
            val postItems = data.data
            adapter.addItems(postItems)
        }
    }

    override fun error(e: Throwable) {
        // The cast assumes the fragment's context is an Activity and throws if it is not.
        ToastMessage(context as Activity, getString(R.string.error))
    }

    inner class VideoListAdapter(list: ArrayList<VideoDatavidroyal>) :
        RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {
        private var onBottomReachedListener: OnBottomReachedListenervid? = null
        /**
         * Holds every row loaded so far; batches are appended in arrival order and removed only by
         * clear().
         */
        private var AdapterList: ArrayList<VideoDatavidroyal>
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_cellvid, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return AdapterList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Every row inflates the same layout, and ad rows still show their video data, with
            // the ad area revealed below it.
            val videoData = AdapterList[position]
            holder.tvCategory.text = videoData.videoTitle
            LoadImage(context as Activity, videoData.thumbUrl, holder.img)
            holder.llData.setOnClickListener {
                val putExtraMap = HashMap<String, Any>()
                // The lambda captures position as it was at bind time, so the extra holds that
                // index even if rows shift later.
                putExtraMap["POSITION"] = position
                putExtraMap["JSON"] = Gson().toJson(videoData).toString()
                putExtraMap["IS_DOWNLOAD"] = false
                NewIntentWithData(
                    context as Activity,
                    ShowVideoActivityvidRoyal::class.java,
                    putExtraMap,
                    false,
                    false
                )
            }

            // Because holders are recycled, the else branch must hide llAds; otherwise a holder
            // that once showed an ad would keep showing it on a data row.
            if (getItemViewType(position) == CELL_TYPE_AD) {
                holder.llAds.visibility = View.VISIBLE
                GlobalAdsvid.getObject()
                    .loadFbNativeAd(
                        activity, holder.native_ad_container, holder.native_view,
                        holder.nativeAppNextLayout
                    )
            } else {
                holder.llAds.visibility = View.GONE
            }
            // Paging only triggers when the list has at least two items, and it fires every time
            // the last row is bound. For example, with 10 items, binding position 9 requests the
            // next page, and scrolling back to it requests again.
            if (AdapterList.size > 1) {
                if (position == AdapterList.size - 1) {
                    // The !! assumes setOnBottomReachedListener has already run; initLoadRoyal
                    // sets it right after creating the adapter.
                    onBottomReachedListener!!.onBottomReached(position)
                }
            }
        }

        // Every ADS_POSITION-th row (except the first) is shown as an ad cell
        override fun getItemViewType(position: Int): Int {
            // Position 0 needs its own branch because 0 % ADS_POSITION is 0, which would otherwise
            // make the first row an ad. With a value of 4, rows 4, 8 and 12 are ads, and rows 0 to
            // 3 are data.
            return if (position == 0) {
                CELL_TYPE_DATA
            } else if (position % ADS_POSITION == 0) {
                CELL_TYPE_AD
            } else {
                CELL_TYPE_DATA
            }
        }

        fun setOnBottomReachedListener(onBottomReachedListener: OnBottomReachedListenervid) {
            this.onBottomReachedListener = onBottomReachedListener
        }

        fun addItems(postItems: ArrayList<VideoDatavidroyal>) {
            // Shuffles the incoming batch in place before appending, so the caller's list is
            // reordered too. Rows that were already loaded keep their order.
            Collections.shuffle(postItems)
            AdapterList.addAll(postItems)
            // notifyDataSetChanged rebinds every visible row, which also reloads ad views in ad
            // positions.
            notifyDataSetChanged()
        }

        fun clear() {
            AdapterList.clear()
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvCategory: TextView
            var img: ImageView
            var llData: LinearLayout
            var llAds: LinearLayout
            var native_view: LinearLayout
            var native_ad_container: NativeAdLayout
            /**
             * Each holder keeps references to both the data views and the native-ad views, because
             * one layout serves both cell types.
             */
            var nativeAppNextLayout: View

            init {
                tvCategory = view.findViewById(R.id.tvTitle)
                img = view.findViewById(R.id.img)
                llAds = view.findViewById(R.id.llAds)
                llData = view.findViewById(R.id.llData)
                native_view = view.findViewById(R.id.native_view)
                native_ad_container = view.findViewById(R.id.native_ad_container)
                nativeAppNextLayout = view.findViewById(R.id.nativeAppNextLayout)
            }
        }

        init {
            // Keeps the passed list itself, so the adapter and the caller share one list object.
            AdapterList = list
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): FragmentHomevid {
            val fragment = FragmentHomevid()
            // Sets an empty Bundle as the arguments; nothing reads any argument keys.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
