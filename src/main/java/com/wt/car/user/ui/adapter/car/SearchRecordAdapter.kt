/*
 * Shows each SearchRecordInfo title in item_search_record and makes that text clickable through
 * the adapter's item-child listener.
 */
package com.wt.car.user.ui.adapter.car

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.car.user.R
import com.wt.car.user.bean.SearchRecordInfo

class SearchRecordAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<SearchRecordInfo>(recyclerView, R.layout.item_search_record) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_name)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: SearchRecordInfo?) {
        // model must be non-null; the !! throws a NullPointerException otherwise.
        helper.setText(R.id.text_name, model!!.title)
    }
}
