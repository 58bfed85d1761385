/*
 * Shows the details of one car. initData sends the carId extra to the details endpoint, and on
 * success setCarDetails fills the banner, title, price, specs, image gallery, HTML content and the
 * rows that depend on the car type, all from the returned JSON. That JSON is kept in mCarDetails,
 * which the click handlers, the toolbar icon logic and the collect toggle all read; the collect
 * toggle also rewrites its is_sc flag in place. The collapsing app bar switches between a white
 * and a black icon style, and mToolBarOpen records which one is active so setCollectStatus can
 * pick the matching collect icon. Image previews and phone calls first check runtime permissions
 * through EasyPermissions, and onDestroy releases the video and tears down the WebView.
 */
package com.wt.car.user.ui.act.car

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.ImgInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.BaseSDPath
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.act.WebViewAct
import com.wt.car.user.utils.CallPhoneUtil
import com.wt.car.user.utils.StringUtils
import com.wt.car.user.utils.dialog.CarSpecDialog
import com.wt.car.user.utils.video.VideoPlayerHelper

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.act_car_details.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 车辆详情
 */
class CarDetailsAct : ProAct() {

    /**
     * Holds the server's data object once setCarDetails runs and stays null before that; the
     * collect toggle later changes its is_sc value in place.
     */
    var mCarDetails: JSONObject? = null
    /**
     * Created empty in initBanner; setCarDetails appends the icon image to it, and banner taps
     * read the whole list to build the preview URLs.
     */
    var mBannerList: ArrayList<ImgInfo>? = null

    override fun getLayoutId(): Int {
        return R.layout.act_car_details
    }

    override fun initView() {
        // Stays hidden unless setCarDetails finds both a video cover and a video URL.
        video_layout.visibility = View.GONE

        // The title comes from the carType extra; any other value, including -1 when the extra is
        // absent, leaves the layout's own title text.
        when (getCarType()) {
            1 -> {
                title_nick_tv.text = "新车详情"
            }
            2 -> {
                title_nick_tv.text = "二手车详情"
            }
            3 -> {
                title_nick_tv.text = "租车详情"
            }
        }
        // Content stays hidden until setCarDetails makes it visible, so empty fields are not shown
        // before the data arrives.
        parent_layout.visibility = View.GONE
        initCollapsingToolbarLayout()
        // Must run before any setCarDetails call, because that method appends to the mBannerList
        // created here.
        initBanner()
        initWebView()
    }

    override fun initListener() {
        back_iv.setOnClickListener {
            finish()
        }
        //收藏
        img_collect.setOnClickListener {
            onCollectAction()
        }
        //保障服务
        security_layout.setOnClickListener {
            // Both info rows open WebViewAct with a title and a numeric id in the bundle; the ids
            // are passed on unchanged.
            val bundle = Bundle()
            bundle.putString("title", "保障服务")
            bundle.putInt("id", 5)
            onIntent(WebViewAct::class.java, bundle)
        }
        //租赁规则
        rent_tips_layout.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "租赁规则")
            bundle.putInt("id", 6)
            onIntent(WebViewAct::class.java, bundle)
        }
        //查看参数详情
        spec_layout.setOnClickListener {
            // The spec dialog needs the specs object from the loaded details, so a tap before
            // loading only shows a toast.
            if (mCarDetails == null) {
                showToast("车辆规格信息有误")
                return@setOnClickListener
            }
            //弹出车辆规格选项
            CarSpecDialog(getContext()).run {
                this.show()
                //设置数据
                val specs = mCarDetails!!.optJSONObject("specs")
                this.setCarSpecInfo(specs)
            }
        }
        //联系电话
        text_call.setOnClickListener {
            // optString returns an empty string for a missing key, so the isEmpty check also
            // covers an absent mobile field.
            val phone = mCarDetails!!.optString("mobile")
            if (phone == null || phone.isEmpty()) {
                showToast("联系电话有误")
            } else {
                // With the permission already granted the number is dialled at once; otherwise
                // onPermissionsGranted dials it when request code 6666 comes back granted.
                if (hasPermission(Manifest.permission.CALL_PHONE)) {
                    //拨打电话
                    CallPhoneUtil.callPhoneToDial(getContext(), phone)
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "申请拨打电话权限",
                        6666,
                        Manifest.permission.CALL_PHONE
                    )
                }
            }
        }

    }

    override fun initData() {
        showLoading("")
        loadCarDetailsAction()
    }

    private fun initCollapsingToolbarLayout() {
        // The scrim fades in over 500 ms as the bar collapses.
        collapsing_toolbar.scrimAnimationDuration = 500L
        appBarLayout.addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            // verticalOffset is 0 only when fully expanded. Any other offset, including mid-scroll, uses the
            // collapsed style, so the icons switch as soon as scrolling starts.
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (verticalOffset == 0) {
                    //完全展开
                    setToolBarOpenStatus()
                } else if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                    //完全收缩
                    setToolBarCloseStatus()
                } else {
                    //正在滑动过程中
                    setToolBarCloseStatus()
                }
            }
        })
    }

    /**
     * toolBar展开状态
     */
    fun setToolBarOpenStatus(){
        // Recorded so that a later setCollectStatus call picks the white unselected icon that
        // matches this style.
        mToolBarOpen = true
        showDarkMode()
        back_iv.setImageResource(R.mipmap.pic_back_white)
        title_nick_tv.setTextColor(Color.WHITE)
        // Before the details load, the collect icon is left unchanged; when is_sc is 1 the
        // selected icon is the same in both states, and only the unselected icon changes colour.
        if (mCarDetails!=null){
            if (mCarDetails!!.optInt("is_sc") == 1){
                img_collect.setImageResource(R.mipmap.pic_collect_select)
            }else{
                img_collect.setImageResource(R.mipmap.pic_collect_normal_white)
            }
        }
    }

    /**
     * toolBar收缩状态
     */
    fun setToolBarCloseStatus(){
        // Black icons and text for the collapsed bar; mToolBarOpen false makes setCollectStatus
        // choose the black unselected icon.
        mToolBarOpen = false
        showLightMode()
        back_iv.setImageResource(R.mipmap.pic_back_black)
        title_nick_tv.setTextColor(Color.BLACK)
        if (mCarDetails!=null){
            if (mCarDetails!!.optInt("is_sc") == 1){
                img_collect.setImageResource(R.mipmap.pic_collect_select)
            }else{
                img_collect.setImageResource(R.mipmap.pic_collect_normal_black)
            }
        }
    }

    private fun initBanner() {
        mBannerList = ArrayList<ImgInfo>()
        xbanner.setPageTransformer(Transformer.Default)
        xbanner.setPageChangeDuration(1000)
        xbanner.setAutoPalyTime(3000)
        xbanner.setSlideScrollMode(1)
        xbanner.setAllowUserScrollable(true)
        xbanner.setAutoPlayAble(true)
        xbanner.setPointsIsVisible(true)
        xbanner.setPointPosition(1)
        // Each model is cast to ImgInfo and each view to ImageView; the data handed to xbanner is
        // always mBannerList, so every model is an ImgInfo.
        xbanner.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(
                banner: XBanner?,
                model: Any?,
                view: View?,
                position: Int
            ) {
                val imgInfo = model as ImgInfo
                val imageView = view as ImageView
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                ImageUtil.getInstance().loadImage(getContext(), imageView, imgInfo.imgurl)
            }
        })
        // A tap previews every banner URL, starting at the tapped position.
        xbanner.setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(
                banner: XBanner?,
                model: Any?,
                view: View?,
                position: Int
            ) {
                val imgList = ArrayList<String>()
                for (item in mBannerList!!) {
                    imgList.add(item.imgurl)
                }
                onPreViewImgList(imgList,position)
            }
        })
    }

    private fun initWebView() {
        webView.getSettings().setJavaScriptEnabled(true) // 设置可用JavaScript
        // 缩放相关设置
        webView.getSettings().setSupportZoom(false)
        webView.getSettings().setBuiltInZoomControls(false)
        // Wide viewport and overview mode fit the page to the view's width, while text autosizing
        // with zoom fixed at 100 percent governs text size.
        webView.getSettings().setUseWideViewPort(true) //将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
        webView.getSettings().setTextZoom(100)
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Unspecified specs with size 0 let the WebView measure itself to its content's
                // own size once the page has finished loading.
                val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val h = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
                //重新测量
                webView.measure(w, h)
            }
        })
    }

    /**
     * Returns -1 when there are no extras or no carId key; the details request then sends "-1" as
     * the id.
     */
    fun getCarId(): Int {
        val bundle = intent.extras ?: return -1
        return bundle.getInt("carId", -1)
    }

    /**
     * Same -1 default as getCarId; only 1, 2 and 3 are matched in initView.
     */
    fun getCarType(): Int {
        val bundle = intent.extras ?: return -1
        return bundle.getInt("carType", -1)
    }

    override fun onResume() {
        super.onResume()
        // Video playback follows the activity lifecycle, pausing in onPause and resuming here.
        videoView.resume()
    }

    override fun onPause() {
        super.onPause()
        videoView.pause()
    }


    /**
     * 6666 and 7777 are the request codes used for the call and image-storage requests; any other
     * code only reaches the superclass.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        when (requestCode) {
            6666 -> {
                showToast("请同意拨打电话权限")
            }
            7777 -> {
                showToast("申请图片保存权限")
            }
        }
    }

    /**
     * Only the call request acts on a grant; after storage is granted, the preview is not
     * reopened, so the user has to tap the image again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        when (requestCode) {
            6666 -> {
                val phone = mCarDetails!!.optString("mobile")
                //拨打电话
                CallPhoneUtil.callPhoneToDial(getContext(), phone)
            }
        }
    }

    /**
     * Values are read with opt getters, so a missing string key gives an empty string rather than
     * an exception.
     */
    fun setCarDetails(carInfo: JSONObject) {
        parent_layout.visibility = View.VISIBLE
        this.mCarDetails = carInfo
        // The JSON type field, not the carType extra, decides which rows and video this method
        // shows.
        val type = carInfo.optInt("type")
        //设置轮播图
        val iconUrl = carInfo.optString("icon_url")
        val imgInfo = ImgInfo()
        imgInfo.imgurl = iconUrl
        // The icon image is appended to the banner list and the whole list is then handed to
        // xbanner.
        mBannerList!!.add(imgInfo)
        xbanner.setBannerData(mBannerList!!)
        //设置车辆标题
        text_title.text = carInfo.optString("name")
        //设置车辆价格
        text_price.text = carInfo.optString("price")
        //设置收藏状态
        setCollectStatus()
        //设置保障信息
        text_security.text = carInfo.optString("tips")
        //设置车辆规格
        val specs = carInfo.optJSONObject("specs")
        // For example, tag1 "2.0T" and tag2 "Auto" give "2.0T  Auto...".
        text_spec.text = specs.optString("tag1") + "  " + specs.optString("tag2") + "..."
        //设置车身图库
        val imgList = Gson().fromJson<List<ImgInfo>>(
            carInfo.optString("imgarr_url"),
            object : TypeToken<List<ImgInfo>>() {}.type
        )
        setImgList(imgList ?: ArrayList())
        //设置图文详情
        val content = carInfo.optString("content")
        // The HTML content is wrapped with a font size of 14 before it is loaded.
        val data: String = StringUtils.getHtmlDataSetFontSize(content, 14)
        // Loaded with a base URL so that relative links in the content resolve against it.
        webView.loadDataWithBaseURL(
            "http://webhost.net",
            data,
            "text/html",
            "UTF-8",
            null
        )
        //设置限制年份
        text_limit_year.visibility = View.GONE
        // Every type-specific row is hidden first, so only the rows for the matching type become
        // visible; type 1 and unknown types keep them all hidden.
        text_rent_unit.visibility = View.GONE
        text_deposit_price.visibility = View.GONE
        vRent.visibility = View.GONE
        rent_tips_layout.visibility = View.GONE
        when (type) {
            1 -> {
                //新车类型

            }
            2 -> {
                //旧车类型
                text_limit_year.visibility = View.VISIBLE
                // For example, use_year "3" with no distance gives "购买3年"; distance "20000" with
                // no year gives "行驶 20000KM"; both empty hides the row.
                val useYear = carInfo.optString("use_year") //使用年限
                val travelKm = carInfo.optString("distance") //行驶距离
                if (useYear.isEmpty()) {
                    if (travelKm.isEmpty()) {
                        text_limit_year.visibility = View.GONE
                    } else {
                        //设置行驶距离
                        text_limit_year.text = "行驶 ${travelKm}KM"
                    }
                } else {
                    if (travelKm.isEmpty()) {
                        //1.显示使用年限
                        text_limit_year.text = "购买" + useYear + "年"
                    } else {
                        //2.全部显示
                        text_limit_year.text = "购买" + useYear + "年" + "   行驶 ${travelKm}KM"
                    }
                }
            }
            3 -> {
                //租车类型
                //1.显示租车单位
                text_rent_unit.visibility = View.VISIBLE
                //2.显示押金
                text_deposit_price.visibility = View.VISIBLE
                // For example, cash "2000" gives "2000元押金".
                text_deposit_price.text = carInfo.optString("cash") + "元押金"
                //3.显示租赁说明
                vRent.visibility = View.VISIBLE
                rent_tips_layout.visibility = View.VISIBLE
            }
        }
        //新车和二手车才有视频
        if (type == 1 || type == 2) {
            val coverImgUrl = carInfo.optString("video") ?: ""
            val videoUrl = carInfo.optString("video_url") ?: ""
            // Video appears only when both the cover and the URL are present; type 3 never reaches
            // this block, so its video layout stays hidden from initView.
            if (videoUrl.isEmpty() || coverImgUrl.isEmpty()) {
                video_layout.visibility = View.GONE
            } else {
                //设置视频
                video_layout.visibility = View.VISIBLE
                // A new helper is created on each call and starts playing videoUrl in videoView.
                VideoPlayerHelper(this@CarDetailsAct, videoView)
                    .onStartVideo(videoUrl)
            }
        }
    }

    /**
     * Whether the toolbar is expanded over the banner (white icons) or collapsed (black icons).
     */
    private var mToolBarOpen = true

    /**
     * The unselected icon follows the toolbar state, as setToolBarOpenStatus and
     * setToolBarCloseStatus set it.
     */
    fun setCollectStatus() {
        // Returns without changing the icon before the details load.
        if (mCarDetails == null) {
            return
        }
        // For example, is_sc 0 with the toolbar collapsed shows the black unselected icon.
        if (mCarDetails!!.optInt("is_sc") == 1) {
            img_collect.setImageResource(R.mipmap.pic_collect_select)
        } else if (mToolBarOpen) {
            img_collect.setImageResource(R.mipmap.pic_collect_normal_white)
        } else {
            img_collect.setImageResource(R.mipmap.pic_collect_normal_black)
        }
    }

    /**
     * 设置图片列表
     * @param list
     */
    fun setImgList(list: List<ImgInfo>) {
        // Clearing first makes repeated calls replace the gallery instead of appending to it.
        img_layout.removeAllViews()
        var imgView: View?
        var photoPreviewImg: BGAImageView?
        var params: ViewGroup.LayoutParams
        for (index in list.indices) {
            val imgInfo = list[index]
            imgView = View.inflate(getContext(), R.layout.item_img, null)
            photoPreviewImg = imgView.findViewById<BGAImageView>(R.id.imgView)
            // The image is made as wide as the screen. With a screen width of 1080, max_width 800
            // and max_height 600, the height is 1080*600/800 = 810, using integer division after
            // the multiplication.
            params = photoPreviewImg.layoutParams
            //将图片改为全屏
            params.width = AppManager.getPhoneWidth()
            // Without a width the image keeps the layout's own height.
            if (imgInfo.max_width > 0) params.height =
                AppManager.getPhoneWidth() * imgInfo.max_height / imgInfo.max_width
            photoPreviewImg.layoutParams = params
            ImageUtil.getInstance().loadImage(getContext(), photoPreviewImg, imgInfo.imgurl)
            img_layout.addView(imgView)
            // Each listener captures its own index, so a tap opens the preview at that image
            // within the full list.
            imgView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val imgList = ArrayList<String>()
                    for (item in list) {
                        imgList.add(item.imgurl)
                    }
                    onPreViewImgList(imgList,index)
                }

            })
        }
    }

    /**
     * Storage permissions are required before previewing because the preview is given a directory
     * to save images into.
     */
    private val permissionsGroup = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * 预览图片列表
     */
    fun onPreViewImgList(imgList: ArrayList<String>, index: Int) {
        //判断是否有权限
        if (hasPermissions(*permissionsGroup)) {
            val saveDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val intent =
                BGAPhotoPreviewActivity.IntentBuilder(this)
                    .saveImgDir(saveDir) // 保存图片的目录
            // One URL uses single-photo preview; more than one uses the multi-photo preview
            // positioned at index.
            if (imgList.size == 1) {
                //单张图片预览
                intent.previewPhoto(imgList[0])
            } else if (imgList.size > 1) {
                //多张图片预览
                intent.previewPhotos(imgList)
                    .currentPosition(index) // 当前预览图片的索引
            }
            startActivity(intent.build())
        } else {
            // Request code 7777 is only handled on denial with a toast, so a grant does not open
            // the preview.
            EasyPermissions.requestPermissions(
                this,
                "申请图片保存权限",
                7777,
                *permissionsGroup
            )
        }
    }

    /**
     * 加载车辆详情
     */
    fun loadCarDetailsAction() {
        showLoading("")
        val map = HashMap<String, String>()
        // The token and car id are sent as a string map built into the request body.
        map["token"] = getToken()
        map["id"] = getCarId().toString()
        onRequestAction(
            HttpUrls.CAR_DETAILS_URL,
            getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, json: String?) {
                    // The response's data object is passed straight to setCarDetails.
                    val dataObj = JSONObject(json).optJSONObject("data")
                    setCarDetails(dataObj)
                }

                override fun onRequestError(msg: String?) {

                }

                override fun onRequestFinish() {

                }

            })
    }

    /**
     * 收藏action
     */
    fun onCollectAction() {
        // Nothing to collect until the details have loaded.
        if (mCarDetails == null) return
        // The same token and id are sent; the server decides whether this collects or un-collects
        // the car.
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["id"] = getCarId().toString()
        onRequestAction(
            HttpUrls.CAR_COLLECT_URL,
            getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, json: String?) {

                    showToast(msg)

                    // The new state is read from the message text: a message containing "取消" means
                    // un-collected, anything else means collected. The local JSON is updated so
                    // that later toolbar switches show the right icon.
                    if (msg!!.contains("取消")) {
                        //取消
                        mCarDetails!!.put("is_sc", 0)
                    } else {
                        mCarDetails!!.put("is_sc", 1)
                    }
                    //设置收藏图标
                    setCollectStatus()
                }

                override fun onRequestError(msg: String?) {
                }

                override fun onRequestFinish() {
                    // Loading is hidden here, whatever the outcome.
                    hideLoading()
                }

            })
    }

    override fun onDestroy() {
        // The video is released first, then the WebView is detached from its parent, stopped,
        // cleared and destroyed before the superclass teardown runs.
        videoView.release()
        if (webView != null) {
            webView.clearCache(true)
            val parent: ViewParent = webView.getParent()
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.getSettings().setJavaScriptEnabled(false)
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

}
