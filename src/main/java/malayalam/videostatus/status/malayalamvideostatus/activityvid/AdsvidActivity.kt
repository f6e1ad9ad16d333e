/*
 * Shows other apps to promote: a grid of app icons and a pager of banners that scrolls by itself.
 * Each list is a JSON string from getMoreAppIcon or getMoreAppBanner, turned into model objects
 * with Gson. A section stays hidden when its string is empty or parses to an empty list. Tapping
 * any icon row, install button or banner opens PLAY_STORE_URL followed by that item's link in
 * whatever app handles ACTION_VIEW, and shows a toast when none can. Both adapters cast their
 * context to Activity, so they must be given an Activity, as this class does with this.
 */
package malayalam.videostatus.status.malayalamvideostatus.activityvid

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.auto_scroll_view_pagervid.AutoScrollViewPagervid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.LoadImage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.PLAY_STORE_URL
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ToastMessage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getMoreAppBanner
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getMoreAppIcon
import malayalam.videostatus.status.malayalamvideostatus.modelvid.BannerMoreAppvid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.IconMoreAppvid

class AdsvidActivity : AppCompatActivity() {

    var moreAdsList: ArrayList<IconMoreAppvid> = ArrayList()
    var arrayBanner: ArrayList<BannerMoreAppvid> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adsvid)

        moreAdsList = ArrayList()
        findViewById<ImageView>(R.id.imgClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // Both setup calls look up views, so they have to run after setContentView.
        initMoreApp()
        initViewpager()
    }

    fun initMoreApp() {
        val moreAppIcon = getMoreAppIcon()
        // TextUtils.isEmpty is also true for null, so a missing string hides the grid the same way
        // an empty one does.
        if (!TextUtils.isEmpty(moreAppIcon)) {
            val rvMoreApp = findViewById<RecyclerView>(R.id.rvMoreapp)
            rvMoreApp.visibility = View.VISIBLE
            // Gson builds an ArrayList for a List type token, which is why the cast works.
            moreAdsList = Gson().fromJson(
                moreAppIcon,
                object : TypeToken<List<IconMoreAppvid>>() {}.type
            ) as ArrayList<IconMoreAppvid>
            // Three columns, so for example 7 apps fill 3 rows, with the last row holding one app.
            findViewById<RecyclerView>(R.id.rvMoreapp).setLayoutManager(GridLayoutManager(this, 3))
            // An input of "[]" parses to size 0, so the grid that was just made visible is hidden
            // again.
            if (moreAdsList.size > 0) {
                findViewById<RecyclerView>(R.id.rvMoreapp).adapter =
                    DevelopMoreAppAdapter(this, moreAdsList)
            } else {
                findViewById<RecyclerView>(R.id.rvMoreapp).visibility = View.GONE
            }
        } else {
            findViewById<RecyclerView>(R.id.rvMoreapp).visibility = View.GONE
        }
    }

    private fun initViewpager() {
        val moreAppBanner = getMoreAppBanner()
        arrayBanner = ArrayList()
        if (!TextUtils.isEmpty(moreAppBanner)) {
            arrayBanner = Gson().fromJson(
                moreAppBanner,
                object : TypeToken<List<BannerMoreAppvid>>() {}.type
            ) as ArrayList<BannerMoreAppvid>
            // Only the banner container's visibility depends on the count. The adapter and auto
            // scroll are set up even for an empty list.
            if (arrayBanner.size > 0) {
                findViewById<LinearLayout>(R.id.llBanner).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.llBanner).visibility = View.GONE
            }
            val sildingViewPagerAdapter = SildingViewPagerAdapter(this, arrayBanner)
            // Setting the limit to the banner count keeps every page alive, so 5 banners keep all
            // 5 pages built instead of rebuilding them while the pager scrolls.
            findViewById<AutoScrollViewPagervid>(R.id.autoScrollViewPager).offscreenPageLimit =
                arrayBanner.size
            findViewById<AutoScrollViewPagervid>(R.id.autoScrollViewPager).adapter =
                sildingViewPagerAdapter
            findViewById<AutoScrollViewPagervid>(R.id.autoScrollViewPager).setScrollFactor(8.0)
            // Auto scroll starts only after the adapter is attached, so the pager has pages to
            // move through.
            findViewById<AutoScrollViewPagervid>(R.id.autoScrollViewPager).startAutoScroll(3000)
        } else {
            findViewById<LinearLayout>(R.id.llBanner).visibility = View.GONE
        }
    }

    /**
     * The list may be null. getItemCount then reports 0, so onBindViewHolder is never called and
     * the !! below cannot fail.
     */
    class DevelopMoreAppAdapter(
        var mContext: Context,
        var itemsList: ArrayList<IconMoreAppvid>?
    ) :
        RecyclerView.Adapter<DevelopMoreAppAdapter.SingleItemRowHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SingleItemRowHolder {
            // With a null parent, the layout_* attributes on the row's root are ignored. The
            // RecyclerView applies its own layout params when it adds the row.
            val inflate =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.row_more_appvid, null)
            return SingleItemRowHolder(inflate)
        }

        override fun onBindViewHolder(singleItemRowHolder: SingleItemRowHolder, position: Int) {
            val moreAppModel = itemsList!![position]
            singleItemRowHolder.tvTitle.setText(moreAppModel.name)
            singleItemRowHolder.tvTitle.setSelected(true)
            // This cast throws unless mContext is an Activity.
            LoadImage(mContext as Activity, moreAppModel.image, singleItemRowHolder.itemImage)
            // The whole row and the install button open the same store link.
            singleItemRowHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The link is added straight after PLAY_STORE_URL with no separator, so each
                    // link has to be exactly the text that belongs after that prefix.
                    val str = PLAY_STORE_URL + moreAppModel.link
                    try {
                        mContext.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(str)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        // No app can open the store link.
                        ToastMessage(mContext as Activity, mContext.getString(R.string.app_not_install))
                    }
                }
            })
            singleItemRowHolder.btnInstall.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val str = PLAY_STORE_URL + moreAppModel.link
                    try {
                        mContext.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(str)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        // No app can open the store link.
                        ToastMessage(mContext as Activity, mContext.getString(R.string.app_not_install))
                    }
                }
            })
        }

        override fun getItemCount(): Int {
            return itemsList?.size ?: 0
        }

        /**
         * Inner class, so each holder keeps a reference to its adapter. The four views are looked
         * up once, when the holder is created.
         */
        inner class SingleItemRowHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            val tvTitle: TextView
            val itemImage: ImageView
            var cvMain: RelativeLayout
            val btnInstall: Button

            init {
                tvTitle = view.findViewById<TextView>(R.id.tvName)
                itemImage = view.findViewById<ImageView>(R.id.ivSingerName)
                cvMain = view.findViewById<RelativeLayout>(R.id.cvMain)
                btnInstall = view.findViewById<Button>(R.id.btnInstall)
            }
        }
    }

    class SildingViewPagerAdapter(
        internal var context: Context,
        internal var arrayList: ArrayList<BannerMoreAppvid>
    ) : PagerAdapter() {
        /**
         * One page per banner, so an empty list gives a pager with no pages.
         */
        override fun getCount(): Int {
            return arrayList.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page's own view as its key, so a page matches only when
            // the key is that same view.
            return obj === view
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflating with a null parent does not attach the page, which is why it is added to
            // the container explicitly before being returned.
            val inflate =
                LayoutInflater.from(context).inflate(R.layout.row_sildervid, null)
            val imageView = inflate.findViewById<ImageView>(R.id.ivBannner)
            LoadImage(context as Activity, arrayList.get(position).image, imageView)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The banner is read again from arrayList by its captured position when the
                    // tap happens, not when the page is built.
                    val str = PLAY_STORE_URL + arrayList.get(position).link
                    try {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(str)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        // No app can open the store link.
                        ToastMessage(context as Activity, context.getString(R.string.app_not_install))
                    }
                }
            })
            container.addView(inflate)
            return inflate
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            // The key given back here is the view returned by instantiateItem, so the cast always
            // holds and removes exactly that page.
            container.removeView(view as View)
        }
    }
}
