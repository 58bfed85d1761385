/*
 * Shows a paged list of news items fetched from the server, with pull-to-refresh and load-more.
 * initView sets up the refresh layout and RecyclerView, and initData starts the first load.
 * Refresh resets mPage to 1 and load-more increments it before each call to loadNewsListAction.
 * Each response is parsed with Gson and passed to setNewsList, which replaces the adapter's data
 * on page 1 and appends it otherwise, then switches between the list and an empty-state layout.
 * Tapping a row opens NewsDetailsAct with that item's id.
 */
package com.wt.car.user.ui.act.news

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.car.user.R
import com.wt.car.user.bean.NewsInfo
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import kotlinx.android.synthetic.main.act_news_list.*
import org.json.JSONObject

class NewsListAct : ProAct() {

    /**
     * Page number sent with each request. It starts at 1, and onRequestFinish moves it back by one
     * when a load-more does not succeed.
     */
    var mPage = 1
        get() {
            return field
        }
        set(value) {
            field = value
        }

    var mAdapter: NewsAdapter? = null

    override fun initView() {
        showDarkMode()
        // Top padding equal to the status bar height keeps the title bar's content clear of the
        // status bar.
        titlebar_layout.setPadding(0, getStatusBarHeight(), 0, 0)
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        img_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    override fun initData() {
        showLoading("")
        loadNewsListAction()
    }

    fun initRefreshLayout(){
        smartRefreshLayout.setBackgroundColor(Color.WHITE)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always restarts at page 1, so setNewsList replaces the list instead of
                // appending to it.
                mPage = 1
                loadNewsListAction()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request, so a list showing page 1 asks for page 2.
                mPage++
                loadNewsListAction()
            }
        })
    }

    fun initRecyclerView(){
        // The empty layout starts hidden, and setNewsList shows it only when the adapter ends up
        // with no items.
        base_empty_layout.visibility = View.GONE
        base_empty_text.text = "暂无同城信息"
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = NewsAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener{
            override fun onItemChildClick(group: ViewGroup?, view: View, position: Int) {
                // position indexes the adapter's data list in the same order as the rows on
                // screen.
                val info : NewsInfo = mAdapter!!.data[position]
                when (view.id) {
                    R.id.itemLayout -> {
                        val bundle = Bundle()
                        bundle.putInt("newsId", info.id)
                        onIntent(NewsDetailsAct::class.java, bundle)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload from the first page when the returning screen reports result 9999
        if(requestCode == 8888 && resultCode == 9999){
            mPage = 1
            loadNewsListAction()
        }
    }

    fun setNewsList(newsList: MutableList<out NewsInfo>){
        // An empty page stops further load-more on any page, including a refresh that returns
        // nothing.
        if(newsList.size == 0)
            smartRefreshLayout.finishLoadMoreWithNoMoreData()
        // Page 1 replaces the whole list, and later pages are appended after the existing rows.
        if(mPage==1)
            mAdapter!!.setData(newsList)
        else {
            mAdapter!!.addMoreData( newsList)
            // The row that was last is bound again, so it shows its divider now.
            mAdapter!!.notifyItemChanged(mAdapter!!.data.size - newsList.size - 1)
        }
        // With no data at all, the list is hidden and the empty-state layout is shown in its
        // place.
        if(mAdapter!!.getData().size == 0) {
            mAdapter!!.clear()
            recyclerView.visibility = View.GONE
            base_empty_layout.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            base_empty_layout.visibility = View.GONE
        }
    }

    fun loadNewsListAction() {
        val params = HashMap<String, String>()
        params["token"] = getToken()
        params["page"] = mPage.toString()
        params["store_id"] = getStoreId().toString()
        // Set when the page arrives; a failed load-more gives its page back, so the next one asks
        // for it again.
        var loaded = false
        // The body carries the token, page and store id, and the callback below handles the
        // result.
        onRequestAction(HttpUrls.NEWS_LIST_URL, getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val jsonObject = JSONObject(response)
                val dataStr: String = jsonObject.optString("data")
                // optString gives an empty string when "data" is absent, and Gson returns null for
                // that. The null check then turns it into an empty list, which setNewsList treats
                // as an empty page.
                var newsList : MutableList<NewsInfo>? = Gson().fromJson(dataStr, object : TypeToken<MutableList<NewsInfo>?>() {}.type)
                if(newsList == null){
                    newsList = ArrayList<NewsInfo>()
                }
                setNewsList(newsList)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // For example, if a load-more for page 3 fails, mPage drops back to 2. The next
                // load-more then asks for page 3 again.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both indicators are finished whichever gesture started the request, so neither
                // one stays spinning.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_news_list
    }

    /**
     * Binds each NewsInfo to item_news and registers itemLayout as the only child that reports
     * clicks.
     */
    class NewsAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<NewsInfo>(
        recyclerView,
        R.layout.item_news) {

        override fun setItemChildListener(
            helper: BGAViewHolderHelper,
            viewType: Int
        ) {
           helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(
            helper: BGAViewHolderHelper,
            position: Int,
            model: NewsInfo
        ) {
            val imgView: ImageView = helper.getImageView(R.id.imgView)
            // Only the first entry of imgarr is shown, and the image view is hidden when there are
            // none.
            if (model.imgarr.size > 0) {
                imgView.visibility = View.VISIBLE
                ImageUtil.getInstance().loadImage(mContext, imgView, model.imgarr[0].imgurl)
            } else {
                imgView.visibility = View.GONE
            }
            helper.setText(R.id.tvTitle, model.title)
            helper.setText(R.id.tvTime, model.create_time)
            val content = model.content
            if (content.isEmpty()) {
                helper.setVisibility(R.id.tvContent,View.GONE)
            } else {
                helper.setVisibility(R.id.tvContent,View.VISIBLE)
                helper.setText(R.id.tvContent, model.content)
            }
            // Only the last row hides its divider, which is why setNewsList rebinds the former
            // last row after appending.
            if(position == mData.size - 1)
                helper.setVisibility(R.id.vLine,View.GONE)
            else
                helper.setVisibility(R.id.vLine,View.VISIBLE)
        }
    }

}
