/*
 * Gives presenters the stored user ID and token, both read from SharedPreferenceHelper on every
 * call.
 */
package com.wt.car.user.pro

import com.valtavia.library.base.BasePresenter
import com.wt.car.user.utils.helper.SharedPreferenceHelper

/**
 * 基础控制器
 **/

abstract class ProPresenter: BasePresenter() {
    /**
     * 获取用户ID
     */
    fun getUId():Int{
        return  SharedPreferenceHelper.getUid()
    }
    /**
     * 获取token
     */
    fun getToken(): String {
        return SharedPreferenceHelper.getToken()
    }
}
