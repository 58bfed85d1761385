/*
 * Shows cities grouped under an index letter: each outer row shows szm and holds a three-column
 * grid of its city_list. Taps on a city name in a grid go through that grid's own CityAdapter
 * listener to the ISelectCityListener passed at construction. The outer adapter registers no child
 * clicks itself, so only city taps reach the caller.
 */
package com.wt.car.user.ui.adapter.city

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.car.user.R
import com.wt.car.user.bean.CityModel
import com.wt.car.user.bean.IndexModel

class CityBrandAdapter(recyclerView: RecyclerView?, listener: ISelectCityListener) : BGARecyclerViewAdapter<IndexModel>(recyclerView, R.layout.item_city_brand) {
    /**
     * Set once from the constructor argument and shared by every inner grid's click handler.
     */
    var mListener : ISelectCityListener

    init {
        mListener = listener
    }
    public override fun fillData(helper: BGAViewHolderHelper, position: Int, model: IndexModel?) {
        helper.setText(R.id.text_name, model!!.szm)
        val recyclerView = helper.getView(R.id.item_recycler) as RecyclerView

        recyclerView.setHasFixedSize(true)
        //滚动冲突，三方包禁止滚动，自己调用滑动
        recyclerView.setNestedScrollingEnabled(false)
        //禁止滚动，但是点击空部分自动滚动解决方案
        recyclerView.setFocusableInTouchMode(false)

        // Three cities per grid row; a new layout manager is made on each bind.
        recyclerView.setLayoutManager(GridLayoutManager(mContext, 3))

        // Data is set before the adapter is attached; the adapter is rebuilt per bind, so the grid
        // always matches this row's city_list.
        val cityAdapter = CityAdapter(recyclerView)
        cityAdapter.setData(model.city_list)
        recyclerView.setAdapter(cityAdapter)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        cityAdapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup?, childView: View, position: Int) {
                // position is the index within this row's city_list, not within the outer list.
                val item = cityAdapter.data[position]
                // Only taps on text_city are forwarded, and the item must be non-null or the !!
                // throws.
                if(childView.id == R.id.text_city){
                    mListener.onSelectCity(item!!)
                }
            }
        })

    }

    interface ISelectCityListener {
        fun onSelectCity(city: CityModel)
    }

    /**
     * Binds each CityModel's city name to item_city and registers text_city for child clicks.
     */
    class CityAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<CityModel?>(recyclerView, R.layout.item_city) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.text_city)
        }

        public override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CityModel?) {
            helper.setText(R.id.text_city, model!!.city)
        }
    }
}
