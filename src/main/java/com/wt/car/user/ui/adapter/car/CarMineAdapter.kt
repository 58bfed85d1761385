/*
 * Binds SelfCarInfo rows to item_self_car_info, with brand, price, store and purchase date, and
 * fills a nested vertical list of the car's up_time_array entries. Each bind gives the inner
 * RecyclerView a new LinearLayoutManager and a new FittingAdapter, so no inner state carries over
 * between recycled rows. Inner rows turn their three texts to a highlight colour when
 * up_time_status is 1. The edit icon and delete button report clicks to the outer adapter's
 * item-child listener.
 */
package com.wt.car.user.ui.adapter.car

import android.graphics.Color

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.car.user.R
import com.wt.car.user.bean.CarDurationInfo
import com.wt.car.user.bean.SelfCarInfo

class CarMineAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<SelfCarInfo?>(recyclerView, R.layout.item_self_car_info) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.img_edit)
        helper.setItemChildClickListener(R.id.btn_del)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: SelfCarInfo?) {
        // model must be non-null; the !! throws a NullPointerException otherwise.
        helper.setText(R.id.text_car_name, model!!.brand)
        helper.setText(R.id.text_car_price, "￥" + model.price)
        helper.setText(R.id.text_store, model.store_name)
        helper.setText(R.id.text_buy_time, "购买日期：" + model.car_time)

        // The layout must contain a RecyclerView with id item_recycler, or the cast throws.
        val recyclerView = helper.getView(R.id.item_recycler) as RecyclerView

        recyclerView.setHasFixedSize(true)
        //滚动冲突，三方包禁止滚动，自己调用滑动
        recyclerView.setNestedScrollingEnabled(false)
        //禁止滚动，但是点击空部分自动滚动解决方案
        recyclerView.setFocusableInTouchMode(false)

        recyclerView.setLayoutManager(LinearLayoutManager(mContext))
        // A fresh adapter per bind keeps the inner list tied to this row's model only.
        val adapter = FittingAdapter(recyclerView)
        recyclerView.setAdapter(adapter)
        // Data is set after the adapter is attached, so the inner list fills from up_time_array
        // directly.
        adapter.setData(model.up_time_array)
    }


    /**
     * Shows one CarDurationInfo per row as name, month and up_time.
     */
    class FittingAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<CarDurationInfo?>(recyclerView, R.layout.item_car_fittings) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CarDurationInfo?) {

            val name = helper.getTextView(R.id.text_name)
            name.text = model!!.name
            val use_time = helper.getTextView(R.id.text_use_time)
            use_time.text = model.month
            val up_time = helper.getTextView(R.id.text_up_time)
            up_time.text = model.up_time

            // Both colours are set explicitly because recycled rows would otherwise keep the
            // previous item's highlight.
            if (model.up_time_status == 1) {
                name.setTextColor(Color.parseColor("#E44444"))
                use_time.setTextColor(Color.parseColor("#E44444"))
                up_time.setTextColor(Color.parseColor("#E44444"))
            } else {
                name.setTextColor(Color.parseColor("#343434"))
                use_time.setTextColor(Color.parseColor("#343434"))
                up_time.setTextColor(Color.parseColor("#343434"))
            }
        }
    }

}
