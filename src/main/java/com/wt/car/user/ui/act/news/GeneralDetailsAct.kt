/*
 * Shows a store's service detail page whose heading and three tag labels are chosen by the integer
 * "showType" extra, 1 to 4. It then fetches the details by token, type and store id, and fills the
 * cover, title, subtitle, text, an image strip and, for type 4 only, a video. The scroll content
 * stays hidden until setDetails gets an object with a "title"; without one it shows a toast naming
 * the heading and closes half a second later. mDetails is set only by setDetails and is read with
 * !! by the cover, call and permission handlers. The app bar offset switches between showDarkMode
 * with white back icon and title, and showLightMode with black ones.
 */
package com.wt.car.user.ui.act.news

import android.Manifest
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.ImgInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.BaseSDPath
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.CallPhoneUtil
import com.wt.car.user.utils.video.VideoPlayerHelper
import com.yc.video.player.VideoPlayer

import java.io.File

import kotlin.math.abs

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 服务类 详情页面
 * */
class GeneralDetailsAct : ProAct() {


    /**
     * Null until setDetails accepts an object that has a "title"; the cover tap, call tap and
     * permission-granted handlers dereference it with !!.
     */
    var mDetails: JSONObject? = null
    override fun getLayoutId(): Int {
        return R.layout.act_general_details
    }

    override fun initView() {
        // The video block starts hidden; only setDetails can show it, for type 4 with both video
        // fields non-empty.
        findViewById<LinearLayout>(R.id.video_layout).visibility = View.GONE
        // Types 1 and 2 set the heading and fill the three tip labels, while 3 and 4 set the
        // heading and hide the tips row; any other value, including the -1 default, matches no
        // branch and leaves the layout as inflated.
        when (getShowType()) {
            1 -> {
                findViewById<BoldTextView>(R.id.title_nick_tv).text = "电动车维修"
                findViewById<LinearLayout>(R.id.tips_layout).visibility = View.VISIBLE
                findViewById<RegularTextView>(R.id.text_tips1).text = "线上沟通"
                findViewById<RegularTextView>(R.id.text_tips2).text = "线下服务"
                findViewById<RegularTextView>(R.id.text_tips3).text = "服务售后"
            }
            2 -> {
                findViewById<BoldTextView>(R.id.title_nick_tv).text = "驾证服务"
                findViewById<LinearLayout>(R.id.tips_layout).visibility = View.VISIBLE
                findViewById<RegularTextView>(R.id.text_tips1).text = "随到随考"
                findViewById<RegularTextView>(R.id.text_tips2).text = "快速拿证"
                findViewById<RegularTextView>(R.id.text_tips3).text = "价格合理"
            }
            3 -> {
                findViewById<BoldTextView>(R.id.title_nick_tv).text = "保险服务"
                findViewById<LinearLayout>(R.id.tips_layout).visibility = View.GONE
            }
            4 -> {
                findViewById<BoldTextView>(R.id.title_nick_tv).text = "俱乐部"
                findViewById<LinearLayout>(R.id.tips_layout).visibility = View.GONE
            }

        }
        // Content stays hidden until setDetails accepts a response.
        findViewById<NestedScrollView>(R.id.parent_layout).visibility = View.GONE
        initCollapsingToolbarLayout()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }

        // A cover tap builds a one-item list, so onPreViewImgList takes its single-photo path.
        findViewById<ImageView>(R.id.img_cover).setOnClickListener {
            val list: ArrayList<String> = ArrayList()
            list.add(mDetails!!.optString("icon_url"))
            onPreViewImgList(list, 0)
        }
        // An empty "mobile" (missing keys also read as empty) gives a toast; without CALL_PHONE it
        // asks under code 6666, and onPermissionsGranted dials after the grant by reading mDetails
        // again.
        findViewById<RegularTextView>(R.id.text_call).setOnClickListener {
            val mobile = mDetails!!.optString("mobile")
            if (mobile.isNotEmpty()) {
                if (hasPermission(Manifest.permission.CALL_PHONE)) {
                    CallPhoneUtil.callPhoneToDial(getContext(), mobile)
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "申请拨打电话权限",
                        6666,
                        Manifest.permission.CALL_PHONE
                    )
                }
            } else {
                showToast("联系电话有误")
            }
        }
    }

    override fun initData() {
        showLoading("")
        loadDetailsAction()
    }

    private fun initCollapsingToolbarLayout() {
        // The scrim fade when collapsing or expanding lasts 500 ms.
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).scrimAnimationDuration = 500
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            // Offset 0 means fully expanded and gives the open look; every other offset, partly or
            // fully collapsed, gives the closed look, since both inner branches call the same
            // method.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (verticalOffset == 0) {
                    setToolBarOpenStatus()
                } else {
                    if (abs(verticalOffset) >= appBarLayout!!.totalScrollRange) {
                        setToolBarCloseStatus()
                    } else {
                        setToolBarCloseStatus()
                    }
                }

            }

        })
    }

    fun setToolBarOpenStatus() {
        showDarkMode()
        findViewById<ImageView>(R.id.back_iv).setImageResource(R.mipmap.pic_back_white)
        findViewById<BoldTextView>(R.id.title_nick_tv).setTextColor(Color.WHITE)
    }

    fun setToolBarCloseStatus() {
        showLightMode()
        findViewById<ImageView>(R.id.back_iv).setImageResource(R.mipmap.pic_back_black)
        findViewById<BoldTextView>(R.id.title_nick_tv).setTextColor(Color.BLACK)
    }

    /**
     * Returns -1 when the intent has no extras or no "showType" key.
     */
    fun getShowType(): Int {
        return if (intent.extras != null) {
            intent.extras!!.getInt("showType", -1)
        } else {
            -1
        }
    }

    /**
     * The video player follows the activity lifecycle: resumed here, paused in onPause, released
     * in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        findViewById<VideoPlayer<*>>(R.id.videoView).resume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoPlayer<*>>(R.id.videoView).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoPlayer<*>>(R.id.videoView).release()
    }

    /**
     * Only the call permission request, code 6666, gets a toast on denial.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        if (requestCode == 6666) {
            showToast("请同意拨打电话权限")
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == 6666) {
            val mobile = mDetails!!.optString("mobile")
            CallPhoneUtil.callPhoneToDial(getContext(), mobile)
        }
    }

    fun setDetails(detailsObj: JSONObject) {
        // A missing "title" covers the empty object loadDetailsAction passes when "data" is
        // absent; the toast reuses the heading initView set for this type, and finish runs 500 ms
        // after the toast is shown.
        if (!detailsObj.has("title")) {
            val serviceName = findViewById<BoldTextView>(R.id.title_nick_tv).text.toString()
            showToast("该门店尚未添加${serviceName}信息")
            Handler().postDelayed({ finish() }, 500)
            return
        }
        findViewById<NestedScrollView>(R.id.parent_layout).visibility = View.VISIBLE
        // Assigned only after the title check, so mDetails never holds an object without "title".
        mDetails = detailsObj
        ImageUtil.getInstance().loadImage(
            getContext(),
            findViewById<ImageView>(R.id.img_cover),
            detailsObj.optString("icon_url")
        )
        val title = detailsObj.optString("title")
        findViewById<BoldTextView>(R.id.text_title).text = title
        val subtitle = detailsObj.optString("subtitle")
        // optString returns "" for a missing key, so a missing subtitle also hides the row.
        if (subtitle.isNotEmpty()) {
            findViewById<RegularTextView>(R.id.text_subtitle).visibility = View.VISIBLE
            findViewById<RegularTextView>(R.id.text_subtitle).text = subtitle
        } else {
            findViewById<RegularTextView>(R.id.text_subtitle).visibility = View.GONE
        }
        val content = detailsObj.optString("content")
        findViewById<RegularTextView>(R.id.text_content).text = content


        var imgList: MutableList<ImgInfo>? = ArrayList()
        // optString gives "" when "imgarr_url" is absent, and Gson returns null for empty input,
        // which the next check turns into an empty list.
        imgList = Gson().fromJson(
            detailsObj.optString("imgarr_url"),
            object : TypeToken<MutableList<ImgInfo>>() {}.type
        )
        if (imgList.isNullOrEmpty()) {
            imgList = ArrayList()
        }
        setImgList(imgList)

        // Only type 4 shows video; "video" is only checked for being non-empty, and only
        // "video_url" is played.
        if (getShowType() == 4) {
            val coverImgUrl = detailsObj.optString("video")
            val videoUrl = detailsObj.optString("video_url")
            if (coverImgUrl.isNotEmpty() && videoUrl.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.video_layout).visibility = View.VISIBLE
                VideoPlayerHelper(this, findViewById(R.id.videoView)).onStartVideo(videoUrl)
            } else {
                findViewById<LinearLayout>(R.id.video_layout).visibility = View.GONE
            }
        }
    }

    /**
     * Clears and rebuilds the image strip, giving each image the full screen width and a height
     * from its stored size.
     */
    fun setImgList(imgList: List<ImgInfo>) {
        findViewById<LinearLayout>(R.id.img_layout).removeAllViews()
        for (i in 0..imgList.size - 1) {
            val imgInfo = imgList[i]
            val view = View.inflate(getContext(), R.layout.item_img, null)
            val ivImg = view.findViewById<BGAImageView>(R.id.imgView)
            val params = ivImg.layoutParams
            params.width = AppManager.getPhoneWidth()
            // A zero width or height gives a square; otherwise the ratio is kept, e.g. screen 1080
            // with a 800x600 image gives 1080*600/800 = 810, with integer division dropping any
            // fraction.
            if (imgInfo.max_height == 0 || imgInfo.max_width == 0) {
                params.height = AppManager.getPhoneWidth()
            } else {
                params.height =
                    (AppManager.getPhoneWidth() * imgInfo.max_height) / imgInfo.max_width
            }
            ivImg.layoutParams = params
            ImageUtil.getInstance().loadImage(getContext(), ivImg, imgInfo.imgurl)

            findViewById<LinearLayout>(R.id.img_layout).addView(view)

            // A tap collects every image url in order and opens the preview at this view's index
            // i.
            view.setOnClickListener {

                val imgUrls: ArrayList<String> = ArrayList()
                for (item in imgList) {
                    imgUrls.add(item.imgurl)
                }
                onPreViewImgList(imgUrls, i)
            }

        }
    }

    /**
     * Opens the photo preview with BASE_ALBUM_IMG_PATH as the save folder; an empty list sets no
     * photo before the intent is built.
     */
    fun onPreViewImgList(imgList: ArrayList<String>, pos: Int) {
        val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        val builder = BGAPhotoPreviewActivity.IntentBuilder(this)
            .saveImgDir(
                file
            )
        // One url uses the single-photo preview; more than one uses the list preview starting at
        // pos.
        if (imgList.size == 1) {
            builder.previewPhoto(imgList[0])
        } else if (imgList.size > 1) {
            builder.previewPhotos(imgList)
                .currentPosition(pos)
        }
        startActivity(builder.build())
    }

    /**
     * 获取数据
     * */
    fun loadDetailsAction() {
        // Request body: token, the show type as text and the store id, so type -1 is sent as-is.
        showLoading("")
        val map = java.util.HashMap<String, String>()
        map["token"] = getToken()
        map["type"] = getShowType().toString()
        map["store_id"] = getStoreId().toString()
        onRequestAction(
            HttpUrls.OTHER_SERVER_DETAILS_URL,
            getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // JSONObject throws if the response is not valid JSON.
                    val obj = JSONObject(response)
                    // A missing data object reads as an empty one: the store has no such page.
                    val data = obj.optJSONObject("data") ?: JSONObject()
                    setDetails(data)
                }

                // Error and finish callbacks take no action in this activity.
                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                }
            })
    }
}
