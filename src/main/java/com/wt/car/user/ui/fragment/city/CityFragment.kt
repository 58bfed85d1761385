/*
 * Shows a city picker in which a tap either jumps to a store or starts a location lookup. On data
 * init it asks for fine location permission and starts a one-shot AMap location while it loads a
 * city list into a letter-indexed RecyclerView. A successful location fills mCityName and
 * mDistrictName. Tapping the location row then looks up the store for that city and district, or
 * retries permission and location if either name is still empty. Choices from the list, the
 * location lookup and the keyword search end up in the host CityAct or in a ChooseStoreFragment.
 * Every `context as CityAct` cast throws if the host is any other activity.
 */
package com.wt.car.user.ui.fragment.city

import android.Manifest
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARVVerticalScrollHelper
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.CityModel
import com.wt.car.user.bean.IndexModel
import com.wt.car.user.bean.StoreInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProFragment
import com.wt.car.user.ui.act.city.CityAct
import com.wt.car.user.ui.adapter.city.CityBrandAdapter
import com.wt.car.user.widget.IndexView
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/**
 * Registers itself as the location listener in initLocation, so location results arrive in
 * onLocationChanged.
 */
class CityFragment : ProFragment(), AMapLocationListener {


    var mRecyclerViewScrollHelper: BGARVVerticalScrollHelper? = null
    var mCityAdapter: CityBrandAdapter? = null
    var mLocationClient: AMapLocationClient? = null

    /**
     * Both names stay empty until a successful fix, and the location row branches on whether both
     * are non-empty.
     */
    var mCityName = ""
    var mDistrictName = ""

    override fun initView() {
        showDarkMode()
        // Pushes the title bar content below the status bar by padding its top with the status bar
        // height.
        view!!.findViewById<LinearLayout>(R.id.titlebar_layout).setPadding(0, getStatusBarHeight(), 0, 0)
        view!!.findViewById<IndexView>(R.id.sticky_index).setTipTv(view!!.findViewById<RegularTextView>(R.id.tv_sticky_tip))
        initCityRecyclerView()
    }

    override fun initListener() {
        view!!.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            (context as CityAct).onBackAction()
        }
        view!!.findViewById<LinearLayout>(R.id.location_layout).setOnClickListener {
            // A fix that yields a city but an empty district also falls through to locating again,
            // not to the store lookup.
            if (mCityName.isNotEmpty() && mDistrictName.isNotEmpty()) {
                onLoadStoreListAction()
            } else {
                val perm = Manifest.permission.ACCESS_FINE_LOCATION
                if (hasPermission(perm)) {
                    initLocation()
                } else {
                    // 没有开启权限，主动请求权限
                    EasyPermissions.requestPermissions(this, "申请打开位置权限", 9999, perm)
                }
            }
        }
        // getLetterPosition returns -1 when no item carries the letter, and then the list does not
        // scroll.
        view!!.findViewById<IndexView>(R.id.sticky_index).setDelegate(object : IndexView.Delegate {
            override fun onIndexViewSelectedChanged(indexView: IndexView, text: String) {
                val position = getLetterPosition(text)
                if (position != -1) {
                    mRecyclerViewScrollHelper!!.smoothScrollToPosition(position)
                }
            }
        })
        view!!.findViewById<ImageView>(R.id.img_search).setOnClickListener {
            onHideSoftInput(view!!.findViewById<RegularEditView>(R.id.edit_keyword))
            // The keyword is trimmed, so input made only of spaces counts as empty and shows the
            // toast.
            if (getSearchKeyword().isEmpty()) {
                showToast("请输入您所要搜索的区域！")
                return@setOnClickListener
            }
            val fragment = ChooseStoreFragment(getSearchKeyword())
            replaceContainerFragement(R.id.content_container, fragment)
        }
        view!!.findViewById<RegularEditView>(R.id.edit_keyword).setOnClickListener {
            view!!.findViewById<RegularEditView>(R.id.edit_keyword).isFocusable = true
            view!!.findViewById<RegularEditView>(R.id.edit_keyword).isFocusableInTouchMode = true
        }
        // Only the search IME action is consumed, even when the keyword is empty (then nothing
        // happens). Any other action returns false so the default handling runs.
        view!!.findViewById<RegularEditView>(R.id.edit_keyword).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (getSearchKeyword().isNotEmpty()) {
                    onHideSoftInput(view!!.findViewById<RegularEditView>(R.id.edit_keyword))
                    val fragment = ChooseStoreFragment(getSearchKeyword())
                    replaceContainerFragement(R.id.content_container, fragment)
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * The city list loads whatever the permission outcome, while location runs only once
     * permission is held or granted.
     */
    override fun initData() {
        val perm = Manifest.permission.ACCESS_FINE_LOCATION
        if (hasPermission(perm)) {
            initLocation()
        } else {
            // 没有开启权限，主动请求权限
            EasyPermissions.requestPermissions(this, "申请打开位置权限", 9999, perm)
        }
        loadCityListAction()
    }

    /**
     * Code 9999 matches both requestPermissions calls; on denial the current-city label becomes a
     * retry prompt that the location row acts on.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        if (requestCode == 9999) {
            showToast("请打开定位权限")
            view!!.findViewById<RegularTextView>(R.id.text_curt_city).text = "重新定位"
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode == 9999) {
            initLocation()
        }
    }

    /**
     * Shows the loading spinner here, and onLocationChanged hides it. The client is built once,
     * lazily, in high-accuracy one-shot mode, and later calls reuse it.
     */
    private fun initLocation() {
        //加载圈
        showLoading("")
        //初始化client
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(AppManager.getInstance())
            //设置定位回调监听
            mLocationClient!!.setLocationListener(this)
            //初始化定位参数
            val mLocationOption = AMapLocationClientOption()
            //设置定位模式为High_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置是否只定位一次,默认为false
            mLocationOption.isOnceLocation = true
            //设置定位参数
            mLocationClient!!.setLocationOption(mLocationOption)
        }
        // Stopping before starting makes a repeated tap restart a fresh one-shot request rather
        // than depend on the earlier one.
        mLocationClient?.let {
            //停止定位后，本地定位服务并不会被销毁
            mLocationClient!!.stopLocation()
            //启动定位
            mLocationClient!!.startLocation()
        }
    }


    fun initCityRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // A chosen city is passed on as a StoreInfo with only its id set; no other store fields
        // are filled.
        mCityAdapter = CityBrandAdapter(view!!.findViewById<RecyclerView>(R.id.recyclerView), object : CityBrandAdapter.ISelectCityListener {
            override fun onSelectCity(city: CityModel) {
                val storeInfo = StoreInfo()
                storeInfo.setId(city.getId())
                (context as CityAct).setSelectStoreAction(storeInfo)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mCityAdapter
        // The index delegate uses this helper with `!!`, so this method must have run before any
        // letter is selected.
        mRecyclerViewScrollHelper = BGARVVerticalScrollHelper.newInstance(view!!.findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * Scans linearly and returns the first adapter position whose getSzm equals the letter. For
     * items with getSzm A, B, B and the letter "B", the result is 1.
     */
    fun getLetterPosition(letter: String): Int {
        for (i in 0 until mCityAdapter!!.getData().size) {
            if (letter == mCityAdapter!!.getItem(i).getSzm()) {
                return i
            }
        }
        return -1
    }

    fun getSearchKeyword(): String {
        return view!!.findViewById<RegularEditView>(R.id.edit_keyword).text.toString().trim()
    }

    fun loadCityListAction() {
        showLoading("")
        val params = HashMap<String, String>()
        params["token"] = getToken()
        onRequestAction(HttpUrls.CITY_LIST_URL,getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // A missing "data" key gives "", Gson returns null for that, and the null is
                // swapped for an empty list, so the adapter is then cleared.
                val data = JSONObject(response).optString("data")
                val typeToken = object : TypeToken<List<IndexModel>>() {}.type
                var cityListModel = Gson().fromJson<List<IndexModel>>(data, typeToken)
                if (cityListModel == null) {
                    cityListModel = ArrayList<IndexModel>()
                }
                mCityAdapter!!.setData(cityListModel)
            }

            // Errors are ignored here; the spinner is still hidden in onRequestFinish.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }


    private fun onLoadStoreListAction() {
        showLoading("")
        val params = HashMap<String, String>()
        params["token"] = getToken()
        // city and small_ad come from the last successful location fix.
        params["city"] = mCityName
        params["small_ad"] = mDistrictName
        onRequestAction(HttpUrls.HOME_URL, getRequestBody(params), object : IRequestCallback {
            override fun onRequestError(response: String) {

            }

            override fun onRequestSuccess(msg: String, response: String) {
                // The spinner is hidden both here and again in onRequestFinish.
                hideLoading()
                val dataObj = JSONObject(response).optJSONObject("data")
                // With no "data" object this is null, Gson then yields null, and the flow ends in
                // the no-store toast.
                val storeInfoJson = dataObj?.optString("store_info")
                val storeInfoObj: StoreInfo? = Gson().fromJson<StoreInfo>(storeInfoJson, StoreInfo::class.java)
                val shopId = storeInfoObj?.getShop_id()
                // No data, no store info or an empty shop_id means the district has no store, so
                // the user stays on this screen instead of a store being selected.
                if (storeInfoObj == null || shopId.isNullOrEmpty()) {
                    showToast("当前地区没有门店，请切换地址试试")
                    return
                }
                (context as CityAct).setSelectStoreAction(storeInfoObj)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }


    /**
     * A null result only hides the spinner. A failed fix keeps the earlier city and district
     * names, so a previous success still drives the location row.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        hideLoading()
        if (amapLocation == null) {
            return
        }
        if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
            //可在其中解析amapLocation获取相应内容。
            val province = amapLocation.province //获取省份信息
            mCityName = amapLocation.city //获取城市信息
            mDistrictName = amapLocation.district
            HHLog.e("定位成功，当前城市：$province，$mCityName，$mDistrictName")
            // The label joins city and district with no separator; city X and district Y show as
            // XY.
            view!!.findViewById<RegularTextView>(R.id.text_curt_city).text = mCityName + mDistrictName

        } else {
            //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
            HHLog.e("location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo)

        }
    }

    /**
     * Only stops updates; the client is kept, so initLocation can restart it without rebuilding.
     */
    override fun onStop() {
        super.onStop()
        if (mLocationClient != null) {
            //停止定位后，本地定位服务并不会被销毁
            mLocationClient!!.stopLocation()
        }
    }


    /**
     * Destroys the client and its local location service when the fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mLocationClient != null) {
            //销毁定位客户端，同时销毁本地定位服务。
            mLocationClient!!.onDestroy()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }


    /**
     * Supplies the layout that every findViewById lookup in this class relies on.
     */
    override fun getRootLayoutResID(): Int = R.layout.fragment_city

}
