/*
 * Shows one store's header details and its record list, fetched in a single request each time
 * onVisibleToUser runs and on pull to refresh. onLoadStoreListAction posts the token and store id.
 * A response without shop_info switches to the empty layout. Otherwise setShopInfo fills the
 * header and setStoreList replaces the adapter's rows. Tapping a row opens NewsDetailsAct with
 * that row's id. initView must run before any load, because the adapter and its click listener are
 * only created in initRecyclerView.
 */
package com.wt.car.user.ui.fragment.tab

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProFragment
import com.wt.car.user.ui.act.battery.MineReplaceBatteryAct
import com.wt.car.user.ui.act.news.NewsDetailsAct
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration

import kotlinx.android.synthetic.main.tab_2.*

import org.json.JSONObject

class Tab2Fragment : ProFragment() {
    override fun getRootLayoutResID(): Int = R.layout.tab_2

    override fun initView() {
        showDarkMode()
        // The top padding equals whatever getStatusBarHeight returns, so the title is pushed down
        // by that amount.
        text_title.setPadding(0, getStatusBarHeight(), 0, 0)
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        // The battery screen opens for a result with no extras and request code 8888.
        text_replace.setOnClickListener { onIntentForResult(MineReplaceBatteryAct::class.java, null, 8888) }
    }

    override fun initData() {
    }

    /**
     * initData is empty, so every load starts here or from a pull to refresh.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        showLoading("")
        onLoadStoreListAction()
    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener { onLoadStoreListAction() }
    }

    fun initRecyclerView() {
        // The empty layout starts hidden and is shown only by the no-shop_info branch of the
        // response handler.
        base_empty_layout.visibility = View.GONE
        base_empty_text.text = "暂无换电信息"
        // The 10dp value goes into the last two decoration arguments; the first two are zero.
        val space = AppManager.dp2px(10f)
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(0, 0, space, space))
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = StoreAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The row's "id" is passed as "newsId"; optInt gives 0 when the key is missing or not
        // numeric.
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val shopObj = mAdapter!!.data[position]
            when (childView.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("newsId", shopObj.optInt("id"))
                    onIntent(NewsDetailsAct::class.java, bundle)
                }
            }
        }
    }

    /**
     * Undoes the empty state that a previous response without shop_info may have set.
     */
    fun setShopInfo(shopObj: JSONObject) {
        smartRefreshLayout.visibility = View.VISIBLE
        base_empty_layout.visibility = View.GONE
        text_name.text = shopObj.optString("name")// 门店名称
        text_record_time.text = shopObj.optString("create_time")// 记录时间
        text_num.text = shopObj.optString("num")
    }

    fun setStoreList(storeList: List<JSONObject>) {
        // Replaces all rows, because this screen has no paging.
        mAdapter!!.setData(storeList)
    }

    /**
     * 门店记录获取
     */
    private fun onLoadStoreListAction() {
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["store_id"] = getStoreId().toString()
        onRequestAction(HttpUrls.REPLACE_RECORD_LIST_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val dataObj = JSONObject(response).optJSONObject("data")
                val shopObj = dataObj.optJSONObject("shop_info")
                // 无门店信息时显示空布局
                if (shopObj == null) {
                    smartRefreshLayout.visibility = View.GONE
                    base_empty_layout.visibility = View.VISIBLE
                    return
                }

                // 门店信息
                setShopInfo(shopObj)
                // 门店历史记录
                val jsonArray = dataObj.optJSONArray("list")
                val shopList: MutableList<JSONObject> = ArrayList()
                // A missing "list" leaves shopList empty, so setStoreList clears any rows from an
                // earlier load.
                if (jsonArray != null) {
                    for (i in 0..jsonArray.length() - 1) {
                        val storeObj = jsonArray.optJSONObject(i)
                        shopList.add(storeObj)
                    }
                }

                setStoreList(shopList)
            }

            // Errors change nothing, so the previous header and rows stay on screen.
            override fun onRequestError(response: String) {}

            // The same cleanup runs after success and after error. No more data is flagged because
            // the whole list arrives in one request.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        })
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * Created in initRecyclerView; the !! uses elsewhere depend on initView having run first.
     */
    var mAdapter: StoreAdapter? = null

    class StoreAdapter(recyclerView: RecyclerView?) :
            BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_store) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        /**
         * Fills the three text views of item_store from the row's name, create_time and num
         * strings; optString gives an empty string for missing keys.
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
            helper.setText(R.id.text_name, model.optString("name"))// 门店名称
            helper.setText(R.id.text_record_time, model.optString("create_time"))// 记录时间
            helper.setText(R.id.text_num, model.optString("num"))
        }
    }
}
