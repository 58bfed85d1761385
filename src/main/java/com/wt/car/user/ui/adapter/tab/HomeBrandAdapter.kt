/*
 * Binds each BrandInfo to an item_home_brand row: the icon is loaded into img_icon through
 * ImageUtil and the name goes into text_name. Taps on itemLayout are reported as item-child clicks
 * to any listener the owner sets.
 */
package com.wt.car.user.ui.adapter.tab

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.car.user.R
import com.wt.car.user.bean.BrandInfo

/**
 * @Desc 首页品牌
 */
class HomeBrandAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<BrandInfo>(recyclerView, R.layout.item_home_brand) {

    /**
     * Only itemLayout is registered, so the owner's child-click listener only ever sees that
     * view's id.
     */
    protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    protected override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandInfo) {
        val imgIcon: ImageView = helper.getImageView(R.id.img_icon)
        ImageUtil.getInstance().loadImage(mContext, imgIcon, model.icon)
        helper.setText(R.id.text_name, model.name)
    }
}
