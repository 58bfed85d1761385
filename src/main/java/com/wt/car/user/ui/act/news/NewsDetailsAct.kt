/*
 * Shows a single news item whose id comes from the launching intent's extras. Loading,
 * pull-to-refresh and a qualifying activity result all post the token and id, decode the reply's
 * data object into a NewsInfo, and hand it to setNewsDetails. setNewsDetails stores that object in
 * mDetails and fills the title, time, text, optional video and image list. The like and collect
 * buttons send a type code and then flip is_like or is_sc in mDetails, because both redraw methods
 * read their state from it. The video view is paused, resumed and released with the activity
 * lifecycle.
 */
package com.wt.car.user.ui.act.news

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.google.gson.Gson
import com.valtavia.library.utils.image.ImageUtil
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.ImgInfo
import com.wt.car.user.bean.NewsInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.BaseSDPath
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.dialog.ShareDialog
import com.wt.car.user.utils.dialog.TipsDialog
import com.wt.car.user.utils.video.VideoPlayerHelper

import java.io.File

import kotlinx.android.synthetic.main.act_news_details.*

import org.json.JSONObject

/**
 * 新闻详情
 */
class NewsDetailsAct : ProAct() {
    //新闻详情数据
    var mDetails: NewsInfo? = null
    /**
     * Set only in initRecyclerView, so the !! uses in setNewsDetails and the click listener need
     * that call to have run first.
     */
    var mAdapter: ImgAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_news_details
    }

    override fun initView() {
        // Top padding equal to the status bar height keeps the title bar's contents clear of the
        // status bar.
        titlebar_layout.setPadding(0, getStatusBarHeight(), 0, 0)
        // Hidden until a details request finishes, when onRequestSuccess or onRequestFinish shows
        // it.
        refreshLayout.visibility = View.GONE
        initRefreshLayout()
        initRecyclerView()
        share_layout.visibility = View.INVISIBLE
    }

    override fun initListener() {
        img_back.setOnClickListener {
            finish()
        }

        img_collect.setOnClickListener {
            // Type 2 is collect and type 1 is like, matching the codes documented on
            // onCollectAndLikeStatusAction.
            onCollectAndLikeStatusAction(2)
        }

        share_layout.setOnClickListener {
            ShareDialog(getContext(), object : ShareDialog.OnClick {
                override fun click(view: View?) {
                }
            }).show()
        }

        like_layout.setOnClickListener {
            onCollectAndLikeStatusAction(1)
        }
    }

    /**
     * 请求网络加载数据
     */
    override fun initData() {
        // The indicator is hidden again in the details request's onRequestFinish.
        showLoading("")
        loadNewsDetailsAction()
    }

    fun initRefreshLayout() {
        // A pull repeats the same details request, and onRequestFinish ends the refresh spinner.
        refreshLayout.setOnRefreshListener {
            loadNewsDetailsAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = ImgAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // The whole image list is passed to the preview, not the tapped item.
                if (childView!!.id == R.id.itemLayout) {
                    val imgList = ArrayList<String>()
                    mAdapter!!.data.forEach {
                        imgList.add(it.imgurl)
                    }

                    // The preview screen is given the album directory to save images into.
                    val saveFile = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                    val photoBuilder = BGAPhotoPreviewActivity.IntentBuilder(this@NewsDetailsAct)
                        .saveImgDir(saveFile)
                    // One image uses the single-photo preview. With several, position picks the
                    // starting image: tapping the second of three opens at index 1.
                    if (imgList.size == 1) {
                        photoBuilder.previewPhoto(imgList[0])
                    } else if (imgList.size > 1) {
                        photoBuilder.previewPhotos(imgList).currentPosition(position)
                    }
                    startActivity(photoBuilder.build())
                }
            }
        })
    }

    /**
     * Reads the id from the extras on every call, so each request uses the id the activity was
     * launched with; getInt gives 0 when the key is absent.
     */
    fun getNewsId(): Int {
        val bundle = intent.extras
        return bundle!!.getInt("newsId")
    }

    override fun onResume() {
        super.onResume()
        // Playback follows the activity lifecycle: resumed here, paused in onPause and released in
        // onDestroy.
        videoView.resume()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Details are reloaded only when request code 8888 comes back with result code 9999, so
        // likes and collects shown here match the server again.
        if (requestCode == 8888 && resultCode == 9999) {
            loadNewsDetailsAction()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setNewsDetails(details: NewsInfo) {
        mDetails = details
        text_title.text = details.title
        text_creat_time.text = details.create_time
        text_content.text = details.content

        // Video is shown only when both video and video_url are non-empty. Each call builds a new
        // VideoPlayerHelper, so a refresh starts playback again.
        if (details.video.isNotEmpty() && details.video_url.isNotEmpty()) {
            video_layout.visibility = View.VISIBLE
            VideoPlayerHelper(this, videoView).onStartVideo(details.video_url)
        } else {
            video_layout.visibility = View.GONE
        }
        setCollectStatus()
        setLikeStatus()

        // An empty image list only hides the list and leaves the adapter's previous data in place.
        if (details.imgarr.size == 0) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            mAdapter!!.setData(details.imgarr)
        }
    }

    /**
     * 收藏状态
     */
    fun setCollectStatus() {
        if (mDetails == null) return
        // Only the value 1 counts as collected; any other value shows the normal icon.
        if (mDetails!!.is_sc == 1) {
            img_collect.setImageResource(R.mipmap.pic_collect_select)
        } else {
            img_collect.setImageResource(R.mipmap.pic_collect_normal_black)
        }
    }

    /**
     * 点赞状态
     */
    @SuppressLint("SetTextI18n")
    fun setLikeStatus() {
        if (mDetails == null) return
        if (mDetails!!.is_like == 1) {
            text_like.text = "已点赞"
        } else {
            text_like.text = "点赞"
        }
    }

    /**
     * 不能分享到微信的提示
     */
    fun showErrorDialog() {
        val dialog = TipsDialog(getContext())
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请先下载微信APP，才能分享到微信！")
    }

    /**
     * 加载新闻详情数据
     */
    fun loadNewsDetailsAction() {
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["id"] = getNewsId().toString()

        onRequestAction(HttpUrls.NEWS_DETAILS_URL, getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                refreshLayout.visibility = View.VISIBLE
                // The object under the reply's data key is decoded into NewsInfo with Gson.
                val json = JSONObject(response)
                val data = json.optString("data")
                val info = Gson().fromJson(data, NewsInfo::class.java)
                setNewsDetails(info)
            }

            override fun onRequestFinish() {
                hideLoading()
                // Shown after a failed load too, so the page can be pulled to load again.
                refreshLayout.visibility = View.VISIBLE
                refreshLayout.finishRefresh()
                // The page holds one item and has no paging, so load-more is closed as having
                // nothing further.
                refreshLayout.finishLoadMoreWithNoMoreData()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    /**
     * 收藏和点赞
     * @param type 1 点赞 2 收藏
     */
    fun onCollectAndLikeStatusAction(type: Int) {
        // Nothing to like or collect until the details have loaded.
        if (mDetails == null) return
        // Hidden in onRequestFinish whether the request succeeds or fails.
        showLoading("")
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["id"] = getNewsId().toString()
        params["type"] = type.toString()

        onRequestAction(HttpUrls.NEWS_COLLECT_URL, getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // Parsing the reply without keeping the result makes a non-JSON body throw before
                // any flag changes.
                JSONObject(response)
                showToast(msg)
                // The new state is taken from the reply message. Text containing "取消" clears the
                // flag, and anything else sets it. Example: liking with is_like 1 gets a "取消"
                // message, sets is_like to 0, and setLikeStatus shows "点赞".
                if (msg!!.contains("取消")) {
                    if (type == 1) {
                        mDetails!!.is_like = 0
                    } else {
                        mDetails!!.is_sc = 0
                    }
                } else {
                    if (type == 1) {
                        mDetails!!.is_like = 1
                    } else {
                        mDetails!!.is_sc = 1
                    }
                }
                // Both indicators are redrawn whichever type was sent.
                setCollectStatus()
                setLikeStatus()
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })

    }

    /**
     * Binds each ImgInfo to an item_img row and sizes its image to the image's aspect ratio.
     */
    class ImgAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<ImgInfo>(recyclerView, R.layout.item_img) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Makes itemLayout a child click target, so taps reach the listener set in
            // initRecyclerView with the row's position.
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgInfo) {
            val imgView = helper.getImageView(R.id.imgView)
            ImageUtil.getInstance().loadImage(mContext, imgView, model.imgurl)

            val max_width = model.max_width
            val max_height = model.max_height
            // Content width is the screen width minus 20 dp, the width the image height is scaled
            // to.
            val width = AppManager.getPhoneWidth() - AppManager.dp2px(20F)
            val params = imgView.layoutParams
            // Multiplying before dividing keeps integer precision. Example: a content width of
            // 1020 px and a 800×600 image give 1020 * 600 / 800 = 765 px. Without a width the
            // image keeps the layout's own height.
            if (max_width > 0) params.height = width * max_height / max_width
            imgView.layoutParams = params
        }

    }

}
