/*
 * Hosts CityFragment in the content container; setSelectStoreAction saves the chosen store in
 * AppManager, returns result code 1111 to the caller and closes the screen.
 */
package com.wt.car.user.ui.act.city

import com.valtavia.library.base.BaseFragment
import com.wt.car.user.R
import com.wt.car.user.app.AppManager
import com.wt.car.user.bean.StoreInfo
import com.wt.car.user.pro.ProAct
import com.wt.car.user.ui.fragment.city.CityFragment

class CityAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.include_entry
    }

    override fun initData() {
        replaceContainerFragement(R.id.content_container, CityFragment())
    }

    override fun initView() {
    }

    override fun initListener() {
    }

    fun setSelectStoreAction(store: StoreInfo) {
        AppManager.getInstance().setStoreInfo(store)
        setResult(1111)
        finish()
    }

}
