/*
 * Plays one video passed in through the launching intent and lets the user download, cancel,
 * delete or share it. onCreate reads the intent map, parses the video JSON with Gson and calls
 * initLoad, which wires the buttons, starts playback and calls checkVideoInLocal to restore any
 * earlier download. Downloads go through the system DownloadManager into
 * Downloads/<app_name>/<name>.mp4. The enqueued id is kept both in videoDownloadId and through
 * putLong under the video's name, so a later open can find it. The downloadThread runnable polls
 * that id off the main thread and posts progress to the views, and the cancel path stops it by
 * setting the id to 0.
 */
package malayalam.videostatus.status.malayalamvideostatus.activityvid

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.halilibo.bvpkotlin.BetterVideoPlayer
import com.halilibo.bvpkotlin.VideoCallback

import java.io.File

import kotlinx.android.synthetic.main.activity_show_videovid.*

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.controllervid.GlobalAdsvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.INTENT_DATA
import malayalam.videostatus.status.malayalamvideostatus.controllervid.NextPreviousAnimation
import malayalam.videostatus.status.malayalamvideostatus.controllervid.PLAY_STORE_URL
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ToastMessage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getLong
import malayalam.videostatus.status.malayalamvideostatus.controllervid.html_decode
import malayalam.videostatus.status.malayalamvideostatus.controllervid.putLong
import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavidroyal

class ShowVideoActivityvidRoyal : AppCompatActivity(), View.OnClickListener {
    /**
     * Id of the DownloadManager entry for this video, or 0 when there is none; the polling thread
     * reads it on every pass and exits once it becomes 0.
     */
    internal var videoDownloadId: Long = 0
    /**
     * Assigned in initLoad, so every download, cancel and poll path depends on initLoad having run
     * first.
     */
    internal lateinit var downloadManager: DownloadManager
    var isDownload: Boolean = false
    var position: Int = 0
    /**
     * Used both as the putLong/getLong key for the download id and as the file stem, so two videos
     * with the same title share one file and one stored id.
     */
    var name: String = ""
    lateinit var videoData: VideoDatavidroyal
    lateinit var dbHelper: DBHelpervid
    lateinit var context: Context
    /**
     * Every button is wired to this listener in initLoad; the social buttons differ only in the
     * package name passed to shareSocialMedia.
     */
    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgStartDownload -> onClickDownload()
            R.id.imgCancelDownload -> onClickCancelDownload()
            R.id.imgInstragramAction -> shareSocialMedia("com.instagram.android")
            R.id.imgFacebookAction -> shareSocialMedia("com.facebook.katana")
            R.id.imgMessengerAction -> shareSocialMedia("com.facebook.orca")
            R.id.imgWhatsAppAction -> shareSocialMedia("com.whatsapp")
            R.id.imgHikeAction -> shareSocialMedia("com.bsb.hike")
            R.id.imgShareAction -> shareVideo()
        }

    }

    private fun checkVideoInLocal() {

        // getLong returns the id saved by an earlier onClickDownload; any positive value means a
        // download was enqueued under this name.
        videoDownloadId = getLong(this, name)
        if (videoDownloadId > 0) {
            val cursor: Cursor
            val query = DownloadManager.Query()
            query.setFilterById(videoDownloadId)
            cursor = downloadManager.query(query)
            // If the entry no longer exists the cursor is empty, getInt throws, and the empty
            // catch leaves the UI unchanged.
            cursor.moveToFirst()
            try {
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager
                        .STATUS_SUCCESSFUL
                ) {

                    // A successful status alone is not enough: the completed icon is shown only if
                    // the file is still on disk, so a file deleted after download leaves the
                    // normal download button.
                    val f = File(
                        "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/" +
                                "${getString(R.string.app_name)}/" + name + ".mp4"
                    )

                    if (f.exists()) {
                        imgStartDownload.setImageResource(R.drawable.ic_download_complete)
                        llTitle.visibility = View.VISIBLE
                        llPrograss.visibility = View.GONE
                    }
                } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager
                        .STATUS_RUNNING || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager
                        .STATUS_PAUSED
                ) {
                    // A download still running or paused from a previous visit resumes the
                    // progress display and starts a new polling thread.
                    startDownloadVideoInLocal()
                }
            } catch (e: Exception) {

            }
            cursor.close()
        }
    }

    private fun onClickDownload() {
        // On API 23 and above without the storage permission, this tap only requests it and
        // returns false, so the user must tap again after granting it.
        if (checkRunPermission()) {
            var path = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/"
            path = "$path${getString(R.string.app_name)}/"
            path = "$path$name.mp4"


            // An existing file short-circuits the download with an already-downloaded toast, so
            // the same title is never enqueued twice.
            if (File(path).exists()) {
                val uri = Uri.parse(html_decode(videoData.videoUrl).toString())
                Toast.makeText(this@ShowVideoActivityvidRoyal, getString(R.string.already_downloaded), Toast
                    .LENGTH_SHORT)
                    .show()

                return
            }
            try {
                val downloadUri = Uri.parse(videoData.videoUrl)

                val request = DownloadManager.Request(downloadUri)
                request.setDescription(name)
                request.setTitle(name)

                val storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                // Creates the public Downloads directory if needed; the app_name subfolder is
                // named only in the DownloadManager destination below.
                File(storageDirectory).mkdirs()
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    "${getString(R.string.app_name)}/" + name + ".mp4"
                )

                request.allowScanningByMediaScanner()
                // enqueue returns the new id; saving it under the name right away lets
                // checkVideoInLocal pick the download up again if the activity is closed and
                // reopened.
                videoDownloadId = downloadManager.enqueue(request)
                putLong(this, name, videoDownloadId)
                startDownloadVideoInLocal()
            } catch (e: Exception) {
                // Any exception while building or enqueuing the request ends in this toast and
                // leaves videoDownloadId and the stored id unchanged.
                Toast.makeText(this@ShowVideoActivityvidRoyal, getString(R.string.not_able_to_download), Toast
                    .LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun checkRunPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                return false
            } else {
                return true
            }

        } else {
            return true
        }
    }

    private fun startDownloadVideoInLocal() {
        llPrograss.visibility = View.VISIBLE
        llTitle.visibility = View.GONE
        Thread(downloadThread()).start()
    }

    private fun onClickCancelDownload() {
        if (videoDownloadId > 0) {
            val cursor: Cursor
            val query = DownloadManager.Query()
            query.setFilterById(videoDownloadId)
            // filter your download with query.
            cursor = downloadManager.query(query)
            // A download removed outside the app leaves nothing to cancel.
            if (!cursor.moveToFirst()) {
                cursor.close()
                return
            }

            // A finished download cannot be cancelled; the id stays set, so this branch is taken
            // on every later cancel tap for the same video.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(this, "Sry Video Downloaded", Toast.LENGTH_SHORT).show()
                ToastMessage(this, getString(R.string.sorry_video_downloaded))
            } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager
                    .STATUS_RUNNING
                || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager
                    .STATUS_PAUSED
            ) {
                // The id is copied and cleared before remove so the polling thread sees 0 on its
                // next pass and stops, and storing 0 keeps checkVideoInLocal from restoring the
                // removed entry on the next open.
                val removeId = videoDownloadId
                videoDownloadId = 0
                putLong(this, name, 0)

                (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).remove(removeId)
                ToastMessage(this, getString(R.string.download_cancel))
                imgStartDownload.setImageResource(R.drawable.ic_download_1)
                llTitle.visibility = View.VISIBLE
                llPrograss.visibility = View.GONE
            }
            cursor.close()
        } else {
            // With no download id, cancel instead deletes any local copy of the file.
            deleteVideoInStorge()
        }
    }

    private fun deleteVideoInStorge() {
        val s = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/"
        val f = File(s + getString(R.string.app_name) + "/" + name + ".mp4")
        // The boolean result of delete is ignored, so a failed delete gives no feedback.
        if (f.exists())
            f.delete()

    }

    /**
     * Setting the intent package restricts the share to one app; if that app is missing,
     * startActivity throws and the catch shows the not-installed toast.
     */
    private fun shareSocialMedia(pkg: String) {
        val text = "Download and Share Unlimited Video " +
                "Status from this url: $PLAY_STORE_URL$packageName"

        val s = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/"
        val f = File(s + getString(R.string.app_name) + "/" + name + ".mp4")
        if (f.exists()) {
            val uri: Uri?

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                //use this if Lollipop_Mr1 (API 22) or above
                uri = FileProvider.getUriForFile(applicationContext, packageName + ".fileprovider", f)
            } else {
                //use this below Lollipop_Mr1 (API 22)
                uri = Uri.fromFile(f);
            }

            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.`package` = pkg
            // Underscores in the name become spaces, e.g. "Onam_Song" gives "Onam Song", followed
            // by a blank line and the store link built from PLAY_STORE_URL and this package name.
            share.putExtra(Intent.EXTRA_TEXT, name.replace("_", " ") + "\n\n" + text)
            share.putExtra(Intent.EXTRA_STREAM, uri)
            share.type = "video/*";
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            try {
                startActivity(share)
            } catch (e: Exception) {
                ToastMessage(this, getString(R.string.app_not_install))

            }
        } else {
            // Sharing works only on the downloaded file; nothing is sent from the streaming URL.
            ToastMessage(this, getString(R.string.video_not_download))

        }


    }

    private fun shareVideo() {
        val text = "Download and Share Unlimited Video " +
                "Status from this url: $PLAY_STORE_URL$packageName"

        val s = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/"
        val f = File(s + getString(R.string.app_name) + "/" + name + ".mp4")
        if (f.exists()) {

            val uri: Uri?
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                //use this if Lollipop_Mr1 (API 22) or above
                uri = FileProvider.getUriForFile(applicationContext, packageName + ".fileprovider", f)
            } else {
                //use this below Lollipop_Mr1 (API 22)
                uri = Uri.fromFile(f);
            }
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_TEXT, name.replace("_", " ") + "\n\n" + text)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.putExtra(Intent.EXTRA_STREAM, uri)
            share.type = "video/*";
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            try {
                // Only ActivityNotFoundException is caught, and silently: with no receiving app
                // the tap simply does nothing.
                startActivity(share)
            } catch (e: ActivityNotFoundException) {

            }
        } else {
            ToastMessage(this, getString(R.string.video_not_download))

        }
    }

    /**
     * Inner class so the loop can read videoDownloadId and downloadManager from the activity and
     * update its views.
     */
    inner class downloadThread : Runnable {

        override fun run() {

            var downloading = true
            // Polls DownloadManager until the status is STATUS_SUCCESSFUL or STATUS_FAILED, the
            // download is gone, the id is cleared or the query returns no cursor.
            while (downloading) {

                val q = DownloadManager.Query()
                q.setFilterById(videoDownloadId)

                val cursor = downloadManager.query(q)
                // The query is built before this check, so a cancel that lands between the two
                // still stops the loop here.
                if (videoDownloadId == 0L) {
                    cursor?.close()
                    break
                }
                if (cursor == null) break
                // An empty cursor means the download was removed outside the app.
                downloading = cursor.moveToFirst()
                try {
                    val bytes_downloaded = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))


                    // Reaching STATUS_SUCCESSFUL or STATUS_FAILED ends the loop after this last
                    // progress update is posted.
                    if (cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager
                            .STATUS_SUCCESSFUL || cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED
                    ) {
                        downloading = false
                    }

                    // The Long multiply avoids Int overflow, e.g. 30,000,000 bytes times 100
                    // exceeds Int.MAX_VALUE; 512,000 of 2,048,000 bytes gives 51,200,000 /
                    // 2,048,000 = 25. A total of 0, which can occur before the size is known,
                    // throws here and the catch skips that pass.
                    val dl_progress = (bytes_downloaded.toLong() * 100 / bytes_total).toInt()
                    // Views may be touched only on the main thread, so each progress value is
                    // posted there.
                    runOnUiThread {
                        numberProgressBar.progress = dl_progress
                        Log.d("PROGRASS", dl_progress.toString())


                        // Only a value of 100 or more swaps in the completed icon and hides the
                        // progress row; a failed download leaves the progress row showing.
                        if (dl_progress >= 100) {

                            imgStartDownload.setImageResource(R.drawable.ic_download_complete)
                            llTitle.visibility = View.VISIBLE
                            llPrograss.visibility = View.GONE
                        }

                    }
                } catch (e: Exception) {
                }

                cursor.close()
            }

        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition animation is applied after super.onBackPressed has finished the activity.
        NextPreviousAnimation(this, false, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_videovid)
        context = this@ShowVideoActivityvidRoyal
        dbHelper = DBHelpervid(context)

        // The full-screen ad alternates: with count at 0 the first open raises it to 1, the next
        // open shows the ad and resets it to 0.
        if (GlobalAdsvid.count == 1) {
            GlobalAdsvid.count = 0
            GlobalAdsvid.getObject().showFullScreenAds(this)
        } else
            GlobalAdsvid.count++

        GlobalAdsvid.getObject().loadFbNativeAd(this, native_ad_container, native_view,
            nativeAppNextLayout)
        // Without INTENT_DATA, initLoad never runs, so no button gets a listener and the lateinit
        // fields used by the click handlers are never read.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            // The map must hold POSITION as Int, IS_DOWNLOAD as Boolean and JSON as the serialized
            // VideoDatavidroyal, or these casts throw.
            val map = intent.getSerializableExtra(INTENT_DATA) as HashMap<*, *>
            position = map["POSITION"] as Int
            isDownload = map["IS_DOWNLOAD"] as Boolean

            videoData = Gson().fromJson(map["JSON"].toString(), VideoDatavidroyal::class.java)
            initLoad()

        }

    }

    fun initLoad() {

        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        tvTitle.text = videoData.videoTitle
        imgStartDownload.setOnClickListener(this)
        imgCancelDownload.setOnClickListener(this)
        imgWhatsAppAction.setOnClickListener(this)
        imgInstragramAction.setOnClickListener(this)
        imgFacebookAction.setOnClickListener(this)
        imgMessengerAction.setOnClickListener(this)
        imgHikeAction.setOnClickListener(this)
        imgShareAction.setOnClickListener(this)

        // The name is the bare title in both modes; the file is <name>.mp4. Only a video from the
        // list is recorded through dbHelper.
        if (isDownload) {
            imgStartDownload.visibility = View.GONE
            name = videoData.videoTitle
            // Each "%20" is turned back into a space before the URI is parsed for the player.
            player.setSource(Uri.parse(videoData.videoUrl.replace("%20", " ")))

        } else {
            imgStartDownload.visibility = View.VISIBLE
            name = videoData.videoTitle
            player.setSource(Uri.parse(videoData.videoUrl.replace("%20", " ")))

            // A video opened from the list is recorded in the database on every open; duplicate
            // handling is left to insertAllVideo.
            dbHelper.insertAllVideo(videoData)
        }
        // The download id is kept under the name, so this runs once the name is set.
        checkVideoInLocal()
        player.setAutoPlay(true)
        // Every callback is empty, so player events do not change any other state in this
        // activity.
        player.setCallback(object : VideoCallback {
            override fun onPaused(player: BetterVideoPlayer) {
            }

            override fun onCompletion(player: BetterVideoPlayer) {

            }

            override fun onStarted(player: BetterVideoPlayer) {
            }

            override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {
            }

            override fun onBuffering(percent: Int) {
            }

            override fun onPreparing(player: BetterVideoPlayer) {
            }

            override fun onPrepared(player: BetterVideoPlayer) {
            }

            override fun onError(player: BetterVideoPlayer, e: Exception) {
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Playback stops when the activity leaves the foreground; nothing shown here resumes it.
        player.pause()
    }


}
