/*
 * Shows a paged list of messages, with pull to refresh to reload page 1 and load more to request
 * the next page. mPage holds the page to fetch and is shared by both listeners, the request and
 * setMessageList. setMessageList reads it when the response arrives, to decide between replacing
 * and appending rows. A load that does not succeed moves mPage back one page, so a retry asks for
 * the same page again. Tapping a row opens MessageDetailsAct with the message id.
 */
package com.wt.car.user.ui.fragment.tab

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.car.user.R
import com.wt.car.user.bean.MessageInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProFragment
import com.wt.car.user.ui.act.news.MessageDetailsAct
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration

import kotlinx.android.synthetic.main.tab_3.*

import org.json.JSONObject

class Tab3Fragment : ProFragment() {
    override fun getRootLayoutResID(): Int = R.layout.tab_3

    override fun initView() {
        // The title is padded by the status bar height plus 14 on top and 19 on the bottom.
        text_title.setPadding(0, getStatusBarHeight() + 14, 0, 19)
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
    }

    /**
     * The first page is requested once, when initData runs.
     */
    override fun initData() {
        showLoading("")
        mPage = 1
        onLoadMessageListAction()
    }

    // 初始化刷新布局
    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadMessageListAction()
        }
        // The page is advanced before the request; onRequestFinish rolls it back if no response
        // was handled.
        smartRefreshLayout.setOnLoadMoreListener {
            mPage += 1
            onLoadMessageListAction()
        }
    }

    // 初始化消息列表
    private fun initRecyclerView() {
        base_empty_layout.visibility = View.GONE
        base_empty_text.text = "暂无通知"
        // The float dimensions are truncated to whole pixels.
        val leftRight = resources.getDimension(R.dimen.qb_px_20).toInt()
        val topBottom = resources.getDimension(R.dimen.qb_px_30).toInt()
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(leftRight, leftRight, topBottom, topBottom))
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = MessageAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                val info = mAdapter!!.data[position]
                when (childView.id) {
                    R.id.itemLayout -> {
                        val bundle = Bundle()
                        bundle.putInt("msgId", info.id)
                        onIntent(MessageDetailsAct::class.java, bundle)
                    }
                }
            }
        })
    }

    // 处理消息列表
    fun setMessageList(msgList: List<MessageInfo>) {
        // Any empty page stops further load more, including an empty first page.
        if (msgList.size == 0) smartRefreshLayout.finishLoadMoreWithNoMoreData()
        // Page 1 replaces the rows, and later pages append. For example, an empty page 3 appends
        // nothing and the earlier rows stay visible.
        if (mPage == 1) mAdapter!!.setData(msgList)
        else mAdapter!!.addMoreData(msgList)
        // The check uses the merged list, so only an empty result on page 1, or an empty adapter,
        // shows the empty layout.
        if (mAdapter!!.data.size == 0) {
            mAdapter!!.clear()
            recyclerView.visibility = View.GONE
            base_empty_layout.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            base_empty_layout.visibility = View.GONE
        }
    }

    /**
     * Starts at 1, is reset to 1 by initData and refresh, is raised by load more, and is lowered
     * only in onRequestFinish.
     */
    var mPage = 1
    private fun onLoadMessageListAction() {
        val map: HashMap<String, String> = HashMap<String, String>()
        map["token"] = getToken()
        map["page"] = mPage.toString()
        // Set when the page arrives; a failed load-more gives its page back, so the next one asks
        // for it again.
        var loaded = false
        onRequestAction(HttpUrls.OTHER_MESSAGE_LIST_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                // "data" is read as a string and handed to Gson as a JSON array of MessageInfo.
                val msgList = JSONObject(response).optString("data")
                var msgBeanList: MutableList<MessageInfo>? = Gson().fromJson<MutableList<MessageInfo>>(msgList, object : TypeToken<MutableList<MessageInfo?>?>() {}.type)
                // A null Gson result becomes an empty list, so setMessageList still runs and
                // updates the empty state.
                if (msgBeanList == null) msgBeanList = ArrayList()
                setMessageList(msgBeanList)
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                // Example: mPage is 2 and load more raises it to 3. If the request fails, loaded
                // stays false and mPage drops back to 2, so the next load more asks for 3 again.
                // Page 1 is never lowered.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                // finishLoadMore leaves further load more enabled; only setMessageList flags that
                // there is no more data.
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * Created in initRecyclerView; the !! uses depend on initView having run before any response
     * arrives.
     */
    var mAdapter: MessageAdapter? = null
    class MessageAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<MessageInfo>(recyclerView, R.layout.item_message) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        /**
         * Binds a message's time, title and content into the item_message row.
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: MessageInfo) {
            helper.setText(R.id.item_msg_time_tv, model.create_time)// 消息时间
            helper.setText(R.id.item_msg_title_tv, model.title)// 消息标题
            helper.setText(R.id.item_msg_content_tv, model.content)// 消息内容
        }
    }
}
