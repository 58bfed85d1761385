/*
 * Runs a car search screen: a keyword box, three type tabs, a grid of past searches and a paged
 * car list with pull-to-refresh and load-more. Each trigger (tab, search icon, search key, cleared
 * box, history tap, refresh, load-more) sets mCarType and mPage, then calls loadCarListAction.
 * That method sends the keyword, type and page and hands the parsed reply to setCarList, which
 * replaces the list on page 1 and appends on later pages. The adapters are created in initView and
 * used with !! everywhere else, so they must exist before any listener or reply runs.
 */
package com.wt.car.user.ui.act.car

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.car.user.R
import com.wt.car.user.bean.CarInfo
import com.wt.car.user.bean.SearchRecordInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.adapter.car.CarListAdapter
import com.wt.car.user.ui.adapter.car.SearchRecordAdapter
import com.wt.car.user.utils.recyclerview.GridSpacingItemDecoration
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration
import org.json.JSONObject

// 车辆查询
class CarSearchAct : ProAct() {

    /**
     * Holds past searches. The fetch keeps only the first nine, and a new search inserts at the
     * front and trims back to nine.
     */
    var mRecordAdapter : SearchRecordAdapter?=null
    /**
     * Created in initCarRecyclerView. setCarList replaces its data on page 1 and appends to it on
     * later pages.
     */
    var mCarAdapter : CarListAdapter?=null
    /**
     * One-based page sent as "page". Every fresh query resets it to 1, and load-more raises it.
     */
    var mPage = 1
    /**
     * Sent as "type" with every list request and passed to CarListAct as "carType".
     */
    var mCarType = 1       // 车辆类型 1:新车 2:二手车 3:出租车

    override fun getLayoutId(): Int  = R.layout.act_car_search

    override fun initView() {
        showDarkMode()
        // Top padding equal to the status bar height keeps the title row below the status bar.
        findViewById<LinearLayout>(R.id.titlebar_layout).setPadding(0,getStatusBarHeight(),0,0)
        // This is the text of the empty layout that setCarList shows when the list ends with no
        // items.
        findViewById<MediumTextView>(R.id.base_empty_text).text="无搜索结果"

        initRecordRecyclerView()
        initRefreshLayout()
        initCarRecyclerView()
    }

    override fun initListener() {
        // 关闭
        findViewById<ImageView>(R.id.img_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // 取消
        findViewById<RegularTextView>(R.id.text_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // 新车
        findViewById<BoldTextView>(R.id.text_new_car).setOnClickListener(object : View.OnClickListener {
            // Each tab highlights itself, clears the other two, and restarts the list from page 1
            // for its type. Whatever keyword is in the box still applies.
            override fun onClick(v: View?) {
                findViewById<BoldTextView>(R.id.text_new_car).setBackgroundResource(R.mipmap.pic_home_car_select_bg)
                findViewById<BoldTextView>(R.id.text_used_car).setBackgroundColor(Color.TRANSPARENT)
                findViewById<BoldTextView>(R.id.text_rent_car).setBackgroundColor(Color.TRANSPARENT)
                showLoading("")
                mCarType = 1
                mPage = 1
                loadCarListAction()
            }
        })
        // 二手车
        findViewById<BoldTextView>(R.id.text_used_car).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<BoldTextView>(R.id.text_new_car).setBackgroundColor(Color.TRANSPARENT)
                findViewById<BoldTextView>(R.id.text_used_car).setBackgroundResource(R.mipmap.pic_home_car_select_bg)
                findViewById<BoldTextView>(R.id.text_rent_car).setBackgroundColor(Color.TRANSPARENT)
                showLoading("")
                mCarType = 2
                mPage = 1
                loadCarListAction()
            }
        })
        // 出租车
        findViewById<BoldTextView>(R.id.text_rent_car).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<BoldTextView>(R.id.text_new_car).setBackgroundColor(Color.TRANSPARENT)
                findViewById<BoldTextView>(R.id.text_used_car).setBackgroundColor(Color.TRANSPARENT)
                findViewById<BoldTextView>(R.id.text_rent_car).setBackgroundResource(R.mipmap.pic_home_car_select_bg)
                showLoading("")
                mCarType = 3
                mPage = 1
                loadCarListAction()
            }
        })

        // 更多
        findViewById<RegularTextView>(R.id.text_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the current type is passed; the keyword is not.
                val bundle = Bundle()
                bundle.putInt("carType",mCarType)
                onIntent(CarListAct::class.java,bundle)
            }
        })

        // 搜索
        findViewById<ImageView>(R.id.img_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyboard is hidden before the empty check, so it closes even when the toast
                // is shown.
                onHideSoftInput(findViewById<RegularEditView>(R.id.edit_keyword))
                if (keyword.isEmpty()){
                    showToast("请输入您所要搜索的区域！")
                    return
                }
                showLoading("")
                mPage = 1
                loadCarListAction()
            }
        })

        findViewById<RegularEditView>(R.id.edit_keyword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap makes the box focusable, in touch mode too, so it can take input.
                findViewById<RegularEditView>(R.id.edit_keyword).isFocusable = true
                findViewById<RegularEditView>(R.id.edit_keyword).isFocusableInTouchMode = true
            }
        })
        // 搜索框
        findViewById<RegularEditView>(R.id.edit_keyword).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Reloads only when the box becomes empty, for example after it is cleared, which
            // gives the unfiltered list from page 1. Typing text does not search until the search
            // key or icon is used.
            override fun afterTextChanged(s: Editable) {
                if (keyword.isEmpty()){
                    showLoading("")
                    mPage = 1
                    loadCarListAction()
                }
            }
        })
        // 搜索框事件
        findViewById<RegularEditView>(R.id.edit_keyword).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // Returns true even when the keyword is empty, so the search key is consumed
                // either way.
                EditorInfo.IME_ACTION_SEARCH -> {
                    if (keyword.isNotEmpty()){
                        onHideSoftInput(findViewById<RegularEditView>(R.id.edit_keyword))

                        // The record is only added to the adapter; no request here stores it.
                        val info = SearchRecordInfo()
                        info.title = keyword
                        mRecordAdapter!!.addItem(0,info)
                        findViewById<RecyclerView>(R.id.rvRecord).visibility = View.VISIBLE
                        findViewById<RegularTextView>(R.id.text_no_record).visibility = View.GONE
                        // Records start at nine or fewer, and each search adds one, so the size is
                        // at most ten. With ten, the range is 9..9 and one removal brings it back
                        // to nine.
                        if (mRecordAdapter!!.data.size > 9){
                            for (i in 9..mRecordAdapter!!.data.size-1){
                                mRecordAdapter!!.removeItem(i)
                            }
                        }

                        showLoading("")
                        mPage = 1
                        loadCarListAction()
                    }
                    true
                }
                else -> false
            }
        }

    }

    override fun initData() {
        // The first load fetches the history and page 1 of type 1 with an empty keyword. The
        // loading view shown here is hidden by the car request's onRequestFinish.
        showLoading("")
        loadSearchRecordListAction()
        mPage = 1
        loadCarListAction()
    }

    // 刷新控件
    fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            // A pull refresh reloads the history as well as restarting the car list.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadSearchRecordListAction()
                mPage = 1
                loadCarListAction()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request. If it fails, onRequestFinish lowers it
                // back.
                mPage += 1
                loadCarListAction()
            }
        })
    }

    private fun initRecordRecyclerView() {
        val spacing = resources.getDimension(R.dimen.qb_px_33).toInt()
        // Three columns with edge spacing, matching the GridLayoutManager span below.
        findViewById<RecyclerView>(R.id.rvRecord).addItemDecoration(GridSpacingItemDecoration(3, spacing, true))
        findViewById<RecyclerView>(R.id.rvRecord).layoutManager = GridLayoutManager(context, 3)
        mRecordAdapter = SearchRecordAdapter(findViewById<RecyclerView>(R.id.rvRecord))
        findViewById<RecyclerView>(R.id.rvRecord).adapter = mRecordAdapter
        findViewById<RecyclerView>(R.id.rvRecord).itemAnimator = DefaultItemAnimator()
        mRecordAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView : View, position : Int) {
                // The record is read before moveItem, so info is the tapped entry and not whatever
                // ends up at that position.
                val info = mRecordAdapter!!.data[position]
                // The tapped record moves to the front, and its title is searched.
                mRecordAdapter!!.moveItem(position,0)
                // Only the name view starts a search. setText with a non-empty title makes
                // afterTextChanged load nothing, so the load is made here.
                if (childView.id == R.id.text_name) {
                    findViewById<RegularEditView>(R.id.edit_keyword).setText(info.title)
                    mPage = 1
                    loadCarListAction()
                }
            }
        })
    }

    private fun initCarRecyclerView() {
        val spaceLeftAndRight = resources.getDimension(R.dimen.qb_px_24).toInt()
        val spaceTopAndBottom = resources.getDimension(R.dimen.qb_px_30).toInt()
        // The same value is used for left and right, and another for top and bottom.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LinearSpacingItemDecoration(spaceLeftAndRight, spaceLeftAndRight, spaceTopAndBottom,spaceTopAndBottom))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mCarAdapter = CarListAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mCarAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mCarAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup?, childView: View?, position: Int) {
                val info = mCarAdapter!!.data[position]
                if (childView!!.id == R.id.itemLayout){
                // 跳转车辆详情
                    val bundle = Bundle()
                    bundle.putInt("carId",info.id)
                    // The item's own type is passed, not mCarType, so the details screen matches
                    // the car that was tapped.
                    bundle.putInt("carType",info.type)
                    onIntent(CarDetailsAct::class.java,bundle)
                }
            }
        })
    }
    // 搜索框
    val keyword: String
        get() = findViewById<RegularEditView>(R.id.edit_keyword).text.toString().trim()

    fun setCarList(list: List<CarInfo>) {
        // An empty page marks no more data. For example, if page 3 returns zero items, load-more
        // is disabled, the adapter keeps pages 1–2, and the list stays visible. A non-empty page
        // enables load-more again.
        if (list.size == 0) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }
        if (mPage == 1) {
            mCarAdapter!!.setData(list)
        } else {
            mCarAdapter!!.addMoreData(list)
        }
        // This checks the adapter's total, not this page. So the empty layout shows only when page
        // 1 came back empty.
        if (mCarAdapter!!.data.size == 0) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
        }
    }

    /**
     * 获取搜索记录
     */
    fun loadSearchRecordListAction() {
        val map = HashMap<String, Any>()
        // Only the token is sent; the history is not filtered by type or keyword.
        map["token"] = getToken()
        onRequestAction(HttpUrls.CAR_SEARCH_RECORD_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // optString gives an empty string when "data" is missing, and Gson returns null
                // for that. The next null check turns it into an empty list, which shows the
                // no-record text.
                val data = JSONObject(response).optString("data")
                var list = Gson().fromJson<List<SearchRecordInfo>>(data,
                    object : TypeToken<List<SearchRecordInfo>>() {}.type)
                if (list == null) list = ArrayList()
                if (list.size == 0) {
                    findViewById<RecyclerView>(R.id.rvRecord).visibility = View.GONE
                    findViewById<RegularTextView>(R.id.text_no_record).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.rvRecord).visibility = View.VISIBLE
                    findViewById<RegularTextView>(R.id.text_no_record).visibility = View.GONE
                    // Twelve records, for example, show only the first nine (indices 0 to 8).
                    if (list.size > 9){
                        val newList = ArrayList<SearchRecordInfo>()
                        for (i in 0..8){
                            newList.add(list[i])
                        }
                        mRecordAdapter!!.setData(newList)
                    }else{
                        mRecordAdapter!!.setData(list)
                    }
                }
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    /**
     * 获取车辆列表
     */
    fun loadCarListAction() {
        val map = HashMap<String, Any>()
        map["token"] = getToken()
        // Every value is sent as a string. The keyword is read from the box at call time, so a
        // search uses whatever text is there.
        map["type"] = mCarType.toString()
        map["keyword"] = keyword
        map["orderby"] = ""
        map["page"] = mPage.toString()
        map["store_id"] = getStoreId().toString()
        // The page asked: a later query starts again from page 1, so a late reply of this one no
        // longer matches mPage and is dropped instead of replacing or extending the new list.
        val page = mPage
        // Set when the page arrives; a failed load-more gives its page back, so the next one asks
        // for it again.
        var loaded = false
        onRequestAction(HttpUrls.SHOP_CAR_LIST_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // This is set before the page check, so a stale reply still counts as loaded, and
                // onRequestFinish does not lower mPage for it.
                loaded = true
                if (page != mPage) return
                val data = JSONObject(response).optString("data")
                var list = Gson().fromJson<List<CarInfo>>(data,
                    object : TypeToken<List<CarInfo>>() {}.type)
                if (list == null) list = ArrayList()
                setCarList(list)
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                // For example, load-more asks for page 3 and the request fails: loaded stays
                // false, so mPage goes from 3 to 2 and the next load-more asks for 3 again. A
                // failed page-1 request leaves mPage at 1.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both finish calls run whichever gesture started the request, so neither spinner
                // is left running after a tab change or search.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        })
    }
}
