/*
 * Shows the stores of one city as a paged list and lets the user pick one. Becoming visible or
 * pulling to refresh sets mPage to 1, while load-more raises it; both then call
 * loadStoreListAction. That method posts token, page and city, then either replaces or appends the
 * adapter's rows and switches between the list and the empty view. mPage is shared by the
 * listeners and the request callbacks. A picked StoreInfo goes to the hosting CityAct, and back
 * navigation swaps in CityFragment.
 */
package com.wt.car.user.ui.fragment.city

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.StoreInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProFragment
import com.wt.car.user.ui.act.city.CityAct
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration

import kotlinx.android.synthetic.main.include_recyclerview_list.*

import org.json.JSONObject

/**
 * @Desc 选择门店
 * The default city name gives the system the empty constructor it recreates a fragment with.
 */
class ChooseStoreFragment(cityName: String = "") : ProFragment() {

    /**
     * 城市名
     */
    var mCityName: String = cityName

    /**
     * recyclerview 适配器
     */
    var mStoreAdapter: StoreAdapter? = null

    /**
     * 请求参数
     */
    var mPage: Int = 1

    override fun getRootLayoutResID(): Int {
        return R.layout.include_recyclerview_list
    }

    override fun initView() {
        showLightMode()
        setTitle("选择门店")
        isInterceptBack(true)
        initRefreshLayout()
        // initRecyclerView creates mStoreAdapter; every request callback dereferences it with !!,
        // so this must run before any load starts.
        initRecyclerView()
    }

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // The store list is requested again from page 1 every time the fragment becomes visible.
        showLoading("")
        mPage = 1
        loadStoreListAction()
    }

    override fun initListener() {
    }

    /**
     * 开启加载刷新控件
     */
    fun initRefreshLayout() {
        // Refresh restarts at page 1, so the success handler replaces the list instead of
        // appending to it.
        smartRefreshLayout.setOnRefreshListener {
            this@ChooseStoreFragment.mPage = 1
            loadStoreListAction()
        }
        this@ChooseStoreFragment.smartRefreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request; onRequestFinish steps it back if no success
            // arrived.
            this@ChooseStoreFragment.mPage++
            loadStoreListAction()
        }
    }

    /**
     * 初始化RecyclerView
     */
    fun initRecyclerView() {
        base_empty_layout.visibility = View.GONE
        base_empty_text.text = "暂无门店信息"

        val leftRight: Int = AppManager.dp2px(15f)
        val topBottom: Int = AppManager.dp2px(13.5f)
        // leftRight (15 dp in pixels) fills the first two arguments and topBottom (13.5 dp) fills
        // the last two.
        recyclerView.addItemDecoration(
            LinearSpacingItemDecoration(
                leftRight, leftRight, topBottom, topBottom
            )
        )

        recyclerView.layoutManager = LinearLayoutManager(context)
        mStoreAdapter = StoreAdapter(recyclerView)
        recyclerView.adapter = mStoreAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // position indexes the adapter's current rows, and the host context must be a CityAct
        // because the cast throws otherwise.
        mStoreAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val model = mStoreAdapter!!.data[position]
            if (childView.id == R.id.itemLayout) {
                (context as CityAct).setSelectStoreAction(model)
            }
        }
    }

    /**
     * 按返回键时执行的代码
     */
    override fun onBackAction() {
        super.onBackAction()
        // A new CityFragment takes this fragment's place in content_container once the base back
        // handling has run.
        replaceContainerFragement(R.id.content_container, CityFragment())
    }


    /**
     * 加载门店列表
     */
    fun loadStoreListAction() {
        // The body carries the token, the current page as a string and mCityName under the key
        // city.
        val maps = HashMap<String, String>()
        maps["token"] = getToken()
        maps["page"] = mPage.toString()
        maps["city"] = mCityName
        // Set when the page arrives; a failed load-more gives its page back, so the next one asks
        // for it again.
        var loaded = false
        onRequestAction(HttpUrls.STORE_LIST_URL,
            getRequestBody(maps),
            object : IRequestCallback {

                override fun onRequestSuccess(msg: String, response: String) {
                    loaded = true
                    val jsonObject = JSONObject(response)
                    val data = jsonObject.optString("data")
                    // Gson reads the data field as a list of StoreInfo; a null result becomes an
                    // empty list so the checks below still hold.
                    var dataList: MutableList<StoreInfo>? =
                        Gson().fromJson(
                            data,
                            object : TypeToken<List<StoreInfo>>() {}.type
                        )
                    if (dataList == null) {
                        dataList = ArrayList()
                    }
                    if (dataList.size == 0) {
                        // An empty page, including page 1, puts the footer into its no-more-data
                        // state.
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    // Page 1 replaces the rows and any later page appends. For example, a second
                    // page of 10 stores after 10 shown gives 20 rows.
                    if (mPage == 1) mStoreAdapter!!.setData(dataList) else mStoreAdapter!!.addMoreData(
                        dataList
                    )

                    // This checks the whole adapter, not just this page, so an empty page 3 after
                    // 20 rows keeps the list visible.
                    if (mStoreAdapter!!.data.size == 0) {
                        mStoreAdapter!!.clear()
                        recyclerView.visibility = View.GONE
                        base_empty_layout.visibility = View.VISIBLE
                    } else {
                        recyclerView.visibility = View.VISIBLE
                        base_empty_layout.visibility = View.GONE
                    }
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                    // Example: a load-more to page 4 that gets no success leaves loaded false, so
                    // mPage returns to 3. Page 1 is never lowered. Both indicators are stopped,
                    // whichever gesture started the request.
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

            })
    }

    /**
     * 门店Adapter
     */
    class StoreAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<StoreInfo>(recyclerView, R.layout.item_store_choose) {

        protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        /**
         * Fills one item_store_choose row from a StoreInfo: the icon through ImageUtil, then name,
         * small_ad, address and mobile into their text views.
         */
        protected override fun fillData(
            helper: BGAViewHolderHelper, position: Int,
            model: StoreInfo
        ) {
            val imgIcon: ImageView = helper.getImageView(R.id.imgView)
            ImageUtil.getInstance().loadImage(mContext, imgIcon, model.icon)
            helper.setText(R.id.text_name, model.name)
            helper.setText(R.id.text_area, model.small_ad)
            helper.setText(R.id.text_address, model.address)
            helper.setText(R.id.text_phone, model.mobile)
        }
    }
}
