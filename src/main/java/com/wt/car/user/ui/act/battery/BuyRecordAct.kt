/*
 * Shows the current store's purchase records as a paged, pull-to-refresh list and lets the user
 * accept a changed purchase count. initData, refresh and a successful confirm all reset mPage to 1
 * and call onLoadRecordAction, while load-more raises mPage first. Gson parses each reply into
 * RecordInfo items and hands them to setRecordList. setRecordList replaces or appends rows and
 * switches between the list and the empty view. RecordAdapter draws each record and reports taps
 * on the confirm view, which lead to onConfirmNumAction.
 */
package com.wt.car.user.ui.act.battery

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.gson.Gson
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.car.user.R
import com.wt.car.user.bean.RecordInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import org.json.JSONObject

class BuyRecordAct : ProAct() {

    /**
     * 1-based page sent as "page". It is reset to 1 on the first load, on refresh and after a
     * confirm, raised by load-more, and lowered again if that load fails.
     */
    var mPage = 1;
    /**
     * Built in initRecyclerView during initView; the later !! uses depend on that order.
     */
    var mAdapter: RecordAdapter? = null

    override fun initView() {
        showDarkMode()
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        findViewById<LinearLayout>(R.id.titlebar_layout)
            .setPadding(0, getStatusBarHeight(), 0, 0)
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        showLoading("")
        mPage = 1
        onLoadRecordAction()
    }

    fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setBackgroundColor(Color.WHITE)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                onLoadRecordAction()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request so onLoadRecordAction asks for the next
                // page; onRequestFinish rolls it back if no data arrived.
                mPage++;
                onLoadRecordAction()
            }
        })
    }

    fun initRecyclerView() {
        // The empty view starts hidden; setRecordList shows it only when the adapter has no rows.
        findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
        findViewById<MediumTextView>(R.id.base_empty_text).setText("暂无购买记录")
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(getContext()))
        mAdapter = RecordAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                var item: RecordInfo = mAdapter!!.getItem(position)
                // Only the confirm view acts; taps on itemLayout are reported but ignored here.
                if (childView.getId() == R.id.text_complete) {
                    onConfirmNumAction(item.id)
                }
            }
        })
    }

    fun setRecordList(list: List<RecordInfo>) {
        // An empty page switches load-more to no-more-data, and a non-empty page turns load-more
        // back on.
        if (list.size == 0) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
        } else {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(false)
        }
        // Page 1 replaces all rows and later pages append. Example: if page 1 returns 0 items, the
        // list is hidden and the empty text shown. If page 3 returns 0 items, the rows from pages
        // 1 and 2 stay and only load-more stops.
        if (mPage == 1) {
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
        if (mAdapter!!.data.size == 0) {
            mAdapter!!.clear()
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
        }
    }

    private fun onLoadRecordAction() {
        val map: HashMap<String, String> = HashMap()
        map["token"] = getToken()
        map["store_id"] = getStoreId().toString()
        map["page"] = mPage.toString()
        // type is always "1" for this list; token and store_id come from getToken and getStoreId.
        map["type"] = "1"
        // Set when the page arrives; a failed load-more gives its page back, so the next one asks
        // for it again.
        var loaded = false
        onRequestAction(
            HttpUrls.CUSTOMER_USE_RECORD_URL,
            getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    loaded = true
                    val json = JSONObject(response)
                    // optString gives "" when "data" is missing, and Gson returns null for empty
                    // or JSON null input. So list can be null; it is then replaced by an empty
                    // list, which setRecordList treats as the end of the data.
                    val data = json.optString("data")
                    var list: List<RecordInfo>? = Gson().fromJson(data, RecordListType().type)
                    if (list == null) {
                        list = ArrayList<RecordInfo>()
                    }
                    setRecordList(list)
                }
                override fun onRequestError(response: String) {}
                override fun onRequestFinish() {
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    // Both are finished because the same request serves the first load, refresh
                    // and load-more.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            })
    }

    /**
     * Row adapter for item_buy_record. Taps on itemLayout and text_complete go to the listener set
     * in initRecyclerView.
     */
    class RecordAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<RecordInfo>(recyclerView, R.layout.item_buy_record) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
            helper.setItemChildClickListener(R.id.text_complete)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: RecordInfo) {
            helper.setText(R.id.text_shop_name, model.name)
            helper.setText(R.id.text_record_time, model.create_time)
            helper.setText(R.id.text_operation_name, "操作员：" + model.username)

            var textNum: TextView = helper.getTextView(R.id.text_buy_num)
            // Rows are recycled, so each branch sets the visibility of text_old_num and
            // text_complete itself. With up_status 0, the purchase count num shows in dark text
            // with no old count and no confirm view. Otherwise, e.g. num 5 and up_num 8, the row
            // shows 8 in red, 5 struck through, and the confirm view.
            if (model.up_status == 0) {
                helper.setText(R.id.text_type, "购买次数：")
                textNum.text = model.num.toString()
                textNum.setTextColor(Color.parseColor("#2B2F34"))

                textNum = helper.getTextView(R.id.text_old_num)
                textNum.visibility = View.GONE
                helper.setVisibility(R.id.text_complete, View.GONE)
            } else {
                helper.setText(R.id.text_type, "修改次数：")
                textNum.text = model.up_num.toString()
                textNum.setTextColor(Color.parseColor("#EB0816"))

                textNum = helper.getTextView(R.id.text_old_num)
                textNum.visibility = View.VISIBLE
                textNum.text = model.num.toString()
                // setFlags replaces all paint flags with strike-through alone, so anti-aliasing is
                // turned back on right after.
                textNum.paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                textNum.paint.setAntiAlias(true)
                helper.setVisibility(R.id.text_complete, View.VISIBLE)
            }
        }
    }

    /**
     * 同意修改
     */
    private fun onConfirmNumAction(id: Int) {
        // Confirms record id through CUSTOMER_AGREE_NUM_URL. On success the server message is
        // shown as a toast and the list reloads from page 1, so the record is redrawn from fresh
        // data.
        showLoading("")
        val map: HashMap<String, String> = HashMap()
        map["token"] = getToken()
        map["id"] = id.toString()
        onRequestAction(
            HttpUrls.CUSTOMER_AGREE_NUM_URL,
            getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    mPage = 1
                    onLoadRecordAction()
                }
                override fun onRequestError(response: String) {}
                override fun onRequestFinish() {
                    hideLoading()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_buy_record
    }
}
