/*
 * Binds CarDurationInfo rows to item_car_add_time, showing name, month and up_time, and makes the
 * length and up-time texts clickable; only the first row gets the divider and button bar.
 */
package com.wt.car.user.ui.adapter.car

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.car.user.R
import com.wt.car.user.bean.CarDurationInfo

class CarDurationAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<CarDurationInfo>(recyclerView, R.layout.item_car_add_time) {
    /**
     * Clicks on these two texts go to whatever item-child click listener the owner sets on this
     * adapter.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_length)
        helper.setItemChildClickListener(R.id.text_up_time)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CarDurationInfo?) {
        // model must be non-null; the !! throws a NullPointerException otherwise.
        helper.setText(R.id.text_name, model!!.name)
        helper.setText(R.id.text_length, model.month)
        helper.setText(R.id.text_up_time, model.up_time)

        // Both branches set visibility because rows are recycled, so a row reused at position 0
        // would otherwise keep or lose the bar wrongly.
        if (position == 0) {
            helper.setVisibility(R.id.view_line, View.VISIBLE)
            helper.setVisibility(R.id.ll_btn, View.VISIBLE)
        } else {
            helper.setVisibility(R.id.view_line, View.GONE)
            helper.setVisibility(R.id.ll_btn, View.GONE)
        }
    }
}
