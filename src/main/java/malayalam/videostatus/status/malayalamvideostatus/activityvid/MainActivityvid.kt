/*
 * Runs a four-tab screen that keeps home, recent, download and setting fragments in one container,
 * with a banner ad and a full-screen ad on every second creation. onCreate sets the layout and
 * handles the ad counter, then initLoad calls loadHomeFragment, which builds the bar, creates the
 * fragment list and shows the first fragment. Only after that does it register the activity as the
 * tab listener. Switching tabs hides the old fragment and shows or adds the new one, so added
 * fragments stay alive, and setTabText recolours the custom labels and icons. showExitDialog
 * either uses double-tap-to-exit or shows a dialog promoting a randomly picked app.
 */
package malayalam.videostatus.status.malayalamvideostatus.activityvid

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Random

import kotlinx.android.synthetic.main.activity_mainvid.*

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.controllervid.GlobalAdsvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.LoadImage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.PLAY_STORE_URL
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ToastMessage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getMoreAppIcon
import malayalam.videostatus.status.malayalamvideostatus.fragmentsvid.FragmentDownloadvid
import malayalam.videostatus.status.malayalamvideostatus.fragmentsvid.FragmentHomevid
import malayalam.videostatus.status.malayalamvideostatus.fragmentsvid.FragmentRecentvid
import malayalam.videostatus.status.malayalamvideostatus.fragmentsvid.FragmentSettingvid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.IconMoreAppvid

class MainActivityvid : AppCompatActivity(),BottomNavigationBar.OnTabSelectedListener {
    lateinit var context: Context

    lateinit var downloadFragment: FragmentDownloadvid
    lateinit var recentFragment: FragmentRecentvid
    lateinit var fragmentHome: FragmentHomevid
    lateinit var settingFragment: FragmentSettingvid
    /**
     * Positions 0 to 3 match the tab positions: home, recent, download, setting. It is lateinit,
     * so reading it before loadHomeFragment throws.
     */
    lateinit var fragments: List<Fragment>
    private var doubleBackToExitPressedOnce = false
    /**
     * Both colour fields hold resource ids, not colour values, and are resolved through
     * ContextCompat.getColor wherever they are applied.
     */
    var unselectColor = R.color.colorTabIconUnselected

    var selectColor = R.color.colorWhite
    var tabSelected = R.drawable.bottom_tab_selectedvid
    var tabUnselected = R.drawable.bottom_tab_unselected



    override fun onTabReselected(position: Int) {}

    /**
     * Hides the fragment of the tab being left, so the container never shows two fragments at
     * once.
     */
    override fun onTabUnselected(position: Int) {
        if (fragments == null) return
        // The bounds check keeps a position beyond the four fragments from throwing.
        if (position < fragments.size) {
            val manager = supportFragmentManager
            val ft = manager.beginTransaction()
            val currentFragment = fragments[position]
            ft.hide(currentFragment)
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved, where a plain commit would throw.
            ft.commitAllowingStateLoss()
        }
    }
    /**
     * Index i picks the one highlighted label and icon: 0 maps to tvTwo/imgTwo and 3 maps to
     * tvFive/imgFive. For i = 2, tvFour and imgFour get selectColor and the other six get
     * unselectColor. Any value outside 0 to 3 leaves all of them unselected.
     */
    private fun setTabText(i: Int) {
        tvTwo.setTextColor(ContextCompat.getColor(
                context,
                if (i == 0)
                    selectColor
                else
                    unselectColor
        ))
        tvThree.setTextColor(ContextCompat.getColor(
                context,
                if (i == 1)
                    selectColor
                else
                    unselectColor
        ))
        tvFour.setTextColor(ContextCompat.getColor(
                context,
                if (i == 2)
                    selectColor
                else
                    unselectColor
        ))
        tvFive.setTextColor(ContextCompat.getColor(
                context,
                if (i == 3)
                    selectColor
                else
                    unselectColor
        ))


        imgTwo.setColorFilter(ContextCompat.getColor(
                context, if (i == 0) selectColor else unselectColor
        ))
        imgThree.setColorFilter(ContextCompat.getColor(
                context, if (i == 1) selectColor else unselectColor
        ))
        imgFour.setColorFilter(ContextCompat.getColor(
                context, if (i == 2) selectColor else unselectColor
        ))
        imgFive.setColorFilter(ContextCompat.getColor(
                context, if (i == 3) selectColor else unselectColor
        ))
    }
    override fun onTabSelected(position: Int) {
        setTabText(position)



        if (position < fragments.size) {
            val ft = supportFragmentManager.beginTransaction()
            // This finds the fragment currently in the container. The !! below needs one to be
            // there, which loadHomeFragment ensures before the listener is set.
            val currentFragment = supportFragmentManager.findFragmentById(fragmentContainer.id)

            val selectedFragment = fragments[position]
            // An already added fragment is only shown again, so it keeps its views and state.
            if (selectedFragment.isAdded) {
                ft.hide(currentFragment!!).show(selectedFragment)
            } else {
                ft.hide(currentFragment!!).add(fragmentContainer.id, selectedFragment)
                // A new fragment is added next to the hidden one. It is shown explicitly only if
                // its hidden flag is already set.
                if (selectedFragment.isHidden)
                    ft.show(selectedFragment)
            }
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Each call builds four fresh instances, stores them in the four lateinit fields and replaces
     * the fragments list. The list order defines the tab positions.
     */
    fun getFragments(): ArrayList<Fragment> {
        fragments = ArrayList()
        fragmentHome = FragmentHomevid.newInstance()
        (fragments as ArrayList<Fragment>).add(fragmentHome)
        recentFragment = FragmentRecentvid.newInstance()
        (fragments as ArrayList<Fragment>).add(recentFragment)
        downloadFragment = FragmentDownloadvid.newInstance()
        (fragments as ArrayList<Fragment>).add(downloadFragment)
        settingFragment = FragmentSettingvid.newInstance()
        (fragments as ArrayList<Fragment>).add(settingFragment)
        return fragments as ArrayList<Fragment>
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
    /**
     * Set only when the promotion dialog is built in showExitDialog.
     */
    lateinit var dialog : Dialog
    private fun showExitDialog() {
        try {
            // The app list comes from the JSON returned by getMoreAppIcon. Any failure in parsing
            // or in building the dialog is caught at the end and only printed.
            var moreAdsList: ArrayList<IconMoreAppvid> =
                 Gson().fromJson(getMoreAppIcon(), object : TypeToken<List<IconMoreAppvid>>() {
                }.type)

            // With no apps to promote, the first press only sets a flag and shows a toast. A
            // second press while the flag is still set finishes the task's activities.
            if (moreAdsList.size<=0){
                if (doubleBackToExitPressedOnce) {
                    super.finishAffinity()
                    return
                }

                this.doubleBackToExitPressedOnce = true
                val message = getString(R.string.double_tap_to_exit)

                ToastMessage(this, message)

                // Clearing the flag after 2000 ms means the two presses must fall within two
                // seconds.
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }else {
                dialog = Dialog(this)
                dialog.setContentView(R.layout.dialog_exitvid)
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                val appName: TextView = dialog.findViewById(R.id.appName)
                val appDescription: TextView = dialog.findViewById(R.id.appDescription)
                val install: CardView = dialog.findViewById(R.id.install)
                val logo: ImageView = dialog.findViewById(R.id.applogo)
                val txtYes: TextView = dialog.findViewById(R.id.txtYes)
                val txtNo: TextView = dialog.findViewById(R.id.txtNo)
                var randomAdsListCount = 0
                if (moreAdsList.size > 0) {
                    val rand = Random()
                    // nextInt(size + 1) yields 0 through size, and the value equal to size is
                    // folded to 0 below. With 3 apps the draws 0, 1, 2 and 3 give indexes 0, 1, 2
                    // and 0.
                    randomAdsListCount = rand.nextInt(moreAdsList.size - 0 + 1) + 0

                    if (randomAdsListCount == moreAdsList.size) {
                        randomAdsListCount = 0
                    }
                    LoadImage(this, moreAdsList[randomAdsListCount].image, logo)
                    appName.setText(moreAdsList[randomAdsListCount].name)
                    // The description is the app name followed by a fixed sentence.
                    appDescription.setText(moreAdsList[randomAdsListCount].name +" Song is available in short size 30 sec with the best quality.")
                }
                install.setOnClickListener {
                    dialog.dismiss()
                    try {
                        // The store address is PLAY_STORE_URL joined with the chosen app's link.
                        // It uses the same index as the logo and name shown.
                        val appPackageName =
                            PLAY_STORE_URL + moreAdsList[randomAdsListCount].link
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(appPackageName)
                            )
                        )

                    } catch (anfe: ActivityNotFoundException) {
                        // No app can open the store link.
                        ToastMessage(this, getString(R.string.app_not_install))
                    }
                }

                // Confirming exit closes every activity in this task, not just this one.
                txtYes.setOnClickListener {
                    dialog.dismiss()
                    finishAffinity()
                }
                // Declining only closes the dialog and sets a fade transition, so the user stays
                // on the current screen.
                txtNo.setOnClickListener {
                    dialog.dismiss()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
                dialog.show()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    override   fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mainvid)
        context = this

        // GlobalAdsvid.count is shared across creations and toggles between 0 and 1. At 0 it only
        // increments; at 1 it resets and shows the full-screen ad, so every second creation shows
        // the ad.
        if (GlobalAdsvid.count == 1) {
            GlobalAdsvid.count = 0
            GlobalAdsvid.getObject().showFullScreenAds(this)

        } else {
            GlobalAdsvid.count++
        }
        // The banner is requested on every creation, whichever branch ran above.
        GlobalAdsvid.getObject().loadBannerFB(context,banner_view)

        initLoad()
    }

    fun initLoad() {
        loadHomeFragment()

        // The listener is set only after the fragment list exists, because both tab callbacks
        // index into fragments.
        navigation.setTabSelectedListener(this)

    }


    /**
     * clearAll lets this rebuild the bar from scratch. The four items carry blank icons and empty
     * titles because the visible labels and icons are separate views coloured by setTabText.
     */
    fun loadHomeFragment() {
        navigation!!.clearAll()
        navigation!!.setMode(BottomNavigationBar.MODE_FIXED)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .setBarBackgroundColor(R.color.colorTransparent)
                .setActiveColor(selectColor)
                .setInActiveColor(unselectColor)

                .addItem(
                        BottomNavigationItem(R.drawable.blankvid, "")
                                .setInactiveIconResource(R.drawable.blankvid)

                )
                .addItem(
                        BottomNavigationItem(R.drawable.blankvid, "")
                                .setInactiveIconResource(R.drawable.blankvid)

                )

                .addItem(
                        BottomNavigationItem(R.drawable.blankvid, "")
                                .setInactiveIconResource(R.drawable.blankvid)

                )
                .addItem(
                        BottomNavigationItem(R.drawable.blankvid, "")
                                .setInactiveIconResource(R.drawable.blankvid)

                )
                .setFirstSelectedPosition(0)
                .initialise()

        // getFragments already assigns fragments, so this assignment stores the same list again.
        this.fragments = getFragments()
        // Putting the home fragment in the container gives onTabSelected a current fragment to
        // hide.
        replaceFragment(fragmentContainer.id, fragments[0])
        setTabText(0)
    }

    fun replaceFragment(containerId: Int, fragment: Fragment) {
        // replace removes whatever the container held. A plain commit throws if the activity state
        // has already been saved.
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

}
