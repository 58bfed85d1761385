/*
 * Shows the signed-in user's profile and their cars on a "mine" tab, reloading both from one
 * endpoint. A load runs when the tab becomes visible, when a screen opened with request code 8888
 * returns, or on pull-to-refresh. Each load posts the token and store id to the user-info
 * endpoint. On success, "data.userinfo" fills the header views and "data.car" is parsed with Gson
 * into SelfCarInfo items that drive an XBanner. mUserInfo and mSelfCarList hold the last loaded
 * state. initView must run before any load completes, because initBanner creates the list that
 * setSelfCarList clears and refills.
 */
package com.wt.car.user.ui.fragment.tab

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.car.user.R
import com.wt.car.user.bean.SelfCarInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProFragment
import com.wt.car.user.ui.act.battery.MineReplaceBatteryAct
import com.wt.car.user.ui.act.car.CarSelfAct
import com.wt.car.user.ui.act.car.CarSelfAddAct
import com.wt.car.user.ui.act.user.AfterSalesAct
import com.wt.car.user.ui.act.user.UserCollectCarAct
import com.wt.car.user.ui.act.user.UserInfoAct
import com.wt.car.user.ui.act.user.UserSettingAct
import com.wt.car.user.utils.dialog.QRCodeDialog
import org.json.JSONObject

/**
 * Every view lookup goes through getView()!!, so the hooks and callbacks below throw if they run
 * while the fragment has no view.
 */
class TabMineFragment : ProFragment() {

    // 用户信息
    var mUserInfo: JSONObject? = null
    // 爱车信息
    var mSelfCarList:ArrayList<SelfCarInfo>? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.tab_mine
    }

    override fun initView() {
        // Top padding equals the status bar height, so the title bar content starts below the
        // status bar; the bottom gets a fixed 30 pixels.
        getView()!!.findViewById<LinearLayout>(R.id.titlebar_layout).setPadding(0,getStatusBarHeight(),0,30)

        // initBanner also creates mSelfCarList, which setSelfCarList later dereferences with !!.
        initRefreshLayout()
        initBanner()
    }

    override fun initListener() {
        // 二维码注册界面
        getView()!!.findViewById<ImageView>(R.id.img_qrcode).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                // This needs mUserInfo from an earlier successful load: until then a tap does
                // nothing.
                val userInfo = mUserInfo ?: return
                val dialog = QRCodeDialog(getContext())
                dialog.show()
                // optString yields an empty string when the key is absent, so the dialog still
                // opens without a URL.
                dialog.setQRCodeUrl(userInfo.optString("qrcode_url"))
            }
        })
        // 编辑用户信息
        getView()!!.findViewById<LinearLayout>(R.id.user_layout).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                // Request code 8888 is shared by the profile, add-car and battery screens, so
                // returning from any of them triggers the same reload in onActivityResult.
                onIntentForResult(UserInfoAct::class.java, null, 8888)
            }
        })
        // 添加爱车
        getView()!!.findViewById<ImageView>(R.id.img_add_selfcar).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                onIntentForResult(CarSelfAddAct::class.java, null, 8888)
            }
        })
        // 收藏雷盒列表
        getView()!!.findViewById<LinearLayout>(R.id.collect_layout).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                onIntent(UserCollectCarAct::class.java)
            }
        })
        // 售后报修列表
        getView()!!.findViewById<LinearLayout>(R.id.shouhou_layout).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                onIntent(AfterSalesAct::class.java)
            }
        })
        // 设置
        getView()!!.findViewById<LinearLayout>(R.id.system_setting_layout).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                onIntent(UserSettingAct::class.java)
            }
        })

        getView()!!.findViewById<RegularTextView>(R.id.text_use).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                // Also uses 8888, so coming back from the battery screen refreshes the profile and
                // car list.
                onIntentForResult(MineReplaceBatteryAct::class.java, null, 8888)
            }
        })
    }

    /**
     * Left empty; loading is driven by onVisibleToUser, onActivityResult and the refresh listener.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    /**
     * Runs on every visibility change rather than once, so switching back to this tab always
     * refetches.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()

        // The spinner started here is closed by hideLoading in onRequestFinish.
        showLoading("")
        onLoadUserInfoAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so a cancelled child screen still causes a reload.
        if(requestCode == 8888){
            showLoading("")
            onLoadUserInfoAction()
        }
    }

    fun initRefreshLayout(){
        getView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // No showLoading here, because the refresh header already shows progress;
                // onRequestFinish stops both.
                onLoadUserInfoAction()
            }

        })
    }

    private fun initBanner() {
        // Created once; setSelfCarList refills this same instance instead of replacing it.
        mSelfCarList = ArrayList()

        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setPageTransformer(Transformer.Default) //修改banner的切换效果
        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setPageChangeDuration(1000) //修改banner的切换动画时间

        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setAutoPalyTime(3000) //设置广告自动轮播时间
        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setSlideScrollMode(1) //设置广告滑动模式

        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setAllowUserScrollable(true); //设置广告禁止或允许手动左右滑动

        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setAutoPlayAble(true) //设置广告是否允许自动轮播

        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setPointsIsVisible(true) //指示点是否显示

        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setPointPosition(2); //显示指示点的位置
        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setPointContainerPosition(RelativeLayout.ALIGN_PARENT_TOP); //指示点容器的位置

        // 载入轮播项内容
        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(
                banner: XBanner,
                item: Any,
                view: View,
                position: Int
            ) {
                // Items come only from setBannerData with mSelfCarList, so the cast holds for
                // every page.
                val itemData = item as SelfCarInfo

                view.findViewById<TextView>(R.id.text_name).setText(itemData.brand)
                // The brand line is always blanked; the brand goes into text_name.
                view.findViewById<TextView>(R.id.text_brand).setText("")

                // Each of the four re_time slots fills its own year/month pair and is skipped when
                // null. For example, years 2 and monthes 3 show "2" and "3" with their unit
                // labels.
                if(itemData.re_time1 != null){
                    var yearView1 = view.findViewById<TextView>(R.id.text_year1)
                    yearView1.setText(itemData.re_time1!!.years.toString())
                    var yearUnitView1 = view.findViewById<TextView>(R.id.text_year1_unit)
                    var monthView1 = view.findViewById<TextView>(R.id.text_month1)
                    monthView1.setText(itemData.re_time1!!.monthes.toString())
                    var monthUnitView1 = view.findViewById<TextView>(R.id.text_month1_unit)

                    // Zero years and zero months collapses the display: the year views are hidden,
                    // and the month reads "1" with the unit " 个月内" (within a month).
                    if(itemData.re_time1!!.years == 0 && itemData.re_time1!!.monthes == 0){
                        yearView1.setVisibility(View.GONE)
                        yearUnitView1.setVisibility(View.GONE)
                        monthView1.setText("1")
                        monthUnitView1.setText(" 个月内")
                    }
                }

                // Same rule as the first slot, for the second pair of views.
                if(itemData.re_time2 != null){
                    var yearView2 = view.findViewById<TextView>(R.id.text_year2)
                    yearView2.setText(itemData.re_time2!!.years.toString())
                    var yearUnitView2 = view.findViewById<TextView>(R.id.text_year2_unit)
                    var monthView2 = view.findViewById<TextView>(R.id.text_month2)
                    monthView2.setText(itemData.re_time2!!.monthes.toString())
                    var monthUnitView2 = view.findViewById<TextView>(R.id.text_month2_unit)

                    if(itemData.re_time2!!.years == 0 && itemData.re_time2!!.monthes == 0){
                        yearView2.setVisibility(View.GONE)
                        yearUnitView2.setVisibility(View.GONE)
                        monthView2.setText("1")
                        monthUnitView2.setText(" 个月内")
                    }
                }

                // Same rule, for the third pair of views.
                if(itemData.re_time3 != null){
                    var yearView3 = view.findViewById<TextView>(R.id.text_year3)
                    yearView3.setText(itemData.re_time3!!.years.toString())
                    var yearUnitView3 = view.findViewById<TextView>(R.id.text_year3_unit)
                    var monthView3 = view.findViewById<TextView>(R.id.text_month3)
                    monthView3.setText(itemData.re_time3!!.monthes.toString())
                    var monthUnitView3 = view.findViewById<TextView>(R.id.text_month3_unit)

                    if(itemData.re_time3!!.years == 0 && itemData.re_time3!!.monthes == 0){
                        yearView3.setVisibility(View.GONE)
                        yearUnitView3.setVisibility(View.GONE)
                        monthView3.setText("1")
                        monthUnitView3.setText(" 个月内")
                    }
                }

                // Same rule, for the fourth pair of views.
                if(itemData.re_time4 != null){
                    var yearView4 = view.findViewById<TextView>(R.id.text_year4)
                    yearView4.setText(itemData.re_time4!!.years.toString())
                    var yearUnitView4 = view.findViewById<TextView>(R.id.text_year4_unit)
                    var monthView4 = view.findViewById<TextView>(R.id.text_month4)
                    monthView4.setText(itemData.re_time4!!.monthes.toString())
                    var monthUnitView4 = view.findViewById<TextView>(R.id.text_month4_unit)

                    if(itemData.re_time4!!.years == 0 && itemData.re_time4!!.monthes == 0){
                        yearView4.setVisibility(View.GONE)
                        yearUnitView4.setVisibility(View.GONE)
                        monthView4.setText("1")
                        monthUnitView4.setText(" 个月内")
                    }
                }

                view.findViewById<TextView>(R.id.text_tips).setText(itemData.tips)
            }
        })

        // 图片被点击事件
        getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setOnItemClickListener(object :XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner, model: Any, view: View, position: Int) {
                // Every page opens the same screen; neither the position nor the car is passed
                // along.
                onIntent(CarSelfAct::class.java)
            }
        })
    }
    /**
     *  设置用户信息
     */
    fun setUserInfo(userInfo:JSONObject){
        // Stored before the views are filled, so the QR code click can use it once a load has
        // succeeded.
        this.mUserInfo = userInfo

        // Missing keys come back from optString as empty strings, so absent fields show as blank
        // rather than failing.
        ImageUtil.getInstance().loadImage(getContext(),getView()!!.findViewById<BGAImageView>(R.id.img_header),userInfo.optString("head_icon_url"))
        getView()!!.findViewById<BoldTextView>(R.id.text_user_name).setText(userInfo.optString("username"))
        getView()!!.findViewById<RegularTextView>(R.id.text_mobile).setText(userInfo.optString("hidtel"))
        getView()!!.findViewById<BoldTextView>(R.id.text_num).setText(userInfo.optString("num"))
    }

    /**
     *  设置车辆信息
     */
    fun setSelfCarList(carList:List<SelfCarInfo>){
        // With no cars, the add button replaces the banner; mSelfCarList is not cleared in this
        // branch and keeps the previous cars.
        if(carList.size == 0){
            // 无车辆信息，显示添加提示
            getView()!!.findViewById<ImageView>(R.id.img_add_selfcar).setVisibility(View.VISIBLE)
            getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setVisibility(View.GONE)
        }else{
            getView()!!.findViewById<ImageView>(R.id.img_add_selfcar).setVisibility(View.GONE)
            getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setVisibility(View.VISIBLE)

            // Clearing and adding keeps the list object handed to the banner the same instance.
            mSelfCarList!!.clear()
            mSelfCarList!!.addAll(carList)

            // Rebinding the data with the item layout makes the banner redraw its pages from the
            // new list.
            getView()!!.findViewById<XBanner>(R.id.xbanner_selfCar).setBannerData(R.layout.include_banner_home_selfcar_item, mSelfCarList!!);//绑定布局文件
        }
    }

    private fun onLoadUserInfoAction(){
        val jsonMap = HashMap<String,String>()
        // The request body carries only the session token and the store id, the latter converted
        // to a string.
        jsonMap["token"] = getToken()
        jsonMap["store_id"] = getStoreId().toString()
        onRequestAction(HttpUrls.USER_INFO_URL,getRequestBody(jsonMap),object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                // The response is read as {"data": {"userinfo": {...}, "car": [...]}}.
                var bodyObj = jsonObject.optJSONObject("data")

                var userInfo = bodyObj.optJSONObject("userinfo")
                setUserInfo(userInfo)

                // optString turns the "car" array back into its JSON text for Gson. A missing key
                // gives "", for which Gson returns null.
                val carInfoArray = bodyObj.optString("car")
                val typeToken = object : TypeToken<List<SelfCarInfo>>(){}.type
                var carInfoList:List<SelfCarInfo>? = Gson().fromJson(carInfoArray,typeToken)
                // A null parse falls back to an empty list, so setSelfCarList shows the add-car
                // prompt.
                if(carInfoList == null)
                    carInfoList = ArrayList()
                setSelfCarList(carInfoList)
            }

            // Ends the loading spinner and the refresh animation. Load-more is also marked as
            // having no more data, since this page has only one load.
            override fun onRequestFinish() {
                hideLoading()
                getView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                getView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }

            // Errors are ignored, so the views keep whatever the last successful load put there.
            override fun onRequestError(error: String) {
            }

        })
    }
}
