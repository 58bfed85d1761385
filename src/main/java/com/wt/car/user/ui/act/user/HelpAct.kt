/*
 * Shows a two-level help list. A request carrying the token goes to the help list URL, and Gson
 * parses the response's "data" field into HelpBrand groups, each with its own HelpChild entries.
 * BrandAdapter shows each group's title and builds a nested RecyclerView with a ChildAdapter for
 * that group's children. Tapping a child row opens HelpDetailsAct with the child's id under
 * "helpId". Pull-to-refresh reruns the same request, and mHelpAdapter has to exist before any
 * response arrives, because the success handler uses it with !!.
 */
package com.wt.car.user.ui.act.user

import android.content.Intent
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
import com.wt.car.user.http.HttpUrls
import com.wt.car.user.pro.IRequestCallback
import com.wt.car.user.pro.ProAct
import com.wt.car.user.utils.recyclerview.LinearSpacingItemDecoration

import kotlinx.android.synthetic.main.act_user_help.*

import org.json.JSONObject

class HelpAct : ProAct() {
    /**
     * Assigned once in initRecyclerView, and read with !! when a response is delivered.
     */
    var mHelpAdapter: BrandAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.act_user_help
    }

    override fun initView() {
        setTitle("帮助中心")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        showLoading("")
        loadHelpListAction()
    }

    override fun initListener() {}

    fun initRefreshLayout() {
        // Refreshing reloads the whole list through the same request as the first load; there is
        // no paging.
        refreshLayout.setOnRefreshListener { loadHelpListAction() }
    }

    private fun initRecyclerView() {
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(0, 0, 10, 10))
        recyclerView.layoutManager = LinearLayoutManager(context)
        mHelpAdapter = BrandAdapter(recyclerView)
        recyclerView.adapter = mHelpAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Opening a detail page is wired on the child rows in BrandAdapter.fillData, not on this
        // outer listener.
        mHelpAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                when (childView!!.id) {
                    R.id.itemLayout -> {}
                }
            }
        })
    }

    /**
     * Sends only the token, so the server decides which help entries come back.
     */
    fun loadHelpListAction() {
        val map = HashMap<String, String>()
        map["token"] = getToken()
        onRequestAction(HttpUrls.OTHER_HELP_URL, getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                val dataStr = json.optString("data")

                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic List<HelpBrand> type, so Gson
                // builds HelpBrand objects and not untyped maps.
                val listType = object : TypeToken<List<HelpBrand>>() {}.type
                // If "data" is missing, optString gives an empty string and Gson returns null for
                // empty input, so the elvis falls back to an empty list and the adapter is
                // cleared.
                val list = gson.fromJson<List<HelpBrand>>(dataStr, listType) ?: ArrayList<HelpBrand>()
                mHelpAdapter!!.setData(list);
            }

            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                hideLoading()
                refreshLayout.finishRefresh()
                // The whole list comes back in one response, so load-more is marked as having no
                // further data.
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        })
    }

    /**
     * Gson model for one help group. The field names must match the JSON keys id, title and list,
     * and list stays null when the key is absent.
     */
    class HelpBrand {
        var id: Int? = 0
        var title: String = ""
        var list: ArrayList<HelpChild>? = null

        class HelpChild {
            var id: Int? = 0
            var title: String = ""
        }

    }

    /**
     * The nullable parameter is cast to RecyclerView, so passing null throws here.
     */
    class BrandAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<HelpBrand>(recyclerView as RecyclerView, R.layout.item_help_brand) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper?, position: Int, model: HelpBrand?) {
            helper!!.setText(R.id.text_brand_title, model!!.title)

            // A new layout manager and ChildAdapter are created each time a group row is bound, so
            // a recycled row never keeps the previous group's children.
            val childRecyclerView = helper.getView(R.id.rvChild) as RecyclerView
            childRecyclerView.setHasFixedSize(true)
            // With nested scrolling off, the inner list lays out inside the outer list and does
            // not scroll on its own.
            childRecyclerView.isNestedScrollingEnabled = false
            childRecyclerView.isFocusableInTouchMode = false
            childRecyclerView.layoutManager = LinearLayoutManager(mContext);
            val adapter = ChildAdapter(childRecyclerView)
            childRecyclerView.adapter = adapter
            childRecyclerView.itemAnimator = DefaultItemAnimator()
            adapter.data = model.list
            adapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
                override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                    // This position is the child's index within this group's list; it shadows the
                    // outer fillData position.
                    val item = adapter.getItem(position)
                    when (childView!!.id) {
                        R.id.itemLayout -> {
                            val bundle = Bundle()
                            // The id goes under "helpId", the key that HelpDetailsAct.getHelpId
                            // reads, and a null id throws at the !!.
                            bundle.putInt("helpId", item.id!!)
                            val intent = Intent(mContext, HelpDetailsAct::class.java)
                            intent.putExtras(bundle)
                            mContext.startActivity(intent)
                        }
                    }
                }
            })

        }

    }

    /**
     * Renders only each child's title. Clicks on itemLayout reach the listener that BrandAdapter
     * installs for each group.
     */
    class ChildAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<HelpBrand.HelpChild>(recyclerView as RecyclerView, R.layout.item_help_child) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper?, position: Int, model: HelpBrand.HelpChild?) {
            helper!!.setText(R.id.text_title, model!!.title)
        }

    }

}
