/*
 * Home screen: it loads a native ad into three containers, opens MainActivityvid from a start
 * card, fills a three-column grid of promoted apps from a JSON string, and shows one of three quiz
 * banners chosen at random. A back press opens an exit dialog instead of closing the screen. If
 * building that dialog throws, a fallback asks for a second back press within two seconds. Both
 * nested adapters turn a tap into a view intent for PLAY_STORE_URL plus the item's link, and show
 * a toast when no app can handle it.
 */
package malayalam.videostatus.status.malayalamvideostatus.activityvid

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Random

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.controllervid.GlobalAdsvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.LoadImage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.NewIntentWithAnimation
import malayalam.videostatus.status.malayalamvideostatus.controllervid.PLAY_STORE_URL
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ToastMessage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getMoreAppIcon
import malayalam.videostatus.status.malayalamvideostatus.controllervid.onClickQureka
import malayalam.videostatus.status.malayalamvideostatus.modelvid.BannerMoreAppvid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.IconMoreAppvid

class HomeActivityvid : AppCompatActivity() {

    /**
     * Used only by the fallback path in showExitDialogQureka: the first press sets it, and a
     * delayed task clears it after 2000 ms.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Holds the list parsed from the promoted-app JSON. initMoreApp replaces it on each call.
     */
    var moreAdsList : ArrayList<IconMoreAppvid> = ArrayList()
    var arrayBanner : ArrayList<BannerMoreAppvid> = ArrayList()
    /**
     * Assigned on every back press, so each press builds a new Dialog and overwrites this
     * reference.
     */
    lateinit var dialog: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homevid)
        moreAdsList = ArrayList()
        // The three containers are passed by id; which of them gets filled is decided inside the
        // ad loader.
        GlobalAdsvid.getObject().loadFbNativeAd(this,findViewById(R.id.native_ad_container),findViewById(R.id.ll_native),findViewById(R.id.nativeAppNextLayoutH))
        findViewById<CardView>(R.id.cvStart).setOnClickListener { NewIntentWithAnimation(this,MainActivityvid::class.java,true,false) }
        initMoreApp()
        initQureka()
    }
    private fun initQureka() {
        // The range 0..2 matches the three entries of imageUrls; for example, rand = 2 loads
        // qureka_ban3.
        val rand = Random().nextInt(3) //generates 0,1,2
        val options = RequestOptions()
        options.diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE)
        // The first banner is shown while loading and again if loading fails.
        options.placeholder(R.drawable.qureka_ban1).error(R.drawable.qureka_ban1)
        val imageUrls = intArrayOf(R.drawable.qureka_ban1,R.drawable.qureka_ban2,R.drawable.qureka_ban3)
        Glide.with(this).load(imageUrls[rand]).apply(options).into(findViewById(R.id.imgBanQureka))
        findViewById<ImageView>(R.id.imgBanQureka).setOnClickListener{
            onClickQureka(this)
        }
    }
    /**
     * The grid is shown only when the JSON string is non-empty and parses to at least one item; in
     * every other case it is set to GONE.
     */
    fun initMoreApp(){
        val data = getMoreAppIcon()
        if(!TextUtils.isEmpty(data)){
            findViewById<RecyclerView>(R.id.rvMoreapp).visibility = View.VISIBLE
            val listType = object : TypeToken<List<IconMoreAppvid>>() {}.type
            moreAdsList = Gson().fromJson(data, listType)
            // Three columns, so seven items fill rows of 3, 3 and 1.
            findViewById<RecyclerView>(R.id.rvMoreapp).layoutManager = GridLayoutManager(this,3)
            if(moreAdsList.size > 0){
                findViewById<RecyclerView>(R.id.rvMoreapp).adapter = DevelopMoreAppAdapter(this,moreAdsList)
            }else{
                findViewById<RecyclerView>(R.id.rvMoreapp).visibility = View.GONE
            }
        }else{
            findViewById<RecyclerView>(R.id.rvMoreapp).visibility = View.GONE
        }

    }
    /**
     * Each page's root View is also the key object returned by instantiateItem, which is why
     * isViewFromObject compares by identity and destroyItem removes that object directly.
     */
    class SildingViewPagerAdapter(internal var context: Context, internal var arrayList: ArrayList<BannerMoreAppvid>) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The page is inflated without a parent, so layout_ attributes on the row's root are
            // not applied. addView below then gives it the container's default layout params.
            val myLayout : View = LayoutInflater.from(context).inflate(R.layout.row_sildervid, null)
            val imageView : ImageView = myLayout.findViewById(R.id.ivBannner)
            // The context must be an Activity; any other Context type throws ClassCastException
            // here.
            LoadImage(context as Activity,arrayList[position].image,imageView)
            imageView.setOnClickListener {
                // The stored link is appended to PLAY_STORE_URL as is; for example, a link of
                // "com.example.app" gives PLAY_STORE_URL followed by "com.example.app".
                val appPackageName = PLAY_STORE_URL + arrayList[position].link
                try{
                    context.startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(appPackageName)
                    ))
                }catch ( e: ActivityNotFoundException){
                    // No app can open the store link.
                    ToastMessage(context as Activity, context.getString(R.string.app_not_install))
                }
            }
            // The inflated page must be both attached to the container and returned, because the
            // pager later uses that returned object as the page key.
            container.addView(myLayout)
            return myLayout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return `object` === view
        }
    }
    /**
     * The list may be null. getItemCount then returns 0, so the !! in onBindViewHolder is reached
     * only when the list is non-null.
     */
    class DevelopMoreAppAdapter(var mContext:Context, var itemsList: ArrayList<IconMoreAppvid>?) : RecyclerView.Adapter<DevelopMoreAppAdapter.SingleItemRowHolder>() {
        inner class SingleItemRowHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvTitle: TextView = view.findViewById(R.id.tvName)
            val itemImage: ImageView = view.findViewById(R.id.ivSingerName)
            var cvMain:RelativeLayout = view.findViewById(R.id.cvMain)
            val btnInstall:Button = view.findViewById(R.id.btnInstall)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DevelopMoreAppAdapter.SingleItemRowHolder {
            // The row is inflated with a null parent, so layout_ attributes on its root are
            // dropped here too.
            val v: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_more_appvid, null)
            return SingleItemRowHolder(v)
        }

        override fun onBindViewHolder(holder: DevelopMoreAppAdapter.SingleItemRowHolder, i: Int) {
            val MoreAppModel = itemsList!![i]
            holder.tvTitle.text = MoreAppModel.name
            // A TextView scrolls a marquee only while it is selected; whether it scrolls also
            // depends on the ellipsize setting in the layout.
            holder.tvTitle.isSelected = true
            LoadImage(mContext as Activity,MoreAppModel.image,holder.itemImage)
            // Tapping the whole row and tapping the install button open the same store link.
            holder.itemView.setOnClickListener {
                val appPackageName = PLAY_STORE_URL + MoreAppModel.link
                try{
                    mContext.startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(appPackageName)
                    ))
                }catch ( e: ActivityNotFoundException){
                    // No app can open the store link.
                    ToastMessage(mContext as Activity, mContext.getString(R.string.app_not_install))
                }
            }
            holder.btnInstall.setOnClickListener {
                val appPackageName = PLAY_STORE_URL + MoreAppModel.link
                try{
                    mContext.startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(appPackageName)
                    ))
                }catch ( e: ActivityNotFoundException){
                    // No app can open the store link.
                    ToastMessage(mContext as Activity, mContext.getString(R.string.app_not_install))
                }
            }
        }

        override fun getItemCount(): Int {
            return itemsList?.size ?: 0
        }
    }
    /**
     * super.onBackPressed is reached only through the fallback in showExitDialogQureka; a normal
     * back press just shows the dialog.
     */
    override fun onBackPressed() {
        showExitDialogQureka()
    }
    //exit dialog
    private fun showExitDialogQureka() {
        // Any exception while building or showing the dialog falls through to the double-press
        // fallback below.
        try {
            dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_qureka)
            // If the dialog has no window, this throws and the fallback takes over.
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            // If the layout lacks these ids, the non-null declared types throw, which also leads
            // to the fallback.
            val install: CardView = dialog.findViewById<CardView>(R.id.install)
            val yes = dialog.findViewById<TextView>(R.id.txtYes)
            val no = dialog.findViewById<TextView>(R.id.txtNo)

            install.setOnClickListener {
                dialog.dismiss()
                onClickQureka(this)
            }
            yes.setOnClickListener {
                dialog.dismiss()
                // Finishes this activity and the activities below it in the task that share its
                // affinity.
                finishAffinity()
            }

            no.setOnClickListener {
                dialog.dismiss()
                // The transition override applies to the next activity transition; "No" itself
                // only closes the dialog.
                overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            // A second press within the 2000 ms window runs the default back action; the first
            // press only sets the flag and shows a toast.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            val message = getString(R.string.double_tap_to_exit)
            ToastMessage(this, message)

            // The no-argument Handler uses the current thread's Looper, which here is the main
            // thread. After two seconds a single press is needed again to arm the exit.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)

        }
    }

}
