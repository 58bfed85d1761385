package com.wt.car.user.utils.video

import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valtavia.library.utils.log.HHLog
import com.wt.car.user.R
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.video.controller.BasisHorizontalVideoController
import com.yc.video.player.VideoPlayer

/**
 * Wires a horizontal controller into the given player as soon as it is constructed, so
 * onStartVideo can be called right away.
 */
class VideoPlayerHelper(activity: ProAct, videoPlayer: VideoPlayer<*>) {
    var mVideoController: BasisHorizontalVideoController? = null
    var mActivity: ProAct?
    var mVideoPlayer: VideoPlayer<*>?

    init {
        mActivity = activity
        mVideoPlayer = videoPlayer
        initVideoPlayer()
    }

    private fun initVideoPlayer() {
        // The controller is built from the activity and kept in mVideoController, because
        // onStartVideo later sets its title and reads its thumbnail view.
        val controller = BasisHorizontalVideoController(mActivity!!)
        mVideoController = controller
        controller.removeControlComponent(controller.titleView)
        mVideoPlayer!!.setController(mVideoController)
        mVideoPlayer!!.setScreenScaleType(0)
        mVideoPlayer!!.setLooping(false)
    }

    /**
     * 开始播放视频
     */
    fun onStartVideo(videoUrl: String) {
        HHLog.e("播放视频地址：$videoUrl")
        mVideoController!!.setTitle("视频播放")
        // The player is released before the new URL is set, so each call begins from a reset
        // player rather than the previous video.
        mVideoPlayer!!.release()
        mVideoPlayer!!.setUrl(videoUrl)
        val thumb = mVideoController!!.thumb
        // Glide loads the video URL itself into the controller's thumbnail, showing the hint
        // colour until that preview is ready.
        Glide.with(mActivity!!)
            .load(videoUrl)
            .centerCrop()
            .placeholder(R.color.hint_color)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(thumb)
    }

    private fun parseName(url: String): String? {
        var name: String? = ""
        try {
            // With no slash lastIndexOf gives -1, so the whole URL is kept; "a/b.mp4" gives
            // "b.mp4", and "a/" gives an empty name that falls back to the timestamp.
            val slashIndex = url.lastIndexOf("/")
            name = url.substring(slashIndex + 1)
        } finally {
            // Fall back to a timestamp when the URL has no file name
            if (TextUtils.isEmpty(name)) {
                name = System.currentTimeMillis().toString()
            }
        }
        return name
    }
}
