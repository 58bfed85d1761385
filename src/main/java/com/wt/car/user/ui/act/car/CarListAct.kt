/*
 * Shows a paged, searchable and sortable list of cars of the type given in the intent extras.
 * Every trigger (first load, a sort tap, a search, clearing the keyword, pull to refresh) sets
 * mPage to 1 and calls loadCarListAction, while load-more increments mPage instead.
 * loadCarListAction builds its request from the current keyword, sort order and page. A reply for
 * the page still current goes to setCarList, which replaces or appends rows and switches to the
 * empty view. mPage and mSortType are shared by the listeners and the request callback, and
 * tapping a row opens CarDetailsAct.
 */
package com.wt.car.user.ui.act.car

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.car.user.R
import com.wt.car.user.bean.CarInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.adapter.car.CarListAdapter
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration
import kotlinx.android.synthetic.main.act_car_list.*
import org.json.JSONObject

/**
 * 车辆列表
 */
class CarListAct : ProAct() {

    var mPage: Int = 1//当前页
    /**
     * 0 means no order is chosen. 1 and 2 sort by price, shown with the descending and ascending
     * icons. 3 and 4 do the same for views.
     */
    var mSortType: Int = 0
    var mCarAdapter: CarListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_car_list
    }

    override fun initView() {
        showDarkMode()
        titlebar_layout.setPadding(0, getStatusBarHeight(), 0, 0)

        base_empty_text.text = "无搜索结果"

        initRefreshLayout()
        initCarRecyclerView()
    }

    override fun initListener() {
        img_close.setOnClickListener {
            //关闭该界面
            finish()
        }

        price_layout.setOnClickListener {
            //价格排序
            img_sort_views.setImageResource(R.mipmap.pic_sort_defult)
            // Toggles between 1 and 2, and any other value, including a views order, starts at 1.
            // From 0, taps give 1, 2, 1 and so on. The views icon is reset first, so only one
            // arrow shows a direction.
            if (mSortType == 1) {
                mSortType = 2
                img_sort_price.setImageResource(R.mipmap.pic_sort_asc)
            } else {
                mSortType = 1
                img_sort_price.setImageResource(R.mipmap.pic_sort_desc)
            }
            showLoading("")
            mPage = 1
            loadCarListAction()
        }

        views_layout.setOnClickListener {
            //浏览量排序
            img_sort_price.setImageResource(R.mipmap.pic_sort_defult)
            // Same toggle for views: the first tap, or one after a price order, gives 3, then 4, 3
            // and so on.
            if (mSortType == 3) {
                mSortType = 4
                img_sort_views.setImageResource(R.mipmap.pic_sort_asc)
            } else {
                mSortType = 3
                img_sort_views.setImageResource(R.mipmap.pic_sort_desc)
            }
            showLoading("")
            mPage = 1
            loadCarListAction()
        }

        img_search.setOnClickListener {
            //点击搜索
            onHideSoftInput(edit_keyword)
            if (getKeyword().isEmpty()) {
                showToast("请输入您所要搜索的区域！")
                return@setOnClickListener
            }
            showLoading("")
            mPage = 1
            loadCarListAction()
        }

        edit_keyword.setOnClickListener {
            edit_keyword.setFocusable(true)
            edit_keyword.setFocusableInTouchMode(true)
        }

        edit_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reloads page 1 only once the trimmed text is empty, so clearing the search
                // brings back the unfiltered list. Typing itself never sends a query.
                if (getKeyword().isEmpty()) {
                    showLoading("")
                    mPage = 1
                    loadCarListAction()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        edit_keyword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (getKeyword().isNotEmpty()) {
                    onHideSoftInput(edit_keyword)
                    showLoading("")
                    mPage = 1
                    loadCarListAction()
                }
                return@setOnEditorActionListener true
            }
            false
        }
    }

    override fun initData() {
        // Without a non-zero carType extra nothing is requested, so the list stays empty.
        if (getCarType() == 0) {
            showToast("列表类型有误")
            return
        }

        showLoading("")
        mPage = 1
        loadCarListAction()
    }

    /**
     * 初始化下拉刷新与上拉加载
     */
    fun initRefreshLayout() {
        refreshLayout.apply {
            setOnRefreshListener {
                mPage = 1
                loadCarListAction()
            }
            setOnLoadMoreListener {
                // Advances before loadCarListAction reads mPage. If that page never arrives,
                // onRequestFinish steps mPage back again.
                mPage++
                loadCarListAction()
            }
        }
    }

    private fun initCarRecyclerView() {
        //RecyclerView添加Item分割线，上下左右
        val spaceLeftAndRight = this.resources.getDimension(R.dimen.qb_px_24).toInt()
        val spaceTopAndBottom = this.resources.getDimension(R.dimen.qb_px_30).toInt()
        recyclerView.addItemDecoration(
            LinearSpacingItemDecoration(
                spaceLeftAndRight,
                spaceLeftAndRight,
                spaceTopAndBottom,
                spaceTopAndBottom
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        //初始化车辆列表的Adapter，并设置Item点击事件监听
        mCarAdapter = CarListAdapter(recyclerView)
        recyclerView.adapter = mCarAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mCarAdapter!!.setOnItemChildClickListener { group, childView, position ->
            val itemInfo: CarInfo = mCarAdapter!!.data[position]
            when (childView.id) {
                // Only taps on itemLayout are handled. The row's id and type are passed to
                // CarDetailsAct under the keys carId and carType.
                R.id.itemLayout -> {//点击直接进入，查看详情
                    val bundle = Bundle()
                    bundle.putInt("carId", itemInfo.id)
                    bundle.putInt("carType", itemInfo.type)
                    onIntent(CarDetailsAct::class.java, bundle)
                }
            }
        }
    }

    /**
     * 获取搜索或用户输入的关键字
     */
    fun getKeyword(): String {
        return edit_keyword.text.toString().trim()
    }

    /**
     * 获取当前的车辆列表类型
     */
    fun getCarType(): Int {
        // Missing extras and a missing key both give 0, which initData rejects as an invalid type.
        val bundle = intent.extras ?: return 0
        return bundle.getInt("carType", 0)
    }

    /**
     * 根据当前页码设置或追加车辆列表，并切换空数据视图
     */
    fun setCarList(carList: List<CarInfo>) {
        // An empty page stops further load-more requests, and a non-empty page enables them again.
        if (carList.size == 0) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout.setNoMoreData(false)
        }
        // Page 1 replaces the adapter data and later pages append to it. After pages 1, 2 and 3
        // load, the adapter holds all three in order.
        if (mPage == 1) {
            mCarAdapter!!.setData(carList)
        } else {
            mCarAdapter!!.addMoreData(carList)
        }

        // Checks the adapter's total rather than the incoming page, so an empty later page keeps
        // the rows already shown visible.
        if (mCarAdapter!!.data.size == 0) {
            recyclerView.visibility = View.GONE
            base_empty_layout.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            base_empty_layout.visibility = View.GONE
        }
    }

    /**
     * 加载车辆列表数据
     */
    fun loadCarListAction() {
        val paramsMap: HashMap<String, String> = HashMap()
        paramsMap["token"] = getToken()
        paramsMap["type"] = "${getCarType()}"
        // The keyword is sent even when it is empty. orderby is left out while mSortType is still
        // 0.
        paramsMap["keyword"] = getKeyword()
        if (mSortType != 0) paramsMap["orderby"] = "$mSortType"
        paramsMap["page"] = "$mPage"
        paramsMap["store_id"] = "${getStoreId()}"

        // The page asked: a later query starts again from page 1, so a late reply of this one no
        // longer matches mPage and is dropped instead of replacing or extending the new list.
        val page = mPage
        // Set when the page arrives; a failed load-more gives its page back, so the next one asks
        // for it again.
        var loaded = false
        onRequestAction(HttpUrls.SHOP_CAR_LIST_URL, getRequestBody(paramsMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                // A reply for an older query is still marked as loaded, so its page is not given
                // back. It is then ignored here.
                if (page != mPage) return
                val jsonObj = JSONObject(response)
                val dataStr = jsonObj.optString("data")

                // A null result from Gson becomes an empty list, which setCarList treats as no
                // more data.
                val carList: MutableList<CarInfo> =
                    Gson().fromJson(dataStr, object : TypeToken<List<CarInfo>>() {}.type)
                        ?: mutableListOf()

                setCarList(carList)
            }

            override fun onRequestFinish() {
                // If no success arrived for a page above 1, mPage is decremented. For example, a
                // failed load of page 3 leaves mPage at 2, so the next load-more asks for page 3
                // again. Both the refresh and load-more indicators are ended, because either one
                // may have started this request.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

}
