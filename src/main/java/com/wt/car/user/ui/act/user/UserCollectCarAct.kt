/*
 * Shows the user's collected cars as a paged list with pull-to-refresh and load-more, filtered by
 * three tabs. Tab clicks and refresh set mPage to 1, and load-more raises it. Every path then
 * calls loadCarListAction, which posts token, type and page and hands the parsed list to
 * setCarList. Page 1 replaces the adapter data and later pages are appended. Tapping a row opens
 * CarDetailsAct, and tapping its delete child calls onCollectAction, which removes that row once
 * the request succeeds. After each change the empty layout takes the list's place when the adapter
 * holds no rows.
 */
package com.wt.car.user.ui.act.user

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.car.user.R
import com.wt.car.user.bean.CarInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.act.car.CarDetailsAct
import com.wt.car.user.ui.adapter.car.CarListAdapter
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration

import kotlinx.android.synthetic.main.act_user_collect_car.*

import org.json.JSONObject

/**
 * 我的收藏汽车
 */
class UserCollectCarAct : ProAct() {
    /**
     * Page sent with the next request. It is 1 for a fresh list, and setCarList replaces the data
     * only when it is 1.
     */
    var mPage = 1

    /**
     * Sent as "type". The three tab listeners set it to 1, 2 or 3, and it starts at 1, so initData
     * loads the same list as the first tab.
     */
    var mCarType = 1

    var mCarAdapter: CarListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_user_collect_car
    }

    override fun initView() {
        showLightMode()
        setTitle("我的收藏")
        base_empty_text.text = "暂无数据"
        initRefreshLayout()
        initCarRecyclerView()
    }

    override fun initListener() {
        // Each tab highlights itself, clears the other two and reloads from page 1. The reply
        // therefore replaces the old tab's rows rather than being appended to them.
        text_new_car.setOnClickListener {
            text_new_car.setBackgroundResource(R.mipmap.pic_home_car_select_bg)
            text_used_car.setBackgroundColor(Color.TRANSPARENT)
            text_rent_car.setBackgroundColor(Color.TRANSPARENT)
            showLoading("")
            mCarType = 1
            mPage = 1
            loadCarListAction()
        }
        text_used_car.setOnClickListener {
            text_new_car.setBackgroundColor(Color.TRANSPARENT)
            text_used_car.setBackgroundResource(R.mipmap.pic_home_car_select_bg)
            text_rent_car.setBackgroundColor(Color.TRANSPARENT)
            showLoading("")
            mCarType = 2
            mPage = 1
            loadCarListAction()
        }
        text_rent_car.setOnClickListener {
            text_new_car.setBackgroundColor(Color.TRANSPARENT)
            text_used_car.setBackgroundColor(Color.TRANSPARENT)
            text_rent_car.setBackgroundResource(R.mipmap.pic_home_car_select_bg)
            showLoading("")
            mCarType = 3
            mPage = 1
            loadCarListAction()
        }
    }

    override fun initData() {
        showLoading("")
        mPage = 1
        loadCarListAction()
    }

    fun initRefreshLayout() {
        refreshLayout.setOnRefreshListener {
            mPage = 1
            loadCarListAction()
        }
        // mPage is raised before the request. If that page never arrives, onRequestFinish lowers
        // it again.
        refreshLayout.setOnLoadMoreListener {
            mPage++
            loadCarListAction()
        }
    }

    private fun initCarRecyclerView() {
        val spacingHorizontal = resources.getDimension(R.dimen.qb_px_24).toInt()
        val spacingVertical = resources.getDimension(R.dimen.qb_px_30).toInt()
        recyclerView.addItemDecoration(
            LinearSpacingItemDecoration(
                spacingHorizontal,
                spacingHorizontal,
                spacingVertical,
                spacingVertical
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mCarAdapter = CarListAdapter(recyclerView)
        mCarAdapter!!.isCollect = true
        recyclerView.adapter = mCarAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // 点击条目进入详情，点击收藏按钮取消收藏
        mCarAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val item = mCarAdapter!!.data[position]
            // The row opens details with the car's own id and type, not mCarType. The delete child
            // passes the position captured at click time.
            if (view.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("carId", item.id)
                bundle.putInt("carType", item.type)
                onIntent(CarDetailsAct::class.java, bundle)
            } else if (view.id == R.id.text_delete) {
                onCollectAction(position)
            }
        }
    }

    fun setCarList(carList: List<CarInfo>) {

        // An empty page turns off further load-more, even on page 1. A non-empty one turns it back
        // on. For example, if page 3 returns 0 rows, the list stays as it was and load-more stops.
        if (carList.size == 0) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout.setNoMoreData(false)
        }

        if (mPage == 1) {
            mCarAdapter!!.setData(carList)
        } else {
            mCarAdapter!!.addMoreData(carList)
        }

        // Visibility is decided by the total rows held, not by this page. An empty page 2 after a
        // full page 1 still shows the list.
        if (mCarAdapter!!.data.size == 0) {
            recyclerView.visibility = View.GONE
            base_empty_layout.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            base_empty_layout.visibility = View.GONE
        }

    }

    fun loadCarListAction() {
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["type"] = mCarType.toString()
        map["page"] = mPage.toString()
        // The page asked: a later query starts again from page 1, so a late reply of this one no
        // longer matches mPage and is dropped instead of replacing or extending the new list.
        val page = mPage
        // Set when the page arrives; a failed load-more gives its page back, so the next one asks
        // for it again.
        var loaded = false
        onRequestAction(
            HttpUrls.CAR_COLLECT_LIST_URL,
            getRequestBody(map),
            object : IRequestCallback {

                override fun onRequestSuccess(msg: String?, response: String?) {
                    // loaded is set before the stale check. A reply that arrives after a newer
                    // query still counts as arrived, so onRequestFinish does not lower the newer
                    // mPage.
                    loaded = true
                    if (page != mPage) return
                    val json = JSONObject(response!!)
                    val data = json.optString("data")
                    // If the parse gives null, an empty list is used instead. setCarList then
                    // treats it as an empty page and stops load-more.
                    val carList = Gson().fromJson<MutableList<CarInfo>>(
                        data,
                        object : TypeToken<MutableList<CarInfo>>() {}.type
                    ) ?: mutableListOf()
                    setCarList(carList)
                }

                override fun onRequestError(response: String?) {}

                override fun onRequestFinish() {
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            })
    }

    /**
     * The item is read when the request is made. The row is removed only on success, so a failed
     * request leaves the list unchanged.
     */
    fun onCollectAction(position: Int) {
        val item = mCarAdapter!!.getItem(position)
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["id"] = item.id.toString()
        onRequestAction(
            HttpUrls.CAR_COLLECT_URL,
            getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    JSONObject(response!!)
                    showToast(msg)
                    // Removal uses the position from the click. The empty check below then mirrors
                    // setCarList, so removing the last row shows the empty layout.
                    mCarAdapter!!.removeItem(position)

                    if (mCarAdapter!!.data.size == 0) {
                        recyclerView.visibility = View.GONE
                        base_empty_layout.visibility = View.VISIBLE
                    } else {
                        recyclerView.visibility = View.VISIBLE
                        base_empty_layout.visibility = View.GONE
                    }
                }

                override fun onRequestError(response: String?) {}

                override fun onRequestFinish() {
                    hideLoading()
                }

            })
    }

}
