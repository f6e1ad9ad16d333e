/*
 * Plays one video passed in through the launching intent and lets the user download it to the
 * public Downloads folder, cancel or delete it, and share the downloaded file. onCreate reads the
 * position, the download flag and a JSON video record from the intent, then initLoad sets up the
 * player and buttons and calls checkVideoInLocal to restore any download already in progress.
 * Downloads go through the system DownloadManager; the returned id is kept in the videoDownloadId
 * field and also saved under the video name with putLong, so a later visit can find it. A
 * background Runnable polls that id and posts progress to the UI thread. Every file operation uses
 * the same path, Downloads/<app_name>/<name>.mp4, so the download, cancel, delete and share
 * actions all agree on one file.
 */
package malayalam.videostatus.status.malayalamvideostatus.activityvid

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.halilibo.bvpkotlin.BetterVideoPlayer
import com.halilibo.bvpkotlin.VideoCallback
import com.daimajia.numberprogressbar.NumberProgressBar

import java.io.File
import java.util.HashMap

import malayalam.videostatus.status.malayalamvideostatus.R
import malayalam.videostatus.status.malayalamvideostatus.controllervid.GlobalAdsvid
import malayalam.videostatus.status.malayalamvideostatus.controllervid.INTENT_DATA
import malayalam.videostatus.status.malayalamvideostatus.controllervid.ToastMessage
import malayalam.videostatus.status.malayalamvideostatus.controllervid.getLong
import malayalam.videostatus.status.malayalamvideostatus.controllervid.html_decode
import malayalam.videostatus.status.malayalamvideostatus.controllervid.NextPreviousAnimation
import malayalam.videostatus.status.malayalamvideostatus.controllervid.PLAY_STORE_URL
import malayalam.videostatus.status.malayalamvideostatus.controllervid.putLong
import malayalam.videostatus.status.malayalamvideostatus.dbvid.DBHelpervid
import malayalam.videostatus.status.malayalamvideostatus.modelvid.VideoDatavid

class ShowVideoActivityvid : AppCompatActivity(), View.OnClickListener {
    var position = 0
    /**
     * True when the record comes from already downloaded videos; initLoad then hides the
     * start-download button and plays the source with "%20" replaced by spaces.
     */
    var isDownload = false
    lateinit var videoData: VideoDatavid
    lateinit var dbHelper: DBHelpervid
    internal lateinit var downloadManager: DownloadManager
    /**
     * Zero means no download is tracked. The field is shared with the polling thread, which stops
     * as soon as it reads zero.
     */
    internal var videoDownloadId: Long=0
    lateinit var context: Context
    /**
     * Used both as the key for the saved download id and as the file name, so two videos with the
     * same name share one file and one id.
     */
    var name: String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_videovid)
        context = this
        dbHelper = DBHelpervid(context)
        // Shows a full-screen ad on every second opening: starting from 0, the first visit raises
        // the count to 1, and the next visit resets it to 0 and shows the ad.
        if (GlobalAdsvid.count == 1) {
            GlobalAdsvid.count = 0
            GlobalAdsvid.getObject().showFullScreenAds(this)
        } else {
            GlobalAdsvid.count++
        }

        GlobalAdsvid.getObject().loadFbNativeAd(this, findViewById(R.id.native_ad_container), findViewById(R.id.native_view), findViewById(R.id.nativeAppNextLayout))
        // If the extra is missing, initLoad never runs and videoData stays uninitialised, so only
        // code that does not touch it, such as onPause, may run.
        if (intent.getSerializableExtra(INTENT_DATA) != null) {
            val intentData = intent.getSerializableExtra(INTENT_DATA) as HashMap<*, *>?
            intentData?.let { data ->
                position = data["POSITION"] as Int
                isDownload = data["IS_DOWNLOAD"] as Boolean
                // The record travels as a JSON string inside the map and is rebuilt here with
                // Gson; a missing key makes the casts above throw.
                videoData = Gson().fromJson(data["JSON"].toString(), VideoDatavid::class.java)
                initLoad()
            }
        }
    }

    fun initLoad() {

        // Must be set before checkVideoInLocal and the click handlers run, because each of them
        // queries this manager.
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager


        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = videoData.name

        findViewById<ImageView>(R.id.imgStartDownload).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgCancelDownload).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgWhatsAppAction).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgInstragramAction).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgFacebookAction).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgMessengerAction).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgHikeAction).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgShareAction).setOnClickListener(this)

        // For an already downloaded video, "%20" in the source is turned into spaces and the video
        // is not inserted again. Otherwise it is recorded through insertAllVideo. The name is the
        // bare title in both modes; the file is <name>.mp4.
        if (isDownload) {
            findViewById<ImageView>(R.id.imgStartDownload).visibility = View.GONE
            name = videoData.name
            findViewById<BetterVideoPlayer>(R.id.player).setSource(Uri.parse(videoData.video.replace("%20"," ")))
        } else {
            findViewById<ImageView>(R.id.imgStartDownload).visibility = View.VISIBLE
            name = videoData.name
            findViewById<BetterVideoPlayer>(R.id.player).setSource(Uri.parse(videoData.video))
            dbHelper.insertAllVideo(videoData)
        }
        // The download id is kept under the name, so this runs once the name is set.
        checkVideoInLocal()

        // Playback begins as soon as the source is prepared; the callbacks below all do nothing,
        // so player errors are not shown to the user.
        findViewById<BetterVideoPlayer>(R.id.player).setAutoPlay(true)

        findViewById<BetterVideoPlayer>(R.id.player).setCallback(object : VideoCallback {
            override fun onStarted(player: BetterVideoPlayer) {}

            override fun onPaused(player: BetterVideoPlayer) {}

            override fun onPreparing(player: BetterVideoPlayer) {}

            override fun onPrepared(player: BetterVideoPlayer) {}

            override fun onBuffering(percent: Int) {}

            override fun onError(player: BetterVideoPlayer, e: Exception) {}

            override fun onCompletion(player: BetterVideoPlayer) {}

            override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {}
        })
    }

    private fun checkVideoInLocal() {
        // Looks up the id saved under the video name by onClickDownload; a value of 0 means no
        // download was started, or it was cancelled.
        videoDownloadId = getLong(this@ShowVideoActivityvid, name)
        if (videoDownloadId > 0) {
            val query = DownloadManager.Query()
            query.setFilterById(videoDownloadId)
            val cursor = downloadManager.query(query)
            // If the id is no longer known to DownloadManager the cursor is empty, the getInt
            // calls below throw, and the empty catch leaves the screen unchanged.
            cursor.moveToFirst()
            try {
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + getString(R.string.app_name) + "/" + name + ".mp4")
                    // A successful status alone is not enough: the file must still exist at the
                    // expected path, because it may have been deleted since.
                    if (file.exists()) {
                        findViewById<ImageView>(R.id.imgStartDownload).setImageResource(R.drawable.ic_download_complete)
                        findViewById<LinearLayout>(R.id.llTitle).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llPrograss).visibility = View.GONE
                    }
                } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED) {
                    // An unfinished download is picked up again, so the progress bar comes back
                    // when the screen is reopened.
                    startDownloadVideoInLocal()
                }
            } catch (e: Exception) {
            }
            cursor.close()
        }
    }

    override fun onClick(vi: View) {
        when (vi.id) {
            R.id.imgStartDownload -> onClickDownload()
            R.id.imgCancelDownload -> onClickCancelDownload()
            R.id.imgShareAction -> shareVideo()
            R.id.imgWhatsAppAction -> shareSocialMedia("com.whatsapp")
            R.id.imgInstragramAction -> shareSocialMedia("com.instagram.android")
            R.id.imgFacebookAction -> shareSocialMedia("com.facebook.katana")
            R.id.imgMessengerAction -> shareSocialMedia("com.facebook.orca")
            R.id.imgHikeAction -> shareSocialMedia("com.bsb.hike")
        }

    }

    private fun onClickDownload() {
        // When permission is missing, the request is sent and this tap does nothing; nothing in
        // this class reacts to the result, so the download starts only on a later tap.
        if (checkRunPermission()) {
            val videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + getString(R.string.app_name) + "/" + name + ".mp4"
            val videoFile = File(videoPath)
            if (videoFile.exists()) {
                Uri.parse(html_decode(videoData.video).toString())
                Toast.makeText(this@ShowVideoActivityvid, getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show()
            } else {
                try {
                    val uri = Uri.parse(videoData.video)
                    val request = DownloadManager.Request(uri)
                    request.setDescription(name)
                    request.setTitle(name)
                    val storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                    File(storageDirectory).mkdirs()
                    // The destination must match the path built above and in the share and delete
                    // methods, for example Downloads/<app_name>/Good_Morning.mp4 for the name
                    // "Good_Morning".
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + name + ".mp4")
                    request.allowScanningByMediaScanner()
                    // enqueue returns the id that checkVideoInLocal, the polling thread and the
                    // cancel action use to query this download.
                    videoDownloadId = downloadManager.enqueue(request)

                    /* Save Download Video ID */
                    putLong(this@ShowVideoActivityvid, name, videoDownloadId)

                    /* Call Starting Download Video Method. */
                    startDownloadVideoInLocal()
                } catch (e: Exception) {
                    // Reached when, for example, the source string cannot be made into a valid
                    // download request.
                    Toast.makeText(this@ShowVideoActivityvid, getString(R.string.not_able_to_download), Toast.LENGTH_SHORT).show()
                }

            }
        }
    }

    /* Check Run Time Permission is added or not */
    private fun checkRunPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                // Request code 1 identifies this permission request.
                return false
            }
        }
        return true
    }

    private fun startDownloadVideoInLocal() {
        findViewById<LinearLayout>(R.id.llPrograss).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llTitle).visibility = View.GONE
        // Each call starts a new polling thread, which runs until videoDownloadId becomes 0 or the
        // download reaches a final state.
        Thread(downloadThread()).start()
    }

    /* Polls the download manager and shows the progress until the download completes, fails or is removed. */
    inner class downloadThread : Runnable {
        /**
         * Queries the manager again and again with no pause, updating the progress bar on each
         * pass until the loop ends.
         */
        override fun run() {

            var downloading = true
            while (downloading) {
                val query = DownloadManager.Query()
                query.setFilterById(videoDownloadId)

                val cursor = downloadManager.query(query)

                // onClickCancelDownload sets the id to 0 before it removes the download, so the
                // thread stops here without reporting the removal as progress.
                if (videoDownloadId == 0L) {
                    cursor?.close()
                    return
                }

                if (cursor == null) {
                    break
                } else {
                    // A download removed outside the app leaves the cursor empty, which ends the
                    // polling as a failed download does.
                    downloading = cursor.moveToFirst()

                    try {
                        val bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        val bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        // Only success or failure ends the loop; running, pending and paused
                        // states keep it polling.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                            downloading = false
                        }
                        // The 100L turns the product into a Long, so large files do not overflow
                        // Int; for example 30,000,000 of 60,000,000 bytes gives 3,000,000,000 /
                        // 60,000,000 = 50. A total of 0 makes the division throw, and the catch
                        // skips that pass.
                        val progress = (bytes_downloaded * 100L / bytes_total).toInt()

                        runOnUiThread {
                            val mProgressBar = findViewById<NumberProgressBar>(R.id.numberProgressBar)
                            mProgressBar.progress =progress
                            Log.d("PROGRASS", progress.toString())
                            // The finished state is shown only when the computed progress reaches
                            // 100, not directly from the status checked above.
                            if (progress >= 100) {
                                findViewById<ImageView>(R.id.imgStartDownload).setImageResource(R.drawable.ic_download_complete)
                                findViewById<LinearLayout>(R.id.llTitle).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.llPrograss).visibility = View.GONE
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                cursor.close()
            }

        }
    }

    private fun onClickCancelDownload() {
        // A positive id means a download was started and its id is still saved; with no id, the
        // button deletes the local file.
        if (videoDownloadId > 0) {
            val query = DownloadManager.Query()
            query.setFilterById(videoDownloadId)
            val cursor = downloadManager.query(query)
            // A download removed outside the app leaves nothing to cancel.
            if (!cursor.moveToFirst()) {
                cursor.close()
                return
            }
            // A finished download is not removed; the user only gets a message, so the file stays
            // on disk.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(this@ShowVideoActivityvid, "Sry Video Downloaded", Toast.LENGTH_SHORT).show()
                ToastMessage(this@ShowVideoActivityvid, getString(R.string.sorry_video_downloaded))
            } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED) {
                // The id is copied before the field is cleared, because clearing it first is what
                // stops the polling thread.
                val dwnloadId = videoDownloadId
                videoDownloadId = 0
                // Clearing the saved id stops checkVideoInLocal from resuming this download the
                // next time the screen opens.
                putLong(this@ShowVideoActivityvid, name, 0)

                val myDownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                myDownloadManager.remove(dwnloadId)

                ToastMessage(this@ShowVideoActivityvid, getString(R.string.download_cancel))

                findViewById<ImageView>(R.id.imgStartDownload).setImageResource(R.drawable.ic_download_1)
                findViewById<LinearLayout>(R.id.llTitle).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llPrograss).visibility = View.GONE
            }
            cursor.close()
        } else {
            deleteVideoInStorge()
        }

    }

    private fun deleteVideoInStorge() {
        // Uses the same path as the download request, so this removes exactly the file that
        // onClickDownload created.
        val videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + getString(R.string.app_name) + "/" + name  + ".mp4"
        val videoFile = File(videoPath)
        if (videoFile.exists()) {
            videoFile.delete()
        }
    }

    /**
     * pkg is the target app's package. this.name is the video's name.
     */
    private fun shareSocialMedia(pkg: String) {
        // The same text, built from PLAY_STORE_URL and this app's package name, is attached to
        // every share.
        val shareBody = "Download and Share Unlimited Video Status from this url: " + PLAY_STORE_URL + packageName
        val videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + getString(R.string.app_name) + "/" + this.name + ".mp4"
        val videoFile = File(videoPath)

        if (videoFile.exists()) {
            var uri: Uri? = null
            // From API 22 up the file is shared as a content URI through FileProvider, and the
            // authority must match a provider declared with packageName + ".fileprovider". Older
            // versions pass a plain file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(applicationContext, packageName + ".fileprovider", videoFile)
            } else {
                uri = Uri.fromFile(videoFile)
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // Limits the intent to the given app; if that app is not installed, startActivity
            // throws and the catch shows the app-not-installed message.
            shareIntent.setPackage(pkg)
            // Underscores in the name become spaces in the shared text, so "Good_Morning" is sent
            // as "Good Morning".
            shareIntent.putExtra(Intent.EXTRA_TEXT, this.name.replace("_", " ") + "\n\n" + shareBody)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.type = "video/*"
            // Lets the receiving app read the content URI, which it could not open otherwise.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(shareIntent)
            } catch (e: Exception) {
                ToastMessage(this@ShowVideoActivityvid, getString(R.string.app_not_install))
            }

        } else {
            ToastMessage(this@ShowVideoActivityvid, getString(R.string.video_not_download))
        }
    }

    /**
     * Works like shareSocialMedia but sets no target package, so the system picks the receiving
     * app. If no app can handle the intent, the exception is swallowed and the user sees nothing.
     */
    private fun shareVideo() {
        val shareBody = "Download and Share Unlimited Video Status from this url: " + PLAY_STORE_URL + packageName
        val videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + getString(R.string.app_name) + "/" + name+ ".mp4"
        val videoFile = File(videoPath)

        if (videoFile.exists()) {
            var uri: Uri? = null
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(applicationContext, packageName + ".fileprovider", videoFile)
            } else {
                uri = Uri.fromFile(videoFile)
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, name.replace("_", " ") + "\n\n" + shareBody)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.type = "video/*"
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(shareIntent)
            } catch (ex: ActivityNotFoundException) {
            }

        } else {
            ToastMessage(this@ShowVideoActivityvid, getString(R.string.video_not_download))
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed has already started finishing the activity.
        NextPreviousAnimation(this, false, true)
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback when the screen leaves the foreground, so the video does not keep
        // playing in the background.
        findViewById<BetterVideoPlayer>(R.id.player).pause()
    }
}
