package com.wt.car.user.pro

import com.valtavia.library.base.IBaseView

/**
 * 基础视图
 **/
interface IProView:IBaseView {
}
