/*
 * Drives the home tab: it finds the user's city with a single AMap location, or a fixed fallback
 * when permission or location fails, sends that city or the saved store id to the home endpoint,
 * and fills the store title, top banner, brand grid, centre image, notice flipper and own-car
 * banner from the reply. A successful home load resets mPage to 1 and chains into
 * loadCarListAction, whose callback then closes the loading dialog and the refresh state. The car
 * list is paged by mPage and filtered by mCarType, and tabs, pull-to-refresh and load-more change
 * those two fields before calling it. The setters use the lists and adapters that initView
 * creates, so they rely on it having run.
 */
package com.wt.car.user.ui.fragment.tab

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.BrandInfo
import com.wt.car.user.bean.CarInfo
import com.wt.car.user.bean.ImgInfo
import com.wt.car.user.bean.SelfCarInfo
import com.wt.car.user.bean.StoreInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProFragment
import com.wt.car.user.ui.act.battery.MineReplaceBatteryAct
import com.wt.car.user.ui.act.car.CarDetailsAct
import com.wt.car.user.ui.act.car.CarListAct
import com.wt.car.user.ui.act.car.CarSearchAct
import com.wt.car.user.ui.act.car.CarSelfAct
import com.wt.car.user.ui.act.car.CarSelfAddAct
import com.wt.car.user.ui.act.city.CityAct
import com.wt.car.user.ui.act.news.GeneralDetailsAct
import com.wt.car.user.ui.act.news.MessageDetailsAct
import com.wt.car.user.ui.act.news.NewsListAct
import com.wt.car.user.ui.adapter.car.CarListAdapter
import com.wt.car.user.ui.adapter.tab.HomeBrandAdapter
import com.wt.car.user.utils.dialog.TipsDialogNew
import com.wt.car.user.utils.recyclerview.GridSpacingItemDecoration
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration


import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 首页
 */
class TabHomeFragment : ProFragment(), AMapLocationListener {

    /**
     * Empty until a location result or the fallback sets it. It is one of the conditions checked
     * in onLoadHomeAction.
     */
    var mCityName = ""

    /**
     * Sent as small_ad next to mCityName when no store id is set. It is filled from the location
     * district, or from the fallback in onPermissionsDenied and the location dialog.
     */
    var mDistrictName = ""
    /**
     * Reset to 1 by tab switches and by each successful home load. Load-more raises it before its
     * request, and loadCarListAction lowers it again when that request gets no reply. setCarList
     * clears the list only when it is 1.
     */
    var mPage = 1 // 车源当前页码
    var mCarType = 1 // 车源当前种类 1 - 新车 2 - 二手车 3 - 转租车


    /**
     * parent_layout stays hidden until the first successful home reply makes it visible. The title
     * bar is padded by the status bar height so its content sits below the status bar. The init
     * calls create mBannerList, mBrandApadter, mSelfCarList, mCarList and mCarAdapter, which the
     * setters later use with !!.
     */
    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.titlebar_layout)?.setPadding(0, getStatusBarHeight(), 0, 0)
        requireView().findViewById<LinearLayout>(R.id.parent_layout)?.visibility = View.GONE
        initRefreshLayout()
        initBanner()
        initBrandRecyclerView()
        initSelfCarBanner()
        initCarRecyclerView()
    }

    override fun initListener() {
        // 选择城市
        requireView().findViewById<LinearLayout>(R.id.store_layout).setOnClickListener {
            onIntentForResult(CityAct::class.java, null, 7777)
        }
        // 点击搜索
        requireView().findViewById<ImageView>(R.id.img_search).setOnClickListener {
            onIntent(CarSearchAct::class.java)
        }
        // 添加自己的车
        requireView().findViewById<ImageView>(R.id.img_add_selfcar).setOnClickListener {
            onIntentForResult(CarSelfAddAct::class.java, null, 8888)
        }
        // 切换到新车
        requireView().findViewById<BoldTextView>(R.id.text_new_car).setOnClickListener {
            requireView().findViewById<BoldTextView>(R.id.text_new_car).setBackgroundResource(R.mipmap.pic_home_car_select_bg)
            requireView().findViewById<BoldTextView>(R.id.text_used_car).setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<BoldTextView>(R.id.text_rent_car).setBackgroundColor(Color.TRANSPARENT)
            showLoading("")
            // mPage must be reset together with mCarType. setCarList clears the old list only on
            // page 1, so a higher page would append cars of the new type after those of the old
            // one. The page check in loadCarListAction also drops a late reply from the previous
            // tab.
            mCarType = 1
            mPage = 1
            loadCarListAction()
        }
        // 切换到二手车
        requireView().findViewById<BoldTextView>(R.id.text_used_car).setOnClickListener {
            requireView().findViewById<BoldTextView>(R.id.text_new_car).setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<BoldTextView>(R.id.text_used_car).setBackgroundResource(R.mipmap.pic_home_car_select_bg)
            requireView().findViewById<BoldTextView>(R.id.text_rent_car).setBackgroundColor(Color.TRANSPARENT)
            showLoading("")
            mCarType = 2
            mPage = 1
            loadCarListAction()
        }
        // 切换到转租车
        requireView().findViewById<BoldTextView>(R.id.text_rent_car).setOnClickListener {
            requireView().findViewById<BoldTextView>(R.id.text_new_car).setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<BoldTextView>(R.id.text_used_car).setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<BoldTextView>(R.id.text_rent_car).setBackgroundResource(R.mipmap.pic_home_car_select_bg)
            showLoading("")
            mCarType = 3
            mPage = 1
            loadCarListAction()
        }
        // 全部车源
        requireView().findViewById<RegularTextView>(R.id.text_more).setOnClickListener {
            val bundle = Bundle()
            // Passes the currently selected tab, so the full list opens on the same type the home
            // list shows.
            bundle.putInt("carType", mCarType)
            onIntent(CarListAct::class.java, bundle)
        }
        // 换电
        requireView().findViewById<ImageView>(R.id.img_replace).setOnClickListener {
            onIntent(MineReplaceBatteryAct::class.java)
        }
    }

    /**
     * Location starts only with fine location permission. Otherwise EasyPermissions asks with
     * request code 9999, and the answer arrives in onPermissionsGranted or onPermissionsDenied
     * below.
     */
    override fun initData() {
        // 获取定位权限
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation()
        } else {
            // 动态权限申请
            EasyPermissions.requestPermissions(this, "申请打开位置权限", 9999, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // Only request 9999 is handled, the code that initData and onLoadHomeAction ask with.
        // Setting both names makes the city branch of onLoadHomeAction's check pass, so the home
        // load goes ahead without a location.
        if (requestCode == 9999) {
            // 未打开定位权限
            showToast("请打开定位权限")
            // 默认为重庆市南岸区
            mCityName = "重庆市"
            mDistrictName = "南岸区"
            // 请求默认城市门店列表
            showLoading("")
            onLoadHomeAction()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Starts the location that initData skipped. The home load then follows from
        // onLocationChanged.
        if (requestCode == 9999) {
            initLocation()
        }
    }

    /**
     * Created on the first initLocation and reused after that. onStop stops it and onDestroy
     * releases it.
     */
    var mLocationClient: AMapLocationClient? = null
    private fun initLocation() {
        // The loading shown here is hidden later by the callbacks of the home or car list request
        // that the location result leads to.
        showLoading("")
        if (null == mLocationClient) {
            // 初始化高德定位
            mLocationClient = AMapLocationClient(AppManager.getInstance())
            mLocationClient?.setLocationListener(this)
            //初始化AMapLocationClientOption对象
            val mLocationOption = AMapLocationClientOption()
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置为单次定位
            mLocationOption.isOnceLocation = true
            // With the single-shot option, each startLocation gives one onLocationChanged call, so
            // a new location needs another initLocation.
            mLocationClient?.setLocationOption(mLocationOption)
        }

        //启动定位
        mLocationClient?.let {
            // Calling stopLocation before startLocation restarts the request when initLocation
            // runs again with an existing client. onLoadHomeAction does this when it has nothing
            // to send.
            it.stopLocation()
            it.startLocation()
        }
    }

    fun initRefreshLayout() {
        // 下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Refresh reloads the whole home screen, and its success resets mPage to 1 before the
            // car list request.
            onLoadHomeAction()
        }
        // 上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page is raised before the request. If no reply arrives, loadCarListAction lowers
            // it again: for example, a pull raises mPage from 2 to 3, and a failed reply brings it
            // back to 2.
            mPage ++
            loadCarListAction()
        }
    }

    // banner
    var mBannerList: ArrayList<ImgInfo>? = null
    private fun initBanner() {
        // banner
        mBannerList = ArrayList()
        val screenWidth = AppManager.getPhoneWidth()
        requireView().findViewById<XBanner>(R.id.xbanner).apply {
            val contentPagerParams = layoutParams
            contentPagerParams.width = screenWidth
            // The height keeps a 228:375 ratio to the width, using integer division. A 1080 px
            // wide screen gives 1080 * 228 / 375 = 656 px.
            contentPagerParams.height = screenWidth * 228 / 375
            setLayoutParams(contentPagerParams)
        }
        requireView().findViewById<XBanner>(R.id.xbanner)!!.setPageTransformer(Transformer.Default) //横向移动
        requireView().findViewById<XBanner>(R.id.xbanner)!!.setPageChangeDuration(1000)
        requireView().findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000) //时间间隔
        requireView().findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        requireView().findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true) // 允许手动滑动
        requireView().findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true) //是否开启了自动轮播
        requireView().findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true) //设置指示器可见
        requireView().findViewById<XBanner>(R.id.xbanner).setPointPosition(1) // 指示器位置 中央居中
        //这里返回的view就是上面创建的view
        requireView().findViewById<XBanner>(R.id.xbanner)!!.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // Every model is cast to ImgInfo, matching the list that setBannerList passes to
                // setBannerData.
                val bannerInfo = model as ImgInfo
                val imgView: ImageView = view as ImageView
                imgView.scaleType = ImageView.ScaleType.CENTER_CROP
                ImageUtil.getInstance().loadImage(context, imgView, bannerInfo.imgurl)
            }
        })
        // 点击
        requireView().findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->

        }
    }

    // 品牌
    var mBrandApadter: HomeBrandAdapter? = null
    private fun initBrandRecyclerView() {
        // 渲染
        requireView().findViewById<RecyclerView>(R.id.rvBrand)!!.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvBrand)!!.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvBrand)!!.isFocusableInTouchMode = false
        // The 4 given to the decoration matches the span count of the GridLayoutManager set below.
        // The spacing is read in pixels from a dimension resource and truncated to Int.
        val gridSpacingItemDecoration = GridSpacingItemDecoration(4, resources.getDimension(R.dimen.qb_px_40).toInt(), true)
        requireView().findViewById<RecyclerView>(R.id.rvBrand)!!.addItemDecoration(gridSpacingItemDecoration)

        requireView().findViewById<RecyclerView>(R.id.rvBrand)!!.layoutManager = GridLayoutManager(context, 4)
        // The adapter starts empty, and setBrandList fills it from the home reply's nav_list.
        mBrandApadter = HomeBrandAdapter(requireView().findViewById<RecyclerView>(R.id.rvBrand))
        requireView().findViewById<RecyclerView>(R.id.rvBrand)!!.adapter = mBrandApadter
        requireView().findViewById<RecyclerView>(R.id.rvBrand)!!.setItemAnimator(DefaultItemAnimator())

        // 点击品牌
        mBrandApadter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // position indexes the adapter's current data, so the item is read fresh on each
                // click and always matches the last setBrandList.
                val brandBean = mBrandApadter!!.data[position]
                when (childView!!.id) {
                    R.id.itemLayout -> {
                        // Routing depends on the brand id sent by the server. Ids 1 to 3 open
                        // CarListAct with that number as carType. Ids 4, 5, 6 and 8 open
                        // GeneralDetailsAct with showType 1, 3, 2 and 4. Id 7 opens NewsListAct,
                        // and any other id does nothing.
                        when (brandBean.id) {
                            1 -> {
                                val bundle = Bundle()
                                bundle.putInt("carType", 1)
                                onIntent(CarListAct::class.java, bundle)
                            }
                            2 -> {
                                val bundle = Bundle()
                                bundle.putInt("carType", 2)
                                onIntent(CarListAct::class.java, bundle)
                            }
                            3 -> {
                                val bundle = Bundle()
                                bundle.putInt("carType", 3)
                                onIntent(CarListAct::class.java, bundle)
                            }
                            4 -> {
                                val bundle = Bundle()
                                bundle.putInt("showType", 1)
                                onIntent(GeneralDetailsAct::class.java, bundle)
                            }
                            5 -> {
                                val bundle = Bundle()
                                bundle.putInt("showType", 3)
                                onIntent(GeneralDetailsAct::class.java, bundle)
                            }
                            6 -> {
                                val bundle = Bundle()
                                bundle.putInt("showType", 2)
                                onIntent(GeneralDetailsAct::class.java, bundle)
                            }
                            7 -> {
                                onIntent(NewsListAct::class.java)
                            }
                            8 -> {
                                val bundle = Bundle()
                                bundle.putInt("showType", 4)
                                onIntent(GeneralDetailsAct::class.java, bundle)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Holds the list bound to the own-car banner. setSelfCarList replaces its contents only when
     * the new list is not empty.
     */
    var mSelfCarList: ArrayList<SelfCarInfo>? = null
    private fun initSelfCarBanner() {
        mSelfCarList = ArrayList()
        // selfCar banner
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar)!!.setPageTransformer(Transformer.Default) //横向移动
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar)!!.setPageChangeDuration(1000)
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setAutoPalyTime(3000) //时间间隔
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setSlideScrollMode(1)
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setAllowUserScrollable(true) // 允许手动滑动
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setAutoPlayAble(true) //是否开启了自动轮播
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setPointsIsVisible(true) //设置指示器可见
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setPointPosition(2) // 指示器位置 右下角
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setPointContainerPosition(RelativeLayout.ALIGN_PARENT_TOP)
        //这里返回的view就是上面创建的view
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar)!!.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any, view: View, position: Int) {
                // Each page shows up to four time blocks, one for each non-null re_timeN. A null
                // block leaves its views untouched, and text_brand is always cleared.
                val data = model as SelfCarInfo
                view.findViewById<TextView>(R.id.text_name).text = data.brand
                view.findViewById<TextView>(R.id.text_brand).text = ""
                if (null != data.re_time1) {
                    val year1Text = view.findViewById<TextView>(R.id.text_year1)
                    val year1UnitText = view.findViewById<TextView>(R.id.text_year1_unit)
                    val month1Text = view.findViewById<TextView>(R.id.text_month1)
                    val month1UnitText = view.findViewById<TextView>(R.id.text_month1_unit)
                    year1Text.text = data.re_time1!!.years.toString()
                    month1Text.text = data.re_time1!!.monthes.toString()
                    // When both parts are zero, the year views are hidden and the month reads "1
                    // 个月内". For example, years 0 and months 0 show within one month, while years 1
                    // and months 0 show 1 and 0 as they are.
                    if (data.re_time1!!.years == 0 && data.re_time1!!.monthes == 0) {
                        year1Text.visibility = View.GONE
                        year1UnitText.visibility = View.GONE
                        month1Text.text = "1"
                        month1UnitText.text = " 个月内"
                    }
                }
                if (null != data.re_time2) {
                    val year2Text = view.findViewById<TextView>(R.id.text_year2)
                    val year2UnitText = view.findViewById<TextView>(R.id.text_year2_unit)
                    val month2Text = view.findViewById<TextView>(R.id.text_month2)
                    val month2UnitText = view.findViewById<TextView>(R.id.text_month2_unit)
                    year2Text.text = data.re_time2!!.years.toString()
                    month2Text.text = data.re_time2!!.monthes.toString()
                    if (data.re_time2!!.years == 0 && data.re_time2!!.monthes == 0) {
                        year2Text.visibility = View.GONE
                        year2UnitText.visibility = View.GONE
                        month2Text.text = "1"
                        month2UnitText.text = " 个月内"
                    }
                }
                if (null != data.re_time3) {
                    val year3Text = view.findViewById<TextView>(R.id.text_year3)
                    val year3UnitText = view.findViewById<TextView>(R.id.text_year3_unit)
                    val month3Text = view.findViewById<TextView>(R.id.text_month3)
                    val month3UnitText = view.findViewById<TextView>(R.id.text_month3_unit)
                    year3Text.text = data.re_time3!!.years.toString()
                    month3Text.text = data.re_time3!!.monthes.toString()
                    if (data.re_time3!!.years == 0 && data.re_time3!!.monthes == 0) {
                        year3Text.visibility = View.GONE
                        year3UnitText.visibility = View.GONE
                        month3Text.text = "1"
                        month3UnitText.text = " 个月内"
                    }
                }
                if (null != data.re_time4) {
                    val year4Text = view.findViewById<TextView>(R.id.text_year4)
                    val year4UnitText = view.findViewById<TextView>(R.id.text_year4_unit)
                    val month4Text = view.findViewById<TextView>(R.id.text_month4)
                    val month4UnitText = view.findViewById<TextView>(R.id.text_month4_unit)
                    year4Text.text = data.re_time4!!.years.toString()
                    month4Text.text = data.re_time4!!.monthes.toString()
                    if (data.re_time4!!.years == 0 && data.re_time4!!.monthes == 0) {
                        year4Text.visibility = View.GONE
                        year4UnitText.visibility = View.GONE
                        month4Text.text = "1"
                        month4UnitText.text = " 个月内"
                    }
                }
                view.findViewById<TextView>(R.id.text_tips).text = data.tips
            }
        })

        // 跳转
        requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // Every page opens the same own-car screen; the clicked model and position are not
                // passed on.
                onIntent(CarSelfAct::class.java)
            }

        })
    }

    var mCarAdapter: CarListAdapter? = null
    /**
     * Collects all pages loaded so far for the current type. setCarList appends each page and
     * hands the whole list to mCarAdapter.
     */
    var mCarList: ArrayList<CarInfo>? = null
    private fun initCarRecyclerView() {
        mCarList = ArrayList()
        // 渲染
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.isFocusableInTouchMode = false
        val itemDecoration = LinearSpacingItemDecoration(resources.getDimension(R.dimen.qb_px_24).toInt(), resources.getDimension(R.dimen.qb_px_24).toInt(), resources.getDimension(R.dimen.qb_px_30).toInt(), resources.getDimension(R.dimen.qb_px_30).toInt())
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(itemDecoration)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(context)
        mCarAdapter = CarListAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = mCarAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.setItemAnimator(DefaultItemAnimator())

        // 点击车源
        mCarAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val carBean = mCarAdapter!!.data[position]
                when (childView!!.id) {
                    R.id.itemLayout -> {
                        val bundle = Bundle()
                        // Both id and type come from the clicked item, so the details open with
                        // the car's own type even if mCarType has changed since.
                        bundle.putInt("carId", carBean.id)
                        bundle.putInt("carType", carBean.type)
                        onIntent(CarDetailsAct::class.java, bundle)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The city screen's result counts only with result code 1111, and any other result for
        // 7777 leaves the screen as it is. The add-car screen under 8888 reloads whatever result
        // it returns, cancelling included.
        if (requestCode == 7777 && resultCode == 1111) {
            // 切换门店
            showLoading("")
            onLoadHomeAction()
        } else if (requestCode == 8888) {
            // 添加自己的车源成功
            showLoading("")
            onLoadHomeAction()
        }
    }

    fun setStoreInfo(info: StoreInfo) {
        // Uses requireView, like every setter here, so it must only be called while the fragment
        // has a view.
        requireView().findViewById<BoldTextView>(R.id.text_store_title).text = info.name
    }

    fun setBannerList(bannerList: List<ImgInfo>) {
        // mBannerList is kept in step with the banner, while the banner itself is given the
        // incoming list.
        mBannerList!!.clear()
        mBannerList!!.addAll(bannerList)
        requireView().findViewById<XBanner>(R.id.xbanner).setBannerData(bannerList)
    }

    fun setBrandList(brandList: List<BrandInfo>) {
        // Replaces the adapter's data, which the brand click handler then reads by position.
        mBrandApadter!!.setData(brandList)
    }

    fun setReplaceImg(imgUrl: String) {
        // The image comes from centre_banner_url. A click on img_replace opens
        // MineReplaceBatteryAct whatever image is shown.
        ImageUtil.getInstance().loadImage(context, requireView().findViewById<ImageView>(R.id.img_replace), imgUrl)
    }

    fun setNoticeNewsList(list: List<BrandInfo>) {
        // Clearing first keeps each refresh from stacking a second set of notices. With an empty
        // list, the flipper is left empty.
        requireView().findViewById<ViewFlipper>(R.id.flipper_notice)!!.removeAllViews()
        for (item in list) {
            val flipperItem = View.inflate(context, R.layout.item_notice_news, null)
            val titleText = flipperItem.findViewById<TextView>(R.id.text_notice_title)
            titleText.text = item.title
            requireView().findViewById<ViewFlipper>(R.id.flipper_notice)!!.addView(flipperItem)
            // 点击查看公告详情
            flipperItem.setOnClickListener(View.OnClickListener {
                val bundle = Bundle()
                // item is the loop variable, so each listener keeps the id of its own notice.
                bundle.putInt("msgId", item.id)
                onIntent(MessageDetailsAct::class.java, bundle)
            })
        }
    }

    fun setSelfCarList(carList: List<SelfCarInfo>) {
        // An empty list shows the add button and hides the banner, and mSelfCarList then keeps its
        // earlier entries unseen. A non-empty list swaps the two views and rebinds the banner with
        // the include_banner_home_selfcar_item layout.
        if (carList.size == 0) {
            requireView().findViewById<ImageView>(R.id.img_add_selfcar).visibility = View.VISIBLE
            requireView().findViewById<XBanner>(R.id.xbanner_selfCar).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.img_add_selfcar).visibility = View.GONE
            requireView().findViewById<XBanner>(R.id.xbanner_selfCar).visibility = View.VISIBLE
            mSelfCarList!!.clear()
            mSelfCarList!!.addAll(carList)
            requireView().findViewById<XBanner>(R.id.xbanner_selfCar).setBannerData(R.layout.include_banner_home_selfcar_item, mSelfCarList!!)
        }
    }

    fun setCarList(carList: List<CarInfo>) {
        // 上拉加载无更多
        if (carList.size == 0) {
            // An empty page marks that there is no more data. A non-empty page clears that flag,
            // so pull-up works again after a refresh or a tab switch.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }
        // Only page 1 replaces the list. For example, pages of 10, 10 and 0 items give 10 cars,
        // then 20, then still 20 with the no-more-data state.
        if (mPage == 1) {
            mCarList!!.clear()
        }
        mCarList!!.addAll(carList)
        mCarAdapter!!.setData(mCarList)
    }

    private fun onLoadHomeAction() {
        // Loads only when there is something to send: a store id other than -1, or a city or
        // district name. With nothing to send, it closes the loading and refresh states and starts
        // locating or asks for permission. The load then comes back through onLocationChanged or
        // the permission callbacks.
        if (getStoreId() != -1 || mCityName.isNotEmpty() || mDistrictName.isNotEmpty()) {
            val params = HashMap<String, String>()
            params["token"] = getToken()
            // A store id wins over the location names; city and small_ad are sent only when there
            // is no store id.
            if (getStoreId() != -1) {
                params["store_id"] = getStoreId().toString()
            } else {
                params["city"] = mCityName
                params["small_ad"] = mDistrictName
            }
            // Loading and refresh state are closed by the car list request that onRequestSuccess
            // starts at its end; when the home request fails, its onRequestFinish closes them.
            var loaded = false
            onRequestAction(HttpUrls.HOME_URL, getRequestBody(params), object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    loaded = true
                    // parent_layout, hidden in initView, becomes visible on the first successful
                    // home reply and stays visible after that.
                    requireView().findViewById<LinearLayout>(R.id.parent_layout)?.visibility = View.VISIBLE
                    val bean = JSONObject(response)
                    val dataBean = bean.optJSONObject("data")
                    // 门店信息
                    val storeInfo = Gson().fromJson<StoreInfo>(dataBean.optString("store_info"), StoreInfo::class.java)
                    // The store info is kept in AppManager as well as shown in the title.
                    AppManager.getInstance().setStoreInfo(storeInfo)
                    setStoreInfo(storeInfo)
                    // banner
                    val bannerList: List<ImgInfo>? = Gson().fromJson(dataBean.optString("banner"), object : TypeToken<List<ImgInfo>>() {

                    }.type)
                    // Each list is parsed from a string read with optString. When Gson yields
                    // null, the ?: fallback passes an empty list to the setter instead.
                    setBannerList(bannerList ?: ArrayList())
                    // 品牌列表
                    val navList = Gson().fromJson<List<BrandInfo>>(dataBean.optString("nav_list"), object : TypeToken<List<BrandInfo>>() {}.type)
                    setBrandList(navList ?: ArrayList())
                    // 中央banner
                    setReplaceImg(dataBean.optString("centre_banner_url"))
                    // 公告
                    val newsList = Gson().fromJson<List<BrandInfo>>(dataBean.optString("news"), object : TypeToken<List<BrandInfo>>() {

                    }.type)
                    setNoticeNewsList(newsList ?: ArrayList())
                    // 自己的车源
                    val selfCarList: List<SelfCarInfo>? = Gson().fromJson(dataBean.optString("car"), object : TypeToken<List<SelfCarInfo>>() {

                    }.type)
                    setSelfCarList(selfCarList ?: ArrayList())
                    // 请求车源列表
                    mPage = 1
                    loadCarListAction()
                }

                override fun onRequestFinish() {
                    if (!loaded) {
                        hideLoading()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }

                override fun onRequestError(msg: String) {

                }
            })
        } else {
            hideLoading()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            // 获取定位权限
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                initLocation()
            } else {
                // 动态权限申请
                EasyPermissions.requestPermissions(this, "申请打开位置权限", 9999, Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    fun loadCarListAction() {
        val params = HashMap<String, String>()
        params["token"] = getToken()
        // type, page and store_id carry mCarType, mPage and the store id, while keyword and
        // orderby are sent empty. When no store is set, store_id is sent as -1.
        params["type"] = mCarType.toString()
        params["keyword"] = ""
        params["orderby"] = ""
        params["page"] = mPage.toString()
        params["store_id"] = getStoreId().toString()
        // The page asked: a later query starts again from page 1, so a late reply of this one no
        // longer matches mPage and is dropped instead of replacing or extending the new list.
        val page = mPage
        // Set when the page arrives; a failed load-more gives its page back, so the next one asks
        // for it again.
        var loaded = false
        onRequestAction(HttpUrls.SHOP_CAR_LIST_URL, getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                // loaded is set before the page check, so a dropped reply still counts as answered
                // and does not lower mPage.
                if (page != mPage) return
                val bean = JSONObject(response)
                // data is read as a string and parsed as a JSON array of CarInfo.
                val dataBean = bean.optString("data")
                // 车源列表
                val carList: List<CarInfo>? = Gson().fromJson(dataBean, object : TypeToken<List<CarInfo>>() {

                }.type)
                setCarList(carList ?: ArrayList())
            }

            override fun onRequestFinish() {
                // For example, if page 3 fails while mPage is 3, mPage goes back to 2, so the next
                // pull-up asks for page 3 again. Page 1 is never lowered.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

            override fun onRequestError(msg: String) {

            }
        })
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.tab_home
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun onStop() {
        super.onStop()
        // 停止定位
        mLocationClient?.stopLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁定位客户端
        mLocationClient?.onDestroy()
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // A null result is ignored. On success, the AMap city and district replace any earlier
        // names, and the home load uses them unless a store id is set.
        if (null != aMapLocation) {
            //errCode等于0代表定位成功，其他的为定位失败
            if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                //定位成功回调信息，设置相关消息
                val province = aMapLocation.province
                mCityName = aMapLocation.city
                mDistrictName = aMapLocation.district
                HHLog.e("定位成功，当前城市：" + province + "，" + mCityName + "，" + mDistrictName)
                onLoadHomeAction()
            } else {
                // 定位失败
                HHLog.e("location Error, ErrCode:"
                        + aMapLocation.errorCode + ", errInfo:"
                        + aMapLocation.errorInfo)
                // The confirm button opens the system location settings without reloading. Any
                // other clicked view applies the fixed fallback and loads the home data.
                val tipsDialog = TipsDialogNew(requireContext(), TipsDialogNew.OnClick { v ->
                    when (v!!.id) {
                        R.id.tv_confirm -> {
                            //访问当前系统设置，判断位置信息是否开启
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                        else -> {
                            mCityName = "重庆市"
                            mDistrictName = "南岸区"
                            showLoading("")
                            onLoadHomeAction()
                        }
                    }
                })
                // The texts are set after show(). No new location is started from this dialog.
                with(tipsDialog) {
                    show()
                    setTipsTitle("定位服务未开启")
                    setTips("请开启定位服务以获取周边门店信息")
                    setCancelText("取消")
                    setConfirmText("立即开启")
                }
            }
        }
    }

}
