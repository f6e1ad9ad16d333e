// Replacement for BetterVideoPlayer (not served): a player view over Android's VideoView with the
// members that the app calls. See README.md, "Stand-ins and replacements".
package com.halilibo.bvpkotlin

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView

class BetterVideoPlayer(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val videoView = VideoView(context)
    private val controls = MediaController(context)
    private var callback: VideoCallback? = null
    private var autoPlay = false
    private var controlsShowing = false

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        controls.setAnchorView(this)
        videoView.setMediaController(controls)
        videoView.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.setOnBufferingUpdateListener { _, percent -> callback?.onBuffering(percent) }
            callback?.onPrepared(this)
            if (autoPlay) start()
        }
        videoView.setOnCompletionListener { callback?.onCompletion(this) }
        videoView.setOnErrorListener { _, what, extra ->
            callback?.onError(this, Exception("Media error $what, $extra"))
            true
        }
        setOnClickListener {
            controlsShowing = !controlsShowing
            if (controlsShowing) controls.show() else controls.hide()
            callback?.onToggleControls(this, controlsShowing)
        }
    }

    fun setSource(source: Uri) {
        callback?.onPreparing(this)
        videoView.setVideoURI(source)
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setCallback(callback: VideoCallback) {
        this.callback = callback
    }

    fun start() {
        videoView.start()
        callback?.onStarted(this)
    }

    fun pause() {
        videoView.pause()
        callback?.onPaused(this)
    }
}
