/*
 * Binds CarInfo rows to item_car_list: the icon is loaded through ImageUtil, the spec line is
 * built from three spec fields plus type-dependent extras, and the unit, delete and deposit views
 * are shown or hidden by type and the isCollect flag. Each visibility is set on every branch, so
 * recycled rows never keep a state from an earlier item. The whole row and the delete text report
 * clicks to the adapter's item-child listener.
 */
package com.wt.car.user.ui.adapter.car

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.car.user.R
import com.wt.car.user.bean.CarInfo

class CarListAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<CarInfo>(recyclerView, R.layout.item_car_list) {

    /**
     * When true, every row shows the delete text and hides the deposit; the owner should set it
     * before data is bound, or rebind after changing it.
     */
    var isCollect = false

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.text_delete)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CarInfo?) {
        val view = helper.getImageView(R.id.img_icon)
        ImageUtil.getInstance().loadImage(mContext, view, model!!.icon)
        helper.setText(R.id.text_car_name, model.name)

        // The specs are joined with single spaces, for example "A", "B", "C" giving "A B C".
        var carParam = model.show_specs1 + " " + model.show_specs2 + " " + model.show_specs3

        // For type 2, use_year "3" and distance "5" turn "A B C" into "A B C\n购买3年 行驶5公里"; an
        // empty field adds nothing.
        if (model.type == 2) {
            if (model.use_year.isNotEmpty()) {
                carParam += "\n购买" + model.use_year + "年"
            }

            if (model.distance.isNotEmpty()) {
                // When the purchase-year line was added, the distance joins it on the same line;
                // otherwise the distance starts a new line.
                carParam += if (model.use_year.isNotEmpty()) {
                    " 行驶" + model.distance + "公里"
                } else {
                    "\n行驶" + model.distance + "公里"
                }
            }
            helper.setVisibility(R.id.text_unit, View.GONE)
        } else if (model.type == 3) {
            // Only type 3 shows a unit, rendered after a slash.
            helper.setText(R.id.text_unit,  "/" + model.unit)
            helper.setVisibility(R.id.text_unit, View.VISIBLE)
        } else {
            helper.setVisibility(R.id.text_unit, View.GONE)
        }
        helper.setText(R.id.text_car_param, carParam)
        // price is turned into a string and passed through the model's StringFormatToTwo before
        // display.
        helper.setText(R.id.text_car_price, model.StringFormatToTwo(model.price.toString()))

        if(isCollect){
            helper.setVisibility(R.id.text_delete, View.VISIBLE)
            helper.setVisibility(R.id.text_deposit, View.GONE)
        }else{
            helper.setVisibility(R.id.text_delete, View.GONE)
            // Outside collect mode, the deposit line appears only for type 3, built from cash.
            if (model.type == 3) {
                helper.setVisibility(R.id.text_deposit, View.VISIBLE)
                helper.setText(R.id.text_deposit, model.cash + "元押金")
            } else {
                helper.setVisibility(R.id.text_deposit, View.GONE)
            }
        }
    }
}
